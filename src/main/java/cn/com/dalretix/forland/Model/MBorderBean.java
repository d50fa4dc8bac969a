/*
 * Describes one order together with the names of its product, buyer, sales department and dealer.
 * The order's own ids, amounts, refund, deposit-transfer and rating fields sit in a nested
 * OrderEntity, and the order also carries a list of SKU properties. Each SKU property pairs one
 * PropNameEntity with a list of PropValuesEntity entries. Every class here is a public-field
 * holder with an empty and a full constructor. Every nested class implements Serializable, so the
 * whole object graph can go through Java serialization.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.List;

public class MBorderBean implements Serializable{
    public String product_img;
    public String user_name;
    public int user_gender;
    public String product_name;
    public String sales_dept_name;
    /**
     * This is null after the empty constructor until it is assigned, so readers must check it
     * before reaching into order fields.
     */
    public OrderEntity order;
    /**
     * The field is declared with the List interface, so serializing the bean succeeds only if the
     * list actually assigned here is itself serializable, as ArrayList is.
     */
    public List<SkuPropsEntity> sku_props;
    public String dealer_name;

    /**
     * Flat order record. Money values such as deposit, refund_amount, commission and price are
     * strings, while ids, statuses and times are ints, so summing or comparing amounts requires
     * parsing first.
     */
    public static class OrderEntity implements Serializable{
        public int refund_user_alipay_id;
        public int refund_no;
        public String phone;
        public String plate_province;
        public int product_id;
        public String deposit;
        public int micro_broker_id;
        public String remark;
        public String contract_path;
        public int ended;
        public String order_no;
        public int id;
        public int micro_broker_commission_id;
        public int deposit_transfered_dealer_time;
        public String refund_user_alipay_account;
        public int created;
        /**
         * The user_rated flag is kept apart from the three int rating scores. After the empty
         * constructor the flag is false and every score is 0, so the ints alone cannot tell a zero
         * score from one that was never set.
         */
        public boolean user_rated;
        public String vin;
        public int promptness_rating;
        public int user_id;
        public int refund_status;
        public int sku_id;
        public String refund_amount;
        public String commission;
        public int overall_rating;
        public int rating_time;
        public int deposit_transfered_dealer_no;
        public int status;
        public boolean contract_approved;
        public int origin;
        public int deposit_transfered_dealer_status;
        public int refund_time;
        public String plate_city;
        public int modified;
        public int point;
        public int attitude_rating;
        public int num;
        public String price;
        public String address;
        public int dealer_id;
        public int trade_id;
        public String terminate_reason;
        public int sales_dept_id;
        public String rating;

        /**
         * Takes 44 arguments in exactly the field declaration order. Many neighbouring parameters
         * share the type int or String, so a swapped argument still compiles and is stored
         * silently in the wrong field.
         */
        public OrderEntity(int refund_user_alipay_id, int refund_no, String phone, String plate_province, int product_id, String deposit, int micro_broker_id, String remark, String contract_path, int ended, String order_no, int id, int micro_broker_commission_id, int deposit_transfered_dealer_time, String refund_user_alipay_account, int created, boolean user_rated, String vin, int promptness_rating, int user_id, int refund_status, int sku_id, String refund_amount, String commission, int overall_rating, int rating_time, int deposit_transfered_dealer_no, int status, boolean contract_approved, int origin, int deposit_transfered_dealer_status, int refund_time, String plate_city, int modified, int point, int attitude_rating, int num, String price, String address, int dealer_id, int trade_id, String terminate_reason, int sales_dept_id, String rating) {
            this.refund_user_alipay_id = refund_user_alipay_id;
            this.refund_no = refund_no;
            this.phone = phone;
            this.plate_province = plate_province;
            this.product_id = product_id;
            this.deposit = deposit;
            this.micro_broker_id = micro_broker_id;
            this.remark = remark;
            this.contract_path = contract_path;
            this.ended = ended;
            this.order_no = order_no;
            this.id = id;
            this.micro_broker_commission_id = micro_broker_commission_id;
            this.deposit_transfered_dealer_time = deposit_transfered_dealer_time;
            this.refund_user_alipay_account = refund_user_alipay_account;
            this.created = created;
            this.user_rated = user_rated;
            this.vin = vin;
            this.promptness_rating = promptness_rating;
            this.user_id = user_id;
            this.refund_status = refund_status;
            this.sku_id = sku_id;
            this.refund_amount = refund_amount;
            this.commission = commission;
            this.overall_rating = overall_rating;
            this.rating_time = rating_time;
            this.deposit_transfered_dealer_no = deposit_transfered_dealer_no;
            this.status = status;
            this.contract_approved = contract_approved;
            this.origin = origin;
            this.deposit_transfered_dealer_status = deposit_transfered_dealer_status;
            this.refund_time = refund_time;
            this.plate_city = plate_city;
            this.modified = modified;
            this.point = point;
            this.attitude_rating = attitude_rating;
            this.num = num;
            this.price = price;
            this.address = address;
            this.dealer_id = dealer_id;
            this.trade_id = trade_id;
            this.terminate_reason = terminate_reason;
            this.sales_dept_id = sales_dept_id;
            this.rating = rating;
        }

        /**
         * Leaves every int at 0, every boolean false and every reference null, for code that fills
         * fields one at a time.
         */
        public OrderEntity() {
        }
    }

    /**
     * One property of the ordered SKU: a single name entry plus its list of value entries. Each
     * value also carries its own prop_name_id, and nothing in these classes checks it against
     * prop_name.id.
     */
    public static class SkuPropsEntity implements Serializable{
        public PropNameEntity prop_name;
        public List<PropValuesEntity> prop_values;

        public SkuPropsEntity(PropNameEntity prop_name, List<PropValuesEntity> prop_values) {
            this.prop_name = prop_name;
            this.prop_values = prop_values;
        }

        public SkuPropsEntity() {
        }

        /**
         * Because it is nested inside SkuPropsEntity, outside code names it
         * MBorderBean.SkuPropsEntity.PropValuesEntity. Its sort_order is only stored; nothing here
         * sorts the list by it.
         */
        public static class PropValuesEntity implements Serializable{
            public int modified;
            public int created;
            public String value;
            public int sort_order;
            public int cid;
            public int prop_name_id;
            public int id;

            public PropValuesEntity(int modified, int created, String value, int sort_order, int cid, int prop_name_id, int id) {
                this.modified = modified;
                this.created = created;
                this.value = value;
                this.sort_order = sort_order;
                this.cid = cid;
                this.prop_name_id = prop_name_id;
                this.id = id;
            }
            public PropValuesEntity() {
            }
        }
        /**
         * As with the values, sort_order and cid are plain stored ints, and no ordering or lookup
         * is applied to them in this class.
         */
        public static class PropNameEntity implements Serializable{
            public int prop_type;
            public int id;
            public int created;
            public String name;
            public int sort_order;
            public int cid;
            public int modified;

            public PropNameEntity(int prop_type, int id, int created, String name, int sort_order, int cid, int modified) {
                this.prop_type = prop_type;
                this.id = id;
                this.created = created;
                this.name = name;
                this.sort_order = sort_order;
                this.cid = cid;
                this.modified = modified;
            }
            public PropNameEntity() {
            }
        }
    }
}
