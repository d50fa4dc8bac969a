/*
 * Shows the rating screen for one repair appointment, read from the intent extra "bean" as a
 * RepairBean. onCreate loads the stored token and binds the views, then checks
 * maintenance_appointment.rating_time. A nonzero value shows the saved scores and text read-only
 * and hides submit, and zero lets the user rate. Submitting posts the three truncated bar values
 * and the comment to the maintenance rating URL. A "success" reply closes the screen and posts
 * UpdataEvent "updata1", which differs from the test-drive screen's "updata", so only subscribers
 * matching that string react.
 */
package cn.com.dalretix.forland.MyService;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.RepairBean;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//维修评分
public class CommentForRepair extends Activity {
    private ImageView back;
    private TextView title;
    private SharedPreferences UserToken;
    private String Token;
    private String Success = "";
    private RepairBean bean;
    private String kind;
    private RatingBar rating1;
    private RatingBar rating2;
    private RatingBar rating3;
    private TextView titlen;
    private EditText text;
    private TextView submit;
    private int overallRating;
    private int attitudeRating;
    private int promptnessRating;
    private String edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment);

        UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
        // If no "Token" key exists, the string "Yes" is used and later sent as the x-token header.
        Token = UserToken.getString("Token", "Yes");
        // View lookups have to happen before back, title and submit are touched below.
        findbyid();
        back.setOnClickListener(new Myclick());
        title.setText("评价");
        // The extra must be present, because its maintenance_appointment is read immediately.
        bean = (RepairBean) this.getIntent().getSerializableExtra("bean");
        // rating_time is zero until a rating has been saved. Only that case gets a submit
        // listener, so viewing an existing rating cannot resend it.
        if (bean.maintenance_appointment.rating_time != 0) {
            getlookdata();
        }else {
            submit.setOnClickListener(new Myclick());
        }
    }

    private void getlookdata() {
        rating1.setRating(bean.maintenance_appointment.overall_rating);
        rating2.setRating(bean.maintenance_appointment.attitude_rating);
        rating3.setRating(bean.maintenance_appointment.promptness_rating);
        text.setText(bean.maintenance_appointment.rating);
        // Clearing touch focus stops editing of the shown comment, and indicator mode stops the
        // bars from taking input.
        text.setFocusableInTouchMode(false);
        rating1.setIsIndicator(true);
        rating2.setIsIndicator(true);
        rating3.setIsIndicator(true);
        submit.setVisibility(View.GONE);
        titlen.setText("感谢对我们的服务进行评价!");
    }

    private void getsetdata() {
        // getRating returns a float; the cast drops any fraction, so 4.5 becomes 4.
        overallRating = (int) rating1.getRating();
        attitudeRating = (int) rating2.getRating();
        promptnessRating = (int) rating3.getRating();
        edittext = text.getText().toString();
        // The id is appended to the query, so id 7 gives
        // "/api/app/mall/maintenance_appointment_rating?id=7" after the configured base URL.
        String uriAPI = getString(R.string.url) +
                "/api/app/mall/maintenance_appointment_rating?id="+bean.maintenance_appointment.id;
        submitRating(uriAPI,Token,overallRating,attitudeRating,promptnessRating,edittext);
    }

    private void findbyid() {
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.backimage);
        rating1 = (RatingBar) findViewById(R.id.rat1);
        rating2 = (RatingBar) findViewById(R.id.rat2);
        rating3 = (RatingBar) findViewById(R.id.rat3);
        titlen = (TextView) findViewById(R.id.titlen);
        text = (EditText) findViewById(R.id.test);
        submit = (TextView) findViewById(R.id.sub);
    }

    /**
     * One listener handles the back image and the submit text, switching on the view id.
     */
    private class Myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
                case R.id.sub:
                    getsetdata();
                    break;
            }
        }
    }

    /**
     * Sends overall_rating, attitude_rating, promptness_rating and rating as form fields with the
     * token in x-token.
     */
    private void submitRating(String url, String Token,int overallRating,
                       int attitudeRating,int promptnessRating,String edittext) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-token", Token);
        RequestParams params = new RequestParams();
        params.put("overall_rating",overallRating);
        params.put("attitude_rating",attitudeRating);
        params.put("promptness_rating",promptnessRating);
        params.put("rating",edittext);
        client.post(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The screen closes only when the status is 200 and error.msg equals "success". A
                // body without those keys ends in the JSONException catch, and nothing else
                // happens.
                if (statusCode == 200) {
                    try {
                        JSONObject object = response.getJSONObject("error");
                        if (object.getString("msg").equals("success")) {
                            // Finishing comes before the event, so subscribers to "updata1"
                            // refresh after this screen is gone.
                            finish();
                            //评价提交后即更新列表
                            EventBus.getDefault().post(new UpdataEvent("updata1"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the screen stays open and submit remains active for another attempt.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
