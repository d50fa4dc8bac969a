/*
 * Converts an "orders_ext" JSON response into order beans with full order detail and the chosen
 * SKU properties. The stream is read as UTF-8 text and parsed as one object. Each array element
 * becomes an orderBean: display names and the product image come from the element itself, order
 * fields from its nested "order" object, and properties from its "sku_props" array. Parse,
 * decoding and I/O errors are printed rather than thrown, and the orders mapped before the error
 * are still returned.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.orderBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser {
/**
 * No element is filtered, so on success the list matches the array in length and order.
 */
public static  ArrayList<orderBean> getlist(InputStream instream)
{
	ArrayList<orderBean> list=new ArrayList<orderBean>();
	JSONObject result;
	try {
		InputStreamReader inputStreamReader = new InputStreamReader(instream, "utf-8");
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		inputStreamReader.close();
		result = new JSONObject(sb.toString());
		JSONArray jsonArray = result.getJSONArray("orders_ext");
		 for(int i=0;i<jsonArray.length();i++)
		 {
			 JSONObject objectitem = (JSONObject) jsonArray.opt(i);
			 orderBean bean=new orderBean();
			 bean.user_name=objectitem.getString("user_name");
			 bean.user_gender=objectitem.getInt("user_gender");
			 bean.dealer_name=objectitem.getString("dealer_name");
			 bean.product_name=objectitem.getString("product_name");
			 bean.product_img=objectitem.getString("product_img");
			 // Every key of the nested order is read with a throwing getter, so one missing or
			 // mistyped field ends the loop and drops this order and all later ones.
			 JSONObject object=objectitem.getJSONObject("order");
			 bean.order=new orderBean.OrderEntity();
			 bean.order.id=object.getInt("id");
			 bean.order.user_id=object.getInt("user_id");
			 bean.order.order_no=object.getString("order_no");
			 bean.order.user_id=object.getInt("user_id");
			 bean.order.status=object.getInt("status");
			 bean.order.origin=object.getInt("origin");
			 bean.order.trade_id=object.getInt("trade_id");
			 bean.order.product_id=object.getInt("product_id");
			 bean.order.sku_id=object.getInt("sku_id");
			 bean.order.sales_dept_id=object.getInt("sales_dept_id");
			 bean.order.dealer_id=object.getInt("dealer_id");
			 bean.order.micro_broker_id=object.getInt("micro_broker_id");
			 bean.order.num=object.getInt("num");
			 bean.order.deposit=object.getString("deposit");
			 bean.order.price=object.getString("price");
			 bean.order.remark=object.getString("remark");
			 bean.order.phone=object.getString("phone");
			 bean.order.point=object.getInt("point");
			 bean.order.address=object.getString("address");
			 bean.order.commission=object.getString("commission");
			 bean.order.micro_broker_commission_id=object.getInt("micro_broker_commission_id");
			 bean.order.refund_status=object.getInt("refund_status");
			 bean.order.refund_user_alipay_id=object.getInt("refund_user_alipay_id");
			 bean.order.refund_user_alipay_account=object.getString("refund_user_alipay_account");
			 bean.order.refund_amount=object.getString("refund_amount");
			 bean.order.refund_time=object.getInt("refund_time");
			 bean.order.refund_no=object.getInt("refund_no");
			 bean.order.vin=object.getString("vin");
			 // created is read as a string here, while most other time values in the order, such
			 // as refund_time and ended, are read as ints.
			 bean.order.created=object.getString("created");
			 bean.order.contract_path=object.getString("contract_path");
			 bean.order.rating_time=object.getInt("rating_time");
			 bean.order.plate_city=object.getString("plate_city");
			 bean.order.plate_province=object.getString("plate_province");
			 bean.order.contract_path=object.getString("contract_path");
			 bean.order.contract_approved=object.getBoolean("contract_approved");
			 bean.order.deposit_transfered_dealer_status=object.getInt("deposit_transfered_dealer_status");
			 bean.order.deposit_transfered_dealer_no=object.getInt("deposit_transfered_dealer_no");
			 bean.order.deposit_transfered_dealer_time=object.getString("deposit_transfered_dealer_time");
			 bean.order.overall_rating=object.getInt("overall_rating");
			 bean.order.attitude_rating=object.getInt("attitude_rating");
			 bean.order.promptness_rating=object.getInt("promptness_rating");
			 bean.order.rating=object.getString("rating");
			 bean.order.ended=object.getInt("ended");
			 bean.order.user_rated=object.getBoolean("user_rated");
			 bean.order.terminate_reason=object.getString("terminate_reason");
			 // Each sku_props entry is an object with a "prop_name" object holding "name" and a
			 // "prop_values" array of objects holding "value"; for example
			 // [{"prop_name":{"name":"color"},"prop_values":[{"value":"red"},{"value":"blue"}]}]
			 // yields one entity named color with two values.
			 bean.sku_props=new ArrayList<orderBean.SkuPropsEntity>();
			 JSONArray skuProps = objectitem.getJSONArray("sku_props");
			 for (int j = 0; j < skuProps.length(); j++) {
				JSONObject skuProp = (JSONObject) skuProps.opt(j);
				orderBean.SkuPropsEntity entity=new orderBean.SkuPropsEntity();
				entity.prop_name=new orderBean.SkuPropsEntity.PropNameEntity();
				JSONObject jsonObjectname = skuProp.getJSONObject("prop_name");
				entity.prop_name.name=jsonObjectname.getString("name");
				entity.prop_values=new ArrayList<orderBean.SkuPropsEntity.PropValuesEntity>();
				JSONArray arrayVal = skuProp.getJSONArray("prop_values");
				// Values keep the order of the JSON array; an empty prop_values array gives an
				// entity with an empty list rather than null.
				for (int k = 0; k < arrayVal.length(); k++) {
					orderBean.SkuPropsEntity.PropValuesEntity propValue=new orderBean.SkuPropsEntity.PropValuesEntity();
					JSONObject jsonObjectVal = (JSONObject) arrayVal.opt(k);
					propValue.value=jsonObjectVal.getString("value");
					entity.prop_values.add(propValue);
				}
				  bean.sku_props.add(entity);
			}
            // The bean is added only after its SKU properties are complete, so a failure inside
            // the property loops leaves this order out of the list.
            list.add(bean);
		 }
	} catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }catch (JSONException e) {
        e.printStackTrace();
    }
	return list;
}
}
