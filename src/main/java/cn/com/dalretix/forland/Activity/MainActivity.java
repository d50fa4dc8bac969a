/*
 * Hosts four tab fragments in one container and keeps the located city and province in shared
 * preferences. onCreate seeds default place values, adds the home fragment, starts AMap locating,
 * asks for coarse location permission and requests the latest app version, then wires the tab
 * group to swap fragments. A complete fix writes both preference files, turns locating to
 * single-shot, posts a "Location" event and, with a stored token, fetches the user profile and
 * sends the place to the server when the profile lacks it. EventBus messages switch tabs, set the
 * service-provider fragment's type argument, restart locating or toast a data error.
 */
package cn.com.dalretix.forland.Activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.NetClass;
import cn.com.dalretix.forland.Home.HomeFragment;
import cn.com.dalretix.forland.Model.AppVersion;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.Personal.PersonalFragment;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.mall.MallFragment;
import cn.com.dalretix.forland.service_provider.ServiceProvidersFragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {



    /**
     * The four tab fragments are created once with the activity and reused; tab switches only
     * hide, show or add these same instances, so each keeps its views and state while hidden.
     */
    private Fragment fragment_home = new HomeFragment();   //首页
    private Fragment fragment_mall = new MallFragment();   //商城
    private Fragment fragment_sp = new ServiceProvidersFragment();  //服务商&经销店
    private Fragment fragment_pensonal = new PersonalFragment();    //我的
    private RadioGroup group;
    /**
     * Value handed to fragment_sp as its "type" argument; starts as "jingxiao" and is changed by
     * "jingxiaos" and "fuwus" events.
     */
    private String type = "jingxiao";


    private Context context;
    private static final int BAIDU_READ_PHONE_STATE = 100;
    private SharedPreferences location;
    //测试
    private SharedPreferences locationfuwu;

    private SharedPreferences UserToken;
    private String Token;
    //本地化要素  省市
    private String Stringcity;
    private String Stringprovince;

    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        context = this;


        // Registration lets EventBus deliver firstEvent posts to onEventMainThread; it is undone
        // in onDestroy.
        EventBus.getDefault().register(this);

        NetClass.checkNetwork(this);

        // "Location" receives city, cityWeather, lng, lat and Provice from a fix; "LocationTest"
        // receives only city and Provice.
        location = getSharedPreferences("Location", Context.MODE_PRIVATE);
        //测试
        locationfuwu = getSharedPreferences("LocationTest", Context.MODE_PRIVATE);

        UserToken = getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        // Read once here, so a token saved later is not seen until the activity is recreated.
        // "Yes" is the default when none is stored, and the location listener treats "Yes" and ""
        // alike as no signed-in user, skipping getUser.
        Token = UserToken.getString("Token", "Yes");


        group = (RadioGroup) findViewById(R.id.tab_menu);
        // Only the home fragment is added up front; the others are added the first time their tab
        // is checked.
        getSupportFragmentManager().beginTransaction().add(R.id.framelayout_main, fragment_home).commit();

        // Defaults written before locating so readers of "Location" find a city and province even
        // if no fix arrives; a complete fix overwrites both.
        SharedPreferences.Editor apError = location.edit();
        apError.putString("city", "北京");
        apError.putString("Provice", "北京");
        apError.commit();




        //定位
        location();


        //Android6.0动态权限
        getPernission();

        //检测版本更新信息

        upDataApp();


        // Each case hides the other three fragments if added, then shows its own or adds it on
        // first use, so only the checked tab's fragment stays visible. Every hide, show or add is
        // its own committed transaction.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.home:
                        if (fragment_mall.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_mall).commit();
                        }
                        if (fragment_sp.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_sp).commit();
                        }
                        if (fragment_pensonal.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_pensonal).commit();
                        }
                        if (fragment_home.isAdded()) {
                            getSupportFragmentManager().beginTransaction().show(fragment_home).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.framelayout_main, fragment_home).commit();
                        }
                        break;
                    case R.id.shangcheng:

                        if (fragment_home.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_home).commit();
                        }
                        if (fragment_sp.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_sp).commit();
                        }
                        if (fragment_pensonal.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_pensonal).commit();
                        }
                        if (fragment_mall.isAdded()) {
                            getSupportFragmentManager().beginTransaction().show(fragment_mall).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.framelayout_main, fragment_mall).commit();
                        }
                        break;
                    case R.id.wangdian:
                        if (fragment_home.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_home).commit();
                        }
                        if (fragment_mall.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_mall).commit();
                        }
                        if (fragment_pensonal.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_pensonal).commit();
                        }
                        if (fragment_sp.isAdded()) {
                            getSupportFragmentManager().beginTransaction().show(fragment_sp).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.framelayout_main, fragment_sp).commit();
                        }
                        break;
                    case R.id.me:
                        if (fragment_home.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_home).commit();
                        }
                        if (fragment_mall.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_mall).commit();
                        }
                        if (fragment_sp.isAdded()) {
                            getSupportFragmentManager().beginTransaction().hide(fragment_sp).commit();
                        }
                        if (fragment_pensonal.isAdded()) {
                            getSupportFragmentManager().beginTransaction().show(fragment_pensonal).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.framelayout_main, fragment_pensonal).commit();
                        }
                        break;
                }
            }
        });

    }



    /**
     * Called by EventBus on the main thread for each posted firstEvent, including the "Location"
     * event this activity posts itself. The branches are separate ifs on the message text, and the
     * argument step below runs for every message.
     */
    public void onEventMainThread(firstEvent event) {
        if ("jingxiaos".equals(event.getMsg())) {
            type = "jingxiao";
            // Checking the child at index 2 of the tab group fires onCheckedChanged, which shows
            // or adds fragment_sp.
            RadioButton rb = (RadioButton) group.getChildAt(2);
            rb.setChecked(true);


        }
        if ("fuwus".equals(event.getMsg())) {
            type = "fuwus";
            RadioButton rb = (RadioButton) group.getChildAt(2);
            rb.setChecked(true);


        }

        // Until fragment_sp is added it takes the latest type as its argument (the add committed
        // just above runs later). A fragment rejects setArguments once it is active.
        if (!fragment_sp.isAdded()) {
            Bundle arg = new Bundle();
            arg.putString("type", type);
            fragment_sp.setArguments(arg);
        }


        if ("shangcheng".equals(event.getMsg())) {
            // Child at index 1 of the tab group; checking it switches to the mall fragment through
            // the listener.
            RadioButton rb = (RadioButton) group.getChildAt(1);
            rb.setChecked(true);
        }

        if ("NETWORK".equals(event.getMsg())) {
            //定位获取
            location();
        }
        if ("ERROR".equals(event.getMsg())) {
            Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, matching the single permission requested in
        // getPernission; requestCode is not checked, so any result that starts with a grant
        // restarts locating.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            location();
        } else {
            Toast.makeText(this, "请设置定位权限", Toast.LENGTH_LONG).show();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {

    }

    public AMapLocationClient mLocationClient = null;
    /**
     * Shared by every client that location() builds; it reads mLocationOption, which location()
     * replaces on each call.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // A fix without its city or province (no address found) is not taken; locating
                // goes on until one has them.
                if (amapLocation.getErrorCode() == 0 && !TextUtils.isEmpty(amapLocation.getCity()) && !TextUtils.isEmpty(amapLocation.getProvince())) {
                    //定位成功回调信息，设置相关消息
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    SharedPreferences.Editor apEditor = location.edit();
                    // The last character is dropped as a suffix, so "北京市" becomes "北京". Province
                    // is cut the same way. Both values are non-empty here.
                    apEditor.putString("city", amapLocation.getCity().substring(0, amapLocation.getCity().length() - 1));
                    apEditor.putString("cityWeather", amapLocation.getCity().substring(0, amapLocation.getCity().length() - 1));
                    apEditor.putString("lng", amapLocation.getLongitude() + "");
                    apEditor.putString("lat", amapLocation.getLatitude() + "");
                    apEditor.putString("Provice", amapLocation.getProvince().substring(0, amapLocation.getProvince().length() - 1));
                    apEditor.commit();

                    SharedPreferences.Editor apErrorTest = locationfuwu.edit();
                    apErrorTest.putString("city", amapLocation.getCity().substring(0, amapLocation.getCity().length() - 1));
                    apErrorTest.putString("Provice", amapLocation.getProvince().substring(0, amapLocation.getProvince().length() - 1));
                    apErrorTest.commit();
                    // Replaces the continuous mode set in location() with single-shot locating on
                    // the running client.
                    mLocationOption.setOnceLocation(true);
                    mLocationClient.setLocationOption(mLocationOption);
                    // Tells EventBus subscribers that fresh values are now in the "Location"
                    // preferences.
                    EventBus.getDefault().post(new firstEvent("Location"));

                    if (!Token.equals("") && !Token.equals("Yes")) {
                        // Province and city are passed with the same last-character cut as the
                        // stored values.
                        getUser(amapLocation.getProvince().substring(0, amapLocation.getProvince().length() - 1), amapLocation.getCity().substring(0, amapLocation.getCity().length() - 1));
                    }
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }

        }


    };
    public AMapLocationClientOption mLocationOption = null;


    /**
     * Every call releases the previous client, then builds and starts a new one. It is called
     * from onCreate, after a permission grant and on a "NETWORK" event.
     */
    private void location() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //声明mLocationOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        //持续定位，首次成功后改为单次定位
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为强制刷新。
        mLocationOption.setWifiActiveScan(false);
        //是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }




    /**
     * Posts the stored token in an "x-token" header to the user endpoint and, if the returned
     * profile has no province or city, runs updata to send the located ones. A new request queue
     * is made per call and stopped in both the success and the error callback.
     */
    private void getUser(final String pro, final String cit) {

        Stringprovince = pro;
        Stringcity = cit;

        final String uriAPI = getString(R.string.url) + "/api/app/user/user_get";

        final RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            UserBean utb = UserParser.getUserinfo(jsonObject);
                            // A missing field triggers the update; a null bean or bad JSON throws,
                            // is only logged, and no update is sent.
                            if (TextUtils.isEmpty(utb.province) || TextUtils.isEmpty(utb.city)) {
                                // SERIAL_EXECUTOR runs such tasks one at a time in order, so
                                // repeated triggers do not overlap.
                                new updata().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            }
                        } catch (Exception e) {
                            Log.e("......", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                Log.e("TAG", error.getMessage(), error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-token", Token);
                return headers;
            }

        };

        mQueue.add(stringRequest);

    }




    /**
     * Posts the token, province and city to the update endpoint and reads the reply; the reply is
     * only parsed, nothing is returned and onPostExecute does nothing.
     */
    private class updata extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/user/user_update";

            InputStream instream;
            StringBuilder builder;
            InputStreamReader isr;

            // A null stream skips reading entirely and the task ends quietly.
            instream = HttpPostGet.UpdataPP(uriAPI, Token,Stringprovince, Stringcity);


            if (instream != null) {
                try {

                    isr = new InputStreamReader(instream, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    builder = new StringBuilder();

                    String line = null;
                    // Lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }

                    br.close();
                    isr.close();

                    JSONObject jsonObjectError = new JSONObject(builder.toString());
                    // getJSONObject throws JSONException when the reply has no "error" object;
                    // that is printed, and the value is not used otherwise.
                    JSONObject jsonObjectEr = jsonObjectError.getJSONObject("error");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }




    /***
     * 检测版本信息
     */
    private void upDataApp() {
        // Asks the server for the latest version and opens AppUpdataActivity when it is newer than
        // the installed one, unless the "appv" preference "update" holds "no". Unlike getUser, no
        // token header is sent.
        String url = getString(R.string.url) + "/api/app/version/app_version_get";
        final RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The version is read as text and mapped onto AppVersion by Gson; a
                            // nested object also works, since getString returns its JSON text.
                            String appv = jsonObject.getString("app_version");
                            Gson gson = new Gson();
                            AppVersion av = new AppVersion();

                            av = gson.fromJson(appv, new TypeToken<AppVersion>() {
                            }.getType());
                            int code = getVersionCode(MainActivity.this);
                            Log.i("code", code + "");

                            // Example: server version_code 12 against installed 11 opens the
                            // update screen; 11 against 11 does nothing. getVersionCode returns 0
                            // when the lookup fails, so any positive server code then counts as
                            // newer.
                            if (av.version_code > code) {

                                SharedPreferences sharedpreferences = getSharedPreferences("appv", Context.MODE_PRIVATE);


                                // A missing key defaults to "yes", so the prompt shows unless "no"
                                // was stored.
                                String config_revision = sharedpreferences.getString("update", "yes");

                                if (!config_revision.equals("no")) {
                                    Intent intent = new Intent(MainActivity.this, AppUpdataActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("appv", av);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                }
                            }

                        } catch (Exception e) {
                            Log.e("......", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops event delivery to this finished activity; destroying the client ends
        // the locating that location() started.
        EventBus.getDefault().unregister(this);
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    //设置双击退出
    long exitTime = 0;

    /**
     * A back press more than 2000 ms after the last recorded one shows a toast and records its
     * time; a press within 2000 ms finishes and ends the process. Example: presses at 10000 and
     * 11500 ms exit; at 10000 and 12500 ms the second only toasts again. Returning true consumes
     * the back key in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests coarse location at runtime only when it is currently denied; request code 8 is not
     * checked when the result comes back.
     */
    private void getPernission() {
        int permissionCheck = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");

        // location() has already run in onCreate, and a grant runs it again through
        // onRequestPermissionsResult.
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 8);
        }

    }

    /**
     * Returns the installed package's versionCode, or 0 if the package lookup fails.
     */
    public int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
