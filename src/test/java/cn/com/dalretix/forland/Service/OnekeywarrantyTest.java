/*
 * Robolectric tests of the maintenance, repair and rescue booking form that Home's onekey card
 * opens, driven with FreeTestDriveTest's helpers. A service type comes from a spinner and a model
 * from a picker; the plate and the problem are typed, the date and time come from dialogs and the
 * provider from another picker. A double-tapped submit is then checked against the stub server's
 * store. The tests also cover the Service tab keeping its stored city when a fix has none.
 * chooseBeijing drives the province and city popup, which the dealer picker test uses too.
 */
package cn.com.dalretix.forland.Service;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking maintenance, repair or rescue from the Home tab, with the model and provider pickers. */
@RunWith(RobolectricTestRunner.class)
public class OnekeywarrantyTest {
    /**
     * Set again before every test to the ShopServer that Shop keeps.
     */
    private ShopServer server;

    @Before
    public void server() {
        // Resets the server to its seed data, so each test starts with no bookings.
        server = Shop.server();
    }

    /**
     * The profile has a name, so the form opens without the incomplete-profile warning.
     */
    private static OnekeywarrantyActivity form(String phone) {
        MainActivity main = FreeTestDriveTest.home(phone, "赵六");
        main.findViewById(R.id.onekey).performClick();
        OnekeywarrantyActivity form = Shop.next(main, OnekeywarrantyActivity.class);
        Shop.waitFor("the profile", () -> Shop.texts(form).contains("先生"));
        return form;
    }

    /** The Service tab's location fix without a city name (as AMap gives off the map): no crash, the city stays. */
    @Test
    public void aFixWithoutACityKeepsTheStoredOne() {
        // The city is stored first, so the assertion at the end shows whether the city-less fix
        // overwrote it.
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("LocationTest", 0);
        stored.edit().putString("city", "深圳").commit();
        // The property is cleared in the finally block, so later tests get the normal fix even if
        // this one fails.
        System.setProperty("forland.location.city", "");
        try {
            // A bare FragmentActivity hosts ServiceFragment alone, without the rest of the main
            // screen.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ServiceFragment()).commit();
            // The condition is always true; one idle of the main looper delivers the fix.
            Shop.waitFor("the fix", () -> true);
        } finally {
            System.clearProperty("forland.location.city");
        }
        assertEquals("深圳", stored.getString("city", ""));
    }

    /** Opens the province/city popup and chooses its first city (first province, first city: 北京). */
    public static void chooseBeijing(android.view.View opener) {
        opener.performClick();
        // The popup is not in the activity's view tree, so it is taken from the application's
        // latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView provinces = (ListView) popup.getContentView().findViewById(R.id.province);
        // getChildAt needs laid-out rows, so this waits for the province list to show some.
        Shop.waitFor("the provinces", () -> provinces.getChildCount() > 0);
        provinces.performItemClick(provinces.getChildAt(0), 0, 0);
        ListView cities = (ListView) popup.getContentView().findViewById(R.id.city);
        // The city list fills only after a province is chosen, so it needs its own wait.
        Shop.waitFor("the cities", () -> cities.getChildCount() > 0);
        cities.performItemClick(cities.getChildAt(0), 0, 0);
    }

