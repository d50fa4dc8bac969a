/*
 * Runs the first-launch guide: three inflated pages in a ViewPager, the last of which holds the
 * tiyan button. Tapping tiyan shows a wait animation and starts a two-step request chain, news
 * through gettagjson and then cars through getCars. Each step uses its own Volley queue, which its
 * callback stops. The news list (arry) and the car list (beans) are shared fields; getCars passes
 * both to MainActivity as the "news" and "pic" extras and finishes. Either step falls back to a
 * cached response for its URL, and with no cache entry it calls failed().
 */
package cn.com.dalretix.forland.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.Model.NewsBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能:app引导页面展示
 */
public class GuidePagerActivity extends Activity {

    private ViewPager vp;
    private GuidePageAdapter vpAdapter;
    /**
     * Page views in order; index 2 is the last page, where tiyan is looked up.
     */
    private List<View> views;
    private ImageView imageView;
    private TextView tiyan;
    /**
     * Cars parsed by getCars and sent to MainActivity as the "pic" extra.
     */
    private ArrayList<CarsBean> beans;
    /**
     * Published news left here by gettagjson. getCars reads it while building the intent, so
     * gettagjson has to complete first.
     */
    ArrayList<NewsBean> arry = new ArrayList<NewsBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guidepager);
        initviews();
    }

    /**
     * Fetches up to 10 listed products, ordered by descending priority as the query string asks.
     * On a live or cached reply it opens MainActivity with these cars and the news already in
     * arry.
     */
    private void getCars() {
        String uriAPI  = getString(R.string.url)+"/api/app/mall/product_mastersku_get_all?where=%7B%22list%22%3Atrue%7D&order=-priority&limit=10";
        // A new queue is made for each call, and its callbacks stop it, so it serves only this one
        // request.
        final RequestQueue mQueue = Volley.newRequestQueue(GuidePagerActivity.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST,  uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        // The queue is stopped before parsing, so the single request it carried is
                        // also its last.
                        mQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            beans = CarsParser.getCarbean(jsonObject);
                            Intent intent=new Intent(GuidePagerActivity.this,MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("pic",beans);
                            bundle.putSerializable("news", arry);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // overridePendingTransition has to follow startActivity to take
                            // effect, and finish() removes the guide from the back stack.
                            overridePendingTransition(R.anim.fade,R.anim.hold);
                            finish();
                        }catch (Exception e){
                            Log.e("......",e.toString());
                        }
                    }
                } ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure this reuses a cached response for the same URL. With no cache
                // entry the user is told, and tiyan is enabled again for another try.
                if (mQueue.getCache().get(uriAPI)!= null){
                    try{
                        // The cache entry holds the raw body bytes; these are turned back into a
                        // String and parsed exactly as a live response would be.
                        JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(uriAPI).data).toString());
                        beans = CarsParser.getCarbean(jsonObject);
                        Intent intent=new Intent(GuidePagerActivity.this,MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("pic",beans);
                        bundle.putSerializable("news", arry);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade,R.anim.hold);
                        finish();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    failed();
                }
                // The queue is stopped on both the cache path and the no-cache path, after the
                // fallback has run.
                mQueue.stop();
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);

    }

    /**
     * Fetches up to 10 news items and keeps those whose published flag is true. Only then does it
     * call getCars, so the news is in place when the cars reply builds the intent.
     */
    private void gettagjson() {
        String url =getString(R.string.url)+"/api/app/mall/news_get_all?order=-priority&limit=10&where=%7B%22published%22%3A%20true%7D";
        final RequestQueue mQueue = Volley.newRequestQueue(GuidePagerActivity.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST,  url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        mQueue.stop();
                        // arry is replaced with a new list instead of being cleared, so a retry
                        // never carries over items from an earlier attempt.
                        arry = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String arr = jsonObject.getString("news_slice");
                            Gson gson=new Gson();
                            arry = new ArrayList<>();
                            ArrayList<NewsBean> arrytobean = new ArrayList<>();
                            // news_slice is a JSON array held as a string, and Gson reads it into
                            // NewsBean objects.
                            arrytobean=gson.fromJson(arr, new TypeToken<List<NewsBean>>(){}.getType());
                            // Example: if 10 items come back and 7 are published, arry ends up
                            // with those 7. The list is filtered here whether or not the server
                            // already applied the query's filter.
                            for(int i=0;i<arrytobean.size();i++){
                                if(arrytobean.get(i).published){
                                    arry.add(arrytobean.get(i));
                                }
                            }
                            getCars();
                        }catch (Exception e){
                            Log.e("......",e.toString());
                        }
                    }
                } ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the same cached fallback as in getCars, keyed by this URL, and the
                // cached news goes through the same published filter.
                if (mQueue.getCache().get(url) != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data).toString());
                        String arr = jsonObject.getString("news_slice");

                        Gson gson=new Gson();
                        arry = new ArrayList<>();
                        ArrayList<NewsBean> arrytobean = new ArrayList<>();
                        arrytobean=gson.fromJson(arr, new TypeToken<List<NewsBean>>(){}.getType());
                        for(int i=0;i<arrytobean.size();i++){
                            if(arrytobean.get(i).published){
                                arry.add(arrytobean.get(i));
                            }
                        }
                        getCars();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    failed();
                }
                mQueue.stop();
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);
    }


    /**
     * Inflates the three guide pages with a null root and hands them to the pager in the order
     * one, two, three.
     */
    private void initviews(){
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();
        views.add(inflater.inflate(R.layout.one,null));
        views.add(inflater.inflate(R.layout.two,null));
        views.add(inflater.inflate(R.layout.three,null));
        vpAdapter = new GuidePageAdapter(views,this);
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        // tiyan lives inside the third page, so it is looked up on that page view rather than on
        // the activity.
        tiyan = (TextView) views.get(2).findViewById(R.id.tiyan);
        tiyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from starting a duplicate request chain.
                // A failed request enables it again (failed()).
                tiyan.setEnabled(false);
                ImageView img =(ImageView) findViewById(R.id.img);
                img.setAlpha(0.8f);
                // The wait animation plays over img until MainActivity replaces this screen or
                // failed() clears it.
                Glide.with(GuidePagerActivity.this).load(R.mipmap.wait).into(img);
                gettagjson();
            }
        });

    }

    /**
     * A request failed with nothing cached: the wait image goes, the user is told and may tap
     * again.
     */
    private void failed() {
        // Glide.clear cancels the wait-image load and empties img.
        Glide.clear((ImageView) findViewById(R.id.img));
        Toast.makeText(GuidePagerActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
        tiyan.setEnabled(true);
    }
}
