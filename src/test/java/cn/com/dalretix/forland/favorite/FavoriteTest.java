package cn.com.dalretix.forland.favorite;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.Personal.PersonalTest;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import cn.com.dalretix.forland.mall.CarDetailActivity;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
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
        assertTrue(shown, shown.contains("指导价:¥139800~¥169800") && shown.contains("活动价:¥129800") && shown.contains("定金:¥5000"));
        listed.findViewById(R.id.detail).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", ((cn.com.dalretix.forland.Model.Product_favorites_extBean) open.getSerializableExtra("detaile")).product_favorite.product_id);

        String delisted = server.store().byId("products", 5).get("name").getAsString();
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
        assertEquals(Intent.ACTION_DIAL + " tel:" + dealer.get("telephone").getAsString(), call.getAction() + " " + call.getData());

        row.findViewById(R.id.map).performClick();
        MapFarActivity map = Shop.next(screen, MapFarActivity.class);
        assertEquals(dealer.get("latitude").getAsDouble(),
                ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().get(0).getPosition().latitude, 1e-9);
        PersonalTest.installed("com.autonavi.minimap");
        map.findViewById(R.id.daohang).performClick();
        assertTrue(shadowOf(map).getNextStartedActivity().getDataString().startsWith("androidamap://navi?"));

        row.findViewById(R.id.detial).performClick();
        FarovriteDealerDetailActivity detail = Shop.next(screen, FarovriteDealerDetailActivity.class);
        detail.findViewById(R.id.addr).performClick();
        Shop.next(detail, cn.com.dalretix.forland.service_provider.MapActivity.class);
        TextView favourite = (TextView) detail.findViewById(R.id.favorite);
        String favourited = favourite.getText().toString();
        favourite.performClick();
        Shop.waitFor("the favourite to go", () -> !favourited.equals(favourite.getText().toString()));
        assertTrue(server.store().all("dealer_favorites").isEmpty());
        favourite.performClick();
        Shop.waitFor("the favourite again", () -> !server.store().all("dealer_favorites").isEmpty());
        assertEquals(1, server.store().all("dealer_favorites").get(0).get("dealer_id").getAsInt());
    }
}
