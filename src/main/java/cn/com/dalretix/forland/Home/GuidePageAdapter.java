package cn.com.dalretix.forland.Home;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * HomeFragment names the guide's pager adapter without an import: the same pages over views that
 * the caller has already inflated.
 */
public class GuidePageAdapter extends cn.com.dalretix.forland.Activity.GuidePageAdapter {

    public GuidePageAdapter(List<View> views, Context context) {
        super(views, context);
    }
}
