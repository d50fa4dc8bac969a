/*
 * Robolectric tests of the shopping cart opened from the Mall tab's cart icon. Cart lines are put
 * straight into the stub server's "carts" table. The tests then check the listing, the selected
 * total, the quantity buttons, delete mode, a failed update, and checkout through the order screen
 * to a failed payment. MallTest supplies the Mall tab, screen starts, row lookup, toast waits, the
 * buyer and the Alipay install. The totals checked show a unit price of ¥5000.00 for the SUV line
 * and ¥10000.00 for the MPV line.
 */
package cn.com.dalretix.forland.ShopingCart;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import cn.com.dalretix.forland.mall.MallFragment;
import cn.com.dalretix.forland.mall.MallTest;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopingCartTest {
    /**
     * Every test logs in with this phone, so line() finds the user's id by it.
     */
    private static final String PHONE = "13900060101";
    /**
     * Both product names are matched against row text to find rows.
     */
    private static final String SUV = "城市SUV S5";
    private static final String MPV = "商务MPV M7";
    private ShopServer server;

    /**
     * Resets the server to its seed data, so carts, orders and trades start from the seed again in
     * each test.
     */
    @Before
    public void server() {
        server = Shop.server();
    }

    /** A cart line of the user, as cart_add stores it. */
    private JsonObject line(int product, int sku, int num) {
        // Call this only after a login. The user id is read from the server's users record, which
        // Shop.user only finds once the phone has logged in.
        JsonObject cart = new JsonObject();
        cart.add("user_id", Shop.user(PHONE).get("id"));
        cart.addProperty("product_id", product);
        cart.addProperty("sku_id", sku);
        cart.addProperty("product_num", num);
        // insert returns the stored record; the quantity test reads product_num from it after the
        // app's update, so it reflects the server's current value.
        return server.store().insert("carts", cart);
    }

    /** The Mall tab's cart icon. */
    private static View cartIcon(MainActivity main) {
        // The icon lives in MallFragment's view, so the attached fragments are searched for it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MallFragment) {
                return f.getView().findViewById(R.id.f);
            }
        }
        throw new AssertionError("no Mall tab");
    }

    /** The cart, opened from the Mall tab, with its lines loaded. */
    private static ShopingCartActivity cart(int lines) {
        MainActivity main = MallTest.mallTab();
        cartIcon(main).performClick();
        ShopingCartActivity cart = MallTest.next(main, ShopingCartActivity.class);
        ListView list = (ListView) cart.findViewById(R.id.shoplistview);
        // Waits for exactly `lines` rows, so callers pass the number of lines they seeded.
        Shop.waitFor("the cart lines", () -> list.getAdapter() != null && list.getAdapter().getCount() == lines);
        return cart;
    }

    /** The next screen the activity started (permission requests aside), or null. */
    private static Intent started(android.app.Activity from) {
        // Intents with no component, such as permission requests, are skipped. Unlike Shop.next
        // this does not wait, and it returns null when no screen was started.
        Intent i = shadowOf(from).getNextStartedActivity();
        while (i != null && i.getComponent() == null) {
            i = shadowOf(from).getNextStartedActivity();
        }
        return i;
    }

    private static View row(ShopingCartActivity cart, String name) {
        return MallTest.row((ListView) cart.findViewById(R.id.shoplistview), name);
    }

    /**
     * Reads the selected total shown under the list.
     */
    private static String money(ShopingCartActivity cart) {
        return ((TextView) cart.findViewById(R.id.money)).getText().toString();
    }

    @Test
    public void cartListsTheLinesAndTheSelectionSumsTheirDeposits() {
        Shop.login(PHONE);
        line(1, 6, 2);
        line(2, 8, 1);
        ShopingCartActivity cart = cart(2);
        String texts = MallTest.rows(cart.findViewById(R.id.shoplistview));
        // Each row shows its line amount: 2 × ¥5000.00 for the SUV and 1 × ¥10000.00 for the MPV.
        assertTrue(texts, texts.contains("¥5000.00") && texts.contains("¥10000.00") && texts.contains(MPV));
        // Selecting the SUV gives 2 × 5000 = ¥10000.00; adding the MPV gives ¥20000.00; dropping
        // the SUV again leaves the MPV's ¥10000.00.
        row(cart, SUV).findViewById(R.id.pro_checkbox).performClick();
        assertEquals("¥10000.00", money(cart));
        row(cart, MPV).findViewById(R.id.pro_checkbox).performClick();
        assertEquals("¥20000.00", money(cart));
        row(cart, SUV).findViewById(R.id.pro_checkbox).performClick();
        assertEquals("¥10000.00", money(cart));
        CheckBox all = (CheckBox) cart.findViewById(R.id.all_checkbox);
        // The select-all box reacts to setChecked as well as to clicks: it selects both lines
        // (¥20000.00), then none (¥0.00).
        all.setChecked(true);
        assertEquals("¥20000.00", money(cart));
        all.setChecked(false);
        assertEquals("¥0.00", money(cart));
    }

    @Test
    public void quantityButtonsSaveTheCountAndMoveTheSelectedTotal() {
        Shop.login(PHONE);
        JsonObject line = line(1, 6, 1);
        ShopingCartActivity cart = cart(1);
        View row = row(cart, SUV);
        TextView count = (TextView) row.findViewById(R.id.pro_count);
        View reduce = row.findViewById(R.id.pro_reduce);
        // Minus at a count of 1 must leave the button enabled.
        reduce.performClick();
        assertTrue("minus still usable at 1", reduce.isEnabled());
        // The line is selected before the count changes, so the total follows the count.
        row.findViewById(R.id.pro_checkbox).performClick();
        row.findViewById(R.id.pro_add).performClick();
        // The count shows 2 only after the save, and the server record holds 2 as well, so the
        // total is 2 × 5000.
        Shop.waitFor("the saved count", () -> "2".equals(count.getText().toString()));
        assertEquals(2, line.get("product_num").getAsInt());
        assertEquals("¥10000.00", money(cart));
        reduce.performClick();
        // Waits until both the count and the enabled minus button are back before checking the
        // total.
        Shop.waitFor("the lower count", () -> "1".equals(count.getText().toString()) && reduce.isEnabled());
        assertEquals(1, line.get("product_num").getAsInt());
        assertEquals("¥5000.00", money(cart));
    }

    @Test
    public void deleteModeRemovesTheSelectedLines() {
        Shop.login(PHONE);
        line(1, 6, 2);
        line(2, 8, 1);
        ShopingCartActivity cart = cart(2);
        // The edit button switches the bottom button into delete mode.
        cart.findViewById(R.id.bianji).performClick();
        TextView next = (TextView) cart.findViewById(R.id.next);
        assertEquals("删除", next.getText().toString());
        // Deleting with nothing selected only shows the select-a-vehicle toast.
        next.performClick();
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
        row(cart, SUV).findViewById(R.id.pro_checkbox).performClick();
        next.performClick();
        ListView list = (ListView) cart.findViewById(R.id.shoplistview);
        // Only the MPV line (sku 8) remains, both in the list and on the server.
        Shop.waitFor("the line gone", () -> list.getAdapter().getCount() == 1);
        assertFalse(MallTest.rows(list).contains(SUV));
        assertEquals(1, server.store().all("carts").size());
        assertEquals(8, server.store().all("carts").get(0).get("sku_id").getAsInt());
        // The toast is reset, so the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        next.performClick();
        // The deleted line no longer counts as selected, so delete again finds nothing chosen.
        assertEquals("the deleted line is no longer selected", "请选择车辆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedQuantityUpdateKeepsTheSavedCount() {
        Shop.login(PHONE);
        line(1, 6, 1);
        ShopingCartActivity cart = cart(1);
        // Every cart_update request now fails.
        server.fail("/api/app/mall/cart_update");
        View row = row(cart, SUV);
        row.findViewById(R.id.pro_add).performClick();
        MallTest.waitToast("网络连接失败,请检查网络");
        // After the failure the plus button works again and the count stays 1, so selecting the
        // line totals 1 × 5000.
        assertTrue(row.findViewById(R.id.pro_add).isEnabled());
        assertEquals("1", ((TextView) row.findViewById(R.id.pro_count)).getText().toString());
        row.findViewById(R.id.pro_checkbox).performClick();
        assertEquals("¥5000.00", money(cart));
    }

    @Test
    public void checkoutCreatesAnUnpaidOrderPerUnitAndShowsPaymentFailed() {
        // A payment app must be present for the buy button to try paying; in these tests the
        // payment is expected to fail.
        MallTest.installAlipay();
        MallTest.buyer(PHONE);
        line(1, 6, 2);
        line(2, 8, 1);
        ShopingCartActivity cart = cart(2);
        ((CheckBox) cart.findViewById(R.id.all_checkbox)).setChecked(true);
        cart.findViewById(R.id.next).performClick();
        ShopCartOrderActivity order = MallTest.next(cart, ShopCartOrderActivity.class);
        // Waits until the buyer's contact has loaded into the order screen.
        Shop.waitFor("the contact", () -> Shop.texts(order).contains("张三"));
        String texts = Shop.texts(order);
        assertTrue(texts, texts.contains("确定订单") && texts.contains("¥20000.00") && texts.contains(MPV));
        order.findViewById(R.id.goumai).performClick();
        MallTest.waitToast("支付失败");
        // One unpaid order is created per unit, not per line: 2 SUV orders plus 1 MPV order.
        assertEquals(3, server.store().all("orders").size());
        int suvs = 0;
        for (JsonObject o : server.store().all("orders")) {
            suvs += o.get("sku_id").getAsInt() == 6 ? 1 : 0;
            assertEquals(0, o.get("status").getAsInt());
            assertEquals("张三", o.get("name").getAsString());
        }
        assertEquals(2, suvs);
        // The trade's deposit is the sum over the three units, 2 × 5000 + 10000 = 20000.00.
        assertEquals("20000.00", server.store().all("trades").get(0).get("deposit").getAsString());
    }

    @Test
    public void aFailedOrderRequestPaysNoEarlierOrder() {
        MallTest.installAlipay();
        MallTest.buyer(PHONE);
        line(1, 6, 1);
        ShopingCartActivity cart = cart(1);
        ((CheckBox) cart.findViewById(R.id.all_checkbox)).setChecked(true);
        cart.findViewById(R.id.next).performClick();
        ShopCartOrderActivity order = MallTest.next(cart, ShopCartOrderActivity.class);
        Shop.waitFor("the contact", () -> Shop.texts(order).contains("张三"));
        // The first attempt creates its order and then fails at payment.
        order.findViewById(R.id.goumai).performClick();
        MallTest.waitToast("支付失败");
        // The retry fails at app_trade_create.
        server.fail("/api/app/mall/app_trade_create");
        order.findViewById(R.id.goumai).performClick();
        MallTest.waitToast("网络连接失败,请检查网络");
        // Only the first attempt's order exists, so the failed retry added none.
        assertEquals(1, server.store().all("orders").size());
    }

    @Test
    public void checkoutNeedsASelectionInStockAndALogin() {
        // Logged out, the cart icon opens the login screen instead of the cart.
        MainActivity loggedOut = MallTest.mallTab();
        cartIcon(loggedOut).performClick();
        assertEquals(LoginActivity.class.getName(), started(loggedOut).getComponent().getClassName());

        Shop.login(PHONE);
        // One line of six MPVs, which is expected to exceed its stock.
        line(2, 8, 6);
        ShopingCartActivity cart = cart(1);
        // Checking out with nothing selected shows the select-a-vehicle toast.
        cart.findViewById(R.id.next).performClick();
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
        row(cart, MPV).findViewById(R.id.pro_checkbox).performClick();
        cart.findViewById(R.id.next).performClick();
        // With the line selected, the stock check names the SKU and blocks checkout.
        assertEquals("商务MPV M7 2.4L 七座舒适版库存不足", ShadowToast.getTextOfLatestToast());
        // No order screen was started.
        assertEquals(null, started(cart));
    }
}
