/*
 * Shows a checkout screen for the cart entries passed in the intent's "arraylist" extra, and from
 * it creates an order and pays its deposit through Alipay. onCreate reads the token and region
 * from SharedPreferences, fills the list and the deposit total, and loads the user's contact
 * details. A purchase tap then runs a fixed chain: getUSerjson2 checks the profile, getorder
 * creates the trade and stores Codeid, getorderdetal fetches payInfo for that id, and pay hands it
 * to PayTask, whose result reaches mHandler. Each stage reads fields the previous one wrote
 * (name2, phone2, place2, sheng, shi, Codeid, payInfo), so the stages must run in that order.
 */
package cn.com.dalretix.forland.ShopingCart;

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
import cn.com.dalretix.forland.CommonView.ScrollListView;
import cn.com.dalretix.forland.Model.CarProductBean;
import cn.com.dalretix.forland.Model.ShangPaiEvents;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Model.cart_ext_get_allbean;
import cn.com.dalretix.forland.Model.skus_ext_get_allBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.Personal.UserDetailActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.mall.MyAdressActivity;
import cn.com.dalretix.forland.mall.PayResult;
import cn.com.dalretix.forland.mall.popwindow_shangpai;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the state that the background tasks, click handlers and the EventBus callback share; every
 * one of them runs on the main thread except the doInBackground bodies and the pay thread.
 */
