/*
 * Models a province holding a list of cities, each holding a list of districts, as public fields;
 * it is not Serializable and has only the default constructor.
 */
package cn.com.dalretix.forland.Model;

import java.util.ArrayList;
import java.util.List;

public class WeatherPositionBean {
    public String province;

    public ArrayList<CityEntity> city;

    public static class CityEntity {
        public String city;

        public List<DistrictEntity> district;

        public static class DistrictEntity {
            public String district;
        }
    }
}
