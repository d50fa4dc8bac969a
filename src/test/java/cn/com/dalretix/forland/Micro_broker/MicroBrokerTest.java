/*
 * Robolectric tests that drive the micro-broker screens against the stub shop server from
 * Shop.server(), each signing in with its own phone number so stored rows do not collide. Most
 * tests seed a broker with broker(), which applies through the app's own HttpPostGet.PostMro and
 * then writes the decided status onto the stored row. They open the centre from the Home tile and
 * follow each started intent with open(). They then assert on view texts, toasts and the store's
 * JSON rows. The rows returned by the store are treated as live: setting a property on one changes
 * what the app sees on its next request, which centreShowsTheRecordAnewOnEachResume relies on.
 * MicroBrokerTrialTest imports the static helpers here, so changing their behaviour affects both
 * classes.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.LocalWXAPI;
import stub.server.ShopServer;
import stub.server.UserRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The micro-broker centre: applying, the broker's record, sharing, commissions, orders, rates. */
@RunWith(RobolectricTestRunner.class)
public class MicroBrokerTest {
    /**
     * A 17-character VIN accepted by the form; applicationFormChecksItsFields drops its first
     * character to get 16 and trigger the VIN check.
     */
    private static final String VIN = "LFV2A21K0A3000001";
    /**
     * Assigned before every test and used to read or edit the store rows that the screens load.
     */
    private ShopServer server;

    @Before
    public void server() {
        // Each test looks rows up on the server that Shop.server() returns here, so the tests
        // never share a field between runs.
        server = Shop.server();
    }

    /** Waits until the activity starts another of that class, and starts it (with its controller). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // The start may follow a server reply on another thread, so this polls until the shadow
        // has recorded a started intent instead of checking once.
        Shop.waitFor(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the recorded intent, so calling open again on the same
        // activity sees the following start, not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the component's class makes a wrong target fail here, not later on a missing
        // view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built from the very intent the app sent, so its extras reach it; setup
        // runs create, start, resume and visible in order.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The centre as the Home tile opens it. */
    static ActivityController<MicroBrokenActivity> centre() {
        // The centre is reached as a user would reach it, through the Home screen's weike tile,
        // which opens LoginActivity instead when nobody is signed in.
        MainActivity main = Shop.home();
        main.findViewById(R.id.weike).performClick();
        return open(main, MicroBrokenActivity.class);
    }

    /** An application made through the app's HttpPostGet, then decided by the back office. */
    static JsonObject broker(ShopServer server, String phone, int status, int type, int dealer) throws Exception {
        // Signs the phone in first, since the application is posted with that user's token and
        // stored against that user's id.
        String token = Shop.login(phone);
        // Posts the application to the url resource plus the add path; 1780000000L is the purchase
        // time in seconds, which the record screen later shows as
        // Time.getFormatedDateTime(1780000000000L).
        InputStream in = HttpPostGet.PostMro(RuntimeEnvironment.getApplication().getString(R.string.url)
                        + "/api/app/mall/micro_broker_add", token, "王微客", phone, "深圳福田路8号", VIN, dealer,
                1780000000L, "城市SUV", "老客户", true, type);
        // Only the stored row matters to the callers, so the reply stream is closed unread.
        in.close();
        JsonObject b = Shop.user(phone);
        // Finds the application by the signed-in user's id; the broker id and dealer_id on this
        // row are what commissions, orders and referrals are linked to.
        b = server.store().findBy("micro_brokers", "user_id", b.get("id"));
        // Writes the decision onto the stored row; the screens show 1 as 待审核, 2 as 正常, 3 as 禁用 and
        // 4 as 申请被拒绝, and only status 2 shows the share, commission, order, rate and referral
        // items.
        b.addProperty("status", status);
        return b;
    }

