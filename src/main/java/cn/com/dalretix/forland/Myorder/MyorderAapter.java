/*
 * Binds each orderBean to a list row: the product image through Glide, the status label chosen by
 * order.status from the label list, price times quantity, the dealer name (hidden when empty), the
 * order number and the creation time. The action button depends on the status. Below 3 it offers
 * cancellation behind a confirmation dialog. At 4 it opens CommentActivity for rating. At 5 to 7
 * it opens CommentActivity again, which shows the stored rating when user_rated is set. Any other
 * status hides the button. A successful cancel posts UpdataEvent "updatacc", and MyOrderActivity
 * reloads the list when it receives it.
 */
package cn.com.dalretix.forland.Myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonView.AsyncImageLoader;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.Model.orderBean;
import cn.com.dalretix.forland.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyorderAapter extends BaseAdapter {
    private Context context;
    /**
     * Status labels supplied by MyOrderActivity; order.status is used as the index, so each status
     * must be within the list's size.
     */
    private ArrayList<String> value;
    ArrayList<orderBean> list;
    private String Token;
    private AsyncImageLoader imageLoader;
    private static Handler listRefreshHandler = new Handler();
    public MyorderAapter(Context context, ArrayList<orderBean> list, ArrayList<String> value,String Token) {
        this.context = context;
        this.value=value;
        this.list=list;
        imageLoader = new AsyncImageLoader(context);
        this.Token=Token;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Rows are read straight from list, both here in getView and in MyOrderActivity's item click
     * listener, so getItem and getItemId are not relied on.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
        // when no convertView is given.
        if (convertView == null) {
            holder = new ViewHolder();
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.listview_order_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.image);
                holder.zhuangtai = (TextView) convertView.findViewById(R.id.zhuangtai);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.dealer = (TextView) convertView.findViewById(R.id.dealer);
                holder.ddh = (TextView) convertView.findViewById(R.id.ddh);
                holder.sj = (TextView) convertView.findViewById(R.id.time);
                holder.button = (TextView) convertView.findViewById(R.id.button);
                holder.button.setText("....");
                convertView.setTag(holder);
        } else {
                holder = (ViewHolder) convertView.getTag();
        }

   final       orderBean bean = list.get(position);
        // An empty image URL skips the Glide load entirely.
        if (!bean.product_img.equals(""))
        {
            String imgUrl = bean.product_img;
            Glide.with(context)
                    .load(imgUrl)
                    .crossFade()
                    .placeholder(R.drawable.loading)//加载中图片
                    .into(holder.img);
        }
        // For example, status 4 shows value.get(4).
        holder.zhuangtai.setText(value.get(bean.order.status));
        holder.name.setText(bean.product_name);
        // Shows price and quantity together; price 200000 with num 2 gives "¥200000 X 2".
        holder.price.setText("¥"+bean.order.price+" X "+bean.order.num);
        holder.dealer.setText(bean.dealer_name);
        holder.ddh.setText(bean.order.order_no);
        // Visibility is set in both branches because a recycled row may still be hidden from an
        // earlier order.
        if (bean.dealer_name.equals(""))
        {
            holder.dealer.setVisibility(View.GONE);
        }
        else
        {
            holder.dealer.setVisibility(View.VISIBLE);
        }

        // created holds seconds as a string, and Date needs milliseconds; "1500000000" becomes
        // 1500000000000.
        holder.sj.setText(getFormatedDateTime(Long.parseLong(bean.order.created)*1000));
        // Status 3 and any status above 7 fall through to the last branch, which hides the button.
        // Each branch sets both the text and the visibility so that recycled rows are fully reset.
        if (bean.order.status<3)
        {
            holder.button.setText("取消订单");
            holder.button.setVisibility(View.VISIBLE);
        }
        else if (bean.order.status==4)
        {
            holder.button.setText("去评价");
            holder.button.setVisibility(View.VISIBLE);
        }
       else if (bean.order.status==5||bean.order.status==6||bean.order.status==7)
        {
            holder.button.setText("查看评价");
            holder.button.setVisibility(View.VISIBLE);
        }

        else
        {
            holder.button.setText("...");
            holder.button.setVisibility(View.GONE);
        }

         // Final copy of the holder so the anonymous listener can reach this row's button.
         final  ViewHolder holder1=holder;
        // A new listener is set on every bind and captures this row's bean, so a recycled button
        // acts on the order it now shows. The status checks repeat the bind-time branches.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.order.status<3)
                {
                    final  String uriAPI = context.getString(R.string.url) + "/api/app/mall/purchase_order_cancel?id=" + bean.order.id;
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("确定取消吗？")
                            .setCancelText("取消")
                            .setConfirmText("确定")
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
                                    // The cancel request is sent, and the dialog is closed at once
                                    // without waiting for the reply; that is why the success
                                    // callback checks isShowing before dismissing.
                                    purchase_order_cancel(uriAPI,Token,sDialog);
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }

                else if (bean.order.status==4)
                {
                    Intent intent = new Intent(context, CommentActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("bean",bean);
                    intent.putExtras(mBundle);
                    // Needed for startActivity to work when the adapter's Context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                else if (bean.order.status==5||bean.order.status==6||bean.order.status==7)
                {

                    Intent intent = new Intent(context, CommentActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("bean",bean);
                    intent.putExtras(mBundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                else
                {
                    holder1.button.setVisibility(View.GONE);
                }
            }
        });


        return convertView;
    }


    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
        TextView zhuangtai;
        TextView dealer;
        TextView sj;
        TextView ddh;
        TextView button;

    }
    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's time zone. A new formatter
     * is made on each call because SimpleDateFormat keeps internal state.
     */
    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat sDateFormator = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sDateFormator.setTimeZone(TimeZone.getDefault());
        return sDateFormator.format(new Date(dateTime));
    }
    /**
     * Posts the cancel request with no body and the token header. Only a reply whose "error.msg"
     * is "success" closes the dialog and posts "updatacc" so that the list is fetched again; other
     * replies and failures leave everything unchanged.
     */
    private void purchase_order_cancel(String uriAPI, String Token , final SweetAlertDialog dialog) {
        AsyncHttpClient mClient = new AsyncHttpClient();//创建异步请求
        mClient.addHeader("x-token", Token);
        mClient.post(uriAPI, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    JSONObject json = null;
                    try {
                        json = response.getJSONObject("error");
                        String  data = json.getString("msg");
                        if (data.equals("success"))
                        {
                            if ( dialog.isShowing())
                            {
                                dialog.dismiss();
                            }
                            EventBus.getDefault().post(new UpdataEvent("updatacc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //请求失败处理
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }

}
