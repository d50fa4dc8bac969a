/*
 * Constant URLs: the service host and two weather API endpoints.
 */
package cn.com.dalretix.forland.utils;

public class UrlList {
    public static final String ServiceIP = "http://203.0.113.26";
    /**
     * Ends in city=, so a city name is appended.
     */
    public static final String WeatherUrl = "http://apicloud.mob.com/v1/weather/query?key=YOUR_MOB_API_KEY&city=";
    public static final String WeatherPostion = "http://apicloud.mob.com/v1/weather/citys?key=YOUR_MOB_API_KEY";
}
