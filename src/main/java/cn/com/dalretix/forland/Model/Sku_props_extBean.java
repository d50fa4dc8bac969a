/*
 * Pairs one property name with the list of values offered under it, each held in its own nested
 * entity. Every id, order and time field in both entities is a String. All three classes are
 * Serializable and offer both an all-fields constructor and an empty one.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Sku_props_extBean implements Serializable {

    /**
     * Null after the empty constructor, and an empty list is a distinct state, so readers must
     * handle both.
     */
    public ArrayList<PropValuesEntity> prop_values;
    public PropNameEntity prop_name;

    public Sku_props_extBean(ArrayList<PropValuesEntity> prop_values, PropNameEntity prop_name) {
        this.prop_values = prop_values;
        this.prop_name = prop_name;
    }

    public Sku_props_extBean() {
    }

    public static class PropValuesEntity implements Serializable {

        public String id;
        /**
         * Nothing ties prop_name_id to prop_name.id; any match between them is up to whoever fills
         * the object.
         */
        public String prop_name_id;
        public String created;
        /**
         * Stored as text, so sorting on it directly puts "10" before "9"; parse it first for
         * numeric order.
         */
        public String sort_order;
        public String value;
        public String cid;
        public String modified;

        public PropValuesEntity(String id, String prop_name_id, String created, String sort_order, String value, String cid, String modified) {
            this.id = id;
            this.prop_name_id = prop_name_id;
            this.created = created;
            this.sort_order = sort_order;
            this.value = value;
            this.cid = cid;
            this.modified = modified;
        }

        public PropValuesEntity() {
        }
    }

    public static class PropNameEntity implements Serializable {

        public String prop_type;
        public String sort_order;
        public String created;
        public String id;
        public String name;
        public String cid;
        public String modified;

        public PropNameEntity(String prop_type, String sort_order, String created, String id, String name, String cid, String modified) {
            this.prop_type = prop_type;
            this.sort_order = sort_order;
            this.created = created;
            this.id = id;
            this.name = name;
            this.cid = cid;
            this.modified = modified;
        }

        public PropNameEntity() {
        }
    }
}
