/*
 * Robolectric tests of the Me tab and the account screens against the stub shop server: login by
 * SMS code and by WeChat, profile editing and logout, binding a phone or WeChat to an account,
 * member levels and points, the code button's countdown, loading dialogs after failed loads,
 * EventBus unregistering and the dealer picker. Tests reach the app through shared helpers: meTab
 * builds the main screen as a later launch would, tap clicks a view by its text, askCode passes
 * the captcha, and weChatReplies plays WeChat's answer into WXEntryActivity. Results are read both
 * from the screens and from the server's store, whose user objects the tests also edit to set up a
 * case. meTab and tap are public and are also used by the order tests.
 */
package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.com.dalretix.forland.Activity.LoadingActiviy;
import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import cn.com.dalretix.forland.wxapi.WXEntryActivity;
import de.greenrobot.event.EventBus;
import stub.server.ShopServer;
import stub.server.UserRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    /**
     * The phone used for the SMS login, the phone bind and the logged-in cases.
     */
    private static final String PHONE = "13900070001";
    private ShopServer server;

    @Before
    public void server() {
        server = Shop.server();
        // The spinner picks as on a device: onItemSelected gets the shown row.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinner() {
        // Cleared after each test so the real spinner selection does not stay set for tests that
        // run later.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A later launch, on the Me tab; the controller lets a test bring the screen back. */
    public static ActivityController<MainActivity> meTab() {
        // The first-time flag is set to two, so the loading screen goes on to the main screen; its
        // next started intent then builds MainActivity, and checking the me radio button switches
        // to the Me tab.
        RuntimeEnvironment.getApplication().getSharedPreferences("firsttime", 0).edit()
                .putString("firsttime", "two").commit();
        LoadingActiviy loading = Robolectric.buildActivity(LoadingActiviy.class).setup().get();
        // Waits until the loading screen has started its next activity, whose intent is taken
        // below.
        Shop.waitFor("the main screen", () -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup();
        ((RadioButton) main.get().findViewById(R.id.me)).setChecked(true);
        // Tests pause and resume this controller to make the tab load again, for instance after a
        // login or logout.
        return main;
    }

    /** Clicks the shown view below root whose text is the given one. */
    public static boolean tap(View root, String text) {
        // The search is depth first in child order and stops at the first shown TextView, buttons
        // included, with exactly that text; the result is performClick's, and false means no such
        // view was found, which callers assert against.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sending a code first opens a captcha dialog, taken here as the latest dialog, and tapping
     * its 验证 button lets the request go on.
     */
    private static void askCode(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.phoneno)).setText(phone);
        screen.findViewById(R.id.yanzhenma).performClick();
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(tap(captcha.getWindow().getDecorView(), "验证"));
    }

    private String code(String phone) {
        // findBy gives null while the server holds no code for the phone, so tests wait for the
        // code before reading it.
        return server.store().findBy("sms_codes", "phone", phone).get("code").getAsString();
    }

    /** Makes the package manager know the package (WeChat, a map app). */
    public static void installed(String pkg) {
        // Both the package and its application info carry the name, so a lookup by package name
        // finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's reply to the last authorisation request the server gave parameters for. */
    private WXEntryActivity weChatReplies(int errCode, String code) {
        // The state must match one the server issued, so it is taken from the last stored row;
        // with no row get(size - 1) throws, which is why tests that skip the app's WeChat request
        // insert a state themselves.
        List<JsonObject> states = server.store().all("wechat_states");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = states.get(states.size() - 1).get("state").getAsString();
        Bundle extras = new Bundle();
        // toBundle writes the response into the extras the way the WeChat SDK hands it to the
        // entry screen.
        resp.toBundle(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    private static String token() {
        // Yes is the default when no token is stored, so tests compare with it to show that nobody
        // is logged in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserToken", 0).getString("Token", "Yes");
    }

    @Test
    public void phoneAndSmsCodeLoginShowsTheProfileAndCounters() {
        ActivityController<MainActivity> c = meTab();
        MainActivity main = c.get();
        Shop.waitFor("the Me tab logged out", () -> main.findViewById(R.id.login) != null && main.findViewById(R.id.login).isShown());
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Shop.next(main, LoginActivity.class);
        askCode(login, PHONE);
        Button send = (Button) login.findViewById(R.id.yanzhenma);
        // The send button's text turning to the countdown shows the code was requested, so the
        // server now holds it.
        Shop.waitFor("the countdown", () -> send.getText().toString().startsWith("等待"));
        ((EditText) login.findViewById(R.id.psw)).setText(code(PHONE));
        login.findViewById(R.id.login).performClick();
        Shop.waitFor("the login screen to close", login::isFinishing);

        // One row of each kind is owned by the new user; every field is set to 1 whichever the
        // collection uses, so each of the three counters should read 1.
        for (String collection : new String[]{"product_favorites", "dealer_favorites", "carts"}) {
            JsonObject mine = new JsonObject();
            mine.add("user_id", Shop.user(PHONE).get("id"));
            for (String field : new String[]{"product_id", "dealer_id", "sku_id", "product_num"}) {
                mine.addProperty(field, 1);
            }
            server.store().insert(collection, mine);
        }
        // Pausing and resuming makes the tab load the profile and counters again after the login
        // and the inserts.
        c.pause().resume();
        Shop.waitFor("the profile", () -> Shop.texts(main).contains(PHONE));
        int[] counters = {R.id.te1, R.id.te2, R.id.te3};
        Shop.waitFor("the counters", () -> java.util.Arrays.stream(counters).allMatch(
                id -> "1".equals(((TextView) main.findViewById(id)).getText().toString())));
        String shown = Shop.texts(main);
        // A new account is an ordinary member at 0 of 5000 points, 5000 short of the next level.
        assertTrue(shown, shown.contains("普通会员") && shown.contains("0/5000") && shown.contains("还差5000点成长值升级至白银级会员"));
    }

    @Test
    public void loginMistakesGiveTheCodesMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.phoneno);
        // Seven digits keep the send button off, and an empty code keeps login off.
        phone.setText("1390007");
        assertFalse("send needs 11 characters", login.findViewById(R.id.yanzhenma).isEnabled());
        assertFalse("login needs a code", login.findViewById(R.id.login).isEnabled());

        // Eleven characters enable sending, but the letter makes the number fail its format check.
        askCode(login, "1390007000x");
        Shop.waitFor("the refusal", () -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));

        askCode(login, PHONE);
        Shop.waitFor("the code", () -> server.store().findBy("sms_codes", "phone", PHONE) != null);
        ((EditText) login.findViewById(R.id.psw)).setText("000000".equals(code(PHONE)) ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        Shop.waitFor("the failure", () -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("Yes", token());
    }

    @Test
    public void weChatLoginStoresTheTokenAndShowsTheProfile() {
        // Without the installed package the app reports that WeChat is missing, as the next test
        // shows.
        installed("com.tencent.mm");
        MainActivity main = meTab().get();
        Shop.waitFor("the Me tab logged out", () -> main.findViewById(R.id.login) != null && main.findViewById(R.id.login).isShown());
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Shop.next(main, LoginActivity.class);
        login.findViewById(R.id.weixin).performClick();
        // The login screen closes once it hands the request to WeChat.
        Shop.waitFor("the request to WeChat", login::isFinishing);

        WXEntryActivity entry = weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-user-7");
        Shop.waitFor("the WeChat login", entry::isFinishing);
        // The server stores the code it was given as the new user's WeChat open id, and its token
        // map points the stored token at that user.
        JsonObject user = server.store().findBy("users", "wechat_openid", "wx-user-7");
        assertEquals(user.get("id").getAsLong(), (long) server.store().tokens.get(token()));
        Shop.waitFor("the profile", () -> Shop.texts(main).contains("微信用户"));
    }

    @Test
    public void weChatMissingOrCancelledLogsNobodyIn() {
        // No package is installed yet, so the tap only shows the missing WeChat toast.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weixin).performClick();
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());

        installed("com.tencent.mm");
        // No request went to WeChat here, so a state row is stored for weChatReplies to use.
        server.store().insert("wechat_states", new JsonObject()).addProperty("state", "st1");
        // A cancel finishes the entry screen straight away; an empty code in an OK reply then gets
        // the failure toast and stores no token.
        WXEntryActivity entry = weChatReplies(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(entry.isFinishing());
        weChatReplies(BaseResp.ErrCode.ERR_OK, "");
        Shop.waitFor("the failure", () -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Yes", token());
    }

    @Test
    public void editingTheProfileSavesItAndLoggingOutShowsTheLoggedOutTab() {
        Shop.login(PHONE);
        JsonObject u = Shop.user(PHONE);
        // Profile fields are set on the stored user directly, and the form is checked to load
        // them, with the region shown as province and city joined.
        u.addProperty("nickname", "老王");
        u.addProperty("gender", "2");
        u.addProperty("province", "广东");
        u.addProperty("city", "深圳");
        ActivityController<MainActivity> c = meTab();
        MainActivity main = c.get();
        Shop.waitFor("the profile", () -> Shop.texts(main).contains("老王"));
        main.findViewById(R.id.sub_content).performClick();
        UserDetailActivity detail = Shop.next(main, UserDetailActivity.class);
        EditText nick = (EditText) detail.findViewById(R.id.nickname_input);
        EditText region = (EditText) detail.findViewById(R.id.address_input1);
        Shop.waitFor("the form", () -> "老王".equals(nick.getText().toString()));
        assertEquals("广东深圳", region.getText().toString());
        nick.setText("小王");
        ((EditText) detail.findViewById(R.id.name_input)).setText("王小明");
        ((EditText) detail.findViewById(R.id.address_input)).setText("长安街1号");
        ((Spinner) detail.findViewById(R.id.Spinner_type)).setSelection(0);
        // The region field opens a picker popup whose confirm button is expected to give 北京 for
        // both province and city.
        region.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("北京", region.getText().toString());
        // With real spinner selection the pick settles later, so the test waits for position 0
        // before saving.
        Shop.waitFor("the choice", () -> ((Spinner) detail.findViewById(R.id.Spinner_type)).getSelectedItemPosition() == 0);
        detail.findViewById(R.id.baocun).performClick();
        Shop.waitFor("the save", detail::isFinishing);
        // Spinner position 0 is saved as gender 1, replacing the 2 set above.
        assertEquals("小王|王小明|1|长安街1号|北京|北京", String.join("|", u.get("nickname").getAsString(), u.get("name").getAsString(),
                u.get("gender").getAsString(), u.get("address").getAsString(), u.get("province").getAsString(), u.get("city").getAsString()));
        Shop.waitFor("the refreshed profile", () -> Shop.texts(main).contains("小王"));

        main.findViewById(R.id.sub_content).performClick();
        UserDetailActivity again = Shop.next(main, UserDetailActivity.class);
        // Logging out clears the token at once; the resume then shows the logged-out tab.
        again.findViewById(R.id.tuichu).performClick();
        assertEquals("Yes", token());
        c.pause().resume();
        Shop.waitFor("the Me tab logged out", () -> main.findViewById(R.id.login) != null && main.findViewById(R.id.login).isShown());
    }

    @Test
    public void bindingAPhoneToAWeChatAccount() {
        // A user bound by WeChat only, bound_types 2, is logged in by writing a token for it
        // straight into the preferences.
        JsonObject u = UserRoutes.newUser(server.store());
        u.addProperty("bound_types", 2);
        RuntimeEnvironment.getApplication().getSharedPreferences("UserToken", 0).edit().putString("Token", server.newToken(u)).commit();
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        detail.findViewById(R.id.account_input).performClick();
        bangdingActivity bindings = Shop.next(detail, bangdingActivity.class);
        Shop.waitFor("WeChat bound", () -> "已绑定".equals(((TextView) bindings.findViewById(R.id.weixin)).getText().toString()));
        bindings.findViewById(R.id.shouji).performClick();
        PhoneBangdingActivity bind = Shop.next(bindings, PhoneBangdingActivity.class);
        askCode(bind, PHONE);
        Shop.waitFor("the code", () -> server.store().findBy("sms_codes", "phone", PHONE) != null);
        EditText code = (EditText) bind.findViewById(R.id.psw);
        // A wrong code first gives the bind failure, then the real code binds the phone and
        // bound_types goes from 2 to 3.
        code.setText("000000".equals(code(PHONE)) ? "111111" : "000000");
        bind.findViewById(R.id.login).performClick();
        Shop.waitFor("the failure", () -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(code(PHONE));
        bind.findViewById(R.id.login).performClick();
        Shop.waitFor("the bind", bind::isFinishing);
        assertEquals(PHONE, u.get("phone").getAsString());
        assertEquals(3, u.get("bound_types").getAsInt());
    }

    @Test
    public void bindingWeChatToAPhoneAccount() {
        installed("com.tencent.mm");
        Shop.login(PHONE);
        // Another user already holds this open id, so an OK reply with it while logged in by phone
        // is refused as a bind.
        UserRoutes.newUser(server.store()).addProperty("wechat_openid", "wx-taken");
        server.store().insert("wechat_states", new JsonObject()).addProperty("state", "st1");
        weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-taken");
        Shop.waitFor("the refusal", () -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        bangdingActivity bindings = Robolectric.buildActivity(bangdingActivity.class).setup().get();
        TextView phone = (TextView) bindings.findViewById(R.id.shouji);
        // The phone row shows the bound number and is disabled.
        Shop.waitFor("the phone bound", () -> PHONE.equals(phone.getText().toString()) && !phone.isEnabled());
        bindings.findViewById(R.id.weixin).performClick();
        weixinBangdingActivity bind = Shop.next(bindings, weixinBangdingActivity.class);
        bind.findViewById(R.id.weixin).performClick();
        // The bind screen closes after handing the request to WeChat; the reply then stores the
        // new open id on the logged-in user, taking bound_types to 3.
        Shop.waitFor("the request to WeChat", bind::isFinishing);
        weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-user-8");
        Shop.waitFor("the bind", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wx-user-8", Shop.user(PHONE).get("wechat_openid").getAsString());
        assertEquals(3, Shop.user(PHONE).get("bound_types").getAsInt());
    }

    @Test
    public void levelAndPointsPickTheNextTarget() {
        Shop.login(PHONE);
        JsonObject u = Shop.user(PHONE);
        // Each level has a target: level 2 at 9000 points shows 9000/15000 and 6000 short, level 3
        // at 20000 shows 20000/38000 and 18000 short.
        u.addProperty("level", 2);
        u.addProperty("points", 9000);
        u.addProperty("is_member", true);
        MainActivity main = meTab().get();
        Shop.waitFor("the profile", () -> Shop.texts(main).contains("9000/15000"));
        assertTrue(Shop.texts(main).contains("白银会员") && Shop.texts(main).contains("还差6000点成长值升级至黄金级会员"));
        assertTrue(main.findViewById(R.id.vipimage).isShown());
        assertFalse(main.findViewById(R.id.vipwei).isShown());
        u.addProperty("level", 3);
        u.addProperty("points", 20000);
        // Posting firstEvent update makes the tab reload the edited user.
        de.greenrobot.event.EventBus.getDefault().post(new cn.com.dalretix.forland.Model.firstEvent("update"));
        Shop.waitFor("the reloaded profile", () -> Shop.texts(main).contains("20000/38000"));
        assertTrue(Shop.texts(main).contains("黄金会员") && Shop.texts(main).contains("还差18000点成长值升级至钻石级会员"));
        // At level 4 the target stays 38000, the shortfall shows 0 instead of -2000, and the
        // progress bar is no wider than its full-length track.
        u.addProperty("level", 4);
        u.addProperty("points", 40000);
        EventBus.getDefault().post(new firstEvent("update"));
        Shop.waitFor("the diamond profile", () -> Shop.texts(main).contains("40000/38000"));
        assertTrue(Shop.texts(main).contains("还差0点成长值升级至钻石级会员"));
        View bar = main.findViewById(R.id.short1);
        assertTrue(bar.getLayoutParams().width <= main.findViewById(R.id.long1).getWidth());
    }

    @Test
    public void loggedOutMeTabSendsTheCartToLoginAndShowsAboutAndHelp() {
        // Logged out, the cart button leads to the login screen, and about leads to the help
        // screen and from there to the about and feedback screens.
        MainActivity main = meTab().get();
        Shop.waitFor("the Me tab logged out", () -> main.findViewById(R.id.about) != null && main.findViewById(R.id.about).isShown());
        main.findViewById(R.id.gouwu).performClick();
        Shop.next(main, LoginActivity.class);
        main.findViewById(R.id.about).performClick();
        AboutOrHelpActivity help = Shop.next(main, AboutOrHelpActivity.class);
        assertTrue(Shop.texts(help).contains("版本号 V1.0"));
        help.findViewById(R.id.about).performClick();
        assertTrue(Shop.texts(Shop.next(help, AboutActivity.class)).contains("关于我们"));
        help.findViewById(R.id.fankui).performClick();
        assertTrue(Shop.texts(Shop.next(help, YijianActivity.class)).contains("意见反馈"));
    }

    @Test
    public void codeButtonsStayOffWhileTheCountdownRuns() {
        // Both screens with a code button are checked the same way.
        for (Class<? extends Activity> type : Arrays.asList(LoginActivity.class, PhoneBangdingActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            askCode(screen, PHONE);
            Button send = (Button) screen.findViewById(R.id.yanzhenma);
            Shop.waitFor("the countdown", () -> send.getText().toString().startsWith("等待"));
            assertFalse(type.getSimpleName(), send.isEnabled());
            // Thirty seconds of main looper time must be enough for the countdown to end and for
            // the button to return to its first text and turn on.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertTrue("发送验证码".equals(send.getText().toString()) && send.isEnabled());
        }
    }

    @Test
    public void weChatBindWithNoReplyIsShownAsFailed() {
        installed("com.tencent.mm");
        Shop.login(PHONE);
        server.store().insert("wechat_states", new JsonObject()).addProperty("state", "st1");
        // The bind route fails, so even with an OK reply the entry screen finishes and the failure
        // is shown.
        server.fail("/api/app/user/oauth_bind_wechat_open_app");
        WXEntryActivity entry = weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-user-9");
        Shop.waitFor("the failure", () -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(entry.isFinishing());
    }

    /** Waits until a loading dialog has been shown and none is showing any more. */
    private static void loadingEnds(String where) {
        // Requiring that one has been shown keeps this from passing before loading even starts.
        Shop.waitFor(where, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetLoadDialog)
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SweetLoadDialog && d.isShowing()));
    }

    @Test
    public void aProfileThatCannotLoadClosesTheLoadingDialogs() {
        Shop.login(PHONE);
        // The profile route fails, so both the Me tab and the profile screen must still close
        // their loading dialogs; the tab also shows the network failure toast.
        server.fail("/api/app/user/user_get");
        meTab();
        loadingEnds("the Me tab's loading dialog to close");
        assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(UserDetailActivity.class).setup();
        loadingEnds("the profile screen's loading dialog to close");
    }

    @Test
    public void closedScreensLeaveTheEventBus() {
        ActivityController<MainActivity> main = meTab();
        // Idling lets the fragments attach before the Me fragment is looked up.
        shadowOf(getMainLooper()).idle();
        Fragment me = main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonalFragment).findFirst().get();
        ActivityController<UserDetailActivity> detail = Robolectric.buildActivity(UserDetailActivity.class).setup();
        // Both screens run the full teardown, after which neither the Me fragment nor the profile
        // screen may stay registered.
        main.pause().stop().destroy();
        detail.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(me));
        assertFalse(EventBus.getDefault().isRegistered(detail.get()));
    }

    /** The region picker's choice, as popwindow_location stores and announces it. */
    private static void pick(String province, String city) {
        // The key Provice is written as it stands; posting LocationTest tells the listening screen
        // to read the choice.
        RuntimeEnvironment.getApplication().getSharedPreferences("LocationTest", 0).edit()
                .putString("Provice", province).putString("city", city).commit();
        EventBus.getDefault().post(new firstEvent("LocationTest"));
    }

    @Test
    public void dealerPickerFollowsTheCityAfterAReturnAndGivesTheRowTapped() throws InterruptedException {
        ActivityController<UserJxsActivity> c = Robolectric.buildActivity(UserJxsActivity.class).setup();
        ListView list = (ListView) c.get().findViewById(R.id.location);
        // Beijing, before any pick, is expected to list 2 dealers.
        Shop.waitFor("Beijing's dealers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The screen is left and returned to before picking, so the picks check that it still
        // follows the city.
        c.pause().stop().restart().resume();
        pick("广东", "深圳");
        Shop.waitFor("Shenzhen's dealers", () -> list.getAdapter().getCount() == 4);
        pick("广东", "广州");
        CountDownLatch fetched = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so when the latch counts down,
        // any AsyncTask work queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(30, TimeUnit.SECONDS));
        String shown = Shop.texts(list.getAdapter().getView(3, null, list));
        // Row 3 is read and tapped, and the dealer sent back under detial must be the one whose
        // name that row shows.
        list.performItemClick(null, 3, 3);
        DealerBean chosen = (DealerBean) shadowOf(c.get()).getResultIntent().getSerializableExtra("detial");
        assertTrue(shown, shown.contains(chosen.name));
    }
}
