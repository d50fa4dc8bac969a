/*
 * Broadcast receiver that checks mobile and WiFi connectivity once, toasts a network-failure
 * message if neither is connected, then unregisters itself from the given context.
 */
package cn.com.dalretix.forland.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetState  extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//获取移动网络的连接情况
        NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//获取WIFI的连接情况

        //判断手机是否有网络，没有网络则提示
        if((gprs==null||!gprs.isConnected())&&(wifi==null||!wifi.isConnected())){
            Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
        }
        // Unregistering inside onReceive means only the first broadcast after registration is
        // handled.
        context.unregisterReceiver(this);//执行完以后注销广播接收者
    }

}