public class ShopCartOrderActivity extends Activity {
    private ImageView back;
    private TextView title;
    /**
     * UserToken supplies "Token" and, when they were saved there, the phone/name/place that
     * override the server profile; location supplies the default region shown and sent with the
     * order.
     */
    private SharedPreferences UserToken,location;
    private String Token;
    private ImageView imageView;
    private TextView name,addre,address,addre11;
    Bitmap bitmap;
    private TextView price;
    private Button goumai;
    private CarProductBean bean;
    private EditText remark;
    private String remark2;
    private String names,phones,places;
    /**
     * These start empty, so the purchase check in myclick fails until getUser has filled them.
     */
    private String name2="",phone2="",place2="";
    private TextView alldingjin;
    private RelativeLayout shangpai;
    private TextView shangpaitext;
    private popwindow_shangpai popWindow;
    private ArrayList<cart_ext_get_allbean> shoplist;
    /**
     * cartNum counts units rather than cart entries; getorder recomputes it on each purchase.
     */
    private int cartNum=0;
    private int Codeid;
    private skus_ext_get_allBean ben;
    private ShopCartOrderAdapter adapter;
    private ScrollListView listView;
    private SweetAlertDialog dialog;
    private UserBean userbean;
    private String sheng,shi;
    /**
     * Written by getorderdetal and read by the pay thread.
     */
    private String payInfo;
    /**
     * Value of Message.what that tells mHandler a payment result has arrived.
     */
    private static final int SDK_PAY_FLAG = 1;
    private LinearLayout change;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chopcartorder);
        // EventBus delivers ShangPaiEvents to onEventMainThread from here until onDestroy.
        EventBus.getDefault().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // getalldingjin and the adapter both iterate this list, so the screen needs the extra to
        // be present.
        shoplist= (ArrayList<cart_ext_get_allbean>) getIntent().getSerializableExtra("arraylist");
        UserToken=getSharedPreferences("UserToken",MODE_PRIVATE);
        // The stored value is sent unchanged as the token in every request on this screen; "Yes"
        // is used when nothing is stored.
        Token=UserToken.getString("Token","Yes");
        location=getSharedPreferences("Location",MODE_PRIVATE);
        // The region is read before findbyid because findbyid shows sheng+shi at once, e.g. "北京北京"
        // when nothing is stored.
        shi=location.getString("city","北京");
        sheng=location.getString("Provice","北京");
        findbyid();
        // SERIAL_EXECUTOR runs this task and the later order tasks one at a time, never in
        // parallel.
        new getUser().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        adapter=new ShopCartOrderAdapter(ShopCartOrderActivity.this,shoplist);
        listView.setAdapter(adapter);
        getalldingjin();
    }

    private void findbyid() {
        back=(ImageView) findViewById(R.id.backimage);
        title= (TextView) findViewById(R.id.title);
        title.setText("确定订单");
        back.setOnClickListener(new myclick());
        goumai= (Button) findViewById(R.id.goumai);
        price= (TextView) findViewById(R.id.price);
        goumai.setOnClickListener(new myclick());
        imageView= (ImageView) findViewById(R.id.image);
        name= (TextView) findViewById(R.id.name);
        addre= (TextView) findViewById(R.id.addr);
        change= (LinearLayout) findViewById(R.id.chance);
        address= (TextView) findViewById(R.id.address);
        remark= (EditText) findViewById(R.id.remark);
        listView= (ScrollListView) findViewById(R.id.list);
        alldingjin= (TextView) findViewById(R.id.alldingjin);
        addre11= (TextView) findViewById(R.id.address11);
        shangpai= (RelativeLayout) findViewById(R.id.shangpai);
        shangpai.setOnClickListener(new myclick());
        shangpaitext= (TextView) findViewById(R.id.shangpaiadd);
        shangpaitext.setText(sheng+shi);
    }

    /**
     * Sums product_num × sku_deposit over all entries and rounds half-up to two places; e.g. 2 ×
     * 50.5 plus 1 × 10 gives 111.0, shown as "¥111.00". A list with no entries shows "¥0.00".
     */
    private void getalldingjin() {
        Double money = 0.00;
        for(int i=0;i<shoplist.size();i++){
            money=money+shoplist.get(i).cart.product_num*shoplist.get(i).sku_deposit ;
        }
        // The BigDecimal is built from the double's exact binary value, and setScale then rounds
        // it for display.
        BigDecimal mData = new BigDecimal(money);
        mData = mData.setScale(2, BigDecimal.ROUND_HALF_UP);
        alldingjin.setText("¥"+mData);
    }

    /**
     * Downloads bean.main_img off the main thread and shows the image only if a bitmap came back.
     */
    private class getImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            bitmap=HttpPostGet.getHttpBitmap(bean.main_img);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            if(bitmap!=null){
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    /**
     * Loads the server profile, then shows name, phone and place, preferring each value saved in
     * UserToken and falling back to the profile when the saved value is the empty string.
     */
    private class getUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String uriAPI = getString(R.string.url) + "/api/app/user/user_get";

            InputStream stream = HttpPostGet.PostUser(uriAPI, Token);
            if (stream != null) {
                userbean = UserParser.getUser(stream);
            }


            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // When the profile fails to load, the contact fields stay blank and the address-change
            // row gets no listener.
            if(userbean!=null){
                phones=UserToken.getString("phone","");
                names=UserToken.getString("name","");
                places=UserToken.getString("place","");
                if(names.equals("")){
                    name2=userbean.name;
                }else{
                    name2=names;
                }
                if(phones.equals("")){
                    phone2=userbean.phone;
                }else {
                    phone2=phones;
                }
                if(places.equals("")){
                    // The three parts are joined without separators; e.g. "江苏"+"南京"+"xx路1号" gives
                    // "江苏南京xx路1号".
                    place2=userbean.province+userbean.city+userbean.address;
                }else {
                    place2=places;
                }
                // The listener is set only here because it passes the loaded userbean on to the
                // address screen.
                change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ShopCartOrderActivity.this,MyAdressActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", userbean);
                        intent.putExtras(bundle);
                        // The request code is not checked on return; onActivityResult reloads on
                        // any RESULT_OK.
                        startActivityForResult(intent,101);
                    }
                });

                // addre shows the name, address the phone and addre11 the place.
                addre.setText(name2);
                address.setText(phone2);
                addre11.setText(place2);
            }

        }
    }
    /**
     * Fetches the profile again over Volley, with the token in the "x-token" header, so the check
     * runs against the server's current phone and name rather than the locally saved overrides. If
     * either is empty it prompts the user; otherwise it starts getorder. Parse and network errors
     * are only logged, so the tap then shows nothing.
     */
    private void getUSerjson2() {
        String uriAPI = getString(R.string.url) + "/api/app/user/user_get";
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            userbean = UserParser.getUserinfo(jsonObject);
                            if(userbean!=null){

                                if(TextUtils.isEmpty(userbean.phone) ||TextUtils.isEmpty(userbean.name)){
                                    dialog();
                                }else {
                                        new getorder().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("......", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
     * The dialog is kept in a field so its own listeners can dismiss it; confirming opens
     * UserDetailActivity so the user can complete the profile.
     */
    private void dialog() {
        dialog = new SweetAlertDialog(ShopCartOrderActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("请绑定手机号并完善个人信息!")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            Intent intent = new Intent(ShopCartOrderActivity.this, UserDetailActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
        dialog.show();

    }
    /**
     * EventBus calls this on the main thread because of its name, so it can set the text directly;
     * the new sheng and shi also feed the purchase check and the order request.
     */
    public void onEventMainThread(ShangPaiEvents events) {
        sheng=events.getsheng();
        shi=events.getshi();
        shangpaitext.setText(events.getsheng()+events.getshi());
    }

    /**
     * Turns each cart entry into product_num repeated ids; e.g. entry A (product 7, sku 3, num 2)
     * and entry B (product 9, sku 4, num 1) give product_id [7,7,9], sku_id [3,3,4] and cartNum 3.
     */
    private class getorder extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<Integer> product_id = new ArrayList<>();
            ArrayList<Integer> sku_id = new ArrayList<>();
            // 每次下单重新计数，避免重复下单时累加
            cartNum = 0;
            // A failed request leaves 0, not the id of an earlier order.
            Codeid = 0;
            for (int x=0;x<shoplist.size();x++){
                for (int z=0;z<shoplist.get(x).cart.product_num;z++){
                    product_id.add(shoplist.get(x).cart.product_id);
                    sku_id.add(shoplist.get(x).cart.sku_id);
                    cartNum++;
                }
            }
            String uriAPI = getString(R.string.url) + "/api/app/mall/app_trade_create";

            // Sends the contact values and region current at this moment, together with the remark
            // captured when the button was tapped.
            InputStream stream = HttpPostGet.order(uriAPI, Token, cartNum, product_id, sku_id, name2, phone2, place2, remark2, sheng, shi);
            if (stream != null) {
                Codeid = CarsParser.getId(stream);
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
                // Started only after Codeid is set, since the payment-info request embeds it in
                // its URL, and only for an order this request created.
                if (Codeid != 0) {
                    new getorderdetal().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    Toast.makeText(ShopCartOrderActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
        }
    }
    /**
     * Fetches the Alipay order string for Codeid; it is started only from getorder.onPostExecute,
     * after Codeid is known.
     */
    private class getorderdetal extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/trade_deposit_alipay_info_get?id=" + Codeid;
            // A failed fetch leaves null, not the payment info of an earlier order.
            payInfo = null;
            InputStream stream = HttpPostGet.PostUser(uriAPI, Token);
            if (stream != null) {
                payInfo = CarsParser.SuccessGetCode(stream);
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // pay reads payInfo, so it must follow this fetch, and runs only when it brought one.
            if (payInfo != null) {
                pay(goumai);
            } else {
                Toast.makeText(ShopCartOrderActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Scans every installed package for Alipay's package name; returns false when the list is null
     * or no package matches.
     */
    public static boolean isZFBAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.eg.android.AlipayGphone")) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * One listener serves the back image, the buy button and the region row, told apart by view
     * id.
     */
    private class myclick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.backimage:
                    finish();
                    break;
                case R.id.goumai:
                    // The remark is captured at tap time, so edits made while the request chain
                    // runs are not sent.
                    remark2 = remark.getText().toString();
                    // Ordering needs a non-empty province, city, name, place and phone; only then
                    // is the installed-Alipay check made.
                    if(!sheng.equals("") && !shi.equals("") && !TextUtils.isEmpty(name2) && !TextUtils.isEmpty(place2) &&  !TextUtils.isEmpty(phone2)){
                        if(isZFBAvilible(ShopCartOrderActivity.this)){
                            getUSerjson2();
                        }else{ Toast.makeText(ShopCartOrderActivity.this,"请安装支付宝",Toast.LENGTH_SHORT).show();}
                    }else{
                        Toast.makeText(ShopCartOrderActivity.this, "请先完善信息", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.shangpai:
                    // A new popup is built on each tap; the region it returns arrives as a
                    // ShangPaiEvents in onEventMainThread.
                    popWindow = new popwindow_shangpai(ShopCartOrderActivity.this);
                    popWindow.showAsDropDown(shangpai);
                    break;
            }
        }
    }
    /**
     * The handler is created while the activity is being built on the main thread, so
     * handleMessage runs there and can show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // "9000" is treated as success and "8000" as a result still being confirmed;
                    // any other status, including null, counts as failure.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ShopCartOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        if(TextUtils.equals(resultStatus, "8000")){
                            Toast.makeText(ShopCartOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(ShopCartOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
    /**
     * PayTask.pay blocks until Alipay returns, so it runs on its own thread; passing true asks the
     * SDK to show its loading indicator.
     */
    public void pay(View v) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ShopCartOrderActivity.this);
                String result = alipay.pay(payInfo,true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the raw result string back to the main thread through mHandler.
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }



    /**
     * Reloads the contact details after MyAdressActivity reports RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            new getUser().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

    }

    /**
     * Unregisters the subscriber registered in onCreate, so EventBus stops calling
     * onEventMainThread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
