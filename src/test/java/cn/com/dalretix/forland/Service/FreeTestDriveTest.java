/*
 * Robolectric tests of the test-drive form that Home's try1 card opens. A logged-in user with a
 * filled profile picks a model and a dealer in picker activities, then a date and a time in
 * dialogs, and submits; each test then reads the stub server's store to see what was saved. The
 * static helpers home, pick, pickDay, pickTime, tapTwice and seconds are also used by
 * OnekeywarrantyTest to drive its booking form. pickTime must follow pickDay, because it reads the
 * time dialog that the date dialog's confirm button opens.
 */
package cn.com.dalretix.forland.Service;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for a test drive from the Home tab, with the model and dealer pickers. */
@RunWith(RobolectricTestRunner.class)
public class FreeTestDriveTest {
    /**
     * Set again before every test to the ShopServer that Shop keeps.
     */
    private ShopServer server;

    @Before
    public void server() {
        // Shop.server resets the stub server to its seed data and clears the EventBus default
        // instance, so rows saved and subscribers left by one test do not reach the next.
        server = Shop.server();
    }

    /** Logs in with a complete profile (or the given name) and opens Home after the location fix (深圳). */
    static MainActivity home(String phone, String name) {
        // Logging in first creates the server's user record that the next line reads.
        Shop.login(phone);
        JsonObject user = Shop.user(phone);
        // addProperty writes into the record the server's store holds, so the profile the form
        // loads shows these values; an empty name gives the incomplete-profile case tested below.
        user.addProperty("name", name);
        user.addProperty("gender", "1");
        user.addProperty("address", "深圳市福田区深南大道1号");
        MainActivity main = Shop.home();
        // The app writes the located city into the "LocationTest" preferences; the dealer picker
        // later lists that city's dealers, so the tests wait for 深圳 before going on.
        Shop.waitFor("the location fix", () -> "深圳".equals(
                RuntimeEnvironment.getApplication().getSharedPreferences("LocationTest", 0).getString("city", "")));
        // The try1 and onekey cards only exist once the Home cards are laid out; clicking them
        // earlier would fail.
        Shop.waitFor("the Home cards", () -> main.findViewById(R.id.chan) != null);
        return main;
    }

    /** Taps row {@code position} of a picker's list and hands its result back to the form. */
    static void pick(Activity form, Activity picker, int listId, int position) {
        ListView list = (ListView) picker.findViewById(listId);
        // getChildAt needs a laid-out row view, so this waits until the list has more than
        // `position` children.
        Shop.waitFor("the picker's rows", () -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
        // A row click is expected to finish the picker with a result.
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results by itself, so the picker's result code and intent
        // are fed to the form's onActivityResult here.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Picks a day {@code days} from today in the date dialog the field opens; returns that dialog. */
    static Dialog pickDay(TextView field, int days) {
        field.performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over months and years (a day after 31 January is 1 February); 0 or
        // negative values pick today or a past day for the rejection checks.
        day.add(Calendar.DAY_OF_MONTH, days);
        dates.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is always true, so this idles the main looper once, letting the date
        // callback run and open the time dialog or show a toast.
        Shop.waitFor("the date callback", () -> true);
        // The date dialog is returned so pickTime can check that a newer dialog has opened.
        return dates;
    }

    /** Sets the time in the time dialog that the date dialog opened. */
    static void pickTime(Dialog dates, int hour, int minute) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // If the date was rejected, no time dialog opens and the latest dialog is still the date
        // dialog, so this fails with a clear message.
        assertNotSame("a time dialog", dates, latest);
        TimePickerDialog times = (TimePickerDialog) latest;
        times.updateTime(hour, minute);
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.waitFor("the time callback", () -> true);
    }

    /** Two taps of a finger on the view, the second once the first is handled; then waits for the posts sent. */
    static void tapTwice(View view) {
        // The second tap starts only after the first has been handled, which checks that a double
        // tap on submit saves a single record.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
            Shop.waitFor("the tap", () -> true);
        }
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so once this marker
        // task has counted down, the tasks queued on it before the marker have finished.
        CountDownLatch sent = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        Shop.waitFor("the posts sent", () -> sent.getCount() == 0);
    }

