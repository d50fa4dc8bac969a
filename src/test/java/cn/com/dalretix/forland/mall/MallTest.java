/*
 * Tests the mall against the stub shop server started before each test: the product list on the
 * Mall tab, its filter popup, the product detail and its tabs, the SKU choice popup, the cart, buy
 * now through the order screen and the Alipay step, favourites and the WeChat share. Navigation
 * goes from mallTab to detail to next, which skips implicit intents such as permission requests
 * before handing over to Shop.next. rows and row read lists by building every row from the
 * adapter, and popup finds the showing PopupWindow that holds a given view. Server state is
 * checked and edited through server.store(), and server.fail sets a failure for an endpoint before
 * the screen that calls it.
 */
package cn.com.dalretix.forland.mall;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.LocalWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.KeyValueBean;
import cn.com.dalretix.forland.Model.orderBean;
import cn.com.dalretix.forland.Model.skus_ext_get_allBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.Parser.OrderParser;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallTest {
    private static final String PHONE = "13900060001";
    private static final String SUV = "城市SUV S5 2.0T 自动豪华版";
    private ShopServer server;

    @Before
    public void server() {
        server = Shop.server();
    }

    /** Shop.next, past the permission requests the main screen starts meanwhile. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The started-activity queue also holds intents without a component, such as permission
        // requests. These are dropped from its head until an explicit start is next, and only then
        // is Shop.next called.
        Shop.waitFor(type.getSimpleName() + " to start", () -> {
            while (shadowOf(from).peekNextStartedActivity() != null
                    && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
            }
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return Shop.next(from, type);
    }

    /** A later launch on the Mall tab, its product list loaded. */
    public static MainActivity mallTab() {
        // Clears the application's queue of started activities left by an earlier launch in the
        // same test, so they are not mistaken for this launch's starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens an earlier launch started
        }
        // The second tab button, at index 1, is the Mall tab; the list counts as loaded once the
        // SUV row shows.
        MainActivity main = Shop.home();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.tab_menu)).getChildAt(1)).setChecked(true);
        Shop.waitFor("the product list", () -> rows(main.findViewById(R.id.carlistview)).contains(SUV));
        return main;
    }

    /** Every row of the list as its adapter makes it, scrolled into view or not. */
    public static String rows(View list) {
        StringBuilder out = new StringBuilder();
        ListView l = (ListView) list;
        // getView(i, null, l) asks the adapter for a new view at each position, so rows outside
        // the visible area are included; with no adapter the result is the empty string.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            out.append(Shop.texts(l.getAdapter().getView(i, null, l)));
        }
        return out.toString();
    }

    /** The row of the list that holds the text, as its adapter makes it. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Shop.texts(row).contains(text)) {
                return row;
            }
        }
        // The failure message lists every row, so a wrong name or price shows in the test output.
        throw new AssertionError("no row with " + text + " in\n" + rows(list));
    }

    /** The product's detail, opened from its row on the Mall tab. */
    private static CarDetailActivity detail(String name) {
        MainActivity main = mallTab();
        // The row is built by the adapter rather than taken from the list, and its detail button
        // starts the product screen from the main activity.
        row((ListView) main.findViewById(R.id.carlistview), name).findViewById(R.id.detail).performClick();
        return next(main, CarDetailActivity.class);
    }

    /** The showing popup whose content holds the view id. */
    public static View popup(int id) {
        Application app = RuntimeEnvironment.getApplication();
        Shop.waitFor("the popup", () -> {
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            // The latest popup counts only if it is showing and its content holds the wanted id,
            // so an older popup is not taken for the new one.
            return p != null && p.isShowing() && p.getContentView().findViewById(id) != null;
        });
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Taps the property values of the SKU popup (tags row * 1000 + value index). */
    private static View choose(int... tags) {
        View pop = popup(R.id.queding);
        // For example, choose(0, 1000) taps value 0 of row 0 and then value 0 of row 1; each value
        // must be enabled before its tap, which tests which combinations the popup allows.
        for (int tag : tags) {
            assertTrue("value " + tag + " enabled", pop.findViewWithTag(tag).isEnabled());
            pop.findViewWithTag(tag).performClick();
        }
        return pop;
    }

    public static void installAlipay() {
        // Registers a package with Alipay's package name so that the order screen's installed-app
        // check finds it.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.eg.android.AlipayGphone";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** Logs in a user whose server profile has a name and address. */
    public static JsonObject buyer(String phone) {
        Shop.login(phone);
        // Edits the profile object that Shop.user returns for this phone; the order screen then
        // shows this name and address.
        JsonObject u = Shop.user(phone);
        u.addProperty("name", "张三");
        u.addProperty("province", "广东");
        u.addProperty("city", "深圳");
        u.addProperty("address", "福田区深南大道1号");
        return u;
    }

    public static void waitToast(String text) {
        Shop.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The order screen as CarDetailActivity's popup opens it, for SKU 6 (黑色 豪华版) x2. */
    private static OrderActivity orderScreen() {
        List<KeyValueBean> form = new ArrayList<KeyValueBean>();
        form.add(new KeyValueBean("product_id", "1"));
        String url = RuntimeEnvironment.getApplication().getString(R.string.url);
        // Asks the stub for product 1's SKU list and passes its second entry in the extra id, with
        // a count of 2 in num.
        skus_ext_get_allBean sku = CarsParser.getall(HttpPostGet.Postman(url + "/api/app/mall/skus_ext_get_all", form)).get(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        intent.putExtra("id", sku);
        intent.putExtra("num", 2);
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    private List<JsonObject> orders() {
        return server.store().all("orders");
    }

    @Test
    public void productListShowsListedProductsAndRefreshReloads() {
        MainActivity main = mallTab();
        String list = rows(main.findViewById(R.id.carlistview));
        // A product row shows the sold count and the deposit, and the MPV is listed as well.
        assertTrue(list, list.contains("已成交128台") && list.contains("定金:¥5000") && list.contains("商务MPV M7"));
        // The unlisted product must stay out of the list.
        assertFalse("unlisted product", list.contains("轻型卡车 L2"));
        // After product 2 is renamed on the server, calling onRefresh on the Mall fragment must
        // reload the list, which then shows the new name.
        server.store().byId("products", 2).addProperty("name", "商务MPV M8");
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MallFragment) {
                ((MallFragment) f).onRefresh();
            }
        }
        Shop.waitFor("the refreshed list", () -> rows(main.findViewById(R.id.carlistview)).contains("商务MPV M8"));
    }

    @Test
    public void popupFiltersByProductLineByCategoryAndShowsAll() {
        MainActivity main = mallTab();
        ListView cars = (ListView) main.findViewById(R.id.carlistview);
        main.findViewById(R.id.item).performClick();
        View pop = popup(R.id.te1);
        ListView lines = (ListView) pop.findViewById(R.id.listview);
        // The first popup tab lists four product lines, and choosing one filters the product list
        // to that line.
        Shop.waitFor("product lines", () -> lines.getAdapter().getCount() == 4);
        lines.performItemClick(null, 2, 2); // 轻型卡车
        Shop.waitFor("trucks only", () -> !rows(cars).contains(SUV));
        assertTrue(rows(cars).contains("轻型卡车 L3"));
        // Even inside its own line, the unlisted truck stays out.
        assertFalse(rows(cars).contains("轻型卡车 L2"));

        // After the popup is reopened, te2 switches the same list to the three categories; the
        // wait also needs the list to be enabled again.
        main.findViewById(R.id.item).performClick();
        pop.findViewById(R.id.te2).performClick();
        Shop.waitFor("categories", () -> lines.isEnabled() && lines.getAdapter().getCount() == 3);
        lines.performItemClick(null, 0, 0); // 乘用车
        Shop.waitFor("passenger cars", () -> rows(cars).contains(SUV) && rows(cars).contains("双排皮卡")
                && !rows(cars).contains("轻型卡车 L3"));

        // te3 clears the filter, so every listed product comes back, still without the unlisted
        // one.
        pop.findViewById(R.id.te3).performClick();
        Shop.waitFor("every listed product", () -> rows(cars).contains("轻型卡车 L3")
                && rows(cars).contains("商务MPV"));
        assertFalse(rows(cars).contains("轻型卡车 L2"));
    }

    @Test
    public void aFailedProductListClosesTheLoadingDialogAndSaysSo() throws ReflectiveOperationException {
        MainActivity main = Shop.home();
        // The failure is set before the tab is chosen, so the fragment's first load of the list is
        // the one that fails.
        server.fail("/api/app/mall/product_mastersku_get_all");
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.tab_menu)).getChildAt(1)).setChecked(true);
        waitToast("网络连接失败,请检查网络");
        // The fragment keeps its loading dialog in the private field "dialog", which is read by
        // reflection to check that it was closed after the failure.
        Field dialog = MallFragment.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MallFragment) {
                assertFalse("loading dialog", ((Dialog) dialog.get(f)).isShowing());
            }
        }
    }

    @Test
    public void productLinesStayChoosableAfterAFailedCategoryLoad() {
        // With categories failing, switching to the category tab and back must leave the product
        // line list enabled with its four lines, and choosing a line must still filter the list.
        server.fail("/api/app/mall/category_get_all");
        MainActivity main = mallTab();
        main.findViewById(R.id.item).performClick();
        View pop = popup(R.id.te2);
        ListView lines = (ListView) pop.findViewById(R.id.listview);
        pop.findViewById(R.id.te2).performClick();
        pop.findViewById(R.id.te1).performClick();
        Shop.waitFor("product lines to choose", () -> lines.isEnabled() && lines.getAdapter().getCount() == 4);
        lines.performItemClick(null, 2, 2); // 轻型卡车
        Shop.waitFor("trucks only", () -> !rows(main.findViewById(R.id.carlistview)).contains(SUV));
    }

    @Test
    public void detailShowsPricesAndItsPictureAttributeAndRatingTabs() {
        CarDetailActivity detail = detail(SUV);
        String texts = Shop.texts(detail);
        // The title carries the sold count, and the detail shows the deposit, the guide price
        // range and the on-sale price.
        assertTrue(texts, texts.contains(SUV + "(已成交 128 台)") && texts.contains("定金:¥5000")
                && texts.contains("指导价:¥139800~¥169800") && texts.contains("119800"));
        Shop.waitFor("the detail picture", () -> ((ImageView) detail.findViewById(R.id.carPic)).getDrawable() != null);
        // spsx shows the attributes tab and yhpj the ratings tab; when ratings exist, the
        // empty-list view stays hidden.
        detail.findViewById(R.id.spsx).performClick();
        Shop.waitFor("attributes", () -> Shop.texts(detail).contains("发动机") && Shop.texts(detail).contains("8挡手自一体"));
        detail.findViewById(R.id.yhpj).performClick();
        Shop.waitFor("ratings", () -> Shop.texts(detail).contains("空间大，油耗低，提车很顺利。"));
        assertEquals(View.GONE, detail.findViewById(R.id.nolist).getVisibility());
    }

    @Test
    public void productWithoutRatingsShowsNoList() {
        CarDetailActivity detail = detail("轻型卡车 L3");
        detail.findViewById(R.id.yhpj).performClick();
        // The ratings reply has arrived once the list exists with an adapter; a product with no
        // ratings shows the empty-list view.
        Shop.waitFor("the ratings reply", () -> detail.findViewById(R.id.listview) != null
                && ((ListView) detail.findViewById(R.id.listview)).getAdapter() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.nolist).getVisibility());
    }

    @Test
    public void choosingValuesEnablesMatchingOnesAndSetsPriceStockAndCount() {
        Shop.login(PHONE);
        CarDetailActivity detail = detail(SUV);
        detail.findViewById(R.id.jiaru).performClick();
        // Choosing black in row 0 leaves enabled only the trims that exist in black. The confirm
        // button stays disabled until each row has a value.
        View pop = choose(1); // 黑色
        assertTrue(pop.findViewWithTag(1000).isEnabled()); // 豪华版
        assertFalse("no black flagship", pop.findViewWithTag(1001).isEnabled());
        assertFalse(pop.findViewById(R.id.queding).isEnabled());
        choose(1000);
        assertTrue(pop.findViewById(R.id.queding).isEnabled());
        // Black deluxe costs 129800, and the chosen values also appear on the detail screen.
        assertEquals("¥129800", ((TextView) pop.findViewById(R.id.price)).getText().toString());
        assertTrue(Shop.texts(detail.findViewById(R.id.more)).contains("豪华版"));

        // Choosing row 0 again and then the flagship gives white flagship at 145800; white deluxe
        // is on sale at 119800 with 20 in stock.
        choose(0, 1001); // 白色 旗舰版
        assertEquals("¥145800", ((TextView) pop.findViewById(R.id.price)).getText().toString());
        choose(0, 1000); // 白色 豪华版, on sale
        assertEquals("¥119800", ((TextView) pop.findViewById(R.id.price)).getText().toString());
        assertEquals("库存:20台", ((TextView) pop.findViewById(R.id.kuncun)).getText().toString());
        TextView count = (TextView) pop.findViewById(R.id.pro_count);
        // The count does not go below 1, and one add makes it 2.
        pop.findViewById(R.id.pro_reduce).performClick();
        assertEquals("1", count.getText().toString());
        pop.findViewById(R.id.pro_add).performClick();
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void choosingAnEarlierRowAgainDisablesTheRowsPastTheNext() {
        for (long sku : new long[]{1, 6, 7}) {
            // Adding prop 6 to SKUs 1, 6 and 7 gives the popup a third row, whose first value has
            // tag 2000.
            server.store().byId("skus", sku).getAsJsonArray("props").add(6); // 四驱
        }
        Shop.login(PHONE);
        CarDetailActivity detail = detail(SUV);
        detail.findViewById(R.id.jiaru).performClick();
        View pop = choose(0, 1000, 2000); // 白色 豪华版 四驱
        // Changing row 0 leaves row 2 disabled until row 1 is chosen again, after which the choice
        // can be confirmed.
        choose(1); // 黑色
        assertFalse("drive waits for the trim", pop.findViewWithTag(2000).isEnabled());
        choose(1000, 2000);
        assertTrue(pop.findViewById(R.id.queding).isEnabled());
    }

    @Test
    public void aFailedSkuListIsToldInsteadOfOpeningTheChoice() {
        // With the SKU list failing, the cart button shows the network toast and no choice popup
        // is left showing.
        server.fail("/api/app/mall/skus_ext_get_all");
        Shop.login(PHONE);
        CarDetailActivity detail = detail(SUV);
        detail.findViewById(R.id.jiaru).performClick();
        waitToast("网络连接失败,请检查网络");
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no choice popup", p == null || !p.isShowing());
    }

    @Test
    public void addToCartSavesTheChosenCountAlsoWhenTheChoiceIsKept() throws InterruptedException {
        Shop.login(PHONE);
        CarDetailActivity detail = detail(SUV);
        detail.findViewById(R.id.jiaru).performClick();
        View pop = choose(1, 1000);
        // One add makes the count 2, and after confirming, the cart row for SKU 6 must hold that
        // count.
        pop.findViewById(R.id.pro_add).performClick();
        pop.findViewById(R.id.queding).performClick();
        waitToast("该物品已加入购物车");
        JsonObject cart = server.store().findBy("carts", "sku_id", 6);
        assertEquals(2, cart.get("product_num").getAsInt());

        ShadowToast.reset();
        Thread.sleep(1100); // the button ignores taps within a second
        // With the choice kept, tapping the cart button again adds the same count without the
        // popup: 2 + 2 = 4.
        detail.findViewById(R.id.jiaru).performClick();
        waitToast("该物品已加入购物车");
        assertEquals(4, cart.get("product_num").getAsInt());
    }

    @Test
    public void onSaleSkuWithoutStockCannotBeCartedOrBought() {
        // SKU 1 is the on-sale white deluxe. With zero stock, carting it shows the ended-sale
        // toast and nothing is stored.
        server.store().byId("skus", 1).addProperty("quantity", 0);
        Shop.login(PHONE);
        CarDetailActivity detail = detail(SUV);
        detail.findViewById(R.id.jiaru).performClick();
        choose(0, 1000).findViewById(R.id.queding).performClick();
        waitToast("该活动已结束");
        assertTrue(server.store().all("carts").isEmpty());
    }

    @Test
    public void loggedOutCartBuyAndFavouriteOpenTheLogin() {
        CarDetailActivity detail = detail(SUV);
        // When no one is logged in, each of cart, buy, favourite and R.id.f opens the login
        // screen.
        for (int id : new int[]{R.id.jiaru, R.id.goumai, R.id.collection, R.id.f}) {
            detail.findViewById(id).performClick();
            Intent next = shadowOf(detail).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void buyNowCreatesAnUnpaidOrderPerUnitAndShowsPaymentFailed() {
        installAlipay();
        buyer(PHONE);
        CarDetailActivity detail = detail(SUV);
        detail.findViewById(R.id.goumai).performClick();
        View pop = choose(1, 1000);
        pop.findViewById(R.id.pro_add).performClick();
        pop.findViewById(R.id.queding).performClick();
        OrderActivity order = next(detail, OrderActivity.class);
        Shop.waitFor("contact and product", () -> Shop.texts(order).contains("张三") && Shop.texts(order).contains(SUV));
        String texts = Shop.texts(order);
        // The unit price shows as 129800.00X2, and the deposit 10000.00 is 2 × 5000.
        assertTrue(texts, texts.contains("确定订单") && texts.contains("129800.00X2") && texts.contains("¥:10000.00")
                && texts.contains("13900060001") && texts.contains("广东深圳福田区深南大道1号"));
        ((EditText) order.findViewById(R.id.remark)).setText("周末提车");
        order.findViewById(R.id.goumai).performClick();
        // Payment ends with the failure toast, yet one order per unit is stored: two orders with
        // SKU 6, status 0, the remark and the plate province, and the screen stays open.
        waitToast("支付失败");
        assertEquals(2, orders().size());
        for (JsonObject o : orders()) {
            assertEquals(6, o.get("sku_id").getAsInt());
            assertEquals(0, o.get("status").getAsInt());
            assertEquals("周末提车", o.get("remark").getAsString());
            assertEquals("广东", o.get("plate_province").getAsString());
        }
        assertEquals("10000.00", server.store().all("trades").get(0).get("deposit").getAsString());
        assertFalse(order.isFinishing());
        String url = order.getString(R.string.url) + "/api/app/mall/purchase_order_ext_get_all";
        String token = order.getSharedPreferences("UserToken", 0).getString("Token", "");
        // Orders with status 0 are left out of the user's order list. Once both have status 1,
        // both are listed, and the first one carries the chosen colour as its first property.
        assertTrue("unpaid orders are not listed", OrderParser.getlist(HttpPostGet.getorderlist2(url, token)).isEmpty());
        orders().forEach(o -> o.addProperty("status", 1)); // the payment notice, on the server
        List<orderBean> mine = OrderParser.getlist(HttpPostGet.getorderlist2(url, token));
        assertEquals(2, mine.size());
        assertEquals("黑色", mine.get(0).sku_props.get(0).prop_values.get(0).value);
    }

    @Test
    public void buyNowWithTheChoiceKeptTakesThePopupCount() throws InterruptedException {
        installAlipay();
        buyer(PHONE);
        CarDetailActivity detail = detail(SUV);
        detail.findViewById(R.id.jiaru).performClick();
        View pop = choose(1, 1000);
        // Two adds from 1 make 3. pop_del closes the popup with the choice kept, and buy now
        // passes that count to the order screen.
        pop.findViewById(R.id.pro_add).performClick();
        pop.findViewById(R.id.pro_add).performClick();
        pop.findViewById(R.id.pop_del).performClick();
        detail.findViewById(R.id.goumai).performClick();
        OrderActivity order = next(detail, OrderActivity.class);
        assertEquals("3", ((TextView) order.findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void orderNeedsContactDetailsAlipayAndAServerProfile() {
        Shop.login(PHONE);
        OrderActivity order = orderScreen();
        Shop.waitFor("the profile", () -> Shop.texts(order).contains(PHONE));
        // The login profile has no name or address, so buying first asks for the details to be
        // completed.
        order.findViewById(R.id.goumai).performClick();
        waitToast("请先完善信息!");

        // A name and place in the local preferences fill in the contact, so the next check is
        // reached: Alipay must be installed.
        order.getSharedPreferences("UserToken", 0).edit().putString("name", "李四").putString("place", "北京朝阳").commit();
        OrderActivity local = orderScreen();
        Shop.waitFor("the local contact", () -> Shop.texts(local).contains("李四"));
        local.findViewById(R.id.goumai).performClick();
        waitToast("请安装支付宝");

        installAlipay();
        local.findViewById(R.id.goumai).performClick();
        // With Alipay present, a dialog still asks to bind the phone and complete the personal
        // details, and no order is created.
        Shop.waitFor("the profile dialog", () -> ShadowDialog.getLatestDialog() != null
                && Shop.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请绑定手机号并完善个人信息!"));
        assertTrue(orders().isEmpty());
    }

    @Test
    public void buyWithoutAProfileAsksForTheDetails() {
        OrderActivity order = orderScreen(); // logged out: the server refuses the profile
        // The test waits until the buy button has a click listener, which marks the profile reply
        // as handled, so the tap is not lost.
        Shop.waitFor("the profile reply", () -> order.findViewById(R.id.goumai).hasOnClickListeners());
        order.findViewById(R.id.goumai).performClick();
        waitToast("请先完善信息!");
    }

    @Test
    public void aFailedPaymentInfoRequestPaysNothing() {
        installAlipay();
        buyer(PHONE);
        // Only the payment info request fails. The two orders are already created before it, so
        // they exist although nothing was paid.
        server.fail("/api/app/mall/trade_deposit_alipay_info_get");
        OrderActivity order = orderScreen();
        Shop.waitFor("the profile", () -> Shop.texts(order).contains("张三"));
        order.findViewById(R.id.goumai).performClick();
        waitToast("网络连接失败,请检查网络");
        assertEquals(2, orders().size());
    }

    @Test
    public void contactAndPlateRegionAreEditedAndSentWithTheOrder() {
        installAlipay();
        buyer(PHONE);
        OrderActivity order = orderScreen();
        Shop.waitFor("the profile", () -> Shop.texts(order).contains("张三"));
        order.findViewById(R.id.chance).performClick();
        // The intent is peeked before next consumes it, because receiveResult needs that same
        // intent to deliver the address screen's result.
        Intent asked = shadowOf(order).peekNextStartedActivity();
        MyAdressActivity address = next(order, MyAdressActivity.class);
        assertEquals("张三", ((EditText) address.findViewById(R.id.name)).getText().toString());
        ((EditText) address.findViewById(R.id.name)).setText("王五");
        ((EditText) address.findViewById(R.id.phone)).setText("13800138000");
        ((EditText) address.findViewById(R.id.adress)).setText("杭州西湖区文三路2号");
        address.findViewById(R.id.baocun).performClick();
        assertTrue(address.isFinishing());
        // Saving finishes the address screen, and its OK result is fed back by hand so that the
        // order screen reloads the contact.
        shadowOf(order).receiveResult(asked, Activity.RESULT_OK, new Intent());
        Shop.waitFor("the new contact", () -> Shop.texts(order).contains("王五") && Shop.texts(order).contains("杭州西湖区文三路2号"));

        order.findViewById(R.id.shangpai).performClick();
        View pop = popup(R.id.btn_confirm);
        ListView provinces = (ListView) pop.findViewById(R.id.provincelist);
        // The city's position is found by scanning the adapter items for its name; if no item
        // matches, hz stays -1.
        provinces.performItemClick(null, 10, 10); // 浙江
        ListView cities = (ListView) pop.findViewById(R.id.citylist);
        int hz = -1;
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            hz = "杭州".equals(cities.getAdapter().getItem(i)) ? i : hz;
        }
        cities.performItemClick(null, hz, hz);
        pop.findViewById(R.id.btn_confirm).performClick();
        assertEquals("浙江杭州", ((TextView) order.findViewById(R.id.shangpaiadd)).getText().toString());

        order.findViewById(R.id.goumai).performClick();
        waitToast("支付失败");
        // The edited contact and the chosen plate region are sent with the order.
        JsonObject o = orders().get(0);
        assertEquals("王五", o.get("name").getAsString());
        assertEquals("13800138000", o.get("phone").getAsString());
        assertEquals("杭州西湖区文三路2号", o.get("address").getAsString());
        assertEquals("浙江", o.get("plate_province").getAsString());
        assertEquals("杭州", o.get("plate_city").getAsString());
    }

    @Test
    public void favouriteIsAddedAndRemoved() {
        Shop.login(PHONE);
        CarDetailActivity detail = detail("商务MPV M7");
        detail.findViewById(R.id.collection).performClick();
        // Favouriting the MPV stores one product favourite for product 2 and switches the icon to
        // the rating star.
        Shop.waitFor("the favourite", () -> server.store().all("product_favorites").size() == 1);
        assertEquals(2, server.store().all("product_favorites").get(0).get("product_id").getAsInt());
        Shop.waitFor("the star", () -> shadowOf(detail.findViewById(R.id.iamge).getBackground())
                .getCreatedFromResId() == R.drawable.ratingstar);

        // Opening the detail again must show the star from the server, and a second tap removes
        // the favourite.
        CarDetailActivity again = detail("商务MPV M7");
        Shop.waitFor("the star on opening", () -> shadowOf(again.findViewById(R.id.iamge).getBackground())
                .getCreatedFromResId() == R.drawable.ratingstar);
        again.findViewById(R.id.collection).performClick();
        Shop.waitFor("the favourite removed", () -> server.store().all("product_favorites").isEmpty());
    }

    @Test
    public void shareSendsTheProductLinkToMomentsWithTheApprovedBrokersId() throws Exception {
        CarDetailActivity detail = detail(SUV);
        // When logged out, the share goes straight to WeChat as a Moments request (scene 1) with
        // the product's auth link, and the title ends with the product name.
        detail.findViewById(R.id.collection1).performClick();
        String plain = "http://shop.example/app/auth?return_url=http%3A%2F%2Fshop.example%2Fapp%2Fproduct%2Fdetail%2F1";
        assertEquals(plain, shared(detail).message.mediaObject.webpageUrl);
        assertEquals(1, shared(detail).scene);
        assertTrue(shared(detail).message.title.endsWith(SUV));

        Shop.login(PHONE);
        CarDetailActivity user = detail(SUV);
        user.findViewById(R.id.collection1).performClick();
        // When logged in, the request appears only after a reply, so the test waits for it; a user
        // with no broker record gets the plain link.
        Shop.waitFor("the share", () -> shared(user) != null);
        assertEquals(plain, shared(user).message.mediaObject.webpageUrl);

        JsonObject broker = new JsonObject();
        broker.add("user_id", Shop.user(PHONE).get("id"));
        broker.addProperty("status", 2);
        // The store gives the broker record an id, and with status 2 the link carries that id as
        // an encoded ?mbId= query inside return_url.
        server.store().insert("micro_brokers", broker);
        CarDetailActivity approved = detail(SUV);
        approved.findViewById(R.id.collection1).performClick();
        Shop.waitFor("the broker's share", () -> shared(approved) != null);
        assertEquals(plain + "%3FmbId%3D" + broker.get("id").getAsInt(), shared(approved).message.mediaObject.webpageUrl);
    }

    private static SendMessageToWX.Req shared(CarDetailActivity detail) {
        try {
            // The activity keeps its WeChat API in the private field "api"; as a LocalWXAPI it
            // records the last request, which is read here by reflection.
            Field api = CarDetailActivity.class.getDeclaredField("api");
            api.setAccessible(true);
            return (SendMessageToWX.Req) ((LocalWXAPI) api.get(detail)).getLastReq();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
