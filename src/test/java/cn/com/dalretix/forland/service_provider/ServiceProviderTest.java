/*
 * Robolectric tests open the home screen, wait for the location fix and tap a home tile into the
 * dealers and service-providers tab. From there they check the lists, the city switch, the detail
 * screens, favourites, dial intents and the map screen. Lists are read through their adapters.
 * Expected names come from the records in the stub server's store, so they follow whatever the
 * store holds. Several tests edit the store before opening the tab, so the app loads the changed
 * data.
 */
package cn.com.dalretix.forland.service_provider;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The third tab: dealers and service providers of my city, their details, favourites and the map. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProviderTest {
    /**
     * The stub server that the helpers and tests read from and edit, through its store, to set up
     * data and check the results.
     */
    private ShopServer server;

    @Before
    public void server() {
        // Runs before each test, so every store edit in a test goes to the server obtained here.
        server = Shop.server();
    }

    /** Home, after the location fix (深圳/广东), then the Home tile that leads to the third tab. */
    private MainActivity tab(int tile) {
        MainActivity main = Shop.home();
        // The tile is tapped only after the saved city is 深圳, so the lists load for 深圳 and the
        // expected names hold.
        Shop.waitFor("the location fix", () -> "深圳".equals(main.getSharedPreferences("Location", 0).getString("city", "")));
        main.findViewById(tile).performClick();
        // The null check comes first because providers() returns null until the fragment has been
        // added.
        Shop.waitFor("the third tab", () -> providers(main) != null && providers(main).isVisible());
        return main;
    }

    /**
     * Returns the first ServiceProvidersFragment among the activity's top-level fragments, or null
     * if none has been added yet.
     */
    private static ServiceProvidersFragment providers(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceProvidersFragment) {
                return (ServiceProvidersFragment) f;
            }
        }
        return null;
    }

    private static ListView list(MainActivity main, Class<?> child) {
        // Looks only among the providers fragment's child fragments. A child whose view is not yet
        // created is skipped, so this returns null and names() reads it as blank.
        for (Fragment f : providers(main).getChildFragmentManager().getFragments()) {
            if (child.isInstance(f) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.listview);
            }
        }
        return null;
    }

    /** The names the list shows (blank until it has an adapter). */
    private static String names(MainActivity main, Class<?> child) {
        ListView lv = list(main, child);
        ListAdapter a = lv == null ? null : lv.getAdapter();
        StringBuilder sb = new StringBuilder();
        // Each row is built fresh from the adapter (convertView null), so this reads the adapter's
        // data whether or not the ListView has laid it out. Each name is followed by a newline, so
        // names A and B give "A\nB\n", which is the shape the expected strings are built in.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            sb.append(((TextView) a.getView(i, null, lv).findViewById(R.id.name)).getText()).append('\n');
        }
        return sb.toString();
    }

    /** Taps a view of the row showing that name. */
    private static void tapRow(MainActivity main, Class<?> child, String name, int id) {
        ListView lv = list(main, child);
        // Matches the first row whose name text equals the given name. It throws if there is none,
        // so callers wait for the row first.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                // The click goes to the view the adapter has just built, so it runs whatever
                // listener getView set on that child.
                row.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private String name(String collection, long id) {
        // Reads the name from the stored record by collection and id, so the test data is never
        // spelled out in the tests.
        return server.store().byId(collection, id).get("name").getAsString();
    }

    @Test
    public void dealersOfMyCity() {
        MainActivity main = tab(R.id.jinxiaos);
        // Exact equality checks both the set and the order: dealers 1 to 4 in id order and nothing
        // else.
        Shop.waitFor("the 深圳 dealers", () -> names(main, JingXiaoShangFragment.class).equals(
                name("dealers", 1) + "\n" + name("dealers", 2) + "\n" + name("dealers", 3) + "\n" + name("dealers", 4) + "\n"));
        assertEquals("广东", ((TextView) main.findViewById(R.id.sheng)).getText().toString());
        assertEquals("深圳", ((TextView) main.findViewById(R.id.shi)).getText().toString());
    }

    @Test
    public void serviceProvidersOfMyCityAndHiddenOnesLeftOut() {
        // The provider is marked before the tab opens, so the first load already sees it. Only
        // providers 1 and 2 are expected.
        server.store().byId("service_providers", 3).addProperty("list", false);
        MainActivity main = tab(R.id.wufus);
        Shop.waitFor("the 深圳 service providers", () -> names(main, FuWuShangFragment.class).equals(
                name("service_providers", 1) + "\n" + name("service_providers", 2) + "\n"));
    }

    @Test
    public void changingTheCityReloadsHeaderAndBothLists() {
        MainActivity main = tab(R.id.jinxiaos);
        Shop.waitFor("the 深圳 dealers", () -> names(main, JingXiaoShangFragment.class).contains(name("dealers", 1)));
        // Tapping both sub-tab buttons makes both child fragments get a view. Otherwise names()
        // for the unseen one stays blank.
        main.findViewById(R.id.Jss).performClick();
        main.findViewById(R.id.fws).performClick();
        Shop.waitFor("the 深圳 providers", () -> names(main, FuWuShangFragment.class).contains(name("service_providers", 1)));
        main.findViewById(R.id.allloca).performClick();
        // The popup opened by the allloca tap is the latest popup window Robolectric has recorded.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Province comes before city. pick() waits for each list's adapter before choosing.
        pick((ListView) pop.getContentView().findViewById(R.id.province), "北京");
        pick((ListView) pop.getContentView().findViewById(R.id.city), "北京");
        // Both lists must change to the 北京 records in order: dealers 5 and 6, providers 4 and 5.
        Shop.waitFor("the 北京 lists", () -> names(main, JingXiaoShangFragment.class).equals(
                name("dealers", 5) + "\n" + name("dealers", 6) + "\n")
                && names(main, FuWuShangFragment.class).equals(name("service_providers", 4) + "\n" + name("service_providers", 5) + "\n"));
        assertEquals("北京", ((TextView) main.findViewById(R.id.shi)).getText().toString());
        // The chosen province is saved under the "Provice" key of the Location preferences.
        assertEquals("北京", main.getSharedPreferences("Location", 0).getString("Provice", ""));
    }

    @Test
    public void theTabMadeAgainShowsItsListsAgain() {
        MainActivity main = tab(R.id.jinxiaos);
        main.findViewById(R.id.fws).performClick();
        Shop.waitFor("both lists", () -> names(main, FuWuShangFragment.class).contains(name("service_providers", 1))
                && names(main, JingXiaoShangFragment.class).contains(name("dealers", 1)));
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and reattaching drops and rebuilds the fragment's view. Running the pending
        // transactions after each commit makes the detach finish before the attach.
        fm.beginTransaction().detach(providers(main)).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(providers(main)).commit();
        fm.executePendingTransactions();
        Shop.waitFor("both lists again", () -> names(main, FuWuShangFragment.class).contains(name("service_providers", 1))
                && names(main, JingXiaoShangFragment.class).contains(name("dealers", 1)));
    }

    private static void pick(ListView lv, String text) {
        // The list fills asynchronously, so this waits for an adapter. Items are compared with
        // equals, so each must be a string equal to the text. The click passes a null view, with
        // position i and id i.
        Shop.waitFor(text + " offered", () -> lv.getAdapter() != null);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (text.equals(lv.getAdapter().getItem(i))) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** A dealer's detail from its row. */
    private JingxiaoshangDetailActivity dealer(MainActivity main, long id) {
        // Waits for the row first because tapRow throws when the row is absent.
        Shop.waitFor("the dealers", () -> names(main, JingXiaoShangFragment.class).contains(name("dealers", id)));
        tapRow(main, JingXiaoShangFragment.class, name("dealers", id), R.id.detial);
        return Shop.next(main, JingxiaoshangDetailActivity.class);
    }

    @Test
    public void dealerDetailFavouriteOnAndOff() {
        // Logs in before the screen opens, so the favourite is stored against this user.
        Shop.login("13900100101");
        MainActivity main = tab(R.id.jinxiaos);
        JingxiaoshangDetailActivity detail = dealer(main, 2);
        assertTrue(Shop.texts(detail).contains(server.store().byId("dealers", 2).get("description").getAsString()));
        TextView favorite = (TextView) detail.findViewById(R.id.favorite);
        // a person taps once the screen has read the saved favourites
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Shop.waitFor("the saved favourites read", () -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
        favorite.performClick();
        Shop.waitFor("the favourite added", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one favourite must exist for this user, and it must point at dealer 2.
        List<JsonObject> mine = server.store().findAllBy("dealer_favorites", "user_id", Shop.user("13900100101").get("id"));
        assertEquals(1, mine.size());
        assertEquals(2, mine.get(0).get("dealer_id").getAsInt());
        // The label must read 已收藏 before the second tap, so that the tap removes the favourite
        // instead of adding one.
        Shop.waitFor("the record known", () -> "已收藏".equals(favorite.getText().toString()));
        favorite.performClick();
        Shop.waitFor("the favourite removed", () -> "收藏".equals(favorite.getText().toString()));
        // Checks the whole collection, so removal must leave no favourite rows for anyone.
        assertTrue(server.store().all("dealer_favorites").isEmpty());
    }

    @Test
    public void savedFavouriteShowsAsSavedAndAddingLoggedOutFails() {
        // Seeds a favourite of dealer 1 for user id 999 while nobody is logged in. Adding then
        // fails with 收藏失败, and the store keeps only the seeded record.
        JsonObject fav = new JsonObject();
        fav.addProperty("dealer_id", 1);
        fav.addProperty("user_id", 999);
        server.store().insert("dealer_favorites", fav);
        MainActivity main = tab(R.id.jinxiaos);
        JingxiaoshangDetailActivity detail = dealer(main, 1);
        TextView favorite = (TextView) detail.findViewById(R.id.favorite);
        favorite.performClick();
        Shop.waitFor("the refusal", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().all("dealer_favorites").size());

        Shop.login("13900100102");
        // Looks the seeded favourite up as id 1 and gives it to the user now logged in, so
        // reopening dealer 1 shows it as saved.
        server.store().byId("dealer_favorites", 1).addProperty("user_id", Shop.user("13900100102").get("id").getAsLong());
        // Opens the detail again from the same main screen, which still shows the dealer list.
        JingxiaoshangDetailActivity again = dealer(main, 1);
        Shop.waitFor("already saved", () -> "已收藏".equals(((TextView) again.findViewById(R.id.favorite)).getText().toString()));
    }

    @Test
    public void callingADealerOrAProvider() {
        MainActivity main = tab(R.id.jinxiaos);
        JingxiaoshangDetailActivity detail = dealer(main, 1);
        // Each call removes one recorded intent, so the loop empties the queue and the next intent
        // read is the dial.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // earlier starts (the location permission request)
        }
        detail.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI holds dealer 1's phone number as a tel: URI.
        assertEquals("tel:0755-83000001", dial.getDataString());

        main.findViewById(R.id.fws).performClick();
        Shop.waitFor("the providers", () -> names(main, FuWuShangFragment.class).contains(name("service_providers", 2)));
        // A provider row's setphone button dials straight from the main screen, without opening a
        // detail screen.
        tapRow(main, FuWuShangFragment.class, name("service_providers", 2), R.id.setphone);
        assertEquals("tel:0755-27100002", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void providerDetailAndItsMap() {
        MainActivity main = tab(R.id.wufus);
        Shop.waitFor("the providers", () -> names(main, FuWuShangFragment.class).contains(name("service_providers", 1)));
        tapRow(main, FuWuShangFragment.class, name("service_providers", 1), R.id.detial);
        FuwuDetailActivity detail = Shop.next(main, FuwuDetailActivity.class);
        assertTrue(Shop.texts(detail).contains("服务商详情"));
        assertTrue(Shop.texts(detail).contains("福田区泰然九路21号"));
        // The provider detail hides the favourite button that the dealer detail shows.
        assertEquals(View.GONE, detail.findViewById(R.id.favorite).getVisibility());
        detail.findViewById(R.id.addr).performClick();
        MapActivity map = Shop.next(detail, MapActivity.class);
        // Only the first marker is checked; it belongs to the provider.
        Marker marker = amap(map).getMarkers().get(0);
        assertEquals(name("service_providers", 1), marker.getTitle());
        // BD-09 22.536/114.037 shown as GCJ-02: about 0.006 south and 0.0065 west
        assertEquals(22.530, marker.getPosition().latitude, 0.001);
        assertEquals(114.031, marker.getPosition().longitude, 0.001);
    }

    @Test
    public void dealerOnTheMapAndMyOwnPosition() {
        MainActivity main = tab(R.id.jinxiaos);
        Shop.waitFor("the dealers", () -> names(main, JingXiaoShangFragment.class).contains(name("dealers", 4)));
        tapRow(main, JingXiaoShangFragment.class, name("dealers", 4), R.id.map);
        MapActivity map = Shop.next(main, MapActivity.class);
        AMap amap = amap(map);
        assertEquals(name("dealers", 4), amap.getMarkers().get(0).getTitle());
        // The camera starts centred near dealer 4 at zoom 16.
        assertEquals(22.531, amap.getCameraTarget().latitude, 0.001);
        assertEquals(16f, amap.getZoom(), 0f);
        // Locating adds a second marker for the user's own position and moves the camera to
        // 22.54/114.06.
        map.findViewById(R.id.dingwei).performClick();
        assertEquals(2, amap.getMarkers().size());
        assertEquals(22.54, amap.getCameraTarget().latitude, 0.001);
        assertEquals(114.06, amap.getCameraTarget().longitude, 0.001);
        while (shadowOf(map).getNextStartedActivity() != null) {
            // earlier starts (the location permission request)
        }
        map.findViewById(R.id.daohang).performClick();
        // Nothing is started while no map app is installed.
        assertNull("no map app to navigate with", shadowOf(map).getNextStartedActivity());

        // Registers a package with that name in the shadow package manager, so the app's check for
        // an installed map app succeeds.
        PackageInfo amapApp = new PackageInfo();
        amapApp.packageName = "com.autonavi.minimap";
        amapApp.applicationInfo = new ApplicationInfo();
        amapApp.applicationInfo.packageName = amapApp.packageName;
        shadowOf(map.getPackageManager()).installPackage(amapApp);
        map.findViewById(R.id.daohang).performClick();
        String navi = shadowOf(map).getNextStartedActivity().getDataString();
        assertTrue(navi, navi.startsWith("androidamap://navi?") && navi.contains("lat=22.53"));
        // A single tap must start exactly one intent and leave the map screen open.
        assertNull("navigation starts once", shadowOf(map).getNextStartedActivity());
        assertFalse(map.isFinishing());
    }

    private static AMap amap(MapActivity map) {
        // The MapView with id map supplies the AMap whose markers and camera the tests inspect.
        return ((MapView) map.findViewById(R.id.map)).getMap();
    }
}
