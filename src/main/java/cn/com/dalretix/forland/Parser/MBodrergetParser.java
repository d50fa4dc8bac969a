/*
 * Parses two JSON responses into bean lists: order summaries from "orders_ext" and commission
 * records from "micro_broker_commission_ext_slice". Both methods read the whole stream as UTF-8,
 * parse it as one JSON object and map each array element into a new bean with a freshly built
 * nested entity. Decoding, I/O and JSON errors are caught and printed, and the list is still
 * returned, holding whatever was mapped before the failure.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.MBMoneyBean;
import cn.com.dalretix.forland.Model.MBorderBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBodrergetParser {
	/**
	 * Takes product_name and user_name from each outer element and status, order_no and created
	 * from its nested "order" object; no element is filtered out, so on success the list keeps the
	 * array's length and order.
	 */
	public static  ArrayList<MBorderBean> getlist(InputStream instream)
	{
		ArrayList<MBorderBean> list=new ArrayList<MBorderBean>();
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
				 MBorderBean bean=new MBorderBean();
				 JSONObject objectitem = (JSONObject) jsonArray.opt(i);
				 bean.product_name=objectitem.getString("product_name");
				 bean.user_name=objectitem.getString("user_name");
				 
				 // The "order" object is required: if an element lacks it, getJSONObject throws
				 // and the loop stops at that element.
				 JSONObject object=objectitem.getJSONObject("order");
				 bean.order=new MBorderBean.OrderEntity();
				 bean.order.status=object.getInt("status");
				 bean.order.order_no=object.getString("order_no");
				 bean.order.created=object.getInt("created");
				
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
	/**
	 * Each element wraps its data in a "micro_broker_commission" object, and only that inner
	 * object is read; commission is kept as the string in the JSON rather than converted to a
	 * number.
	 */
	public static  ArrayList<MBMoneyBean> getmoneylist(InputStream instream)
	{
		ArrayList<MBMoneyBean> list=new ArrayList<MBMoneyBean>();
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
			JSONArray jsonArray = result.getJSONArray("micro_broker_commission_ext_slice");
			 for(int i=0;i<jsonArray.length();i++)
			 {
				 MBMoneyBean bean=new MBMoneyBean();
				 JSONObject objectitem = (JSONObject) jsonArray.opt(i);
				 JSONObject object=objectitem.getJSONObject("micro_broker_commission");
				 bean.micro_broker_commission=new MBMoneyBean.MicroBrokerCommissionEntity();
				 bean.micro_broker_commission.type=object.getInt("type");
				 bean.micro_broker_commission.type_id=object.getInt("type_id");
				 bean.micro_broker_commission.date=object.getInt("date");
				 bean.micro_broker_commission.commission=object.getString("commission");
				 bean.micro_broker_commission.confirmed=object.getBoolean("confirmed");
				 bean.micro_broker_commission.id=object.getInt("id");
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
