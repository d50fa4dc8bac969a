/*
 * Shows a remaining time on a TextView, driven by one CountDownTimer per start call.
 */
package cn.com.dalretix.forland.CommonView.countdown;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时控件：start(毫秒) 后每秒刷新一次剩余时间，显示为“X天HH:mm:ss”（不足一天时不显示天）。
 * 再次 start 会取消上一次倒计时（列表复用时每次绑定都会调用）。
 */
public class CountdownView extends TextView {

    private CountDownTimer timer;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        // Sets the text at once so the starting value shows before the first tick.
        showTime(millis);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // onFinish writes zeros, since the final tick may still show a second left.
                showTime(0);
            }
        };
        timer.start();
    }

    private void showTime(long millis) {
        // Negative input reads as zero. Example: 90061000 ms is 90061 s, which gives 1 day and
        // 01:01:01, shown as "1天01:01:01".
        long seconds = Math.max(0, millis) / 1000;
        long day = seconds / 86400;
        long hour = seconds % 86400 / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        String time = String.format("%02d:%02d:%02d", hour, minute, second);
        setText(day > 0 ? day + "天" + time : time);
    }
}
