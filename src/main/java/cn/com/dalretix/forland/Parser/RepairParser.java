/*
 * Parses a maintenance appointment list from a JSON response into RepairBean objects. The whole
 * stream is read as UTF-8 text and parsed as one object. Each element of
 * "maintenance_appointments_ext" supplies the provider and customer details at its top level and
 * the appointment itself in a nested "maintenance_appointment" object. Errors are printed, not
 * thrown, and the appointments mapped before the error are returned.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.RepairBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairParser {
	/**
	 * Every element is kept, in array order; a missing top-level array yields an empty list.
	 */
	public static  ArrayList<RepairBean> getlist(InputStream instream)
	{
		ArrayList<RepairBean> list=new ArrayList<RepairBean>();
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
			JSONArray jsonArray = result.getJSONArray("maintenance_appointments_ext");
			 for(int i=0;i<jsonArray.length();i++)
			 {
				 JSONObject objectitem = (JSONObject) jsonArray.opt(i);
				 RepairBean bean=new RepairBean();
				 bean.service_provider_name=objectitem.getString("service_provider_name");
				 bean.user_name=objectitem.getString("user_name");
				 bean.user_gender=objectitem.getInt("user_gender");
				 bean.phone_num=objectitem.getString("phone_num");
				 bean.address=objectitem.getString("address");
				 JSONObject object=objectitem.getJSONObject("maintenance_appointment");
				 bean.maintenance_appointment=new RepairBean.MaintenanceAppointmentEntity();
				 // All appointment keys are required; the first missing or mistyped one throws and
				 // stops the loop, so this appointment and the ones after it are absent.
				 bean.maintenance_appointment.id=object.getInt("id");
				 bean.maintenance_appointment.user_id=object.getInt("user_id");
				 bean.maintenance_appointment.service_provider_id=object.getInt("service_provider_id");
				 bean.maintenance_appointment.service_type=object.getInt("service_type");
				 bean.maintenance_appointment.vehicle=object.getString("vehicle");
				 bean.maintenance_appointment.plate_num=object.getString("plate_num");
				 bean.maintenance_appointment.remark=object.getString("remark");
				 // date is read with getLong while the other numeric fields use getInt, so it can
				 // hold values beyond the int range.
				 bean.maintenance_appointment.date=object.getLong("date");
				 bean.maintenance_appointment.status=object.getInt("status");
				 bean.maintenance_appointment.rating_time=object.getInt("rating_time");
				 bean.maintenance_appointment.overall_rating=object.getInt("overall_rating");
				 bean.maintenance_appointment.attitude_rating=object.getInt("attitude_rating");
				 bean.maintenance_appointment.promptness_rating=object.getInt("promptness_rating");
				 bean.maintenance_appointment.rating=object.getString("rating");
				 bean.maintenance_appointment.created=object.getInt("created");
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
