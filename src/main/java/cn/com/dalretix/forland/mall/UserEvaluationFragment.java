/*
 * Shows the ratings of one product in a list. onCreateView reads the product id from the "detail"
 * argument and posts product_ratings_get through a Volley queue. The parsed list goes to a new
 * UserEvaluationAdapter, and the nolist view shows when that list is empty. On a request error,
 * any cached entry stored under the same URL is parsed and shown the same way.
 */
package cn.com.dalretix.forland.mall;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dalretix.forland.CommonView.ScrollListView;
import cn.com.dalretix.forland.Model.RatingBean;
import cn.com.dalretix.forland.Parser.CarsParser;
import cn.com.dalretix.forland.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户评价
 */
public class UserEvaluationFragment extends Fragment {
    /**
     * Product id from the "detail" argument, appended as the id query value.
     */
    private String productId;
    private ScrollListView listView;
    private UserEvaluationAdapter adapter;
    private ArrayList<RatingBean> beans;
    private View rootview;
    /**
     * Kept in a field so the error listener can read its cache and onDestroyView can stop it.
     */
    RequestQueue mQueue;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity()!=null) {
            rootview = inflater.inflate(R.layout.layout_commodityattributefagment, container, false);
        }
        // The arguments must carry "detail"; a missing key puts "null" into the URL.
        productId=getArguments().getString("detail");
        listView = (ScrollListView) rootview.findViewById(R.id.listview);
        listView.setFocusable(false);
        getratingjson();
        return rootview;
    }
    private void getratingjson() {
        //1)请求地址uriAPI
        String uriAPI = getString(R.string.url)+"/api/app/mall/product_ratings_get?id="+productId;
        //2创建请求
        mQueue= Volley.newRequestQueue(getActivity());
        //3 发送请求
        StringRequest stringRequest = new StringRequest( Request.Method.POST, uriAPI,
                new  Response.Listener<String>() {
                    @Override
                    public void  onResponse(String response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            beans = CarsParser.getRatingJS(jsonObject);
                            // A null result leaves the list and nolist untouched. An empty list
                            // shows nolist and still sets an empty adapter.
                            if (beans !=null){
                                if (beans.size()==0){
                                    rootview.findViewById(R.id.nolist).setVisibility(View.VISIBLE);
                                }else {
                                    rootview.findViewById(R.id.nolist).setVisibility(View.GONE);
                                }
                                adapter = new UserEvaluationAdapter(getActivity(),beans);
                                listView.setAdapter(adapter);
                            }
                        }catch(Exception e){
                            Log.e("......", e.toString());

                        }
                    }
                }, new  Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Looks up the cache under the request URL, so a failed request can still show
                // earlier data.
                if (mQueue.getCache().get(uriAPI) != null) {
                    try {
                        // The cached bytes are decoded with the platform default charset before
                        // parsing.
                        JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(uriAPI).data).toString());
                        beans = CarsParser.getRatingJS(jsonObject);
                        if (beans !=null){
                            if (beans.size()==0){
                                rootview.findViewById(R.id.nolist).setVisibility(View.VISIBLE);
                            }else {
                                rootview.findViewById(R.id.nolist).setVisibility(View.GONE);
                            }
                            adapter = new UserEvaluationAdapter(getActivity(),beans);
                            listView.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Logged whether or not cached data was shown.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(stringRequest);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue is made anew with each view, so it goes with the view.
        mQueue.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
