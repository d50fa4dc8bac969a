/*
 * Combines a user's favorite record for a product, held in the nested ProductFavoriteEntity, with
 * product display fields and master-SKU price fields. The prices stay as text, just as they are
 * strings in MasterSkuBean. Both classes implement Serializable, so the nested favorite is
 * serialized together with the outer object.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class Product_favorites_extBean implements Serializable{
    public String mastersku_deposit;
    public String mastersku_shop_price;
    public String product_name;
    public boolean product_list;
    public String product_main_img;
    public ProductFavoriteEntity product_favorite;
    /**
     * These names use stand_price where MasterSkuBean uses standard_price, so mapping between the
     * two types has to pair these fields by hand.
     */
    public String mastersku_stand_price;
    public String mastersku_stand_price_max;
    public String show_discount;
    public String mastersku_discount_price;

    /**
     * Parameter order matches field order, and the nested favorite is the sixth argument.
     */
    public Product_favorites_extBean(String mastersku_deposit, String mastersku_shop_price, String product_name, boolean product_list, String product_main_img, ProductFavoriteEntity product_favorite, String mastersku_stand_price, String mastersku_stand_price_max, String show_discount, String mastersku_discount_price) {
        this.mastersku_deposit = mastersku_deposit;
        this.mastersku_shop_price = mastersku_shop_price;
        this.product_name = product_name;
        this.product_list = product_list;
        this.product_main_img = product_main_img;
        this.product_favorite = product_favorite;
        this.mastersku_stand_price = mastersku_stand_price;
        this.mastersku_stand_price_max = mastersku_stand_price_max;
        this.show_discount = show_discount;
        this.mastersku_discount_price = mastersku_discount_price;
    }
    public Product_favorites_extBean() {
    }

    /**
     * All five fields, ids included, are strings, so comparing them with int ids in other beans
     * needs conversion.
     */
    public static class ProductFavoriteEntity implements Serializable{
        public String id;
        public String product_id;
        public String created;
        public String user_id;
        public String modified;

        public ProductFavoriteEntity(String id, String product_id, String created, String user_id, String modified) {
            this.id = id;
            this.product_id = product_id;
            this.created = created;
            this.user_id = user_id;
            this.modified = modified;
        }

        public ProductFavoriteEntity() {
        }
    }
}
