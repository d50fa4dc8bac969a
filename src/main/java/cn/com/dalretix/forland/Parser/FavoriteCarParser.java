/*
 * Reads the whole UTF-8 stream into one string, parses it as a JSON object and maps each element
 * of the named array onto a bean, field by field. Product favourites keep their ids and times as
 * strings, while dealer favourites read them as ints. Both methods catch IO and JSON exceptions,
 * print them and return the list built so far. A caller therefore gets a list, possibly empty,
 * rather than one of those exceptions when the reply cannot be read or parsed.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.FavoriteDealerBean;
import cn.com.dalretix.forland.Model.Product_favorites_extBean;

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
 * Parses the user's favourites: products from product_favorite_ext_get_all and dealers from
 * dealer_favorite_ext_get_all.
 */
public class FavoriteCarParser {

    /**
     * Reads the favourite products from "product_favorites_ext". Delisted products are kept, since
     * the list offers to remove them. On a read or JSON error, the entries read so far are
     * returned.
     */
    public static ArrayList<Product_favorites_extBean> getFavorite(InputStream instream) {
        ArrayList<Product_favorites_extBean> list = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(read(instream));
            JSONArray favorites = jo.getJSONArray("product_favorites_ext");
            // Every field is read with a throwing getter, so an element missing any key, such as
            // product_name, ends the loop at that element.
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject attr = favorites.getJSONObject(i);
                Product_favorites_extBean bean = new Product_favorites_extBean();
                JSONObject favorite = attr.getJSONObject("product_favorite");
                bean.product_favorite = new Product_favorites_extBean.ProductFavoriteEntity();
                bean.product_favorite.id = favorite.getString("id");
                bean.product_favorite.product_id = favorite.getString("product_id");
                bean.product_favorite.created = favorite.getString("created");
                bean.product_favorite.user_id = favorite.getString("user_id");
                bean.product_favorite.modified = favorite.getString("modified");
                bean.product_name = attr.getString("product_name");
                bean.product_main_img = attr.getString("product_main_img");
                // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false",
                // and throws on anything else.
                bean.product_list = attr.getBoolean("product_list");
                // getString also accepts JSON numbers and returns their text, so the price fields
                // stay strings whatever type the server sends.
                bean.show_discount = attr.getString("show_discount");
                bean.mastersku_deposit = attr.getString("mastersku_deposit");
                bean.mastersku_shop_price = attr.getString("mastersku_shop_price");
                bean.mastersku_stand_price = attr.getString("mastersku_stand_price");
                bean.mastersku_stand_price_max = attr.getString("mastersku_stand_price_max");
                bean.mastersku_discount_price = attr.getString("mastersku_discount_price");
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
     * Reads the favourite dealers from "dealer_favorites_ext". On a read or JSON error, the
     * entries read so far are returned.
     */
    public static ArrayList<FavoriteDealerBean> getFavoriteDealer(InputStream instream) {
        ArrayList<FavoriteDealerBean> list = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(read(instream));
            JSONArray favorites = jo.getJSONArray("dealer_favorites_ext");
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject attr = favorites.getJSONObject(i);
                FavoriteDealerBean bean = new FavoriteDealerBean();
                JSONObject favorite = attr.getJSONObject("dealer_favorite");
                bean.dealer_favorite = new FavoriteDealerBean.DealerFavoriteEntity();
                // These ids and times must be numbers or numeric strings, because getInt throws on
                // any other value.
                bean.dealer_favorite.id = favorite.getInt("id");
                bean.dealer_favorite.created = favorite.getInt("created");
                bean.dealer_favorite.dealer_id = favorite.getInt("dealer_id");
                bean.dealer_favorite.user_id = favorite.getInt("user_id");
                bean.dealer_favorite.modified = favorite.getInt("modified");
                bean.dealer_name = attr.getString("dealer_name");
                bean.dealer_addr = attr.getString("dealer_addr");
                bean.dealer_telephone = attr.getString("dealer_telephone");
                // Coordinates are kept as text, exactly as the reply gives them.
                bean.dealer_latitude = attr.getString("dealer_latitude");
                bean.dealer_longitude = attr.getString("dealer_longitude");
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
     * readLine strips line breaks and they are not put back. JSON allows raw line breaks only as
     * whitespace between tokens, so the parsed result is the same.
     */
    private static String read(InputStream instream) throws IOException {
        InputStreamReader read = new InputStreamReader(instream, "utf-8");
        BufferedReader bufferedReader = new BufferedReader(read);
        String lineTxt;
        StringBuilder sb = new StringBuilder();
        while ((lineTxt = bufferedReader.readLine()) != null) {
            sb.append(lineTxt);
        }
        // Closing the BufferedReader also closes the wrapped reader and the caller's stream, so
        // that stream cannot be read again after parsing; the second close has no further effect.
        bufferedReader.close();
        read.close();
        return sb.toString();
    }
}
