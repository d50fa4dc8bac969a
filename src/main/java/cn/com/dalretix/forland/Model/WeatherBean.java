package cn.com.dalretix.forland.Model;

import java.util.List;

/**
 * One element of the weather query's "result" array, filled by Gson: today's temperature and
 * condition, and the forecast by day.
 */
public class WeatherBean {
    public String temperature;
    public String weather;

    public List<FutureEntity> future;

    public static class FutureEntity {
        /**
         * The day's condition, for example "多云".
         */
        public String dayTime;
        public String temperature;
        /**
         * "yyyy-MM-dd".
         */
        public String date;
    }
}
