/*
 * Callback that reports a dealer together with its checked state.
 */
package cn.com.dalretix.forland.ProductShow;

import cn.com.dalretix.forland.Model.DealerBean;

public interface getCheckBoxChangeListener {

	public void getDealerValues(DealerBean bean, Boolean ischeck);
	
	
}
