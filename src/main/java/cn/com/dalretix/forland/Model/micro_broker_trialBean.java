/*
 * Holds one micro broker trial record with its surrounding contact data. The outer class carries
 * phone numbers and the broker and dealer names. A nested entity carries the trial itself:
 * commission, status, date, applicant name and phone, and license details. Both classes are
 * Serializable, so the nested entity must stay so.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class micro_broker_trialBean implements Serializable{
    public String phone_num;
    public String dealer_mobilephone_num;
    /**
     * Null until assigned, so callers must check it before reading trial details.
     */
    public MicroBrokerTrialEntity micro_broker_trial;
    public String micro_broker_name;
    public String dealer_telephone_num;
    public String dealer_name;

    public micro_broker_trialBean(String phone_num, String dealer_mobilephone_num, MicroBrokerTrialEntity micro_broker_trial, String micro_broker_name, String dealer_telephone_num, String dealer_name) {
        this.phone_num = phone_num;
        this.dealer_mobilephone_num = dealer_mobilephone_num;
        this.micro_broker_trial = micro_broker_trial;
        this.micro_broker_name = micro_broker_name;
        this.dealer_telephone_num = dealer_telephone_num;
        this.dealer_name = dealer_name;
    }

    public micro_broker_trialBean() {
    }

    public static class MicroBrokerTrialEntity implements Serializable{
        /**
         * commission is a String, while the ids, status, date and the created and modified values
         * are ints.
         */
        public String commission;
        public int status;
        public String user_drving_license;
        public int date;
        public int modified;
        public int id;
        public int micro_broker_commission_id;
        public String user_name;
        public int created;
        public int dealer_id;
        public String user_phone;
        /**
         * Stored by reference in the constructor, so later edits to the caller's list appear here;
         * null after the empty constructor.
         */
        public ArrayList<String> user_drving_license_photo;
        public int micro_broker_id;

        /**
         * Takes arguments in field declaration order. Several ints sit side by side, so a swapped
         * pair compiles silently.
         */
        public MicroBrokerTrialEntity(String commission, int status, String user_drving_license, int date, int modified, int id, int micro_broker_commission_id, String user_name, int created, int dealer_id, String user_phone, ArrayList<String> user_drving_license_photo, int micro_broker_id) {
            this.commission = commission;
            this.status = status;
            this.user_drving_license = user_drving_license;
            this.date = date;
            this.modified = modified;
            this.id = id;
            this.micro_broker_commission_id = micro_broker_commission_id;
            this.user_name = user_name;
            this.created = created;
            this.dealer_id = dealer_id;
            this.user_phone = user_phone;
            this.user_drving_license_photo = user_drving_license_photo;
            this.micro_broker_id = micro_broker_id;
        }

        public MicroBrokerTrialEntity() {
        }
    }
}
