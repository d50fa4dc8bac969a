/*
 * Holds three strings, state, scope and app_id, set by the all-fields constructor or left null by
 * the empty one.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class WechatBean implements Serializable{
    public String state;
    public String scope;
    public String app_id;

    public WechatBean(String state, String scope, String app_id) {
        this.state = state;
        this.scope = scope;
        this.app_id = app_id;
    }

    public WechatBean() {
    }
}
