/*
 * Carries one micro broker's profile: contact details, linked user and dealer ids, vehicle
 * information, commission totals and share statistics. Fields are public and mutable, and the
 * class implements Serializable with no nested types. Amount fields such as commission,
 * already_credited and not_credited are text, while counters and ids are ints.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class Micro_brokerBean implements Serializable{
    public String phone;
    public int type;
    public String model;
    public String remark;
    public String already_credited;
    public String not_credited;
    public int id;
    public int created;
    public String share_url;
    public String name;
    public String vin;
    public boolean leader;
    public int user_id;
    public String commission;
    /**
     * This field is an int, so it cannot store values above 2147483647 (Integer.MAX_VALUE);
     * wechat, by contrast, is kept as a String.
     */
    public int qq;
    public int purchase_order_num;
    public int status;
    public String approval;
    public String property;
    public int modified;
    public String value_client_name;
    public String address;
    public int dealer_id;
    public int buy_date;
    public String wechat;
    public int share_times;

    /**
     * Takes twenty-six arguments that match the field declaration order one for one; after the
     * empty constructor, leader is false and every int is 0.
     */
    public Micro_brokerBean(String phone, int type, String model, String remark, String already_credited, String not_credited, int id, int created, String share_url, String name, String vin, boolean leader, int user_id, String commission, int qq, int purchase_order_num, int status, String approval, String property, int modified, String value_client_name, String address, int dealer_id, int buy_date, String wechat, int share_times) {
        this.phone = phone;
        this.type = type;
        this.model = model;
        this.remark = remark;
        this.already_credited = already_credited;
        this.not_credited = not_credited;
        this.id = id;
        this.created = created;
        this.share_url = share_url;
        this.name = name;
        this.vin = vin;
        this.leader = leader;
        this.user_id = user_id;
        this.commission = commission;
        this.qq = qq;
        this.purchase_order_num = purchase_order_num;
        this.status = status;
        this.approval = approval;
        this.property = property;
        this.modified = modified;
        this.value_client_name = value_client_name;
        this.address = address;
        this.dealer_id = dealer_id;
        this.buy_date = buy_date;
        this.wechat = wechat;
        this.share_times = share_times;
    }

    public Micro_brokerBean() {
    }
}
