/*
 * Holds one product record together with its master SKU record as plain public fields, with no
 * behaviour of its own; code that uses it reads and writes the fields directly. Each nested class
 * has an empty constructor and one that sets every field in declaration order.
 */
package cn.com.dalretix.forland.Home;

import java.util.List;

public class Carbeansnow {

    public ProductEntity product;

    public MasterskuEntity mastersku;

    /**
     * Static nested, so it can be created without an enclosing Carbeansnow instance; the tags and
     * sub_imgs lists are stored as passed, not copied.
     */
    public static class ProductEntity {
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

        public ProductEntity(){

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

    public static class MasterskuEntity {
        public int id;
        public boolean master_sku;
        /**
         * Prices and the deposit are kept as strings, so any arithmetic needs the caller to parse
         * them first.
         */
        public String shop_price;
        public int product_id;
        public int created;
        public int sold_num;
        public String deposit;
        public int quantity;
        public String standard_price;
        public int modified;

        /**
         * Arguments map one to one onto the fields; their order matters because several
         * neighbouring parameters share the int type and a swap would still compile.
         */
        public MasterskuEntity(int id, boolean master_sku, String shop_price, int product_id, int created, int sold_num, String deposit, int quantity, String standard_price, int modified) {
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

        public MasterskuEntity() {
        }
    }
}
