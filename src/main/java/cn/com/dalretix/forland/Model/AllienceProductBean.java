/*
 * Public-field holder for one product entry, with int ids and timestamps, a list of image strings
 * and a description.
 */
package cn.com.dalretix.forland.Model;

import java.util.List;

public class AllienceProductBean {
    public int id;
    public int allience_id;
    public int created;
    public List<String> images;
    public int modified;
    public String description;

    public AllienceProductBean() {
    }

    /**
     * description is the first argument, ahead of id.
     */
    public AllienceProductBean(String description, int id, int allience_id, int created, List<String> images, int modified) {
        this.id = id;
        this.allience_id = allience_id;
        this.created = created;
        this.images = images;
        this.modified = modified;
        this.description = description;
    }
}
