package cn.com.dalretix.forland.CommonControl;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Chinese {

    /** Forces Simplified Chinese, so that date pickers and the like show Chinese text. */
    public static void chinese(Context context) {
        Locale.setDefault(new Locale("zh"));
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        config.locale = Locale.SIMPLIFIED_CHINESE;
        context.getResources().updateConfiguration(config, dm);
    }
}
