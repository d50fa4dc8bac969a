/*
 * Serializable holder for one published event that keeps every scalar as a String, including ids,
 * dates and the published flag, with image as a list of strings. EventListBean carries the same
 * fields using int and Boolean types, plus a type field.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class EventBean implements Serializable {
    public String title;
    public String description;
    public String id;
    public String publish_role_id;
    public String published;
    public String publish_date;
    public String publish_group_id;
    public String created;
    public String context;
    public ArrayList<String> image;
    public String modified;

    /**
     * The last four arguments come in the order image, context, created, modified, unlike the
     * field declarations.
     */
    public EventBean(String title, String description, String id, String publish_role_id, String published, String publish_date, String publish_group_id, ArrayList<String> image, String context, String created, String modified) {
        this.title = title;
        this.description = description;
        this.id = id;
        this.publish_role_id = publish_role_id;
        this.published = published;
        this.publish_date = publish_date;
        this.publish_group_id = publish_group_id;
        this.created = created;
        this.context = context;
        this.image = image;
        this.modified = modified;
    }

    public EventBean() {
    }
}
