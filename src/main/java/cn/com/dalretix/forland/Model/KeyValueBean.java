/*
 * Serializable key/value pair of two public Strings; the empty constructor leaves both null.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class KeyValueBean implements Serializable {
    public String key;
    public String Value;

    public KeyValueBean(String key, String value) {
        this.key = key;
        Value = value;
    }

    public KeyValueBean() {
    }
}
