/*
 * Builds the list of trial records from a JSON response by reading the stream as UTF-8 text and
 * walking the "micro_broker_trial_ext_slice" array. Each element gives contact and name fields at
 * its top level and the trial itself in a nested "micro_broker_trial" object, and both are copied
 * into one bean. On a decoding, I/O or JSON error the stack trace is printed and the trials
 * accepted so far are returned.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.micro_broker_trialBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Micro_broken_trialParser {
/**
 * Returns the trials in array order minus those filtered below; for example three elements with
 * statuses 1, 3 and 2 give a list of two beans, the first and the third.
 */
public static  ArrayList<micro_broker_trialBean> getlist(InputStream instream)
{
	ArrayList<micro_broker_trialBean> list=new ArrayList<micro_broker_trialBean>();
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
		JSONArray jsonArray = result.getJSONArray("micro_broker_trial_ext_slice");
		 for(int i=0;i<jsonArray.length();i++)
		 {
			 JSONObject objecti = (JSONObject) jsonArray.opt(i);
			 micro_broker_trialBean bean=new micro_broker_trialBean();
			 bean.phone_num=objecti.getString("phone_num");
			 bean.micro_broker_name=objecti.getString("micro_broker_name");
			 bean.dealer_mobilephone_num=objecti.getString("dealer_mobilephone_num");
			 bean.dealer_telephone_num=objecti.getString("dealer_telephone_num");
			 bean.dealer_name=objecti.getString("dealer_name");
			 JSONObject object=objecti.getJSONObject("micro_broker_trial");
			 bean.micro_broker_trial=new micro_broker_trialBean.MicroBrokerTrialEntity();
			 // Every key read here is required; a missing one throws and ends the loop, losing
			 // this element and all later ones even when its status is 3, because the status check
			 // comes after all fields are read.
			 bean.micro_broker_trial.id=object.getInt("id");
			 bean.micro_broker_trial.micro_broker_id=object.getInt("micro_broker_id");
			 bean.micro_broker_trial.dealer_id=object.getInt("dealer_id");
			 bean.micro_broker_trial.user_name=object.getString("user_name");
			 bean.micro_broker_trial.user_drving_license=object.getString("user_drving_license");
			 bean.micro_broker_trial.user_phone=object.getString("user_phone");
			 bean.micro_broker_trial.commission=object.getString("commission");
			 bean.micro_broker_trial.date=object.getInt("date");
			 bean.micro_broker_trial.status=object.getInt("status");
			 bean.micro_broker_trial.created=object.getInt("created");
			 bean.micro_broker_trial.micro_broker_commission_id=object.getInt("micro_broker_commission_id");
			 bean.micro_broker_trial.user_drving_license_photo=new ArrayList<String>();
			 // The photo array is required; each entry is taken with optString, so it is added as
			 // text even when it is not a JSON string.
			 JSONArray pic = object.getJSONArray("user_drving_license_photo");
			 for (int j = 0; j < pic.length(); j++) {
				bean.micro_broker_trial.user_drving_license_photo.add(pic.optString(j));
			}
			 // trials with status 3 are left out
			 if (bean.micro_broker_trial.status!=3) {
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
