package cn.com.dalretix.forland.SecondHandCar;

import android.content.Context;

/**
 * Search version of PopWind_wheel_zcd: the province wheel ends with "不限", whose only city is
 * "不限", so the place condition can be dropped again. Confirm posts the choice on EventBus under
 * the tag given at construction: value and city are the city name, sheng is the province.
 */
public class PopWind_Second_zcd extends PopWind_wheel_zcd {

    public PopWind_Second_zcd(Context context, String neixin) {
        super(context, neixin);
    }

    /**
     * The provinces and cities of PopWind_wheel_zcd, with "不限" added last.
     */
    @Override
    protected void initProvinceDatas() {
        super.initProvinceDatas();
        int n = mProvinceDatas.length;
        String[] provinces = new String[n + 1];
        String[][] cities = new String[n + 1][];
        System.arraycopy(mProvinceDatas, 0, provinces, 0, n);
        System.arraycopy(mCitisDatas, 0, cities, 0, n);
        provinces[n] = "不限";
        cities[n] = new String[]{"不限"};
        mProvinceDatas = provinces;
        mCitisDatas = cities;
    }
}
