/*
 * Immutable message carrying four strings: a msg plus Vlaue, sheng and shi.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class EventBusVale implements Serializable {
    private String mMsg;
    private String Vlaue;
    private String sheng;
    private String shi;


    /**
     * The only place the fields are set, since no setters exist.
     */
    public EventBusVale(String msg, String Vlaue, String sheng, String shi) {
        mMsg = msg;
        this.Vlaue = Vlaue;
        this.sheng = sheng;
        this.shi = shi;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getshi() {
        return shi;
    }

    public String getSheng() {
        return sheng;
    }

    public String getVlaue() {
        return Vlaue;
    }
}
