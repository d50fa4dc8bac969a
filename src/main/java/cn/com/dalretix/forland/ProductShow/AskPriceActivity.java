/*
 * Shows the product passed in the "context" extra and lets a signed-in user ask chosen dealers for
 * a lowest price. onCreate opens a loading dialog and sends two Volley POSTs: one gets how many
 * times the product has been asked about, the other gets the dealers in the current city. The
 * dialog closes once both succeed, or as soon as either fails. Ticking dealers fills DealerList
 * through the adapter's checkbox callback, and picking a city in the popup reloads the dealers.
 * Submitting checks the form, then a background task posts the enquiry as JSON and closes the
 * screen when the server replies "success".
 */
package cn.com.dalretix.forland.ProductShow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonView.ScrollListView;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.ProductcenterproductsBean;
import cn.com.dalretix.forland.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 询底价
 */
public class AskPriceActivity extends Activity {

    private ImageView back;
    private TextView title;
    private ScrollListView listView;
    private DearlerAskAdapter adapter;
    private LinearLayout submit;
    /**
     * Dealers from the latest dealer response whose list flag is set; they back the adapter.
     */
    private ArrayList<DealerBean> arrayList;
    private TextView name;//车型
    private ImageView image;//图片
    private TextView num;//次数
    private CheckBox loan;//贷款
    private RequestQueue mQueue;
    private SweetLoadDialog dialog;
    private EditText username;//姓名
    private EditText phone;//电话号码
    private SharedPreferences UserToken;
    /**
     * Token read from the UserToken preferences, "Yes" when none is stored; it is sent as the
     * x-token header.
     */
    private String Token;
    private ProductcenterproductsBean bean;
    private Context context;
    private RadioGroup group;
    /**
     * Purchase-time code sent as purchase_time: 1, 2 or 3 from the radio group, and 1 until the
     * user picks one.
     */
    private int Time = 1;//购买时间
    private SharedPreferences locations;
    private TextView location;
    /**
     * City for the dealer query; getDealer rewrites it in place into the {"city":...} JSON text
     * before encoding it.
     */
    String city;
    private PopwindowLocation popwindowLocation;
    /**
     * Form values and dealer ids copied on the UI thread by checkInputAndput, then read by
     * submitEnquiry on its background thread.
     */
    JSONArray jsonArray;
    String phoneNum;
    String userName;
    Boolean loaned;
    String locationText;
    /**
     * Server message from the latest submit; it stays empty when the post or the parsing fails,
     * and onPostExecute reports that as a network failure.
     */
    private String success = "";
    /**
     * Dealers the user has ticked, in tick order; a submit needs between one and three of them.
     */
    private ArrayList<DealerBean> DealerList;
    private LinearLayout details;
    /**
     * Each flag is set when its request succeeds (tag1 for the count, tag2 for the dealers);
     * whichever response arrives second sees both true and dismisses the dialog.
     */
    private Boolean tag1 = false;
    private Boolean tag2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_price);
        context = this;
        // Views must be bound first, because setData and the request callbacks write into them.
        initView();
        dialog = new SweetLoadDialog(this);
        dialog.show();
        mQueue = Volley.newRequestQueue(context);
        UserToken = getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        locations = context.getSharedPreferences("Location", Context.MODE_PRIVATE);
        city = locations.getString("city", "北京");
        // ProductDetailActivity puts the product under "context"; setData, getNum and the submit
        // all read bean, so it must be set before they run.
        bean = (ProductcenterproductsBean) getIntent().getSerializableExtra("context");
        // setData reads the Location preferences, so it has to follow the preference reads above.
        setData();
        getNum();
        getDealer();
    }

    //新建控件
    private void initView() {
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("询底价");
        listView = (ScrollListView) findViewById(R.id.listview);
        submit = (LinearLayout) findViewById(R.id.end);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInputAndput();
            }
        });
        image = (ImageView) findViewById(R.id.iv_img);
        name = (TextView) findViewById(R.id.tv_name);
        num = (TextView) findViewById(R.id.tv_num);
        loan = (CheckBox) findViewById(R.id.chenge);
        username = (EditText) findViewById(R.id.et_username);
        phone = (EditText) findViewById(R.id.et_phone);
        group = (RadioGroup) findViewById(R.id.group);
        details = (LinearLayout) findViewById(R.id.details);
        location = (TextView) findViewById(R.id.tv_location);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is made on each tap; its callback stores the chosen city and reloads
                // the dealers, which also clears the ticked dealers.
                popwindowLocation = new PopwindowLocation(context, location);
                popwindowLocation.showAsDropDown(location);
                popwindowLocation.setClick(new OnGetChangeListener() {
                    @Override
                    public void getChange(String name) {
                        city = name;
                        getDealer();
                    }
                });
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button's label to the purchase-time code: 一周 gives 1, 一个月 gives
                // 2, 三个月 gives 3; any other label leaves Time unchanged.
                int index = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) findViewById(index);
                if(radioButton.getText().toString().equals("一周")){
                    Time = 1;
                }else if(radioButton.getText().toString().equals("一个月")){
                    Time = 2;
                }else if(radioButton.getText().toString().equals("三个月")){
                    Time = 3;
                }
                Log.i("time", Time+"");
            }
        });
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the product page with the "show" extra, which ProductDetailActivity uses
                // to hide its lowest-price button.
                Intent intent = new Intent(context, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", bean);
                intent.putExtras(bundle);
                intent.putExtra("show", "show");
                startActivity(intent);
            }
        });
    }

    //设置数据
    private void setData() {
        Glide.with(context).load(bean.main_img).crossFade().placeholder(R.drawable.load).into(image);
        name.setText(bean.name);
        DealerList = new ArrayList<>();
        // Shows the stored province and city separated by a space; with neither stored the text is
        // a single space, which the trim at submit turns into an empty location.
        location.setText(locations.getString("Provice", "") + " "+ locations.getString("city", ""));
    }

    //获取被询价次数
    private void getNum() {
        // Builds the where filter as JSON and percent-encodes it for the query string, e.g.
        // product id 12 gives {"product_id":12}, sent as %7B%22product_id%22%3A12%7D.
        String jsonString = "{\"product_id\":"+ bean.id + "}";
        try {
            jsonString = URLEncoder.encode(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.url) + "/api/app/mall/" + "product_enquiry_count" +"?where=" + jsonString;
        Log.i("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    // The reply must have a top-level count field; without it a JSONException is
                    // only logged and tag1 stays false.
                    JSONObject jsonObject = new JSONObject(response);
                    String count = jsonObject.getString("count");
                    num.setText(count);
                    tag1 = true;
                    if(tag1 && tag2){
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error closes the dialog at once, even if the other request is still
                // pending.
                dialog.dismiss();
                Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }){
            //重写Http头部信息
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("x-token", Token);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    //获取经销商信息
    private void getDealer(){
        // Both lists are replaced on every call, so changing the city drops any dealers the user
        // had ticked.
        arrayList = new ArrayList<>();
        DealerList = new ArrayList<>();
        // Wraps the city as JSON, e.g. 北京 becomes {"city":"北京"}, which is then percent-encoded in
        // UTF-8 for the where parameter.
        city = "{\"city\":\""+ city + "\"}";
        String jsonString = null;
        try {
            jsonString = URLEncoder.encode(city, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.url) + "/api/app/mall/" + "dealer_get_all" + "?where=" + jsonString;
        Log.i("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The dealers field holds a JSON array, which Gson maps to DealerBean objects.
                    String dealer = jsonObject.getString("dealers");
                    Gson gson = new Gson();
                    ArrayList<DealerBean> list = gson.fromJson(dealer, new TypeToken<List<DealerBean>>(){}.getType());
                    // Keeps only dealers whose list flag is true; the others are neither shown nor
                    // selectable.
                    for(int i=0; i<list.size(); i++){
                        if(list.get(i).list){
                            arrayList.add(list.get(i));
                        }
                    }
                    adapter = new DearlerAskAdapter(context, arrayList);
                    // Ticking a row adds its dealer to DealerList and unticking removes it;
                    // removal matches the bean passed back by equals.
                    adapter.setCheckBoxChangeListener(new getCheckBoxChangeListener() {
                        @Override
                        public void getDealerValues(DealerBean Bean, Boolean tag) {
                            if(tag){
                                DealerList.add(Bean);
                            }else {
                                DealerList.remove(Bean);
                            }
                        }
                    });
                    listView.setAdapter(adapter);
                    tag2 = true;
                    if(tag1 && tag2){
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(stringRequest);
    }

    //检查输入信息并提交
    private void checkInputAndput() {
        // Copies the form on the UI thread so that submitEnquiry can work with plain values in the
        // background.
        phoneNum = phone.getText().toString().trim();
        userName = username.getText().toString().trim();
        loaned = loan.isChecked();
        locationText = location.getText().toString().trim();
        //经销商不可小于1个大于3个
        if(phoneNum.isEmpty() || userName.isEmpty() || DealerList.size() <= 0 || DealerList.size() >3){
            // Name and phone only need to be non-empty; location and loan are not checked. E.g.
            // four ticked dealers or an empty phone both end here with the same toast.
            Toast.makeText(context,"请核对填写信息是否正确!",Toast.LENGTH_SHORT).show();
        }else{
            jsonArray = new JSONArray();
            for(int i=0; i<DealerList.size(); i++){
                // Dealer ids are held as strings and sent as numbers, so each must parse as an
                // int.
                jsonArray.put(Integer.parseInt(DealerList.get(i).id));
            }
            // SERIAL_EXECUTOR runs repeated submits one after another rather than in parallel.
            new submitEnquiry().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Posts one enquiry as a JSON body with the token in the x-token header and returns the
     * response stream; the caller must read and close it. On a JSON, URL or I/O failure it returns
     * null. A null name, phone or location is left out by putOpt, and replied is always sent as
     * false.
     */
    public static InputStream PostAddEnQuiry(String target, String token, int product_id, String name,
                                             String phone, String location, Boolean loan, int purchase_time, JSONArray dealer_ids){
        URL url = null;
        InputStream in = null;
        JSONObject clientkey = new JSONObject();
        HttpURLConnection con = null;
        String content = null;
        try {
            url = new URL(target);
            clientkey.put("product_id", product_id);
            clientkey.putOpt("name", name);
            clientkey.putOpt("phone", phone);
            clientkey.putOpt("location", location);
            clientkey.put("loan", loan);
            clientkey.put("purchase_time", purchase_time);
            clientkey.put("dealer_id", dealer_ids);
            clientkey.put("replied", false);
            content = String.valueOf(clientkey);
            con = (HttpURLConnection) url.openConnection();
            // Limits connecting to 5000 ms; no read timeout is set.
            con.setConnectTimeout(5 * 1000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("x-token", token);
            con.setRequestProperty("Content-Type", "application/json");
            // Writing the body sends the request; getInputStream then throws IOException for HTTP
            // error codes, which ends in a null return.
            OutputStream os = con.getOutputStream();
            os.write(content.getBytes());
            os.close();
            in = con.getInputStream();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Runs the enquiry post off the UI thread, then reports the outcome on the UI thread in
     * onPostExecute.
     */
    private class  submitEnquiry extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            InputStream in = PostAddEnQuiry(getString(R.string.url) + "/api/app/mall/" + "product_enquiry_add",
                    Token, bean.id, userName, phoneNum, locationText, loaned, Time, jsonArray);
            if (in != null) {
                try {
                    InputStreamReader isr = new InputStreamReader(in, "utf-8");
                    BufferedReader bufferReader = new BufferedReader(isr);
                    StringBuilder result = new StringBuilder();
                    String inputLine = "";
                    while ((inputLine = bufferReader.readLine()) != null) {
                        result.append(inputLine);
                    }
                    bufferReader.close();
                    isr.close();
                    // Expects a reply shaped like {"error":{"msg":...}}; the msg text is stored in
                    // success for onPostExecute.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject error = jsonObject.getJSONObject("error");
                    success = error.getString("msg");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v){
            // Only the exact message "success" counts. A null stream, an unreadable reply or any
            // other message gives the network-failure toast and leaves the screen open.
            if(success.equals("success")){
                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
