/*
 * Shows the rating screen for one order, which arrives as the Serializable extra "bean". If the
 * order is already rated, the three rating bars and the text box are filled read-only and the
 * submit button is hidden. Otherwise the submit button reads the bars and the text and posts them,
 * with the stored token as the "x-token" header, to the order's rating endpoint. When the reply's
 * "error.msg" is "success", the screen closes and an UpdataEvent "updatacc" goes out on EventBus
 * so that MyOrderActivity reloads its list.
 */
package cn.com.dalretix.forland.Myorder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.Model.orderBean;
import cn.com.dalretix.forland.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity {

    private RatingBar rating1;
    private RatingBar rating2;
    private RatingBar rating3;

    private ImageView back;
    private EditText text;

    private TextView titlen;
    private TextView submit;

    private String edittext;
    private int overallRating;
    private int attitudeRating;
    private int promptnessRating;
    /**
     * Login token read from the "UserToken" preferences in onCreate and sent as the "x-token"
     * header on submit.
     */
    private String Token;
    private SharedPreferences UserToken;

    private String kind;
    private String Success = "";

    orderBean bean;



    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The token is read before the layout is set up; "Yes" is used when no "Token" entry is
        // stored.
        UserToken = getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment);
        back=(ImageView)findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title=(TextView)findViewById(R.id.title);
        title.setText("评价");
          // findbyid must run before the rated-or-not branch below, because getlookdata and the
          // submit listener both use the views it assigns.
          findbyid();

        // The "bean" extra must be present, because bean.order is read right away; MyorderAapter
        // always puts it before starting this screen.
        bean = (orderBean) getIntent().getSerializableExtra("bean");

        // user_rated picks display-only mode; only unrated orders get a click listener on submit.
        if (bean.order.user_rated)
        {
            getlookdata();
        }
        else
        {
            submit.setOnClickListener(new Myclick());
        }





    }

    /**
     * Copies the stored ratings and text into the views, then locks them: indicator mode stops the
     * bars from taking touches, and turning off focus in touch mode stops text editing.
     */
    private void getlookdata() {
        rating1.setRating(bean.order.overall_rating);
        rating2.setRating(bean.order.attitude_rating);
        rating3.setRating(bean.order.promptness_rating);
        text.setText(bean.order.rating);
        text.setFocusableInTouchMode(false);
        rating1.setIsIndicator(true);
        rating2.setIsIndicator(true);
        rating3.setIsIndicator(true);
        submit.setVisibility(View.GONE);
        titlen.setText("感谢对我们的服务进行评价!");
    }

    private void findbyid() {
        title=(TextView)findViewById(R.id.title);
        back=(ImageView)findViewById(R.id.backimage);
        rating1 = (RatingBar) findViewById(R.id.rat1);
        rating2 = (RatingBar) findViewById(R.id.rat2);
        rating3 = (RatingBar) findViewById(R.id.rat3);
        titlen = (TextView) findViewById(R.id.titlen);
        text=(EditText)findViewById(R.id.test);
        submit=(TextView)findViewById(R.id.sub);


    }




        /**
         * Sends the three ratings and the text as form parameters. Success is judged only by the
         * JSON field "error.msg" equalling "success"; any other msg does nothing, and a reply
         * missing those fields only prints the JSONException.
         */
        private void submitRating(String uriAPI, String Token, int overallRating, int attitudeRating, int promptnessRating, String edittext) {
            AsyncHttpClient mClient = new AsyncHttpClient();//创建异步请求
            mClient.addHeader("x-token", Token);

            RequestParams params = new RequestParams();
            params.put("overall_rating", overallRating);
            params.put("attitude_rating", attitudeRating);
            params.put("promptness_rating", promptnessRating);
            params.put("rating", edittext);
            mClient.post(uriAPI, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == 200) {
                        JSONObject json = null;
                        try {
                            json = response.getJSONObject("error");
                            String  data = json.getString("msg");
                            if (data.equals("success"))
                            {
                                // The screen is closed first, then the event is posted;
                                // MyOrderActivity's onEventMainThread answers "updatacc" by
                                // fetching the order list again.
                                finish();
                                EventBus.getDefault().post(new UpdataEvent("updatacc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //请求失败处理
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures go only to the base handler, so the screen stays open with its
                    // input unchanged.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });

}


   /**
    * getRating returns a float, and the int casts drop any fraction, so a bar showing 3.5 is sent
    * as 3. The order id is added to the URL as the "id" query parameter.
    */
   private void getsetdata() {
        overallRating = (int) rating1.getRating();
        attitudeRating = (int) rating2.getRating();
        promptnessRating = (int) rating3.getRating();
        edittext = text.getText().toString();
       String uriAPI = getString(R.string.url) + "/api/app/mall/purchase_order_rating?id=" + bean.order.id;
    submitRating(uriAPI, Token, overallRating, attitudeRating, promptnessRating, edittext);
}


    /**
     * Handles both the back image and the submit button by view id, but onCreate attaches it only
     * to submit.
     */
    private class Myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case  R.id.backimage:
                    finish();
                    break;


                case R.id.sub:
                    getsetdata();
                    break;

            }
        }
    }


}
