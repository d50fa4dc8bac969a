// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which needs the Alipay app and
// servers. pay() answers at once with Alipay's result string
// resultStatus={<status>};memo={<memo>};result={} and the status taken from the public static
// field resultStatus: "6001" (unpaid, cancelled) unless test code sets it, e.g. to "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Status the next pay() answers with; only test code changes it. */
    public static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Called off the main thread by the app; the order string is not sent anywhere. */
    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        return "resultStatus={" + status + "};memo={" + memo(status) + "};result={}";
    }

    private static String memo(String status) {
        if ("9000".equals(status)) {
            return "支付成功";
        } else if ("8000".equals(status)) {
            return "支付结果确认中";
        } else if ("6001".equals(status)) {
            return "用户中途取消";
        }
        return "支付失败";
    }
}
