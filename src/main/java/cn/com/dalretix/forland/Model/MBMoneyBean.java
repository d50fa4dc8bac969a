/*
 * Holds one record that pairs a micro broker's name and phone number with a dealer's name and
 * phone numbers, plus one nested commission entry. All fields are public and mutable. Callers
 * either use the empty constructor and set fields one by one, or pass everything through the full
 * constructor. Both classes implement Serializable, so the outer bean and its nested entry can be
 * written together with Java serialization.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class MBMoneyBean implements Serializable{
    public String phone_num;
    public String dealer_mobilephone_num;
    public String micro_broker_name;
    public String dealer_telephone_num;
    public String dealer_name;
    public MicroBrokerCommissionEntity micro_broker_commission;
    /**
     * Static nested class, so it can be created without an outer instance. It implements
     * Serializable because the outer bean holds one in a field and Java serialization needs every
     * object it reaches to be serializable.
     */
    public static class MicroBrokerCommissionEntity implements Serializable{
        public int id;
        public boolean confirmed;
        public int created;
        public int micro_broker_id;
        public int dealer_id;
        public String context;
        public int date;
        public int type;
        /**
         * Commission is kept as text rather than a number, so any sum or comparison has to parse
         * it first.
         */
        public String commission;
        public int type_id;
        public int modified;

        public MicroBrokerCommissionEntity(int id, boolean confirmed, int created, int micro_broker_id, int dealer_id, String context, int date, int type, String commission, int type_id, int modified) {
            this.id = id;
            this.confirmed = confirmed;
            this.created = created;
            this.micro_broker_id = micro_broker_id;
            this.dealer_id = dealer_id;
            this.context = context;
            this.date = date;
            this.type = type;
            this.commission = commission;
            this.type_id = type_id;
            this.modified = modified;
        }

        public MicroBrokerCommissionEntity() {
        }
    }

    /**
     * Parameter order differs from field order: the commission entry is the fifth argument and
     * dealer_name the last, so positional calls must follow this list.
     */
    public MBMoneyBean(String phone_num, String dealer_mobilephone_num, String micro_broker_name, String dealer_telephone_num, MicroBrokerCommissionEntity micro_broker_commission, String dealer_name) {
        this.phone_num = phone_num;
        this.dealer_mobilephone_num = dealer_mobilephone_num;
        this.micro_broker_name = micro_broker_name;
        this.dealer_telephone_num = dealer_telephone_num;
        this.micro_broker_commission = micro_broker_commission;
        this.dealer_name = dealer_name;
    }

    public MBMoneyBean() {
    }
}
