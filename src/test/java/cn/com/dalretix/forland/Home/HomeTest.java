/*
 * Robolectric tests of the Home tab against the stub server: the carousel, the shortcut cards that
 * switch tabs, the tiles that start screens, and the WeChat and parts-store popups. Each test
 * starts from home(), which waits until the shortcut cards exist, then taps views and reads the
 * next started intent, the latest popup window or the latest toast. Gated tiles lead to the login
 * screen when logged out and to their own screens after Shop.login. The smart-car tile builds a
 * partner URL from the bound phone, or opens phone binding when there is no phone.
 */
package cn.com.dalretix.forland.Home;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.CommonView.MyImgScroll;
import cn.com.dalretix.forland.Micro_broker.MicroBrokenActivity;
import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.News.NewsListActivity;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.Personal.PhoneBangdingActivity;
import cn.com.dalretix.forland.ProductShow.ProductShowActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.SecondHandCar.SecondActivity;
import cn.com.dalretix.forland.Service.FreeTestDriveActivity;
import cn.com.dalretix.forland.Service.OnekeywarrantyActivity;
import cn.com.dalretix.forland.Shop;
import cn.com.dalretix.forland.allience.AllienceListActivity;
import cn.com.dalretix.forland.mall.CarDetailActivity;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ShopServer server;

    @Before
    public void server() {
        server = Shop.server();
        // Granted up front, so MainActivity's permission request is not among the started screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
    }

    /** A later launch, once Home's shortcut cards are on screen. */
    private static MainActivity home() {
        MainActivity main = Shop.home();
        // Waits for both try1 and zhihui, the first and last gated tiles, before any test taps
        // them.
        Shop.waitFor("the shortcut cards", () -> main.findViewById(R.id.try1) != null && main.findViewById(R.id.zhihui) != null);
        return main;
    }

    /** Taps a tile and returns the class of the screen it starts. */
    private static String tap(MainActivity main, int tile) {
        main.findViewById(tile).performClick();
        // Takes the next started intent off the queue, so each call sees only what that tap
        // started; null means nothing was started.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Gives the fully qualified class name, to compare with Class.getName().
        return next == null ? null : next.getComponent().getClassName();
    }

    private static PopupWindow popup() {
        // The latest popup in the whole application, so tests fetch it again after each tap.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void carouselShowsTheFeaturedCarsAndOpensOne() {
        MainActivity main = home();
        MyImgScroll carousel = (MyImgScroll) main.findViewById(R.id.myImageScroll);
        // The carousel adapter must hold four pages.
        assertEquals(4, carousel.getAdapter().getCount());
        carousel.getChildAt(0).performClick();
        CarDetailActivity detail = Shop.next(main, CarDetailActivity.class);
        String name = server.store().byId("products", 1).get("name").getAsString();
        // The first carousel page must be product 1, passed in a CarsBean extra and shown on the
        // detail screen.
        assertEquals(name, ((CarsBean) detail.getIntent().getSerializableExtra("detail")).carProductBean.name);
        Shop.waitFor("the car's detail", () -> Shop.texts(detail).contains(name));
    }

    @Test
    public void shortcutsSwitchToTheMallDealersAndServiceProvidersTabs() {
        MainActivity main = home();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_menu);
        // The mall shortcut checks the tab button that has the same id.
        main.findViewById(R.id.shangcheng).performClick();
        assertEquals(R.id.shangcheng, tabs.getCheckedRadioButtonId());

        // The dealers and service-provider shortcuts both check the wangdian tab; which sub-tab is
        // active is read from its text colour.
        main.findViewById(R.id.jinxiaos).performClick();
        assertEquals(R.id.wangdian, tabs.getCheckedRadioButtonId());
        Shop.waitFor("the dealers tab", () -> selected(main, R.id.text_jss));

        main.findViewById(R.id.wufus).performClick();
        Shop.waitFor("the service providers tab", () -> selected(main, R.id.tetx_fws));
        // Switching to service providers must deselect the dealers sub-tab.
        assertFalse(selected(main, R.id.text_jss));
    }

    @Test
    public void serviceProvidersShortcutFirstOpensTheServiceProvidersTab() {
        // Tapping the service-provider shortcut straight from Home, without the dealers step, must
        // still select that sub-tab.
        MainActivity main = home();
        main.findViewById(R.id.wufus).performClick();
        assertEquals(R.id.wangdian, ((RadioGroup) main.findViewById(R.id.tab_menu)).getCheckedRadioButtonId());
        Shop.waitFor("the service providers tab", () -> selected(main, R.id.tetx_fws));
        assertFalse(selected(main, R.id.text_jss));
    }

    private static boolean selected(MainActivity main, int tabText) {
        TextView t = (TextView) main.findViewById(tabText);
        // A tab counts as selected when its text has the titlered colour; a missing view counts as
        // not selected.
        return t != null && t.getCurrentTextColor() == Color.parseColor(main.getString(R.color.titlered));
    }

    @Test
    public void tilesOpenTheirScreensAndLoggedOutTheLoginScreen() {
        MainActivity main = home();
        assertEquals(ProductShowActivity.class.getName(), tap(main, R.id.chan));
        assertEquals(NewsListActivity.class.getName(), tap(main, R.id.news));
        assertEquals(AllienceListActivity.class.getName(), tap(main, R.id.Rl_allience));
        // When logged out, each of these five tiles must start LoginActivity.
        for (int tile : new int[]{R.id.try1, R.id.onekey, R.id.ers, R.id.weike, R.id.zhihui}) {
            assertEquals(LoginActivity.class.getName(), tap(main, tile));
        }
    }

    @Test
    public void loggedInTheGatedTilesOpenTheirScreens() {
        Shop.login("13900050011");
        MainActivity main = home();
        main.findViewById(R.id.try1).performClick();
        Intent drive = shadowOf(main).getNextStartedActivity();
        assertEquals(FreeTestDriveActivity.class.getName(), drive.getComponent().getClassName());
        // From Home, the test-drive intent carries the literal string "null" as id and name.
        assertEquals("null", drive.getStringExtra("id"));
        assertEquals("null", drive.getStringExtra("name"));
        assertEquals(OnekeywarrantyActivity.class.getName(), tap(main, R.id.onekey));
        assertEquals(SecondActivity.class.getName(), tap(main, R.id.ers));
        assertEquals(MicroBrokenActivity.class.getName(), tap(main, R.id.weike));
    }

    @Test
    public void onlineServiceLaunchesWeChatOrSaysItIsMissing() {
        MainActivity main = home();
        main.findViewById(R.id.online).performClick();
        // When WeChat is not installed, confirming shows the not-detected toast; cancel must then
        // close the popup.
        popup().getContentView().findViewById(R.id.queding).performClick();
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        popup().getContentView().findViewById(R.id.quxiao).performClick();
        assertFalse(popup().isShowing());

        // Once a package with that name is installed, the same confirm must launch its LauncherUI
        // and close the popup.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(wechat);
        main.findViewById(R.id.online).performClick();
        PopupWindow online = popup();
        online.getContentView().findViewById(R.id.queding).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        assertEquals("com.tencent.mm.ui.LauncherUI", intent.getComponent().getClassName());
        assertFalse(online.isShowing());
    }

    @Test
    public void partsStorePopupOpensTheStoreOrCloses() {
        MainActivity main = home();
        main.findViewById(R.id.peijian).performClick();
        // Cancel closes the popup and starts nothing; a second open and confirm must start a VIEW
        // intent for the store URL.
        popup().getContentView().findViewById(R.id.quxiao).performClick();
        assertFalse(popup().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.peijian).performClick();
        popup().getContentView().findViewById(R.id.queding).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://store.example"), intent.getData());
    }

    @Test
    public void smartCarOpensThePartnerSiteWithTheBoundPhone() {
        Shop.login("13900050012");
        MainActivity main = home();
        main.findViewById(R.id.zhihui).performClick();
        WisdomCarActivity site = Shop.next(main, WisdomCarActivity.class);
        String url = site.getIntent().getStringExtra("url");
        // The URL carries the bound phone as aa and cc, and bb between them is not checked. The
        // WebView must load exactly this URL, and the tile must be enabled again afterwards.
        assertTrue(url, url.startsWith("http://partner.example/resources/weixin/regist_login.html?aa=13900050012&bb="));
        assertTrue(url, url.endsWith("&cc=13900050012"));
        assertEquals(url, shadowOf((WebView) site.findViewById(R.id.web)).getLastLoadedUrl());
        assertTrue(main.findViewById(R.id.zhihui).isEnabled());
    }

    @Test
    public void homeViewIsMadeAgainAfterADetach() {
        MainActivity main = home();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment homeTab = fm.findFragmentById(R.id.framelayout_main);
        // Detaching and then attaching the Home fragment rebuilds its view; the news must appear
        // again in the new view.
        fm.beginTransaction().detach(homeTab).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(homeTab).commit();
        fm.executePendingTransactions();
        Shop.waitFor("Home's news again", () -> Shop.texts(main).contains("年度经销商大会在杭州召开"));
    }

    @Test
    public void smartCarWithoutAPhoneOpensPhoneBinding() {
        Shop.login("13900050013");
        JsonObject user = Shop.user("13900050013");
        // Blanking the server-side user's phone must send the smart-car tile to phone binding.
        user.addProperty("phone", "");
        MainActivity main = home();
        main.findViewById(R.id.zhihui).performClick();
        Shop.next(main, PhoneBangdingActivity.class);
    }
}
