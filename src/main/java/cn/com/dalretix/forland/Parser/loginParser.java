/*
 * Each public method runs the reply through read, which turns a null stream into an IOException
 * and otherwise returns the parsed JSON object. The method then inspects the "error" object to
 * pick its result. Exceptions are printed, and the method falls back to its initial value: "" for
 * the three string methods and null for wechat. Successfortoken tests the numeric code, while
 * SuccessforLogin and wechat compare msg with "success".
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.WechatBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies of the login, token and short write calls. Every reply carries
 * {"error":{"code":0,"msg":"success"}} on success, another code and msg otherwise; token replies
 * add a top-level "token", the WeChat parameter reply "app_id", "scope" and "state".
 * A null stream (no reply) counts as a failure.
 */
public class loginParser {

    /*
        刷新token / 微信登录：成功返回新token，token已失效(401)返回"no"，其他失败返回""
     */
    public static String Successfortoken(InputStream instream) {
        String token = "";
        try {
            JSONObject jsonObject = read(instream);
            JSONObject error = jsonObject.getJSONObject("error");
            // A code 0 reply with no "token" key throws, so the caller gets "" just as for any
            // other failure.
            if (error.getInt("code") == 401) {
                token = "no";
            } else if (error.getInt("code") == 0) {
                token = jsonObject.getString("token");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /*
        返回结果中error的msg，成功时为"success"；无法读取时返回""
     */
    public static String SuccessGetCode(InputStream instream) {
        String msg = "";
        try {
            JSONObject jsonObject = read(instream);
            // The code is not examined here and success is judged only by the text, so a caller
            // must compare the result with "success".
            msg = jsonObject.getJSONObject("error").getString("msg");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /*
        手机验证码登录：成功返回token，失败返回""
     */
    public static String SuccessforLogin(InputStream instream) {
        String token = "";
        try {
            JSONObject jsonObject = read(instream);
            // Success here depends on the msg text, not the code: a reply with code 0 but a
            // different msg returns "".
            if (jsonObject.getJSONObject("error").getString("msg").equals("success")) {
                token = jsonObject.getString("token");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /*
        微信授权参数app_id、scope、state，失败时返回null
     */
    public static WechatBean wechat(InputStream instream) {
        WechatBean bean = null;
        try {
            JSONObject jsonObject = read(instream);
            if (jsonObject.getJSONObject("error").getString("msg").equals("success")) {
                // A success reply missing any of the three keys throws before the bean is built,
                // so the result stays null.
                bean = new WechatBean(jsonObject.getString("state"), jsonObject.getString("scope"),
                        jsonObject.getString("app_id"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    private static JSONObject read(InputStream instream) throws IOException, JSONException {
        // A null stream means no reply came. Throwing IOException here routes that case into each
        // caller's IOException handler instead of a NullPointerException from InputStreamReader.
        if (instream == null) {
            throw new IOException("no reply");
        }
        InputStreamReader read = new InputStreamReader(instream, "utf-8");
        BufferedReader bufferedReader = new BufferedReader(read);
        String lineTxt = "";
        StringBuilder sb = new StringBuilder();
        while ((lineTxt = bufferedReader.readLine()) != null) {
            sb.append(lineTxt);
        }
        //关闭IO流输入
        bufferedReader.close();
        read.close();
        return new JSONObject(sb.toString());
    }
}
