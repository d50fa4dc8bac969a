/*
 * Holds one brand entry, an int id, an int creation value and the brand name, and can be
 * serialized whole.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class PingpaiBean implements Serializable{
    public int id;
    public int created;
    public String  brand;

    public PingpaiBean() {
    }

    public PingpaiBean(int id, int created, String brand) {
        this.id = id;
        this.created = created;
        this.brand = brand;
    }
}
