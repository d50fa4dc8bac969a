/*
 * Holds one order with its surrounding names. The outer class carries dealer, user, sales
 * department and product names, the product image, user gender, an OrderEntity with the order's
 * own data, and a list of sku property groups. OrderEntity covers amounts, refund and deposit
 * transfer state, ratings, and contract and plate details. Each SkuPropsEntity pairs one property
 * name with its values. Every class here is Serializable and has an empty constructor alongside an
 * all-fields one, and nothing checks or converts the stored values.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class orderBean implements Serializable {

    public String dealer_name;
    public String user_name;
    /**
     * Null until assigned, and all order details live here, so readers must check it first.
     */
    public OrderEntity order;
    public String sales_dept_name;
    public String product_name;
    public String product_img;
    public int user_gender;

    /**
     * Each element pairs one property name with its values. The list is kept by reference and is
     * null after the empty constructor.
     */
    public ArrayList<SkuPropsEntity> sku_props;

    /**
     * Takes sku_props before user_gender, the reverse of their declaration order; their types
     * differ, so a mix-up fails to compile.
     */
    public orderBean(String dealer_name, String user_name, OrderEntity order, String sales_dept_name, String product_name, String product_img, ArrayList<SkuPropsEntity> sku_props, int user_gender) {
        this.dealer_name = dealer_name;
        this.user_name = user_name;
        this.order = order;
        this.sales_dept_name = sales_dept_name;
        this.product_name = product_name;
        this.product_img = product_img;
        this.sku_props = sku_props;
        this.user_gender = user_gender;
    }

    public orderBean() {
    }

    public static class OrderEntity implements Serializable {

        public int refund_no;
        public String phone;
        public int product_id;
        /**
         * deposit, price, commission, refund_amount and created are Strings, so any arithmetic or
         * comparison on them needs parsing first.
         */
        public String deposit;
        public int micro_broker_id;
        public String remark;
        public String order_no;
        public int id;
        public int micro_broker_commission_id;
        public String refund_user_alipay_account;
        public String created;
        public String vin;
        public int user_id;
        public int refund_status;
        public int sku_id;
        public String refund_amount;
        public String commission;
        public int deposit_transfered_dealer_no;
        public int origin;
        public int deposit_transfered_dealer_status;
        public int refund_time;
        public int modified;
        public int point;
        public int attitude_rating;
        public int num;
        public String price;
        public String address;
        public int dealer_id;
        /**
         * contract_approved and user_rated are the only booleans in this entity, and both are
         * false after the empty constructor.
         */
        public boolean contract_approved;
        public int trade_id;
        public int sales_dept_id;
        /**
         * rating is a String, while attitude_rating, overall_rating and promptness_rating are
         * ints; nothing here derives one from the others.
         */
        public String rating;
        public int refund_user_alipay_id;
        public String plate_province;
        public String plate_city;
        public String contract_path;
        /**
         * Held as a String, unlike refund_time, rating_time and modified, which are ints.
         */
        public String deposit_transfered_dealer_time;
        public int overall_rating;
        public boolean user_rated;
        public int promptness_rating;
        public int ended;
        public String terminate_reason;
        public int status;
        public int rating_time;



        /**
         * Parameters do not follow field order. status and contract_approved come right after
         * deposit_transfered_dealer_no, and user_rated and rating_time come before overall_rating.
         * rating_time, overall_rating, promptness_rating and ended are consecutive ints, so
         * swapping any of them compiles silently.
         */
        public OrderEntity(int refund_no, String phone, int product_id, String deposit, int micro_broker_id, String remark, String order_no, int id, int micro_broker_commission_id, String refund_user_alipay_account, String created, String vin, int user_id, int refund_status, int sku_id, String refund_amount, String commission, int deposit_transfered_dealer_no, int status,boolean contract_approved, int origin, int deposit_transfered_dealer_status, int refund_time, int modified, int point, int attitude_rating, int num, String price, String address, int dealer_id, int trade_id, int sales_dept_id, String rating, int refund_user_alipay_id, String plate_province, String plate_city, String contract_path, String deposit_transfered_dealer_time, boolean user_rated, int rating_time, int overall_rating, int promptness_rating, int ended, String terminate_reason) {
            this.refund_no = refund_no;
            this.phone = phone;
            this.product_id = product_id;
            this.deposit = deposit;
            this.micro_broker_id = micro_broker_id;
            this.remark = remark;
            this.order_no = order_no;
            this.id = id;
            this.micro_broker_commission_id = micro_broker_commission_id;
            this.refund_user_alipay_account = refund_user_alipay_account;
            this.created = created;
            this.vin = vin;
            this.user_id = user_id;
            this.refund_status = refund_status;
            this.sku_id = sku_id;
            this.refund_amount = refund_amount;
            this.contract_approved = contract_approved;
            this.commission = commission;
            this.deposit_transfered_dealer_no = deposit_transfered_dealer_no;
            this.status = status;
            this.origin = origin;
            this.deposit_transfered_dealer_status = deposit_transfered_dealer_status;
            this.refund_time = refund_time;
            this.modified = modified;
            this.point = point;
            this.attitude_rating = attitude_rating;
            this.num = num;
            this.price = price;
            this.address = address;
            this.dealer_id = dealer_id;
            this.trade_id = trade_id;
            this.sales_dept_id = sales_dept_id;
            this.rating = rating;
            this.refund_user_alipay_id = refund_user_alipay_id;
            this.plate_province = plate_province;
            this.plate_city = plate_city;
            this.contract_path = contract_path;
            this.deposit_transfered_dealer_time = deposit_transfered_dealer_time;
            this.user_rated = user_rated;
            this.rating_time = rating_time;
            this.overall_rating = overall_rating;
            this.promptness_rating = promptness_rating;
            this.ended = ended;
            this.terminate_reason = terminate_reason;
        }

        /**
         * Leaves the Strings null, the ints zero and both booleans false.
         */
        public OrderEntity() {
        }
    }
    /**
     * Mirrors Sku_props_extBean field for field, but its nested entities hold ids, order and time
     * values as ints instead of Strings. Instances of one therefore cannot be assigned to the
     * other without conversion.
     */
    public static class SkuPropsEntity implements Serializable{

        public PropNameEntity prop_name;

        public ArrayList<PropValuesEntity> prop_values;

        public static class PropNameEntity implements Serializable{

            public int prop_type;
            public int id;
            public int created;
            public String name;
            /**
             * An int here, so comparing it orders 9 before 10, unlike the String sort_order in
             * Sku_props_extBean, which puts "10" before "9".
             */
            public int sort_order;
            public int cid;
            public int modified;

            /**
             * Argument order follows field declaration, and every field except name is an int, so
             * a swapped pair compiles silently.
             */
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

        public static class PropValuesEntity implements Serializable{
            public int id;
            /**
             * Nothing links prop_name_id to the sibling prop_name.id; matching them is left to
             * whoever fills the object.
             */
            public int prop_name_id;
            public int modified;
            public String value;
            public int created;
            public int sort_order;
            public int cid;

            /**
             * Takes modified third and created fifth, unlike Sku_props_extBean.PropValuesEntity,
             * which takes created third and modified last, so porting a call between them needs
             * reordering.
             */
            public PropValuesEntity(int id, int prop_name_id, int modified, String value, int created, int sort_order, int cid) {
                this.id = id;
                this.prop_name_id = prop_name_id;
                this.modified = modified;
                this.value = value;
                this.created = created;
                this.sort_order = sort_order;
                this.cid = cid;
            }

            public PropValuesEntity() {
            }
        }
    }

}
