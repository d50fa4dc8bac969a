/*
 * Parses two list responses into beans: getlist reads "service_providers" into SrviceProvideBean
 * objects, and getdealerlist reads "dealers" into DealerBean objects. Both buffer the whole UTF-8
 * stream and parse it as one JSON object. They copy each element's fields as strings, except the
 * boolean "list" flag, and keep an element only when that flag is true. I/O and JSON errors are
 * printed, and the list built so far is returned.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.SrviceProvideBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SrviceProvideParser {
    /**
     * Returns providers in response order with unlisted ones left out. An empty array and an
     * unparseable body both yield an empty list.
     */
    public static ArrayList<SrviceProvideBean> getlist(InputStream instream) {
        ArrayList<SrviceProvideBean> list = new ArrayList<SrviceProvideBean>();
        try {
            InputStreamReader read = new InputStreamReader(instream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(read);
            String lineTxt="";
            StringBuilder sb = new StringBuilder();

            // Lines are joined with no separator, so line breaks are dropped before parsing.
            while ((lineTxt = bufferedReader.readLine()) != null){
                sb.append(lineTxt);
            }
            //关闭IO流输入
            bufferedReader.close();
            // Closing the BufferedReader above also closed read and the caller's stream, so
            // instream cannot be reused after this call.
            read.close();
            JSONObject jo = new JSONObject(sb.toString());

            JSONArray providers = jo.getJSONArray("service_providers");
            for (int i = 0; i < providers.length(); i++) {
                // A non-object element makes this cast throw ClassCastException, which escapes the
                // catch blocks below.
                JSONObject model = (JSONObject) providers.opt(i);
                SrviceProvideBean bean = new SrviceProvideBean();
                // id, created and modified are kept as strings, so any numeric use needs its own
                // conversion.
                bean.id = model.getString("id");
                bean.code = model.getString("code");
                bean.name = model.getString("name");
                // list is the only boolean field, and it decides below whether this bean is
                // returned.
                bean.list = model.getBoolean("list");
                bean.sales_district = model.getString("sales_district");
                bean.sub_sales_disctrict = model.getString("sub_sales_disctrict");
                bean.key_words = model.getString("key_words");
                bean.province = model.getString("province");
                bean.city = model.getString("city");
                bean.county = model.getString("county");
                bean.addr = model.getString("addr");
                // The coordinates are stored as the strings the response holds, not as numbers.
                bean.longitude = model.getString("longitude");
                bean.latitude = model.getString("latitude");
                bean.description = model.getString("description");
                bean.image = model.getString("image");
                bean.telephone = model.getString("telephone");
                bean.mobilephone = model.getString("mobilephone");
                bean.comments = model.getString("comments");
                bean.rank = model.getString("rank");
                bean.created = model.getString("created");
                bean.modified = model.getString("modified");
                bean.image = model.getString("image");
                // An element with list false is skipped, but its fields were already read, so a
                // missing key in it still ends the loop.
                if(bean.list)
                   list.add(bean);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * get所有经销商
     * */
    public static ArrayList<DealerBean> getdealerlist(InputStream instream) {
        // Runs the same steps as getlist over the "dealers" array, adding dealer-only fields such
        // as email_addr, auth_area, the brand and business lists, and the payment account fields.
        // Dealers whose list flag is false are left out.
        ArrayList<DealerBean> dealerslist = new ArrayList<>();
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

            JSONArray dealers = jo.getJSONArray("dealers");
            for (int i = 0; i < dealers.length(); i++) {
                JSONObject model = (JSONObject) dealers.opt(i);
                DealerBean bean = new DealerBean();
                bean.id = model.getString("id");
                bean.code = model.getString("code");
                bean.email_addr = model.getString("email_addr");
                bean.name = model.getString("name");
                bean.key_words = model.getString("key_words");
                bean.list = model.getBoolean("list");
                bean.sales_district = model.getString("sales_district");
                bean.sub_sales_disctrict = model.getString("sub_sales_disctrict");
                bean.auth_area = model.getString("auth_area");
                bean.province = model.getString("province");
                bean.city = model.getString("city");
                bean.county = model.getString("county");
                bean.addr = model.getString("addr");
                bean.longitude = model.getString("longitude");
                bean.latitude = model.getString("latitude");
                bean.description = model.getString("description");
                bean.image = model.getString("image");
                bean.telephone = model.getString("telephone");
                bean.mobilephone = model.getString("mobilephone");
                bean.business_or_sale = model.getString("business_or_sale");
                bean.dalretix_brands = model.getString("dalretix_brands");
                bean.other_brands = model.getString("other_brands");
                bean.other_businesses = model.getString("other_businesses");
                bean.alipay_account = model.getString("alipay_account");
                bean.alipay_name = model.getString("alipay_name");
                bean.created = model.getString("created");
                bean.modified = model.getString("modified");
                // The filter is checked only after all fields are read, so a failing key in an
                // unlisted dealer still stops the whole loop.
                if(bean.list)
                     dealerslist.add(bean);

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After any caught error, the dealers collected before the failing element are returned,
        // with no sign that the list is incomplete.
        return dealerslist;
    }

}
