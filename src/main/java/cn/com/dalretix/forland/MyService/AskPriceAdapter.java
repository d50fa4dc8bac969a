/*
 * Lists the user's price enquiries with their location, creation time and replied state. Each
 * row's car name and picture come from a per-adapter cache of products keyed by product_id. A row
 * whose product is missing shows a blank name and the loading drawable, and the first time that id
 * is seen it triggers getCar. getCar posts a Volley request with the x-token header; on success it
 * stores the parsed product and calls notifyDataSetChanged, so the list redraws with the name and
 * image. Entries are only ever added to the cache, never removed.
 */
package cn.com.dalretix.forland.MyService;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.ProductEnquiryBean;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 我的询底价列表。每行的车名和图片按 product_id 取一次产品，取到后记下并刷新列表。
 */
public class AskPriceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ProductEnquiryBean> list;
    private Context context;
    private String Token;
    private RequestQueue mQueue;
    /**
     * 已取到的产品，按 product_id；正在请求的 id 也先占位，免得重复请求。
     */
    private HashMap<Integer, ProductcenterproductsBean> products = new HashMap<>();

    public AskPriceAdapter(Context context, ArrayList<ProductEnquiryBean> list, String Token) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.Token = Token;
        this.mQueue = Volley.newRequestQueue(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductEnquiryBean bean = list.get(position);
        if (convertView == null) {
            // Inflating with the parent and false applies the row layout's params without
            // attaching it, leaving the ListView to attach the row itself.
            convertView = inflater.inflate(R.layout.listview_askprice_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView location = (TextView) convertView.findViewById(R.id.location);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView state = (TextView) convertView.findViewById(R.id.state);
        location.setText(bean.location);
        // created holds seconds; the cast makes the multiplication run in long arithmetic, so
        // 1500000000 seconds becomes 1500000000000 milliseconds without int overflow.
        time.setText(getFormatedDateTime((long) bean.created * 1000));
        if (bean.replied) {
            state.setText("已回复");
        } else {
            state.setText("未回复");
        }
        ProductcenterproductsBean product = products.get(bean.product_id);
        // A fetched product without a name, or an id still in flight and mapped to null, falls
        // through to the placeholder branch.
        if (product != null && product.name != null) {
            name.setText("车名:" + product.name);
            Glide.with(context).load(product.main_img).crossFade().placeholder(R.drawable.load).into(image);
        } else {
            name.setText("");
            image.setImageResource(R.drawable.load);
            // containsKey tells "never requested" apart from "requested, reply pending or failed",
            // since both give null from get. Only the first case starts a request, so a failed
            // fetch is not retried while this adapter lives.
            if (!products.containsKey(bean.product_id)) {
                getCar(bean.product_id);
            }
        }
        return convertView;
    }

    private void getCar(final int id) {
        products.put(id, null);
        // The product id is passed in the query string of the POST URL.
        String uriAPI = context.getString(R.string.url) + "/api/app/mall/productcenter_product_get?id=" + id;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The nested "productcenter_product" object is read back as a string
                            // and handed to Gson. If that object is missing or malformed, the
                            // exception is printed and the id keeps its null entry.
                            ProductcenterproductsBean bean = new Gson().fromJson(jsonObject.getString("productcenter_product"), new TypeToken<ProductcenterproductsBean>() {
                            }.getType());
                            products.put(id, bean);
                            // Volley delivers responses on the main thread, so the map update and
                            // the redraw both happen on the UI thread.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("x-token", Token);
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }

    private static String getFormatedDateTime(long dateTime) {
        // A formatter is built on each call because SimpleDateFormat is not thread-safe, which
        // keeps this static helper free of shared state.
        SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        localFormater.setTimeZone(TimeZone.getDefault());
        return localFormater.format(new Date(dateTime));
    }
}
