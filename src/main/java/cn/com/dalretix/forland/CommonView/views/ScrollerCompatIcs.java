/*
 * Forwards to Scroller.getCurrVelocity, marked for API 14 so callers keep that newer call
 * separate.
 */
package cn.com.dalretix.forland.CommonView.views;

import android.annotation.TargetApi;
import android.widget.Scroller;

/**
 * API14中新增加的Scroller的一些方法，做个兼容旧版本处理
 */
class ScrollerCompatIcs {

	@TargetApi(14)
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}

}
