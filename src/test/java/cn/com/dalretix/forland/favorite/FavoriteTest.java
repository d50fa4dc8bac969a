/*
 * Tests the favourite products and favourite dealers screens opened from the logged-in Me tab.
 * Setup starts the stub server, logs PHONE in, stores three favourites for that user directly in
 * the server's store (products 1 and 5, dealer 1) and opens the Me tab, so every test starts from
 * the same data. row waits until a text is shown and returns the list child that holds it. The
 * tests tap buttons in those rows and follow the screens they start. The last test checks that a
 * screen closed while its load is still queued does not crash the process.
 */
package cn.com.dalretix.forland.favorite;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.Personal.PersonalTest;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import cn.com.dalretix.forland.mall.CarDetailActivity;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    private static final String PHONE = "13900070201";
    private ShopServer server;
    private MainActivity main;

    @Before
    public void loggedInOnTheMeTab() {
        server = Shop.server();
        Shop.login(PHONE);
        // Favourites are written after login because favorite copies the id of the logged-in
        // user's server record.
        favorite("product_favorites", "product_id", 1);
        favorite("product_favorites", "product_id", 5);
        favorite("dealer_favorites", "dealer_id", 1);
        main = PersonalTest.meTab().get();
        Shop.waitFor("the logged-in Me tab", () -> main.findViewById(R.id.favorite) != null);
    }

    private void favorite(String collection, String field, int id) {
        JsonObject f = new JsonObject();
        f.add("user_id", Shop.user(PHONE).get("id"));
        f.addProperty(field, id);
        server.store().insert(collection, f);
    }

    /** The list row showing the text. */
    private static View row(FavoriteActivity screen, String text) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        Shop.waitFor(text, () -> Shop.texts(list).contains(text));
        // The loop has no bound of its own; it relies on the wait above, which returns only once
        // some child holds the text.
        for (int i = 0; ; i++) {
            if (Shop.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
    }

    @Test
    public void favouriteProductsListOpenAndRemoveADelistedOne() {
        main.findViewById(R.id.favorite).performClick();
        FavoriteActivity screen = Shop.next(main, FavoriteActivity.class);
        View listed = row(screen, server.store().byId("products", 1).get("name").getAsString());
        String shown = Shop.texts(listed);
        // The product row shows the guide price range, the sale price and the deposit.
        assertTrue(shown, shown.contains("指导价:¥139800~¥169800") && shown.contains("活动价:¥129800") && shown.contains("定金:¥5000"));
        listed.findViewById(R.id.detail).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail button passes the favourite as the serializable extra "detaile"; its product
        // id is the one stored in setup.
        assertEquals("1", ((cn.com.dalretix.forland.Model.Product_favorites_extBean) open.getSerializableExtra("detaile")).product_favorite.product_id);

        String delisted = server.store().byId("products", 5).get("name").getAsString();
        // Product 5's detail button shows a confirm dialog instead of opening the product.
        // Confirming removes that favourite and leaves only the one for product 1.
        row(screen, delisted).findViewById(R.id.detail).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Shop.waitFor("the row to go", () -> !Shop.texts(screen).contains(delisted));
        assertEquals(1, server.store().all("product_favorites").size());
    }

    @Test
    public void favouriteDealersListCallMapAndFavouriteAgain() {
        JsonObject dealer = server.store().byId("dealers", 1);
        main.findViewById(R.id.fjx).performClick();
        FavoriteActivity screen = Shop.next(main, FavoriteActivity.class);
        View row = row(screen, dealer.get("name").getAsString());
        assertTrue(Shop.texts(row).contains(dealer.get("addr").getAsString()));
        row.findViewById(R.id.setphone).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        // The phone button starts a dial intent with the dealer's stored number as a tel: URI.
        assertEquals(Intent.ACTION_DIAL + " tel:" + dealer.get("telephone").getAsString(), call.getAction() + " " + call.getData());

        row.findViewById(R.id.map).performClick();
        MapFarActivity map = Shop.next(screen, MapFarActivity.class);
        LatLng shown = ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().get(0).getPosition();
        // BD-09 shown as GCJ-02, as the Gaode navigation gets it: about 0.006 south and 0.0065 west
        assertEquals(dealer.get("latitude").getAsDouble() - 0.006, shown.latitude, 0.001);
        assertEquals(dealer.get("longitude").getAsDouble() - 0.0065, shown.longitude, 0.001);
        // With the Gaode map package registered as installed, the navigation button starts an
        // androidamap navi URI.
        PersonalTest.installed("com.autonavi.minimap");
        map.findViewById(R.id.daohang).performClick();
        assertTrue(shadowOf(map).getNextStartedActivity().getDataString().startsWith("androidamap://navi?"));

        row.findViewById(R.id.detial).performClick();
        FarovriteDealerDetailActivity detail = Shop.next(screen, FarovriteDealerDetailActivity.class);
        // Tapping the address on the dealer detail opens the map screen.
        detail.findViewById(R.id.addr).performClick();
        Shop.next(detail, cn.com.dalretix.forland.service_provider.MapActivity.class);
        TextView favourite = (TextView) detail.findViewById(R.id.favorite);
        String favourited = favourite.getText().toString();
        favourite.performClick();
        // The label changes once the removal reply arrives, and the store must then hold no dealer
        // favourite; a second tap adds dealer 1 back.
        Shop.waitFor("the favourite to go", () -> !favourited.equals(favourite.getText().toString()));
        assertTrue(server.store().all("dealer_favorites").isEmpty());
        favourite.performClick();
        Shop.waitFor("the favourite again", () -> !server.store().all("dealer_favorites").isEmpty());
        assertEquals(1, server.store().all("dealer_favorites").get(0).get("dealer_id").getAsInt());
    }

    @Test
    public void favouritingADealerAgainThatFailsIsShownAsFailed() {
        main.findViewById(R.id.fjx).performClick();
        FavoriteActivity screen = Shop.next(main, FavoriteActivity.class);
        row(screen, server.store().byId("dealers", 1).get("name").getAsString()).findViewById(R.id.detial).performClick();
        FarovriteDealerDetailActivity detail = Shop.next(screen, FarovriteDealerDetailActivity.class);
        TextView favourite = (TextView) detail.findViewById(R.id.favorite);
        favourite.performClick();
        // The favourite is removed first so that the later tap is an add; the label then shows the
        // add text.
        Shop.waitFor("the favourite to go", () -> "收藏".equals(favourite.getText().toString()));
        // Only the add endpoint fails, so the tap must show the failure toast and leave the label
        // as it was.
        server.fail("/api/app/mall/dealer_favorite_add");
        favourite.performClick();
        Shop.waitFor("the failure", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", favourite.getText().toString());
    }

    @Test
    public void favouriteProductsStillLoadingWhenTheScreenClosesDoNotCrash() throws InterruptedException {
        CountDownLatch hold = new CountDownLatch(1);
        CountDownLatch crashed = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on any thread without its own handler counts down this latch.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed.countDown());
        try {
            // Occupies AsyncTask's serial executor until the latch opens, so any AsyncTask the
            // screen runs there waits until after the screen is destroyed.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            // The screen, given the tag extra far, runs through its whole lifecycle to destroy
            // while the executor is still held.
            Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("tag", "far")).setup().pause().stop().destroy();
            // Releasing the executor lets the queued work run after the destroy; the test passes
            // if three seconds go by with no crash.
            hold.countDown();
            assertFalse("the load crashed", crashed.await(3, TimeUnit.SECONDS));
        } finally {
            // The default handler applies to the whole process, so it is put back even when the
            // test fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
