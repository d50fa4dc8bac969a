/*
 * Serializable holder for one dealer record with 28 public fields, nearly all Strings, including
 * coordinates, contact details and payment account fields. The two exceptions are list, a boxed
 * Boolean, and chioce, a primitive boolean.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class DealerBean implements Serializable {

    public String dalretix_brands;
    public String auth_area;
    public String alipay_name;
    public String addr;
    public String city;
    public String id;
    public String mobilephone;
    public String business_or_sale;
    public String created;
    public String description;
    public String name;
    /**
     * longitude and latitude are Strings, so callers must parse them before using them as numbers.
     */
    public String longitude;
    public String province;
    public String other_businesses;
    public String email_addr;
    public String image;
    /**
     * Boxed, so it can be null when unset; unboxing a null value throws NullPointerException.
     */
    public Boolean list;
    public String code;
    public String modified;
    public String sales_district;
    public String other_brands;
    public String county;
    public String key_words;
    public String alipay_account;
    public String latitude;
    public String sub_sales_disctrict;
    public String telephone;
    /**
     * Declared last but passed first to the full constructor.
     */
    public boolean chioce;

    /**
     * Takes chioce first, then every other field in declaration order.
     */
    public DealerBean(boolean chioce, String dalretix_brands, String auth_area, String alipay_name, String addr, String city, String id, String mobilephone, String business_or_sale, String created, String description, String name, String longitude, String province, String other_businesses, String email_addr, String image, Boolean list, String code, String modified, String sales_district, String other_brands, String county, String key_words, String alipay_account, String latitude, String sub_sales_disctrict, String telephone) {
        this.dalretix_brands = dalretix_brands;
        this.auth_area = auth_area;
        this.alipay_name = alipay_name;
        this.addr = addr;
        this.city = city;
        this.id = id;
        this.mobilephone = mobilephone;
        this.business_or_sale = business_or_sale;
        this.created = created;
        this.description = description;
        this.name = name;
        this.longitude = longitude;
        this.province = province;
        this.other_businesses = other_businesses;
        this.email_addr = email_addr;
        this.image = image;
        this.list = list;
        this.code = code;
        this.modified = modified;
        this.sales_district = sales_district;
        this.other_brands = other_brands;
        this.county = county;
        this.key_words = key_words;
        this.alipay_account = alipay_account;
        this.latitude = latitude;
        this.sub_sales_disctrict = sub_sales_disctrict;
        this.telephone = telephone;
        this.chioce = chioce;
    }

    /**
     * Leaves every String and list null and chioce false.
     */
    public DealerBean() {
    }
}
