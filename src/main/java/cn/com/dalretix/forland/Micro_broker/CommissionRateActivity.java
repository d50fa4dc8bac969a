/*
 * Shows commission rules as a list by chaining two POST requests: the rates are fetched first, and
 * only after they are parsed are the product lines fetched, since each rate row needs its line's
 * name. The adapter is built once both lists are in hand, so the ListView stays empty until the
 * second request finishes or its cached copy is read. Each request runs on its own new Volley
 * queue that is stopped after its single response, and a failed request falls back to whatever the
 * queue's cache holds for that URL.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.CommisionRateBean;
import cn.com.dalretix.forland.Model.product_lineBean;
import cn.com.dalretix.forland.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommissionRateActivity extends Activity {

    private ImageView back;
    private TextView title;
    private Context context;
    private ListView RateList;
    /**
     * Commission rates from the first request; starts empty in onCreate and is replaced by the
     * parsed list before getLine runs, which reads it when building the adapter.
     */
    ArrayList<CommisionRateBean> list;
    private ArrayList<product_lineBean> beanlines;
    private CommissionRateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_rate);

        RateList = (ListView) findViewById(R.id.list);

        title = (TextView) findViewById(R.id.title);
        title.setText("佣金说明");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stored because getLine builds its queue and adapter from it inside callbacks, where this
        // refers to the listener rather than the activity.
        context=this;
        list=new ArrayList<>();
        GetData();
    }

    private void GetData() {
        String url = getString(R.string.url) + "/api/app/mall/micro_broker_commission_rate_get_all";
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If the key is missing or the body is not JSON, the exception is only logged
                    // and getLine is never called, so no adapter is ever set.
                    String a = jsonObject.getString("micro_broker_commission_rates");
                    Gson gson = new Gson();

                    list = gson.fromJson(a, new TypeToken<List<CommisionRateBean>>() {
                    }.getType());
                    getLine();
                } catch (Exception e) {
                    Log.e("......", e.toString());
                }
                // Placed after the try block so the one-shot queue shuts down whether parsing
                // succeeded or not.
                mQueue.stop();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Fall back to the cached response when the request fails
                if (mQueue.getCache().get(url) != null) {
                    // Parsed and caught the same way as the success path.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data).toString());
                        String a = jsonObject.getString("micro_broker_commission_rates");
                        Gson gson = new Gson();

                        list = gson.fromJson(a, new TypeToken<List<CommisionRateBean>>() {
                        }.getType());
                        getLine();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Logged even when the cached copy was shown, so this line alone does not mean the
                // screen is empty.
                Log.e("TAG", error.getMessage(), error);
                mQueue.stop();
            }
        });
        mQueue.add(stringRequest);
    }

    private void getLine(){
        String url = getString(R.string.url) + "/api/app/mall/product_line_get_all";
        RequestQueue mQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Reset before parsing, so a parse failure leaves an empty line list rather than a
                // stale one; in that case no adapter is set.
                beanlines=new ArrayList<product_lineBean>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String a=jsonObject.getString("product_lines");
                    Gson gson = new Gson();

                    beanlines= gson.fromJson(a,new TypeToken<List<product_lineBean>>(){}.getType());
                    // Both lists are handed over by reference; the adapter looks up each rate's
                    // line by id at display time.
                    adapter=new CommissionRateAdapter(context,list,beanlines);
                    RateList.setAdapter(adapter);
                } catch (Exception e) {
                    Log.e("......",e.toString());
                }
                mQueue.stop();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Fall back to the cached response when the request fails
                if (mQueue.getCache().get(url)!= null){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data).toString());
                        String a=jsonObject.getString("product_lines");
                        Gson gson = new Gson();

                        beanlines= gson.fromJson(a,new TypeToken<List<product_lineBean>>(){}.getType());
                        adapter=new CommissionRateAdapter(context,list,beanlines);
                        RateList.setAdapter(adapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e("TAG", error.getMessage(), error);
                mQueue.stop();
            }
        });
        mQueue.add(stringRequest);
    }
}
