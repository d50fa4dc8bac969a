/*
 * Holds one product-center entry with its images, name and brand id, plus a list of name/value
 * property pairs held in the nested propsa class.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductcenterproductsBean implements Serializable {
    public int id;
    public int created;
    /**
     * The field sub_imgs is declared as List while propsa is an ArrayList; whatever list is
     * assigned must be serializable for the bean to serialize.
     */
    public List<String> sub_imgs;
    public String main_img;
    public String detail_img;
    public String name;
    public int brand_id;
    public String list;
    /**
     * Java keeps field names and type names in separate namespaces, so this field and the nested
     * class propsa can share a name without conflict.
     */
    public ArrayList<propsa> propsa;
    public int modified;

    public ProductcenterproductsBean() {
    }

    public ProductcenterproductsBean(int id, int created, List<String> sub_imgs, String main_img, String detail_img, String name, int brand_id, String list, ArrayList<ProductcenterproductsBean.propsa> propsa, int modified) {
        this.id = id;
        this.created = created;
        this.sub_imgs = sub_imgs;
        this.main_img = main_img;
        this.detail_img = detail_img;
        this.name = name;
        this.brand_id = brand_id;
        this.list = list;
        this.propsa = propsa;
        this.modified = modified;
    }

    public static class propsa implements Serializable {
        public String propname;
        public String propvalue;

        public propsa(String propname, String propvalue) {
            this.propname = propname;
            this.propvalue = propvalue;
        }

        public propsa() {
        }
    }
}
