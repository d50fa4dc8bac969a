/*
 * Each stream method reads the UTF-8 reply into one string via read, parses a JSON object and maps
 * one array onto beans. getlist delegates to getlistOB, so the same brand mapping also serves
 * callers that already hold a parsed JSONObject. Brands and product lines both become PingpaiBean,
 * differing only in the array read and in whether the label comes from "brand" or "name". Products
 * also collect sub_imgs into a string list and propsa into name and value pairs.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.PingpaiBean;
import cn.com.dalretix.forland.Model.ProductcenterproductsBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the product showcase replies: brands, product lines and showcase products. Read or JSON
 * errors are printed, and each method returns what it has gathered so far.
 */
public class ProductParser {

    /**
     * 车型（产品线）列表 "product_lines"。PingpaiBean.brand 取 name。
     */
    public static ArrayList<PingpaiBean> getcarkind(InputStream instream) {
        ArrayList<PingpaiBean> list = new ArrayList<PingpaiBean>();
        try {
            JSONObject jo = new JSONObject(read(instream));
            JSONArray jsonarray = jo.getJSONArray("product_lines");
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject model = (JSONObject) jsonarray.opt(i);
                PingpaiBean bean = new PingpaiBean();
                bean.id = model.getInt("id");
                bean.created = model.getInt("created");
                bean.brand = model.getString("name");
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
     * 品牌列表 "productcenter_brands"
     */
    public static ArrayList<PingpaiBean> getlist(InputStream instream) {
        ArrayList<PingpaiBean> list = new ArrayList<PingpaiBean>();
        try {
            // An exception from read or from the JSONObject constructor leaves the empty list in
            // place; getlistOB handles its own JSON errors and returns whatever it gathered.
            list = getlistOB(new JSONObject(read(instream)));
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
     * 品牌列表 for JSONObject
     */
    public static ArrayList<PingpaiBean> getlistOB(JSONObject jsonObject) {
        ArrayList<PingpaiBean> list = new ArrayList<PingpaiBean>();
        try {
            JSONArray jsonarray = jsonObject.getJSONArray("productcenter_brands");
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject model = (JSONObject) jsonarray.opt(i);
                PingpaiBean bean = new PingpaiBean();
                bean.id = model.getInt("id");
                bean.created = model.getInt("created");
                bean.brand = model.getString("brand");
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 产品列表 "productcenter_products"。sub_imgs 为 null 时不设置；propsa 为 null 时是空列表。
     */
    public static ArrayList<ProductcenterproductsBean> getprulist(InputStream instream) {
        ArrayList<ProductcenterproductsBean> list = new ArrayList<ProductcenterproductsBean>();
        try {
            JSONObject jo = new JSONObject(read(instream));
            JSONArray jsonarray = jo.getJSONArray("productcenter_products");
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject model = (JSONObject) jsonarray.opt(i);
                ProductcenterproductsBean bean = new ProductcenterproductsBean();
                bean.id = model.getInt("id");
                bean.created = model.getInt("created");
                bean.main_img = model.getString("main_img");
                bean.detail_img = model.getString("detail_img");
                bean.name = model.getString("name");
                bean.brand_id = model.getInt("brand_id");
                // list is read as a string whatever its JSON type, unlike the numeric fields
                // around it.
                bean.list = model.getString("list");
                bean.modified = model.getInt("modified");
                // optJSONArray also returns null when sub_imgs is present but not an array, so
                // that case too leaves the field at the bean's default.
                JSONArray imgs = model.optJSONArray("sub_imgs");
                if (imgs != null) {
                    ArrayList<String> strs = new ArrayList<String>();
                    for (int j = 0; j < imgs.length(); j++) {
                        // optString never throws, so each slot yields one string whatever its
                        // type, and the list's length matches the array's.
                        strs.add(imgs.optString(j));
                    }
                    bean.sub_imgs = strs;
                }
                bean.propsa = new ArrayList<ProductcenterproductsBean.propsa>();
                JSONArray props = model.optJSONArray("propsa");
                if (props != null) {
                    for (int j = 0; j < props.length(); j++) {
                        // Each property needs both propname and propvalue; one missing key throws
                        // and ends the whole product loop, dropping this product and every one
                        // after it.
                        JSONObject prop = (JSONObject) props.opt(j);
                        bean.propsa.add(new ProductcenterproductsBean.propsa(
                                prop.getString("propname"), prop.getString("propvalue")));
                    }
                }
                // A bean is added only after all its fields are read, so the returned list never
                // holds a half-filled product.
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

    private static String read(InputStream instream) throws IOException {
        InputStreamReader read = new InputStreamReader(instream, "utf-8");
        BufferedReader bufferedReader = new BufferedReader(read);
        String lineTxt = "";
        StringBuilder sb = new StringBuilder();
        // Line breaks are dropped as each line is appended; JSON permits them only as whitespace
        // between tokens, so parsing is unaffected.
        while ((lineTxt = bufferedReader.readLine()) != null) {
            sb.append(lineTxt);
        }
        //关闭IO流输入
        bufferedReader.close();
        read.close();
        return sb.toString();
    }
}
