/*
 * Holds one master SKU record for a product, with its stock, sales, sale-period and price figures.
 * Every field is a String, including ids, counts, prices and flags such as on_sale and
 * show_discount. Callers therefore have to parse before any arithmetic or comparison, and parsing
 * can fail on empty or non-numeric text.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class MasterSkuBean implements Serializable{
    public String product_id;
    public String deposit;
    public String sold_num;
    public String on_sale;
    public String modified;
    public String id;
    public String master_sku;
    public String shop_price;
    public String created;
    public String sale_end;
    public String discount_price;
    public String quantity;
    public String standard_price_max;
    public String show_discount;
    public String standard_price;

    /**
     * Takes fifteen String parameters in declaration order; because they all share one type, a
     * misplaced argument compiles and is stored silently.
     */
    public MasterSkuBean(String product_id, String deposit, String sold_num, String on_sale, String modified, String id, String master_sku, String shop_price, String created, String sale_end, String discount_price, String quantity, String standard_price_max, String show_discount, String standard_price) {
        this.product_id = product_id;
        this.deposit = deposit;
        this.sold_num = sold_num;
        this.on_sale = on_sale;
        this.modified = modified;
        this.id = id;
        this.master_sku = master_sku;
        this.shop_price = shop_price;
        this.created = created;
        this.sale_end = sale_end;
        this.discount_price = discount_price;
        this.quantity = quantity;
        this.standard_price_max = standard_price_max;
        this.show_discount = show_discount;
        this.standard_price = standard_price;
    }

    public MasterSkuBean() {
    }
}
