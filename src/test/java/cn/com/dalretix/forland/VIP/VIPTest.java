/*
 * Drives the My points screen through the app's own UI against the stub shop server started before
 * each test. openFromMe logs a phone in, opens Home, switches to the Me tab and taps the points
 * entry, then waits until the point log list has an adapter. text and rows read the totals and the
 * log operations back. One user has three log entries and checks the totals and the three filter
 * buttons; the other has none and sees zeros.
 */
package cn.com.dalretix.forland.VIP;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.Model.Point_logsBean;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VIPTest {

    @Before
    public void server() {
        Shop.server();
    }

    /** Logs the phone in, launches the app and opens My points from the Me tab. */
    private static VIPActivity openFromMe(String phone) {
        Shop.login(phone);
        MainActivity main = Shop.home();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.tab_menu)).getChildAt(3)).setChecked(true);
        // The points entry is clicked only once it exists and is on screen, which happens after
        // the Me tab has loaded the logged-in state.
        Shop.waitFor("the Me tab logged in", () -> main.findViewById(R.id.VIP) != null && main.findViewById(R.id.VIP).isShown());
        main.findViewById(R.id.VIP).performClick();
        VIPActivity vip = Shop.next(main, VIPActivity.class);
        ListView list = (ListView) vip.findViewById(R.id.viplistview);
        // rows reads the adapter, so the test waits until the log has been set on the list before
        // any assertion.
        Shop.waitFor("the point log", () -> list.getAdapter() != null);
        return vip;
    }

    private static String text(VIPActivity vip, int id) {
        return ((TextView) vip.findViewById(id)).getText().toString();
    }

    /** The operations of the rows the list shows, in order. */
    private static String rows(VIPActivity vip) {
        ListView list = (ListView) vip.findViewById(R.id.viplistview);
        StringBuilder out = new StringBuilder();
        // Walks the adapter rather than the child views, so rows outside the visible area are
        // counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((Point_logsBean) list.getAdapter().getItem(i)).operation).append(' ');
        }
        // trim drops the trailing space, so an empty log gives the empty string.
        return out.toString().trim();
    }

    @Test
    public void earnedSpentAndBalanceFromThePointLogWithTheThreeFilters() {
        VIPActivity vip = openFromMe("13900050001");
        // The log holds +100, +20 and -50: earned 100 + 20 = 120, spent 50, balance 120 - 50 = 70.
        assertEquals("120", text(vip, R.id.in));
        assertEquals("50", text(vip, R.id.out));
        assertEquals("70", text(vip, R.id.all));
        assertEquals("-50 +20 +100", rows(vip));
        assertTrue(Shop.texts(vip).contains("积分兑换保养券"));

        // input1 keeps only the earning rows and input2 only the spending row; inputall brings
        // back the full log in its first order.
        vip.findViewById(R.id.input1).performClick();
        assertEquals("+20 +100", rows(vip));
        vip.findViewById(R.id.input2).performClick();
        assertEquals("-50", rows(vip));
        vip.findViewById(R.id.inputall).performClick();
        assertEquals("-50 +20 +100", rows(vip));
    }

    @Test
    public void rulesPageExplainsTheTotals() {
        VIPActivity vip = openFromMe("13900050001");
        vip.findViewById(R.id.bianji).performClick();
        HowToGetActivity rules = Shop.next(vip, HowToGetActivity.class);
        String texts = Shop.texts(rules);
        assertTrue(texts, texts.contains("积分规则"));
        assertTrue(texts, texts.contains("全部积分 = 获得积分 - 消费积分"));
    }

    @Test
    public void userWithoutLogsSeesZerosAndNoOneElsesLogs() {
        // This second user has no log of its own, so the empty rows show that the first user's
        // entries are not listed for it.
        VIPActivity vip = openFromMe("13900050002");
        assertEquals("0", text(vip, R.id.in));
        assertEquals("0", text(vip, R.id.out));
        assertEquals("0", text(vip, R.id.all));
        assertEquals("", rows(vip));
    }
}
