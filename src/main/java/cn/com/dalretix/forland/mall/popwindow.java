/*
 * Builds and drives a bottom popup where the user picks one value per product property and a
 * quantity, then either opens the order screen or adds the matching SKU to the cart. setUp() must
 * run before showing or dismissing: it stores the property rows and the full SKU list, inflates
 * the layout, builds one row of value buttons per property and starts a background fetch of the
 * product's sold count and main image. Value clicks keep the selection list ordered by row and
 * unlock the next row only with values some SKU still matches. Once every row is chosen they look
 * up the exact SKU to set price, stock, countdown and the quantity limit, which the confirm button
 * then uses together with the us mode.
 */
package cn.com.dalretix.forland.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.FlowLayout;
import cn.com.dalretix.forland.CommonView.countdown.CountdownView;
import cn.com.dalretix.forland.Model.ProductBean;
import cn.com.dalretix.forland.Model.Sku_props_extBean;
import cn.com.dalretix.forland.Model.skus_ext_get_allBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the popup's dismiss listener in setUp(); onDismiss does nothing.
 */
public class popwindow implements PopupWindow.OnDismissListener {
    private Context context;
    private int i = 0;
    private PopupWindow popupWindow;
    private View view;
    private LinearLayout rows;
    private ArrayList<GridViewAdapter> adapterList = new ArrayList<GridViewAdapter>();
    private ArrayList<TagFlowLayout> flowLayouts;
    private TextView queding;
    private ArrayList<TagAdapter> arrayTagAdapter;
    /**
     * Property definitions, one per row, in display order; a row's index here is the row part of
     * each value button's tag.
     */
    private ArrayList<Sku_props_extBean> beans;
    /**
     * Chosen values, where index k holds the choice for row k; a click on row k drops entry k and
     * every later one before storing the new value, so the list has no gaps.
     */
    private ArrayList<Sku_props_extBean.PropValuesEntity> moreBean;
    private TextView price;
    private int id = 266613;
    private TextView kucun;
    private int TAGChECK = 0;
    private TextView cccun;
    private CountdownView CDview;
    private LinearLayout Lin_kc;
    private String Product_id;
    private String Token;
    String Product_price;
    /**
     * Holds the msg field of the last add-to-cart reply; written on addcart's background thread
     * and read in its onPostExecute.
     */
    private String Success = "";
    private MaterialIconView quxiao;
    private skus_ext_get_allBean ben;
    private  int size;
    /**
     * Confirm mode: 1 opens the order screen, 0 adds to the cart; set by setUp() or su().
     */
    private int us;
    /**
     * Chosen quantity, kept between 1 and nums by the plus and minus buttons and reset to 1
     * whenever a full SKU is picked.
     */
    private int carnum=1;
    /**
     * Upper limit for carnum: the SKU's stock during an active sale, otherwise 10000.
     */
    private int nums=10000;
    private TextView add;
    private TextView reduce;
    private TextView count;
    private ImageView image;
    /**
     * Product details filled by getfcars on a background thread and shown in its onPostExecute.
     */
    ProductBean carbean;
    private String imgUrl;
    private Bitmap bitmap;
    ArrayList<skus_ext_get_allBean> getallbean;
    /**
     * Every SKU, each with sku_props in the same row order as beans; matching compares a prop's
     * vname with the chosen value text at the same index.
     */
    private ArrayList<skus_ext_get_allBean> getallbeans;

    public popwindow(Context context) {
        this.context = context;
    }


