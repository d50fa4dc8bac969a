// Stand-in for the Tencent captcha SDK's TCaptchaDialog (com.tencent.captchasdk), whose puzzle is
// served by Tencent. This dialog asks the person to confirm instead: 验证 closes it and gives the
// verify listener {"ret":0,"ticket":...,"randstr":...,"appid":...} with a fresh random ticket and
// randstr; 取消 cancels it, which calls the cancel listener.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class TCaptchaDialog extends Dialog {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String appId;
    private final TCaptchaVerifyListener verifyListener;

    /** data is the caller's extra data for the captcha; this stand-in has no use for it. */
    public TCaptchaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                          String appId, TCaptchaVerifyListener verifyListener, String data) {
        super(context, cancelable, cancelListener);
        this.appId = appId;
        this.verifyListener = verifyListener;
        setTitle("安全验证");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(context);
        message.setText("请点击验证完成安全验证");
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button verify = new Button(context);
        verify.setText("验证");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        buttons.addView(cancel);
        buttons.addView(verify);
        root.addView(buttons);
        setContentView(root);
    }

    private void verify() {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            result.put("ticket", randomString(32));
            result.put("randstr", randomString(8));
            result.put("appid", appId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        dismiss();
        if (verifyListener != null) {
            verifyListener.onVerifyCallback(result);
        }
    }

    private static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS[RANDOM.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }
}
