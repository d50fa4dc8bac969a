/*
 * Shows the mall's product list in a pull-to-refresh list and a drop-down filter popup whose two
 * tabs switch between product lines and categories. onCreateView shows a progress dialog, requests
 * the default product list through getcarjson, and then builds the popup; building the popup also
 * starts getjson to load the product lines. Each network request uses its own Volley queue. On a
 * network error, each request falls back to that queue's cached reply for the same URL. The fields
 * uriAPI, ListTag, beanlines and beantags are shared by the tab clicks, the popup item clicks and
 * the request callbacks, so ListTag has to match whichever list the popup adapter holds. The cart
 * icon reads the stored token on each click to choose between the login screen and the cart.
 */
package cn.com.dalretix.forland.mall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.pull.XListView;
import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.Model.product_lineBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.ShopingCart.ShopingCartActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the XListView listener in onCreateView; only pull-to-refresh does work,
 * because loading more is turned off there.
 */
public class MallFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Read from the UserToken preferences with "Yes" as the default, so an empty string and "Yes"
     * both mean no logged-in user.
     */
    private String Token;
    private ImageView shop;
    private SharedPreferences UserToken;
    private SweetAlertDialog dialog; // 等待对话框

    private MaterialIconView item;
    /**
     * Built by showPopupWindow at the end of onCreateView; the item icon and the first two tabs
     * show it anchored under item.
     */
    PopupWindow popupWindow;
    private View rootView;

    private TextView t1, t2, t3;
    private XListView carListView;
    private CarListAdapter adapter;
    private ListView listView;
    private popListViewAdapter popListViewAdapter;
    /**
     * Last parsed product list; it is replaced on each successful parse and left as it was when
     * the parser returns null.
     */
    private ArrayList<CarsBean> beans;
    /**
     * Product lines loaded by getjson; popup item positions index into it while ListTag is true.
     */
    private ArrayList<product_lineBean> beanlines;
    /**
     * Categories, fetched by gettagjson the first time the second tab is opened with none loaded;
     * popup item positions index into it while ListTag is false.
     */
    private ArrayList<product_lineBean> beantags;
    private Boolean ListTag = true;//用来标识listview显示的是品类还是商品线
    private String VTag = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.layout_mallfragment, container, false);

        carListView = (XListView) rootView.findViewById(R.id.carlistview);

        shop = (ImageView) rootView.findViewById(R.id.f);
        UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        //刚开始加载时默认加载商品列表
        uriAPI = getString(R.string.url) + "/api/app/mall/product_mastersku_get_all?order=-priority&where=%7B%22list%22%3Atrue%7D";
        // The dialog must exist before getcarjson runs, since every callback of getcarjson calls
        // dialog.isShowing().
        getDialog();
        item = (MaterialIconView) rootView.findViewById(R.id.item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the filter popup directly below the icon.
                popupWindow.showAsDropDown(item);
            }
        });
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read again on each click, so a login finished after this fragment
                // was created is picked up.
                UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
                Token = UserToken.getString("Token", "Yes");
                Intent intent;
                if (Token.equals("")||Token.equals("Yes")){
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    // Passes 0 as the enter animation and push_bottom1_in as the exit animation
                    // for this transition.
                    getActivity().overridePendingTransition(0, R.anim.push_bottom1_in);
                }else {
                    intent=new Intent(getActivity(), ShopingCartActivity.class);
                    startActivity(intent);
                }
            }
        });
        carListView.setXListViewListener(this);
        // Only pull-down refresh is enabled, which matches the empty onLoadMore.
        carListView.setPullLoadEnable(false);
        // The product request is sent before the popup is built, so the product list and the
        // product line list load at the same time.
        getcarjson(uriAPI);
        showPopupWindow();
        return rootView;
    }

    /**
     * URL of the current product query; refresh, popup items and the third tab overwrite it, and
     * getcars reads it as well.
     */
    String uriAPI;

    //刷新回调
    @Override
    public void onRefresh() {
        // A refresh always goes back to the default filtered query, so it drops any product line
        // or category picked in the popup.
        uriAPI = getString(R.string.url) + "/api/app/mall/product_mastersku_get_all?order=-priority&where=%7B%22list%22%3Atrue%7D";
        getcarjson(uriAPI);
    }


    //加载回调
    @Override
    public void onLoadMore() {
    }

    //加载完成回调
    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        // Called at the end of getcarjson's reply and error handling, so the header stops
        // spinning; the formatted current time is shown as the last refresh time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currTime = sdf.format(new java.util.Date());
        carListView.stopRefresh();
        carListView.stopLoadMore();
        carListView.setRefreshTime(currTime);
    }

    /**
     * 向后台请求数据
     */
    private void getcarjson(String uriAPI) {
        // Each call creates its own queue, stopped once its reply is handled. The error listener
        // reads the cache through this same queue, keyed by the same uriAPI.
        final RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        // A POST with no body; all query parameters travel in the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Each call made its own queue, so it is stopped as soon as its one reply
                        // arrives.
                        mQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // When the parser returns null, the adapter and the list are left
                            // showing the previous products.
                            beans = CarsParser.getCarbean(jsonObject);
                            if (beans!=null){
                                // A new adapter is built for each result instead of updating the
                                // old one.
                                adapter = new CarListAdapter(getActivity(), beans);//设置适配器以及传值进适配器
                                carListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                            // The guard is needed because the dialog is shown only once, at
                            // creation; later refreshes find it already dismissed.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            onLoad();
                        } catch (Exception e) {
                            Log.e("......", e.toString());
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            onLoad();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error, the list falls back to the last cached response for
                        // this exact URL, if there is one. Without a cached entry nothing is
                        // redrawn, and the user is told.
                        if(mQueue.getCache().get(uriAPI) != null){
                            try {
                                //获取缓存数据
                                JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(uriAPI).data).toString());
                                beans = CarsParser.getCarbean(jsonObject);
                                if (beans!=null){
                                    adapter = new CarListAdapter(getActivity(), beans);//设置适配器以及传值进适配器
                                    carListView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                onLoad();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                onLoad();
                            }
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            onLoad();
                            // The toast is shown only when there is no cached copy to fall back
                            // on.
                            Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                        }
                        mQueue.stop();
                        Log.e("TAG", error.getMessage(), error);
                    }
                }
        );
        mQueue.add(stringRequest);

    }

    /**
     * 展示分类
     */
    private void showPopupWindow() {
        // Inflated with a null parent because the view becomes the content of a PopupWindow rather
        // than part of a layout.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_popline, null);
        listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setBackgroundColor(Color.parseColor("#f1f1f1"));

        // The adapter starts empty; getjson fills it once the product lines arrive.
        popListViewAdapter = new popListViewAdapter(getActivity());//设置适配器
        listView.setAdapter(popListViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListTag decides which list the tapped position is looked up in, so it has to
                // match the list the adapter is showing.
                if (ListTag) {
                    product_lineBean bean = beanlines.get(position);
                    // Builds a JSON where-filter and URL-encodes it for the query string; for id
                    // 7, {"product_line_id":"7"} becomes %7B%22product_line_id%22%3A%227%22%7D.
                    String line = "{\"product_line_id\":\"" + bean.id + "\"}";
                    try {
                        // If encoding threw, the unencoded JSON would be appended as it is.
                        line = URLEncoder.encode(line, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    uriAPI = getString(R.string.url) + "/api/app/mall/product_mastersku_get_all?order=-priority&where=" + line;
                    getcarjson(uriAPI);
                    popupWindow.dismiss();
                } else {
                    product_lineBean bean = beantags.get(position);
                    // Categories filter on the key cid instead of product_line_id.
                    String line = "{\"cid\":\"" + bean.id + "\"}";
                    try {
                        line = URLEncoder.encode(line, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    uriAPI = getString(R.string.url) + "/api/app/mall/product_mastersku_get_all?order=-priority&where=" + line;
                    getcarjson(uriAPI);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
        // Product lines start loading here, before the popup is first shown.
        getjson();

        // The first tab starts out highlighted, which matches ListTag's initial value of true.
        t1 = (TextView) contentView.findViewById(R.id.te1);
        t1.setBackgroundColor(Color.parseColor("#F1F1f1"));
        t1.setOnClickListener(new myclick());
        t1.setTextColor(Color.parseColor("#ff0000"));

        t2 = (TextView) contentView.findViewById(R.id.te2);
        t2.setBackgroundColor(Color.parseColor("#FFFFFF"));
        t2.setOnClickListener(new myclick());

        t3 = (TextView) contentView.findViewById(R.id.te3);
        t3.setOnClickListener(new myclick());
        // The final true makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置背景颜色
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置可以获取焦点
        popupWindow.setFocusable(true);
        // 设置点击外部可关闭PopupWindow
        popupWindow.setOutsideTouchable(true);
        /**
         * 设置popupWindow消失监听
         *
         */
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 向后台请求数据
     */
    private void getjson() {
        // Asks for every product line, with no filter.
        String url = getString(R.string.url) + "/api/app/mall/product_line_get_all";

        final RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mQueue.stop();
                        // beanlines is reset before parsing, so a parse that fails before the Gson
                        // step leaves it as an empty list rather than null.
                        beanlines = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("product_lines");//获取返回data中对象中具体的一项
                            Gson gson = new Gson();
                            // The TypeToken subclass carries the generic List<product_lineBean>
                            // type, which Gson needs to build the list elements.
                            beanlines = gson.fromJson(info, new TypeToken<List<product_lineBean>>() {
                            }.getType());//解析json数据为bean类型
                            popListViewAdapter.getData(beanlines);
                            popListViewAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e("......", e.toString());
                        }
                    }
                },
                //请求后台数据异常回调
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With no cached entry, nothing changes and no message is shown, unlike
                        // getcarjson.
                        if(mQueue.getCache().get(url) != null){
                            try {
                                //获取缓存数据
                                JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data).toString());
                                String info = jsonObject.getString("product_lines");//获取返回data中对象中具体的一项
                                Gson gson = new Gson();
                                beanlines = gson.fromJson(info, new TypeToken<List<product_lineBean>>() {
                                }.getType());//解析json数据为bean类型
                                popListViewAdapter.getData(beanlines);
                                popListViewAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mQueue.stop();
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
        mQueue.add(stringRequest);
    }

    /**
     * 向后台请求数据
     */
    private void gettagjson() {
        // Asks for every category, with no filter.
        String url = getString(R.string.url) + "/api/app/mall/category_get_all";
        final RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mQueue.stop();
                        // Reset before parsing for the same reason as beanlines in getjson.
                        beantags = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("categories");//获取返回data中对象中具体的一项
                            Gson gson = new Gson();
                            beantags = gson.fromJson(info, new TypeToken<List<product_lineBean>>() {
                            }.getType());//解析json数据为bean类型
                            popListViewAdapter.getData(beantags);
                            popListViewAdapter.notifyDataSetChanged();
                            // The list is enabled again only here, after the categories are in the
                            // adapter, which ends the disabled state set by the second tab.
                            ListTag = false;
                            listView.setEnabled(true);
                        } catch (Exception e) {
                            Log.e("......", e.toString());
                        }
                    }
                },
                //请求后台数据异常回调
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With no cached entry, the list stays disabled until the first tab
                        // enables it again.
                        if(mQueue.getCache().get(url) != null){
                            try {
                                //获取缓存数据
                                JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data).toString());
                                String info = jsonObject.getString("categories");//获取返回data中对象中具体的一项
                                Gson gson = new Gson();
                                beantags = gson.fromJson(info, new TypeToken<List<product_lineBean>>() {
                                }.getType());//解析json数据为bean类型
                                popListViewAdapter.getData(beantags);
                                popListViewAdapter.notifyDataSetChanged();
                                listView.setEnabled(true);
                                ListTag = false;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mQueue.stop();
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
        mQueue.add(stringRequest);
    }

    /**
     * Each tab gets its own instance, and the view id chooses the branch.
     */
    private class myclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.te1:
                    // The selected tab gets the light grey background and red text, and the other
                    // tab gets white with grey text.
                    t1.setBackgroundColor(Color.parseColor("#f1f1f1"));
                    t2.setBackgroundColor(Color.parseColor("#ffffff"));
                    t1.setTextColor(Color.parseColor("#ff0000"));
                    t2.setTextColor(Color.parseColor("#666666"));
                    popupWindow.showAsDropDown(item);
                    // Reuses the product lines that were already loaded; no request is sent.
                    popListViewAdapter.getData(beanlines);
                    popListViewAdapter.notifyDataSetChanged();
                    // ListTag is set together with the data swap, so item clicks index beanlines,
                    // which the list takes again even if a failed category load left it disabled.
                    ListTag = true;
                    listView.setEnabled(true);
                    break;
                case R.id.te2:
                    t1.setBackgroundColor(Color.parseColor("#ffffff"));
                    t2.setBackgroundColor(Color.parseColor("#f1f1f1"));
                    t1.setTextColor(Color.parseColor("#666666"));
                    t2.setTextColor(Color.parseColor("#ff0000"));
                    popupWindow.showAsDropDown(item);
                    //假如适配器中有数据就不用再去请求网络了，没有就去请求网络获取数据并设置给适配器
                    if (beantags == null || beantags.size() == 0) {
                        // Disabled during the load because ListTag is set false below before
                        // beantags is filled, and a tap then would index an empty or null list.
                        listView.setEnabled(false);
                        gettagjson();
                    } else {
                        popListViewAdapter.getData(beantags);
                        popListViewAdapter.notifyDataSetChanged();
                        ListTag = false;
                    }
                    // ListTag is false on both branches of the check above.
                    ListTag = false;
                    break;
                case R.id.te3:
                    // Unlike the default and refresh URL, this query has no where parameter at
                    // all.
                    uriAPI = getString(R.string.url) + "/api/app/mall/product_mastersku_get_all?order=-priority";
                    getcarjson(uriAPI);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * 异步加载商品数据
     */
    private class getcars extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the main thread after doInBackground, so it may touch the list view; it shows
         * whatever doInBackground stored in beans.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            //防止出现空指针异常

            if (beans!=null){
                adapter = new CarListAdapter(getActivity(), beans);//设置适配器以及传值进适配器
                carListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            onLoad();


        }

        @Override
        protected Void doInBackground(Void... voids) {
            InputStream inputStream = HttpPostGet.PostMan(uriAPI);//获取网络数据
            // A null stream leaves beans as it was, so onPostExecute shows the previous list
            // again.
            if (inputStream != null) {
                beans = CarsParser.getlist(inputStream);
            }
            return null;
        }

    }

    /**
     * dialog弹出框
     */
    private void getDialog() {
        // A spinner dialog that is shown as soon as it is built and dismissed by the first
        // getcarjson callback.
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Loading");
        dialog.show();
    }
}
