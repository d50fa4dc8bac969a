/*
 * Carries one posted used-vehicle listing as a flat object: vehicle details, location, price,
 * status and the poster's user_name and user_info sit side by side with no nested entity. Every
 * field is public and unchecked, so callers read and write them directly.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class SecondCarPostBean implements Serializable{
    public String user_info;
    public String remark;
    public String vehicle;
    public ArrayList<String> img;
    public String city;
    public int id;
    public int van_length;
    /**
     * A long here, unlike the int in SecondCarBean's nested entity, so values beyond the int range
     * fit only in this class.
     */
    public long register_date;
    public int created;
    public String vin;
    public String province;
    public String carrier;
    public int user_id;
    public String van_type;
    public String engine;
    public int status;
    public int suggested_price;
    public int modified;
    public String user_name;
    public String wheelbase;
    public String county;
    public int dealer_id;
    public String drive_type;
    public String brand;
    public int traveled_distance;

    /**
     * Copies each argument to its same-named field in declaration order, storing the img list by
     * reference rather than copying it.
     */
    public SecondCarPostBean(String user_info, String remark, String vehicle, ArrayList<String> img, String city, int id, int van_length, long register_date, int created, String vin, String province, String carrier, int user_id, String van_type, String engine, int status, int suggested_price, int modified, String user_name, String wheelbase, String county, int dealer_id, String drive_type, String brand, int traveled_distance) {
        this.user_info = user_info;
        this.remark = remark;
        this.vehicle = vehicle;
        this.img = img;
        this.city = city;
        this.id = id;
        this.van_length = van_length;
        this.register_date = register_date;
        this.created = created;
        this.vin = vin;
        this.province = province;
        this.carrier = carrier;
        this.user_id = user_id;
        this.van_type = van_type;
        this.engine = engine;
        this.status = status;
        this.suggested_price = suggested_price;
        this.modified = modified;
        this.user_name = user_name;
        this.wheelbase = wheelbase;
        this.county = county;
        this.dealer_id = dealer_id;
        this.drive_type = drive_type;
        this.brand = brand;
        this.traveled_distance = traveled_distance;
    }

    /**
     * Leaves the Strings and img null and the numbers zero until set.
     */
    public SecondCarPostBean() {
    }
}
