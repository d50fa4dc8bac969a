/*
 * Robolectric tests drive the used-car menu reached from Home: searching dealer listings,
 * publishing the user's own vehicle and the two-step trade-in, against the stub shop server.
 * started and next pull the activity each tap starts off the shadow queue and build it from that
 * intent, keeping the controller where a test must feed back an activity result. choose and place
 * set the popups' wheels by reflection and confirm, date works the date picker, and picture
 * answers the album picker with a temporary file. Tests check toasts, field texts and visibility,
 * and the records the server stored in its collections.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.Model.exchangeBean;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import de.greenrobot.event.EventBus;
import stub.server.ShopServer;
import widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The used-car menu: searching dealer listings, publishing my vehicle, trading in. */
@RunWith(RobolectricTestRunner.class)
public class UsedCarTest {
    private ShopServer server;

    /**
     * Holds the picture files made by picture; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void server() {
        server = Shop.server();
        // Tests read the latest toast, so one left from an earlier test must not pass a check.
        ShadowToast.reset();
    }

    /** Logged in, Home, the used-car tile. */
    private SecondActivity menu(String phone) {
        Shop.login(phone);
        MainActivity main = Shop.home();
        // The menu opens only after login, as usedCarsNeedALogin shows for the same tile.
        main.findViewById(R.id.ers).performClick();
        return next(main, SecondActivity.class);
    }

