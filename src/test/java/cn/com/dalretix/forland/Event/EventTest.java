/*
 * Robolectric tests of the events screen against the stub server. They cover opening it from a
 * Home card, keeping service events and promotions apart by tab with draft entries left out,
 * opening a promotion's article, starting on the promotions tab through the "cuxiao" extra, and
 * recovering from failed loads with a pull-down.
 */
package cn.com.dalretix.forland.Event;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.CommonView.pull.XListView;
import cn.com.dalretix.forland.News.NewsTest;
import cn.com.dalretix.forland.News.NewsDetailActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Before
    public void server() {
        Shop.server();
    }

    @Test
    public void homeCardOpensServiceEventsThenPromotionsAndAnArticle() {
        MainActivity main = Shop.home();
        main.findViewById(R.id.fuwu22).performClick();
        EventActivity events = Shop.next(main, EventActivity.class);
        // The Home card passes "cuxiao2" as the event extra, and the screen opens on the service
        // events.
        assertEquals("cuxiao2", events.getIntent().getStringExtra("event"));
        Shop.waitFor("the service events", () -> Shop.texts(events).contains("长假出行前免费安全检查"));
        String texts = Shop.texts(events);
        assertTrue(texts.contains("活动资讯") && texts.contains("夏季免费空调检测"));
        // Draft entries must be left out, and no promotion may appear in the service list.
        assertFalse(texts.contains("（草稿）冬季保养套餐"));
        assertFalse(texts.contains("春季购车节：首付两成起"));

        // Tapping twxq switches to the promotions, which then must hold no service events or
        // drafts.
        events.findViewById(R.id.twxq).performClick();
        Shop.waitFor("the promotions", () -> Shop.texts(events).contains("老车置换补贴最高8000元"));
        texts = Shop.texts(events);
        assertTrue(texts.contains("春季购车节：首付两成起"));
        assertFalse(texts.contains("（草稿）年中大促"));
        assertFalse(texts.contains("夏季免费空调检测"));

        // Finds the list inside the cuxiaoFragment's own view and not by an id search across the
        // whole activity.
        ListView promotions = (ListView) events.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof cuxiaoFragment).findFirst().get().getView().findViewById(R.id.id_listview);
        // The item click at position 2 must open the article for that promotion, with its title
        // and body passed as extras.
        promotions.performItemClick(null, 2, 0);
        NewsDetailActivity detail = Shop.next(events, NewsDetailActivity.class);
        assertEquals("老车置换补贴最高8000元", detail.getIntent().getStringExtra("title"));
        assertTrue(detail.getIntent().getStringExtra("News").contains("旧车置换新车，最高补贴8000元。"));
    }

    @Test
    public void cuxiaoExtraOpensThePromotionsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("event", "cuxiao");
        EventActivity events = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        Shop.waitFor("the promotions", () -> Shop.texts(events).contains("春季购车节：首付两成起"));
        assertFalse(Shop.texts(events).contains("夏季免费空调检测"));
    }

    @Test
    public void afterFailedLoadsAPullLoadsThePromotions() {
        // The events endpoint fails first. The failed load shows one toast, and a pull that also
        // fails shows a second one; after Shop.server() is called again, the next pull must fill
        // the list with promotions.
        Shop.server().fail("/api/app/mall/event_get_all");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("event", "cuxiao");
        EventActivity events = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        XListView list = (XListView) events.findViewById(R.id.id_listview);
        Shop.waitFor("the failure told", () -> ShadowToast.shownToastCount() == 1);
        NewsTest.pullDown(list);
        Shop.waitFor("the failed refresh told", () -> ShadowToast.shownToastCount() == 2);
        Shop.server();
        NewsTest.pullDown(list);
        Shop.waitFor("the promotions", () -> Shop.texts(events).contains("春季购车节：首付两成起"));
    }
}
