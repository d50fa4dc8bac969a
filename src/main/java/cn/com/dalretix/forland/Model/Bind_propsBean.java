/*
 * Serializable holder for one property pair, pname/pid and vname/vid, plus sort_order. Every field
 * is a String, unlike CarsforIdBean.BindPropsEntity, which uses ints.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class Bind_propsBean implements Serializable{
	public String pname;
	public String vname;
	public String sort_order;
	public String pid;
	public String vid;


	public Bind_propsBean() {
	}

	public Bind_propsBean(String pname, String vname, String sort_order, String pid, String vid) {
		this.pname = pname;
		this.vname = vname;
		this.sort_order = sort_order;
		this.pid = pid;
		this.vid = vid;
	}
}