    static String toast() {
        // Returns an empty string when no toast has been shown yet, so waits and assertEquals
        // calls compare against "" instead of failing on null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * The month is zero-based as in Calendar, so pickDate(form, id, 2024, 4, 20) puts 2024-05-20
     * in the date label.
     */
    static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // Pressing the positive button runs the screen's date listener, which is where the form
        // validates and formats the date.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the button click, so the label and any toast
        // are updated before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The text of a TextView or EditText by id; it throws ClassCastException if the id belongs to
     * another kind of view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Without a signed-in user, the weike tile must lead to LoginActivity rather than to the
     * centre.
     */
    @Test
    public void homeTileWhenLoggedOutOpensLogin() {
        MainActivity main = Shop.home();
        main.findViewById(R.id.weike).performClick();
        Shop.next(main, LoginActivity.class);
    }

    @Test
    public void nonBrokerAppliesAsValueCustomerAndThenSeesThePendingMenu() throws Exception {
        // The profile is set on the stored user before the form opens, so the form is filled from
        // it: the address label joins province, city and address as 广东深圳福田路1号.
        Shop.login("13900080001");
        JsonObject user = Shop.user("13900080001");
        user.addProperty("name", "李申请");
        user.addProperty("province", "广东");
        user.addProperty("city", "深圳");
        user.addProperty("address", "福田路1号");
        ActivityController<MicroBrokenActivity> cc = centre();
        MicroBrokenActivity centre = cc.get();
        // The centre shows either the apply card or the broker menu only after loading the user's
        // record, so the test waits for the card instead of clicking at once.
        Shop.waitFor("the apply card", () -> centre.findViewById(R.id.sq) != null);
        centre.findViewById(R.id.sq).performClick();
        Micro_brokenAddUserActivity form = open(centre, Micro_brokenAddUserActivity.class).get();
        Shop.waitFor("the form prefilled", () -> text(form, R.id.name).equals("李申请"));
        assertEquals("13900080001", text(form, R.id.no));
        assertEquals("广东深圳福田路1号", text(form, R.id.addr));

        ((Spinner) form.findViewById(R.id.Spinner_type1)).setSelection(1);
        // Choosing spinner item 1 fixes the dealer to 诸城奥铃汽车厂 without the dealer picker, and is
        // stored as type 2 with dealer_id 200.
        Shop.waitFor("the fixed dealer", () -> text(form, R.id.jxs).equals("诸城奥铃汽车厂"));
        type(form, R.id.vin, VIN);
        type(form, R.id.chexin, "城市SUV");
        pickDate(form, R.id.timeR, 2024, 4, 20);
        assertEquals("2024-05-20", text(form, R.id.time));
        form.findViewById(R.id.footer).performClick();
        Shop.waitFor("the application sent", form::isFinishing);
        assertEquals("申请成功,请等待后台确认!", toast());

        JsonObject b = server.store().findBy("micro_brokers", "user_id", user.get("id"));
        assertEquals(1, b.get("status").getAsInt());
        assertEquals(2, b.get("type").getAsInt());
        assertEquals(200, b.get("dealer_id").getAsInt());
        assertEquals(VIN, b.get("vin").getAsString());
        assertEquals("李申请", b.get("name").getAsString());
        assertTrue(b.get("leader").getAsBoolean());
        // buy_date is kept in whole seconds: the local midnight of 2024-05-20 in milliseconds
        // divided by 1000.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-20").getTime() / 1000, b.get("buy_date").getAsLong());

        // Pausing and resuming the centre makes it load the record again, now pending, so the
        // apply card gives way to the broker menu.
        cc.pause().resume();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.weiwei) != null);
        // A pending broker sees the menu but not share or 试驾管理, which both need status 2.
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.share).getVisibility());
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.guanli).getVisibility());
    }

    @Test
    public void dealerBrokerPicksADealerOfTheLocatedCity() {
        Shop.login("13900080002");
        MicroBrokenActivity centre = centre().get();
        Shop.waitFor("the apply card", () -> centre.findViewById(R.id.sq) != null);
        centre.findViewById(R.id.sq).performClick();
        Micro_brokenAddUserActivity form = open(centre, Micro_brokenAddUserActivity.class).get();
        form.findViewById(R.id.jxsR).performClick();
        SelectActivity select = open(form, SelectActivity.class).get();
        ListView list = (ListView) select.findViewById(R.id.location);
        Shop.waitFor("the city's dealers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("深圳", text(select, R.id.shi));
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping a dealer finishes the picker with result code 2; the form handles only that code
        // for this request.
        assertEquals(2, shadowOf(select).getResultCode());
        // Robolectric does not route the result back by itself, so the picker's result intent is
        // handed to the form by hand.
        shadowOf(form).receiveResult(new Intent(form, SelectActivity.class), 2, shadowOf(select).getResultIntent());
        assertEquals("深圳福田时代汽车销售服务有限公司", text(form, R.id.jxs));

        // Typing starts only after the phone prefill has arrived, so the prefill cannot land on
        // top of the typed fields afterwards.
        Shop.waitFor("the form prefilled", () -> text(form, R.id.no).equals("13900080002"));
        type(form, R.id.name, "赵经销");
        type(form, R.id.addr, "深圳南山路2号");
        type(form, R.id.vin, VIN);
        type(form, R.id.chexin, "皮卡");
        pickDate(form, R.id.timeR, 2025, 0, 3);
        form.findViewById(R.id.footer).performClick();
        Shop.waitFor("the application sent", form::isFinishing);
        JsonObject b = server.store().findBy("micro_brokers", "user_id", Shop.user("13900080002").get("id"));
        // With the dealer taken from the picker, the application is stored as type 1 under the
        // picked dealer's id 1 and with the property 经销商微客.
        assertEquals(1, b.get("type").getAsInt());
        assertEquals(1, b.get("dealer_id").getAsInt());
        assertEquals("经销商微客", b.get("property").getAsString());
    }

    @Test
    public void applicationFormChecksItsFields() {
        Shop.login("13900080003");
        Micro_brokenAddUserActivity form = Robolectric.buildActivity(Micro_brokenAddUserActivity.class).setup().get();
        Shop.waitFor("the form prefilled", () -> text(form, R.id.no).equals("13900080003"));
        // An empty form is rejected with 请完善信息 before any request is made.
        form.findViewById(R.id.footer).performClick();
        assertEquals("请完善信息", toast());

        ((Spinner) form.findViewById(R.id.Spinner_type1)).setSelection(2);
        // Spinner item 2 fixes the dealer to 时代事业部, filling the dealer field without the picker.
        Shop.waitFor("the fixed dealer", () -> text(form, R.id.jxs).equals("时代事业部"));
        type(form, R.id.name, "钱");
        type(form, R.id.addr, "深圳");
        type(form, R.id.chexin, "皮卡");
        type(form, R.id.vin, VIN.substring(1));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(form, R.id.timeR, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // A date after today is refused with a toast and leaves the placeholder text in the date
        // label, so the form still counts as incomplete.
        assertEquals("不能选择未来的时间", toast());
        assertEquals("请选择您的购车时间", text(form, R.id.time));
        form.findViewById(R.id.footer).performClick();
        assertEquals("请完善信息", toast());

        Calendar today = Calendar.getInstance();
        pickDate(form, R.id.timeR, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        form.findViewById(R.id.footer).performClick();
        // With today's date every field is filled, so the 16-character VIN is what blocks
        // submitting now.
        assertEquals("请检查VIN的正确性", toast());
        assertFalse(form.isFinishing());
        // Neither attempt reached the server, as the table has no rows.
        assertEquals(0, server.store().all("micro_brokers").size());
    }

    @Test
    public void rejectedApplicationIsCorrectedAndResubmitted() throws Exception {
        JsonObject b = broker(server, "13900080004", 4, 1, 5);
        MicroBrokenActivity centre = centre().get();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.weiwei) != null);
        centre.findViewById(R.id.weiwei).performClick();
        Shop.waitFor("the record screen to start", () -> shadowOf(centre).peekNextStartedActivity() != null);
        // The screen is only created here; the rest of its lifecycle is run once the record has
        // arrived.
        ActivityController<MicroBrokenIngActivity> screen = Robolectric.buildActivity(MicroBrokenIngActivity.class,
                shadowOf(centre).getNextStartedActivity()).create();
        MicroBrokenIngActivity ing = screen.get();
        // The record arrives before the first layout, which selects its type on the spinner.
        Shop.waitFor("the record", () -> text(ing, R.id.vin).equals(VIN));
        // The remaining lifecycle steps run by hand, in the order setup would use.
        screen.start().postCreate(null).resume().visible();
        Shop.waitFor("the dealer's name", () -> text(ing, R.id.jxs).equals("北京朝阳时代汽车销售有限公司"));
        assertEquals("申请被拒绝", text(ing, R.id.zhuangtai));
        assertEquals("重新申请", text(ing, R.id.sub));
        assertEquals(VIN, text(ing, R.id.vin));
        assertEquals(Time.getFormatedDateTime(1780000000000L), text(ing, R.id.time));

        type(ing, R.id.vin, "LFV2A21K0A3000009");
        ing.findViewById(R.id.footer).performClick();
        Shop.waitFor("the correction sent", ing::isFinishing);
        assertEquals("提交成功", toast());
        // Resubmitting puts the row back to status 1 and keeps the dealer chosen at first, 5.
        assertEquals(1, b.get("status").getAsInt());
        assertEquals("LFV2A21K0A3000009", b.get("vin").getAsString());
        assertEquals(5, b.get("dealer_id").getAsInt());
    }

    @Test
    public void pendingBrokerSeesOnlyItsApplication() throws Exception {
        broker(server, "13900080005", 1, 2, 200);
        MicroBrokenActivity centre = centre().get();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.weiwei) != null);
        for (int id : new int[]{R.id.share, R.id.yongjin, R.id.money, R.id.more, R.id.guanli}) {
            assertEquals(View.INVISIBLE, centre.findViewById(id).getVisibility());
        }
        centre.findViewById(R.id.weiwei).performClick();
        MicroBrokenIngActivity ing = open(centre, MicroBrokenIngActivity.class).get();
        Shop.waitFor("the status", () -> text(ing, R.id.zhuangtai).equals("待审核"));
        assertEquals("诸城奥铃汽车厂", text(ing, R.id.jxs));
    }

    @Test
    public void activeBrokerChangesPhoneAddressAndRemarkFromTheMeTab() throws Exception {
        JsonObject b = broker(server, "13900080006", 2, 1, 1);
        MainActivity main = Shop.home();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.tab_menu)).getChildAt(3)).setChecked(true);
        // Home and the Me tab each hold a view with id weike, so shown() picks the one that is
        // actually on screen.
        Shop.waitFor("the Me tab", () -> shown(main.getWindow().getDecorView(), R.id.myorder) != null);
        shown(main.getWindow().getDecorView(), R.id.weike).performClick();
        MicroBrokenActivity centre = open(main, MicroBrokenActivity.class).get();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.weiwei) != null);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.guanli).getVisibility());
        centre.findViewById(R.id.weiwei).performClick();
        Micro_brokerUserActivity rec = open(centre, Micro_brokerUserActivity.class).get();
        Shop.waitFor("the dealer's name", () -> text(rec, R.id.jxs).equals("深圳福田时代汽车销售服务有限公司"));
        assertEquals("正常", text(rec, R.id.zhuangtai));
        assertEquals("经销商微客", text(rec, R.id.shuxin));
        assertEquals("是", text(rec, R.id.shifou));
        assertEquals(VIN, text(rec, R.id.input_carnumber));

        // input_model holds the contact phone on this screen; emptying it must block saving.
        type(rec, R.id.input_model, "");
        rec.findViewById(R.id.footer).performClick();
        assertEquals("请完善信息", toast());

        type(rec, R.id.input_model, "13900089999");
        type(rec, R.id.addr, "深圳罗湖路3号");
        type(rec, R.id.EditText, "周末可联系");
        rec.findViewById(R.id.footer).performClick();
        Shop.waitFor("the change sent", rec::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("13900089999", b.get("phone").getAsString());
        assertEquals("深圳罗湖路3号", b.get("address").getAsString());
        assertEquals("周末可联系", b.get("remark").getAsString());
        // Saving changes phone, address and remark but leaves the status at 2.
        assertEquals(2, b.get("status").getAsInt());
    }

    @Test
    public void centreShowsTheRecordAnewOnEachResume() throws Exception {
        JsonObject b = broker(server, "13900080012", 1, 1, 1);
        ActivityController<MicroBrokenActivity> cc = centre();
        MicroBrokenActivity centre = cc.get();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.weiwei) != null);
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.share).getVisibility());
        b.addProperty("status", 2);
        cc.pause().resume();
        Shop.waitFor("the approved menu", () -> centre.findViewById(R.id.share).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recordThatFailsToLoadClosesTheLoadingDialogWithAMessage() throws Exception {
        broker(server, "13900080013", 2, 1, 1);
        // Makes the server fail the record request, so the screen takes its failure path.
        server.fail("/api/app/mall/micro_broker_get");
        Robolectric.buildActivity(Micro_brokerUserActivity.class).setup();
        // Taken right after setup, the latest dialog is the screen's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        Shop.waitFor("the failure shown", () -> toast().equals("网络连接失败,请检查网络"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void dealerListFollowsACityPickedAfterComingBackToTheScreen() {
        Shop.login("13900080014");
        ActivityController<SelectActivity> sc = Robolectric.buildActivity(SelectActivity.class).setup();
        SelectActivity select = sc.get();
        ListView list = (ListView) select.findViewById(R.id.location);
        Shop.waitFor("the city's dealers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The full stop and restart path of the lifecycle runs before the city is picked.
        sc.pause().stop().restart().start().resume();
        select.findViewById(R.id.allloca).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) pop.findViewById(R.id.province)).performItemClick(null, 18, 0);
        ((ListView) pop.findViewById(R.id.city)).performItemClick(null, 0, 0);
        // Province position 18 followed by city position 0 selects 广州, which the city label must
        // show.
        assertEquals("广州", text(select, R.id.shi));
        Shop.waitFor("Guangzhou's dealers", () -> Shop.texts(list.getAdapter().getView(0, null, list)).contains("广州白云"));
    }

    @Test
    public void disabledBrokerCannotChangeItsRecord() throws Exception {
        broker(server, "13900080007", 3, 1, 1);
        Micro_brokerUserActivity rec = Robolectric.buildActivity(Micro_brokerUserActivity.class).setup().get();
        Shop.waitFor("the status", () -> text(rec, R.id.zhuangtai).equals("禁用"));
        assertEquals("您的微客已被禁用", toast());
        assertEquals(View.GONE, rec.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void activeBrokerSharesItsLinkToMoments() throws Exception {
        JsonObject b = broker(server, "13900080008", 2, 3, 341);
        MicroBrokenActivity centre = centre().get();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.share) != null
                && centre.findViewById(R.id.share).getVisibility() == View.VISIBLE);
        centre.findViewById(R.id.share).performClick();
        Object fragment = centre.getSupportFragmentManager().findFragmentById(R.id.fag);
        // The fragment keeps its API object in a private field named api, so it is read by
        // reflection; it is a LocalWXAPI in tests, which records the last request.
        Field api = Micro_brokenFragemt.class.getDeclaredField("api");
        api.setAccessible(true);
        SendMessageToWX.Req req = (SendMessageToWX.Req) ((LocalWXAPI) api.get(fragment)).getLastReq();
        assertEquals(b.get("share_url").getAsString(), req.message.mediaObject.webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }

    @Test
    public void commissionsAreSummedAndSplitIntoUnconfirmedAndConfirmed() throws Exception {
        JsonObject b = broker(server, "13900080009", 2, 1, 1);
        commission(b, 1, 11, "100", false, 1790000000);
        commission(b, 2, 12, "50", true, 1790100000);
        commission(b, 2, 13, "30", false, 1790200000);
        MicroBrokenActivity centre = centre().get();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.yongjin) != null);
        centre.findViewById(R.id.yongjin).performClick();
        Micro_brokenmoneyActivity money = open(centre, Micro_brokenmoneyActivity.class).get();
        Shop.waitFor("the totals", () -> text(money, R.id.allmoney).equals("180"));
        assertEquals("50", text(money, R.id.yesmoney));
        assertEquals("130", text(money, R.id.nomoney));
        ListView list = (ListView) money.findViewById(R.id.viplistview);
        // The list first holds the two type-2 rows, the one with type_id 13 and the latest date on
        // top.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Shop.texts(list.getAdapter().getView(0, null, list)).contains("试驾号:13"));

        // The input2 filter keeps only confirmed rows, so just the 50 row is left.
        money.findViewById(R.id.input2).performClick();
        assertEquals(1, list.getAdapter().getCount());
        String row = Shop.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("¥50") && row.contains("已确认"));
    }

    /**
     * Inserts one commission row for the broker; the amount is a string, and the row's date and
     * created time share the same value in seconds.
     */
    void commission(JsonObject b, int type, int typeId, String amount, boolean confirmed, long date) {
        JsonObject c = new JsonObject();
        c.addProperty("micro_broker_id", b.get("id").getAsLong());
        c.addProperty("type", type);
        c.addProperty("type_id", typeId);
        c.addProperty("date", date);
        c.addProperty("commission", amount);
        c.addProperty("confirmed", confirmed);
        c.addProperty("created", date);
        server.store().insert("micro_broker_commissions", c);
    }

    @Test
    public void ordersMadeThroughTheBrokerAreListed() throws Exception {
        JsonObject b = broker(server, "13900080010", 2, 1, 1);
        // A new user of the store acts as the buyer, so the row can show a name other than the
        // broker's.
        JsonObject buyer = UserRoutes.newUser(server.store());
        buyer.addProperty("name", "孙买家");
        JsonObject order = new JsonObject();
        order.addProperty("user_id", buyer.get("id").getAsLong());
        order.addProperty("micro_broker_id", b.get("id").getAsLong());
        order.addProperty("product_id", 2);
        order.addProperty("order_no", "MB20261217001");
        order.addProperty("status", 1);
        server.store().insert("orders", order);
        MicroBrokenActivity centre = centre().get();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.money) != null);
        centre.findViewById(R.id.money).performClick();
        Micro_brokenOrderActivity orders = open(centre, Micro_brokenOrderActivity.class).get();
        ListView list = (ListView) orders.findViewById(R.id.listview);
        Shop.waitFor("the orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String row = Shop.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("已付定金") && row.contains("订单号MB20261217001") && row.contains("孙买家")
                && row.contains("商务MPV M7 2.4L 七座舒适版"));
    }

    @Test
    public void commissionRatesAreShownByProductLine() throws Exception {
        broker(server, "13900080011", 2, 1, 1);
        MicroBrokenActivity centre = centre().get();
        Shop.waitFor("the broker menu", () -> centre.findViewById(R.id.more) != null);
        centre.findViewById(R.id.more).performClick();
        CommissionRateActivity rates = open(centre, CommissionRateActivity.class).get();
        ListView list = (ListView) rates.findViewById(R.id.list);
        Shop.waitFor("the rates", () -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("城市SUV\n金额:800\n", Shop.texts(list.getAdapter().getView(0, null, list)));
        assertEquals("商务MPV\n占定金百分比:10\n", Shop.texts(list.getAdapter().getView(1, null, list)));
    }

    /** The first shown view with that id below the view. */
    static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
