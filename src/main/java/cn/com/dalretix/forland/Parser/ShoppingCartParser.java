/*
 * Parses a cart response stream into cart_ext_get_allbean entries, one per element of "carts_ext".
 * Each entry holds its nested cart record plus product and SKU pricing fields. Only entries whose
 * "product_list" flag is true are returned. Errors are printed, and whatever was collected up to
 * that point is returned.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.cart_ext_get_allbean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartParser {
    /**
     * Reads the whole stream as UTF-8, parses it, and walks "carts_ext" in order. Closing the
     * BufferedReader also closes the caller's stream.
     */
    public static ArrayList<cart_ext_get_allbean> getlist(InputStream instream) {
        ArrayList<cart_ext_get_allbean> list = new ArrayList<>();
        try {
            InputStreamReader read = new InputStreamReader(instream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(read);
            String lineTxt = "";
            StringBuilder sb = new StringBuilder();
            while ((lineTxt = bufferedReader.readLine()) != null){
                sb.append(lineTxt);
            }
            //关闭IO流输入
            bufferedReader.close();
            read.close();
            JSONObject jo = new JSONObject(sb.toString());
            JSONArray carts_ext = jo.getJSONArray("carts_ext");
            for (int i = 0; i < carts_ext.length(); i++) {
                JSONObject attr = (JSONObject) carts_ext.opt(i);
                cart_ext_get_allbean bean = new cart_ext_get_allbean();
                // The nested "cart" object supplies the ids and the product count. The product and
                // SKU fields come from the outer element.
                JSONObject cart = attr.getJSONObject("cart");
                bean.cart = new cart_ext_get_allbean.CartEntity();
                bean.cart.id = cart.getInt("id");
                bean.cart.user_id = cart.getInt("user_id");
                bean.cart.product_id = cart.getInt("product_id");
                bean.cart.product_num = cart.getInt("product_num");
                bean.cart.sku_id = cart.getInt("sku_id");
                bean.product_main_img = attr.getString("product_main_img");
                bean.product_name = attr.getString("product_name");
                bean.product_list = attr.getBoolean("product_list");
                // sku_deposit is read as a double and sku_sale_end as a long, while the price
                // fields are kept as strings.
                bean.sku_deposit = attr.getDouble("sku_deposit");
                bean.sku_stand_price = attr.getString("sku_stand_price");
                bean.sku_shop_price = attr.getString("sku_shop_price");
                // Every entry starts unselected, because isChoosed is not read from the response.
                bean.isChoosed = false;
                bean.sku_quantity = attr.getInt("sku_quantity");
                bean.sku_stand_price_max = attr.getString("sku_stand_price_max");
                bean.sku_discount_price = attr.getString("sku_discount_price");
                bean.sku_on_sale = attr.getBoolean("sku_on_sale");
                bean.sku_sale_end = attr.getLong("sku_sale_end");
                // The filter runs only after every field is read. An entry with product_list false
                // is dropped, but a missing key in it still throws and ends the loop for all later
                // entries.
                if(bean.product_list)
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

}
