/*
 * Reuses ProductShowAdapter unchanged, so each PingpaiBean row shows its brand; only the
 * constructor takes an Activity.
 */
package cn.com.dalretix.forland.Service;

import android.app.Activity;

import cn.com.dalretix.forland.Model.PingpaiBean;
import cn.com.dalretix.forland.ProductShow.ProductShowAdapter;

import java.util.ArrayList;

/**
 * 选择车型，每行显示 brand，与产品展示的品牌菜单相同。
 */
public class chexingAdapter extends ProductShowAdapter {

    public chexingAdapter(Activity activity, ArrayList<PingpaiBean> list) {
        super(activity, list);
    }
}
