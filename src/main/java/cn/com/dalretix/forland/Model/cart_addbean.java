/*
 * Holds one cart record made up only of int fields.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class cart_addbean implements Serializable {

    public int id;
    public int modified;
    public int user_id;
    public int created;
    public int product_id;
    public int product_num;
    public int sku_id;

    /**
     * Has the same fields as cart_ext_get_allbean.CartEntity but a different argument order; all
     * of them are ints, so a mixed-up call compiles silently.
     */
    public cart_addbean(int id, int modified, int user_id, int created, int product_id, int product_num, int sku_id) {
        this.id = id;
        this.modified = modified;
        this.user_id = user_id;
        this.created = created;
        this.product_id = product_id;
        this.product_num = product_num;
        this.sku_id = sku_id;
    }

    public cart_addbean() {
    }
}
