/*
 * Holds one news item with its title, description, text body and a list of image strings. The id
 * and the time values are kept as text.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsBean implements Serializable{
    public String id;
    public String modified;
    public String created;
    public String context;
    public ArrayList<String> image;
    public String publish_date;
    /**
     * A boxed Boolean, so it can be null; unboxing it in a test such as if (published) throws
     * NullPointerException when it is unset.
     */
    public Boolean published;
    public String description;
    public String title;

    public NewsBean(String id, String modified, String created, String context, ArrayList<String> image, String publish_date, Boolean published, String description, String title) {
        this.id = id;
        this.modified = modified;
        this.created = created;
        this.context = context;
        this.image = image;
        this.publish_date = publish_date;
        this.published = published;
        this.description = description;
        this.title = title;
    }

    public NewsBean() {
    }
}
