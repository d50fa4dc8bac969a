/*
 * Popup with two lists for picking a province and then a city. Tapping a province stores its name
 * and fills the right list with that province's cities, found at the same index in the city
 * resource array. Tapping a city passes both names to setLocation and closes the popup.
 * setLocation is the overridable step, and popwindow_location replaces it to store the choice.
 */
package cn.com.dalretix.forland.ProductShow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

/**
 * 选择省市的下拉窗口：左边省，右边该省的市。点一个市后把 "省 市" 写进 target，
 * 再把市名交给 setClick 的监听。省市名和定位存的一样，不带省、市字（北京）。
 */
public class PopwindowLocation {
    private Context context;
    private TextView target;
    private PopupWindow popupWindow;
    private OnGetChangeListener listener;
    private ListView provinceView;
    private ListView cityView;
    private String[] provinces;
    private String[] cities;
    /**
     * Set by the last province tap. Until that tap, province and cities are both null.
     */
    private String province;

    public PopwindowLocation(Context context, TextView target) {
        this.context = context;
        this.target = target;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_poplocation, null);
        // Full-width, focusable popup whose height comes from ProductShowActivity.dip2px(context,
        // 300).
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                ProductShowActivity.dip2px(context, 300), true);
        // The background drawable works with setOutsideTouchable so that a touch outside the popup
        // closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        provinces = context.getResources().getStringArray(R.array.zcd_province);
        provinceView = (ListView) view.findViewById(R.id.province);
        cityView = (ListView) view.findViewById(R.id.city);
        provinceView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, provinces));
        provinceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                province = provinces[position];
                // Entry i of zcd_city holds the resource id of province i's city array, so the two
                // resource arrays must list provinces in the same order.
                TypedArray array = PopwindowLocation.this.context.getResources().obtainTypedArray(R.array.zcd_city);
                cities = PopwindowLocation.this.context.getResources().getStringArray(array.getResourceId(position, 0));
                // The TypedArray is recycled as soon as the one id it provides has been read.
                array.recycle();
                cityView.setAdapter(new ArrayAdapter<String>(PopwindowLocation.this.context,
                        android.R.layout.simple_list_item_1, cities));
            }
        });
        cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The city list has no adapter until a province is tapped, so cities and province
                // are always set when this runs.
                String city = cities[position];
                setLocation(province, city);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void showAsDropDown(View view) {
        popupWindow.showAsDropDown(view);
    }

    public void setClick(OnGetChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 选定省市后调用。这里写进 target 并通知监听；子类改为写进各自的位置记录。
     */
    protected void setLocation(String provice, String city) {
        // The target may be null, as popwindow_location passes it; then only the listener is told.
        // For example, 广东 and 深圳 become "广东 深圳".
        if (target != null) {
            target.setText(provice + " " + city);
        }
        // Only the city name is handed on; the province is not included.
        if (listener != null) {
            listener.getChange(city);
        }
    }
}
