/*
 * Runs the shopping cart screen in two modes kept in TagInt: 0 for checkout, where selected lines
 * and their deposit total lead to the order screen, and 1 for delete, where selected lines are
 * removed on the server. getcars loads the cart into arrayList, builds the adapter for the current
 * mode and installs the edit toggle that switches modes, so that toggle does nothing until the
 * first load ends. The selection lives in shoplist and the running total in money. ClickShopCart
 * events and the select-all checkbox change both, and a mode switch clears them.
 */
package cn.com.dalretix.forland.ShopingCart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.cart_ext_get_allbean;
import cn.com.dalretix.forland.Parser.ShoppingCartParser;
import cn.com.dalretix.forland.Parser.loginParser;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.mall.EventCenter;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ShopingCartActivity extends Activity {
    private View rootView;
    private ListView listView;
    private TextView textView;
    private CheckBox checkBox;
    private TextView all_ss;
    /**
     * Selected lines: in checkout mode they are sent on to the order screen, in delete mode they
     * are deleted.
     */
    private ArrayList<cart_ext_get_allbean> shoplist;
    private String Token;
    private SharedPreferences UserToken;
    private ArrayList<cart_ext_get_allbean> arrayList;
    /**
     * Sum of sku_deposit times product_num over the selection, shown rounded half up to two
     * places.
     */
    private double money=0.00;
    private Boolean Tag=false;
    /**
     * 0 is checkout mode and 1 is delete mode; it is passed to each new adapter and flipped only
     * by the edit toggle.
     */
    private int TagInt=0;
    private ShopingCartAdapter adapter;
    private ImageView back;
    private TextView bianji;
    private TextView next;
    private String success;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shopingcart);
        EventBus.getDefault().register(this);
        UserToken=getSharedPreferences("UserToken",MODE_PRIVATE);
        Token=UserToken.getString("Token","Yes");
        arrayList=new ArrayList<cart_ext_get_allbean>();
        shoplist=new ArrayList<cart_ext_get_allbean>();
        bianji=(TextView)findViewById(R.id.bianji);
        back=(ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next=(TextView)findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In checkout mode every selected line is checked in list order, and the first one
                // that fails stops the whole checkout with a toast.
                if(TagInt==0){
                    if(shoplist.size()==0){
                        Toast.makeText(ShopingCartActivity.this,"请选择车辆",Toast.LENGTH_SHORT).show();
                    }else{
                        for(int i=0;i<shoplist.size();i++){
                            cart_ext_get_allbean bean = shoplist.get(i);
                            if(shoplist.get(i).sku_on_sale){
                                // sku_sale_end is compared in seconds, so the current time is cut
                                // to whole seconds; a sale ending at 1000 is over when now is
                                // 1200.
                                long time=System.currentTimeMillis() / 1000;
                                if(bean.sku_sale_end<time){
                                    Toast.makeText(ShopingCartActivity.this,bean.product_name+"优惠活动已结束",Toast.LENGTH_LONG).show();
                                    return;
                                }else{
                                    // A stock of 2 against a quantity of 3 blocks checkout; equal
                                    // values pass.
                                    if(bean.sku_quantity<bean.cart.product_num){
                                        Toast.makeText(ShopingCartActivity.this,bean.product_name+"库存不足",Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }else{
                                // Lines not on sale get only the stock check.
                                if(bean.sku_quantity<bean.cart.product_num){
                                    Toast.makeText(ShopingCartActivity.this,bean.product_name+"库存不足",Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                        Intent intent=new Intent(ShopingCartActivity.this,ShopCartOrderActivity.class);
                        Bundle bundle=new Bundle();
                        // The whole selection goes to the order screen as one Serializable extra
                        // under "arraylist".
                        bundle.putSerializable("arraylist",shoplist);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }else{
                    if(shoplist.size()==0){
                        Toast.makeText(ShopingCartActivity.this,"请选择车辆",Toast.LENGTH_SHORT).show();
                    }else{
                        // Delete mode hands the current selection to detal.
                        new detal().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }

                }
            }
        });
        listView=(ListView)findViewById(R.id.shoplistview);
        textView=(TextView)findViewById(R.id.money);
        checkBox=(CheckBox)findViewById(R.id.all_checkbox);
        all_ss=(TextView)findViewById(R.id.all_ss);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Tag=true;
                    // Select-all rebuilds the selection from every loaded line and recomputes the
                    // total from zero, so earlier partial picks are not counted twice.
                    shoplist=new ArrayList<cart_ext_get_allbean>();
                    for(int i=0;i<arrayList.size();i++){
                        shoplist.add(arrayList.get(i));
                    }
                    money=0.0;
                    for(int i=0;i<shoplist.size();i++){
                        shoplist.get(i).isChoosed=true;
                        // Example: deposits of 100 at quantity 2 and 50 at quantity 1 give 250,
                        // shown as ¥250.00.
                        money+=shoplist.get(i).sku_deposit*shoplist.get(i).cart.product_num;
                    }
                    // The adapter exists only once the first getcars load has finished.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    textView.setText("¥"+new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP));
                }else{
                    // Unchecking marks every loaded line unselected, then empties the selection
                    // and zeroes the total.
                    Tag=false;
                    for(int i=0;i<arrayList.size();i++){
                        shoplist.add(arrayList.get(i));
                    }
                    for(int i=0;i<shoplist.size();i++){
                        shoplist.get(i).isChoosed=false;
                    }
                    money=0.0;
                    shoplist=new ArrayList<cart_ext_get_allbean>();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    textView.setText("¥"+new BigDecimal(0).setScale(2,BigDecimal.ROUND_HALF_UP));
                }
            }
        });
        new getcars().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching the activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
    /**
     * isSelectionChanged() true means a row's selection was toggled. False means its quantity
     * changed by one unit, and isAdded() says up or down.
     */
    public void onEventMainThread(EventCenter.ClickShopCart event){
        cart_ext_get_allbean beanshop=event.getbean();
        if(!event.isSelectionChanged()){
            // Quantity of an already selected item changed by one
            for(int i=0;i<shoplist.size();i++){
                // Lines are matched by sku_id, and a quantity change on a line outside the
                // selection leaves the total alone. With a deposit of 30, one step up adds 30.
                if(shoplist.get(i).cart.sku_id==event.getbean().cart.sku_id){
                    if(event.isAdded()){
                        money+=beanshop.sku_deposit;
                    }else{
                        money-=beanshop.sku_deposit;
                    }
                    break;
                }
            }
        }else{
            // A toggle moves the line's full value, deposit times current quantity, into or out of
            // the total; a deposit of 30 at quantity 2 moves 60.
            if(beanshop.isChoosed){
                money+=beanshop.sku_deposit*beanshop.cart.product_num;
                shoplist.add(beanshop);
            }else{
                money-=beanshop.sku_deposit*beanshop.cart.product_num;
                shoplist.remove(beanshop);
            }
        }
        // new BigDecimal(double) keeps the exact binary value, and setScale rounds it half up to
        // cents for display.
        textView.setText("¥"+new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP));
    }
    private class getcars extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/cart_ext_get_all";
            InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
            if (inputStream != null) {
                // Kept unchanged when no stream comes back, so the previous list is redrawn.
                arrayList = ShoppingCartParser.getlist(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (arrayList != null) {

                // Each load builds a new adapter with the current Tag and TagInt, which is how a
                // reload keeps the current mode.
                adapter = new ShopingCartAdapter(getApplication(), arrayList, Tag,Token,TagInt);
                listView.setAdapter(adapter);
                // The listener is set again on every load; each one replaces the last, so only one
                // is active.
                bianji.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving delete mode: clear every line's selection, show the total and
                        // its label, restore the next button and rebuild the adapter in mode 0.
                        if(TagInt==1){
                            for(int i=0;i<arrayList.size();i++){
                                arrayList.get(i).isChoosed=false;
                            }
                            shoplist=new ArrayList<cart_ext_get_allbean>();
                            checkBox.setChecked(false);
                            // setChecked(false) fires the checkbox listener only if the box was
                            // checked, so the total and its text are reset here as well.
                            textView.setText("¥ 0.00");
                            money=0.0;
                            textView.setVisibility(View.VISIBLE);
                            all_ss.setVisibility(View.VISIBLE);
                            next.setText("下一步");
                            next.setBackgroundColor(Color.parseColor("#03ABEC"));
                            adapter=new ShopingCartAdapter(getApplication(),arrayList,Tag,Token,0);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            TagInt=0;
                        }else if(TagInt==0){
                            // Entering delete mode: clear every line's selection, hide the total
                            // and its label, turn the button red and rebuild the adapter in mode
                            // 1.
                            for(int i=0;i<arrayList.size();i++){
                                arrayList.get(i).isChoosed=false;
                            }
                            checkBox.setChecked(false);
                            shoplist=new ArrayList<cart_ext_get_allbean>();
                            textView.setVisibility(View.GONE);
                            all_ss.setVisibility(View.GONE);
                            next.setBackgroundColor(Color.parseColor("#ff0000"));
                            adapter=new ShopingCartAdapter(getApplication(),arrayList,Tag,Token,1);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            next.setText("删除");
                            TagInt=1;

                        }

                    }
                });
            }
        }
    }
    private class detal extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            InputStream inputStream=null;
            // Only the response of the last delete request is checked
            for(int i=0;i<shoplist.size();i++){
                // One request per selected line, in selection order, keyed by the line's cart id.
                String uriAPI=getString(R.string.url)+"/api/app/mall/cart_delete?id="+shoplist.get(i).cart.id;
                inputStream= HttpPostGet.PostUser(uriAPI,Token);
            }
            if(inputStream!=null){
                success= loginParser.SuccessGetCode(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The deleted lines leave the selection. The reload builds its adapter with the current
            // TagInt, so the screen stays in delete mode.
            if("success".equals(success)){
                shoplist=new ArrayList<cart_ext_get_allbean>();
                new getcars().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }
}
