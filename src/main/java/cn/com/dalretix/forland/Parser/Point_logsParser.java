/*
 * Turns a points-log reply into Point_logsBean records. getlist reads the stream as UTF-8 text,
 * builds the JSON object and hands it to getlistOB, which maps each element of "point_logs" field
 * by field.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.Point_logsBean;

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
 * Parses the user's points records from "point_logs". Errors are printed, not thrown, and the
 * records parsed before the error are returned.
 */
public class Point_logsParser {

	public static ArrayList<Point_logsBean> getlistOB(JSONObject result) {
		ArrayList<Point_logsBean> list = new ArrayList<Point_logsBean>();
		try {
			JSONArray jsonArray = result.getJSONArray("point_logs");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				Point_logsBean bean = new Point_logsBean();
				// Everything but operation_type is kept as text, so numbers arrive in their string
				// form.
				bean.id = object.getString("id");
				// operation_type is read with getInt, so an element whose operation_type is not
				// numeric ends the loop there, and the earlier records are returned.
				bean.operation_type = object.getInt("operation_type");
				bean.created = object.getString("created");
				bean.operation = object.getString("operation");
				bean.operater_id = object.getString("operater_id");
				bean.operater_name = object.getString("operater_name");
				bean.explanation = object.getString("explanation");
				bean.user_id = object.getString("user_id");
				bean.modified = object.getString("modified");
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<Point_logsBean> getlist(InputStream instream) {
		ArrayList<Point_logsBean> list = new ArrayList<Point_logsBean>();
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
			// If the text is not a JSON object, the JSONException is caught below and the empty
			// list created above is returned; otherwise getlistOB's result replaces it.
			list = getlistOB(new JSONObject(sb.toString()));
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
