/*
 * Serializable holder for a product that keeps every scalar field as a String, counts and flags
 * included, and sub_imgs as a list of strings. The fifteen-argument constructor copies each
 * parameter into the field of the same name, and the empty one leaves all fields null. CarsBean
 * pairs it with a MasterSkuBean.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class CarProductBean implements Serializable{
	public String tags;
	public String product_line_id;
	public String sold_num;
	public String main_img;
	/**
	 * A String here, while CarsforIdBean.ProductEntity keeps a field of the same name as a
	 * boolean.
	 */
	public String list;
	public String cid;
	public String modified;
	public String id;
	public ArrayList<String> sub_imgs;
	public String created;
	public String name;
	public String detail_img;
	public String sales_dept_id;
	public String on_sale;
	public String sale_end;

	public CarProductBean(String tags, String product_line_id, String sold_num, String main_img, String list, String cid, String modified, String id, ArrayList<String> sub_imgs, String created, String name, String detail_img, String sales_dept_id, String on_sale, String sale_end) {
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
		this.name = name;
		this.detail_img = detail_img;
		this.sales_dept_id = sales_dept_id;
		this.on_sale = on_sale;
		this.sale_end = sale_end;
	}

	public CarProductBean() {
	}
}
