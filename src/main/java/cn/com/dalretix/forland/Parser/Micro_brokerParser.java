/*
 * Maps a single broker profile from JSON into a Micro_brokerBean, either from a stream whose
 * object wraps the profile under "micro_broker" or from a string holding the profile object
 * itself. Both methods copy the same set of keys in the same way, so a field added to one needs
 * adding to the other. On an error the bean is still returned, with the fields read before the
 * failing key set and the rest left as a new bean has them.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.Micro_brokerBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Micro_brokerParser {
	/**
	 * Reads the stream to its end as UTF-8, parses it and takes the "micro_broker" object; if that
	 * key is missing, no field is set and an unfilled new bean comes back.
	 */
	public static  Micro_brokerBean getbean(InputStream instream)
	{
		Micro_brokerBean bean=new Micro_brokerBean();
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
			JSONObject object = result.getJSONObject("micro_broker");
			// Keys are read in order and each is required, so the first missing or mistyped one
			// ends the mapping and every later field stays unset.
			bean.id = object.getInt("id");
			bean.user_id = object.getInt("user_id");
			bean.status = object.getInt("status");
			bean.dealer_id = object.getInt("dealer_id");
			bean.commission = object.getString("commission");
			bean.not_credited = object.getString("not_credited");
			bean.already_credited = object.getString("already_credited");
			bean.share_url = object.getString("share_url");
			bean.share_times = object.getInt("share_times");
			bean.name = object.getString("name");
			bean.qq = object.getInt("qq");
			bean.wechat = object.getString("wechat");
			bean.phone = object.getString("phone");
			bean.address = object.getString("address");
			bean.vin = object.getString("vin");
			bean.leader = object.getBoolean("leader");
			bean.purchase_order_num = object.getInt("purchase_order_num");
			bean.buy_date = object.getInt("buy_date");
			bean.model = object.getString("model");
			bean.remark = object.getString("remark");
			bean.approval = object.getString("approval");
			bean.property = object.getString("property");
			bean.value_client_name = object.getString("value_client_name");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * Expects the profile object itself, without the "micro_broker" wrapper that getbean reads;
	 * only JSON errors are caught here, and they leave the bean partly filled.
	 */
	public static  Micro_brokerBean getstringbean(String json)
	{
		Micro_brokerBean bean=new Micro_brokerBean();
		
		try {
			JSONObject object = new JSONObject(json);
			bean.id = object.getInt("id");
			bean.user_id = object.getInt("user_id");
			bean.status = object.getInt("status");
			bean.dealer_id = object.getInt("dealer_id");
			bean.commission = object.getString("commission");
			bean.not_credited = object.getString("not_credited");
			bean.already_credited = object.getString("already_credited");
			bean.share_url = object.getString("share_url");
			bean.share_times = object.getInt("share_times");
			bean.name = object.getString("name");
			bean.qq = object.getInt("qq");
			bean.wechat = object.getString("wechat");
			bean.phone = object.getString("phone");
			bean.address = object.getString("address");
			bean.vin = object.getString("vin");
			bean.leader = object.getBoolean("leader");
			bean.purchase_order_num = object.getInt("purchase_order_num");
			bean.buy_date = object.getInt("buy_date");
			bean.model = object.getString("model");
			bean.remark = object.getString("remark");
			bean.approval = object.getString("approval");
			bean.property = object.getString("property");
			bean.value_client_name = object.getString("value_client_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
