/*
 * Holds one enquiry about a product from a named person, with phone, location, purchase time, loan
 * and replied flags, and linked user and product ids.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.List;

public class ProductEnquiryBean implements Serializable{
    public int id;
    public String phone;
    public int product_id;
    public int created;
    public String location;
    /**
     * This holds a list of strings rather than a single int id like dealer_id in the other beans
     * here. The list actually assigned must be serializable for the bean to serialize.
     */
    public List<String> dealer_id;
    public String name;
    public int user_id;
    public boolean replied;
    public int purchase_time;
    public boolean loan;
    public int modified;

    public ProductEnquiryBean() {
    }

    public ProductEnquiryBean(int id, String phone, int product_id, int created, String location, List<String> dealer_id, String name, int user_id, boolean replied, int purchase_time, boolean loan, int modified) {
        this.id = id;
        this.phone = phone;
        this.product_id = product_id;
        this.created = created;
        this.location = location;
        this.dealer_id = dealer_id;
        this.name = name;
        this.user_id = user_id;
        this.replied = replied;
        this.purchase_time = purchase_time;
        this.loan = loan;
        this.modified = modified;
    }
}
