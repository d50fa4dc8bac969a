package cn.com.dalretix.forland.mall;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.dalretix.forland.Model.ShangPaiEvents;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Bottom popup for the plate (上牌) province and city of an order, used by OrderActivity and
 * ShopCartOrderActivity. It starts on the located province and city ("Location" preferences,
 * 北京 by default, the same values the order screens start with). Tapping a province lists its
 * cities and picks the first one; confirm posts ShangPaiEvents(province, city) and closes.
 */
public class popwindow_shangpai implements View.OnClickListener, PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    private Context context;
    private View view;
    private ListView provinceList, cityList;
    private Button mBtnConfirm;
    /**
     * Provinces, and for each one its cities, in the same order (zcd_province / zcd_city).
     */
    private String[] mProvinceDatas;
    private String[][] mCityDatas;
    private String[] mCurrentCitys = new String[0];
    private String sheng, shi;

    public popwindow_shangpai(Context context) {
        this.context = context;
        SharedPreferences location = context.getSharedPreferences("Location", Context.MODE_PRIVATE);
        sheng = location.getString("Provice", "北京");
        shi = location.getString("city", "北京");
        Resources res = context.getResources();
        mProvinceDatas = res.getStringArray(R.array.zcd_province);
        TypedArray cities = res.obtainTypedArray(R.array.zcd_city);
        mCityDatas = new String[mProvinceDatas.length][];
        for (int i = 0; i < mProvinceDatas.length; i++) {
            mCityDatas[i] = res.getStringArray(cities.getResourceId(i, 0));
        }
        cities.recycle();
        view = LayoutInflater.from(context).inflate(R.layout.layout_popwindow_shangpai, null);
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(this);
        setUpViews();
    }

    private void setUpViews() {
        provinceList = (ListView) view.findViewById(R.id.provincelist);
        cityList = (ListView) view.findViewById(R.id.citylist);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        provinceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        provinceList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, mProvinceDatas));
        // A located province that is not in the list (AMap names such as "内蒙古自治") keeps the
        // located values until the user picks a province.
        int p = Arrays.asList(mProvinceDatas).indexOf(sheng);
        if (p >= 0) {
            provinceList.setItemChecked(p, true);
            provinceList.setSelection(p);
            setCitys(p);
            int c = Arrays.asList(mCurrentCitys).indexOf(shi);
            if (c >= 0) {
                cityList.setItemChecked(c, true);
                cityList.setSelection(c);
            }
        }
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                sheng = mProvinceDatas[position];
                setCitys(position);
                shi = mCurrentCitys[0];
                cityList.setItemChecked(0, true);
                cityList.setSelection(0);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                shi = mCurrentCitys[position];
            }
        });
        mBtnConfirm.setOnClickListener(this);
    }

    private void setCitys(int province) {
        mCurrentCitys = mCityDatas[province];
        cityList.clearChoices();
        cityList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, mCurrentCitys));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                EventBus.getDefault().post(new ShangPaiEvents(sheng, shi));
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows at the bottom of the parent's window, like the other popups of the app.
     */
    public void showAsDropDown(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    @Override
    public void onDismiss() {
    }
}
