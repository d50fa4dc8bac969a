/*
 * Serializable tree for one product with its SKUs and properties. product holds the ProductEntity,
 * skus_ext lists SkusExtEntity items that each pair one SkuEntity with its SkuPropsEntity list,
 * bind_props holds the bound properties, and admin_props is a plain string. Each nested class is
 * static and Serializable, so the tree serializes as one object graph provided the list instances
 * do too. Each class has an empty and a full constructor.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.List;

public class CarsforIdBean implements Serializable {
	public ProductEntity product;
	public List<SkusExtEntity> skus_ext;
	public List<BindPropsEntity> bind_props;
	public String admin_props;

	public CarsforIdBean() {
	}

	public CarsforIdBean(ProductEntity product, List<SkusExtEntity> skus_ext, List<BindPropsEntity> bind_props, String admin_props) {
		this.product = product;
		this.skus_ext = skus_ext;
		this.bind_props = bind_props;
		this.admin_props = admin_props;
	}

	/**
	 * Uses ints for ids, counts and timestamps and lists of strings for tags and sub_imgs.
	 */
	public static class ProductEntity implements Serializable {
		public List<String> tags;
		public int product_line_id;
		public int sold_num;
		public String main_img;
		public boolean list;
		public int cid;
		public int modified;
		public int id;
		public List<String> sub_imgs;
		public int created;
		public int priority;
		public String name;
		public String detail_img;
		public int sales_dept_id;

		public ProductEntity() {
		}

		public ProductEntity(List<String> tags, int product_line_id, int sold_num, String main_img, boolean list, int cid, int modified, int id, List<String> sub_imgs, int created, int priority, String name, String detail_img, int sales_dept_id) {
			this.tags = tags;
			this.product_line_id = product_line_id;
			this.sold_num = sold_num;
			this.main_img = main_img;
			this.list = list;
			this.cid = cid;
			this.modified = modified;
			this.id = id;
			this.sub_imgs = sub_imgs;
			this.created = created;
			this.priority = priority;
			this.name = name;
			this.detail_img = detail_img;
			this.sales_dept_id = sales_dept_id;
		}
	}

	/**
	 * Same shape as SkuPropsEntity, and like Bind_propsBean but with int ids and sort_order.
	 */
	public static class BindPropsEntity implements Serializable {
		public String pname;
		public int pid;
		public int sort_order;
		public String vname;
		public int vid;

		public BindPropsEntity(String pname, int pid, int sort_order, String vname, int vid) {
			this.pname = pname;
			this.pid = pid;
			this.sort_order = sort_order;
			this.vname = vname;
			this.vid = vid;
		}

		public BindPropsEntity() {
		}
	}

	/**
	 * Groups one SKU with its list of properties.
	 */
	public static class SkusExtEntity implements Serializable {
		public List<SkuPropsEntity> sku_props;
		public SkuEntity sku;

		public SkusExtEntity() {
		}

		public SkusExtEntity(List<SkuPropsEntity> sku_props, SkuEntity sku) {
			this.sku_props = sku_props;
			this.sku = sku;
		}

		/**
		 * Prices and deposit stay Strings, while ids, counts and timestamps are ints.
		 */
		public static class SkuEntity implements Serializable {
			public int id;
			public int quantity;
			public String standard_price;
			public int sold_num;
			public boolean master_sku;
			public String deposit;
			public int product_id;
			public String shop_price;
			public int created;
			public int modified;

			public SkuEntity() {
			}

			/**
			 * The argument order differs from the field order: master_sku comes second and
			 * quantity eighth.
			 */
			public SkuEntity(int id, boolean master_sku, String shop_price, int product_id, int created, int sold_num, String deposit, int quantity, String standard_price, int modified) {
				this.id = id;
				this.master_sku = master_sku;
				this.shop_price = shop_price;
				this.product_id = product_id;
				this.created = created;
				this.sold_num = sold_num;
				this.deposit = deposit;
				this.quantity = quantity;
				this.standard_price = standard_price;
				this.modified = modified;
			}
		}

		public static class SkuPropsEntity implements Serializable {
			public String pname;
			public int pid;
			public int sort_order;
			public String vname;
			public int vid;

			public SkuPropsEntity() {
			}

			public SkuPropsEntity(String pname, int pid, int sort_order, String vname, int vid) {
				this.pname = pname;
				this.pid = pid;
				this.sort_order = sort_order;
				this.vname = vname;
				this.vid = vid;
			}
		}
	}
}
