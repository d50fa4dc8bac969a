/*
 * Shows the rating screen for one test-drive appointment, which arrives in the launching intent as
 * a serialized DrivingTestBean under "bean". onCreate loads the saved token, binds the views, then
 * picks a mode from rating_time: a nonzero value fills the three bars and the text from the bean
 * and locks them, and zero wires the submit button. Submitting reads the bars and the text, posts
 * them to the rating URL for the appointment id with the token header, and on a "success" reply
 * closes the screen and posts UpdataEvent "updata" so the appointment list reloads.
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

import cn.com.dalretix.forland.Model.DrivingTestBean;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//试乘试驾评价
public class CommentForDrivingActivity extends Activity {
    private ImageView back;
    private TextView title;
    private SharedPreferences UserToken;
    private String Token;
    private String Success = "";
    private DrivingTestBean bean;
    private String kind;
    private RatingBar rating1;
    private RatingBar rating2;
    private RatingBar rating3;
    private TextView titlen;
    private EditText text;
    private int overallRating;
    private int attitudeRating;
    private int promptnessRating;
    private String edittext;
    private TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment);

        UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
        // Falls back to the literal "Yes" when no token has been stored; this value is sent as the
        // x-token header.
        Token = UserToken.getString("Token", "Yes");
        // Must run before the listener and title calls below, which would otherwise hit null view
        // fields.
        findbyid();
        back.setOnClickListener(new Myclick());
        title.setText("评价");
        // The caller has to supply this extra; trial_appointment is dereferenced on the next line
        // with no null check.
        bean = (DrivingTestBean) getIntent().getSerializableExtra("bean");
        // A nonzero rating_time marks the appointment as already rated. The submit listener is
        // attached only in the else branch, so the read-only screen never submits.
        if (bean.trial_appointment.rating_time != 0) {
            getlookdata();
        } else {
            submit.setOnClickListener(new Myclick());
        }
    }

    private void getlookdata() {
        rating1.setRating(bean.trial_appointment.overall_rating);
        rating2.setRating(bean.trial_appointment.attitude_rating);
        rating3.setRating(bean.trial_appointment.promptness_rating);
        text.setText(bean.trial_appointment.rating);
        // Turning off touch focus keeps the keyboard from opening, and indicator mode makes each
        // bar display-only.
        text.setFocusableInTouchMode(false);
        rating1.setIsIndicator(true);
        rating2.setIsIndicator(true);
        rating3.setIsIndicator(true);
        submit.setVisibility(View.GONE);
        titlen.setText("感谢对我们的服务进行评价!");
    }

    private void getsetdata() {
        // The float-to-int cast truncates a half star, so 3.5 is sent as 3.
        overallRating = (int) rating1.getRating();
        attitudeRating = (int) rating2.getRating();
        promptnessRating = (int) rating3.getRating();
        edittext = text.getText().toString();
        // The appointment id goes in the query string, so id 42 becomes base +
        // "/api/app/mall/trial_appointment_rating?id=42".
        String uriAPI = getString(R.string.url) +
                "/api/app/mall/trial_appointment_rating?id=" + bean.trial_appointment.id;
        submitRating(uriAPI, Token, overallRating, attitudeRating, promptnessRating, edittext);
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
     * One listener class serves both the back image and the submit text and dispatches on the
     * clicked view's id.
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
     * The three scores and the comment text travel as form parameters, and the token travels in
     * the x-token header.
     */
    private void submitRating(String url, String Token, int overallRating,
                       int attitudeRating, int promptnessRating, String edittext) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-token", Token);
        RequestParams params = new RequestParams();
        params.put("overall_rating", overallRating);
        params.put("attitude_rating", attitudeRating);
        params.put("promptness_rating", promptnessRating);
        params.put("rating", edittext);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Success needs both HTTP 200 and a JSON body whose "error" object has msg
                // "success". A missing key throws JSONException, which is only printed, and the
                // screen stays open.
                if (statusCode == 200) {
                    try {
                        JSONObject object = response.getJSONObject("error");
                        if (object.getString("msg").equals("success")) {
                            // The screen finishes, then the event is posted; the test-drive list
                            // fragment reloads when it receives "updata".
                            finish();
                            //评价提交后即更新列表
                            EventBus.getDefault().post(new UpdataEvent("updata"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request leaves the screen open with its listener still attached, so the
                // user can tap submit again.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
