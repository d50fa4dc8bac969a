/*
 * Holds one process-wide record of user profile fields as public mutable strings, flags and an
 * int, shared by whoever calls getInstance.
 */
package cn.com.dalretix.forland.utils;

public class UesrBeanSingle {

    private static UesrBeanSingle instance = null;
    public String id;
    public String created;
    public String modified;
    public String name;
    public String nickname;
    public String phone;
    public String gender;
    public String province;
    public String city;
    public String level;
    public String income;
    public String enable;
    public String payout;
    public String points;
    public boolean is_micro_broker;
    public boolean is_member;
    public String address;
    public String recommended_micro_broker;
    public String wechat_openid;
    public int bound_types;
    public String dealer_id;

    public String county;


    /**
     * Creates the instance lazily on first call; its fields stay null, false or 0 until callers
     * assign them.
     */
    public static UesrBeanSingle getInstance() {
        if (instance == null) {
            instance = new UesrBeanSingle();
        }
        return instance;
    }
}
