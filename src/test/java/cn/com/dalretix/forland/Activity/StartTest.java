package cn.com.dalretix.forland.Activity;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ShopServer server;

    @Before
    public void server() {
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
        assertEquals("two", main.getSharedPreferences("firsttime", 0).getString("firsttime", ""));
    }

    @Test
    public void laterLaunchRefreshesTheToken() {
        String old = Shop.login("13800000001");
        MainActivity main = Shop.home();
        String token = main.getSharedPreferences("UserToken", 0).getString("Token", "");
        assertNotEquals(old, token);
        assertEquals(Shop.user("13800000001"), server.store().findBy("users", "id", server.store().tokens.get(token)));
    }

    @Test
    public void refreshWithAnUnknownTokenLogsOut() {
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
        Shop.waitFor("profile province", () -> "广东".equals(Shop.user("13800000002").get("province").getAsString()));
        assertEquals("深圳", Shop.user("13800000002").get("city").getAsString());
        assertEquals("深圳", main.getSharedPreferences("Location", 0).getString("cityWeather", ""));
        assertEquals("广东", main.getSharedPreferences("LocationTest", 0).getString("Provice", ""));
    }

    @Test
    public void newerVersionOnTheServerOffersAnUpdate() {
        JsonObject version = server.store().all("app_versions").get(0);
        version.addProperty("version_code", 2);
        version.addProperty("detail", "修复若干问题");
        MainActivity main = Shop.home();
        AppUpdataActivity update = Shop.next(main, AppUpdataActivity.class);
        assertTrue(Shop.texts(update).contains("修复若干问题"));
    }
}
