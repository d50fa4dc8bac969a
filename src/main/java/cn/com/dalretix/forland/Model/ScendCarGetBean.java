/*
 * Bundles one used-vehicle listing published by a user with the publisher's name, gender and phone
 * number and the dealer's name and phone numbers. The listing itself is the nested
 * UsedmotorUserPublishedEntity, with vehicle, location, registration, body and price fields plus a
 * list of image strings. Both classes are public-field holders with empty and full constructors.
 * Both implement Serializable, so the nested listing and its ArrayList of images are serialized
 * with the outer object.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class ScendCarGetBean implements Serializable{
    public int user_gender;
    public String user_name;
    public String phone_num;
    public String dealer_mobilephone_num;
    /**
     * Null after the empty constructor, so reading listing fields through it needs a null check
     * first.
     */
    public UsedmotorUserPublishedEntity usedmotor_user_published;
    public String dealer_telephone_num;
    public String dealer_name;

    /**
     * Takes seven arguments in field declaration order, with the listing as the fifth.
     */
    public ScendCarGetBean(int user_gender, String user_name, String phone_num, String dealer_mobilephone_num, UsedmotorUserPublishedEntity usedmotor_user_published, String dealer_telephone_num, String dealer_name) {
        this.user_gender = user_gender;
        this.user_name = user_name;
        this.phone_num = phone_num;
        this.dealer_mobilephone_num = dealer_mobilephone_num;
        this.usedmotor_user_published = usedmotor_user_published;
        this.dealer_telephone_num = dealer_telephone_num;
        this.dealer_name = dealer_name;
    }

    public ScendCarGetBean() {
    }

    public static class UsedmotorUserPublishedEntity implements Serializable{
        public int traveled_distance;
        public String remark;
        public String vehicle;
        public ArrayList<String> img;
        public String city;
        public int id;
        public int van_length;
        public int register_date;
        public int created;
        public String vin;
        public String province;
        public String carrier;
        public int user_id;
        public String van_type;
        public String engine;
        public int status;
        /**
         * This price is an int, unlike the string prices in the other beans here, so it holds only
         * whole values up to 2147483647 (Integer.MAX_VALUE).
         */
        public int suggested_price;
        public int modified;
        /**
         * The listing has its own user_name, separate from the outer one; the two are set
         * independently and can differ.
         */
        public String user_name;
        public String wheelbase;
        public String county;
        public int dealer_id;
        public String drive_type;
        public String brand;
        public String user_info;

        /**
         * Takes twenty-five arguments in declaration order, with the image list as the fourth.
         */
        public UsedmotorUserPublishedEntity(int traveled_distance, String remark, String vehicle, ArrayList<String> img, String city, int id, int van_length, int register_date, int created, String vin, String province, String carrier, int user_id, String van_type, String engine, int status, int suggested_price, int modified, String user_name, String wheelbase, String county, int dealer_id, String drive_type, String brand, String user_info) {
            this.traveled_distance = traveled_distance;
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
            this.user_info = user_info;
        }

        public UsedmotorUserPublishedEntity() {
        }
    }
}
