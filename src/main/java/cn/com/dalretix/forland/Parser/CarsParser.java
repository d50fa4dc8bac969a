/*
 * Turns the JSON text of server replies into model beans: car lists with their master SKU, bound
 * properties, ratings, SKU property tables, full SKU lists, single products, a payment request
 * string and a returned id. The methods that take an InputStream first read the whole body as
 * UTF-8, line by line, into one string. They then close the reader, and with it the caller's
 * stream, before parsing. The three JSONObject variants skip that step for callers that already
 * hold a parsed object. Checked I/O and JSON failures are printed rather than thrown, and the
 * method returns whatever it had built so far. The class holds no state, so calls can come in any
 * order.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.Bind_propsBean;
import cn.com.dalretix.forland.Model.CarProductBean;
import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.Model.MasterSkuBean;
import cn.com.dalretix.forland.Model.ProductBean;
import cn.com.dalretix.forland.Model.RatingBean;
import cn.com.dalretix.forland.Model.Sku_props_extBean;
import cn.com.dalretix.forland.Model.skus_ext_get_allBean;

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
 * All methods are static and none touches shared fields, so no instance is needed and calls do not
 * affect each other.
 */
public class CarsParser {

    /*
        解析车型列表，只保留list为true的车型
     */
    public static ArrayList<CarsBean> getlist(InputStream instream) {
        // A car is appended only after it is fully read. A JSONException partway through therefore
        // returns the cars parsed before it and drops the one being built.
        ArrayList<CarsBean> cbs = new ArrayList<CarsBean>();
        CarsBean cb;
        CarProductBean cpb;
        MasterSkuBean msb;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(instream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine strips line breaks, so the body is joined into one line. Valid JSON never
            // needs a break to separate two tokens, so parsing is unaffected.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // Closing the BufferedReader also closes the wrapped InputStreamReader and the
            // caller's stream, so instream cannot be read again after this call.
            reader.close();
            inputStreamReader.close();
            // The whole body must be one JSON object. A top-level array or any syntax error throws
            // JSONException, and the empty list is returned.
            JSONObject jsonObject = new JSONObject(sb.toString());
            // The reply must hold a product_masterskus array. If it is absent, getJSONArray throws
            // and the result is an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("product_masterskus");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = (JSONObject) jsonArray.opt(i);
                cb = new CarsBean();
                // Every product field is read with getString and stored as a string, so a key
                // absent from any product aborts the whole parse rather than leaving that field
                // empty. The list flag is later compared as the text "true".
                JSONObject product = jsobj.getJSONObject("product");
                cpb = new CarProductBean();
                cpb.id = product.getString("id");
                cpb.cid = product.getString("cid");
                cpb.name = product.getString("name");
                cpb.sold_num = product.getString("sold_num");
                cpb.main_img = product.getString("main_img");
                cpb.detail_img = product.getString("detail_img");
                cpb.list = product.getString("list");
                cpb.tags = product.getString("tags");
                cpb.sales_dept_id = product.getString("sales_dept_id");
                cpb.product_line_id = product.getString("product_line_id");
                cpb.created = product.getString("created");
                cpb.modified = product.getString("modified");
                cpb.id = product.getString("id");
                // sub_imgs is first read as text to test for the literal "null". Only a value
                // other than that is read again as an array; otherwise cpb.sub_imgs keeps the
                // bean's default.
                String sub_img = product.getString("sub_imgs");
                if (sub_img != null && !sub_img.equals("null")){
                    ArrayList<String> strs = new ArrayList<String>();
                    JSONArray imgs = product.getJSONArray("sub_imgs");
                    for (int j = 0; j < imgs.length(); j++){
                        // optString keeps the array's order and yields the text of each image
                        // entry.
                        strs.add(imgs.optString(j));
                    }
                    cpb.sub_imgs = strs;
                }


                cb.carProductBean = cpb;
                // mastersku is tested the same way. When its text is "null", the car gets no
                // master SKU bean, so code reading masterSkuBean must allow it to be unset.
                String mastersku = jsobj.getString("mastersku");
                if (!mastersku.equals("null")){
                    // getJSONObject requires an object here. A mastersku that is neither "null"
                    // nor an object throws and ends the parse.
                    JSONObject jsobj1 = jsobj.getJSONObject("mastersku");
                    msb = new MasterSkuBean();

                    // Unlike getCarbean, this path reads no discount_price, and the product's
                    // on_sale and sale_end are not read either, so those fields keep their
                    // defaults in beans from getlist.
                    msb.id = jsobj1.getString("id");
                    msb.product_id = jsobj1.getString("product_id");
                    msb.master_sku = jsobj1.getString("master_sku");
                    msb.shop_price = jsobj1.getString("shop_price");
                    msb.standard_price = jsobj1.getString("standard_price");
                    msb.deposit = jsobj1.getString("deposit");
                    msb.quantity = jsobj1.getString("quantity");
                    msb.sold_num = jsobj1.getString("sold_num");
                    msb.created = jsobj1.getString("created");
                    msb.modified = jsobj1.getString("modified");
                    msb.on_sale = jsobj1.getString("on_sale");
                    msb.standard_price_max = jsobj1.getString("standard_price_max");
                    msb.sale_end = jsobj1.getString("sale_end");
                    msb.show_discount = jsobj1.getString("show_discount");
                    msb.on_sale = jsobj1.getString("on_sale");

                    cb.masterSkuBean = msb;
                }

                // Filtering happens after the bean is fully built, so a product with list false
                // must still parse cleanly. For example, entries with list true, false, true give
                // a two-element list of the first and third. The match is case-sensitive, so only
                // the exact text true is kept.
                if (cb.carProductBean.list.equals("true")){
                    cbs.add(cb);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list is returned even when parsing stopped early. It is never null, because cbs is
        // created up front and never reassigned.
        return cbs;
    }

    /*
        解析车型列表  for  JSONObject
     */
    public static ArrayList<CarsBean> getCarbean(JSONObject jsonObject) {
        // Applies the same mapping as getlist to a reply already parsed into a JSONObject, so no
        // stream is read or closed here. It additionally fills the product's on_sale and sale_end
        // and the master SKU's discount_price, which the stream version leaves unset.
        ArrayList<CarsBean> cbs = new ArrayList<CarsBean>();
        CarsBean cb;
        CarProductBean cpb;
        MasterSkuBean msb;
        try {
            // A JSONException, such as a key absent from any entry, stops the loop, and the cars
            // added before it are still returned.
            JSONArray jsonArray = jsonObject.getJSONArray("product_masterskus");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = (JSONObject) jsonArray.opt(i);
                cb = new CarsBean();
                JSONObject product = jsobj.getJSONObject("product");
                cpb = new CarProductBean();
                cpb.id = product.getString("id");
                cpb.cid = product.getString("cid");
                cpb.name = product.getString("name");
                cpb.sold_num = product.getString("sold_num");
                cpb.main_img = product.getString("main_img");
                cpb.detail_img = product.getString("detail_img");
                cpb.list = product.getString("list");
                cpb.tags = product.getString("tags");
                cpb.sales_dept_id = product.getString("sales_dept_id");
                cpb.product_line_id = product.getString("product_line_id");
                cpb.created = product.getString("created");
                cpb.modified = product.getString("modified");
                cpb.id = product.getString("id");
                // These two keys are required on this path: a product without on_sale or sale_end
                // makes getString throw and ends the parse for all later entries.
                cpb.on_sale = product.getString("on_sale");
                cpb.sale_end = product.getString("sale_end");
                String sub_img = product.getString("sub_imgs");
                if (sub_img != null && !sub_img.equals("null")) {
                    ArrayList<String> strs = new ArrayList<String>();
                    JSONArray imgs = product.getJSONArray("sub_imgs");
                    for (int j = 0; j < imgs.length(); j++) {
                        strs.add(imgs.optString(j));
                    }
                    cpb.sub_imgs = strs;
                }


                cb.carProductBean = cpb;
                String mastersku = jsobj.getString("mastersku");
                if (!mastersku.equals("null")) {
                    JSONObject jsobj1 = jsobj.getJSONObject("mastersku");
                    msb = new MasterSkuBean();

                    msb.id = jsobj1.getString("id");
                    msb.product_id = jsobj1.getString("product_id");
                    msb.master_sku = jsobj1.getString("master_sku");
                    msb.shop_price = jsobj1.getString("shop_price");
                    msb.standard_price = jsobj1.getString("standard_price");
                    msb.deposit = jsobj1.getString("deposit");
                    msb.quantity = jsobj1.getString("quantity");
                    msb.sold_num = jsobj1.getString("sold_num");
                    msb.created = jsobj1.getString("created");
                    msb.modified = jsobj1.getString("modified");
                    msb.on_sale = jsobj1.getString("on_sale");
                    msb.standard_price_max = jsobj1.getString("standard_price_max");
                    msb.sale_end = jsobj1.getString("sale_end");
                    msb.show_discount = jsobj1.getString("show_discount");
                    msb.on_sale = jsobj1.getString("on_sale");
                    // discount_price is required whenever mastersku is an object; without it the
                    // whole car is dropped and parsing stops.
                    msb.discount_price = jsobj1.getString("discount_price");

                    cb.masterSkuBean = msb;
                }

                // Only products whose list text is exactly "true" are returned; the others are
                // parsed and then discarded.
                if (cb.carProductBean.list.equals("true")) {
                    cbs.add(cb);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return cbs;
    }

    /*
        解析产品绑定属性
     */
    public static ArrayList<Bind_propsBean> getbind_props(InputStream instream){
        // Returns the bound property pairs in the order of the reply array, one bean per element,
        // with all five fields kept as text.
        ArrayList<Bind_propsBean> bps = new ArrayList<Bind_propsBean>();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(instream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStreamReader.close();

            JSONObject json = new JSONObject(sb.toString());
            // The chain needs product_ext to be an object holding a bind_props array. If either is
            // absent, the exception is printed and the empty list is returned.
            JSONArray jsonArray = json.getJSONObject("product_ext").getJSONArray("bind_props");
            for (int i = 0; i < jsonArray.length(); i++) {
                Bind_propsBean bindprops = new Bind_propsBean();
                JSONObject jsob = (JSONObject) jsonArray.opt(i);
                bindprops.pid = jsob.getString("pid");
                bindprops.pname = jsob.getString("pname");
                bindprops.vid = jsob.getString("vid");
                bindprops.vname = jsob.getString("vname");
                bindprops.sort_order = jsob.getString("sort_order");

                // A bean is added only once all five keys were read, so a failing element and
                // every element after it are left out.
                bps.add(bindprops);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bps;
    }

    /*
        解析产品评价
     */
    public static ArrayList<RatingBean> getRating(InputStream instream){
        // Builds one RatingBean per element of product_ratings, keeping the reply's order. The
        // list is never null.
        ArrayList<RatingBean> rs = new ArrayList<RatingBean>();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(instream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStreamReader.close();

            JSONObject json = new JSONObject(sb.toString());
            JSONArray jsonArray = json.getJSONArray("product_ratings");
            for (int i = 0; i < jsonArray.length(); i++) {
                RatingBean rating = new RatingBean();
                JSONObject jsob = (JSONObject) jsonArray.opt(i);
                rating.user_name = jsob.getString("user_name");
                rating.rating_time = jsob.getString("rating_time");
                // The three scores are read with getInt, so each must be a number or a value the
                // library can convert to int. Otherwise the parse ends and the ratings read so far
                // are returned.
                rating.overall_rating = jsob.getInt("overall_rating");
                rating.attitude_rating = jsob.getInt("attitude_rating");
                rating.promptness_rating = jsob.getInt("promptness_rating");
                rating.rating = jsob.getString("rating");

                rs.add(rating);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }
/*
    解析产品绑定属性 for  JSONObject
 */
    public static ArrayList<Bind_propsBean> getbind_propsJS(JSONObject json){
        // Same mapping as getbind_props, but on a JSONObject the caller already parsed, so no
        // stream is touched and any stream stays the caller's to close.
        ArrayList<Bind_propsBean> bps = new ArrayList<Bind_propsBean>();

        try {
            // Both product_ext and its bind_props array must be present, or the printed
            // JSONException leaves the result empty.
            JSONArray jsonArray = json.getJSONObject("product_ext").getJSONArray("bind_props");
            for (int i = 0; i < jsonArray.length(); i++) {
                Bind_propsBean bindprops = new Bind_propsBean();
                JSONObject jsob = (JSONObject) jsonArray.opt(i);
                bindprops.pid = jsob.getString("pid");
                bindprops.pname = jsob.getString("pname");
                bindprops.vid = jsob.getString("vid");
                bindprops.vname = jsob.getString("vname");
                bindprops.sort_order = jsob.getString("sort_order");

                bps.add(bindprops);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return bps;
    }

/*
        解析产品评价   for  JSONObject
     */
    public static ArrayList<RatingBean> getRatingJS(JSONObject json){
        // Same mapping as getRating for an already parsed object. An empty product_ratings array
        // gives an empty list; an absent one is printed and also gives an empty list.
        ArrayList<RatingBean> rs = new ArrayList<RatingBean>();

        try {
            JSONArray jsonArray = json.getJSONArray("product_ratings");
            for (int i = 0; i < jsonArray.length(); i++) {
                RatingBean rating = new RatingBean();
                JSONObject jsob = (JSONObject) jsonArray.opt(i);
                rating.user_name = jsob.getString("user_name");
                rating.rating_time = jsob.getString("rating_time");
                rating.overall_rating = jsob.getInt("overall_rating");
                rating.attitude_rating = jsob.getInt("attitude_rating");
                rating.promptness_rating = jsob.getInt("promptness_rating");
                rating.rating = jsob.getString("rating");

                rs.add(rating);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return rs;
    }

/*
    解析产品sku属性
 */
    public static ArrayList<Sku_props_extBean> getbean(InputStream instream){
        // Each sku_props_ext element yields one bean holding a property name entity and the list
        // of its allowed values.
        ArrayList<Sku_props_extBean> sbs = new ArrayList<Sku_props_extBean>();

        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(instream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStreamReader.close();

            // The top-level object must hold sku_props_ext; if that array is absent, an empty list
            // is returned.
            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("sku_props_ext");
            for (int i = 0; i < jsonArray.length(); i++) {
                Sku_props_extBean spb = new Sku_props_extBean();
                JSONObject jsob = (JSONObject) jsonArray.opt(i);
                // prop_name must be an object; its seven fields are copied as text.
                JSONObject prop_name = jsob.getJSONObject("prop_name");
                spb.prop_name = new Sku_props_extBean.PropNameEntity();
                spb.prop_name.id = prop_name.getString("id");
                spb.prop_name.cid = prop_name.getString("cid");
                spb.prop_name.name = prop_name.getString("name");
                spb.prop_name.sort_order = prop_name.getString("sort_order");
                spb.prop_name.prop_type = prop_name.getString("prop_type");
                spb.prop_name.created = prop_name.getString("created");
                spb.prop_name.modified = prop_name.getString("modified");

                // The values list is created before the inner loop, so an empty prop_values array
                // gives an empty list rather than an unset field.
                JSONArray prop_values = jsob.getJSONArray("prop_values");
                spb.prop_values = new ArrayList<Sku_props_extBean.PropValuesEntity>();
                for (int j = 0; j < prop_values.length(); j++){
                    Sku_props_extBean.PropValuesEntity pvs = new Sku_props_extBean.PropValuesEntity();
                    JSONObject jso = (JSONObject) prop_values.opt(j);
                    pvs.id = jso.getString("id");
                    pvs.prop_name_id = jso.getString("prop_name_id");
                    pvs.cid = jso.getString("cid");
                    pvs.value = jso.getString("value");
                    pvs.sort_order = jso.getString("sort_order");
                    pvs.created = jso.getString("created");
                    pvs.modified = jso.getString("modified");

                    // Values keep the order of the reply. A failure inside this loop drops the
                    // whole current property, since spb is added to sbs only after the loop.
                    spb.prop_values.add(pvs);
                }

                sbs.add(spb);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sbs;
    }

    /*
            解析所有SKU
         */
    public static ArrayList<skus_ext_get_allBean> getall(InputStream instream){
        // Parses skus_ext, where each element pairs a sku_props array of property and value
        // choices with a sku object of price and stock data. One bean is produced per element, in
        // reply order.
        ArrayList<skus_ext_get_allBean> skus = new ArrayList<skus_ext_get_allBean>();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(instream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStreamReader.close();

            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("skus_ext");
            for (int i = 0; i < jsonArray.length(); i++) {
                skus_ext_get_allBean sgas = new skus_ext_get_allBean();
                JSONObject jso = (JSONObject) jsonArray.opt(i);
                JSONArray skuProps = jso.getJSONArray("sku_props");
                // The property list is created before its loop, so an element with an empty
                // sku_props array still gets an empty list.
                sgas.sku_props = new ArrayList<skus_ext_get_allBean.SkuPropsEntity>();
                for (int j = 0; j < skuProps.length(); j++){
                    skus_ext_get_allBean.SkuPropsEntity skp = new skus_ext_get_allBean.SkuPropsEntity();
                    JSONObject skuProp = (JSONObject) skuProps.opt(j);
                    // pid, vid and sort_order are read as ints here, unlike the string fields of
                    // getbean, so a value that cannot be read as a number ends the parse.
                    skp.pid = skuProp.getInt("pid");
                    skp.pname = skuProp.getString("pname");
                    skp.vid = skuProp.getInt("vid");
                    skp.vname = skuProp.getString("vname");
                    skp.sort_order = skuProp.getInt("sort_order");

                    sgas.sku_props.add(skp);
                }
                // The sku object is read after its property list, so a failure here also drops the
                // properties already parsed for this element.
                JSONObject sku = jso.getJSONObject("sku");
                sgas.sku = new skus_ext_get_allBean.SkuEntity();
                sgas.sku.id = sku.getInt("id");
                // master_sku and on_sale are read as booleans and the ids, counts and timestamps
                // as ints, while the prices stay text. A type mismatch in any field throws and
                // stops the loop, keeping the SKUs added so far.
                sgas.sku.master_sku = sku.getBoolean("master_sku");
                sgas.sku.shop_price = sku.getString("shop_price");
                sgas.sku.product_id = sku.getInt("product_id");
                sgas.sku.created = sku.getInt("created");
                sgas.sku.sold_num = sku.getInt("sold_num");
                sgas.sku.deposit = sku.getString("deposit");
                sgas.sku.quantity = sku.getInt("quantity");
                sgas.sku.standard_price = sku.getString("standard_price");
                sgas.sku.standard_price_max = sku.getString("standard_price_max");
                sgas.sku.modified = sku.getInt("modified");
                sgas.sku.discount_price = sku.getString("discount_price");
                sgas.sku.show_discount = sku.getString("show_discount");
                sgas.sku.on_sale = sku.getBoolean("on_sale");
                sgas.sku.sale_end = sku.getInt("sale_end");

                skus.add(sgas);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return skus;
    }

    /*
        解析产品信息
     */
    public static  CarProductBean getlistcar(InputStream instream){
        // Returns a bean even on failure. If parsing fails before product is reached, this empty
        // bean comes back; if it fails later, the partly filled replacement created below does.
        CarProductBean cpb = new CarProductBean();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(instream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStreamReader.close();

            JSONObject jsonObject = new JSONObject(sb.toString());
            // The product sits under product_ext.product, not in a product_masterskus array as in
            // getlist.
            JSONObject productExt = jsonObject.getJSONObject("product_ext");
            JSONObject product = productExt.getJSONObject("product");
            cpb = new CarProductBean();
            // Only the core text fields are copied. sub_imgs, on_sale and sale_end are not read,
            // so they keep their defaults.
            cpb.id = product.getString("id");
            cpb.cid = product.getString("cid");
            cpb.name = product.getString("name");
            cpb.sold_num = product.getString("sold_num");
            cpb.main_img = product.getString("main_img");
            cpb.detail_img = product.getString("detail_img");
            cpb.list = product.getString("list");
            cpb.tags = product.getString("tags");
            cpb.sales_dept_id = product.getString("sales_dept_id");
            cpb.product_line_id = product.getString("product_line_id");
            cpb.created = product.getString("created");
            cpb.modified = product.getString("modified");
            cpb.id = product.getString("id");

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cpb;
    }
 /*
        返回支付宝支付请求串，msg不为success时返回null
     */
    public static String SuccessGetCode(InputStream instream){
        // null is also returned when the body cannot be read or parsed, when error or msg is
        // absent, or when alipay_info.pay_req_str is absent, so null alone does not tell the
        // caller which case occurred.
        String payRequest = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(instream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStreamReader.close();

            JSONObject jsonObject = new JSONObject(sb.toString());
            // The error object must be present even on success, since the status is taken from its
            // msg text. The comparison is case-sensitive, so only the exact text success leads on
            // to reading the payment string.
            String msg = jsonObject.getJSONObject("error").getString("msg");
            if (msg.equals("success")){
                // pay_req_str is returned as read, with no decoding or checking.
                payRequest = jsonObject.getJSONObject("alipay_info").getString("pay_req_str");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payRequest;
    }

    /*
        读取返回结果中的id，失败时为0
     */
    public static int getId(InputStream instream){
        // 0 serves as the failure value, so a reply whose id really is 0 cannot be told apart from
        // a failed parse.
        int id = 0;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(instream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStreamReader.close();

            JSONObject jsonObject = new JSONObject(sb.toString());
            // getInt reads the top-level id. An absent key or a value that cannot be read as int
            // throws and leaves id at 0.
            id = jsonObject.getInt("id");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /*
        解析产品信息（数值类型字段）
     */
    public static ProductBean getidcar(InputStream instream){
        // Reads the same product_ext.product object as getlistcar, but into ProductBean, whose ids
        // and counts are ints and whose list is a boolean.
        ProductBean cpb = new ProductBean();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(instream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStreamReader.close();

            JSONObject jsonobj = new JSONObject(sb.toString());
            JSONObject prodoc = jsonobj.getJSONObject("product_ext");
            JSONObject product = prodoc.getJSONObject("product");
            cpb = new ProductBean();
            // Typed reads make this stricter than getlistcar: a non-numeric id or cid, or a list
            // value that is not a boolean, throws and returns the bean as filled up to that field.
            cpb.id = product.getInt("id");
            cpb.cid = product.getInt("cid");
            cpb.name = product.getString("name");
            cpb.sold_num = product.getInt("sold_num");
            cpb.main_img = product.getString("main_img");
            cpb.detail_img = product.getString("detail_img");
            cpb.list = product.getBoolean("list");
            cpb.tags = product.getString("tags");
            cpb.sales_dept_id = product.getInt("sales_dept_id");
            cpb.product_line_id = product.getInt("product_line_id");
            // on_sale and sale_end stay text here, and created and modified are not read at all.
            cpb.on_sale = product.getString("on_sale");
            cpb.sale_end = product.getString("sale_end");

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cpb;
    }
}
