package cn.com.dalretix.forland.Home;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The guide's pager adapter, as HomeFragment uses it for its card pages: pages over views that
 * the caller has already inflated.
 */
public class GuidePageAdapter extends cn.com.dalretix.forland.Activity.GuidePageAdapter {

    public GuidePageAdapter(List<View> views, Context context) {
        super(views, context);
    }
}