    /** Starts the next activity with a controller (for activity results). */
    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        // The activity is built from the started intent so it gets its extras; setup runs create,
        // start and resume, and the controller stays available for pause and resume around
        // results.
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    /** The next activity started (skipping system requests such as the location permission). */
    private static Intent started(Activity from, Class<?> type) {
        Shop.waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            // Intents without a component, such as a permission request, are dropped while
            // waiting, so the wait ends only on an intent naming a screen.
            while (i != null && i.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                i = shadowOf(from).peekNextStartedActivity();
            }
            return i != null;
        });
        // Taking the intent off the queue lets the next call on the same screen find the following
        // start rather than this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Turns a wheel to an item as a swipe would. */
    private static void turn(WheelView wheel, int index) {
        try {
            // setCurrentItem is reached by reflection and setAccessible, which sets the wheel as a
            // swipe would without the test driving a gesture; reflective failures become an
            // unchecked exception so the helpers need not declare them.
            Method m = WheelView.class.getDeclaredMethod("setCurrentItem", int.class);
            m.setAccessible(true);
            m.invoke(wheel, index);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the field, turns the popup's wheel to the item and confirms. */
    private static void choose(Activity a, int field, int index) {
        a.findViewById(field).performClick();
        // The popup opened by the tap is the latest one the application shadow recorded.
        View pop = popup().getContentView();
        turn((WheelView) pop.findViewById(R.id.wheel), index);
        pop.findViewById(R.id.btn_confirm).performClick();
        Shop.waitFor("the choice", () -> true);
    }

    /** Taps the place field and picks province and city on the two wheels. */
    private static void place(Activity a, int field, String province, String city) {
        a.findViewById(field).performClick();
        View pop = popup().getContentView();
        Resources res = a.getResources();
        // zcd_city is a typed array whose item at a province's index is the id of that province's
        // city array, so p picks the city list and c is the city's index in it; 广东 and 深圳 resolve
        // to their positions in those arrays.
        int p = Arrays.asList(res.getStringArray(R.array.zcd_province)).indexOf(province);
        TypedArray cities = res.obtainTypedArray(R.array.zcd_city);
        int c = Arrays.asList(res.getStringArray(cities.getResourceId(p, 0))).indexOf(city);
        // A TypedArray must be recycled after use.
        cities.recycle();
        turn((WheelView) pop.findViewById(R.id.id_province), p);
        turn((WheelView) pop.findViewById(R.id.id_city), c);
        pop.findViewById(R.id.btn_confirm).performClick();
        Shop.waitFor("the place", () -> true);
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    private static void date(Activity a, int year, int month, int day) {
        a.findViewById(R.id.Time).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based as in Calendar, so 2020, 9, 1 shows as 2020-10-01.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the picker's confirm posted before the caller reads the
        // field or the toast.
        shadowOf(getMainLooper()).idle();
    }

    /** Adds one picture through the grid's add cell and the album picker. */
    private String picture(ActivityController<? extends Activity> c) throws IOException {
        Activity a = c.get();
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        // The grid's last cell is the add cell, so its index is the adapter count minus one.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the menu opens the album picker, which is asked for at most eight images.
        shadowOf(menu).clickOnItem(0);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(8, pick.getIntExtra("selector_max_image_number", 0));
        // nanoTime keeps names apart when one test adds several pictures, since newFile refuses a
        // name already in the folder.
        File f = folder.newFile("truck" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        // 2048 zero bytes give the upload a non-empty file.
        out.write(new byte[2048]);
        out.close();
        Intent result = new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(Arrays.asList(f.getPath())));
        // Pausing and resuming around the result mirrors coming back from the picker, so the
        // result is delivered between the two as on a device.
        c.pause();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
        c.resume();
        return f.getPath();
    }

    /**
     * Texts of the result list only, not the search screen's fields.
     */
    private static String listed(SecondCarListActivity list) {
        return Shop.texts(list.findViewById(R.id.listview));
    }

    @Test
    public void usedCarsNeedALogin() {
        MainActivity main = Shop.home();
        main.findViewById(R.id.ers).performClick();
        Shop.next(main, LoginActivity.class);
    }

    @Test
    public void searchDealerListingsAndOpenOne() {
        SecondActivity menu = menu("13900100201");
        assertTrue(Shop.texts(menu).contains("二手车"));
        menu.findViewById(R.id.ma1).performClick();
        SecondhandcarActivity search = next(menu, SecondhandcarActivity.class);
        // Picks item 0 on the clpp and csxx wheels, then the place; the place field joins province
        // and city with no space.
        choose(search, R.id.clpp, 0);
        choose(search, R.id.csxx, 0);
        place(search, R.id.zcd, "广东", "深圳");
        assertEquals("广东深圳", ((EditText) search.findViewById(R.id.zcd)).getText().toString());
        search.findViewById(R.id.footer).performClick();
        SecondCarListActivity list = next(search, SecondCarListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.listview);
        // The three criteria leave one listing.
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(listed(list).contains("车型:康瑞H3"));
        lv.performItemClick(null, 0, 0);
        SecondCarDetailActivity detail = next(list, SecondCarDetailActivity.class);
        String shown = Shop.texts(detail);
        // Each expected text is its own message so a failed check names the missing value.
        for (String s : new String[]{"二手车详情", "康瑞H3", "单排", "厢车", "国IV", "¥52000", "广东深圳", "35000",
                "深圳福田时代汽车销售服务有限公司", "0755-83000001", "13900100001"}) {
            assertTrue(s, shown.contains(s));
        }
    }

    @Test
    public void searchBucketsAndNoMatch() {
        SecondActivity menu = menu("13900100202");
        menu.findViewById(R.id.ma1).performClick();
        SecondhandcarActivity search = next(menu, SecondhandcarActivity.class);
        // Item 2 of the jg wheel alone matches both listings.
        choose(search, R.id.jg, 2);
        search.findViewById(R.id.footer).performClick();
        SecondCarListActivity list = next(search, SecondCarListActivity.class);
        assertTrue(listed(list).contains("康瑞H3") && listed(list).contains("帅铃Q6"));
        assertEquals(2, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());

        // The search screen keeps its jg choice, so adding item 2 of xsls narrows the two listings
        // to 康瑞H3.
        choose(search, R.id.xsls, 2);
        search.findViewById(R.id.footer).performClick();
        list = next(search, SecondCarListActivity.class);
        assertEquals(1, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(listed(list).contains("康瑞H3"));

        // With a third brand added to those choices nothing matches, and the screen says so
        // instead of opening the list.
        choose(search, R.id.clpp, 2);
        search.findViewById(R.id.footer).performClick();
        Shop.waitFor("no match", () -> "没有匹配的二手车".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchByVanTypeAndAFailedSearch() {
        SecondActivity menu = menu("13900100207");
        menu.findViewById(R.id.ma1).performClick();
        SecondhandcarActivity search = next(menu, SecondhandcarActivity.class);
        search.findViewById(R.id.clpp).performClick();
        View brands = popup().getContentView();
        // The brand popup is left open while another field's popup opens; confirming the first
        // must still fill the brand field, not the field tapped last.
        search.findViewById(R.id.pfbz).performClick();
        brands.findViewById(R.id.btn_confirm).performClick();
        assertEquals("each popup sends its own choice", "时代", ((EditText) search.findViewById(R.id.clpp)).getText().toString());
        choose(search, R.id.hxxs, 1);
        search.findViewById(R.id.footer).performClick();
        SecondCarListActivity list = next(search, SecondCarListActivity.class);
        assertTrue(listed(list).contains("康瑞H3"));

        // Only the search request fails, after one successful search on the same screen.
        server.fail("/api/app/mall/usedmotor_dealer_published_ext_get_all");
        search.findViewById(R.id.footer).performClick();
        Shop.waitFor("the failure said", () -> "网络连接失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // System requests such as the location permission may stand in the list; no screen may.
        for (Intent i; (i = shadowOf(search).getNextStartedActivity()) != null; ) {
            assertNull("the last results are not shown again", i.getComponent());
        }
    }

    /** The publish form filled in full except the picture. */
    private void fillRelease(Activity a) {
        // These choices and values are what publishMyUsedCarWithAPicture finds in the stored
        // record: zj item 1 as 3000-3500mm, 深圳 as city, 50000 as the suggested price.
        choose(a, R.id.pingpai, 0);
        choose(a, R.id.csxx, 1);
        choose(a, R.id.hxxs, 1);
        choose(a, R.id.qdxs, 0);
        choose(a, R.id.zj, 1);
        place(a, R.id.zcd, "广东", "深圳");
        // Zero-based month: this sets 2020-10-01.
        date(a, 2020, 9, 1);
        type(a, R.id.clxh, "康瑞H3");
        type(a, R.id.hxcd, "4200");
        type(a, R.id.fdj, "4DW93");
        type(a, R.id.xsls, "30000");
        type(a, R.id.jg, "50000");
        type(a, R.id.name, "张三");
        type(a, R.id.phone, "13900100203");
    }

    @Test
    public void publishMyUsedCarWithAPicture() throws IOException {
        SecondActivity menu = menu("13900100203");
        menu.findViewById(R.id.ma2).performClick();
        ActivityController<ReleaseSecondCarActivity> c = nextController(menu, ReleaseSecondCarActivity.class);
        ReleaseSecondCarActivity release = c.get();
        picture(c);
        // One picture plus the add cell.
        assertEquals(2, ((GridView) release.findViewById(R.id.gridview)).getAdapter().getCount());
        fillRelease(release);
        // zhouju is shown with qdxs item 0; publishChecksItsFields shows that item 1 hides it.
        assertEquals(View.VISIBLE, release.findViewById(R.id.zhouju).getVisibility());
        assertEquals("2020-10-01", ((EditText) release.findViewById(R.id.Time)).getText().toString());
        release.findViewById(R.id.footer).performClick();
        Shop.waitFor("published", () -> "发布成功,请等待经销商与您联系".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(release.isFinishing());
        // The latest dialog is the submit's progress dialog, dismissed once the post is done.
        assertFalse("the progress dialog closed", ShadowDialog.getLatestDialog().isShowing());
        List<JsonObject> mine = server.store().all("usedmotor_user_published");
        assertEquals(1, mine.size());
        JsonObject car = mine.get(0);
        assertEquals(Shop.user("13900100203").get("id"), car.get("user_id"));
        assertEquals("排半", car.get("carrier").getAsString());
        assertEquals("康瑞H3", car.get("vehicle").getAsString());
        assertEquals("3000-3500mm", car.get("wheelbase").getAsString());
        assertEquals("深圳", car.get("city").getAsString());
        assertEquals(50000, car.get("suggested_price").getAsInt());
        // The image URL points at the server's uploads, so the picture was uploaded before the
        // record was posted.
        assertTrue(car.get("img").getAsJsonArray().get(0).getAsString().startsWith(server.baseUrl() + "/uploads/"));
        Calendar october1 = Calendar.getInstance();
        // clear drops the time fields, so set gives local midnight of October 1st, 2020; dividing
        // by 1000 turns the millis into the seconds stored.
        october1.clear();
        october1.set(2020, 9, 1);
        assertEquals(october1.getTimeInMillis() / 1000, car.get("register_date").getAsLong());
    }

    @Test
    public void publishChecksItsFields() throws IOException {
        SecondActivity menu = menu("13900100204");
        menu.findViewById(R.id.ma2).performClick();
        ActivityController<ReleaseSecondCarActivity> c = nextController(menu, ReleaseSecondCarActivity.class);
        ReleaseSecondCarActivity release = c.get();
        fillRelease(release);
        release.findViewById(R.id.footer).performClick();
        // Everything but the picture is filled, so the missing picture alone is refused.
        assertEquals("no picture", "请完善信息", ShadowToast.getTextOfLatestToast());
        picture(c);
        type(release, R.id.name, "");
        release.findViewById(R.id.footer).performClick();
        assertEquals("no name", "请完善信息", ShadowToast.getTextOfLatestToast());
        type(release, R.id.name, "张三");
        // With the name restored, a seven-character VIN is typed and refused with its own message.
        type(release, R.id.VIN, "LGHX123");
        release.findViewById(R.id.footer).performClick();
        assertEquals("请检查VIN是否正确", ShadowToast.getTextOfLatestToast());
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        // January 15th of next year is in the future, so the picker's choice is refused and the
        // field keeps 2020-10-01.
        date(release, next.get(Calendar.YEAR), 0, 15);
        assertEquals("不能选择未来的时间", ShadowToast.getTextOfLatestToast());
        assertEquals("2020-10-01", ((EditText) release.findViewById(R.id.Time)).getText().toString());
        choose(release, R.id.qdxs, 1);
        assertEquals(View.GONE, release.findViewById(R.id.zhouju).getVisibility());
        // None of the refused submits reached the server.
        assertTrue(server.store().all("usedmotor_user_published").isEmpty());
    }

    /** Submits; the upload or the post fails, the progress dialog closes and the failure is said. */
    private static void submitFails(Activity a) {
        ShadowToast.reset();
        a.findViewById(R.id.footer).performClick();
        // The latest dialog right after the tap is the submit's progress dialog, kept to check it
        // closes on failure.
        Dialog progress = ShadowDialog.getLatestDialog();
        Shop.waitFor("the failure said", () -> "网络连接失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // A failed submit keeps the form open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void publishFailuresAreShown() throws IOException {
        SecondActivity menu = menu("13900100208");
        menu.findViewById(R.id.ma2).performClick();
        ActivityController<ReleaseSecondCarActivity> c = nextController(menu, ReleaseSecondCarActivity.class);
        ReleaseSecondCarActivity release = c.get();
        picture(c);
        fillRelease(release);
        // A price with a non-digit is refused before any request.
        type(release, R.id.jg, "5万");
        release.findViewById(R.id.footer).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        type(release, R.id.jg, "50000");
        // The post fails while the upload works; the next submit also has the upload endpoint
        // failed.
        server.fail("/api/app/mall/usedmotor_user_published_add");
        submitFails(release);
        server.fail("/api/app/mall/img_upload");
        submitFails(release);
        assertTrue(server.store().all("usedmotor_user_published").isEmpty());
    }

    /** Step one of the trade-in filled in full. */
    private void fillOld(Activity a, boolean dated) {
        choose(a, R.id.pingpai, 1);
        choose(a, R.id.csxx, 0);
        choose(a, R.id.hxxs, 0);
        choose(a, R.id.qdxs, 1);
        place(a, R.id.zcd, "北京", "北京");
        if (dated) {
            date(a, 2018, 9, 10);
        }
        type(a, R.id.clxh, "帅铃Q6");
        type(a, R.id.hxcd, "4200");
        type(a, R.id.fdj, "4DA1");
        type(a, R.id.xsls, "120000");
        type(a, R.id.jg, "45000");
        type(a, R.id.name, "李四");
        type(a, R.id.phone, "13900100205");
    }

    @Test
    public void tradeInOldForNewInTwoSteps() throws IOException {
        SecondActivity menu = menu("13900100205");
        menu.findViewById(R.id.ma3).performClick();
        ActivityController<ExchangeActivity> c = nextController(menu, ExchangeActivity.class);
        ExchangeActivity old = c.get();
        picture(c);
        fillOld(old, true);
        old.findViewById(R.id.footer).performClick();
        // 2018, 9, 10 with a zero-based month shows as 2018-10-10.
        assertEquals("2018-10-10", ((EditText) old.findViewById(R.id.Time)).getText().toString());
        // A snapshot of step one's texts, compared after step two's wheels are turned.
        String stepOne = Shop.texts(old);
        Exchange2Activity step2 = next(old, Exchange2Activity.class);
        // An empty step two is refused.
        step2.findViewById(R.id.footer).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        choose(step2, R.id.csxx, 1);
        choose(step2, R.id.hxxs, 1);
        type(step2, R.id.hxcd, "5200");
        choose(step2, R.id.qdxs, 2);
        choose(step2, R.id.dunji, 1);
        // Step two's popups fill only step two's fields.
        assertEquals("step 1's form is its own", stepOne, Shop.texts(old));
        step2.findViewById(R.id.footer).performClick();
        Shop.waitFor("published", () -> "发布成功,请等待经销商与您联系".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(step2.isFinishing());
        // A successful trade-in finishes both steps.
        assertTrue(old.isFinishing());
        JsonObject ex = server.store().all("usedmotor_exchanges").get(0);
        assertEquals(Shop.user("13900100205").get("id"), ex.get("user_id"));
        assertEquals("江淮", ex.get("brand").getAsString());
        assertEquals("6×2", ex.get("old_drive_type").getAsString());
        assertEquals(4200, ex.get("old_van_length").getAsInt());
        assertEquals("北京", ex.get("city").getAsString());
        assertEquals("排半", ex.get("new_carrier").getAsString());
        assertEquals("6×4", ex.get("new_drive_type").getAsString());
        assertEquals("", ex.get("new_wheelbase").getAsString());
        assertEquals("2-4吨", ex.get("new_tonnage").getAsString());
        assertEquals(5200, ex.get("new_van_length").getAsInt());
        assertTrue(ex.get("img").getAsJsonArray().get(0).getAsString().startsWith(server.baseUrl() + "/uploads/"));
    }

    @Test
    public void tradeInChecksStepOneAndRefusesAFutureDate() throws IOException {
        SecondActivity menu = menu("13900100206");
        menu.findViewById(R.id.ma3).performClick();
        ActivityController<ExchangeActivity> c = nextController(menu, ExchangeActivity.class);
        ExchangeActivity old = c.get();
        fillOld(old, false);
        old.findViewById(R.id.footer).performClick();
        assertEquals("no picture", "请完善信息", ShadowToast.getTextOfLatestToast());
        picture(c);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        date(old, next.get(Calendar.YEAR), 0, 15);
        assertEquals("不能选择未来的时间", ShadowToast.getTextOfLatestToast());
        old.findViewById(R.id.footer).performClick();
        assertEquals("no date", "请完善信息", ShadowToast.getTextOfLatestToast());
        date(old, 2018, 9, 10);
        // 4.2 is refused as not a whole number.
        type(old, R.id.hxcd, "4.2");
        old.findViewById(R.id.footer).performClick();
        assertEquals("not a whole number", "请完善信息", ShadowToast.getTextOfLatestToast());
        // None of the refused taps opened step two.
        for (Intent i = shadowOf(old).getNextStartedActivity(); i != null; i = shadowOf(old).getNextStartedActivity()) {
            assertEquals(null, i.getComponent());
        }
    }

    /** Trade-in step one with that many pictures, then step two filled in full. */
    private Exchange2Activity stepTwo(String phone, List<String> pictures, int count) throws IOException {
        SecondActivity menu = menu(phone);
        menu.findViewById(R.id.ma3).performClick();
        ActivityController<ExchangeActivity> c = nextController(menu, ExchangeActivity.class);
        // Each picture's file name is recorded in the order added, for comparison with what the
        // server stored.
        for (int i = 0; i < count; i++) {
            pictures.add(new File(picture(c)).getName());
        }
        fillOld(c.get(), true);
        c.get().findViewById(R.id.footer).performClick();
        Exchange2Activity step2 = next(c.get(), Exchange2Activity.class);
        choose(step2, R.id.csxx, 1);
        choose(step2, R.id.hxxs, 1);
        type(step2, R.id.hxcd, "5200");
        choose(step2, R.id.qdxs, 2);
        choose(step2, R.id.dunji, 1);
        return step2;
    }

    @Test
    public void tradeInTappedTwiceSendsEachPictureOnce() throws IOException {
        List<String> pictures = new ArrayList<>();
        Exchange2Activity step2 = stepTwo("13900100209", pictures, 2);
        step2.findViewById(R.id.footer).performClick();
        // The second tap must not send the pictures again: the stored record's images map back
        // through the uploads collection to the two file names, in the order they were added.
        step2.findViewById(R.id.footer).performClick();
        Shop.waitFor("published", () -> "发布成功,请等待经销商与您联系".equals(ShadowToast.getTextOfLatestToast()));
        List<String> sent = new ArrayList<>();
        for (JsonElement url : server.store().all("usedmotor_exchanges").get(0).get("img").getAsJsonArray()) {
            sent.add(server.store().findAllBy("uploads", "url", url).get(0).get("filename").getAsString());
        }
        assertEquals(pictures, sent);
    }

    @Test
    public void tradeInFailuresAreShown() throws IOException {
        Exchange2Activity step2 = stepTwo("13900100210", new ArrayList<>(), 1);
        // A length with a unit is refused.
        type(step2, R.id.hxcd, "5.2米");
        step2.findViewById(R.id.footer).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.hxcd, "5200");
        server.fail("/api/app/mall/usedmotor_exchange_add");
        submitFails(step2);
        server.fail("/api/app/mall/img_upload");
        submitFails(step2);
        assertTrue(server.store().all("usedmotor_exchanges").isEmpty());
    }

    @Test
    public void closedScreensLeaveTheEventBus() {
        // Exchange2Activity is started with a bean extra, as step one would start it, so an empty
        // exchangeBean is passed.
        Intent stepOne = new Intent().putExtra("bean", new exchangeBean());
        List<ActivityController<? extends Activity>> screens = Arrays.asList(
                Robolectric.buildActivity(SecondhandcarActivity.class), Robolectric.buildActivity(ReleaseSecondCarActivity.class),
                Robolectric.buildActivity(ExchangeActivity.class), Robolectric.buildActivity(Exchange2Activity.class, stepOne));
        for (ActivityController<? extends Activity> c : screens) {
            // Each screen is taken through its whole lifecycle; after destroy it must no longer be
            // registered on the default EventBus.
            c.setup().pause().stop().destroy();
            assertFalse(c.get().getClass().getSimpleName(), EventBus.getDefault().isRegistered(c.get()));
        }
    }
}
