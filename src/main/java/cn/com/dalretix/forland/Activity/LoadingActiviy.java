/*
 * Splash screen that decides where the app starts and preloads data for MainActivity. On the first
 * launch, when the stored "firsttime" is still "one", it hands off to GuidePagerActivity and
 * records "two". Otherwise, with a mobile or Wi-Fi connection it refreshes the stored token and
 * then chains getCars, gettagjson and openMain; when offline it starts directly at getCars. Cars
 * (at most 6 per fetch) and published news collect in the beans and arry fields, which openMain
 * sends as the "pic" and "news" extras. Each network step falls back to a cached response and,
 * without one, still moves on.
 */
package cn.com.dalretix.forland.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.Model.NewsBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.Parser.loginParser;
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

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能: 展示loading页面
 */
public class LoadingActiviy extends Activity {

    /**
     * TagOne holds the first-launch marker, and UserToken holds the token that updateToken sends
     * and rewrites.
     */
    private SharedPreferences TagOne,UserToken;
    private String tag,Token;
    /**
     * Cars are appended to this list, so each getCars call adds up to 6 more.
     */
    private ArrayList<CarsBean> beans=new ArrayList<CarsBean>();
    /**
     * Written in updateToken's background step and read in its onPostExecute; "" means no reply
     * was parsed.
     */
    private String codesuccess = "";
    NetState receiver = new NetState();
    IntentFilter filter = new IntentFilter();
    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows it.
     */
    long exitTime = 0;
    ArrayList<NewsBean> arry = new ArrayList<NewsBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册网络广播receiver
        NetState receiver = new NetState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        // onReceive is invoked directly once here with a null intent, before any broadcast has
        // arrived.
        receiver.onReceive(this, null);

        setContentView(R.layout.layout_loading);

        TagOne = getSharedPreferences("firsttime", MODE_PRIVATE);
        // A missing key reads as "one", so a fresh install takes the guide path.
        tag = TagOne.getString("firsttime", "one");

        UserToken = getSharedPreferences("UserToken",MODE_PRIVATE);
        // A missing token reads as "Yes", the same value that is written back when the refresh
        // replies "no".
        Token = UserToken.getString("Token","Yes");

        final ImageView img =(ImageView) findViewById(R.id.img);
        img.setAlpha(0.8f);
        Glide.with(this).load(R.mipmap.wait).into(img);

