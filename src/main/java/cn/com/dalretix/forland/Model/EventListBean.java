/*
 * Serializable holder for an event list entry, with ids, dates and timestamps as ints, published
 * as a nullable Boolean and an extra int type. The full constructor takes its arguments in
 * declaration order.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class EventListBean implements Serializable {
	public int modified;
	public int publish_role_id;
	public int id;
	public String title;
	public int publish_date;
	public int created;
	public String description;

	public String context;
	public int publish_group_id;
	public ArrayList<String> image;
	public Boolean published;

	public int type;

	/**
	 * Leaves type 0, the other ints 0, and published, the strings and image null.
	 */
	public EventListBean() {
	}

	public EventListBean(int modified, int publish_role_id, int id, String title, int publish_date, int created, String description, String context, int publish_group_id, ArrayList<String> image, Boolean published, int type) {
		this.modified = modified;
		this.publish_role_id = publish_role_id;
		this.id = id;
		this.title = title;
		this.publish_date = publish_date;
		this.created = created;
		this.description = description;
		this.context = context;
		this.publish_group_id = publish_group_id;
		this.image = image;
		this.published = published;
		this.type = type;
	}
}
