/*
 * Sends requests to the server over HttpURLConnection and hands back the raw reply stream, which
 * the caller then reads and closes. Each public method only chooses the token and the body, then
 * delegates to post. post opens the connection, sets the timeouts and headers, writes the JSON and
 * returns the response stream. Bodies come from three helpers: fields for literal pairs, form for
 * KeyValueBean lists and bean for Gson-serialised objects. getHttpBitmap stands apart: it fetches
 * an image and decodes it.
 */
package cn.com.dalretix.forland.CommonControl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.com.dalretix.forland.Model.KeyValueBean;
import cn.com.dalretix.forland.Model.SecondCarPostBean;
import cn.com.dalretix.forland.Model.exchangeBean;

import com.google.gson.Gson;

/**
 * Blocking HTTP calls to the shop server, made from AsyncTask.doInBackground.
 * Every call is a POST; the user's token travels in the "x-token" header and the fields in a
 * JSON object body named as in the Model beans. Each returns the reply body, or null on failure.
 */
public class HttpPostGet {

    /**
     * Writes the body as UTF-8 JSON, sending an empty object when body is null. HttpURLConnection
     * throws an IOException from getInputStream on a 4xx or 5xx status, so such replies come back
     * as null, just like timeouts and unreachable hosts.
     */
    private static InputStream post(String uri, String token, JSONObject body) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(uri).openConnection();
            // A timeout surfaces as an IOException and so also yields null.
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(20 * 1000);
            con.setRequestMethod("POST");
            // Without a token the header is left off entirely rather than sent empty.
            if (token != null) {
                con.setRequestProperty("x-token", token);
            }
            // setDoOutput must come before getOutputStream, or no request body can be written.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = con.getOutputStream();
            os.write((body == null ? "{}" : body.toString()).getBytes("utf-8"));
            os.close();
            return con.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes alternating key and value arguments, so the count must be even and each even index
     * must be a String; ("a", 1, "b", 2) gives {"a":1,"b":2}. Android's JSONObject removes a key
     * whose value is null, so null arguments are absent from the body. On a JSONException the
     * pairs already put are kept and the rest are skipped.
     */
    private static JSONObject fields(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies each KeyValueBean into one JSON field; a repeated key keeps the last value because
     * put replaces it.
     */
    private static JSONObject form(List<KeyValueBean> params) {
        JSONObject json = new JSONObject();
        try {
            for (KeyValueBean bean : params) {
                json.put(bean.key, bean.Value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Round-trips the object through Gson text, so the bean's field names become the JSON keys; a
     * null from here makes post send "{}".
     */
    private static JSONObject bean(Object bean) {
        try {
            return new JSONObject(new Gson().toJson(bean));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** No token, no fields. */
    public static InputStream text(String url) {
        // text and PostMan send exactly the same request.
        return post(url, null, null);
    }

    /** No token, no fields. */
    public static InputStream PostMan(String url) {
        return post(url, null, null);
    }

    /** No token; the key/value pairs as fields. */
    public static InputStream Postman(String url, List<KeyValueBean> params) {
        return post(url, null, form(params));
    }

    /**
     * As Postman, but with the user's token in the header.
     */
    public static InputStream Postmanuser(String url, List<KeyValueBean> params, String token) {
        return post(url, token, form(params));
    }

    /** The token only. */
    public static InputStream PostUser(String url, String token) {
        return post(url, token, null);
    }

    /**
     * MBL, getorderlist, getorderlist2 and del all send what PostUser sends: the token and an
     * empty JSON object, so only the URL tells them apart.
     */
    public static InputStream MBL(String url, String token) {
        return post(url, token, null);
    }

    public static InputStream getorderlist(String url, String token) {
        return post(url, token, null);
    }

    public static InputStream getorderlist2(String url, String token) {
        return post(url, token, null);
    }

    public static InputStream del(String url, String token) {
        return post(url, token, null);
    }

    public static InputStream UpdataPP(String url, String token, String province, String city) {
        return post(url, token, fields("province", province, "city", city));
    }

    public static InputStream UpdataUser(String url, String token, String nickname, String name, int gender,
                                         String address, String province, String city) {
        return post(url, token, fields("nickname", nickname, "name", name, "gender", gender,
                "address", address, "province", province, "city", city));
    }

    /**
     * The num argument is sent under the key "product_num".
     */
    public static InputStream Cart(String url, String token, int product_id, int sku_id, int num) {
        return post(url, token, fields("product_id", product_id, "sku_id", sku_id, "product_num", num));
    }

    public static InputStream Favorite(String url, String token, int product_id) {
        return post(url, token, fields("product_id", product_id));
    }

    public static InputStream FavoriteDealer(String url, String token, int dealer_id) {
        return post(url, token, fields("dealer_id", dealer_id));
    }

    /**
     * PostExchange and PostScondcard send the whole bean as Gson serialises it, one key per
     * serialised field.
     */
    public static InputStream PostExchange(String url, String token, exchangeBean bean) {
        return post(url, token, bean(bean));
    }

    public static InputStream PostScondcard(String url, String token, SecondCarPostBean bean) {
        return post(url, token, bean(bean));
    }

    /** A micro-broker application, as the Micro_brokerBean fields. */
    public static InputStream PostMro(String url, String token, String name, String phone, String address,
                                      String vin, int dealer_id, long buy_date, String model, String remark,
                                      Boolean leader, int type) {
        // buy_date goes out as a plain JSON integer, and a null leader is left out of the body.
        return post(url, token, fields("name", name, "phone", phone, "address", address, "vin", vin,
                "dealer_id", dealer_id, "buy_date", buy_date, "model", model, "remark", remark,
                "leader", leader, "type", type));
    }

    public static InputStream changeUser(String url, String token, String address, String phone, String remark) {
        return post(url, token, fields("address", address, "phone", phone, "remark", remark));
    }

    /** A test-drive referral, as the micro_broker_trial fields. */
    public static InputStream PostSc(String url, String token, String user_name, String user_drving_license,
                                     ArrayList<String> photos, String user_phone, long date) {
        // The photo strings become a JSON array; an empty list gives [].
        return post(url, token, fields("user_name", user_name, "user_drving_license", user_drving_license,
                "user_drving_license_photo", new JSONArray(photos), "user_phone", user_phone, "date", date));
    }

    public static InputStream SubmitFreeTest(String url, String token, String remark, int dealer_id, long date,
                                             String product_name) {
        return post(url, token, fields("remark", remark, "dealer_id", dealer_id, "date", date,
                "product_name", product_name));
    }

    public static InputStream SubmitOnekey(String url, String token, int service_provider_id, int service_type,
                                           String vehicle, String plate_num, String remark, long date) {
        return post(url, token, fields("service_provider_id", service_provider_id, "service_type", service_type,
                "vehicle", vehicle, "plate_num", plate_num, "remark", remark, "date", date));
    }

    /** A trade of num units: product_id and sku_id hold one entry per unit. */
    public static InputStream order(String url, String token, int num, ArrayList<Integer> product_id,
                                    ArrayList<Integer> sku_id, String name, String phone, String address,
                                    String remark, String province, String city) {
        // product_id and sku_id become parallel JSON arrays, and the province and city are sent
        // under "plate_province" and "plate_city".
        return post(url, token, fields("num", num, "product_id", new JSONArray(product_id),
                "sku_id", new JSONArray(sku_id), "name", name, "phone", phone, "address", address,
                "remark", remark, "plate_province", province, "plate_city", city));
    }

    /**
     * Uses the connection's default method with a ten-second connect limit and no read timeout
     * set. decodeStream returns null for data it cannot decode, so a null result means either a
     * failed request or an unreadable image.
     */
    public static Bitmap getHttpBitmap(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10 * 1000);
            InputStream in = con.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
