package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
 * "temperature","wind"}, ...]}]). A listed city (or district) without a forecast gets a fixed
 * one made from its name. Forecast dates count from today.
 */
public class WeatherRoutes implements ShopServer.Routes {

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] SHORT_WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] CONDITIONS = {"晴", "多云", "阴", "小雨", "阵雨", "多云", "晴"};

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
                    province = provinceOf(store, candidate);
                    if (province != null) {
                        name = candidate;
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
                result.add(today(name, province, forecast != null ? forecast : made(name, province)));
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

    /** The province of a listed city or district, or null. */
    private static String provinceOf(Store store, String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (JsonObject p : store.all("weather_cities")) {
            JsonElement cities = p.get("city");
            if (cities == null || !cities.isJsonArray()) {
                continue;
            }
            for (JsonElement c : cities.getAsJsonArray()) {
                JsonObject co = c.getAsJsonObject();
                if (name.equals(ShopServer.str(co, "city"))) {
                    return ShopServer.str(p, "province");
                }
                JsonElement districts = co.get("district");
                if (districts != null && districts.isJsonArray()) {
                    for (JsonElement d : districts.getAsJsonArray()) {
                        if (name.equals(ShopServer.str(d.getAsJsonObject(), "district"))) {
                            return ShopServer.str(p, "province");
                        }
                    }
                }
            }
        }
        return null;
    }

    /** A fixed forecast for a listed place without one in the seed, derived from its name. */
    private static JsonObject made(String name, String province) {
        int h = Math.abs(name.hashCode());
        int base = 8 + h % 20;
        JsonObject f = new JsonObject();
        f.addProperty("city", name);
        f.addProperty("province", province);
        f.addProperty("weather", CONDITIONS[h % CONDITIONS.length]);
        f.addProperty("temperature", (base + 3) + "℃");
        f.addProperty("humidity", "湿度：" + (40 + h % 50) + "%");
        f.addProperty("wind", "东南风2级");
        f.addProperty("airCondition", "良");
        f.addProperty("pollutionIndex", String.valueOf(40 + h % 60));
        f.addProperty("sunrise", "06:30");
        f.addProperty("sunset", "18:10");
        JsonArray days = new JsonArray();
        for (int i = 0; i < 7; i++) {
            int hi = base + 6 + (h >> i) % 4;
            JsonObject d = new JsonObject();
            d.addProperty("dayTime", i == 0 ? f.get("weather").getAsString() : CONDITIONS[(h + i) % CONDITIONS.length]);
            d.addProperty("night", CONDITIONS[(h + i + 2) % CONDITIONS.length]);
            d.addProperty("temperature", hi + "°C / " + (hi - 8) + "°C");
            d.addProperty("wind", "微风 小于3级");
            days.add(d);
        }
        f.add("days", days);
        return f;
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
