/*
 * Robolectric tests of app start-up against the stub shop server that is set up before each test.
 * The tests cover a first launch through the loading screen and guide pager to Home, later
 * launches that refresh the stored token, tab switching, storing a location fix, update offers,
 * and handling of network state and failed requests. Each test drives activities through the Shop
 * helpers, waits on conditions with waitFor, and checks the result in shared preferences, the
 * server's store, toasts or started intents.
 */
package cn.com.dalretix.forland.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import de.greenrobot.event.EventBus;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ShopServer server;

    @Before
    public void server() {
        // The server handle is kept so that tests can read and change its store data or make
        // endpoints fail.
        server = Shop.server();
    }

    @Test
    public void firstLaunchGoesThroughTheGuideToHomeWithServerData() {
        LoadingActiviy loading = Robolectric.buildActivity(LoadingActiviy.class).setup().get();
        GuidePagerActivity guide = Shop.next(loading, GuidePagerActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        guide.findViewById(R.id.tiyan).performClick();
        MainActivity main = Shop.next(guide, MainActivity.class);
        Shop.waitFor("news and temperature on Home",
                () -> Shop.texts(main).contains("年度经销商大会在杭州召开") && Shop.texts(main).contains("21℃"));
        // Going through the guide leaves the firsttime preference holding "two".
        assertEquals("two", main.getSharedPreferences("firsttime", 0).getString("firsttime", ""));
    }

    @Test
    public void laterLaunchRefreshesTheToken() {
        // login returns the token stored before Home opens, and the refresh must replace it with a
        // new token.
        String old = Shop.login("13800000001");
        MainActivity main = Shop.home();
        String token = main.getSharedPreferences("UserToken", 0).getString("Token", "");
        assertNotEquals(old, token);
        // The server's token map gives the user id for the new token, and the user row with that
        // id must equal the logged-in user.
        assertEquals(Shop.user("13800000001"), server.store().findBy("users", "id", server.store().tokens.get(token)));
    }

    @Test
    public void refreshWithAnUnknownTokenLogsOut() {
        // A token the server does not know; after start-up the preference must hold "Yes" in place
        // of it.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserToken", 0).edit().putString("Token", "stale").commit();
        MainActivity main = Shop.home();
        assertEquals("Yes", main.getSharedPreferences("UserToken", 0).getString("Token", ""));
    }

    @Test
    public void tabsShowTheirFragments() {
        MainActivity main = Shop.home();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_menu);
        ((RadioButton) tabs.getChildAt(1)).setChecked(true);
        Shop.waitFor("the mall's products", () -> Shop.texts(main).contains(
                server.store().byId("products", 1).get("name").getAsString()));
        ((RadioButton) tabs.getChildAt(3)).setChecked(true);
        Shop.waitFor("the Me tab logged out", () -> main.findViewById(R.id.login) != null
                && main.findViewById(R.id.login).isShown());
    }

    @Test
    public void locationFixIsStoredAndFillsAnEmptyProfile() {
        Shop.login("13800000002");
        MainActivity main = Shop.home();
        // Waits until the server-side profile gets the province from the fix, then checks the city
        // and the two location preference files.
        Shop.waitFor("profile province", () -> "广东".equals(Shop.user("13800000002").get("province").getAsString()));
        assertEquals("深圳", Shop.user("13800000002").get("city").getAsString());
        assertEquals("深圳", main.getSharedPreferences("Location", 0).getString("cityWeather", ""));
        assertEquals("广东", main.getSharedPreferences("LocationTest", 0).getString("Provice", ""));
    }

    @Test
    public void newerVersionOnTheServerOffersAnUpdate() {
        // Raising the first stored version's version_code to 2 makes Home open the update screen
        // with the server's detail text.
        JsonObject version = server.store().all("app_versions").get(0);
        version.addProperty("version_code", 2);
        version.addProperty("detail", "修复若干问题");
        MainActivity main = Shop.home();
        AppUpdataActivity update = Shop.next(main, AppUpdataActivity.class);
        assertTrue(Shop.texts(update).contains("修复若干问题"));
    }

    /**
     * The toast text that the failure tests expect.
     */
    private static final String OFFLINE = "网络连接失败,请检查网络";

    @Test
    public void updateOpensTheDownloadInTheBrowserThePhoneHas() {
        JsonObject version = server.store().all("app_versions").get(0);
        version.addProperty("version_code", 2);
        AppUpdataActivity update = Shop.next(Shop.home(), AppUpdataActivity.class);
        Uri apk = Uri.parse(version.get("url").getAsString());
        // Registers an activity that resolves the VIEW intent for the APK URL and turns on
        // activity checking, so a start that nothing resolves would fail; the tap must start a
        // VIEW intent for that same URI.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.mozilla.firefox";
        browser.activityInfo.name = "org.mozilla.firefox.App";
        shadowOf(update.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, apk), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        update.findViewById(R.id.update).performClick();
        assertEquals(apk, shadowOf(update).getNextStartedActivity().getData());
    }

    @Test
    public void wifiOnlyTabletStartsOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected while mobile has no network info; start-up must show no toast at all.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Shop.home();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedTokenRefreshKeepsTheToken() {
        String token = Shop.login("13800000003");
        // With the refresh endpoint failing, the token stored by login must be left unchanged.
        server.fail("/api/app/user/refresh");
        MainActivity main = Shop.home();
        assertEquals(token, main.getSharedPreferences("UserToken", 0).getString("Token", ""));
    }

    @Test
    public void failedStartLoadsSaySoAndStillOpenHome() {
        // Both start-up loads fail; the offline toast is shown and Home is still reached.
        server.fail("/api/app/mall/product_mastersku_get_all");
        server.fail("/api/app/mall/news_get_all");
        Shop.home();
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedGuideLoadSaysSoAndTheButtonTriesAgain() {
        // The guide's news load fails: tapping shows the offline toast and leaves the button
        // enabled. Shop.server() is then called again before the second tap, which must lead to
        // MainActivity.
        server.fail("/api/app/mall/news_get_all");
        GuidePagerActivity guide = Shop.next(Robolectric.buildActivity(LoadingActiviy.class).setup().get(), GuidePagerActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        View tiyan = guide.findViewById(R.id.tiyan);
        tiyan.performClick();
        Shop.waitFor("the failure told", () -> OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(tiyan.isEnabled());
        Shop.server();
        tiyan.performClick();
        Shop.next(guide, MainActivity.class);
    }

    @Test
    public void fixWithoutACityKeepsThePlaceholder() {
        // An empty city in the system property; the finally block clears it so the property does
        // not leak into other tests in the same JVM.
        System.setProperty("forland.location.city", "");
        try {
            MainActivity main = Shop.home();
            Shop.waitFor("the fix", () -> true);
            // The "city" preference must still hold the placeholder value.
            assertEquals("北京", main.getSharedPreferences("Location", 0).getString("city", ""));
        } finally {
            System.clearProperty("forland.location.city");
        }
    }

    @Test
    public void closedMainScreenTakesNoMoreEvents() {
        // Builds MainActivity directly with empty pic and news list extras instead of going
        // through the loading screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("pic", new ArrayList<>()).putExtra("news", new ArrayList<>());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        RadioGroup tabs = (RadioGroup) main.get().findViewById(R.id.tab_menu);
        // After the activity is destroyed, a posted firstEvent must leave the home tab checked.
        main.pause().stop().destroy();
        EventBus.getDefault().post(new firstEvent("shangcheng"));
        assertEquals(R.id.home, tabs.getCheckedRadioButtonId());
    }
}
