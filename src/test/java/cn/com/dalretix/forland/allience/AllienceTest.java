/*
 * Exercises the alliance partner screens reached from the Home tile against the stub shop server.
 * partner opens the list, checks that both partners are there and opens the one at the given row,
 * then waits until its title is filled in. The tests check the partner's news, promotions,
 * products, web text and links, and the article screen that a news or promotion row opens.
 * failureShown checks that when one endpoint fails, the loading dialog closes and the network
 * failure toast is shown. The server field is replaced each time a fresh stub is needed, so a
 * later fail call targets that stub.
 */
package cn.com.dalretix.forland.allience;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alliance partners: the list, a partner with its news, promotions and products, an article. */
@RunWith(RobolectricTestRunner.class)
public class AllienceTest {
    private ShopServer server;

    @Before
    public void server() {
        server = Shop.server();
    }

    private static int count(View list) {
        ListView lv = (ListView) list;
        // A list without an adapter counts as empty, so wait conditions can be checked before the
        // reply arrives.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /** Home tile, the list, then the partner at that row. */
    private AllienceDetailActivity partner(int row) {
        MainActivity main = Shop.home();
        main.findViewById(R.id.Rl_allience).performClick();
        AllienceListActivity list = Shop.next(main, AllienceListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.id_listview);
        Shop.waitFor("the partners", () -> count(lv) == 2);
        assertTrue(Shop.texts(lv).contains("远航润滑油") && Shop.texts(lv).contains("安达车险"));
        assertTrue(Shop.texts(list).contains("异业联盟"));
        // Position and id are both the row, and the list's item click listener receives both.
        lv.performItemClick(null, row, row);
        AllienceDetailActivity detail = Shop.next(list, AllienceDetailActivity.class);
        Shop.waitFor("the partner's name", () -> ((TextView) detail.findViewById(R.id.title)).getText().length() > 0);
        return detail;
    }

    @Test
    public void partnerDetailWithNewsPromotionsAndProducts() {
        AllienceDetailActivity detail = partner(0);
        assertEquals("远航润滑油", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        ListView news = (ListView) detail.findViewById(R.id.lv_news);
        ListView promotions = (ListView) detail.findViewById(R.id.lv_cuxiao);
        LinearLayout products = (LinearLayout) detail.findViewById(R.id.linear);
        // The detail loads news, promotions and products separately, so the wait needs all three:
        // two news rows, one promotion and two product views added to the layout.
        Shop.waitFor("news, promotions and products", () -> count(news) == 2 && count(promotions) == 1 && products.getChildCount() == 2);
        assertTrue(Shop.texts(news).contains("冬季换油指南"));
        assertTrue(Shop.texts(promotions).contains("机油买二送一"));
        // Only the running promotion is listed; the ended one in the stub data must not appear.
        assertFalse(Shop.texts(promotions).contains("已结束的活动"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.show).getVisibility());
        assertTrue(Shop.texts(products).contains("远航CI-4柴机油 18L"));
        WebView web = (WebView) detail.findViewById(R.id.web_detail);
        // The partner's description is handed to the WebView as data with a base URL, so the text
        // is read from the last such load.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("九折"));

        // At this point the latest dialog is the loading one; it must close once the page reports
        // finished, since the lists are already in.
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertFalse("loading closed once all is there", loading.isShowing());

        // Empties the queue of started activities so that the next one read is the website intent.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // earlier starts (the location permission request)
        }
        detail.findViewById(R.id.url).performClick();
        Intent site = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site link opens the partner's URL with ACTION_VIEW.
        assertEquals("http://www.example.com/oil", site.getDataString());

        products.getChildAt(0).performClick();
        // Tapping a product shows its picture in a dialog.
        assertTrue("the product picture", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void readingNewsAndAPromotion() {
        AllienceDetailActivity detail = partner(0);
        ListView news = (ListView) detail.findViewById(R.id.lv_news);
        ListView promotions = (ListView) detail.findViewById(R.id.lv_cuxiao);
        Shop.waitFor("news and promotions", () -> count(news) == 2 && count(promotions) == 1);
        news.performItemClick(null, 0, 0);
        AlienceNewsDetailActivity article = Shop.next(detail, AlienceNewsDetailActivity.class);
        assertEquals("冬季换油指南", ((TextView) article.findViewById(R.id.title)).getText().toString());
        String html = shadowOf((WebView) article.findViewById(R.id.news)).getLastLoadDataWithBaseURL().data;
        // The article body is wrapped in HTML that links the app's asset stylesheet.
        assertTrue(html.contains("气温降低时请选用低粘度机油") && html.contains("file:///android_asset/image.css"));

        promotions.performItemClick(null, 0, 0);
        // A promotion row opens the same article screen class as a news row does.
        AlienceNewsDetailActivity promo = Shop.next(detail, AlienceNewsDetailActivity.class);
        assertEquals("机油买二送一", ((TextView) promo.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void partnerWithoutPromotionsOrWebsite() {
        // The second partner has no promotions, so the promotion block is hidden, and no website,
        // so tapping the link starts nothing.
        AllienceDetailActivity detail = partner(1);
        assertEquals("安达车险", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        Shop.waitFor("no promotions", () -> detail.findViewById(R.id.show).getVisibility() == View.GONE);
        Shop.waitFor("its news", () -> count(detail.findViewById(R.id.lv_news)) == 1);
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // earlier starts (the location permission request)
        }
        detail.findViewById(R.id.url).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** From Home to the list, and to the first partner if asked; the loading closes with the failure said. */
    private void failureShown(boolean partner) {
        MainActivity main = Shop.home();
        main.findViewById(R.id.Rl_allience).performClick();
        AllienceListActivity list = Shop.next(main, AllienceListActivity.class);
        if (partner) {
            ListView lv = (ListView) list.findViewById(R.id.id_listview);
            Shop.waitFor("the partners", () -> count(lv) == 2);
            lv.performItemClick(null, 0, 0);
            Shop.next(list, AllienceDetailActivity.class);
        }
        // Read right after the screen starts, the latest dialog is that screen's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        Shop.waitFor("the loading closed", () -> !loading.isShowing());
        assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedListOrPartnerClosesTheLoading() {
        server.fail("/api/app/mall/allience_get_all");
        failureShown(false);
        // Each case gets a new stub server and fails a single endpoint: first the partner list,
        // then one partner, then its products, then its promotions.
        server = Shop.server();
        server.fail("/api/app/mall/allience_get");
        failureShown(true);
        server = Shop.server();
        server.fail("/api/app/mall/allience_product_get_all");
        failureShown(true);
        server = Shop.server();
        server.fail("/api/app/mall/allience_promotion_get_all");
        failureShown(true);
    }
}
