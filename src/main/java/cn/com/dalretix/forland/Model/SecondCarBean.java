/*
 * Holds one used-vehicle listing together with the dealer's name and phone numbers as a single
 * serializable object. The outer class keeps the dealer contact strings and points to a nested
 * entity that holds the listing itself: the vehicle, its location, price and status. Nothing here
 * checks, converts or defaults values, so each field holds exactly what was assigned. The nested
 * class must stay Serializable for the outer object to serialize.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class SecondCarBean implements Serializable{

    /**
     * Dealer contact details are plain Strings with no format check, and all are null after the
     * empty constructor.
     */
    public String dealer_name;
    public String dealer_mobilephone_num;
    public String dealer_telephone_num;

    /**
     * Null until assigned, so code reading listing details must check it before dereferencing.
     */
    public UsedMotorPubishedEntity used_motor_pubished;


    public static class UsedMotorPubishedEntity implements Serializable{
        public String remark;
        public String vehicle;
        public int usedmotor_user_published_id;
        public ArrayList<String> img;
        public String city;
        public int id;
        public int van_length;
        public int created;
        /**
         * Held as an int here, while SecondCarPostBean and exchangeBean hold register_date as a
         * long, so copying from those needs an explicit cast that can drop high bits.
         */
        public int register_date;
        public String vin;
        public String emission_standard;
        public String province;
        public String carrier;
        public int user_id;
        public String van_type;
        public String engine;
        public int status;
        public String gearbox;
        public int suggested_price;
        public int modified;
        public String wheelbase;
        public String county;
        public int dealer_id;
        public String brand;
        public String drive_type;
        public String rear_axle;
        public String tonnage;
        public String discriptoin;
        public int traveled_distance;

        /**
         * Assigns each argument to the field of the same name without checks; the img list is kept
         * by reference, so later changes to the caller's list show up here.
         */
        public UsedMotorPubishedEntity(String remark, String vehicle, int usedmotor_user_published_id, ArrayList<String> img, String city, int id, int van_length, int created, int register_date, String vin, String emission_standard, String province, String carrier, int user_id, String van_type, String engine, int status, String gearbox, int suggested_price, int modified, String wheelbase, String county, int dealer_id, String brand, String drive_type, String rear_axle, String tonnage, String discriptoin, int traveled_distance) {
            this.remark = remark;
            this.vehicle = vehicle;
            this.usedmotor_user_published_id = usedmotor_user_published_id;
            this.img = img;
            this.city = city;
            this.id = id;
            this.van_length = van_length;
            this.created = created;
            this.register_date = register_date;
            this.vin = vin;
            this.emission_standard = emission_standard;
            this.province = province;
            this.carrier = carrier;
            this.user_id = user_id;
            this.van_type = van_type;
            this.engine = engine;
            this.status = status;
            this.gearbox = gearbox;
            this.suggested_price = suggested_price;
            this.modified = modified;
            this.wheelbase = wheelbase;
            this.county = county;
            this.dealer_id = dealer_id;
            this.brand = brand;
            this.drive_type = drive_type;
            this.rear_axle = rear_axle;
            this.tonnage = tonnage;
            this.discriptoin = discriptoin;
            this.traveled_distance = traveled_distance;
        }

        /**
         * Leaves the Strings and the list null and the ints zero, for code that fills fields
         * afterward.
         */
        public UsedMotorPubishedEntity() {
        }
    }
}
