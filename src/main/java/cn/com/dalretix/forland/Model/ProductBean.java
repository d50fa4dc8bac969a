/*
 * Holds one product record with its images, name, tags, sales count, priority, category and sale
 * status, and it can be serialized whole.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductBean implements Serializable{
    public String tags;
    public int product_line_id;
    public int sold_num;
    public String main_img;
    /**
     * This list field is a boolean here, while ProductcenterproductsBean keeps a field with the
     * same name as a String, so values cannot be copied across without conversion.
     */
    public boolean list;
    public int cid;
    public int modified;
    public int id;
    /**
     * A concrete ArrayList, which is serializable; it stays null until assigned when the empty
     * constructor is used.
     */
    public ArrayList<String> sub_imgs;
    public int created;
    public int priority;
    public String name;
    public String detail_img;
    public int sales_dept_id;
    public String on_sale;
    public String sale_end;

    public ProductBean(String tags, int product_line_id, int sold_num, String main_img, boolean list, int cid, int modified, int id, ArrayList<String> sub_imgs, int created, int priority, String name, String detail_img, int sales_dept_id, String on_sale, String sale_end) {
        this.tags = tags;
        this.product_line_id = product_line_id;
        this.sold_num = sold_num;
        this.main_img = main_img;
        this.list = list;
        this.cid = cid;
        this.modified = modified;
        this.id = id;
        this.sub_imgs = sub_imgs;
        this.created = created;
        this.priority = priority;
        this.name = name;
        this.detail_img = detail_img;
        this.sales_dept_id = sales_dept_id;
        this.on_sale = on_sale;
        this.sale_end = sale_end;
    }

    public ProductBean() {
    }
}
