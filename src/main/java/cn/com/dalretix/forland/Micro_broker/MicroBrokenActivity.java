/*
 * Hosts one fragment slot whose content is chosen by a server lookup run on every resume. The
 * lookup posts the stored token. A "micro_broker" value of "null" puts the fragment held in no
 * into the slot. Otherwise the record is parsed with Gson and passed as the "mk" argument to a new
 * Micro_brokenFragemt, and fragment swaps happen in the response callback.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.Micro_brokerBean;
import cn.com.dalretix.forland.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MicroBrokenActivity extends FragmentActivity {
    private String Token;
    private SharedPreferences UserToken;
    /**
     * The sign-up fragment is created once per activity instance and reused on every refresh; the
     * info fragment is created anew for each loaded record, as an active fragment's arguments
     * cannot be set again.
     */
    private Fragment yes = new Micro_brokenFragemt();
    private Fragment no = new MicroBrokenNoFragment();
    TextView title;
    ImageView back;
    private Micro_brokerBean micro_brokerBean;
    private Micro_brokerBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_brok);
        UserToken = getSharedPreferences("UserToken",Context.MODE_PRIVATE);
        // Falls back to "Yes" when no token is stored; the value is sent in the x-token header.
        Token = UserToken.getString("Token", "Yes");
        title = (TextView) findViewById(R.id.title);
        title.setText("微客中心");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void getMKInfo() {
        String uriAPI = getString(R.string.url)+"/api/app/mall/micro_broker_get";
        // A new queue is made for each lookup and stopped in both the success and the error
        // listener, so no queue outlives its request.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String micro = jsonObject.getString("micro_broker");
                            // Android's org.json getString turns a JSON null into the text "null",
                            // so this test catches a missing record.
                            if (micro.equals("null")) {
                                // commitAllowingStateLoss lets the swap go through even if the
                                // response arrives after the activity has saved its state.
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.fag, no)
                                        .commitAllowingStateLoss();
                            } else {
                            	bean = new Micro_brokerBean();
                                Gson gson = new Gson();
                                bean = gson.fromJson(micro,
                                        Micro_brokerBean.class);
                                // If parsing yields null, the current fragment stays in the slot.
                                if (bean != null) {
                                    Bundle args = new Bundle();
                                    args.putSerializable("mk",
                                            bean);
                                    yes = new Micro_brokenFragemt();
                                    yes.setArguments(args);
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.fag, yes)
                                            .commitAllowingStateLoss();
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a missing key ends here; the error is only logged
                            // and the slot keeps what it showed before.
                            Log.e("......", e.toString());
                        }
                        mQueue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network or HTTP errors leave the fragment slot unchanged.
                mQueue.stop();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-token", Token);
                return headers;
            }
        };
        mQueue.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the lookup on first start and on every return to this screen, so the slot follows
        // the latest server state.
        getMKInfo();
    }

}
