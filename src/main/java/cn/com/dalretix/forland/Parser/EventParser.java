/*
 * Turns a JSON response body into lists of event beans by reading the whole stream as UTF-8 text,
 * walking the "event_slice" array and copying each object's fields into an EventListBean. The two
 * public methods share the same reading and mapping steps and differ only in the type they keep,
 * so a change to the field mapping has to be made in both. Decoding, I/O and JSON errors are
 * caught and printed, and the list built up to that point is returned, which may be empty.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.EventListBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParser {
/**
 * Reads the stream to its end and returns the published events whose type is 1, in the order they
 * appear in the array; an error part way through returns only the events accepted before it.
 */
public static  ArrayList<EventListBean> getcuxiaolist(InputStream instream)
{
	ArrayList<EventListBean> list=new ArrayList<EventListBean>();
	JSONObject result;
	try {
		InputStreamReader inputStreamReader = new InputStreamReader(instream, "utf-8");
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder sb = new StringBuilder();
		String line = null;
		// readLine drops line breaks, so the lines are joined with no separator; in well-formed
		// JSON those breaks are only whitespace between tokens, so the parse result is the same.
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		inputStreamReader.close();
		result = new JSONObject(sb.toString());
		 // getJSONArray throws JSONException when "event_slice" is missing or not an array, and
		 // the method then returns an empty list.
		 JSONArray jsonArray = result.getJSONArray("event_slice");
		 for(int i=0;i<jsonArray.length();i++)
		 {
			 JSONObject object=(JSONObject) jsonArray.opt(i);
			 EventListBean bean=new EventListBean();
			 // Every key read below is required: a missing key or a value of the wrong type throws
			 // and ends the loop, so this event and all later ones are lost, even one the filter
			 // would have dropped.
			 bean.id=object.getInt("id");
			 bean.title=object.getString("title");
			 bean.description=object.getString("description");
			 bean.publish_date=object.getInt("publish_date");
			 bean.context=object.getString("context");
			 bean.created=object.getInt("created");
			 bean.publish_group_id=object.getInt("publish_group_id");
			 bean.publish_role_id=object.getInt("publish_role_id");
			 bean.modified=object.getInt("modified");
			 bean.published=object.getBoolean("published");
			 JSONArray images = object.getJSONArray("image");
			 bean.image=new ArrayList<String>();
			 for (int j = 0; j < images.length(); j++) {
				 // optString returns each entry as text instead of throwing, so a non-string image
				 // entry does not end the parse.
				 bean.image.add(images.optString(j));
			}
			 bean.type=object.getInt("type");
			// keep only published events of type 1
			if (bean.type==1&&bean.published) {
				 list.add(bean);
			}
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
 * Same parse as getcuxiaolist but keeps published events of type 2; for example an event with type
 * 2 and published false is read fully and then dropped.
 */
public static  ArrayList<EventListBean> getfuwu(InputStream instream)
{
	ArrayList<EventListBean> list=new ArrayList<EventListBean>();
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
		 JSONArray jsonArray = result.getJSONArray("event_slice");
		 for(int i=0;i<jsonArray.length();i++)
		 {
			 JSONObject object=(JSONObject) jsonArray.opt(i);
			 EventListBean bean=new EventListBean();
			 bean.id=object.getInt("id");
			 bean.title=object.getString("title");
			 bean.description=object.getString("description");
			 bean.publish_date=object.getInt("publish_date");
			 bean.context=object.getString("context");
			 bean.created=object.getInt("created");
			 bean.publish_group_id=object.getInt("publish_group_id");
			 bean.publish_role_id=object.getInt("publish_role_id");
			 bean.modified=object.getInt("modified");
			 bean.published=object.getBoolean("published");
			 JSONArray images = object.getJSONArray("image");
			 bean.image=new ArrayList<String>();
			 for (int j = 0; j < images.length(); j++) {
				 bean.image.add(images.optString(j));
			}
			 bean.type=object.getInt("type");
			// keep only published events of type 2
			if (bean.type==2&&bean.published) {
				 list.add(bean);
			}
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
