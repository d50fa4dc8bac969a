/*
 * Serializable pair joining one CarProductBean with one MasterSkuBean; the empty constructor
 * leaves both null.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class CarsBean implements Serializable{
	public CarProductBean carProductBean;
	public MasterSkuBean masterSkuBean;

	public CarsBean() {
	}

	public CarsBean(CarProductBean carProductBean, MasterSkuBean masterSkuBean) {
		this.carProductBean = carProductBean;
		this.masterSkuBean = masterSkuBean;
	}
}
