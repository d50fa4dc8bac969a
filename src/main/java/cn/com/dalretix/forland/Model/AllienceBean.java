/*
 * Holds one record's fields as public members, with ids, names and text as Strings, created and
 * modified as ints, and images as a list of strings. The full constructor sets all eight fields,
 * and the empty one leaves them at defaults.
 */
package cn.com.dalretix.forland.Model;

import java.util.List;

public class AllienceBean {
    public String id;
    public String url;
    public int created;
    public String main_img;
    public String name;
    public List<String> images;
    public String introduction;
    public int modified;

    public AllienceBean() {
    }

    public AllienceBean(String id, String url, int created, String main_img, String name, List<String> images, String introduction, int modified) {
        this.id = id;
        this.created = created;
        this.main_img = main_img;
        this.name = name;
        this.images = images;
        this.introduction = introduction;
        this.modified = modified;
        this.url = url;
    }
}
