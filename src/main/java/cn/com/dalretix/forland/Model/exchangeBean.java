/*
 * Holds one vehicle exchange record. An old and a new spec are kept in paired old_ and new_ fields
 * for carrier, drive type, van type, van length and wheelbase, alongside new_tonnage. The record
 * also carries the shared listing details, the owner's name and info, and two image lists. The
 * paired fields are independent of each other, and the class only stores what it is given.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class exchangeBean implements Serializable{
    public String user_info;
    public String old_carrier;
    public String remark;
    public String vehicle;
    public String old_drive_type;
    /**
     * img and pic are separate lists that nothing here keeps in step. Both are null after the
     * empty constructor and kept by reference by the other constructor.
     */
    public ArrayList<String> img;
    public String city;
    public int id;
    public int new_van_length;
    public int created;
    /**
     * A long, like SecondCarPostBean's register_date, so assigning it to SecondCarBean's int field
     * needs a cast.
     */
    public long register_date;
    public String province;
    public String new_wheelbase;
    public String old_wheelbase;
    public String engine;
    public String new_carrier;
    public int suggested_price;
    public String new_drive_type;
    public int modified;
    public String user_name;
    public String county;
    public int old_van_length;
    public String brand;
    public String new_tonnage;
    public String old_van_type;
    public String new_van_type;
    public int traveled_distance;
    public ArrayList<String> pic;

    /**
     * Follows field declaration order. The old and new values of each pair share a type, so
     * swapping them compiles without error.
     */
    public exchangeBean(String user_info, String old_carrier, String remark, String vehicle, String old_drive_type, ArrayList<String> img, String city, int id, int new_van_length, int created, long register_date, String province, String new_wheelbase, String old_wheelbase, String engine, String new_carrier, int suggested_price, String new_drive_type, int modified, String user_name, String county, int old_van_length, String brand, String new_tonnage, String old_van_type, String new_van_type, int traveled_distance, ArrayList<String> pic) {
        this.user_info = user_info;
        this.old_carrier = old_carrier;
        this.remark = remark;
        this.vehicle = vehicle;
        this.old_drive_type = old_drive_type;
        this.img = img;
        this.city = city;
        this.id = id;
        this.new_van_length = new_van_length;
        this.created = created;
        this.register_date = register_date;
        this.province = province;
        this.new_wheelbase = new_wheelbase;
        this.old_wheelbase = old_wheelbase;
        this.engine = engine;
        this.new_carrier = new_carrier;
        this.suggested_price = suggested_price;
        this.new_drive_type = new_drive_type;
        this.modified = modified;
        this.user_name = user_name;
        this.county = county;
        this.old_van_length = old_van_length;
        this.brand = brand;
        this.new_tonnage = new_tonnage;
        this.old_van_type = old_van_type;
        this.new_van_type = new_van_type;
        this.traveled_distance = traveled_distance;
        this.pic = pic;
    }

    public exchangeBean() {
    }
}