        // The marker is set to "two" only on this branch, so the guide shows only while the stored
        // marker is "one".
        if(tag.equals("one")){
            Intent intent=new Intent(getApplicationContext(),GuidePagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            SharedPreferences.Editor edt = TagOne.edit();
            edt.putString("firsttime","two");
            edt.commit();
            finish();
        }else {
            ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs =cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi =cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // devices without a mobile or Wi-Fi radio report no NetworkInfo for that type
            if((gprs!=null&&gprs.isConnected())||(wifi!=null&&wifi.isConnected())){
                // Order is token refresh, then getCars, then gettagjson, then openMain, which
                // opens MainActivity. Each step starts the next.
                new updateToken().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }else{
                Toast.makeText(LoadingActiviy.this,"网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
                // The chain runs even when offline, so cached responses can still fill the main
                // screen.
                getCars();
            }
        }
    }

    /**
     * Fetches listed products and keeps at most the first 6: a reply of 10 adds items 0 to 5,
     * while a reply of 4 adds all 4. gettagjson runs next.
     */
    private void getCars() {
        String uriAPI  = getString(R.string.url)+"/api/app/mall/product_mastersku_get_all?where=%7B%22list%22%3Atrue%7D&order=-priority&limit=10";
        final RequestQueue mQueue = Volley.newRequestQueue(LoadingActiviy.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST,  uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        mQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ArrayList<CarsBean> beanall = new ArrayList<>();
                            beanall = CarsParser.getCarbean(jsonObject);
                            if(beanall.size()>6){
                                for(int i=0;i<6;i++){
                                    beans.add(beanall.get(i));
                                }
                            }else {
                                beans.addAll(beanall);
                            }
                            gettagjson();
                        }catch (Exception e){
                            Log.e("......",e.toString());
                        }
                    }
                } ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cached fallback. With no cache entry the user is told, and loading goes on
                // without the cars.
                if (mQueue.getCache().get(uriAPI)!= null){
                    try{
                        JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(uriAPI).data).toString());
                        ArrayList<CarsBean> beanall = new ArrayList<>();
                        beanall = CarsParser.getCarbean(jsonObject);
                        if(beanall.size()>6){
                            for(int i=0;i<6;i++){
                                beans.add(beanall.get(i));
                            }
                        }else {
                            beans.addAll(beanall);
                        }
                        gettagjson();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(LoadingActiviy.this,"网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
                    // The chain continues without cars, so the main screen still opens.
                    gettagjson();
                }
                mQueue.stop();
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);

    }
    /**
     * Fetches news, keeps the published items in arry, then schedules openMain. A parse error is
     * only logged, and the chain stops at that point.
     */
    private void gettagjson() {
        String url =getString(R.string.url)+"/api/app/mall/news_get_all?order=-priority&limit=10&where=%7B%22published%22%3A%20true%7D";
        final RequestQueue mQueue = Volley.newRequestQueue(LoadingActiviy.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST,  url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        mQueue.stop();
                        arry = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String arr = jsonObject.getString("news_slice");
                            Gson gson=new Gson();
                            arry = new ArrayList<>();
                            ArrayList<NewsBean> arrytobean = new ArrayList<>();
                            arrytobean=gson.fromJson(arr, new TypeToken<List<NewsBean>>(){}.getType());
                            for(int i=0;i<arrytobean.size();i++) {
                                if(arrytobean.get(i).published){
                                    arry.add(arrytobean.get(i));
                                }
                            }
                            // openMain runs on the serial executor, queued behind any other
                            // AsyncTask already waiting there.
                            new openMain().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }catch (Exception e){
                            Log.e("......",e.toString());
                        }
                    }
                } ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the same cached fallback as in getCars, keyed by this URL.
                if (mQueue.getCache().get(url) != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data).toString());
                        String arr = jsonObject.getString("news_slice");

                        Gson gson=new Gson();
                        arry = new ArrayList<>();
                        ArrayList<NewsBean> arrytobean = new ArrayList<>();
                        arrytobean=gson.fromJson(arr, new TypeToken<List<NewsBean>>(){}.getType());
                        for(int i=0;i<arrytobean.size();i++) {
                            if(arrytobean.get(i).published){
                                arry.add(arrytobean.get(i));
                            }
                        }
                        new openMain().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // Without news either, the main screen opens and loads its own.
                    new openMain().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
                mQueue.stop();
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if((System.currentTimeMillis()-exitTime) > 2000){
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The back press is consumed in both branches, so the default back handling never
            // runs.
            return true;
        }
     return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens MainActivity with the collected beans and arry. It first sleeps 100 ms off the main
     * thread, then runs startActivity and finish in onPostExecute on the main thread.
     */
    private class openMain extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            Intent intent=new Intent(LoadingActiviy.this,MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pic",beans);
            bundle.putSerializable("news", arry);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.fade,R.anim.hold);
            finish();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SystemClock.sleep(100);
            return null;
        }
    }
    /**
     * Posts the stored Token to the refresh endpoint in the background. Then, on the main thread,
     * it stores the result and starts getCars.
     */
    private class updateToken extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // "no" resets the token to "Yes". If no stream came back, codesuccess keeps its
            // initial "" and the stored token is kept.
            if (codesuccess.equals("no")) {
                SharedPreferences.Editor editor = UserToken.edit();
                editor.putString("Token", "Yes");
                editor.commit();
            }else if (!codesuccess.equals("")){
                // Any other non-empty reply is taken as the new token.
                SharedPreferences.Editor editor = UserToken.edit();
                editor.putString("Token", codesuccess);
                editor.commit();
            }
            getCars();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI  = getString(R.string.url)+"/api/app/user/refresh";
            InputStream in = null;
            in = HttpPostGet.PostUser(uriAPI,Token);
            if(in!=null)
                codesuccess = loginParser.Successfortoken(in);
            return null;
        }
    }
}
