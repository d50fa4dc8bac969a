/*
 * Robolectric tests drive the lowest-price enquiry screen opened from the first product's details,
 * against the stub shop server taken from Shop.server() before each test. open logs a phone in,
 * walks Home to the catalogue, waits for the stored city and taps 询底价; askPrice then also waits
 * for the four dealer rows that 深圳 yields. fill types the name and phone and ticks dealers by row
 * position, and enquiries reads the records the server kept, so each test checks both the toast
 * the screen shows and what was saved. Failure tests mark endpoints failing on the server before
 * the screen opens.
 */
package cn.com.dalretix.forland.ProductShow;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking for the lowest price from a product's details: count, the city's dealers, the enquiry saved. */
@RunWith(RobolectricTestRunner.class)
public class AskPriceTest {
    /**
     * Kept so tests can read the server's stored records and mark endpoints as failing.
     */
    private ShopServer server;

    @Before
    public void server() {
        server = Shop.server();
    }

    /** Logged in, Home, 产品展示, the first product, 询底价; the location fix (深圳) has arrived. */
    private AskPriceActivity askPrice(String phone) {
        AskPriceActivity ask = open(phone);
        dealers(ask, 4);
        return ask;
    }

    private AskPriceActivity open(String phone) {
        Shop.login(phone);
        ProductShowActivity show = ProductShowTest.catalogue();
        // The ask screen must not open before the "Location" preferences hold 深圳 as city; the
        // empty default means no fix yet, and the later checks of 广东 深圳 and its four dealers rest
        // on that city.
        Shop.waitFor("the location fix", () -> "深圳".equals(
                RuntimeEnvironment.getApplication().getSharedPreferences("Location", 0).getString("city", "")));
        ProductDetailActivity detail = ProductShowTest.detail(show, 0);
        detail.findViewById(R.id.dijia).performClick();
        return Shop.next(detail, AskPriceActivity.class);
    }

