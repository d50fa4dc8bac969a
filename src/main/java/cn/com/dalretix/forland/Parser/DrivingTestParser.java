/*
 * Turns a JSON reply listing test-drive appointments into DrivingTestBean objects, each holding
 * the requester's details and a nested appointment entity. getlist reads the whole UTF-8 body from
 * the stream, closes it, and parses the trial_appointments_ext array into one bean per element in
 * reply order. Any read or JSON failure is printed, and the beans built so far are returned.
 */
package cn.com.dalretix.forland.Parser;

import cn.com.dalretix.forland.Model.DrivingTestBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrivingTestParser {
    /*
        解析试驾预约列表
     */
    public static ArrayList<DrivingTestBean> getlist(InputStream instream){
        ArrayList<DrivingTestBean> tes = new ArrayList<DrivingTestBean>();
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
            // Closing the reader also closes the caller's stream, so it cannot be reused.
            reader.close();
            inputStreamReader.close();

            JSONObject jsob = new JSONObject(sb.toString());
            JSONArray test = jsob.getJSONArray("trial_appointments_ext");
            for (int i = 0; i < test.length(); i++){
                JSONObject tester = (JSONObject) test.opt(i);
                // Each element must carry the top-level user fields plus a trial_appointment
                // object; an absent key throws and ends the loop.
                DrivingTestBean dtb = new DrivingTestBean();
                dtb.dealer_name = tester.getString("dealer_name");
                dtb.user_name = tester.getString("user_name");
                dtb.user_gender = tester.getInt("user_gender");
                dtb.phone_num = tester.getString("phone_num");
                dtb.address = tester.getString("address");
                JSONObject tryapp = tester.getJSONObject("trial_appointment");
                dtb.trial_appointment = new DrivingTestBean.TrialAppointmentEntity();
                dtb.trial_appointment.id = tryapp.getInt("id");
                dtb.trial_appointment.user_id = tryapp.getInt("user_id");
                dtb.trial_appointment.product_name = tryapp.getString("product_name");
                dtb.trial_appointment.remark = tryapp.getString("remark");
                dtb.trial_appointment.dealer_id = tryapp.getInt("dealer_id");
                // date is read with getLong, while rating_time and created use getInt, so only
                // date is kept at long width.
                dtb.trial_appointment.date = tryapp.getLong("date");
                dtb.trial_appointment.status = tryapp.getInt("status");
                dtb.trial_appointment.dealer_id = tryapp.getInt("dealer_id");
                dtb.trial_appointment.rating_time = tryapp.getInt("rating_time");
                dtb.trial_appointment.overall_rating = tryapp.getInt("overall_rating");
                dtb.trial_appointment.attitude_rating = tryapp.getInt("attitude_rating");
                dtb.trial_appointment.promptness_rating = tryapp.getInt("promptness_rating");
                dtb.trial_appointment.rating = tryapp.getString("rating");
                dtb.trial_appointment.created = tryapp.getInt("created");

                // The bean is added only after every field was read, so the failing element is
                // left out of the result.
                tes.add(dtb);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tes;
    }
}
