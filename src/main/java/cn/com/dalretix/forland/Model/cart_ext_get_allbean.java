/*
 * Joins a cart record with the data needed to show it: sku prices, stock, sale state and end,
 * product name and main image, plus a nested CartEntity that holds the raw cart row. Most prices
 * are Strings, while the deposit is a boxed Double. isChoosed sits alongside the data as a plain
 * boolean.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class cart_ext_get_allbean implements Serializable{

    /**
     * Arguments follow this signature, not the field order. sku_discount_price and
     * sku_stand_price_max are adjacent Strings, so swapping them compiles unnoticed.
     */
    public cart_ext_get_allbean(long sku_sale_end,  boolean sku_on_sale,String sku_discount_price, String sku_stand_price_max, int sku_quantity, boolean product_list, String sku_shop_price, boolean isChoosed,  Double sku_deposit, String sku_stand_price, String product_name, String product_main_img, CartEntity cart) {
        this.sku_shop_price = sku_shop_price;
        this.sku_deposit = sku_deposit;
        this.sku_on_sale = sku_on_sale;
        this.sku_quantity = sku_quantity;
        this.sku_stand_price_max = sku_stand_price_max;
        this.sku_discount_price = sku_discount_price;
        this.sku_sale_end = sku_sale_end;
        this.sku_stand_price = sku_stand_price;
        this.product_name = product_name;
        this.product_list = product_list;
        this.product_main_img = product_main_img;
        this.cart = cart;
        this.isChoosed = isChoosed;
    }

    public cart_ext_get_allbean() {
    }

    public String sku_shop_price;
    /**
     * Boxed and nullable; arithmetic on it unboxes the value and throws NullPointerException when
     * it is null.
     */
    public Double sku_deposit;
    public  boolean sku_on_sale;
    public int sku_quantity;
    public String sku_stand_price_max;
    public String sku_discount_price;
    public long sku_sale_end;
    public String sku_stand_price;
    public String product_name;
    public boolean product_list;
    public String product_main_img;
    public CartEntity cart;
    /**
     * False after the empty constructor, and set only through the all-fields constructor or direct
     * assignment.
     */
    public boolean isChoosed;

    public static class CartEntity implements Serializable{

        public int id;
        public int product_num;
        public int product_id;
        public int created;
        public int user_id;
        public int sku_id;
        public int modified;

        public CartEntity(int id, int product_num, int product_id, int created, int user_id, int sku_id, int modified) {
            this.id = id;
            this.product_num = product_num;
            this.product_id = product_id;
            this.created = created;
            this.user_id = user_id;
            this.sku_id = sku_id;
            this.modified = modified;
        }

        public CartEntity() {
        }
    }
}