    /** Epoch seconds of that day from today at that local time. */
    static long seconds(int days, int hour, int minute) {
        // For example, seconds(1, 9, 30) is tomorrow at 09:30:00.000 local time. Seconds and
        // milliseconds are zeroed because getInstance carries the current ones, and dividing by
        // 1000 gives the epoch seconds that the server stores.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Opens the form from Home's try1 card and waits until the profile has loaded into it.
     */
    private static FreeTestDriveActivity form(MainActivity main) {
        main.findViewById(R.id.try1).performClick();
        FreeTestDriveActivity form = Shop.next(main, FreeTestDriveActivity.class);
        Shop.waitFor("the profile", () -> Shop.texts(form).contains("先生"));
        return form;
    }

    @Test
    public void applicationIsSavedForTheChosenModelDealerAndTime() {
        FreeTestDriveActivity form = form(home("13900090201", "张三"));
        String texts = Shop.texts(form);
        assertTrue(texts.contains("申请试乘试驾"));
        assertTrue(texts.contains("张三"));
        assertTrue(texts.contains("13900090201"));

        // Model row 2 is expected to be 轻型卡车.
        form.findViewById(R.id.chexing).performClick();
        ChexingActivity models = Shop.next(form, ChexingActivity.class);
        pick(form, models, R.id.listview, 2);
        form.findViewById(R.id.dealer).performClick();
        SelectDealerActivity dealers = Shop.next(form, SelectDealerActivity.class);
        assertTrue(Shop.texts(dealers).contains("深圳"));
        // Dealer row 1 is expected to be stored as dealer_id 2.
        pick(form, dealers, R.id.location, 1);
        TextView date = (TextView) form.findViewById(R.id.Data);
        pickTime(pickDay(date, 1), 9, 30);
        texts = Shop.texts(form);
        assertTrue(texts.contains("轻型卡车"));
        assertTrue(texts.contains("深圳宝安福田卡车4S店"));
        // The date field shows the chosen time after the day.
        assertTrue(date.getText().toString().endsWith(" 09:30"));

        // Two taps on the footer must still save exactly one application.
        tapTwice(form.findViewById(R.id.footer));
        Shop.waitFor("the screen to close", form::isFinishing);
        assertEquals("提交成功，稍后服务站将进行确认", ShadowToast.getTextOfLatestToast());
        assertEquals("one application for two taps", 1, server.store().all("trial_appointments").size());
        JsonObject t = server.store().all("trial_appointments").get(0);
        assertEquals("轻型卡车", t.get("product_name").getAsString());
        assertEquals(2, t.get("dealer_id").getAsInt());
        // The chosen day and time are saved as epoch seconds, which matches seconds(1, 9, 30).
        assertEquals(seconds(1, 9, 30), t.get("date").getAsLong());
        // A new application is saved with status 1.
        assertEquals(1, t.get("status").getAsInt());
        assertEquals(Shop.user("13900090201").get("id"), t.get("user_id"));
    }

    @Test
    public void formChecksTheTimeAndThatEverythingIsFilledIn() {
        FreeTestDriveActivity form = form(home("13900090202", "李四"));
        // Submitting with no model, dealer or time shows the fill-in toast.
        form.findViewById(R.id.footer).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        TextView date = (TextView) form.findViewById(R.id.Data);
        // Today is rejected before any time is asked for, so no time dialog follows.
        pickDay(date, 0);
        assertEquals("today", "不能选择过去的时间", ShadowToast.getTextOfLatestToast());
        // 18:00 lies outside the allowed window, so it is refused and the field keeps its
        // placeholder text.
        pickTime(pickDay(date, 2), 18, 0);
        assertEquals("预约时间请选择在上午8点到下午5点之间", ShadowToast.getTextOfLatestToast());
        assertEquals("选择您希望的试驾时间", date.getText().toString());
        assertTrue(server.store().all("trial_appointments").isEmpty());
    }

    @Test
    public void dealerPickerListsTheChosenCity() {
        FreeTestDriveActivity form = form(home("13900090204", "钱七"));
        form.findViewById(R.id.dealer).performClick();
        ActivityController<SelectDealerActivity> picker = Robolectric.buildActivity(SelectDealerActivity.class,
                shadowOf(form).getNextStartedActivity()).setup();
        SelectDealerActivity dealers = picker.get();
        ListView list = (ListView) dealers.findViewById(R.id.location);
        // 深圳, the city the location fix stored, is expected to have four dealers.
        Shop.waitFor("深圳's dealers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // After a full stop and restart, the city popup and the list must still work.
        picker.pause().stop().restart().start().resume();
        OnekeywarrantyTest.chooseBeijing(dealers.findViewById(R.id.allloca));
        // The list must reload with 北京's two dealers.
        Shop.waitFor("北京's dealers", () -> list.getAdapter().getCount() == 2
                && Shop.texts(dealers).contains("北京丰台卡车服务中心"));
        assertEquals("北京", ((TextView) dealers.findViewById(R.id.sheng)).getText().toString());
    }

    @Test
    public void anIncompleteProfileIsPointedOut() {
        // An empty name makes the profile incomplete.
        MainActivity main = home("13900090203", "");
        main.findViewById(R.id.try1).performClick();
        FreeTestDriveActivity form = Shop.next(main, FreeTestDriveActivity.class);
        // The form still opens, warns about the profile and shows the phone number.
        Shop.waitFor("the warning", () -> "请到个人信息页面完善个人信息".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Shop.texts(form).contains("13900090203"));
    }

    @Test
    public void loggedOutTheHomeEntriesOpenTheLogin() {
        // Without Shop.login no token is stored, so both Home entries are expected to lead to the
        // login screen.
        MainActivity main = Shop.home();
        Shop.waitFor("the Home cards", () -> main.findViewById(R.id.try1) != null);
        main.findViewById(R.id.try1).performClick();
        Shop.next(main, LoginActivity.class);
        main.findViewById(R.id.onekey).performClick();
        Shop.next(main, LoginActivity.class);
    }
}
