/*
 * Turns JSON text from an input stream into lists of used-vehicle listing beans, with one method
 * per response shape. getlist reads the array under "usedmotor_dealer_published_ext_slice" into
 * SecondCarBean objects, each holding dealer contact fields and a nested listing object. getbean
 * reads "usedmotor_user_published_ext_slice" into ScendCarGetBean objects, each holding user and
 * dealer fields and a nested listing. Both methods buffer the whole stream as UTF-8 before parsing
 * and keep no state between calls. They print I/O and JSON errors instead of rethrowing them, so
 * callers get a list back that may be empty or cut short.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.ScendCarGetBean;
import cn.com.dalretix.forland.Model.SecondCarBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondParser {
    /**
     * Returns one SecondCarBean per element of the dealer listing array, in array order. A missing
     * key or a value of the wrong type throws JSONException, which ends the loop. The beans built
     * before that stay in the returned list, so if the third element fails, the result holds two.
     */
    public static ArrayList<SecondCarBean> getlist(InputStream instream) {
        ArrayList<SecondCarBean> list = new ArrayList<>();
        try {
            InputStreamReader read = new InputStreamReader(instream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(read);
            String lineTxt="";
            StringBuilder sb = new StringBuilder();

            // Lines are appended with no separator, so line breaks in the body are dropped before
            // parsing, and the whole response is held in memory.
            while ((lineTxt = bufferedReader.readLine()) != null){
                sb.append(lineTxt);
            }
            //关闭IO流输入
            bufferedReader.close();
            // Closing the BufferedReader just above also closes read and the caller's stream
            // beneath it, so instream cannot be read again after this method.
            read.close();
            // Parsing starts only once the stream is fully read. Text that is not a JSON object
            // throws JSONException here, and the method returns an empty list.
            JSONObject jo = new JSONObject(sb.toString());

            JSONArray listings = jo.getJSONArray("usedmotor_dealer_published_ext_slice");
            for (int i = 0; i < listings.length(); i++) {
                // opt returns the element without checking its type. An element that is not an
                // object makes this cast throw ClassCastException, which none of the catch blocks
                // handle, so it reaches the caller.
                JSONObject model = (JSONObject) listings.opt(i);
                SecondCarBean bean = new SecondCarBean();
                bean.dealer_mobilephone_num = model.getString("dealer_mobilephone_num");
                bean.dealer_telephone_num = model.getString("dealer_telephone_num");
                bean.dealer_mobilephone_num = model.getString("dealer_mobilephone_num");
                bean.dealer_name = model.getString("dealer_name");
                // Each listing's details sit in a nested object whose key is spelled exactly
                // "used_motor_pubished". If that key is absent, this element throws and the loop
                // stops.
                JSONObject usedMoterPublished = model.getJSONObject("used_motor_pubished");
                bean.used_motor_pubished = new SecondCarBean.UsedMotorPubishedEntity();
                bean.used_motor_pubished.usedmotor_user_published_id = usedMoterPublished.getInt("usedmotor_user_published_id");
                bean.used_motor_pubished.dealer_id = usedMoterPublished.getInt("dealer_id");
                bean.used_motor_pubished.user_id = usedMoterPublished.getInt("user_id");
                bean.used_motor_pubished.status = usedMoterPublished.getInt("status");
                bean.used_motor_pubished.brand = usedMoterPublished.getString("brand");
                bean.used_motor_pubished.vehicle = usedMoterPublished.getString("vehicle");
                bean.used_motor_pubished.engine = usedMoterPublished.getString("engine");
                bean.used_motor_pubished.gearbox = usedMoterPublished.getString("gearbox");
                bean.used_motor_pubished.rear_axle = usedMoterPublished.getString("rear_axle");
                bean.used_motor_pubished.wheelbase = usedMoterPublished.getString("wheelbase");
                bean.used_motor_pubished.carrier = usedMoterPublished.getString("carrier");
                bean.used_motor_pubished.van_type = usedMoterPublished.getString("van_type");
                bean.used_motor_pubished.van_length = usedMoterPublished.getInt("van_length");
                bean.used_motor_pubished.drive_type = usedMoterPublished.getString("drive_type");
                bean.used_motor_pubished.emission_standard = usedMoterPublished.getString("emission_standard");
                bean.used_motor_pubished.tonnage = usedMoterPublished.getString("tonnage");
                bean.used_motor_pubished.discriptoin = usedMoterPublished.getString("discriptoin");
                bean.used_motor_pubished.vin = usedMoterPublished.getString("vin");

                // img starts as an empty list, so it is not null on this path even when the
                // response carries no images.
                bean.used_motor_pubished.img = new ArrayList<>();
                // The "img" value is read as text first. Only when that text is not "null" is the
                // same key read again as an array; otherwise img stays the empty list created
                // above.
                String imgcheck = usedMoterPublished.getString("img");
                if(!imgcheck.equals("null")){
                    JSONArray jsonImages = usedMoterPublished.getJSONArray("img");
                    for (int j = 0; j < jsonImages.length(); j++) {
                        // optString keeps each element as its text form, so a non-string element
                        // is stored as text rather than failing the listing.
                        bean.used_motor_pubished.img.add(jsonImages.optString(j));
                    }
                }

                bean.used_motor_pubished.province = usedMoterPublished.getString("province");
                bean.used_motor_pubished.city = usedMoterPublished.getString("city");
                bean.used_motor_pubished.county = usedMoterPublished.getString("county");
                bean.used_motor_pubished.remark = usedMoterPublished.getString("remark");
                // The date, distance, price and timestamp fields are stored as int. A non-numeric
                // value throws and ends the loop for this and all later elements.
                bean.used_motor_pubished.register_date = usedMoterPublished.getInt("register_date");
                bean.used_motor_pubished.traveled_distance = usedMoterPublished.getInt("traveled_distance");
                bean.used_motor_pubished.suggested_price = usedMoterPublished.getInt("suggested_price");
                bean.used_motor_pubished.created = usedMoterPublished.getInt("created");
                bean.used_motor_pubished.modified = usedMoterPublished.getInt("modified");
                // The bean is added only after every field above has been read, so the list holds
                // no half-filled entry.
                list.add(bean);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same list comes back after success or after any caught error. The return value gives
        // no sign of whether an error cut it short.
        return list;
    }

    /**
     * Follows the same buffering, closing and error handling as getlist, but for the
     * user-published shape. It reads "usedmotor_user_published_ext_slice", takes user_name,
     * user_gender and phone_num from the top level of each element, and takes the listing from
     * "usedmotor_user_published". Beans built before a failing element are kept.
     */
    public static ArrayList<ScendCarGetBean> getbean(InputStream instream) {
        ArrayList<ScendCarGetBean> slist = new ArrayList<>();
        try {
            InputStreamReader read = new InputStreamReader(instream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(read);
            String lineTxt="";
            StringBuilder sb = new StringBuilder();

            while ((lineTxt = bufferedReader.readLine()) != null){
                sb.append(lineTxt);
            }
            //关闭IO流输入
            bufferedReader.close();
            read.close();
            JSONObject jo = new JSONObject(sb.toString());

            JSONArray allCars = jo.getJSONArray("usedmotor_user_published_ext_slice");
            for (int i = 0; i < allCars.length(); i++) {
                JSONObject oneCar = (JSONObject) allCars.opt(i);
                ScendCarGetBean bean = new ScendCarGetBean();
                bean.user_name = oneCar.getString("user_name");
                // user_gender is read as an int, while phone_num and the dealer contact fields are
                // read as strings.
                bean.user_gender = oneCar.getInt("user_gender");
                bean.phone_num = oneCar.getString("phone_num");
                bean.dealer_name = oneCar.getString("dealer_name");
                bean.dealer_telephone_num = oneCar.getString("dealer_telephone_num");
                bean.dealer_mobilephone_num = oneCar.getString("dealer_mobilephone_num");
                JSONObject usedmotor = oneCar.getJSONObject("usedmotor_user_published");

                bean.usedmotor_user_published = new ScendCarGetBean.UsedmotorUserPublishedEntity();
                bean.usedmotor_user_published.id = usedmotor.getInt("id");
                bean.usedmotor_user_published.user_id = usedmotor.getInt("user_id");
                bean.usedmotor_user_published.dealer_id = usedmotor.getInt("dealer_id");
                bean.usedmotor_user_published.status = usedmotor.getInt("status");
                bean.usedmotor_user_published.brand = usedmotor.getString("brand");
                bean.usedmotor_user_published.vehicle = usedmotor.getString("vehicle");
                bean.usedmotor_user_published.engine = usedmotor.getString("engine");
                bean.usedmotor_user_published.wheelbase = usedmotor.getString("wheelbase");
                bean.usedmotor_user_published.carrier = usedmotor.getString("carrier");
                bean.usedmotor_user_published.van_type = usedmotor.getString("van_type");
                bean.usedmotor_user_published.drive_type = usedmotor.getString("drive_type");
                bean.usedmotor_user_published.vin = usedmotor.getString("vin");
                bean.usedmotor_user_published.van_length = usedmotor.getInt("van_length");
                bean.usedmotor_user_published.province = usedmotor.getString("province");
                bean.usedmotor_user_published.city = usedmotor.getString("city");
                // The nested listing carries its own user_name and user_info, read separately from
                // the outer user_name on the bean itself.
                bean.usedmotor_user_published.user_name = usedmotor.getString("user_name");
                bean.usedmotor_user_published.user_info = usedmotor.getString("user_info");
                bean.usedmotor_user_published.remark = usedmotor.getString("remark");
                bean.usedmotor_user_published.register_date = usedmotor.getInt("register_date");
                bean.usedmotor_user_published.traveled_distance = usedmotor.getInt("traveled_distance");
                bean.usedmotor_user_published.suggested_price = usedmotor.getInt("suggested_price");
                bean.usedmotor_user_published.created = usedmotor.getInt("created");
                // Unlike getlist, img is assigned only when its text is not "null". Otherwise it
                // keeps whatever a fresh UsedmotorUserPublishedEntity holds, so code reading img
                // must allow for that.
                String imgcheck = usedmotor.getString("img");
                if(!imgcheck.equals("null")) {
                    JSONArray usedmotor_imgs = usedmotor.getJSONArray("img");
                    bean.usedmotor_user_published.img = new ArrayList<>();
                    for (int j = 0; j < usedmotor_imgs.length(); j++) {
                        bean.usedmotor_user_published.img.add(usedmotor_imgs.optString(j));
                    }
                }
                slist.add(bean);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return slist;
    }
}
