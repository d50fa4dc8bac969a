package cn.com.dalretix.forland;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.dalretix.forland.Activity.LoadingActiviy;
import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.KeyValueBean;
import cn.com.dalretix.forland.Parser.loginParser;
import com.google.gson.JsonObject;
import de.greenrobot.event.EventBus;
import stub.server.ShopServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The stub shop server in-process, and waiting on the main looper for what a screen shows. */
public final class Shop {
    private static ShopServer server;

    /**
     * The server on R.string.url's port, with its seed data only. Also drops the subscribers that
     * earlier tests' screens left on the EventBus (it outlives Robolectric's per-test reset).
     */
    public static ShopServer server() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            if (server == null) {
                server = ShopServer.start(18080);
            } else {
                server.reset();
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until the activity starts another, checks its class and starts it. The system's
     * permission request that MainActivity starts is passed over.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A later launch: the splash, then the main screen on the Home tab. */
    public static MainActivity home() {
        RuntimeEnvironment.getApplication().getSharedPreferences("firsttime", 0).edit()
                .putString("firsttime", "two").commit();
        return next(Robolectric.buildActivity(LoadingActiviy.class).setup().get(), MainActivity.class);
    }

    /** Every shown text below the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Logs the phone in with the SMS code the server keeps, and stores the token as the app does. */
    public static String login(String phone) {
        String url = RuntimeEnvironment.getApplication().getString(R.string.url) + "/api/app/auth/";
        List<KeyValueBean> form = new ArrayList<KeyValueBean>();
        form.add(new KeyValueBean("phone_num", phone));
        loginParser.SuccessGetCode(HttpPostGet.Postman(url + "auth_get_phone_code", form));
        form.add(new KeyValueBean("code", server.store().findBy("sms_codes", "phone", phone).get("code").getAsString()));
        String token = loginParser.SuccessforLogin(HttpPostGet.Postman(url + "auth_phone_code", form));
        assertFalse("logged in", token.isEmpty());
        RuntimeEnvironment.getApplication().getSharedPreferences("UserToken", Context.MODE_PRIVATE)
                .edit().putString("Token", token).commit();
        return token;
    }

    /** The server's record of the user the token belongs to. */
    public static JsonObject user(String phone) {
        return server.store().findBy("users", "phone", phone);
    }
}
