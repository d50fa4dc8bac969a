/*
 * Robolectric tests of the weather feature: Home shows the located city's temperature, clicking it
 * opens WeatherActivity with today's weather and a forecast, and WeatherPositionActivity searches
 * the stored cities and sends a chosen one back. Loads happen after the activities start, so each
 * test polls with Shop.waitFor before asserting. The expected figures are 深圳 at 21℃ and 晴, and 广州
 * at 19℃.
 */
package cn.com.dalretix.forland.weather;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.com.dalretix.forland.Activity.MainActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Runs before each test method, ahead of any activity being built.
     */
    @Before
    public void server() {
        Shop.server();
    }

    /**
     * The cast requires id to name a TextView, or a subclass such as EditText, in a's layout.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Home for the located city (深圳, the location stand-in's default), then the weather page. */
    private static WeatherActivity openWeather(MainActivity main) {
        // Home must show the temperature before the click, because the weather page opened next is
        // checked against the same 21℃.
        Shop.waitFor("the temperature on Home", () -> "21℃".equals(text(main, R.id.tv_tweather)));
        main.findViewById(R.id.tv_tweather).performClick();
        WeatherActivity weather = Shop.next(main, WeatherActivity.class);
        Shop.waitFor("today's weather", () -> "21℃".equals(text(weather, R.id.tv_temperature)));
        return weather;
    }

    @Test
    public void homeTemperatureOpensTodayAndTheForecast() {
        WeatherActivity weather = openWeather(Shop.home());
        assertEquals("深圳", text(weather, R.id.tv_city));
        assertEquals("晴", text(weather, R.id.tv_weather));
        ListView future = (ListView) weather.findViewById(R.id.lv_future);
        // The forecast list is expected to hold seven rows.
        assertEquals(7, future.getAdapter().getCount());
    }

    @Test
    public void choosingAnotherCityChangesTheWeatherShown() {
        MainActivity main = Shop.home();
        WeatherActivity weather = openWeather(main);
        weather.findViewById(R.id.tv_change).performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // WeatherPositionActivity itself from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(weather).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        WeatherPositionActivity position = Robolectric.buildActivity(WeatherPositionActivity.class, request.intent).setup().get();
        // The search can only match once the PositionName table has rows, so the test waits for
        // them first.
        Shop.waitFor("the city list stored", () -> cities() > 0);

        ((EditText) position.findViewById(R.id.auto)).setText("广");
        ListView list = (ListView) position.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("广州", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertTrue(position.isFinishing());
        assertEquals(100, shadowOf(position).getResultCode());

        // Robolectric does not pass results between activities on its own, so this hands the
        // picker's result to the weather page.
        shadowOf(weather).receiveResult(request.intent, 100, shadowOf(position).getResultIntent());
        Shop.waitFor("广州's weather", () -> "19℃".equals(text(weather, R.id.tv_temperature)));
        assertEquals("广州", text(weather, R.id.tv_city));
        Shop.waitFor("广州's temperature on Home", () -> "19℃".equals(text(main, R.id.tv_tweather)));
        // The chosen city is kept in the "Location" preferences under cityWeather.
        assertEquals("广州", main.getSharedPreferences("Location", 0).getString("cityWeather", ""));
    }

    @Test
    public void searchFindsOnlyStoredCitiesAndNothingForEmptyInput() {
        WeatherPositionActivity position = Robolectric.buildActivity(WeatherPositionActivity.class).setup().get();
        Shop.waitFor("the city list stored", () -> cities() > 0);
        EditText auto = (EditText) position.findViewById(R.id.auto);
        ListView list = (ListView) position.findViewById(R.id.listview);
        // "州" matches two stored cities, while a name that is not stored (伦敦) and input of only
        // spaces give no rows.
        auto.setText("州");
        assertEquals(2, list.getAdapter().getCount());
        auto.setText("伦敦");
        assertEquals(0, list.getAdapter().getCount());
        auto.setText("  ");
        assertEquals(0, list.getAdapter().getCount());
    }

    private static int cities() {
        // Counts the stored city names through the static SqlDao.db handle and closes the cursor
        // before returning.
        Cursor c = SqlDao.db.rawQuery("SELECT name FROM PositionName", null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
