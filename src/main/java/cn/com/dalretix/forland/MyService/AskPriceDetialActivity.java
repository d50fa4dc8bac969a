/*
 * Shows one saved price enquiry, lets the user edit and resubmit it, and returns result code 200
 * to the caller on success. onCreate reads the enquiry from the intent, fills the form and fires
 * Volley requests for the product summary, the enquiry count and the dealers. Dealers load in two
 * steps: the enquiry's first dealer is looked up to find its city, then that city's listed dealers
 * are loaded with the saved ones preselected. A loading dialog stays up until two flags report the
 * count and the dealer list done. Submitting validates the form and posts the update on a
 * background task.
 */
package cn.com.dalretix.forland.MyService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import cn.com.dalretix.forland.Model.ProductEnquiryBean;
import cn.com.dalretix.forland.Model.ProductcenterproductsBean;
import cn.com.dalretix.forland.ProductShow.OnGetChangeListener;
import cn.com.dalretix.forland.ProductShow.PopwindowLocation;
import cn.com.dalretix.forland.ProductShow.ProductDetailActivity;
import cn.com.dalretix.forland.ProductShow.getCheckBoxChangeListener;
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

public class AskPriceDetialActivity extends Activity {
    private Context context;   // 查看询底价详情的页面
    private LinearLayout submit;
    private TextView ask, num, name, title;
    private ImageView back, image;
    private LinearLayout details; //  产品详情

    private CheckBox loan;
    private EditText username, phone;
    private RadioGroup group;
    private TextView location;

    private ProductEnquiryBean bean;
    private PopwindowLocation popwindowLocation;   // 获取位置

    private ScrollListView listView;  // 查询的经销商

    /**
     * Dealers of the chosen city whose list flag is true; replaced with a new list on each dealer
     * load, so each adapter gets only that load's rows.
     */
    private ArrayList<DealerBean> arrayList;  //经销商的数据

    private RequestQueue mQueue;

    /**
     * The token falls back to "Yes" when none is stored; it is sent as the x-token header on the
     * count request and on the update post.
     */
    private SharedPreferences UserToken;   // 用户的token
    private String Token;
    private SweetLoadDialog dialog;

    private DearlerDetailAskAdapter adapter;  // 用于搜索的adapter
    private DearlerDetailAskAdapter adaptBean;

    /**
     * Enquiry id copied from the intent bean; appended to the update URL to pick which enquiry is
     * overwritten.
     */
    private int id;    // 询底价的id
    /**
     * Purchase-time code posted with the update: 1, 2 or 3 for the one-week, one-month and
     * three-month buttons. setData checks the button at index purchase_time minus one, which fires
     * the group listener and syncs this field.
     */
    private int Time = 1;      // 购买时间

    /**
     * Filled from the update response's error.msg; onPostExecute treats only the text "success" as
     * a saved update.
     */
    private String success = "";

    /**
     * tag1 marks the enquiry count as finished and tag2 the dealer list; whichever callback
     * completes second dismisses the loading dialog.
     */
    private  Boolean tag1=false;
    private Boolean tag2=false;

    /**
     * Ids of the checked dealers, kept as strings; submission needs one to three of them, and each
     * must parse as an integer.
     */
    private ArrayList<String> DealerList;   // 被点击的选中的经销商
    //、上传重要数据

