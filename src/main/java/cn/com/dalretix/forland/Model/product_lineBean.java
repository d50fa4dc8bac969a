/*
 * Holds a product line's id, name, created and modified values; after the empty constructor the
 * ints are zero and name is null.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class product_lineBean implements Serializable {
    public int id;
    public int created;
    public String name;
    public int modified;

    public product_lineBean(int id, int created, String name, int modified) {
        this.id = id;
        this.created = created;
        this.name = name;
        this.modified = modified;
    }

    public product_lineBean() {
    }

}
