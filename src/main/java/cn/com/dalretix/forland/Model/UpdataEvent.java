/*
 * Carries one message string fixed by the constructor; the m prefix setting makes Lombok name the
 * getter getMsg().
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

import lombok.Getter;
import lombok.experimental.Accessors;

@Accessors(prefix = {"m"})
public class UpdataEvent implements Serializable {
    @Getter
    private String mMsg;
    public UpdataEvent(String msg) {
		mMsg = msg;
	}
}
