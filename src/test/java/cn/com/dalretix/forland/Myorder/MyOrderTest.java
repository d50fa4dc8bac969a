/*
 * Robolectric tests of the order list screen against the stub shop server: each test inserts rows
 * into the server's orders collection with order(status), opens MyOrderActivity directly or from
 * the Me tab, waits for the rows, and checks what a row shows and which action its button offers.
 * Orders are inserted before the screen is built, since the list is read when it loads. The
 * objects order() returns are read afterwards to see the status and ratings the app sent back. The
 * user is logged in before every test so the orders belong to them.
 */
package cn.com.dalretix.forland.Myorder;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.Personal.PersonalTest;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import de.greenrobot.event.EventBus;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {
    /**
     * The phone every test here logs in as, and whose user owns the inserted orders.
     */
    private static final String PHONE = "13900070101";
    private ShopServer server;

    @Before
    public void server() {
        server = Shop.server();
        Shop.login(PHONE);
    }

    /**
     * An order of the logged-in user for SKU 1 of product 1 at dealer 1, as app_trade_create stores
     * it (status 0), then at the status that the payment notice and the dealer give it.
     */
    private JsonObject order(int status) {
        // The order number ends in the status, so status 1 gives T17900000000001, the number the
        // list row is checked for; price 119800 with num 1 shows as ¥119800 X 1, and the deposit
        // as ¥5000 on the detail screen.
        JsonObject o = new JsonObject();
        o.add("user_id", Shop.user(PHONE).get("id"));
        o.addProperty("order_no", "T1790000000000" + status);
        o.addProperty("status", status);
        o.addProperty("product_id", 1);
        o.addProperty("sku_id", 1);
        o.addProperty("dealer_id", 1);
        o.addProperty("num", 1);
        o.addProperty("deposit", "5000");
        o.addProperty("price", "119800");
        // The returned object is the stored row, which the tests later read for the status and
        // ratings the app sent.
        return server.store().insert("orders", o);
    }

    private static MyOrderActivity orders() {
        // Waits until at least one row is drawn; with no orders inserted this condition never
        // holds, so callers insert first.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        Shop.waitFor("the orders", () -> ((ListView) orders.findViewById(R.id.mylistview)).getChildCount() > 0);
        return orders;
    }

    @Test
    public void myOrdersFromTheMeTabListAndOpenAnOrder() {
        // Status 0 is an order not yet paid and is expected to stay off the list, leaving only the
        // status 1 row.
        order(0);
        order(1);
        MainActivity main = PersonalTest.meTab().get();
        Shop.waitFor("the logged-in Me tab", () -> main.findViewById(R.id.myorder) != null);
        main.findViewById(R.id.myorder).performClick();
        MyOrderActivity orders = Shop.next(main, MyOrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.mylistview);
        Shop.waitFor("the order row", () -> list.getChildCount() > 0);
        assertEquals("the unpaid order is not listed", 1, list.getAdapter().getCount());
        String row = Shop.texts(list);
        String product = server.store().byId("products", 1).get("name").getAsString();
        String dealer = server.store().byId("dealers", 1).get("name").getAsString();
        assertTrue(row, row.contains("已付定金") && row.contains(product) && row.contains("¥119800 X 1")
                && row.contains(dealer) && row.contains("T17900000000001") && row.contains("取消订单"));

        // The first and only row opens its detail screen, which shows the deposit rather than the
        // price.
        list.performItemClick(list.getChildAt(0), 0, 0);
        String detail = Shop.texts(Shop.next(orders, MyorderDetailActivity.class));
        assertTrue(detail, detail.contains("客户已付定金") && detail.contains(dealer) && detail.contains("¥5000")
                && detail.contains("白色 "));
    }

    @Test
    public void eachStatusOffersItsAction() {
        // Expected actions by position: 2 offers cancelling, 3 nothing, 4 rating, 7 viewing the
        // rating, 11 nothing.
        int[] statuses = {2, 3, 4, 7, 11};
        for (int status : statuses) {
            // Lower statuses get later created times (status 2 gets 1789999998, status 11 gets
            // 1789999989), so the expected string assumes rows come newest first, in the same
            // order as this array.
            order(status).addProperty("created", 1790000000 - status);
        }
        ListView list = (ListView) orders().findViewById(R.id.mylistview);
        assertEquals(statuses.length, list.getAdapter().getCount());
        StringBuilder actions = new StringBuilder();
        for (int i = 0; i < statuses.length; i++) {
            // getView builds each row afresh, so rows beyond the drawn children are checked as
            // well.
            TextView button = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.button);
            // A hidden button is recorded as a dash so each position keeps its place in the joined
            // string.
            actions.append(button.getVisibility() == View.VISIBLE ? button.getText() : "-").append(' ');
        }
        assertEquals("取消订单 - 去评价 查看评价 - ", actions.toString());
    }

    @Test
    public void noOrdersShowTheEmptyNote() {
        // No order is inserted, so the screen is expected to show its empty note instead of rows.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        Shop.waitFor("the empty note", () -> orders.findViewById(R.id.nolist).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancellingAPaidOrderAsksFirstThenReloads() {
        JsonObject o = order(1);
        MyOrderActivity orders = orders();
        assertTrue(PersonalTest.tap(orders.findViewById(R.id.mylistview), "取消订单"));
        // The row reloads only after the dialog's confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Shop.waitFor("the reloaded row", () -> Shop.texts(orders).contains("用户申请取消订单"));
        // Cancelling moves the stored order from 1 to 8, and a status 8 row offers no action.
        assertEquals(8, o.get("status").getAsInt());
        ListView list = (ListView) orders.findViewById(R.id.mylistview);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.button).getVisibility());
    }

    @Test
    public void ratingAnOrderThenViewingTheRating() {
        JsonObject o = order(4);
        MyOrderActivity orders = orders();
        assertTrue(PersonalTest.tap(orders.findViewById(R.id.mylistview), "去评价"));
        // Rating bars 1 to 3 carry the overall, attitude and promptness ratings, in that order, as
        // the assertion below reads them.
        CommentActivity rate = Shop.next(orders, CommentActivity.class);
        ((RatingBar) rate.findViewById(R.id.rat1)).setRating(5);
        ((RatingBar) rate.findViewById(R.id.rat2)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.rat3)).setRating(3);
        ((EditText) rate.findViewById(R.id.test)).setText("服务周到");
        rate.findViewById(R.id.sub).performClick();
        Shop.waitFor("the rating to be sent", rate::isFinishing);
        // After submitting, status 4 becomes 5 and the row's action turns to viewing the rating.
        assertEquals("5|4|3|服务周到|5", String.join("|", o.get("overall_rating").getAsString(),
                o.get("attitude_rating").getAsString(), o.get("promptness_rating").getAsString(),
                o.get("rating").getAsString(), o.get("status").getAsString()));

        Shop.waitFor("the reloaded row", () -> Shop.texts(orders).contains("查看评价"));
        assertTrue(PersonalTest.tap(orders.findViewById(R.id.mylistview), "查看评价"));
        // The same screen opens read-only: it thanks the user, restores the stored rating and
        // text, and hides the submit button.
        CommentActivity view = Shop.next(orders, CommentActivity.class);
        assertTrue(Shop.texts(view).contains("感谢对我们的服务进行评价!"));
        assertEquals(4f, ((RatingBar) view.findViewById(R.id.rat2)).getRating(), 0f);
        assertEquals("服务周到", ((EditText) view.findViewById(R.id.test)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.sub).getVisibility());
    }

    @Test
    public void aClosedOrderListLeavesTheEventBus() {
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
        // Running the full teardown is what should unregister the screen from the default
        // EventBus.
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(c.get()));
    }
}
