/*
 * Location picker that stores the choice instead of showing it: the target view is null, and the
 * chosen province and city go to the "LocationTest" preferences.
 */
package cn.com.dalretix.forland.Service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.ProductShow.PopwindowLocation;

import de.greenrobot.event.EventBus;

/**
 * 选择经销商时换城市：把省市写进 "LocationTest"，再发 firstEvent("LocationTest")。
 */
public class popwindow_location extends PopwindowLocation {
    private Activity activity;

    public popwindow_location(Activity activity) {
        super(activity, null);
        this.activity = activity;
    }

    @Override
    protected void setLocation(String provice, String city) {
        // super is not called, so no view is updated and no setClick listener is told.
        SharedPreferences.Editor editor = activity.getSharedPreferences("LocationTest", Context.MODE_PRIVATE).edit();
        editor.putString("city", city);
        editor.putString("Provice", provice);
        // commit finishes the write before the event is posted, so any reader reacting to the
        // event sees the new values.
        editor.commit();
        EventBus.getDefault().post(new firstEvent("LocationTest"));
    }
}
