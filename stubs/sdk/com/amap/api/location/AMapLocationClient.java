// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location), which needs a
// GPS device and AMap's servers. The position comes from a setting instead: the JVM system
// properties forland.location.province, forland.location.city, forland.location.latitude and
// forland.location.longitude (defaults 广东省, 深圳市, 22.54, 114.06), read at each fix.
// startLocation() delivers a fix with error code 0 to the listener on the main thread; with a
// "once" option that is the only fix, otherwise another follows every interval until
// stopLocation() or onDestroy().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** Location type given to every fix: it is read from the setting, not measured. */
    private static final int TYPE_SETTING = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation fix = readFix();
            if (listener != null) {
                listener.onLocationChanged(fix);
            }
            // The listener may have stopped the client or switched the option to once.
            if (started && !option.onceLocation) {
                handler.postDelayed(this, option.interval);
            } else {
                started = false;
            }
        }
    };

    /** The context is not needed: the fix comes from the setting. */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation readFix() {
        String province = System.getProperty("forland.location.province", "广东省");
        String city = System.getProperty("forland.location.city", "深圳市");
        double latitude = Double.parseDouble(System.getProperty("forland.location.latitude", "22.54"));
        double longitude = Double.parseDouble(System.getProperty("forland.location.longitude", "114.06"));
        return new AMapLocation(0, "success", TYPE_SETTING, province, city, latitude, longitude);
    }
}
