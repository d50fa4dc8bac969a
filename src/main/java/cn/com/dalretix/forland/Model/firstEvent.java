/*
 * Wraps one message string set once in the constructor; Lombok exposes it as getMsg() because of
 * the m prefix rule.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

import lombok.Getter;
import lombok.experimental.Accessors;

@Accessors(prefix = {"m"})
public class firstEvent implements Serializable {
    @Getter
    private String mMsg;

    public firstEvent(String msg) {
        mMsg = msg;
    }
}
