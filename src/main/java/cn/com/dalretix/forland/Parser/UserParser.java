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
     * Reads the logged-in user from the "user" object of the response body. It always returns a
     * bean, never null. On a read or JSON error, the bean holds only the fields set before the
     * failing key, and the rest keep their defaults. A returned bean is therefore no proof that
     * parsing succeeded.
     */
    public static UserBean getUser(InputStream instream) {
        UserBean bean = new UserBean();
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
            // getJSONObject throws when "user" is missing or is not an object. Every field then
            // keeps its default.
            JSONObject jo = new JSONObject(sb.toString());

            JSONObject jsonarray = jo.getJSONObject("user");
            bean.id = jsonarray.getString("id");
            // bound_types is the only numeric field. The others, including points, income and
            // payout, are kept as strings, and is_member and is_micro_broker must be JSON
            // booleans.
            bean.bound_types = jsonarray.getInt("bound_types");
            bean.nickname = jsonarray.getString("nickname");
            bean.wechat_openid = jsonarray.getString("wechat_openid");
            bean.phone = jsonarray.getString("phone");
            bean.address = jsonarray.getString("address");
            bean.is_member = jsonarray.getBoolean("is_member");
            bean.points = jsonarray.getString("points");
            bean.income = jsonarray.getString("income");
            bean.payout = jsonarray.getString("payout");
            bean.level = jsonarray.getString("level");
            bean.name = jsonarray.getString("name");
            bean.gender = jsonarray.getString("gender");
            bean.dealer_id = jsonarray.getString("dealer_id");
            bean.is_micro_broker = jsonarray.getBoolean("is_micro_broker");
            bean.recommended_micro_broker = jsonarray.getString("recommended_micro_broker");
            bean.enable = jsonarray.getString("enable");
            bean.created = jsonarray.getString("created");
            bean.modified = jsonarray.getString("modified");
            bean.province = jsonarray.getString("province");
            bean.city = jsonarray.getString("city");
          } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return bean;
    }

    /**
     * Same mapping as getUser, but for a body that is already parsed, so there is no stream to
     * close and only JSONException can occur. The partial-bean rule applies in the same way:
     * fields after a failing key keep their defaults.
     */
    public static UserBean getUserinfo(JSONObject jo) {
        UserBean bean = new UserBean();
        try {
            JSONObject jsonarray = jo.getJSONObject("user");
            bean.id = jsonarray.getString("id");
            bean.bound_types = jsonarray.getInt("bound_types");
            bean.nickname = jsonarray.getString("nickname");
            bean.wechat_openid = jsonarray.getString("wechat_openid");
            bean.phone = jsonarray.getString("phone");
            bean.address = jsonarray.getString("address");
            bean.is_member = jsonarray.getBoolean("is_member");
            bean.points = jsonarray.getString("points");
            bean.income = jsonarray.getString("income");
            bean.payout = jsonarray.getString("payout");
            bean.level = jsonarray.getString("level");
            bean.name = jsonarray.getString("name");
            bean.gender = jsonarray.getString("gender");
            bean.dealer_id = jsonarray.getString("dealer_id");
            bean.is_micro_broker = jsonarray.getBoolean("is_micro_broker");
            bean.recommended_micro_broker = jsonarray.getString("recommended_micro_broker");
            bean.enable = jsonarray.getString("enable");
            bean.created = jsonarray.getString("created");
            bean.modified = jsonarray.getString("modified");
            bean.province = jsonarray.getString("province");
            bean.city = jsonarray.getString("city");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

}
