/*
 * Binds favourited cars to list rows and lets the user act on each one. getView fills a row from a
 * Product_favorites_extBean, loading the main image with Glide and setting the price, name and
 * deposit text. Tapping a row's detail view either opens CarDetailActivity with the bean or asks
 * whether to drop the favourite. Confirming calls del, which posts the delete with the stored
 * token and, on a "success" reply, removes the bean from the list and refreshes. The list is the
 * caller's own object, so removals show there too.
 */
package cn.com.dalretix.forland.favorite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonView.AsyncImageLoader;
import cn.com.dalretix.forland.Model.Product_favorites_extBean;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.mall.CarDetailActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritecarAdapter extends BaseAdapter {
    private AsyncImageLoader imageLoader;
    private SharedPreferences UserToken;
    private String Token;
    ArrayList<Product_favorites_extBean> list ;
    private LayoutInflater inflater;
    private Context context;
    private static Handler listRefreshHandler=new Handler();//定义一个只能运行在UI线程的消息
    /**
     * Every field is set only when context is non-null. getCount, getView and del read list,
     * inflater and context, so a non-null context is required. Token falls back to "Yes" when no
     * token is saved.
     */
    public FavoritecarAdapter(Context context , ArrayList<Product_favorites_extBean> list ){
        if (context != null) {
            UserToken = context.getSharedPreferences("UserToken",Context.MODE_PRIVATE);
            Token = UserToken.getString("Token", "Yes");
            inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
            imageLoader = new AsyncImageLoader(context);
        }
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

    /**
     * Only the image view is cached; the text views are looked up again on every getView call.
     */
    class ViewHolder{
        ImageView img;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Product_favorites_extBean bean = list.get(position);
        ViewHolder holder ;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_favoritecar_item,null);
            holder.img = (ImageView) convertView.findViewById(R.id.carimage);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgUrl = bean.product_main_img;
        // Glide is bound to the adapter's context. The loading drawable shows until the image
        // arrives, and a recycled row's earlier load is replaced by this one.
        Glide.with(context)
                .load(imgUrl)
                .crossFade()
                .placeholder(R.drawable.loading)
                .into(holder.img);
        TextView yuanjia = (TextView) convertView.findViewById(R.id.yuanjia);
        // For a standard price of 100000 and a maximum of 120000 this reads "指导价:¥100000~¥120000".
        // The fields are concatenated as they are, with no number formatting.
        yuanjia.setText("指导价:¥"+bean.mastersku_stand_price + "~¥"+bean.mastersku_stand_price_max);
        TextView huodong = (TextView) convertView.findViewById(R.id.huodongjia);
        huodong.setText("活动价:¥"+bean.mastersku_shop_price);
        TextView textView = (TextView) convertView.findViewById(R.id.name);
        textView.setText(bean.product_name);
        // The activity price shows only when show_discount is exactly the string "true"; any other
        // value hides it. The field must not be null.
        if  (bean.show_discount.equals("true")){
            huodong.setVisibility(View.VISIBLE);
        }else{
            huodong.setVisibility(View.GONE);
        }
        TextView dingjin = (TextView) convertView.findViewById(R.id.dingjin);
        dingjin.setText(" 定金:¥"+bean.mastersku_deposit);
        TextView detail = (TextView) convertView.findViewById(R.id.detail);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // product_list decides between opening the detail screen and showing the dialog
                // that offers to remove the favourite.
                if (bean.product_list) {
                    Intent intent = new Intent(context, CarDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detaile", bean);
                    intent.putExtras(bundle);
                    // NEW_TASK lets startActivity work when the context passed in is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else {
                    new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("该商品已经下架")
                            .setContentText("确定将该商品移出收藏夹吗")
                            .setCancelText("否")
                            .setConfirmText("是")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The dialog is handed to del so that it closes only after the
                                    // server confirms the delete.
                                    del(bean,sDialog);
                                }
                            })
                            .show();
                }
            }
        });
        return convertView;
    }

    private void del(final Product_favorites_extBean bean, final SweetAlertDialog sweetAlertDialog){
        RequestQueue mQueue = Volley.newRequestQueue(context);
        // The favourite's id goes in the query string of the POST, and no body parameters are
        // sent.
        String uriAPI = context.getString(R.string.url) + "/api/app/mall/product_favorite_delete?id="+bean.product_favorite.id;
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must hold an "error" object whose "msg" is "success". A
                            // missing key throws a JSONException, which is only printed; any other
                            // msg leaves the list and the dialog unchanged.
                            JSONObject json = jsonObject.getJSONObject("error");
                            String Success = json.getString("msg");
                            if (Success != null && Success.equals("success")) {
                                // Volley delivers responses on the main thread, so the list can be
                                // changed and the rows refreshed here. remove takes out the first
                                // entry equal to bean.
                                list.remove(bean);
                                notifyDataSetChanged();
                                sweetAlertDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("x-token",Token);
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }
}
