/*
 * Bottom popup with two linked wheels, one for provinces and one for cities. The constructor loads
 * the place names, builds the wheels and registers listeners, in that order. Turning the province
 * wheel refills the city wheel and resets the current city to that province's first entry; turning
 * the city wheel updates only the city. Confirm posts an EventBusVale tagged with neixin and then
 * closes the popup. mCurrentProviceName and mCurrentCityName always hold what Confirm will send.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import widget.OnWheelChangedListener;
import widget.WheelView;
import widget.adapters.ArrayWheelAdapter;

/**
 * Bottom popup with a province wheel and a city wheel. Confirm posts the choice on EventBus under
 * the tag given at construction: value and city are the city name, sheng is the province.
 */
public class PopWind_wheel_zcd implements View.OnClickListener, OnWheelChangedListener {
    private PopupWindow popupWindow;

    private Context context;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    /**
     * Index-aligned: mCitisDatas[i] holds the cities of mProvinceDatas[i]. Each inner array needs
     * at least one entry, because updateCities reads entry 0.
     */
    protected String[] mProvinceDatas;
    protected String[][] mCitisDatas;
    /**
     * Kept current by updateCities and onChanged, so Confirm sends exactly what the wheels show.
     */
    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    private Button mBtnConfirm;
    private String neixin;
    View view;

    public PopWind_wheel_zcd(Context context, String neixin) {
        this.context = context;
        this.neixin = neixin;
        view = LayoutInflater.from(context).inflate(R.layout.activity_pop_wind_zcd, null);
        // Not focusable when created; showAsDropDown switches on focus and outside-touch dismissal
        // after the popup is shown.
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An overridable method called from the constructor, so a subclass override such as
        // PopWind_Second_zcd's runs before that subclass's own fields are set. It must run before
        // setUpViews, which reads both arrays.
        initProvinceDatas();
        setUpViews();
        setUpListener();
    }

    /**
     * Province names come from R.array.zcd_province; entry i of R.array.zcd_city is the city array
     * of province i.
     */
    protected void initProvinceDatas() {
        Resources res = context.getResources();
        mProvinceDatas = res.getStringArray(R.array.zcd_province);
        TypedArray cities = res.obtainTypedArray(R.array.zcd_city);
        mCitisDatas = new String[mProvinceDatas.length][];
        for (int i = 0; i < mProvinceDatas.length; i++) {
            // getResourceId returns the default 0 when entry i is missing, and looking up resource
            // id 0 fails.
            mCitisDatas[i] = res.getStringArray(cities.getResourceId(i, 0));
        }
        // Recycling releases the TypedArray once all ids have been read.
        cities.recycle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                showSelectedResult();
                break;
            default:
                break;
        }
    }

    private void setUpViews() {
        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        mViewCity = (WheelView) view.findViewById(R.id.id_city);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        // Seven rows are visible on each wheel.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context, mProvinceDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        // Fills the city wheel for the starting province, item 0, so a Confirm with no scrolling
        // sends the first province and its first city.
        updateCities();
    }

    private void setUpListener() {
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        // Listeners are added only after both wheels have adapters, so the first updateCities call
        // triggers no callback.
        mBtnConfirm.setOnClickListener(this);
    }

    /**
     * Fills the city wheel for the current province. A new adapter puts the city wheel back on its
     * first item.
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        // For example, with the province wheel on item 2, the city wheel gets mCitisDatas[2] and
        // the current city becomes mCitisDatas[2][0].
        mCurrentProviceName = mProvinceDatas[pCurrent];
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context, mCitisDatas[pCurrent]));
        mCurrentCityName = mCitisDatas[pCurrent][0];
    }

    public void showAsDropDown(View parent) {
        // Despite the method's name, the popup is anchored to the bottom of the parent's window,
        // not below the view.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // 使其聚集
        popupWindow.setFocusable(true);
        //// 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
    }

    // 发送选中的值
    private void showSelectedResult() {
        // The city fills both the value and city fields, and the province fills sheng. Subscribers
        // tell callers apart by neixin.
        EventBus.getDefault().post(new EventBusVale(neixin, mCurrentCityName, mCurrentProviceName, mCurrentCityName));
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The popup registers itself on both wheels, so the wheel argument decides which one
        // moved.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            // Both current items are read, not newValue alone, so the city always comes from the
            // province now selected.
            mCurrentCityName = mCitisDatas[mViewProvince.getCurrentItem()][mViewCity.getCurrentItem()];
        }
    }
}