    String phoneNum;
    /**
     * Form values captured by checkInputAndput on the main thread and read later by updateEnquiry
     * in the background.
     */
    String userName;
    String locationText;
    Boolean loaned;
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_price);
        context=this;
        // initView must run before setData, which writes into the views it looks up and relies on
        // the radio group listener being installed.
        initView();
         dialog = new SweetLoadDialog(this);
        dialog.show();
        // The queue must exist before setData and getNum, since both add requests to it.
        mQueue = Volley.newRequestQueue(context);
        UserToken = getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        Intent intent=getIntent();
         // The launching intent must carry a serializable ProductEnquiryBean under the key "id",
         // as AskPriceFragment does; bean and id feed every later step.
         bean = (ProductEnquiryBean) intent.getExtras().getSerializable("id");
         id=bean.id;
        setData();
        getNum();
    }
    private void initView()
    {
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title= (TextView) findViewById(R.id.title);
         title.setText("询底价");
        listView = (ScrollListView) findViewById(R.id.listview);
        submit= (LinearLayout) findViewById(R.id.end);
        ask= (TextView) findViewById(R.id.ask);
        ask.setText("修改");
        // The submit bar is hidden for an enquiry that was already replied to, so this path runs
        // only for editable enquiries.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInputAndput();
            }
        });

        image = (ImageView) findViewById(R.id.iv_img);
        name = (TextView) findViewById(R.id.tv_name);

        num= (TextView) findViewById(R.id.tv_num);
          loan= (CheckBox) findViewById(R.id.chenge);
         username= (EditText) findViewById(R.id.et_username);
           phone= (EditText) findViewById(R.id.et_phone);

        group= (RadioGroup) findViewById(R.id.group);
        location= (TextView) findViewById(R.id.tv_location);
        details= (LinearLayout) findViewById(R.id.details);

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new location popup; picking a city reloads dealers with up
                // false, so the saved selection is dropped and no dealer starts checked.
                popwindowLocation = new PopwindowLocation(context, location);
                popwindowLocation.showAsDropDown(location);
                popwindowLocation.setClick(new OnGetChangeListener() {
                    @Override
                    public void getChange(String name) {
                        dialog.show();
                        getDealer(name,false);
                    }
                });
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button's label to a code, e.g. the one-month button sets Time
                // to 2; any other label leaves Time unchanged.
                int radioButtonId = group.getCheckedRadioButtonId();  // 获取购买时间
                RadioButton rb = (RadioButton) AskPriceDetialActivity.this.findViewById(radioButtonId);
                if (rb.getText().toString().equals("一周")) {
                    Time = 1;
                } else if (rb.getText().toString().equals("一个月")) {
                    Time = 2;
                } else if (rb.getText().toString().equals("三个月")) {
                    Time = 3;
                }
                Log.i("time",""+Time);
            }
        });


    }
    /**
     * Copies the saved enquiry into the form, locks it first when it was replied to, then starts
     * the dealer and product requests.
     */
    private void setData(){
        username.setText(bean.name);
        location.setText(bean.location);
        phone.setText(bean.phone);
        loan.setChecked(bean.loan);
        if(bean.replied)
        {
            setViewEnEnable();

        }
        // Both lists are created here because getDealer clears DealerList and its callbacks add to
        // these lists.
        arrayList = new ArrayList<>();
        DealerList = new ArrayList<>();
        ((RadioButton)group.getChildAt(bean.purchase_time-1)).setChecked(true);
        // Starts the two-step dealer load; the enquiry must hold at least one dealer id, since
        // index 0 is read.
        getDear();
        getCar(bean.product_id,name,image);

    }
       /**
        * Makes a replied enquiry read-only by hiding the submit bar and disabling the text fields,
        * location picker, radio group and dealer list; the location text is set to black.
        */
       private void setViewEnEnable()  // 管理员查看后  询底价将不能修改
       {
           submit.setVisibility(View.GONE);
           username.setFocusable(false);
           username.setFocusableInTouchMode(false);
           phone.setFocusable(false);
           phone.setFocusableInTouchMode(false);
           location.setEnabled(false);
           loan.setEnabled(false);
           group.setEnabled(false);
           location.setTextColor(Color.BLACK);
           listView.setFocusable(false);
           listView.setFocusableInTouchMode(false);
           listView.setEnabled(false);
           group.setFocusable(false);
           group.setFocusableInTouchMode(false);
       }

    /**
     * Loads the product by id and fills the given name view and image. The details row gets its
     * click handler only when this response arrives, and then opens ProductDetailActivity with the
     * product under "detail" and a "show" extra. Parse and network errors are ignored, which
     * leaves the views empty.
     */
    private void getCar(int id, final TextView car, final  ImageView imageView )
     {
         String uriAPI = context.getString(R.string.url) + "/api/app/mall/productcenter_product_get?id=" + id;

         StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                 new Response.Listener<String>() {
                     @Override
                     public void onResponse(String response) {
                         try {
                             JSONObject jsonObject = new JSONObject(response);
                             Gson gson = new Gson();
                             String a = jsonObject.getString("productcenter_product");
                            ProductcenterproductsBean bean=new ProductcenterproductsBean();
                             bean = gson.fromJson(a, new TypeToken<ProductcenterproductsBean>() {
                             }.getType());
                             car.setText("车名:"+bean.name);
                             Glide.with(context).load(bean.main_img).crossFade().placeholder(R.drawable.load).into(imageView);
                             // Copied to a final local so the click listener can capture it.
                             final ProductcenterproductsBean finalBean = bean;
                             details.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     Intent intent = new Intent(context, ProductDetailActivity.class);
                                     Bundle bundle = new Bundle();
                                     bundle.putSerializable("detail", finalBean);
                                     intent.putExtras(bundle);
                                     intent.putExtra("show","show");
                                     startActivity(intent);
                                 }
                             });

                         } catch (Exception e) {
                         }
                     }
                 },
                 new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError error) {
                     }
                 });
         mQueue.add(stringRequest);
     }

    /**
     * Posts the count query for the enquiry's product with the x-token header and writes the
     * returned count into num.
     */
    private void getNum() {  // 获取询底价人数
        String uriAPI = "";
        // The filter is a JSON object sent URL-encoded in the where parameter; for product_id 12
        // the query becomes where=%7B%22product_id%22%3A12%7D.
        String str = "{\"product_id\":" + bean.product_id + "}";
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        uriAPI = getString(R.string.url) + "/api/app/mall/product_enquiry_count?where=" + str;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        final Gson gson = new Gson();
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            num.setText(jsonObject.getString("count"));
                            // Marks the count done; the dialog closes here only if the dealer list
                            // has also finished, otherwise getDealer's success closes it.
                            tag1=true;
                            if(tag1&&tag2) {
                               dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the flag is still set and the dialog closed at once, so the
                        // page is not left blocked.
                        tag1=true;
                        dialog.dismiss();
                        Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("x-token", Token);
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Loads a city's dealers and rebuilds the list adapter. With up true, the first load from
     * getDear, the enquiry's saved dealer ids are copied into DealerList and the adapter is told
     * to preselect them. With up false, a city picked by the user, the selection starts empty.
     * This request sends no x-token header.
     */
    private void getDealer(String city, final boolean up) {  // 获取经销商
        String uriAPI = "";
        String str = "{\"city\":\"" + city + "\"}";
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A fresh list on each call, so rows from an earlier city are not carried over.
        arrayList = new ArrayList<>();
        DealerList.clear();
        if (up) {
            for (int i = 0; i < bean.dealer_id.size(); i++) {
                DealerList.add(bean.dealer_id.get(i));
            }
        }
        uriAPI = getString(R.string.url) + "/api/app/mall/dealer_get_all?where=" + str;
        Log.i("url", uriAPI);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String DealerString = jsonObject.getString("dealers");
                            final Gson gson = new Gson();
                           ArrayList<DealerBean> dealers = gson.fromJson(DealerString, new TypeToken<List<DealerBean>>() {
                            }.getType());
                            // Only dealers whose list flag is true are shown.
                            for (int i = 0; i < dealers.size(); i++) {
                                if (dealers.get(i).list) {
                                    arrayList.add(dealers.get(i));
                                }
                            }
                                adapter = new DearlerDetailAskAdapter(context, arrayList, bean, up);

                            // Keeps DealerList in step with the checkboxes: checking adds the
                            // dealer id, and unchecking removes one matching entry.
                            adapter.setCheckBoxChangeListener(new getCheckBoxChangeListener() {
                                @Override
                                public void getDealerValues(DealerBean dealerBean, Boolean aBoolean) {
                                    if (aBoolean) {
                                        DealerList.add(dealerBean.id);
                                    } else {
                                        DealerList.remove(dealerBean.id);
                                    }
                                    // Builds a log line with the ids in reverse order; ids "3"
                                    // then "7" log as "73>>>".
                                    String a = "";
                                    for (int i = 0; i < DealerList.size(); i++) {
                                        a = DealerList.get(i) + a;
                                    }
                                    Log.i("deal", a + ">>>");
                                }
                            });
                            listView.setAdapter(adapter);
                            // Marks the dealer list done; see tag1.
                            tag2=true;
                            if(tag1&&tag2)
                            {
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failure closes the dialog without setting tag2.
                        dialog.dismiss();
                        Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        mQueue.add(stringRequest);
    }

    /**
     * Reads the form into the upload fields and starts the update only when phone and name are
     * non-empty and one to three dealers are selected; otherwise a toast asks the user to check
     * the input.
     */
    private void checkInputAndput() {   //  检查填写的数据是否正确
         phoneNum = phone.getText().toString().trim();
         userName = username.getText().toString().trim();
         loaned = loan.isChecked();
         locationText = location.getText().toString().trim();
        // For example, two selected dealers pass, while zero or four fail.
        if (!phoneNum.isEmpty() && !userName.isEmpty() && DealerList.size() > 0 && DealerList.size() < 4) {
             jsonArray=new JSONArray();
            for(int i=0;i<DealerList.size();i++)
            {
                jsonArray.put(Integer.parseInt(DealerList.get(i)));
            }
          // The serial executor runs repeated submissions one after another rather than in
          // parallel.
          new updateEnquiry().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            Toast.makeText(context, "请核对填写信息是否正确!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the update off the main thread and reports the outcome back on it.
     */
    private class updateEnquiry extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // success keeps its last value, so it reads "success" only after a response carrying
            // that message.
            if (success.equals("success")) {
                Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                // Result code 200 tells AskPriceFragment, which started this page with request
                // code 100, to reload its list.
                setResult(200);
                finish();
            } else {
                Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The enquiry id goes in the query string; the edited fields go in the JSON body.
            String uriAPI = getString(R.string.url) + "/api/app/mall/product_enquiry_update?"+"id="+id;
            InputStream resule = PostAddEnQuiry(uriAPI,Token,bean.product_id,userName,phoneNum,locationText,loaned,Time,jsonArray);
            // A null stream means PostAddEnQuiry failed; success then keeps its previous value.
            if (resule != null) {
                try {
                    InputStreamReader isr = new InputStreamReader(resule, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder builder = new StringBuilder();
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    isr.close();
                    // The response must hold an error object with a msg field; a missing field
                    // throws JSONException, which is only logged.
                    JSONObject jsonRootObject = new JSONObject(builder.toString());
                    JSONObject err_Object = jsonRootObject.getJSONObject("error");
                    success= err_Object.getString("msg");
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


    /**
     * Sends the enquiry as a JSON POST with the token header and returns the response stream, or
     * null if building the JSON, the URL or the connection fails. replied is always sent as false.
     * The caller reads and closes the returned stream.
     */
    static public InputStream PostAddEnQuiry(String cortext_uri,String Token ,int product_id,String name,String phone,String location,Boolean loan ,int purchase_time,JSONArray jsonArray) {
        URL url = null;
        InputStream result_inputstream = null;
        HttpURLConnection conn = null;
        OutputStream output_buffer = null;
        JSONObject form_json = new JSONObject();
        try {
            url = new URL(cortext_uri);
            form_json.put("product_id",product_id);
            // putOpt skips null values, so a null name, phone or location is left out of the body
            // rather than sent as null.
            form_json.putOpt("name", name);
            form_json.putOpt("phone",phone);
            form_json.putOpt("location", location);
            form_json.put("loan", loan);
            form_json.put("purchase_time", purchase_time);
            form_json.put("dealer_id", jsonArray);   // 经销商
            form_json.put("replied", false);

             String content=String.valueOf(form_json);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect step gets the 5-second timeout; no read timeout is set here.
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("x-token", Token);
            conn.setRequestProperty("Content-Type", "application/json");
            output_buffer = conn.getOutputStream();
            // getBytes encodes the JSON text in the platform default charset.
            output_buffer.write(content.getBytes());
            output_buffer.close();
            // getInputStream throws for HTTP error statuses, so those also end in a null return.
            result_inputstream = conn.getInputStream();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result_inputstream;
    }    // 提交修改的询底价  然后返回成功与否

   /**
    * Looks up the enquiry's first saved dealer to learn its city, then calls getDealer for that
    * city with up true so the saved dealers are preselected. If no dealer matches, the dialog
    * closes and no dealer list is loaded.
    */
   private void getDear()
   {
       // Unlike getNum, the value is quoted as a string, e.g. {"id":"5"}.
       String str = "{\"id\":\"" + bean.dealer_id.get(0) + "\"}";
       try {
           str = URLEncoder.encode(str, "UTF-8");
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       String uriAPI = "";
       uriAPI = getString(R.string.url) + "/api/app/mall/dealer_get_all?where=" + str;
       StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
               new Response.Listener<String>() {
                   @Override
                   public void onResponse(String s) {
                       try {
                           JSONObject jsonObject = new JSONObject(s);
                           String DealerString = jsonObject.getString("dealers");
                           Gson gson = new Gson();
                           ArrayList<DealerBean> list = gson.fromJson(DealerString, new TypeToken<List<DealerBean>>() {
                           }.getType());
                           if (list.size() > 0) {
                               // Only the first match's city is used.
                               getDealer(list.get(0).city, true);  // 请求当前询底价的经销商
                           } else {
                               dialog.dismiss();
                           }

                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }
               },
               new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError volleyError) {
                       dialog.dismiss();
                       Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                   }
               }
       );
       mQueue.add(stringRequest);
   }
}
