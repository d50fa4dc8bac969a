/*
 * Robolectric tests of news on Home and on the full news list, reading expected titles and bodies
 * from the stub server's news collection by id. The tests rely on news ids 1 to 20 with higher ids
 * listed first: Home shows ids 20, 19 and 18, and the full list pages by 15, reaching 20 rows
 * after one load-more. The full list is an XListView, which wraps its adapter with a pull header
 * and a load-more footer, so counts go through the wrapped adapter and item positions start at 1.
 * pullDown drives the pull-to-refresh by touch events.
 */
package cn.com.dalretix.forland.News;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.CommonView.pull.XListView;
import cn.com.dalretix.forland.Model.NewsBean;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;
import stub.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private ShopServer server;

    @Before
    public void server() {
        server = Shop.server();
    }

    private String title(long id) {
        return server.store().byId("news", id).get("title").getAsString();
    }

    /** The news the list holds (without the pull header and the load-more footer). */
    private static int count(XListView list) {
        // Position 0 of the list itself is the pull header, so this count leaves the header and
        // footer out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The HTML a detail screen's WebView was given. */
    private static String article(NewsDetailActivity detail) {
        // The article is loaded as data with a base URL, so the shadow's last such call holds the
        // HTML given.
        return shadowOf((WebView) detail.findViewById(R.id.news)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void homeShowsTheThreeLatestAndOpensOne() {
        MainActivity main = Shop.home();
        // The third news appearing signals the list is filled; id 17 must stay off and id 21 must
        // not be shown.
        Shop.waitFor("three news on Home", () -> Shop.texts(main).contains(title(18)));
        String texts = Shop.texts(main);
        assertTrue(texts.contains(title(20)) && texts.contains(title(19)));
        assertFalse(texts.contains(title(17)));
        assertFalse(texts.contains(title(21)));

        ListView list = (ListView) main.findViewById(R.id.NewListView);
        // The first row is the newest, id 20, whose title travels in the intent and whose context
        // field appears in the page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsDetailActivity detail = Shop.next(main, NewsDetailActivity.class);
        assertEquals(title(20), detail.getIntent().getStringExtra("title"));
        assertTrue(article(detail).contains(server.store().byId("news", 20).get("context").getAsString()));
    }

    @Test
    public void allNewsPageByFifteenRefreshAndOpen() {
        MainActivity main = Shop.home();
        main.findViewById(R.id.more).performClick();
        NewsListActivity news = Shop.next(main, NewsListActivity.class);
        XListView list = (XListView) news.findViewById(R.id.id_listview);
        Shop.waitFor("the first page", () -> count(list) == 15);
        // Position 1 is the first item because the header takes position 0.
        assertEquals(title(20), ((NewsBean) list.getItemAtPosition(1)).title);

        ((View) list.findViewById(R.id.xlistview_footer_hint_textview).getParent()).performClick();
        Shop.waitFor("the second page", () -> count(list) == 20);
        // With 20 news and the header at 0, position 20 holds the oldest, id 1.
        assertEquals(title(1), ((NewsBean) list.getItemAtPosition(20)).title);

        pullDown(list);
        // A refresh starts over at the first page, so the count drops back from 20 to 15.
        Shop.waitFor("the refreshed first page", () -> count(list) == 15);

        // Position 2 is the second news, id 19; the clicked view is not needed.
        list.performItemClick(null, 2, 0);
        NewsDetailActivity detail = Shop.next(news, NewsDetailActivity.class);
        assertEquals(title(19), detail.getIntent().getStringExtra("title"));
        assertTrue(article(detail).contains(server.store().byId("news", 19).get("context").getAsString()));
    }

    @Test
    public void homeKeepsItsNewsWhenAReloadFailsToParse() {
        // An image field that is a plain string instead of a list makes a reload of the news fail
        // to parse.
        server.store().byId("news", 1).addProperty("image", "not-a-list.png");
        MainActivity main = Shop.home();
        long shown = System.currentTimeMillis();
        // Over two seconds of real time pass so Home's own reload runs; its first row must still
        // open news 20.
        Shop.waitFor("Home's own reload", () -> System.currentTimeMillis() - shown > 2000);
        ListView list = (ListView) main.findViewById(R.id.NewListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(title(20), Shop.next(main, NewsDetailActivity.class).getIntent().getStringExtra("title"));
    }

    @Test
    public void failedLoadsSaySoAndTheNextTryGetsTheSamePage() {
        String path = "/api/app/mall/news_get_all";
        server.fail(path);
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        XListView list = (XListView) news.findViewById(R.id.id_listview);
        // Exactly one toast tells of the failure, and the loading dialog must already be closed.
        Shop.waitFor("the failure told", () -> ShadowToast.shownToastCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Shop.server() is called again before the retry, and the pull down that follows is
        // expected to load the first page.
        Shop.server();
        pullDown(list);
        Shop.waitFor("the first page", () -> count(list) == 15);

        server.fail(path);
        View more = (View) list.findViewById(R.id.xlistview_footer_hint_textview).getParent();
        more.performClick();
        // A failed load-more must not move the paging on: the retry is expected to bring the count
        // to 20, not to fetch a page past it.
        Shop.waitFor("the failed load-more told", () -> ShadowToast.shownToastCount() == 2);
        Shop.server();
        more.performClick();
        Shop.waitFor("the second page", () -> count(list) == 20);
    }

    /** A finger dragging the list down from its top and letting go. */
    public static void pullDown(ListView list) {
        // All events share one time; the finger goes down at y 10, moves down in 60 pixel steps
        // from 60 to 900 (15 moves) and lifts at 900.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }
}
