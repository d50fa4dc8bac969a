// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The weather API the app calls (apicloud.mob.com, reached through the JVM's HTTP proxy setting,
 * so the paths arrive as absolute URIs and are matched by path), and the weather icons
 * (files.heweather.com/cond_icon/NNN.png) as placeholder PNGs.
 *
 * Seed: "weather_cities" ([{"province","city":[{"city","district":[{"district"}]}]}], the city
 * list as the API gives it) and "weather_forecasts" ([{"city","province","weather","temperature",
 * "humidity","wind","airCondition","pollutionIndex","sunrise","sunset","days":[{"dayTime","night",
 * "temperature","wind"}, ...]}]). A city without a forecast in the seed is not found. Forecast
 * dates count from today.
 */
public class WeatherRoutes implements ShopServer.Routes {

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] SHORT_WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    @Override
    public void register(final ShopServer server) {
        // ?key=..&city=..  ->  {"msg":"success","retCode":"200","result":[{..,"future":[..]}]}
        server.on("/v1/weather/query", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                String city = r.param("city").trim();
                JsonObject forecast = null;
                String province = null;
                String name = null;
                for (String candidate : candidates(city)) {
                    forecast = store.findBy("weather_forecasts", "city", candidate);
                    if (forecast != null) {
                        name = candidate;
                        province = ShopServer.str(forecast, "province");
                        break;
                    }
                }
                if (name == null) {
                    JsonObject err = new JsonObject();
                    err.addProperty("msg", "city not found");
                    err.addProperty("retCode", "20402");
                    return err;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("msg", "success");
                reply.addProperty("retCode", "200");
                JsonArray result = new JsonArray();
                result.add(today(name, province, forecast));
                reply.add("result", result);
                return reply;
            }
        });

        // ?key=..  ->  {"msg":"success","retCode":"200","result":[{"province","city":[..]}]}
        server.on("/v1/weather/citys", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject reply = new JsonObject();
                reply.addProperty("msg", "success");
                reply.addProperty("retCode", "200");
                reply.add("result", ShopServer.toJson(server.store().all("weather_cities")));
                return reply;
            }
        });

        server.onPrefix("/cond_icon/", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return new ShopServer.Binary("image/png", Png.placeholder(r.path, 64, 64));
            }
        });
    }

    /** The name as sent, and without a trailing 市/区/县 (the app sends 深圳 for 深圳市). */
    private static String[] candidates(String city) {
        if (city.length() > 2 && (city.endsWith("市") || city.endsWith("区") || city.endsWith("县"))) {
            return new String[]{city, city.substring(0, city.length() - 1)};
        }
        return new String[]{city};
    }

    /** The API's result object for today: the forecast's fields, dated from today. */
    private static JsonObject today(String name, String province, JsonObject f) {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JsonObject o = new JsonObject();
        o.addProperty("city", name);
        o.addProperty("distrct", name);
        o.addProperty("province", province);
        o.addProperty("date", day.format(now));
        o.addProperty("week", SHORT_WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]);
        o.addProperty("time", new SimpleDateFormat("HH:mm").format(now));
        o.addProperty("updateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(now));
        for (String k : new String[]{"weather", "temperature", "humidity", "wind", "airCondition",
                "pollutionIndex", "sunrise", "sunset"}) {
            o.addProperty(k, ShopServer.str(f, k));
        }
        JsonArray future = new JsonArray();
        JsonArray days = f.getAsJsonArray("days");
        for (int i = 0; days != null && i < days.size(); i++) {
            JsonObject d = days.get(i).getAsJsonObject();
            JsonObject fd = new JsonObject();
            fd.addProperty("date", day.format(cal.getTime()));
            fd.addProperty("week", i == 0 ? "今天" : WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            fd.addProperty("dayTime", ShopServer.str(d, "dayTime"));
            fd.addProperty("night", ShopServer.str(d, "night"));
            fd.addProperty("temperature", ShopServer.str(d, "temperature"));
            fd.addProperty("wind", ShopServer.str(d, "wind"));
            future.add(fd);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        o.add("future", future);
        return o;
    }
}
