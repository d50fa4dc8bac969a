package cn.com.dalretix.forland;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.dalretix.forland.Activity.GuidePagerActivity;
import cn.com.dalretix.forland.Activity.LoadingActiviy;
import cn.com.dalretix.forland.Activity.MainActivity;

/**
 * The app's start (README): the stub shop server, then the launcher activity the way a phone
 * opens it on first launch, through the guide to the Home tab, printing each screen it passes.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Shop.server();
        LoadingActiviy loading = Robolectric.buildActivity(LoadingActiviy.class).setup().get();
        print(loading);
        GuidePagerActivity guide = Shop.next(loading, GuidePagerActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        for (int i = 0; i < 3; i++) {
            pages.setCurrentItem(i);
            Shop.waitFor("guide page", () -> true);
            print(guide);
        }
        guide.findViewById(R.id.tiyan).performClick();
        MainActivity main = Shop.next(guide, MainActivity.class);
        Shop.waitFor("Home with news and temperature", () -> Shop.texts(main).contains("℃")
                && ((ListView) main.findViewById(R.id.NewListView)).getCount() > 0);
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getName());
        System.out.println(Shop.texts(activity));
    }
}
