/*
 * Builds a confirm-order screen for one SKU and pays its deposit through the Alipay SDK. onCreate
 * reads the SKU and quantity from the launching intent, fills in the per-item and total price and
 * deposit, starts a background load of the product's name and image, and requests the user profile
 * for the contact it shows. Tapping buy checks the contact and the region (sheng, shi), then
 * checks that the Alipay app is installed, then reloads the profile. Only a profile with phone and
 * name runs the chain getorder, getorderdetal and pay, and the payment result comes back on the
 * main thread through mHandler.
 */
package cn.com.dalretix.forland.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.CarProductBean;
import cn.com.dalretix.forland.Model.ShangPaiEvents;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Model.skus_ext_get_allBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.Personal.UserDetailActivity;
import cn.com.dalretix.forland.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提交订单
 */

public class OrderActivity extends Activity {
    private TextView title;
    /**
     * Quantity from the "num" extra, default 1. It multiplies the price and deposit shown and sets
     * how many entries getorder sends.
     */
    private int cartNum = 1;
    private ImageView back,imageView;
    /**
     * SKU passed as the "id" extra. onCreate dereferences ben.sku straight away, so the extra must
     * be present.
     */
    private skus_ext_get_allBean ben;
    private TextView name,price;
    private Button  goumai;
    private TextView num;
    private TextView allprice;
    /**
     * Product filled by getcars on a background thread and read only in its onPostExecute. It
     * stays null if the request returned no stream.
     */
    private CarProductBean bean;
    private TextView dingjin,alldingjin,num1;
    private LinearLayout change;
    private TextView addre;
    private TextView address,addre11;
    /**
     * UserToken holds the token and any locally saved phone, name and place; Location holds the
     * saved province and city.
     */
    private SharedPreferences UserToken,location;
    private UserBean userbean;
    /**
     * Read once in onCreate, with "Yes" when nothing is stored, and sent as the x-token header or
     * argument on every request here.
     */
    private String Token;
    /**
     * Alipay order string set by getorderdetal and handed to PayTask in pay.
     */
    private String payInfo;
    /**
     * Trade id parsed from the create response. It is 0 when creation failed, and it forms the
     * query of the deposit-info request.
     */
    private int Codeid;
    Bitmap bitmap;
    private SweetAlertDialog dialog;
    private RelativeLayout  shangpai;
    private TextView shangpaitext;
    private popwindow_shangpai popWindow;
    /**
     * Start from the Location prefs, each defaulting to "北京", and are replaced by ShangPaiEvents.
     * Both must be non-empty before buying, and both are sent with the order.
     */
    private String  sheng = "",shi = "";
    /**
     * names, phones and places are the prefs values; name2, phone2 and place2 are the contact
     * actually shown and sent with the order; remark2 is the remark text read at the moment of the
     * buy tap.
     */
    private String names,name2,phones,phone2,places,place2,remark2;
    private EditText remark;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order);
        // Registration lets onEventMainThread receive region changes until onDestroy.
        EventBus.getDefault().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findbyid();
        UserToken =getSharedPreferences("UserToken", MODE_PRIVATE);
        location=getSharedPreferences("Location", MODE_PRIVATE);
        shi=location.getString("city", "北京");
        sheng=location.getString("Provice","北京");
        Token=UserToken.getString("Token", "Yes");
        // ben is read before any price is drawn, because every following line uses ben.sku.
        ben = (skus_ext_get_allBean)getIntent().getSerializableExtra("id");
        cartNum = getIntent().getIntExtra("num", 1);
        num.setText(cartNum +"");
        num1.setText(cartNum +"");
        // The deposit string goes through BigDecimal and is rounded half-up to two places, e.g.
        // "12.345" shows "¥:12.35".
        dingjin.setText("¥:"+ new BigDecimal(ben.sku.deposit).setScale(2, BigDecimal.ROUND_HALF_UP));
        // Runs on the serial executor, one after another with other tasks queued the same way.
        new getcars().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Multiplies as a double, then rounds: deposit "99.5" with cartNum 3 gives 298.5, shown as
        // "¥:298.50".
        alldingjin.setText("¥:"+ new BigDecimal(Double.parseDouble(ben.sku.deposit)*cartNum).setScale(2, BigDecimal.ROUND_HALF_UP)+"");
        // Current time in whole seconds, the unit that sale_end is compared in.
        long time=System.currentTimeMillis()/ 1000;
        // The discount price applies only while the SKU is on sale, has stock and its sale has not
        // ended; any failing condition, e.g. quantity 0, falls back to the shop price.
        if (ben.sku.on_sale== true && ben.sku.quantity>0 && ben.sku.sale_end>time){
            // E.g. discount "50" with cartNum 2 shows "50.00X2" and a total of "¥:100.00".
            price.setText(new BigDecimal(ben.sku.discount_price).setScale(2,BigDecimal.ROUND_HALF_UP)+"X"+cartNum);
            allprice.setText("¥:"+new BigDecimal(Double.parseDouble(ben.sku.discount_price)*cartNum).setScale(2, BigDecimal.ROUND_HALF_UP)+"");
        }else {
            price.setText(new BigDecimal(ben.sku.shop_price).setScale(2, BigDecimal.ROUND_HALF_UP)+"X"+cartNum);
            allprice.setText("¥:"+new BigDecimal(Double.parseDouble(ben.sku.shop_price)*cartNum).setScale(2, BigDecimal.ROUND_HALF_UP)+"");
        }
        shangpaitext.setText(sheng+shi);
        // Besides filling in the contact, this request is what gives the buy button its click
        // listener.
        getUSerjson();
    }
    /**
     * Prompts the user to complete the profile: confirm opens UserDetailActivity, cancel only
     * dismisses. Each call replaces the dialog field, and both listeners act on that field rather
     * than on sDialog.
     */
    private void dialog(){
        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("请绑定手机号并完善个人信息!")
                .setCancelText("取消")
                .setConfirmText("确定")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent intent = new Intent(OrderActivity.this,UserDetailActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
    /**
     * Fetches the profile with the x-token header. For each contact field, a non-empty locally
     * saved value wins over the profile's; e.g. an empty saved name uses userbean.name. It then
     * wires the address row and the buy button. It runs from onCreate and again after any
     * RESULT_OK return.
     */
    private void getUSerjson() {
        String uriAPI = getString(R.string.url)+"/api/app/user/user_get";
        //2创建请求
        RequestQueue mQueue = Volley.newRequestQueue(this);
        //3 发送请求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            userbean = UserParser.getUserinfo(jsonObject);
                            if (userbean!=null){
                                phones = UserToken.getString("phone","");
                                names = UserToken.getString("name","");
                                places = UserToken.getString("place","");
                                if (names.equals("")){
                                    name2 = userbean.name;
                                }else {
                                    name2 = names;
                                }
                                if (phones.equals("")){
                                    phone2 = userbean.phone;
                                }else {
                                    phone2 = phones;
                                }
                                if (places.equals("")){
                                    // The three parts are joined with no separator.
                                    place2 = userbean.province+userbean.city+userbean.address;
                                }else {
                                    place2 = places;
                                }
                                addre.setText(name2);
                                address.setText(phone2);
                                addre11.setText(place2);
                                change.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(OrderActivity.this,MyAdressActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("bean", userbean);
                                        intent.putExtras(bundle);
                                        // The address screen receives the whole profile;
                                        // onActivityResult does not check code 101.
                                        startActivityForResult(intent, 101);
                                    }
                                });
                            }
                            // Set outside the null check, so any response that parses as JSON
                            // enables buying. A parse exception skips this line and leaves the
                            // button with no listener.
                            goumai.setOnClickListener(new myclick());
                        }catch(Exception e){
                            Log.e("......", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-token",Token);
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }
    /**
     * Re-fetches the profile just before ordering. Only the profile's own phone and name are
     * tested here, not the locally saved values; both non-empty start getorder, otherwise the
     * completion dialog shows. A null profile or a failed request does nothing visible.
     */
    private void getUSerjson2() {
        String uriAPI = getString(R.string.url)+"/api/app/user/user_get";
        //2创建请求
        RequestQueue mQueue = Volley.newRequestQueue(this);
        //3 发送请求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            userbean = UserParser.getUserinfo(jsonObject);
                            if (userbean!=null){
                                if (!TextUtils.isEmpty(userbean.phone) && !TextUtils.isEmpty(userbean.name)){
                                    new getorder().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                }else {
                                    dialog();
                                }
                            }
                        }catch(Exception e){
                            Log.e("......", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-token",Token);
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }
    /**
     * Must run before any view is touched in onCreate. Back and the shangpai row get their
     * listeners here, but goumai's listener is added later in getUSerjson.
     */
    private void findbyid() {
        back = (ImageView) findViewById(R.id.backimage);
        title = (TextView) findViewById(R.id.title);
        title.setText("确定订单");
        back.setOnClickListener(new myclick());
        goumai = (Button) findViewById(R.id.goumai);
        price = (TextView) findViewById(R.id.price);
        imageView = (ImageView) findViewById(R.id.image);
        num = (TextView) findViewById(R.id.num);
        num1 = (TextView) findViewById(R.id.num1);
        name = (TextView) findViewById(R.id.name);
        allprice = (TextView) findViewById(R.id.allprice);
        dingjin = (TextView) findViewById(R.id.dingjin);
        alldingjin = (TextView) findViewById(R.id.alldingjin);
        addre = (TextView) findViewById(R.id.addr);
        change = (LinearLayout) findViewById(R.id.chance);
        address = (TextView) findViewById(R.id.address);
        addre11 = (TextView) findViewById(R.id.address11);
        remark = (EditText) findViewById(R.id.remark);
        shangpai = (RelativeLayout) findViewById(R.id.shangpai);
        shangpai.setOnClickListener(new myclick());
        shangpaitext = (TextView) findViewById(R.id.shangpaiadd);
    }
    /**
     * EventBus calls this on the main thread by its method name. It updates both the values the
     * buy check tests and the values sent with the order.
     */
    public void onEventMainThread(ShangPaiEvents events) {
        this.sheng=events.getsheng();
        this.shi=events.getshi();
        shangpaitext.setText(events.getsheng()+events.getshi());
    }
    /** Handles the back, buy and plate-region taps. */
    private class myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backimage:
                    OrderActivity.this.finish();
                    break;
                case R.id.goumai:
                    // Read at tap time so getorder sends the remark as it stood when buy was
                    // pressed.
                    remark2 = remark.getText().toString();
                    // Province, city, name, address and phone must all be non-empty (a profile that
                    // did not load or lacks them leaves null) before the Alipay check and the order
                    // chain start.
                    if (sheng.equals("") || shi.equals("") || TextUtils.isEmpty(name2) || TextUtils.isEmpty(place2) || TextUtils.isEmpty(phone2)){
                        Toast.makeText(OrderActivity.this,"请先完善信息!",Toast.LENGTH_SHORT).show();
                    }else {
                        if(isZFBAvilible(OrderActivity.this)){
                            getUSerjson2();
                        }else {
                            Toast.makeText(OrderActivity.this,"请安装支付宝",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.shangpai:
                    // A new popup is built on each tap and anchored below the shangpai row.
                    popWindow = new popwindow_shangpai(OrderActivity.this);
                    popWindow.showAsDropDown(shangpai);
                    break;
            }
        }
    }
    /**
     * Marks pay results among the messages mHandler receives.
     */
    private static final int SDK_PAY_FLAG =1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为“8000”则代表支付结果确认中
                        Toast.makeText(OrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * 支付宝支付业务
     */
    public void pay(View v) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Loads the product by ben's product_id. A null stream leaves bean null, so onPostExecute
     * changes nothing.
     */
    private class getcars extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url)+"/api/app/mall/product_ext_get?id="+ben.sku.product_id;
            InputStream in = HttpPostGet.PostMan(uriAPI);
            if (in!=null){
                bean = CarsParser.getlistcar(in);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            if (bean !=null){

               // An empty name keeps whatever text the layout already has.
               if (!TextUtils.isEmpty(bean.name)){
                   name.setText(bean.name);
               }
                if ( bean.main_img!=null )
                {
                    // Uses the application context and shows the load drawable until the image
                    // arrives.
                    Glide.with(getApplicationContext())                   //下载商品照片
                            .load(bean.main_img)
                            .crossFade()
                            .placeholder(R.drawable.load)
                            .into(imageView);
                }
            }
        }
    }
    /**
     * Creates the trade. The request carries one product_id and one sku_id entry per unit, e.g.
     * cartNum 3, product 7 and sku 12 send [7,7,7] and [12,12,12], along with the contact, remark
     * and region.
     */
    private class getorder extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Integer> product_id = new ArrayList<>();
            ArrayList<Integer> sku_id = new ArrayList<>();
            for (int z = 0;z<cartNum; z++){
                product_id.add(ben.sku.product_id);
            }
            for (int z = 0;z<cartNum; z++){
                sku_id.add(ben.sku.id);
            }
            String uriAPI = getString(R.string.url)+"/api/app/mall/app_trade_create";
            // A failed request leaves 0, not the id of an earlier order.
            Codeid = 0;
            InputStream in = HttpPostGet.order(uriAPI,Token,cartNum,product_id,sku_id,name2,phone2,place2,remark2,sheng,shi);
            if (in!= null){
                Codeid = CarsParser.getId(in);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Chained from onPostExecute so the deposit payment info is requested only after the
            // create call returns, and only for an order it created.
            if (Codeid != 0) {
                new getorderdetal().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                Toast.makeText(OrderActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Requests the Alipay info for the deposit of trade Codeid and keeps the parsed string in
     * payInfo.
     */
    private class getorderdetal extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url)+"/api/app/mall/trade_deposit_alipay_info_get?id="+ Codeid;
            // A failed fetch leaves null, not the payment info of an earlier order.
            payInfo = null;
            InputStream in = HttpPostGet.PostUser(uriAPI,Token);
            if (in!= null){
                payInfo = CarsParser.SuccessGetCode(in);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Pays only with the info this fetch brought; the view argument is not read by pay.
            if (payInfo != null) {
                pay(goumai);
            } else {
                Toast.makeText(OrderActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * check whether the Alipay app is installed on the device.
     */
    public static boolean isZFBAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn
                        .equals("com.eg.android.AlipayGphone")) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            getUSerjson();

        }


    }

    @Override
    protected void onDestroy() {
        // Paired with register in onCreate; without this, events would keep reaching the destroyed
        // activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
