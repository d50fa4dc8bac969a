/*
 * Lists the parameter entries of one product whose id comes from the "detail" argument.
 * onCreateView inflates the layout, hides the empty-list view and makes the list non-focusable. It
 * then calls getpropsjson, which POSTs through Volley and passes the JSON reply to the parser to
 * get Bind_propsBean entries. A non-null result is wrapped in a Bind_propsAdapter and set on the
 * list, but only while the fragment is attached. On a network error, the reply stored in the
 * queue's cache under the same URL is parsed instead.
 */
package cn.com.dalretix.forland.mall;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.ScrollListView;
import cn.com.dalretix.forland.Model.Bind_propsBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品参数列表
 */

public class CommodityAttributeFragment extends Fragment {
    private ScrollListView listView;
    private View rootview;
    private String productId;
    /**
     * Each successful parse overwrites this list, and a new adapter is built around it every time.
     */
    private ArrayList<Bind_propsBean> beans;
    private Bind_propsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            rootview = inflater.inflate(R.layout.layout_commodityattributefagment, container, false);
        }
        productId = getArguments().getString("detail");
        rootview.findViewById(R.id.nolist).setVisibility(View.GONE);
        listView = (ScrollListView) rootview.findViewById(R.id.listview);
        listView.setFocusable(false);
        getpropsjson();
        return rootview;
    }

    /**
     * Does the same fetch as an AsyncTask using the stream parser: the request and parse run in
     * the background, and onPostExecute sets the adapter under the same checks.
     */
    private class getBind_props extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The product id is appended on the next line when the request is made.
            String uriAPI = getString(R.string.url) + "/api/app/mall/product_ext_get?id=";
            InputStream inputStream = HttpPostGet.PostMan(uriAPI + productId);
            if (inputStream != null) {
                beans = CarsParser.getbind_props(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (beans != null && getActivity() != null) {
                adapter = new Bind_propsAdapter(getActivity(), beans);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * POSTs for the product and fills the list from the JSON. A new RequestQueue is created on
     * each call and stopped once the reply is handled. The response may arrive after the fragment is detached, hence the getActivity
     * checks before building the adapter.
     */
    private void getpropsjson() {
        // Final so that both listeners can use it, and the error path uses it as the cache key.
        final String uriAPI = getString(R.string.url) + "/api/app/mall/product_ext_get?id=" + productId;
        final RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue serves only this one request, so it is stopped as soon as the
                        // reply arrives.
                        mQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any exception from parsing is caught and logged below, which leaves
                            // the list as it was.
                            beans = CarsParser.getbind_propsJS(jsonObject);
                            if (beans != null && getActivity() != null) {
                                adapter = new Bind_propsAdapter(getActivity(), beans);
                                listView.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            Log.e("......", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 网络失败时使用缓存数据
                if (mQueue.getCache().get(uriAPI) != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(uriAPI).data).toString());
                        beans = CarsParser.getbind_propsJS(jsonObject);
                        if (beans != null && getActivity() != null) {
                            adapter = new Bind_propsAdapter(getActivity(), beans);
                            listView.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The queue is stopped whether or not the cache held an entry.
                mQueue.stop();
                Log.e("TAG", error.getMessage(), error);
            }

        });
        // Adding the request starts it, and Volley delivers both listeners on the main thread.
        mQueue.add(stringRequest);

    }
}
