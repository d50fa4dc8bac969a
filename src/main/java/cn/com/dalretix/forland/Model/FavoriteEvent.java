/*
 * Immutable message wrapping one string, set by the constructor and read through getMsg.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class FavoriteEvent implements Serializable {
    private String mMsg;

    public FavoriteEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
