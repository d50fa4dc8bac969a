/*
 * Robolectric tests for the My Services screen, reached from the Me tab, covering its test-drive,
 * repair, price-enquiry and used-car lists. Each test logs in with its own phone number and
 * inserts records straight into the stub server's store. It then opens the screen through the home
 * activity, clicks through rows, dialogs and follow-up screens, and checks both the shown text and
 * the stored records. The `server` and `userId` fields are shared by the record builders, so
 * `login` must run before any of them. The failure tests make chosen endpoints fail and check that
 * loading indicators close and a network-error toast appears.
 */
package cn.com.dalretix.forland.MyService;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.ProductShow.ProductShowTest;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import cn.com.dalretix.forland.Service.OnekeywarrantyTest;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My services from the Me tab: test drives, repairs and price enquiries. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /**
     * Replaced before every test by `Shop.server()`; every record builder inserts through its
     * store.
     */
    private ShopServer server;
    /**
     * Set by `login` from the user record, and written as `user_id` into every built record; it
     * holds whatever the last login set.
     */
    private long userId;

    @Before
    public void server() {
        // Runs before each test, so records from one test are inserted into the server that test
        // got here.
        server = Shop.server();
    }

    private void login(String phone) {
        // Reads the `id` of the user with this phone, so each test's records belong to the account
        // it logged in with.
        Shop.login(phone);
        userId = Shop.user(phone).get("id").getAsLong();
    }

    /** Home, Me tab, 我的服务. */
    private static MyServiceActivity open() {
        // Selects the fourth child of the tab bar, then waits until the `myfuwu` entry exists and
        // is shown before clicking it; clicking earlier would find a null view.
        MainActivity main = Shop.home();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.tab_menu)).getChildAt(3)).setChecked(true);
        Shop.waitFor("the Me tab logged in", () -> main.findViewById(R.id.myfuwu) != null && main.findViewById(R.id.myfuwu).isShown());
        main.findViewById(R.id.myfuwu).performClick();
        // Returns the `MyServiceActivity` that the click started from `main`.
        return Shop.next(main, MyServiceActivity.class);
    }

    /** A booking as the server stores it. */
    private JsonObject booking(String collection, int status, long created) {
        // Fields shared by trial and maintenance bookings; ratings start at zero and empty, and
        // the rating tests later check that they change.
        JsonObject o = new JsonObject();
        o.addProperty("user_id", userId);
        o.addProperty("remark", "");
        o.addProperty("date", 1893456000L);
        o.addProperty("status", status);
        o.addProperty("rating_time", 0);
        o.addProperty("overall_rating", 0);
        o.addProperty("attitude_rating", 0);
        o.addProperty("promptness_rating", 0);
        o.addProperty("rating", "");
        o.addProperty("created", created);
        // The object returned by `insert` is read again after the app acts, as when a status
        // becomes 3 or 4, so tests inspect the stored record through it.
        return server.store().insert(collection, o);
    }

    /**
     * Status values seen in these tests: 1 shows 申请中 with a cancel button, 2 shows 经销商已确认, 3 is
     * the dealer-cancelled state, 4 shows 总部已取消, and 5 shows 总部已确认.
     */
    private JsonObject trial(String product, long dealerId, int status, long created) {
        JsonObject t = booking("trial_appointments", status, created);
        t.addProperty("product_name", product);
        t.addProperty("dealer_id", dealerId);
        return t;
    }

    /**
     * Status 1 lists as 待处理 and 2 as 处理中; cancelling stores 4 and rating stores 3, which lists as
     * 处理完成.
     */
    private JsonObject repair(String plate, long providerId, int status, long created) {
        JsonObject m = booking("maintenance_appointments", status, created);
        m.addProperty("plate_num", plate);
        m.addProperty("service_provider_id", providerId);
        m.addProperty("service_type", 1);
        m.addProperty("vehicle", "轻型卡车");
        return m;
    }

    /** The list of the tab's fragment. */
    private static ListView list(MyServiceActivity my, Class<?> fragment) {
        // Takes the first attached fragment of the given class; when none matches, the test fails
        // with an `AssertionError` naming it.
        for (android.support.v4.app.Fragment f : my.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError(fragment.getSimpleName() + " not shown");
    }

    /** Row i of a list of count rows (bound by the list's adapter when it lies below the screen). */
    private static View row(ListView list, int i, int count) {
        // Waits for the adapter to report exactly `count` items and for at least one child to be
        // laid out, so an early call cannot read a half-filled list.
        Shop.waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() > 0);
        // A laid-out row is returned as is; a row past the laid-out children is built fresh by
        // `getView` with no view to recycle, e.g. `i` 1 with only one child shown.
        return i < list.getChildCount() ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
    }

    private static void confirm() {
        // Clicks the confirm button of the most recent SweetAlert dialog, the one a cancel click
        // just opened.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Rates in the comment screen and sends it. */
    private static void rate(android.app.Activity comment, String text) {
        ((RatingBar) comment.findViewById(R.id.rat1)).setRating(5);
        ((RatingBar) comment.findViewById(R.id.rat2)).setRating(4);
        ((RatingBar) comment.findViewById(R.id.rat3)).setRating(3);
        ((EditText) comment.findViewById(R.id.test)).setText(text);
        // The three bars get 5, 4 and 3; the tests later expect `overall_rating` 5 and a read-only
        // rat2 of 4.
        comment.findViewById(R.id.sub).performClick();
        // Returns only once the comment screen is finishing, so the caller's store checks see the
        // submitted rating.
        Shop.waitFor("the comment screen to close", comment::isFinishing);
    }

    private static void assertReadOnly(android.app.Activity comment, String text) {
        // Checks a screen opened for an already-rated booking: it shows the rating text and the
        // thank-you line, hides the send button, and keeps rat2 at 4.
        String texts = Shop.texts(comment);
        assertTrue(texts.contains(text));
        assertTrue(texts.contains("感谢对我们的服务进行评价!"));
        assertFalse(comment.findViewById(R.id.sub).isShown());
        assertEquals(4, (int) ((RatingBar) comment.findViewById(R.id.rat2)).getRating());
    }

    @Test
    public void testDrivesAreListedCancelledAndRated() {
        // The confirmed trial has the larger `created`, and the test expects it as row 0, ahead of
        // the pending one.
        login("13900090401");
        JsonObject pending = trial("轻型卡车", 1, 1, 1890000000L);
        JsonObject confirmed = trial("商务MPV", 5, 2, 1890000100L);
        MyServiceActivity my = open();
        ListView list = list(my, DrivingTestFragment.class);
        View first = row(list, 0, 2);
        String texts = Shop.texts(my);
        assertTrue(texts.contains("我的服务"));
        assertTrue(Shop.texts(first).contains("商务MPV\n北京朝阳时代汽车销售有限公司"));
        assertTrue(Shop.texts(first).contains("经销商已确认\n评价"));
        assertTrue(Shop.texts(list.getChildAt(1)).contains("申请中\n取消"));

        // On the pending row, `pj` is the cancel action; after confirming, the stored status
        // becomes 3 and the row reads 经销商已取消.
        list.getChildAt(1).findViewById(R.id.pj).performClick();
        confirm();
        Shop.waitFor("the cancelled row", () -> Shop.texts(list).contains("经销商已取消\n已取消"));
        assertEquals(3, pending.get("status").getAsInt());

        // Row 0's `pj` opens the comment screen, since that booking is confirmed and unrated.
        row(list, 0, 2).findViewById(R.id.pj).performClick();
        CommentForDrivingActivity comment = Shop.next(my, CommentForDrivingActivity.class);
        rate(comment, "销售顾问讲解很专业");
        assertEquals(5, confirmed.get("overall_rating").getAsInt());
        assertEquals("销售顾问讲解很专业", confirmed.get("rating").getAsString());
        // Only checks that a rating time was set, not its value.
        assertNotEquals(0, confirmed.get("rating_time").getAsLong());
        Shop.waitFor("the rated row", () -> Shop.texts(list).contains("经销商已确认\n查看评价"));

        // Once rated, the same button reads 查看评价 and opens the comment screen read-only.
        row(list, 0, 2).findViewById(R.id.pj).performClick();
        assertReadOnly(Shop.next(my, CommentForDrivingActivity.class), "销售顾问讲解很专业");
    }

    @Test
    public void testDriveActionsFollowTheStatus() {
        login("13900090405");
        // Status 5 (headquarters confirmed) may be rated; status 4 (headquarters cancelled) offers
        // nothing.
        trial("商务MPV", 5, 5, 1890000000L);
        trial("城市SUV", 5, 4, 1890000100L);
        MyServiceActivity my = open();
        ListView list = list(my, DrivingTestFragment.class);
        assertTrue(Shop.texts(row(list, 0, 2)).contains("总部已确认\n评价"));
        assertTrue(Shop.texts(row(list, 1, 2)).contains("总部已取消\n已取消"));
        row(list, 1, 2).findViewById(R.id.pj).performClick();
        // `opened` drains the started-activity queue, so the later check sees only what the second
        // click started.
        assertFalse("a cancelled one opens nothing", opened(my).contains(CommentForDrivingActivity.class.getName()));
        row(list, 0, 2).findViewById(R.id.pj).performClick();
        assertTrue(opened(my).contains(CommentForDrivingActivity.class.getName()));
    }

    /** The screens started from the activity since the last call. */
    private static java.util.List<String> opened(android.app.Activity from) {
        // Takes and removes each started intent until the queue is empty; an intent without a
        // component is recorded as an empty string.
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (android.content.Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void repairsAreListedCancelledAndRated() {
        login("13900090402");
        JsonObject pending = repair("粤B11111", 1, 1, 1890000000L);
        JsonObject handled = repair("粤B22222", 2, 2, 1890000100L);
        MyServiceActivity my = open();
        // `fws` switches to the repairs tab; the wait on a plate number makes sure that list has
        // loaded before it is searched.
        my.findViewById(R.id.fws).performClick();
        Shop.waitFor("the repairs", () -> Shop.texts(my).contains("粤B22222"));
        ListView repairs = list(my, RepairFragment.class);
        View first = row(repairs, 0, 2);
        assertTrue(Shop.texts(first).contains("深圳宝安卡车维修中心"));
        assertTrue(Shop.texts(first).contains("处理中"));
        assertTrue(Shop.texts(first).contains("评价"));
        assertTrue(Shop.texts(row(repairs, 1, 2)).contains("待处理"));

        // Row 1 is the pending repair; cancelling it stores status 4.
        row(repairs, 1, 2).findViewById(R.id.pj).performClick();
        confirm();
        Shop.waitFor("the cancel", () -> pending.get("status").getAsInt() == 4);
        Shop.waitFor("the cancelled row", () -> Shop.texts(row(repairs, 1, 2)).contains("已取消"));

        // Rating the in-progress repair both stores the text and moves it to status 3, listed as
        // 处理完成.
        row(repairs, 0, 2).findViewById(R.id.pj).performClick();
        CommentForRepair comment = Shop.next(my, CommentForRepair.class);
        rate(comment, "修得很快");
        assertEquals(3, handled.get("status").getAsInt());
        assertEquals("修得很快", handled.get("rating").getAsString());
        Shop.waitFor("the rated row", () -> Shop.texts(repairs).contains("处理完成") && Shop.texts(repairs).contains("查看评价"));

        row(repairs, 0, 2).findViewById(R.id.pj).performClick();
        assertReadOnly(Shop.next(my, CommentForRepair.class), "修得很快");
    }

    /**
     * Starts with dealers 1 and 2 and `purchase_time` 2; the detail screen shows `purchase_time` 2
     * as the `month` option.
     */
    private JsonObject enquiry(boolean replied, long created) {
        JsonObject e = new JsonObject();
        e.addProperty("user_id", userId);
        e.addProperty("product_id", 1);
        e.addProperty("name", "孙八");
        e.addProperty("phone", "13900090403");
        e.addProperty("location", "广东 深圳");
        e.addProperty("loan", false);
        e.addProperty("purchase_time", 2);
        JsonArray dealers = new JsonArray();
        dealers.add(1);
        dealers.add(2);
        e.add("dealer_id", dealers);
        e.addProperty("replied", replied);
        e.addProperty("created", created);
        return server.store().insert("product_enquiries", e);
    }

    @Test
    public void enquiriesAreListedAndModified() {
        login("13900090403");
        // The unreplied enquiry has the larger `created` and lists first; the test later opens row
        // 1 as the replied one.
        JsonObject open = enquiry(false, 1890000100L);
        enquiry(true, 1890000000L);
        MyServiceActivity my = open();
        my.findViewById(R.id.ask).performClick();
        Shop.waitFor("the enquiries", () -> Shop.texts(my).contains("车名:奥铃CTS 4.2米厢式运输车\n广东 深圳"));
        ListView list = list(my, AskPriceFragment.class);
        assertTrue(Shop.texts(row(list, 0, 2)).contains("未回复"));
        assertTrue(Shop.texts(list.getChildAt(1)).contains("已回复"));

        // Opening row 0 starts the detail screen, which can modify an enquiry that has no reply
        // yet.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AskPriceDetialActivity detail = Shop.next(my, AskPriceDetialActivity.class);
        ListView dealers = (ListView) detail.findViewById(R.id.listview);
        // The detail lists four dealers. Row 1 starts checked and is unchecked, row 3 is checked,
        // and row 0 stays checked, so the stored list goes from [1,2] to [1,4].
        Shop.waitFor("the enquiry's dealers", () -> dealers.getChildCount() == 4);
        assertTrue(Shop.texts(detail).contains("修改"));
        assertTrue(((RadioButton) detail.findViewById(R.id.month)).isChecked());
        assertTrue(((CheckBox) dealers.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        ((CheckBox) dealers.getChildAt(1).findViewById(R.id.checkbox)).performClick();
        ((CheckBox) dealers.getChildAt(3).findViewById(R.id.checkbox)).performClick();
        ((EditText) detail.findViewById(R.id.et_username)).setText("孙九");
        // `three_month` is stored as `purchase_time` 3.
        detail.findViewById(R.id.three_month).performClick();
        detail.findViewById(R.id.end).performClick();
        // Saving closes the detail with the toast 修改成功 and writes the new name, time and dealers
        // to the store.
        Shop.waitFor("the screen to close", detail::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("孙九", open.get("name").getAsString());
        assertEquals(3, open.get("purchase_time").getAsInt());
        assertEquals("[1,4]", open.get("dealer_id").toString());

        // The old adapter is kept so the reload can be detected as a new adapter instance.
        ListAdapter before = list.getAdapter();
        // Hands the detail's result code back to the list screen, which must reload its list in
        // response.
        shadowOf(my).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        Shop.waitFor("the list reloaded", () -> list.getAdapter() != before);

        // Row 1 is the replied enquiry; its detail hides the `end` button so it cannot be changed.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AskPriceDetialActivity replied = Shop.next(my, AskPriceDetialActivity.class);
        assertFalse("a replied enquiry can't be changed", replied.findViewById(R.id.end).isShown());
    }

    /**
     * The toast text every failure test waits for.
     */
    private static final String NO_NETWORK = "网络连接失败,请检查网络";

    @Test
    public void aFailedListClosesItsLoadingWithAWord() {
        login("13900090406");
        server.fail("/api/app/mall/trial_appointment_ext_get_all");
        server.fail("/api/app/mall/maintenance_appointment_ext_get_all");
        server.fail("/api/app/mall/usedmotor_user_published_ext_get_all");
        MyServiceActivity my = open();
        // The value 0 marks the last pass. The first pass checks the default test-drive tab, then
        // clicks repairs (`fws`); the second checks repairs and clicks used cars (`fws1`); the
        // third checks used cars and clicks nothing.
        for (int tab : new int[] {R.id.fws, R.id.fws1, 0}) {
            Shop.waitFor("the word", () -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ProductShowTest.loading(my));
            // Clears the toast so the next pass must see a fresh error from its own tab.
            ShadowToast.reset();
            if (tab != 0) {
                my.findViewById(tab).performClick();
            }
        }
    }

    @Test
    public void aRecreatedScreenShowsOneListAtATime() {
        login("13900090408");
        // A separate controller is built from the intent `open()` used, set up, and recreated to
        // rebuild the screen with its restored fragments.
        ActivityController<MyServiceActivity> screen = Robolectric.buildActivity(MyServiceActivity.class, open().getIntent()).setup();
        screen.recreate();
        MyServiceActivity my = screen.get();
        my.findViewById(R.id.fws).performClick();
        // The condition is already true, so this waits for no particular state before the
        // fragments are counted.
        Shop.waitFor("the repairs tab", () -> true);
        int shown = 0;
        for (android.support.v4.app.Fragment f : my.getSupportFragmentManager().getFragments()) {
            // Counts only non-null visible fragments; after switching tabs on the recreated
            // screen, exactly one list must be visible.
            shown += f != null && f.isVisible() ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void enquiryDetailClosesItsLoadingWhenAPartFails() {
        login("13900090407");
        // The stored dealer list's first id becomes 999, which the comment treats as a removed
        // dealer; the detail must still reach its loaded state.
        enquiry(false, 1890000200L).getAsJsonArray("dealer_id").set(0, new JsonPrimitive(999)); // a dealer since removed
        enquiry(false, 1890000100L);
        MyServiceActivity my = open();
        my.findViewById(R.id.ask).performClick();
        Shop.waitFor("the enquiries", () -> Shop.texts(my).contains("广东 深圳"));
        ListView list = list(my, AskPriceFragment.class);
        list.performItemClick(row(list, 0, 2), 0, 0);
        AskPriceDetialActivity gone = Shop.next(my, AskPriceDetialActivity.class);
        // The first detail must finish loading despite the unknown dealer.
        Shop.waitFor("the count", () -> Shop.texts(gone).contains("修改") && !ProductShowTest.loading(gone));

        // With the count request failing, the second detail still lists its four dealers and
        // closes its loading, leaving the network-error toast.
        server.fail("/api/app/mall/product_enquiry_count");
        list.performItemClick(row(list, 1, 2), 1, 1);
        AskPriceDetialActivity detail = Shop.next(my, AskPriceDetialActivity.class);
        ListView dealers = (ListView) detail.findViewById(R.id.listview);
        Shop.waitFor("the dealers", () -> dealers.getChildCount() == 4 && !ProductShowTest.loading(detail));
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A failed save keeps the detail open and shows the error instead of finishing.
        server.fail("/api/app/mall/product_enquiry_update");
        detail.findViewById(R.id.end).performClick();
        Shop.waitFor("the word", () -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());

        // Choosing a location asks for dealers again; with `dealer_get_all` failing, the loading
        // indicator must still close.
        server.fail("/api/app/mall/dealer_get_all");
        OnekeywarrantyTest.chooseBeijing(detail.findViewById(R.id.tv_location));
        Shop.waitFor("the loading closed", () -> !ProductShowTest.loading(detail));
    }

    /** A listing as usedmotor_user_published_add keeps it, once handled to {@code status}. */
    private JsonObject usedCar(String vehicle, int status, long created) {
        // Status 1 lists as 待处理 with a visible cancel button, 3 as 处理完成 without one, and
        // cancelling stores 4.
        JsonObject c = new JsonObject();
        c.addProperty("user_id", userId);
        c.addProperty("dealer_id", 2);
        c.addProperty("status", status);
        c.addProperty("brand", "时代");
        c.addProperty("vehicle", vehicle);
        c.addProperty("engine", "4DW93-95E4");
        c.addProperty("wheelbase", "3300mm");
        c.addProperty("carrier", "单排");
        c.addProperty("van_type", "厢车");
        c.addProperty("van_length", 4200);
        c.addProperty("drive_type", "4×2");
        c.addProperty("vin", "LGHXCAE28H0009999");
        c.addProperty("province", "广东");
        c.addProperty("city", "深圳");
        c.addProperty("county", "");
        c.addProperty("user_name", "周一");
        c.addProperty("user_info", "13900090404");
        c.addProperty("remark", "自用车");
        c.addProperty("register_date", 1609430400);
        c.addProperty("traveled_distance", 36000);
        c.addProperty("suggested_price", 52000);
        JsonArray img = new JsonArray();
        // The single picture is served by the stub server, so the row's image can load.
        img.add(server.baseUrl() + "/img/my_usedcar.png");
        c.add("img", img);
        c.addProperty("created", created);
        return server.store().insert("usedmotor_user_published", c);
    }

    @Test
    public void usedCarListingsAreListedCancelledAndShown() {
        login("13900090404");
        // The newer listing, with the larger `created`, is row 0; the handled one is row 1.
        JsonObject waiting = usedCar("康瑞H3", 1, 1890000100L);
        usedCar("驭菱VQ1", 3, 1890000000L);
        MyServiceActivity my = open();
        my.findViewById(R.id.fws1).performClick();
        Shop.waitFor("the listings", () -> Shop.texts(my).contains("车型:康瑞H3"));
        ListView list = list(my, UsedcarFragment.class);
        View first = row(list, 0, 2);
        assertTrue(Shop.texts(first).contains("深圳宝安福田卡车4S店"));
        assertTrue(Shop.texts(first).contains("待处理"));
        assertTrue(first.findViewById(R.id.button).isShown());
        View second = row(list, 1, 2);
        assertTrue(Shop.texts(second).contains("处理完成"));
        // Checks visibility directly rather than `isShown`, so a hidden button fails the check
        // even where the row view has no parent.
        assertFalse("no cancel once handled", second.findViewById(R.id.button).getVisibility() == View.VISIBLE);

        first.findViewById(R.id.button).performClick();
        confirm();
        Shop.waitFor("the cancel", () -> waiting.get("status").getAsInt() == 4);
        Shop.waitFor("the cancelled row", () -> Shop.texts(row(list, 0, 2)).contains("已取消"));

        // Opening the handled listing shows the detail screen with its brand, model, price, VIN
        // and place.
        list.performItemClick(row(list, 1, 2), 1, 1);
        SecondcarDetailActvity detail = Shop.next(my, SecondcarDetailActvity.class);
        String texts = Shop.texts(detail);
        assertTrue(texts.contains("二手车详情"));
        assertTrue(texts.contains("时代  驭菱VQ1"));
        assertTrue(texts.contains("¥52000"));
        assertTrue(texts.contains("LGHXCAE28H0009999"));
        assertTrue(texts.contains("广东深圳"));
    }

    @Test
    public void aListingWithoutPicturesShowsNoneOnARecycledRow() {
        login("13900090409");
        // Listing 0 has a picture; listing 1 is then given an empty `img` array.
        usedCar("康瑞H3", 1, 1890000100L);
        usedCar("驭菱VQ1", 1, 1890000000L).add("img", new JsonArray());
        MyServiceActivity my = open();
        my.findViewById(R.id.fws1).performClick();
        Shop.waitFor("the listings", () -> Shop.texts(my).contains("车型:康瑞H3"));
        ListView list = list(my, UsedcarFragment.class);
        View row = row(list, 0, 2);
        // Row 0 must show a drawable, so recycling it below starts from a view that has an image.
        assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
        // Passing row 0 as the view to recycle for listing 1 checks that the adapter clears the
        // old image when a listing has no pictures.
        View recycled = list.getAdapter().getView(1, row, list);
        assertNull(((ImageView) recycled.findViewById(R.id.image)).getDrawable());
    }
}
