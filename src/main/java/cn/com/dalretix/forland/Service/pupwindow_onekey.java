/*
 * Handles a city pick in the one-key repair flow. The activity is passed to PopwindowLocation with
 * null as its second argument, and setLocation stores the chosen province and city in the
 * "LocationTest" preferences before posting the event.
 */
package cn.com.dalretix.forland.Service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.ProductShow.PopwindowLocation;

import de.greenrobot.event.EventBus;

/**
 * 一键报修选择服务商时换城市：把省市写进 "LocationTest"，再发 firstEvent("Locationonekey")。
 */
public class pupwindow_onekey extends PopwindowLocation {
    private Activity activity;

    public pupwindow_onekey(Activity activity) {
        super(activity, null);
        this.activity = activity;
    }

    @Override
    protected void setLocation(String provice, String city) {
        // commit writes synchronously, so a subscriber that reads "LocationTest" when the event
        // arrives already sees the new pair. Keys such as "Provice" must keep this exact spelling
        // for anything that reads them back.
        SharedPreferences.Editor editor = activity.getSharedPreferences("LocationTest", Context.MODE_PRIVATE).edit();
        editor.putString("city", city);
        editor.putString("Provice", provice);
        editor.commit();
        EventBus.getDefault().post(new firstEvent("Locationonekey"));
    }
}