    private static ListView dealers(AskPriceActivity ask, int count) {
        ListView list = (ListView) ask.findViewById(R.id.listview);
        // Both counts must match: the adapter can hold the rows before they are laid out, and fill
        // reaches the checkboxes through getChildAt, which needs laid-out rows.
        Shop.waitFor(count + " dealer rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    private static void fill(AskPriceActivity ask, String name, String phone, int... dealers) {
        ((EditText) ask.findViewById(R.id.et_username)).setText(name);
        ((EditText) ask.findViewById(R.id.et_phone)).setText(phone);
        ListView list = (ListView) ask.findViewById(R.id.listview);
        // Positions are row indexes, not dealer ids, and each performClick toggles, so calling
        // fill again on the same screen unticks a row ticked before: ticking 0, then 0 again,
        // leaves none.
        for (int i : dealers) {
            ((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).performClick();
        }
    }

    private List<JsonObject> enquiries() {
        return server.store().all("product_enquiries");
    }

    @Test
    public void enquiryIsSavedWithTheChosenDealersAndCounted() {
        AskPriceActivity ask = askPrice("13900090101");
        // The count field is filled by a request, so the test waits for it to read 0 before
        // reading the other texts.
        Shop.waitFor("the count", () -> "0".equals(((TextView) ask.findViewById(R.id.tv_num)).getText().toString()));
        String texts = Shop.texts(ask);
        assertTrue(texts.contains("奥铃CTS 4.2米厢式运输车"));
        assertTrue(texts.contains("广东 深圳"));
        assertTrue(texts.contains("深圳宝安福田卡车4S店"));

        // Rows 0 and 2 become dealer ids 1 and 3 in the saved record, so the saved ids follow the
        // stub's dealers, not the row positions.
        fill(ask, "李雷", "13900090101", 0, 2);
        ((CheckBox) ask.findViewById(R.id.chenge)).setChecked(true);
        ask.findViewById(R.id.month).performClick();
        ask.findViewById(R.id.end).performClick();
        Shop.waitFor("the screen to close", ask::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        assertEquals(1, enquiries().size());
        JsonObject e = enquiries().get(0);
        assertEquals(1, e.get("product_id").getAsInt());
        assertEquals("李雷", e.get("name").getAsString());
        assertEquals("广东 深圳", e.get("location").getAsString());
        assertTrue(e.get("loan").getAsBoolean());
        assertEquals(2, e.get("purchase_time").getAsInt());
        assertEquals("[1,3]", e.get("dealer_id").toString());
        // Compares the stored user's id element with the one saved, so the enquiry is tied to the
        // logged-in phone.
        assertEquals(Shop.user("13900090101").get("id"), e.get("user_id"));
    }

    @Test
    public void nameAPhoneAndOneToThreeDealersAreNeeded() {
        AskPriceActivity ask = askPrice("13900090102");
        fill(ask, "", "13900090102", 0);
        ask.findViewById(R.id.end).performClick();
        assertEquals("请核对填写信息是否正确!", ShadowToast.getTextOfLatestToast());

        // Clearing the toast before each submit keeps an earlier message from passing the next
        // check when a click shows none.
        ShadowToast.reset();
        // This fill unticks row 0, ticked by the first fill, so no dealer is left.
        fill(ask, "韩梅梅", "13900090102", 0);
        ask.findViewById(R.id.end).performClick();
        assertEquals("no dealer", "请核对填写信息是否正确!", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Row 0 is ticked again and rows 1 to 3 added, four dealers in all.
        fill(ask, "韩梅梅", "13900090102", 0, 1, 2, 3);
        ask.findViewById(R.id.end).performClick();
        assertEquals("four dealers", "请核对填写信息是否正确!", ShadowToast.getTextOfLatestToast());
        assertTrue(enquiries().isEmpty());
    }

    private static final String NO_NETWORK = "网络连接失败,请检查网络";

    @Test
    public void aFailedCountClosesTheLoadingAndAFailedEnquirySaysSo() {
        // Count and add fail while the dealer list still loads, since askPrice waits for its four
        // rows.
        server.fail("/api/app/mall/product_enquiry_count");
        server.fail("/api/app/mall/product_enquiry_add");
        AskPriceActivity ask = askPrice("13900090104");
        Shop.waitFor("the loading closed", () -> !ProductShowTest.loading(ask));
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        fill(ask, "李雷", "13900090104", 0);
        ask.findViewById(R.id.end).performClick();
        Shop.waitFor("the word", () -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        // A failed submit keeps the screen open.
        assertFalse(ask.isFinishing());
    }

    @Test
    public void failedDealersCloseTheLoadingWithAWord() {
        server.fail("/api/app/mall/dealer_get_all");
        // open is used rather than askPrice because no dealer rows arrive when their request
        // fails.
        AskPriceActivity ask = open("13900090105");
        Shop.waitFor("the word", () -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ProductShowTest.loading(ask));
    }

    @Test
    public void anotherCityShowsItsDealers() {
        AskPriceActivity ask = askPrice("13900090103");
        // The location field opens a popup with province and city lists; picking the first of each
        // turns 深圳 into 北京 北京, which has two dealers.
        ask.findViewById(R.id.tv_location).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView provinces = (ListView) popup.getContentView().findViewById(R.id.province);
        // performItemClick needs the row views, so each list is given time to lay them out.
        Shop.waitFor("the provinces", () -> provinces.getChildCount() > 0);
        provinces.performItemClick(provinces.getChildAt(0), 0, 0);
        ListView cities = (ListView) popup.getContentView().findViewById(R.id.city);
        Shop.waitFor("the cities", () -> cities.getChildCount() > 0);
        cities.performItemClick(cities.getChildAt(0), 0, 0);

        ListView list = dealers(ask, 2);
        assertEquals("北京 北京", ((TextView) ask.findViewById(R.id.tv_location)).getText().toString());
        assertTrue(Shop.texts(list).contains("北京朝阳时代汽车销售有限公司"));
        fill(ask, "王五", "13900090103", 1);
        ask.findViewById(R.id.end).performClick();
        Shop.waitFor("the screen to close", ask::isFinishing);
        assertEquals("北京 北京", enquiries().get(0).get("location").getAsString());
        // Row 1 of the 北京 list saves dealer id 6.
        assertEquals("[6]", enquiries().get(0).get("dealer_id").toString());
    }
}
