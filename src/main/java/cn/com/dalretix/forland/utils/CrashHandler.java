/*
 * Handles uncaught exceptions: after init supplies a Context, it shows a long toast from a helper
 * thread, waits three seconds, then kills the app's own process.
 */
package cn.com.dalretix.forland.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler INSTANCE;
    private static Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (INSTANCE == null)
            INSTANCE = new CrashHandler();
        return INSTANCE;
    }

    /**
     * Must run before any crash, since the toast reads this static context.
     */
    public void init(Context context) {
        CrashHandler.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        System.out.println("程序挂掉了 ");
        if (!handleException(ex) && INSTANCE != null) {
            INSTANCE.uncaughtException(thread, ex);
        } else {
            try {
                // Gives the toast thread time to display before the process dies.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on its thread, and loop() blocks here so the thread stays
                // alive while the message shows.
                Looper.prepare();
                Toast.makeText(context, "很抱歉,数据错误,即将退出！", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        return true;
    }
}
