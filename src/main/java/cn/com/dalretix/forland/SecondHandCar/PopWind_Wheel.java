/*
 * Shows a string array on a wheel in a popup at the bottom of the screen. On confirm, it posts the
 * entry picked on EventBus under the tag given to the constructor, then closes. Exchange2Activity
 * builds one per tap on a picker field and reads the result in onEventMainThread by that tag. The
 * wheel's change callback keeps showString on the current entry, so confirming without scrolling
 * sends the first item.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.content.Context;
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

public class PopWind_Wheel implements View.OnClickListener, OnWheelChangedListener,PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;

    private Context context;
    private WheelView weel;
    protected String[] mProvinceDatas;
    private Button mBtnConfirm;
    private String neixin;
    View view;
    /**
     * This popup's own choice; each popup starts at its first item.
     */
    public String showString;

    /**
     * mProvinceDatas must hold at least one entry, since the first is read as the starting choice.
     */
    public PopWind_Wheel(Context context, String[] mProvinceDatas, String neixin) {
        this.context = context;
        this.mProvinceDatas = mProvinceDatas;
        this.neixin = neixin;
        view = LayoutInflater.from(context).inflate(R.layout.activity_pop_wind__wheel, null);
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(this);
        setUpViews();
        setUpListener();
        showString=mProvinceDatas[0];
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
        weel = (WheelView) view.findViewById(R.id.wheel);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        weel.setViewAdapter(new ArrayWheelAdapter<String>(context, mProvinceDatas));
        weel.setVisibleItems(7);
    }

    private void setUpListener() {
        weel.addChangingListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    /**
     * Despite the name, the popup is placed at the bottom of parent's window; parent only supplies
     * that window. Focus and outside touch are set after the popup is shown, so update() is needed
     * for them to take effect.
     */
    public void showAsDropDown(View parent) {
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
        // The third and fourth fields are empty; only the tag and the chosen value are filled.
        EventBus.getDefault().post(new EventBusVale(neixin,showString,"",""));
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }
    public void dissmiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The adapter was built from this same array, so the wheel's index points at the entry it
        // shows.
        int pCurrent = wheel.getCurrentItem();
        showString = mProvinceDatas[pCurrent];

    }
    @Override
    public void onDismiss() {
    }
}
