/*
 * Holds one service provider's record: name, contact numbers, address parts, coordinates, sales
 * districts, description and image. Every field is a String except the boxed Boolean list. The
 * class only stores values, so parsing and validation fall to the code that uses it.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class SrviceProvideBean implements Serializable {

    public String comments;
    public String sub_sales_disctrict;
    public String telephone;
    /**
     * Coordinates are Strings, so map or distance code must parse them and cope with null or
     * non-numeric text.
     */
    public String latitude;
    public String longitude;
    public String province;
    public String name;
    public String key_words;
    public String description;
    public String county;
    public String rank;
    public String created;
    public String mobilephone;
    public String sales_district;
    public String id;
    public String city;
    public String modified;
    public String code;
    public String addr;
    /**
     * A boxed Boolean that can be null; using it directly in a condition unboxes it and throws
     * NullPointerException when it is null.
     */
    public Boolean list;
    public String image;

    public SrviceProvideBean(String comments, String sub_sales_disctrict, String telephone, String latitude, String longitude, String province, String name, String key_words, String description, String county, String rank, String created, String mobilephone, String sales_district, String id, String city, String modified, String code, String addr, Boolean list, String image) {
        this.comments = comments;
        this.sub_sales_disctrict = sub_sales_disctrict;
        this.telephone = telephone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.name = name;
        this.key_words = key_words;
        this.description = description;
        this.county = county;
        this.rank = rank;
        this.created = created;
        this.mobilephone = mobilephone;
        this.sales_district = sales_district;
        this.id = id;
        this.city = city;
        this.modified = modified;
        this.code = code;
        this.addr = addr;
        this.list = list;
        this.image = image;
    }

    public SrviceProvideBean() {
    }
}