    @Test
    public void bookingIsSavedWithTypeModelPlateProblemTimeAndProvider() {
        OnekeywarrantyActivity form = form("13900090301");
        assertTrue(Shop.texts(form).contains("一键报修"));
        ((Spinner) form.findViewById(R.id.Spinner_type)).setSelection(1);
        form.findViewById(R.id.input_model).performClick();
        // Picker row 1 is expected to be 商务MPV.
        pickModel(form);
        ((EditText) form.findViewById(R.id.input_carnumber)).setText("粤B12345");
        ((TextView) form.findViewById(R.id.EditText)).setText("刹车异响");
        TextView time = (TextView) form.findViewById(R.id.time);
        // The booking is three days ahead at 14:05, an hour inside the allowed window.
        FreeTestDriveTest.pickTime(FreeTestDriveTest.pickDay(time, 3), 14, 5);
        form.findViewById(R.id.select).performClick();
        SelectServiceActivity providers = Shop.next(form, SelectServiceActivity.class);
        // Provider row 2 is expected to be stored as service_provider_id 3.
        FreeTestDriveTest.pick(form, providers, R.id.location, 2);
        assertTrue(Shop.texts(form).contains("深圳龙华商用车保养站"));

        // Two taps on submit must still save one booking.
        FreeTestDriveTest.tapTwice(form.findViewById(R.id.footer));
        Shop.waitFor("the screen to close", form::isFinishing);
        assertEquals("提交成功，稍后服务站将进行确认", ShadowToast.getTextOfLatestToast());
        assertEquals("one booking for two taps", 1, server.store().all("maintenance_appointments").size());
        JsonObject m = server.store().all("maintenance_appointments").get(0);
        assertEquals(2, m.get("service_type").getAsInt());
        assertEquals("商务MPV", m.get("vehicle").getAsString());
        assertEquals("粤B12345", m.get("plate_num").getAsString());
        assertEquals("刹车异响", m.get("remark").getAsString());
        assertEquals(3, m.get("service_provider_id").getAsInt());
        // The stored date is compared as epoch seconds of that local day and time.
        assertEquals(FreeTestDriveTest.seconds(3, 14, 5), m.get("date").getAsLong());
        assertEquals(Shop.user("13900090301").get("id"), m.get("user_id"));
    }

    private static void pickModel(OnekeywarrantyActivity form) {
        // Checks the model picker's title before tapping row 1.
        ChexingActivity models = Shop.next(form, ChexingActivity.class);
        assertTrue(Shop.texts(models).contains("选择车型"));
        FreeTestDriveTest.pick(form, models, R.id.listview, 1);
    }

    @Test
    public void formChecksTheTimeAndThatEverythingIsFilledIn() {
        OnekeywarrantyActivity form = form("13900090302");
        form.findViewById(R.id.input_model).performClick();
        pickModel(form);
        ((EditText) form.findViewById(R.id.input_carnumber)).setText("粤B54321");
        // The model and the plate are filled, but there is no time or provider, so the form
        // refuses.
        form.findViewById(R.id.footer).performClick();
        assertEquals("no time, no provider", "请完善信息", ShadowToast.getTextOfLatestToast());

        TextView time = (TextView) form.findViewById(R.id.time);
        // Yesterday is rejected before any time dialog opens.
        FreeTestDriveTest.pickDay(time, -1);
        assertEquals("不能选择过去的时间", ShadowToast.getTextOfLatestToast());
        // 07:59 is just before 8:00, the opening hour the toast names, so it is refused.
        FreeTestDriveTest.pickTime(FreeTestDriveTest.pickDay(time, 1), 7, 59);
        assertEquals("预约时间请选择在上午8点到下午5点之间", ShadowToast.getTextOfLatestToast());
        // After a rejected time the field keeps its placeholder text.
        assertEquals("选择您希望的服务时间", time.getText().toString());
        assertTrue(server.store().all("maintenance_appointments").isEmpty());
    }

    @Test
    public void providerPickerListsTheChosenCity() {
        OnekeywarrantyActivity form = form("13900090303");
        form.findViewById(R.id.select).performClick();
        ActivityController<SelectServiceActivity> picker = Robolectric.buildActivity(SelectServiceActivity.class,
                shadowOf(form).getNextStartedActivity()).setup();
        SelectServiceActivity providers = picker.get();
        ListView list = (ListView) providers.findViewById(R.id.location);
        // 深圳 is expected to have three providers.
        Shop.waitFor("深圳's providers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // A full stop and restart must leave the city popup and the list working.
        picker.pause().stop().restart().start().resume();
        chooseBeijing(providers.findViewById(R.id.allloca));
        Shop.waitFor("北京's providers", () -> list.getAdapter().getCount() == 2
                && Shop.texts(providers).contains("北京大兴维修中心"));
        assertEquals("北京", ((TextView) providers.findViewById(R.id.shi)).getText().toString());
        // Choosing a city in the provider picker also writes it into the "LocationTest"
        // preferences.
        assertEquals("北京", RuntimeEnvironment.getApplication().getSharedPreferences("LocationTest", 0).getString("city", ""));
    }
}
