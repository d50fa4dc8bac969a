/*
 * Builds a UserBean from the "user" object of a response, either by reading and parsing an input
 * stream (getUser) or from an already parsed JSONObject (getUserinfo). Both methods copy the same
 * fields in the same order. On a JSON error they print it and return the bean with only the fields
 * set before the failing key.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.UserBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已登陆用户的个人信息
 */

public class UserParser {
    /**
     * Buffers the stream as UTF-8, parses it, then fills the bean. It returns a bean rather than
     * null even when the stream cannot be read or parsed, in which case every field keeps its
     * default.
     */
    public static UserBean getUser(InputStream instream) {
        UserBean bean = new UserBean();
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
            // The BufferedReader close above already closed read and the caller's stream, so
            // instream cannot be read again.
            read.close();
            JSONObject jo = new JSONObject(sb.toString());

            JSONObject user = jo.getJSONObject("user");
            bean.id = user.getString("id");
            // bound_types is the only int field, and is_member and is_micro_broker are the only
            // booleans. All other fields, including points, income and payout, are kept as
            // strings.
            bean.bound_types = user.getInt("bound_types");
            bean.nickname = user.getString("nickname");
            bean.wechat_openid = user.getString("wechat_openid");
            bean.phone = user.getString("phone");
            bean.address = user.getString("address");
            bean.is_member = user.getBoolean("is_member");
            bean.points = user.getString("points");
            bean.income = user.getString("income");
            bean.payout = user.getString("payout");
            bean.level = user.getString("level");
            bean.name = user.getString("name");
            bean.gender = user.getString("gender");
            bean.dealer_id = user.getString("dealer_id");
            bean.is_micro_broker = user.getBoolean("is_micro_broker");
            bean.recommended_micro_broker = user.getString("recommended_micro_broker");
            bean.enable = user.getString("enable");
            bean.created = user.getString("created");
            bean.modified = user.getString("modified");
            bean.province = user.getString("province");
            bean.city = user.getString("city");
          } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
           e.printStackTrace();
        }
        // After a failure, a partly filled bean comes back, and callers get no sign of which
        // fields were set.
        return bean;
    }

    /**
     * Takes a parsed response instead of a stream, and the "user" object must be present. Only
     * JSONException is caught, so a null jo makes the next line throw NullPointerException to the
     * caller.
     */
    public static UserBean getUserinfo(JSONObject jo) {
        UserBean bean = new UserBean();
        try {
            JSONObject user = jo.getJSONObject("user");
            bean.id = user.getString("id");
            bean.bound_types = user.getInt("bound_types");
            bean.nickname = user.getString("nickname");
            bean.wechat_openid = user.getString("wechat_openid");
            bean.phone = user.getString("phone");
            bean.address = user.getString("address");
            bean.is_member = user.getBoolean("is_member");
            bean.points = user.getString("points");
            bean.income = user.getString("income");
            bean.payout = user.getString("payout");
            bean.level = user.getString("level");
            bean.name = user.getString("name");
            bean.gender = user.getString("gender");
            bean.dealer_id = user.getString("dealer_id");
            bean.is_micro_broker = user.getBoolean("is_micro_broker");
            bean.recommended_micro_broker = user.getString("recommended_micro_broker");
            bean.enable = user.getString("enable");
            bean.created = user.getString("created");
            bean.modified = user.getString("modified");
            bean.province = user.getString("province");
            bean.city = user.getString("city");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a key is missing, the fields read before it stay set and the rest keep the defaults
        // of a new UserBean.
        return bean;
    }

}
