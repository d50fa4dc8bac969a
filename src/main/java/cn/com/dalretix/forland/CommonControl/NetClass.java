/*
 * Checks connectivity through ConnectivityManager and shows a short toast when there is none; it
 * returns nothing and blocks nothing.
 */
package cn.com.dalretix.forland.CommonControl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetClass {

    /** Warns when the device has no connected network. */
    public static void checkNetwork(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // A null result means there is no default network at all.
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
