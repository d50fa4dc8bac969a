/*
 * Backs a list of the user's used-vehicle listings. Each row shows model, mileage, brand, engine,
 * dealer name, creation day, a status label and the first image, and offers a cancel button while
 * the status is below 3. Rows are recycled through a ViewHolder kept in the view's tag. Tapping
 * cancel asks for confirmation, then order_cancel posts the cancel request with the stored token.
 * On a reply whose error.msg is "success" it posts UpdataEvent "updata3" on EventBus, which
 * UsedcarFragment handles by reloading the list.
 */
package cn.com.dalretix.forland.MyService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonView.AsyncImageLoader;
import cn.com.dalretix.forland.Model.ScendCarGetBean;
import cn.com.dalretix.forland.Model.UpdataEvent;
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

public  class UsedCarAdapter extends BaseAdapter {

    private Context context;
    private AsyncImageLoader imageLoader;
    private LayoutInflater inflater;
    private ArrayList<ScendCarGetBean> list;
    private String Token;

    /**
     * Fields are set only for a non-null context; with a null context list stays null, so getCount
     * reports 0 and no row is built.
     */
    public UsedCarAdapter(Context context, ArrayList<ScendCarGetBean> list, String Token) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            this.context=context;
            this.Token=Token;
            imageLoader = new AsyncImageLoader(context);
        }
    }

    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    /**
     * The row id is simply the position, so ids follow list order rather than the listing.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener built below can read the id of this row's listing.
        final ScendCarGetBean bean = list.get(position);
        UsedCarAdapter.ViewHolder holder;
        // A row is inflated and its views cached in a ViewHolder only when there is no view to
        // recycle; a recycled view brings its holder back through getTag.
        if (convertView == null) {
            holder = new UsedCarAdapter.ViewHolder();
            convertView=((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.listview_usedcar_item, null);
            holder.img=(ImageView)convertView.findViewById(R.id.image);
            holder.zhuangtai=(TextView)convertView.findViewById(R.id.zhuangtai);
            holder.name=(TextView)convertView.findViewById(R.id.name);
            holder.licheng=(TextView)convertView.findViewById(R.id.licheng);
            holder.pingpai=(TextView)convertView.findViewById(R.id.pingpai);
            holder.chexing=(TextView)convertView.findViewById(R.id.chexing);
            holder.pailiang=(TextView)convertView.findViewById(R.id.pailiang);
            holder.button=(TextView)convertView.findViewById(R.id.button);
            holder.time=(TextView)convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (UsedCarAdapter.ViewHolder) convertView.getTag();
        }


        // Every field is rewritten on each call because a recycled row still shows the previous
        // listing's text.
        holder.chexing.setText("车型:"+bean.usedmotor_user_published.vehicle);
        holder.licheng.setText("里程:"+bean.usedmotor_user_published.traveled_distance);
        holder.pingpai.setText("品牌:"+bean.usedmotor_user_published.brand);
        holder.pailiang.setText("排量:"+bean.usedmotor_user_published.engine);
        holder.name.setText(""+bean.dealer_name);
        // created is in seconds; multiplying by the long 1000L gives milliseconds for
        // getFormatedDateTime, e.g. 1,000 becomes 1,000,000.
        long time=bean.usedmotor_user_published.created*1000L;
        holder.time.setText(getFormatedDateTime(time));
        // Status codes 1 to 4 map to pending, in progress, done and cancelled; any other value
        // shows "....".
        if (bean.usedmotor_user_published.status == 1) {
            holder.zhuangtai.setText("待处理");
        } else if (bean.usedmotor_user_published.status == 2) {
            holder.zhuangtai.setText("处理中");
        } else if (bean.usedmotor_user_published.status == 3) {
            holder.zhuangtai.setText("处理完成");
        } else if (bean.usedmotor_user_published.status == 4) {
            holder.zhuangtai.setText("已取消");
        } else {
            holder.zhuangtai.setText("....");
        }
        // The cancel button shows for any status below 3, such as 1, 2 or 0, and hides for 3, 4
        // and any higher code; both branches set visibility so a recycled row never keeps the old
        // state.
        if (bean.usedmotor_user_published.status>=3){
            holder.button.setVisibility(View.GONE);
        }else {
            holder.button.setVisibility(View.VISIBLE);
        }

        if (bean.usedmotor_user_published.img==null||bean.usedmotor_user_published.img.size()==0){
            // A recycled row must not keep, or still receive, the thumbnail of its earlier listing.
            Glide.clear(holder.img);
            holder.img.setImageDrawable(null);
        }else {
            // Only the first image is shown; the placeholder drawable stays until the image
            // arrives, which then fades in.
            String imgUrl=bean.usedmotor_user_published.img.get(0);
            Glide.with(context)
                    .load(imgUrl)
                    .crossFade()
                    .placeholder(R.drawable.load)
                    .into(holder.img);
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消二手车
                String uriAPI = context.getString(R.string.url) + "/api/app/mall/usedmotor_user_published_cancel?id=" + bean.usedmotor_user_published.id;
                // The URL with this listing's id is built before the dialog, so the confirm
                // handler sends the request for the row that was tapped.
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
                                // The dialog is dismissed as soon as the asynchronous request
                                // starts; order_cancel dismisses it again only if it is still
                                // showing when the reply arrives.
                                order_cancel(uriAPI, Token, sDialog);
                                sDialog.dismiss();
                            }
                        })
                        .show();

            }
        });
        return convertView;
    }

    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat Formater = new SimpleDateFormat("yyyy-MM-dd");
        Formater.setTimeZone(TimeZone.getDefault());
        return Formater.format(new Date(dateTime));
    }

    /**
     * Scales a bitmap to a fifth of its width and height with filtering, e.g. 500 x 300 becomes
     * 100 x 60.
     */
    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.2f,0.2f); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }



    //取消订单
    private void order_cancel(String uriAPI, String Token, final SweetAlertDialog dialog) {
        // A new client per request; the token goes in the x-token header and the POST carries no
        // body parameters.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-token", Token);
        client.post(uriAPI, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Success needs both HTTP 200 and the JSON error object's msg being "success"; any
                // other msg does nothing.
                if (statusCode == 200) {


                    try {

                        // A reply without an error object or msg throws JSONException, which is
                        // only printed.
                        String codesuccess = response.getJSONObject("error").getString("msg");
                        if (codesuccess.equals("success")) {
                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }
                            // The listing's new state reaches the screen only through this event,
                            // when the fragment registered on EventBus reloads the whole list.
                            EventBus.getDefault().post(new UpdataEvent("updata3"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Network or HTTP failures leave the list and the dialog as they are.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

            }
        });

    }
    /**
     * Holds a row's views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder{
        TextView zhuangtai;
        ImageView img;
        TextView name;
        TextView licheng;
        TextView pingpai;
        TextView chexing;
        TextView pailiang;
        TextView button;
        TextView time;

    }
}