    public void setUp(ArrayList<Sku_props_extBean> beans, String Product_id, String Product_price, ArrayList<skus_ext_get_allBean> getallbeans,String Token,int us) {
        this.beans = beans;
        this.Product_id = Product_id;
        this.Token = Token;
        this.Product_price = Product_price;
        this.us=us;
        this.getallbeans = getallbeans;

        // Inflated with a null parent, so the popup's own MATCH_PARENT by WRAP_CONTENT size
        // governs the layout.
        view = LayoutInflater.from(context).inflate(R.layout.layout_popwindow, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        popupWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A transparent background drawable is set, which PopupWindow uses when handling outside
        // touches and the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(this);
        rows = (LinearLayout) view.findViewById(R.id.ll);
        // The selection list starts empty on each setUp, before add() builds the buttons whose
        // clicks fill it.
        moreBean = new ArrayList<Sku_props_extBean.PropValuesEntity>();
        // findbyId reads Product_price for the initial price text, so the fields above must be
        // assigned first.
        findbyId();
        add();
        // The product fetch runs on the thread pool, so it can overlap with cart requests, which
        // go through the serial executor.
        new getfcars().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void findbyId() {
        image=(ImageView) view.findViewById(R.id.iv_adapter_grid_pic);
        price = (TextView) view.findViewById(R.id.price);
        kucun = (TextView) view.findViewById(R.id.kucun);
        quxiao = (MaterialIconView) view.findViewById(R.id.pop_del);
        price.setText("¥" + Product_price);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();


            }
        });
        cccun = (TextView) view.findViewById(R.id.kuncun);
        CDview = (CountdownView) view.findViewById(R.id.end_time);
        queding = (TextView) view.findViewById(R.id.queding);
        // The confirm button starts disabled and gray; only a click that completes the last row
        // enables it.
        queding.setEnabled(false);
        queding.setBackgroundResource(R.drawable.padgray11);
        Lin_kc = (LinearLayout) view.findViewById(R.id.aaa);
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order mode: look up the SKU for the current choices and open the order screen
                // with it and the quantity.
                if(us==1){
                    ben=findSku(getallbeans,moreBean);
                    // Seconds since the epoch, the same unit as sale_end.
                    long currentTime=System.currentTimeMillis()/1000;
                   // An on-sale SKU needs stock and an end time still ahead; a SKU not on sale
                   // goes to the order screen without those checks.
                   if(ben.sku.on_sale){
                       if(ben.sku.quantity>0&&ben.sku.sale_end>currentTime) {
                           Intent i = new Intent(context, OrderActivity.class);
                           Bundle bundle = new Bundle();
                           bundle.putSerializable("id",ben);
                           bundle.putInt("num",carnum);
                           i.putExtras(bundle);
                           // NEW_TASK lets startActivity work when context is not an activity.
                           i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           context.startActivity(i);
                       }else{
                           Toast.makeText(context, "该活动已结束",
                                   Toast.LENGTH_SHORT).show();
                       }
                   }else{
                       Intent i = new Intent(context, OrderActivity.class);
                       Bundle bundle = new Bundle();
                       bundle.putSerializable("id",ben);
                       bundle.putInt("num",carnum);
                       i.putExtras(bundle);
                       i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       context.startActivity(i);
                   }

                    // The popup closes after confirm in every branch, including when the
                    // ended-activity toast shows.
                    dissmiss();

                }
                // Cart mode applies the same on-sale checks but sends the SKU and quantity through
                // addcart instead.
                if (us==0) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    ben = findSku(getallbeans, moreBean);
                    if (ben.sku.on_sale) {
                        if(ben.sku.quantity>0&&ben.sku.sale_end>currentTime) {
                            if (ben != null) {
                                // The serial executor runs repeated cart adds one after another;
                                // they share ben, carnum and Success.
                                new addcart().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            } else {
                                Toast.makeText(context, "暂无车型",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(context, "该活动已结束",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (ben != null) {
                            new addcart().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            Toast.makeText(context, "暂无车型",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    dissmiss();
                }
            }
        });

        count=(TextView)view.findViewById(R.id.pro_count);
        count.setText(""+carnum);
        add=(TextView)view.findViewById(R.id.pro_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increment stops at nums, so during an active sale the quantity cannot exceed the
                // SKU's stock.
                if(carnum<nums){
                    carnum++;
                    count.setText(""+carnum);
                }
            }
        });

        reduce=(TextView)view.findViewById(R.id.pro_reduce);
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement stops at 1; the text is refreshed either way.
                if(carnum>1){
                    carnum--;
                }
                count.setText(""+carnum);
            }
        });

    }
    /**
     * Changes the confirm mode after setUp, so one popup can serve both ordering and the cart.
     */
    public void su(int us){
        this.us=us;
    }
    public int getint(){
        return carnum;
    }

    /**
     * Builds one row per property: a name label over a flow layout of value buttons. Only row 0
     * starts enabled and dark; the rest start gray and disabled until the row above gets a choice.
     * The field i serves as the row counter.
     */
    private void add() {
        for (i = 0; i < beans.size(); i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.popwindow_item_favorite, null);
            final TextView name = (TextView) itemView.findViewById(R.id.name);
            name.setText(beans.get(i).prop_name.name);
            FlowLayout gridLayout = (FlowLayout) itemView.findViewById(R.id.gridview);
            gridLayout.setHorizontalSpacing(30);

            for (int j = 0; j < beans.get(i).prop_values.size(); j++) {
                TextView viewben = new TextView(context);
                viewben.setText(beans.get(i).prop_values.get(j).value + "");
                // tag encodes property row * 1000 + value index
                viewben.setTag(i * 1000 + j);
                viewben.setTextColor(Color.parseColor("#c2c6d2"));
                viewben.setBackgroundResource(R.drawable.padgrary1);
                if (i == 0) {
                    viewben.setEnabled(true);
                    viewben.setTextColor(Color.parseColor("#666666"));
                    viewben.setBackgroundResource(R.drawable.paddinggray);
                } else {
                    viewben.setEnabled(false);
                }
                viewben.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decodes the tag: 2005 gives row shi 2 and value index 5, so the scheme
                        // holds only while a row has fewer than 1000 values.
                        int tag = (int) v.getTag();
                        final int shi = tag / 1000;
                        int tagint = tag % 1000;
                        Sku_props_extBean.PropValuesEntity entity = beans.get(shi).prop_values.get(tagint);
                        // Number of entries at index shi and above; removing index shi that many
                        // times cuts the list to shi entries. With 3 choices and a click on row 1,
                        // size is 2 and rows 1 and 2 are dropped.
                        size = moreBean.size() - shi;
                        for (int j = 0; j < size; j++) {
                            moreBean.remove(shi);
                        }
                        if (shi < beans.size()) {
                            moreBean.add(shi, entity);
                        }

                        final ArrayList<skus_ext_get_allBean> allchickbean = new ArrayList<>();

                        // Tells EventBus subscribers which value was chosen and in which row.
                        EventBus.getDefault().post(new EventCenter.Click(beans.get(shi).prop_values.get(tagint), shi));
                        // Collects SKUs whose first moreBean.size() props equal the choices in
                        // order; for choices Red then 64GB, a SKU starting Red, 128GB breaks at
                        // prop 1 and is left out.
                        for (int sku = 0; sku < getallbeans.size(); sku++) {
                            for (int prop = 0; prop < moreBean.size(); prop++) {
                                int tag11 = prop + 1;
                                if (getallbeans.get(sku).sku_props.get(prop).vname.equals(moreBean.get(prop).value)) {
                                    if (tag11 == moreBean.size()) {
                                        allchickbean.add(getallbeans.get(sku));
                                    }
                                } else {
                                    break;

                                }

                            }
                        }

                        // Restyles the clicked row and every later row as unselected, since their
                        // choices were dropped above. The later rows are disabled too, so each one
                        // waits for the row before it to be chosen again.
                        for (int row = 0; row < beans.size(); row++) {
                            if (shi <= row) {
                                for (int value = 0; value < beans.get(row).prop_values.size(); value++) {
                                    TextView textView = (TextView) rows.findViewWithTag(row * 1000 + value);
                                    textView.setTextColor(Color.parseColor("#c2c6d2"));
                                    textView.setBackgroundResource(R.drawable.padgrary1);
                                    if (shi < row) {
                                        textView.setEnabled(false);
                                    }
                                }
                            }

                        }


                        // In the next row only values that appear at position shi+1 in some
                        // still-matching SKU are re-enabled, so no combination without a SKU can
                        // be reached.
                        if ((shi + 1) < beans.size()) {
                            for (int value = 0; value < beans.get(shi + 1).prop_values.size(); value++) {
                                TextView textView = (TextView) rows.findViewWithTag(((shi + 1) * 1000) + value);
                                textView.setEnabled(false);
                                for (int m = 0; m < allchickbean.size(); m++) {
                                    if (textView.getText().toString().equals(allchickbean.get(m).sku_props.get(shi + 1).vname)) {
                                        textView.setTextColor(Color.parseColor("#666666"));
                                        textView.setBackgroundResource(R.drawable.paddinggray);
                                        textView.setEnabled(true);

                                    }
                                }

                            }
                        }
                        // The clicked button turns red after the restyling above, which had grayed
                        // it along with the rest of its row.
                        TextView tv = (TextView) rows.findViewWithTag(v.getTag());
                        tv.setTextColor(Color.parseColor("#ff0000"));
                        tv.setBackgroundResource(R.drawable.paddingred);


                        // The confirm button is enabled only once every row has a choice, which is
                        // when findSku() can match a full SKU.
                        if (moreBean.size() == beans.size()) {
                            long currentTime = System.currentTimeMillis() / 1000;

                            // A SKU counts as in an active sale only when on_sale is set, stock is
                            // above 0 and sale_end is later than now in seconds.
                            if (findSku(getallbeans, moreBean).sku.on_sale&&findSku(getallbeans, moreBean).sku.quantity>0&&findSku(getallbeans, moreBean).sku.sale_end>currentTime) {
                                cccun.setText("库存:"+findSku(getallbeans,moreBean).sku.quantity+"台");
                                price.setText("¥" + findSku(getallbeans, moreBean).sku.discount_price);
                                Lin_kc.setVisibility(View.VISIBLE);
                                // Caps the quantity at this SKU's stock.
                                nums=findSku(getallbeans,moreBean).sku.quantity;
                                Log.i("endtime",""+findSku(getallbeans,moreBean).sku.sale_end);
                                // The countdown takes milliseconds: a sale_end 90 seconds ahead
                                // gives 90000.
                                long time=(findSku(getallbeans,moreBean).sku.sale_end-currentTime)*1000;
                                CDview.start(time);
                                carnum=1;
                                count.setText(""+carnum);

                            } else {

                                // Outside an active sale the stock line and countdown are hidden,
                                // the limit returns to 10000 and the regular shop_price is shown.
                                carnum=1;
                                nums=10000;
                                count.setText(""+carnum);
                                Lin_kc.setVisibility(View.GONE);
                                price.setText("¥" + findSku(getallbeans, moreBean).sku.shop_price);
                            }
                            queding.setEnabled(true);

                            // Replaces the product-wide sold count set by getfcars with the chosen
                            // SKU's figure.
                            kucun.setText("(已成交" + findSku(getallbeans, moreBean).sku.sold_num + "台)");
                            queding.setBackgroundResource(R.drawable.padgry);

                        } else {
                            // A click on an earlier row shortens the selection, so the button goes
                            // back to disabled and gray.
                            queding.setEnabled(false);

                            queding.setBackgroundResource(R.drawable.padgray11);


                        }


                    }

                });
                gridLayout.addView(viewben);
            }
            rows.addView(itemView);
        }
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Shows the popup at the bottom of the parent's window; focus and outside touch are set after
     * showing, so update() is needed to apply them.
     */
    public void showAsDropDown(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();


    }

    /**
     * Relies on setUp() having created popupWindow.
     */
    public void dissmiss() {
        popupWindow.dismiss();
    }

    public boolean isshow() {
        return popupWindow.isShowing();
    }

    /**
     * Returns the first SKU whose props all equal the choices at the same index, or null when none
     * matches or a SKU has no props. moreBean is indexed by prop position, so it must hold at
     * least as many entries as each SKU reached has props.
     */
    private skus_ext_get_allBean findSku(ArrayList<skus_ext_get_allBean> getallbeans, ArrayList<Sku_props_extBean.PropValuesEntity> moreBean) {
        skus_ext_get_allBean be = null;

        for (int i = 0; i < getallbeans.size(); i++) {
            int Tag = 0;
            for (int j = 0; j < getallbeans.get(i).sku_props.size(); j++) {
                if (moreBean.get(j).value.equals(getallbeans.get(i).sku_props.get(j).vname)) {
                    Tag++;
                    // A full match is reached when the running count equals the SKU's prop count;
                    // a mismatch breaks early and leaves the count short.
                    if (Tag == getallbeans.get(i).sku_props.size()) {
                        be = getallbeans.get(i);
                        break;
                    }
                } else {
                    break;
                }
            }
            if (be!=null) {
              return be;}

        }
        return be;
    }

    /**
     * Returns a list parallel to getallbeans: each slot holds that SKU when all its props match
     * the choices, otherwise a new empty skus_ext_get_allBean, so the result has
     * getallbeans.size() entries.
     */
    private ArrayList<skus_ext_get_allBean> matchEachSku(ArrayList<skus_ext_get_allBean> getallbeans, ArrayList<Sku_props_extBean.PropValuesEntity> moreBean) {
        ArrayList<skus_ext_get_allBean> be = new ArrayList<>();

        for (int i = 0; i < getallbeans.size(); i++) {
            int Tag = 0;
            skus_ext_get_allBean bean11=new skus_ext_get_allBean();
            for (int j = 0; j < getallbeans.get(i).sku_props.size(); j++) {
                if (moreBean.get(j).value.equals(getallbeans.get(i).sku_props.get(j).vname)) {
                    Tag++;
                    if (Tag == getallbeans.get(i).sku_props.size()) {
                        bean11 = getallbeans.get(i);
                        break;
                    }
                } else {
                    break;
                }
            }
            be.add(bean11);
        }
        return be;
    }


    /**
     * Posts the chosen SKU and quantity with the token to the cart endpoint and shows a toast when
     * the reply reports success.
     */
    private class addcart extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a msg of exactly success shows the toast; any other reply stays silent.
            if (Success.equals("success")) {
                Toast.makeText(context, "该物品已加入购物车",
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = context.getString(R.string.url) + "/api/app/mall/cart_add";

            // Reads ben and carnum when the task runs, not when it was queued.
            InputStream instream = HttpPostGet.Cart(uriAPI, Token, ben.sku.product_id, ben.sku.id,carnum);
            if (instream != null) {
                try {
                    // The whole body is read as UTF-8 into one string before parsing; dropping
                    // line breaks does not affect JSON parsing.
                    InputStreamReader isr = new InputStreamReader(instream, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    StringBuilder builder = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    isr.close();
                        JSONObject jo = new JSONObject(builder.toString());
                        // The status sits in error.msg; a missing key throws JSONException, which
                        // is caught and leaves Success unchanged.
                        JSONObject obj2 = jo.getJSONObject("error");
                        Success = obj2.getString("msg");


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
     * Downloads the bitmap at imgUrl on a background thread and sets it on the image view if the
     * download returned one.
     */
    private class getImage extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPostExecute(Void aVoid) {

            if(bitmap!=null){
                image.setImageBitmap(bitmap);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            bitmap=HttpPostGet.getHttpBitmap(imgUrl);

            return null;
        }
    }

    /**
     * Fetches product details by Product_id in the background; on the UI thread it shows the sold
     * count and loads the main image with Glide, showing a placeholder while loading.
     */
    private class getfcars extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            // A failed request or parse leaves carbean null and the views untouched.
            if(carbean!=null){
                kucun.setText("(已成交" + carbean.sold_num + "台)");


                Glide.with(context)
                        .load(carbean.main_img)
                        .crossFade()
                        .placeholder(R.drawable.load)
                        .into(image);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The product id is sent in the query string.
            String uriAPI = context.getString(R.string.url) + "/api/app/mall/product_ext_get"+"?id="+Product_id;
            InputStream stream = HttpPostGet.PostMan(uriAPI);
            if (stream != null) {
                carbean= CarsParser.getidcar(stream);

            }
            return null;
        }
    }


}
