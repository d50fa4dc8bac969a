/*
 * Holds one user's profile: contact details, name, gender, location, level, points, income and
 * payout, dealer link, and the membership and broker flags. Fields are public and unchecked. The
 * two constructors either set every field in one call or leave them all at defaults.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class UserBean implements Serializable{
    public String phone;
    public boolean is_micro_broker;
    public String nickname;
    public String enable;
    public String recommended_micro_broker;
    public String modified;
    public String wechat_openid;
    public String payout;
    public String id;
    public String level;
    public String created;
    public String address;
    public String dealer_id;
    /**
     * bound_types is the only int, and is_micro_broker and is_member are the only booleans; every
     * other field, including id, dealer_id and points, is a String.
     */
    public int bound_types;
    public boolean is_member;
    public String income;
    public String name;
    public String gender;
    public String province;
    public String city;
    public String county;
    public String points;

    /**
     * Arguments follow field declaration order, so the flags and bound_types sit at their field
     * positions in the call.
     */
    public UserBean(String phone, boolean is_micro_broker, String nickname, String enable, String recommended_micro_broker, String modified, String wechat_openid, String payout, String id, String level, String created, String address, String dealer_id, int bound_types, boolean is_member, String income, String name, String gender, String province, String city, String county, String points) {
        this.phone = phone;
        this.is_micro_broker = is_micro_broker;
        this.nickname = nickname;
        this.enable = enable;
        this.recommended_micro_broker = recommended_micro_broker;
        this.modified = modified;
        this.wechat_openid = wechat_openid;
        this.payout = payout;
        this.id = id;
        this.level = level;
        this.created = created;
        this.address = address;
        this.dealer_id = dealer_id;
        this.bound_types = bound_types;
        this.is_member = is_member;
        this.income = income;
        this.name = name;
        this.gender = gender;
        this.province = province;
        this.city = city;
        this.county = county;
        this.points = points;
    }

    /**
     * Leaves the Strings null, both booleans false and bound_types zero.
     */
    public UserBean() {
    }
}
