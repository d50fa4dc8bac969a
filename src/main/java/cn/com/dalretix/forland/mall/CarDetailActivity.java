/*
 * Shows one car product and lets the user favorite it, share it, add a chosen variant to the cart
 * or go straight to ordering. onCreate takes the product from one of two intent extras and fills
 * the shared Product_* fields. getdata then renders prices and the sale countdown from those
 * fields. The shop and favorite buttons start AsyncTask chains. Each task's doInBackground fills a
 * field such as getallbeans, arraybeans, fbeans or Success, and its onPostExecute reads that field
 * on the main thread. The user's variant choices arrive as EventBus click events and build up
 * moreBean, which findSku matches against the full SKU list before anything is added to the cart
 * or ordered.
 */
package cn.com.dalretix.forland.mall;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.Activity.NetState;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.Util;
import cn.com.dalretix.forland.CommonView.FlowLayout;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.CommonView.countdown.CountdownView;
import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.Model.KeyValueBean;
import cn.com.dalretix.forland.Model.Micro_brokerBean;
import cn.com.dalretix.forland.Model.ProductBean;
import cn.com.dalretix.forland.Model.Product_favorites_extBean;
import cn.com.dalretix.forland.Model.Sku_props_extBean;
import cn.com.dalretix.forland.Model.skus_ext_get_allBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.Parser.FavoriteCarParser;
import cn.com.dalretix.forland.Parser.Micro_brokerParser;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.ShopingCart.ShopingCartActivity;

