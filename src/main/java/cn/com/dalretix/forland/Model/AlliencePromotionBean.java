/*
 * Public-field holder for one promotion. It has only the nine-argument constructor, so code
 * creating it must pass every value, with description first and id second.
 */
package cn.com.dalretix.forland.Model;

import java.util.List;

public class AlliencePromotionBean {
    public int id;
    public String title;
    public String description;
    public int allience_id;
    public int created;
    public String context;
    public List<String> image;
    /**
     * A boolean flag, not a collection, despite the name.
     */
    public boolean list;
    public int modified;

    public AlliencePromotionBean(String description, int id, String title, int allience_id, int created, String context, List<String> image, boolean list, int modified) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.allience_id = allience_id;
        this.created = created;
        this.context = context;
        this.image = image;
        this.list = list;
        this.modified = modified;
    }
}
