/*
 * Maps a Chinese weather description to an icon image URL by exact string comparison, falling back
 * to a default icon.
 */
package cn.com.dalretix.forland.weather;

public class GetWeatherIcon {
    /**
     * Starts from the default 999 icon, which is also the result for null or for any text not
     * listed, including variants with extra spaces or characters.
     */
    public static String getIcon(String weather) {
        String imgUrl = "http://files.heweather.com/cond_icon/999.png";
        // The null check keeps the equals calls below from throwing.
        if (weather == null) {
            imgUrl = "http://files.heweather.com/cond_icon/999.png";
        } else if (weather.equals("多云")) {
            imgUrl = "http://files.heweather.com/cond_icon/101.png";
        } else if (weather.equals("少云") || weather.equals("局部多云")) {
            imgUrl = "http://files.heweather.com/cond_icon/102.png";
        } else if (weather.equals("晴")) {
            imgUrl = "http://files.heweather.com/cond_icon/100.png";
        } else if (weather.equals("阴") || weather.equals("阴天")) {
            imgUrl = "http://files.heweather.com/cond_icon/104.png";
        } else if (weather.equals("小雨")) {
            imgUrl = "http://files.heweather.com/cond_icon/305.png";
        } else if (weather.equals("雨")) {
            // 雨 and 中雨 both map to 306.png, and 雷阵雨 and 零散雷雨 both map to 303.png.
            imgUrl = "http://files.heweather.com/cond_icon/306.png";
        } else if (weather.equals("雷阵雨")) {
            imgUrl = "http://files.heweather.com/cond_icon/303.png";
        } else if (weather.equals("中雨")) {
            imgUrl = "http://files.heweather.com/cond_icon/306.png";
        } else if (weather.equals("阵雨")) {
            imgUrl = "http://files.heweather.com/cond_icon/301.png";
        } else if (weather.equals("零散阵雨")) {
            imgUrl = "http://files.heweather.com/cond_icon/300.png";
        } else if (weather.equals("零散雷雨")) {
            imgUrl = "http://files.heweather.com/cond_icon/303.png";
        } else if (weather.equals("小雪")) {
            imgUrl = "http://files.heweather.com/cond_icon/400.png";
        } else if (weather.equals("雨夹雪")) {
            imgUrl = "http://files.heweather.com/cond_icon/404.png";
        } else if (weather.equals("阵雪")) {
            imgUrl = "http://files.heweather.com/cond_icon/407.png";
        } else if (weather.equals("霾")) {
            imgUrl = "http://files.heweather.com/cond_icon/502.png";
        } else if (weather.equals("暴雨")) {
            imgUrl = "http://files.heweather.com/cond_icon/310.png";
        } else if (weather.equals("大雨")) {
            imgUrl = "http://files.heweather.com/cond_icon/307.png";
        } else if (weather.equals("大雪")) {
            imgUrl = "http://files.heweather.com/cond_icon/402.png";
        } else if (weather.equals("中雪")) {
            imgUrl = "http://files.heweather.com/cond_icon/401.png";
        } else if (weather.equals("雾")) {
            imgUrl = "http://files.heweather.com/cond_icon/501.png";
        }
        // FutureWeatherAapter passes the result straight to Glide.
        return imgUrl;
    }
}