import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDetailActivity extends FragmentActivity {

    private SweetLoadDialog dialog;
    /**
     * Time in milliseconds of the last accepted tap on jiaru or more1. Taps within 1000 ms of it
     * are ignored.
     */
    private long lastClick;
    private popwindow popWindow;
    /**
     * SKU picked by findSku from the current selection. addcart reads its product_id and id on a
     * background thread.
     */
    private skus_ext_get_allBean ben;
    private RelativeLayout PicBtn, SpxxBtn, yhpjBtn, collection;
    private ImageView back, imageView, shopcart, imageViewa;
    private TextView name, money, dingjin, yuanjia, tw, twl, sp, spl, yh, yhl, jiaru, des_price, tishi, collectText, goumai;
    /**
     * Success holds the "msg" field of the last add-cart or favorite response. addcart, Favorite
     * and deteFavorite all write it, and each overwrites it only when a response body was parsed.
     */
    private String Success = "", product_yuanjia, product_des_price, quantity = "",ishow,sale_end;
    private SharedPreferences UserToken;
    /**
     * Token is read from the "UserToken" preferences with default "Yes". Every login check treats
     * both "" and "Yes" as logged out.
     */
    private String Token, Product_Name, Product_id, Product_Price, Product_dingjin, Product_num, Product_image;
    /**
     * FTag is 1 while the product is not in the favorites and 2 once it is. us selects the mode of
     * the SKU chain: 0 adds to cart, 1 opens the order screen.
     */
    private int size, FTag = 1, us = 0;
    /**
     * Set by the more1 button so the next sku_props_ext result opens the popup, even when a full
     * selection already exists.
     */
    private Boolean moreTag = false;
    private CarsBean bean;
    private CarPicFragment carPicFragment;
    private CommodityAttributeFragment ComFragment;
    private UserEvaluationFragment RatFragment;
    private RelativeLayout moreRe, fenxiang;
    Bitmap bitmap;
    private GridmoreAdapter gridmoreAdapter;
    /**
     * Every SKU of the product with its property values, as returned by skus_ext_get_all.
     */
    private ArrayList<skus_ext_get_allBean> getallbeans;
    NetState receiver = new NetState();
    IntentFilter filter = new IntentFilter();
    /**
     * Stays 1 until the first successful SKU load creates popWindow. After that it is incremented,
     * so the popup is built only once.
     */
    private int anInt = 1;
    /**
     * Property groups of the product. Its size is the number of values a complete selection needs.
     */
    private ArrayList<Sku_props_extBean> arraybeans;
    /**
     * The chosen value for each property, at the same index as its group in arraybeans.
     */
    private ArrayList<Sku_props_extBean.PropValuesEntity> moreBean;
    private FlowLayout more;
    private IWXAPI api;
    private CountdownView endTime;
    private LinearLayout saleView;
    private Micro_brokerBean micro_brokerBean;
    /**
     * Set instead of bean when the screen is opened from the favorites list.
     */
    private Product_favorites_extBean beane;
    /**
     * Id of this product's favorite record, which deteFavorite sends to the delete endpoint.
     */
    private String fId;
    /**
     * Product detail fetched by getfacars. It supplies sale state and sold count on the favorites
     * path.
     */
    ProductBean carbean;
    private String  on_sale;
    private TextView shop_price;
    /**
     * The user's favorites list, fetched by getfcars at start and by getfdete before a removal.
     */
    private ArrayList<Product_favorites_extBean> fbeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cardetail);

        // The connectivity receiver is called once directly with a null intent, so its handling
        // runs at startup without waiting for a broadcast.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        //注册IntentFilter
        this.registerReceiver(receiver, filter);
        receiver.onReceive(CarDetailActivity.this,null);

        Intent intent = getIntent();
        bean = (CarsBean) intent.getSerializableExtra("detail");
        beane = (Product_favorites_extBean) intent.getSerializableExtra("detaile");
        api = WXAPIFactory.createWXAPI(this, getString(R.string.weike));
        EventBus.getDefault().register(this);
        // Token must be loaded before findbyId, because findbyId uses it to decide whether to
        // fetch the favorites.
        UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        // Views are bound here, before either branch below calls getdata, which writes into them.
        findbyId();
        // With a CarsBean every display field is already in the extra, so getdata renders at once.
        // The favorites bean has no sold count or sale state, so on that path rendering waits for
        // getfacars.
        if (bean != null) {
            Product_id = bean.masterSkuBean.product_id;
            Product_Name = bean.carProductBean.name;
            Product_Price = bean.masterSkuBean.shop_price;
            Product_dingjin = bean.masterSkuBean.deposit;
            Product_num = bean.masterSkuBean.sold_num;
            Product_image = bean.carProductBean.main_img;
            ishow = bean.masterSkuBean.show_discount;
            product_des_price = bean.masterSkuBean.discount_price;
            // The guide price is shown as a range. For example, standard 10 and max 12 give
            // "10~¥12", which getdata prefixes with "¥".
            product_yuanjia = bean.masterSkuBean.standard_price + "~¥" + bean.masterSkuBean.standard_price_max;
            on_sale=bean.carProductBean.on_sale;
            sale_end=bean.carProductBean.sale_end;
            getdata();
        }
        else if(beane!=null){
            Product_id = beane.product_favorite.product_id;
            Product_Name = beane.product_name;
            Product_Price = beane.mastersku_shop_price;
            Product_dingjin = beane.mastersku_deposit;
            Product_image = beane.product_main_img;
            ishow = beane.show_discount;
            product_des_price=beane.mastersku_discount_price;
            product_yuanjia = beane.mastersku_stand_price + "~¥" + beane.mastersku_stand_price_max;
            new getfacars().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // All three tab fragments get the same bundle, with the product id under key "detail".
        Bundle bundle = new Bundle();
        bundle.putString("detail", Product_id);
        carPicFragment = new CarPicFragment();
        carPicFragment.setArguments(bundle);
        ComFragment = new CommodityAttributeFragment();
        ComFragment.setArguments(bundle);
        RatFragment = new UserEvaluationFragment();
        RatFragment.setArguments(bundle);
        imageViewa = (ImageView) findViewById(R.id.iamge);
        // The favorite icon starts in the not-favorited state. getfcars switches it if the product
        // is found in the user's favorites.
        imageViewa.setBackgroundResource(R.drawable.backratingbar);
        // Only the picture fragment is added at start. The other two are added the first time
        // their tab is tapped.
        getSupportFragmentManager().beginTransaction().add(R.id.detial, carPicFragment).commit();
        moreBean = new ArrayList<Sku_props_extBean.PropValuesEntity>();

    }
    private void findbyId() {
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new myOnclickListener());
        PicBtn = (RelativeLayout) findViewById(R.id.twxq);
        SpxxBtn = (RelativeLayout) findViewById(R.id.spsx);
        yhpjBtn = (RelativeLayout) findViewById(R.id.yhpj);
        PicBtn.setOnClickListener(new myOnclickListener());
        SpxxBtn.setOnClickListener(new myOnclickListener());
        yhpjBtn.setOnClickListener(new myOnclickListener());
        name = (TextView) findViewById(R.id.name);
        dingjin = (TextView) findViewById(R.id.dingjin);
        imageView = (ImageView) findViewById(R.id.image);
        money = (TextView) findViewById(R.id.money);
        yuanjia = (TextView) findViewById(R.id.yuanjia);

        //底部顶部的TextView
        tw = (TextView) findViewById(R.id.text_twxq);
        twl = (TextView) findViewById(R.id.line_twxq);
        sp = (TextView) findViewById(R.id.text_spsx);
        spl = (TextView) findViewById(R.id.line_spsx);
        yh = (TextView) findViewById(R.id.text_yhpj);
        yhl = (TextView) findViewById(R.id.line_yhpj);
        collection = (RelativeLayout) findViewById(R.id.collection);
        collection.setOnClickListener(new myOnclickListener());
        jiaru = (TextView) findViewById(R.id.jiaru);
        jiaru.setOnClickListener(new shopOnclickListener());
        more = (FlowLayout) findViewById(R.id.more);
        tishi = (TextView) findViewById(R.id.tos);

        collectText = (TextView) findViewById(R.id.collectiontext);
        // When logged in, fetches the favorites to set the star. getfcars compares against
        // Product_id in onPostExecute, which runs on the main thread only after onCreate has
        // returned, so the Product_id set later in onCreate is already there.
        if (!Token.equals("") && !Token.equals("Yes")) {

            new getfcars().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        goumai = (TextView) findViewById(R.id.goumai);
        goumai.setOnClickListener(new shopOnclickListener());
        moreRe = (RelativeLayout) findViewById(R.id.more1);
        moreRe.setOnClickListener(new shopOnclickListener());

        shopcart = (ImageView) findViewById(R.id.f);
        shopcart.setOnClickListener(new shopOnclickListener());
        fenxiang= (RelativeLayout) findViewById(R.id.collection1);
        // The share button builds a link and sends it through getUrl.
        fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getUrl();
            }
        });
        endTime= (CountdownView) findViewById(R.id.end_time);
        des_price= (TextView) findViewById(R.id.des_price);

        shop_price=(TextView)findViewById(R.id.shop_price);
        saleView= (LinearLayout) findViewById(R.id.saleView);

    }

    /**
     * Wraps the url in a webpage message with a title made from the product name and the app logo
     * as thumbnail. It sends the message to the timeline scene through the IWXAPI created in
     * onCreate.
     */
    private void getWXf( String url) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "欢迎进入时代商城购买"+Product_Name;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each request gets a tag made from "webpage" and the current time, so separate share
        // requests carry different transaction values.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }

    /**
     * A logged-in user's link depends on broker data, so it is fetched first by getUrlbean. A
     * logged-out user shares the plain product link at once.
     */
    private void getUrl() {
        if (!Token.equals("") && !Token.equals("Yes")) {

            new getUrlbean().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            String url="http://shop.example/app/auth?return_url=http%3A%2F%2Fshop.example%2Fapp%2Fproduct%2Fdetail%2F"+Product_id;
            getWXf(url);
        };
    }

    /**
     * Returns the current milliseconds, prefixed with type when type is not null.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Handles a value tapped in the popup. The event carries the value and the index of its
     * property group, and that index must not exceed the current selection length.
     */
    public void onEventMainThread(EventCenter.Click event) {
        tishi.setVisibility(View.GONE);
        Sku_props_extBean.PropValuesEntity entity = event.getentity();
        int anInt = event.getInt();
        // Everything from the tapped index on is dropped. For example, with 3 chosen values and
        // index 1, size is 2, so index 1 is removed twice, leaving one value. The new value then
        // goes in at index 1, and the choices for later properties must be made again.
        size = moreBean.size() - anInt;
        for (int i = 0; i < size; i++) {
            moreBean.remove(anInt);
        }
        // Relies on arraybeans having been loaded. An index past the last property truncates the
        // list but inserts nothing and leaves the chips as they were.
        if (anInt < arraybeans.size()) {
            moreBean.add(anInt, entity);
            // The chip row is rebuilt from scratch, with one red TextView per chosen value in
            // selection order.
            more.removeAllViews();
            for (int i = 0; i < moreBean.size(); i++) {

                TextView text = new TextView(this);
                text.setBackgroundResource(R.drawable.paddingred);
                text.setTextColor(Color.parseColor("#ff0000"));
                text.setText(moreBean.get(i).value);
                more.addView(text);
            }
        }
    }

    private void getdata() {
        // Current time in seconds, the same unit the code uses for sale_end.
        long l=System.currentTimeMillis()/1000;

        getIamgeCache();
        name.setText(Product_Name + "(已成交 " + Product_num + " 台)");
        money.setText("活动价:¥" + Product_Price);
        dingjin.setText("定金:¥" + Product_dingjin);
        yuanjia.setText("指导价:¥" + product_yuanjia);
        shop_price.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        // The shop price is drawn struck through next to the discount price.
        shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        shop_price.setText(Product_Price);
        des_price.setText(product_des_price);
        // The countdown shows only when on_sale reads as "true" (any letter case) and sale_end is
        // still ahead. Because of &&, sale_end is parsed only when on_sale is true. For example,
        // sale_end 90 s ahead gives start(90000), since the countdown takes milliseconds.
        if(Boolean.valueOf(on_sale)&&Integer.valueOf(sale_end)>l){
            long time=(Integer.valueOf(sale_end)-l)*1000;
            endTime.start(time);
            saleView.setVisibility(View.VISIBLE);
        }else {
            saleView.setVisibility(View.GONE);
        }
        // ishow is compared with "true" exactly and must not be null. Any other value hides the
        // activity price line.
        if(ishow.equals("true")){
            money.setVisibility(View.VISIBLE);
        }else{
            money.setVisibility(View.GONE);
        }
    }

    /**
     * Does not call super, so no view or fragment state is put into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Handles back, the three tabs and the favorite button. The tab colors are reset before the
     * switch, so any of these taps, favorite included, leaves all three tabs gray until a tab case
     * highlights one again.
     */
    private class myOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            tw.setTextColor(Color.parseColor(getString(R.color.fontgray)));
            twl.setBackgroundColor(Color.parseColor("#ffffff"));
            sp.setTextColor(Color.parseColor(getString(R.color.fontgray)));
            spl.setBackgroundColor(Color.parseColor("#ffffff"));
            yh.setTextColor(Color.parseColor(getString(R.color.fontgray)));
            yhl.setBackgroundColor(Color.parseColor("#ffffff"));
            switch (v.getId()) {

                case R.id.backimage:
                    finish();
                    break;
                // Each tab case highlights its own label and underline, shows its fragment and
                // hides the others. isAdded guards every show and hide because two of the
                // fragments are added lazily.
                case R.id.twxq:

                    tw.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    twl.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    if (carPicFragment.isAdded()) {

                        getSupportFragmentManager().beginTransaction().show(carPicFragment).commit();
                    }if (ComFragment.isAdded()) {

                        getSupportFragmentManager().beginTransaction().hide(ComFragment).commit();
                    }if (RatFragment.isAdded()) {

                        getSupportFragmentManager().beginTransaction().hide(RatFragment).commit();
                    }
                    break;
                case R.id.spsx:
                    sp.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    spl.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));

                    if (carPicFragment.isAdded()) {

                        getSupportFragmentManager().beginTransaction().hide(carPicFragment).commit();
                    }if (RatFragment.isAdded()) {

                        getSupportFragmentManager().beginTransaction().hide(RatFragment).commit();
                    }
                    // First visit to this tab: the fragment is not yet in the manager, so it is
                    // added into the detial container.
                    if (ComFragment.isAdded()) {

                        getSupportFragmentManager().beginTransaction().show(ComFragment).commit();

                    } else {
                        getSupportFragmentManager().beginTransaction().remove(ComFragment).commit();
                        getSupportFragmentManager().beginTransaction().add(R.id.detial, ComFragment).commit();
                    }
                    break;
                case R.id.yhpj:
                    yh.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    yhl.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    if (carPicFragment.isAdded()) {

                        getSupportFragmentManager().beginTransaction().hide(carPicFragment).commit();
                    }  if (ComFragment.isAdded()) {

                        getSupportFragmentManager().beginTransaction().hide(ComFragment).commit();
                    }
                    if (RatFragment.isAdded()) {

                        getSupportFragmentManager().beginTransaction().show(RatFragment).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().remove(ComFragment).commit();
                        getSupportFragmentManager().beginTransaction().add(R.id.detial, RatFragment).commit();
                    }
                    break;
                // Token is read again because the user may have logged in through LoginActivity
                // after this screen was created.
                case R.id.collection:
                    UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    if (!Token.equals("") && !Token.equals("Yes")) {
                        // Adding needs only the product id. Removing needs the favorite record id,
                        // so it first fetches the list through getfdete.
                        if (FTag == 1) {
                            new Favorite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new getfdete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {

                        Intent intent = new Intent(CarDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                        CarDetailActivity.this.overridePendingTransition(0, R.anim.push_bottom1_in);
                    }

            }
        }
    }

    /**
     * Handles add-to-cart, cart, the more button and buy-now. All four require login and open
     * LoginActivity otherwise.
     */
    private class shopOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.jiaru:
                    UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    // The 1000 ms debounce stops double taps from starting two SKU chains. us = 0
                    // puts the chain in add-to-cart mode.
                    if (System.currentTimeMillis() - lastClick > 1000) {
                        lastClick = System.currentTimeMillis();
                        us = 0;
                        if (!Token.equals("") && !Token.equals("Yes")) {
                            // sku_all loads every SKU, then its onPostExecute starts
                            // sku_props_ext. The serial executor queues chains from repeated taps
                            // instead of running them side by side.
                            new sku_all().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            Intent intent = new Intent(CarDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                            CarDetailActivity.this.overridePendingTransition(0, R.anim.push_bottom1_in);
                        }
                    }
                    break;
                case R.id.f:
                    UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    if (!Token.equals("") && !Token.equals("Yes")) {
                        Intent intent = new Intent(CarDetailActivity.this, ShopingCartActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CarDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                        CarDetailActivity.this.overridePendingTransition(0, R.anim.push_bottom1_in);
                    }
                    break;
                case R.id.more1:
                    // moreTag is set before the debounce check, so it stays set even when the tap
                    // itself is ignored.
                    moreTag = true;
                    UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    if (System.currentTimeMillis() - lastClick > 1000) {
                        lastClick = System.currentTimeMillis();
                        if (!Token.equals("") && !Token.equals("Yes")) {
                            new sku_all().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            Intent intent = new Intent(CarDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                            CarDetailActivity.this.overridePendingTransition(0, R.anim.push_bottom1_in);
                        }
                    }
                    break;
                case R.id.goumai:
                    UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    if (!Token.equals("") && !Token.equals("Yes")) {
                        // Buy-now has no time debounce. The button stays disabled until
                        // sku_props_ext re-enables it in onPostExecute.
                        goumai.setEnabled(false);
                        us = 1;
                        new sku_all().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else {
                        Intent intent = new Intent(CarDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                        CarDetailActivity.this.overridePendingTransition(0, R.anim.push_bottom1_in);
                    }
                    break;
            }
        }
    }

    /**
     * Posts the matched SKU and the popup's quantity to cart_add. The reply's error.msg goes into
     * Success, and a toast appears only when it equals "success".
     */
    private class addcart extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if (Success.equals("success")) {
                Toast.makeText(CarDetailActivity.this, "该物品已加入购物车", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            //拼URI
            String uriAPI;
            uriAPI = getString(R.string.url) + "/api/app/mall/cart_add";
            // ben and popWindow are always set here, because addcart is started only from
            // sku_props_ext after findSku returned a SKU.
            InputStream instream = HttpPostGet.Cart(uriAPI, Token, ben.sku.product_id, ben.sku.id,popWindow.getint());
            if (instream != null) {
                try {
                    // convert inputStream to String
                    InputStreamReader isr = new InputStreamReader(instream, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    StringBuilder builder = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    isr.close();
                    JSONObject jsonObject = new JSONObject(builder.toString());
                    JSONObject Obj = jsonObject.getJSONObject("error");
                    Success = Obj.getString("msg");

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
     * First step of the SKU chain. Posts product_id and parses the reply into getallbeans.
     * onPostExecute starts step two whatever the result, and step two checks both lists for null.
     */
    private class sku_all extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            new sku_props_ext().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<KeyValueBean> beans2 = new ArrayList<KeyValueBean>();
            KeyValueBean bean2 = new KeyValueBean();

            bean2.key = "product_id";
            bean2.Value = Product_id;
            beans2.add(bean2);
            //拼URI
            String uriAPI;
            uriAPI = getString(R.string.url) + "/api/app/mall/skus_ext_get_all";
            InputStream input = HttpPostGet.Postman(uriAPI, beans2);
            if (input != null) {
                //处理返回的数据
                getallbeans = CarsParser.getall(input);
            }
            return null;
        }
    }

    /**
     * Second step of the SKU chain. It loads the property groups, then either acts on a complete
     * selection or opens the picker popup.
     */
    private class sku_props_ext extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            goumai.setEnabled(true);
            // Goes on only with both lists; without the SKU list nothing can be matched.
            if(arraybeans!=null && getallbeans!=null){
                // The popup is built once with the product data and mode. Later runs only pass the
                // current mode through su.
                if (anInt==1) {
                    popWindow = new popwindow(getApplicationContext());
                    popWindow.setUp(arraybeans, Product_id, Product_Price, getallbeans, Token,us);
                    anInt++;
                }
                popWindow.su(us);
                // A selection counts as complete when it holds one value per property group.
                // More-button taps (moreTag) always go to the popup instead.
                if (arraybeans.size() == moreBean.size() && !moreTag) {
                    ben = findSku(getallbeans, moreBean);
                    long l = System.currentTimeMillis() / 1000;
                    if (ben != null) {
                        if (us == 1) {
                            // A SKU whose on_sale is false goes to ordering without any stock or
                            // time check.
                            if (!ben.sku.on_sale) {
                                Intent intent = new Intent(CarDetailActivity.this, OrderActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("id", ben);
                                // The order screen receives the matched SKU under "id" and the
                                // quantity chosen in the popup under "num".
                                b.putInt("num", popWindow.getint());
                                intent.putExtras(b);
                                // The intent also carries FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                // An on-sale SKU needs stock and a sale_end ahead of now, in
                                // seconds. For example, quantity 3 with sale_end 60 s ahead
                                // proceeds. Quantity 0 or a past sale_end shows the ended toast.
                                if (ben.sku.quantity > 0 && ben.sku.sale_end > l) {
                                    Intent intent = new Intent(CarDetailActivity.this, OrderActivity.class);
                                    Bundle b = new Bundle();
                                    b.putSerializable("id", ben);
                                    b.putInt("num", popWindow.getint());
                                    intent.putExtras(b);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(CarDetailActivity.this, "该活动已结束", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Add-to-cart mode applies the same on_sale, stock and time rules as
                            // buy-now, but starts addcart instead of opening OrderActivity.
                            if (!ben.sku.on_sale) {
                                new addcart().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            } else {
                                 if (ben.sku.quantity > 0 && ben.sku.sale_end > l) {
                                    new addcart().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                } else {
                                    Toast.makeText(CarDetailActivity.this, "该活动已结束", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getApplication(),"暂无车型",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Incomplete or forced: the popup drops below the add-to-cart button if it is
                    // not already open, and the more-button flag is cleared.
                    if (!popWindow.isshow()) {
                        popWindow.showAsDropDown(jiaru);
                    }
                    moreTag = false;
                }

                if (popWindow.isshow()) {
                    jiaru.setEnabled(true);
                }
            } else {
                Toast.makeText(CarDetailActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            //拼URI
            String uriAPI;
            // Property groups are fetched with the product id in the query string.
            uriAPI = getString(R.string.url) + "/api/app/mall/product_sku_get_all?id=" + Product_id;
            InputStream input = HttpPostGet.PostMan(uriAPI);
            if (input != null) {
                //处理返回的数据
                arraybeans = CarsParser.getbean(input);
            }
            return null;
        }
    }

    /**
     * Loads the main image with Glide, showing the loading drawable until it arrives and fading it
     * in. Nothing is loaded when no image url is known.
     */
    private void getIamgeCache() {
        if (Product_image != null) {
            Glide.with(this).load(Product_image).crossFade().placeholder(R.drawable.loading).into(imageView);
        }
    }

    /**
     * Matches by position: property j of each SKU is compared with selection entry j, so both
     * lists must share the order of arraybeans. It returns the first SKU whose every vname
     * matches. For example, with selection [red, 2.0T], a SKU [red, 1.5T] breaks at j=1 and [red,
     * 2.0T] reaches tag 2 and is returned.
     */
    private skus_ext_get_allBean findSku(ArrayList<skus_ext_get_allBean> getallbeans, ArrayList<Sku_props_extBean.PropValuesEntity> moreBean) {
        skus_ext_get_allBean be = null;
        int tag;
        for (int i = 0; i < getallbeans.size(); i++) {
            tag = 0;
            // A SKU with no properties never enters this loop and so never matches. The selection
            // must be at least as long as each SKU's property list for get(j) to succeed.
            for (int j = 0; j < getallbeans.get(i).sku_props.size(); j++) {
                if (moreBean.get(j).value.equals(getallbeans.get(i).sku_props.get(j).vname)) {
                    tag++;
                    if (tag == getallbeans.get(i).sku_props.size()) {
                        be = getallbeans.get(i);
                        return be;
                    }

                } else {
                    be = null;
                    break;
                }
            }
        }
        return be;
    }

    /**
     * Adds this product to the favorites. On "success" it sets the filled star and FTag 2, so the
     * next tap removes it.
     */
    private class Favorite extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if (Success.equals("success")) {
                collectText.setText("收藏");
                imageViewa.setBackgroundResource(R.drawable.ratingstar);
                FTag = 2;

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            //拼URI
            String uriAPI;
            uriAPI = getString(R.string.url) + "/api/app/mall/product_favorite_add";
            // Product_id must be a decimal integer string, because the endpoint takes an int.
            int id = Integer.parseInt(Product_id);
            InputStream instream = HttpPostGet.Favorite(uriAPI, Token, id);
            if (instream != null) {
                try {
                    // convert inputStream to String
                    InputStreamReader isr = new InputStreamReader(instream, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    StringBuilder builder = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    isr.close();
                    JSONObject jsonObject = new JSONObject(builder.toString());
                    JSONObject Obj = jsonObject.getJSONObject("error");
                    Success = Obj.getString("msg");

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
     * Removes the favorite record fId. On "success" it restores the empty star and FTag 1.
     */
    private class deteFavorite extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if (Success.equals("success")) {
                imageViewa.setBackgroundResource(R.drawable.backratingbar);
                collectText.setText("收藏");
                FTag = 1;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            //拼URI
            String uriAPI;
            uriAPI = getString(R.string.url) + "/api/app/mall/product_favorite_delete?id=" + fId;
            InputStream instream = HttpPostGet.PostUser(uriAPI, Token);
            if (instream != null) {
                try {
                    // convert inputStream to String
                    InputStreamReader isr = new InputStreamReader(instream, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    StringBuilder builder = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    isr.close();
                    JSONObject jsonObject = new JSONObject(builder.toString());
                    JSONObject Obj = jsonObject.getJSONObject("error");
                    Success = Obj.getString("msg");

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
     * Removal step one: fetches all favorites, takes the record id of the entry whose product_id
     * equals this product, and then starts deteFavorite. Nothing is deleted when the list is null
     * or empty.
     */
    private class getfdete extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if(fbeans!=null&&fbeans.size()!=0){
                for(int i=0;i<fbeans.size();i++){
                    if(fbeans.get(i).product_favorite.product_id.equals(Product_id)){
                        fId=fbeans.get(i).product_favorite.id;
                        break;
                    }
                }
                new deteFavorite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
        @Override
        protected Void doInBackground(Void... params) {
            //拼URI
            String uriAPI;
            uriAPI = getString(R.string.url) + "/api/app/mall/product_favorite_ext_get_all";
            InputStream input = HttpPostGet.PostUser(uriAPI, Token);
            if (input != null) {
                //处理返回的数据
                fbeans= FavoriteCarParser.getFavorite(input);
            }
          return null;
        }

    }

    /**
     * Startup check: if this product is among the favorites, it stores the record id and shows the
     * favorited state. Otherwise the initial not-favorited state stays.
     */
    private class getfcars extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if(fbeans!=null&&fbeans.size()!=0){
                for(int i=0;i<fbeans.size();i++){
                    if(fbeans.get(i).product_favorite.product_id.equals(Product_id)){
                        fId=fbeans.get(i).product_favorite.id;
                        collectText.setText("收藏");
                        imageViewa.setBackgroundResource(R.drawable.ratingstar);
                        FTag = 2;
                        break;
                    }
                }

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            //拼URI
            String uriAPI;
            uriAPI = getString(R.string.url) + "/api/app/mall/product_favorite_ext_get_all";
            InputStream input = HttpPostGet.PostUser(uriAPI, Token);
            if (input != null) {
                //处理返回的数据
                fbeans= FavoriteCarParser.getFavorite(input);
            }
            return null;
        }

    }

    /**
     * Favorites path only: fetches the product detail for sale state and sold count, then renders.
     */
    private class getfacars extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if(carbean!=null){
                on_sale=carbean.on_sale;
                sale_end=carbean.sale_end;
                // getdata writes the name with Product_num, which this path never sets. The next
                // line then replaces it with the sold count from carbean.
                getdata();
                name.setText(Product_Name + "(已成交" + carbean.sold_num + "台)");

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            //拼URI
            String uriAPI;
            uriAPI = getString(R.string.url) + "/api/app/mall/product_ext_get?id="+Product_id;
            InputStream input = HttpPostGet.PostMan(uriAPI);
            if (input != null) {
                //处理返回的数据
                carbean= CarsParser.getidcar(input);
                Log.i("sasda",""+carbean.sold_num);
            }
            return null;
        }

    }
    /**
     * Builds the share link for a logged-in user. A broker with status 2 (approved) adds the
     * broker id inside the encoded return_url, so the id stays part of that one parameter. Any
     * other status shares the plain product link.
     */
    private class getUrlbean extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if(micro_brokerBean.status!=2){
                String url="http://shop.example/app/auth?return_url=http%3A%2F%2Fshop.example%2Fapp%2Fproduct%2Fdetail%2F"+Product_id;
                getWXf(url);
            }
            else {
                String url="http://shop.example/app/auth?return_url=http%3A%2F%2Fshop.example%2Fapp%2Fproduct%2Fdetail%2F"+Product_id+"%3FmbId%3D"+micro_brokerBean.id+"";
                getWXf(url);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            //拼URI
            String uriAPI;
            // Fetches the logged-in user's broker record with the token. onPostExecute picks the
            // link from its status.
            uriAPI = getString(R.string.url) + "/api/app/mall/micro_broker_get";
            InputStream input = HttpPostGet.PostUser(uriAPI, Token);
            if (input != null) {
                //处理返回的数据
                micro_brokerBean= Micro_brokerParser.getbean(input);
            }
             return null;
        }
    }
    /**
     * Dismisses the popup so its window does not outlast the activity, and releases the network
     * receiver and the EventBus registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(popWindow!=null){
        popWindow.dissmiss();
        }
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }
}
