/*
 * Handles a city pick on the dealer and service-provider pages. The activity is handed to
 * PopwindowLocation with null as its second argument, and setLocation stores the pair in
 * "Location" before posting firstEvent("Flocaton").
 */
package cn.com.dalretix.forland.service_provider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.ProductShow.PopwindowLocation;

import de.greenrobot.event.EventBus;

/**
 * 经销商/服务商页换城市：把省市写进 "Location"，再发 firstEvent("Flocaton")，
 * 页头和两个列表都按它重新读取。
 */
public class popwindow_location extends PopwindowLocation {
    private Activity activity;

    public popwindow_location(Activity activity) {
        super(activity, null);
        this.activity = activity;
    }

    @Override
    protected void setLocation(String provice, String city) {
        // commit writes synchronously, so subscribers to the event read the new city and province.
        // Other screens read the same "Location" file under these keys, so the spellings "city"
        // and "Provice" must stay as they are.
        SharedPreferences.Editor editor = activity.getSharedPreferences("Location", Context.MODE_PRIVATE).edit();
        editor.putString("city", city);
        editor.putString("Provice", provice);
        editor.commit();
        EventBus.getDefault().post(new firstEvent("Flocaton"));
    }
}
