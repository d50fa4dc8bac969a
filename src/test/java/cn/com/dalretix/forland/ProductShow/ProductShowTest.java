/*
 * Robolectric tests walk from Home to the product catalogue, filter it by brand, open a product's
 * details and follow its booking buttons. catalogue and detail are shared with AskPriceTest:
 * catalogue waits until the first listed product is shown, and detail taps a row by position and
 * returns the screen that starts. loading tells whether a screen's loading dialog is still up, for
 * tests where a request fails and the dialog must close anyway.
 */
package cn.com.dalretix.forland.ProductShow;

import android.content.ContextWrapper;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Service.FreeTestDriveActivity;
import cn.com.dalretix.forland.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product catalogue from the Home tab: listed products, the brand filter and a product's details. */
@RunWith(RobolectricTestRunner.class)
public class ProductShowTest {

    @Before
    public void server() {
        Shop.server();
    }

    /** Home, first card page, 产品展示. */
    static ProductShowActivity catalogue() {
        MainActivity main = Shop.home();
        // The Home cards are built after the screen starts, so the product-show card is waited for
        // before it is tapped.
        Shop.waitFor("the Home cards", () -> main.findViewById(R.id.chan) != null);
        main.findViewById(R.id.chan).performClick();
        ProductShowActivity show = Shop.next(main, ProductShowActivity.class);
        // Waiting for the first product's name means the list has rows, which detail and its
        // getChildAt need.
        Shop.waitFor("the listed products", () -> Shop.texts(show).contains("奥铃CTS 4.2米厢式运输车"));
        return show;
    }

    static ProductDetailActivity detail(ProductShowActivity show, int position) {
        ListView list = (ListView) show.findViewById(R.id.list);
        // The position serves as both position and id; the row must be laid out, or getChildAt
        // gives null.
        list.performItemClick(list.getChildAt(position), position, position);
        return Shop.next(show, ProductDetailActivity.class);
    }

    /** Whether a loading dialog of the screen is still up. */
    public static boolean loading(android.app.Activity screen) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing SweetLoadDialog counts, and only one whose context wraps this
            // activity, so a dialog left up by another screen does not make this one look loading.
            if (d instanceof SweetLoadDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void catalogueListsTheListedProductsAndFiltersByBrand() {
        ProductShowActivity show = catalogue();
        String texts = Shop.texts(show);
        assertTrue(texts.contains("产品展示"));
        assertTrue(texts.contains("拓陆者E5 双排皮卡"));
        // A product the server holds but doesn't list must stay out of the catalogue.
        assertFalse("not listed", texts.contains("欧马可S1 停产款"));

        show.findViewById(R.id.item).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView brands = (ListView) popup.getContentView().findViewById(R.id.listview);
        // The adapter already has the three brands; the rows are waited for since the click below
        // needs a row view.
        assertEquals(3, brands.getAdapter().getCount());
        Shop.waitFor("the brand rows", () -> brands.getChildCount() == 3);
        assertTrue(Shop.texts(brands).contains("欧马可"));
        brands.performItemClick(brands.getChildAt(1), 1, 1);

        Shop.waitFor("only the brand's products", () -> Shop.texts(show).contains("欧马可S3 5.2米冷藏车")
                && !Shop.texts(show).contains("奥铃CTS 4.2米厢式运输车"));
        // 欧马可 followed by a line break, which the 欧马可 product names don't match, shows that the
        // chosen brand label itself is displayed.
        assertTrue(Shop.texts(show).contains("欧马可\n"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void productsAreListedWhenTheBrandsFail() {
        // With the brand request failed, the catalogue still lists products, and the loading
        // dialog closes with the network message.
        Shop.server().fail("/api/app/mall/productcenter_brand_get_all");
        ProductShowActivity show = catalogue();
        assertFalse(loading(show));
        assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsThePictureThenTheProps() {
        ProductDetailActivity detail = detail(catalogue(), 0);
        String texts = Shop.texts(detail);
        assertTrue(texts.contains("产品详情"));
        assertTrue(texts.contains("奥铃CTS 4.2米厢式运输车"));
        assertTrue(detail.findViewById(R.id.dijia).isShown());
        // The props are absent until the props tab is tapped; the picture tab shows first.
        assertFalse(texts.contains("2.8L 柴油"));

        detail.findViewById(R.id.spsx).performClick();
        Shop.waitFor("the props", () -> Shop.texts(detail).contains("2.8L 柴油"));
        assertTrue(Shop.texts(detail).contains("货箱长度"));
        detail.findViewById(R.id.twxq).performClick();
        Shop.waitFor("the picture tab", () -> !Shop.texts(detail).contains("2.8L 柴油"));
    }

    @Test
    public void bookingFromTheDetailNeedsALogin() {
        ProductDetailActivity detail = detail(catalogue(), 0);
        // No login here, so both the test-drive and the price buttons lead to the login screen.
        detail.findViewById(R.id.shijia).performClick();
        Shop.next(detail, LoginActivity.class);
        detail.findViewById(R.id.dijia).performClick();
        Shop.next(detail, LoginActivity.class);
    }

    @Test
    public void testDriveFromTheDetailCarriesTheProductAndItsBrand() {
        Shop.login("13900090001");
        ProductDetailActivity detail = detail(catalogue(), 0);
        detail.findViewById(R.id.shijia).performClick();
        FreeTestDriveActivity form = Shop.next(detail, FreeTestDriveActivity.class);
        // The test-drive form takes the product's brand 奥铃 as its model and shows the product's
        // name.
        Shop.waitFor("the brand as the model", () -> Shop.texts(form).contains("奥铃\n"));
        assertTrue(Shop.texts(form).contains("奥铃CTS 4.2米厢式运输车"));
    }
}
