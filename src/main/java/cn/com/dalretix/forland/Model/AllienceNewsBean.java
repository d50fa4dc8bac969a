/*
 * Public-field holder for one news item tied to an allience_id.
 */
package cn.com.dalretix.forland.Model;

import java.util.List;

public class AllienceNewsBean {
    public String id;
    public String allience_id;
    public int created;
    public String context;
    public List<String> image;
    public String description;
    public String title;
    public int modified;

    public AllienceNewsBean() {
    }

    /**
     * Argument order differs from field order: description comes first and title third, so callers
     * must follow this list rather than the declarations.
     */
    public AllienceNewsBean(String description, String id, String title, String allience_id, int created, String context, List<String> image, int modified) {
        this.id = id;
        this.allience_id = allience_id;
        this.created = created;
        this.context = context;
        this.image = image;
        this.description = description;
        this.title = title;
        this.modified = modified;
    }
}
