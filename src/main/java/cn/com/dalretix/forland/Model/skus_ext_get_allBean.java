/*
 * Holds one SKU record: a list of property entries plus the SKU's own stock, price and status
 * fields. All fields are public and serializable, and each class has a no-argument constructor, so
 * it can be filled field by field or built directly.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class skus_ext_get_allBean implements Serializable {
    /**
     * Property entries for this SKU; null until set, since the no-argument constructor leaves both
     * fields unassigned.
     */
    public ArrayList<SkuPropsEntity> sku_props;
    public SkuEntity sku;

    public skus_ext_get_allBean(ArrayList<SkuPropsEntity> sku_props, SkuEntity sku) {
        this.sku_props = sku_props;
        this.sku = sku;
    }

    public skus_ext_get_allBean() {

    }

    public static class SkuPropsEntity implements Serializable {
        public String pname;
        public String vname;
        public int vid;
        public int sort_order;
        public int pid;

        public SkuPropsEntity(String pname, String vname, int vid, int sort_order, int pid) {
            this.pname = pname;
            this.vname = vname;
            this.vid = vid;
            this.sort_order = sort_order;
            this.pid = pid;
        }

        public SkuPropsEntity() {

        }
    }

    public static class SkuEntity implements Serializable {
        public int id;
        public boolean master_sku;
        /**
         * Prices, deposit and discount values are kept as strings, so any arithmetic on them needs
         * parsing first.
         */
        public String shop_price;
        public int product_id;
        public int created;
        public int sold_num;
        public String deposit;
        public int quantity;
        public String standard_price;
        public int modified;
        public String discount_price;
        public boolean on_sale;
        public int sale_end;
        public String show_discount;
        public String standard_price_max;

        /**
         * Sets only the first ten fields; discount_price, on_sale, sale_end, show_discount and
         * standard_price_max stay at their defaults of null, false or 0.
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

        public SkuEntity() {

        }
    }

}
