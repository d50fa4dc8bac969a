/*
 * Binds cart items to list rows and keeps each item's quantity in step with the server. getView
 * fills a recycled row from one cart_ext_get_allbean, restores the checkbox from the item's
 * isChoosed flag and wires the add and reduce buttons. A count tap changes bean.cart.product_num
 * first, then updateCount posts the new count. On success the count label is updated and a
 * ClickShopCart event is posted; on failure undo takes the step back. Selection taps post
 * ClickShopCart at once, and because mList holds the caller's own bean objects, changes made here
 * to isChoosed and product_num are seen by the caller.
 */
package cn.com.dalretix.forland.ShopingCart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.Model.cart_ext_get_allbean;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.mall.EventCenter;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShopingCar  Adapter
 */
public class ShopingCartAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<cart_ext_get_allbean> mList;
    private String Success;
    private int Inttag;
    private int anInt;
    /**
     * Sent as the x-token header on every count update.
     */
    private String Token;
    private Boolean tag;
    private String uriAPI;

    public ShopingCartAdapter(Context context, ArrayList<cart_ext_get_allbean> wareList, Boolean tag, String Token, int Inttag) {
        // With a null context nothing is stored, so mList stays null, getCount reports 0 and the
        // list shows no rows.
        if (context != null) {
            this.mContext = context;
            this.mList = wareList;
            this.tag = tag;
            this.Inttag = Inttag;
            this.Token = Token;
            // Built once here; each update appends bean.cart.id, so a cart row with id 17 posts to
            // ...cart_update?id=17.
            uriAPI = mContext.getString(R.string.url) + "/api/app/mall/cart_update?id=";
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // Reads mList without a null check; a null list gives getCount 0, so the ListView asks for
        // no rows.
        final cart_ext_get_allbean bean = mList.get(position);
        final ViewHolder viewHolder;
        // A new view is inflated and its children cached in a ViewHolder only when no row is
        // offered for reuse; otherwise the cached holder comes back from the view's tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_shopingcart_item, null);
            viewHolder.image = (ImageView) view.findViewById(R.id.pro_image);
            viewHolder.chose = (CheckBox) view.findViewById(R.id.pro_checkbox);
            viewHolder.proName = (TextView) view.findViewById(R.id.pro_name);
            viewHolder.proCount = (TextView) view.findViewById(R.id.pro_count);
            viewHolder.proPrice = (TextView) view.findViewById(R.id.price);
            viewHolder.add = (TextView) view.findViewById(R.id.pro_add);
            viewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.aa);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Inttag 1 hides the R.id.aa section and any other value shows it; this is set on every
        // bind so a recycled row never keeps an older visibility.
        if (Inttag == 1) {
            viewHolder.linearLayout.setVisibility(View.GONE);
        } else {
            viewHolder.linearLayout.setVisibility(View.VISIBLE);
        }
        final ViewHolder addHolder = viewHolder;
        // Listeners are set again on every bind because each captures this position's bean;
        // otherwise a recycled row would keep changing the item it showed before.
        viewHolder.add.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  // The button stays disabled until updateCount has
                                                  // its reply, so repeat taps are ignored while a
                                                  // request is in flight.
                                                  view.setEnabled(false);
                                                  int i = bean.cart.product_num;

                                                  // Example: a count of 3 becomes 4 in the bean before
                                                  // the request, so the body sent carries 4.
                                                  if (i > 0) {
                                                      bean.cart.product_num = i + 1;
                                                      String url = uriAPI + bean.cart.id;
                                                      updateCount(url, Token, bean, addHolder.proCount, true, (TextView) view);
                                                  }
                                              }
                                          }
        );
        // The reduce view is looked up on each bind rather than cached when the holder is made.
        viewHolder.reduce = (TextView) view.findViewById(R.id.pro_reduce);
        final ViewHolder reduceHolder = viewHolder;
        viewHolder.reduce.setOnClickListener(new View.OnClickListener() {

                                                 @Override
                                                 public void onClick(View view) {
                                                     int i = bean.cart.product_num;
                                                     // This button never takes a count below 1; at 1 the
                                                     // tap does nothing and the button stays enabled.
                                                     if (i > 1) {
                                                         // Disabled here and re-enabled once updateCount
                                                         // has its reply.
                                                         view.setEnabled(false);
                                                         bean.cart.product_num = i - 1;
                                                         String url = uriAPI + bean.cart.id;
                                                         updateCount(url, Token, bean, reduceHolder.proCount, false, (TextView) view);
                                                     }
                                                 }
                                             }

        );
        if (mList != null) {

            final ViewHolder choseHolder = viewHolder;
            // A click listener, not a checked-change listener, so the setChecked calls made
            // further down while binding post no events.
            viewHolder.chose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isChecked already reflects the tap here. isChoosed is the copy that later
                    // binds read back, and the event's last argument is true here but false in the
                    // one updateCount posts.
                    if (choseHolder.chose.isChecked()) {
                        choseHolder.chose.setChecked(true);
                        mList.get(position).isChoosed = true;
                        EventBus.getDefault().post(new EventCenter.ClickShopCart(bean, true, false, true));
                    } else {
                        choseHolder.chose.setChecked(false);
                        mList.get(position).isChoosed = false;
                        EventBus.getDefault().post(new EventCenter.ClickShopCart(bean, false, false, true));
                    }
                }
            });
            viewHolder.proName.setText(bean.product_name);
            // The deposit is rounded half-up to two places, e.g. 12.5 shows as ¥12.50 and 3.456 as
            // ¥3.46.
            viewHolder.proPrice.setText("\u00A5" + new BigDecimal(bean.sku_deposit).setScale(2, BigDecimal.ROUND_HALF_UP));
            viewHolder.proCount.setText(bean.cart.product_num + "");

            //商品图片
            String imgUrl = bean.product_main_img;
            // Glide shows the load placeholder until the image arrives and ties the request to
            // this ImageView, so a recycled row does not end up with an earlier row's image.
            Glide.with(mContext)
                    .load(imgUrl)
                    .crossFade()
                    .placeholder(R.drawable.load)
                    .into(viewHolder.image);

            // Reset from isChoosed on every bind, since a recycled row still shows the previous
            // item's checked state.
            if (mList.get(position).isChoosed == true) {
                viewHolder.chose.setChecked(true);
            } else {
                viewHolder.chose.setChecked(false);
            }
        }
        return view;
    }

    public void ShopingCarttag(Boolean tag) {
        this.tag = tag;
    }

    /**
     * Swaps the backing list only; callers must call notifyDataSetChanged for the rows to redraw.
     */
    public void getList(ArrayList<cart_ext_get_allbean> ben) {
        this.mList = ben;
    }

    /**
     * Child views of one row, kept with setTag so findViewById runs once per inflated row.
     */
    public class ViewHolder {
        ImageView image;
        CheckBox chose;
        TextView proName;
        TextView proPrice;
        TextView proCount;
        TextView add;
        TextView reduce;
        LinearLayout linearLayout;
    }

    /**
     * Posts the bean's already stepped count as JSON, using a new client for each call. view is
     * the count label to refresh and but is the tapped button. ad tells undo whether the step was
     * an add, so it can reverse it.
     */
    private void updateCount(String url, String Token, final cart_ext_get_allbean ben, final TextView view, final Boolean ad, final TextView but) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-token", Token);
        JSONObject json = new JSONObject();
        StringEntity entity = null;
        try {
            json.put("product_id", ben.cart.product_id);
            json.put("sku_id", ben.cart.sku_id);
            json.put("product_num", ben.cart.product_num);

            entity = new StringEntity(json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The response handler calls back on the thread that made the request, the UI thread here,
        // which is why the callbacks can touch views directly.
        client.post(mContext, url, entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                // Only a 200 whose error.msg is "success" updates the label, re-enables the button
                // and posts the event. Any other reply puts the bean's count back and re-enables
                // the button, leaving the label as it was.
                if (statusCode == 200) {
                    try {
                        // A reply without an error object or msg throws JSONException and is
                        // handled like a failed update.
                        JSONObject jsonObject = response.getJSONObject("error");
                        String s = jsonObject.getString("msg");
                        if (s.equals("success")) {
                            view.setText(ben.cart.product_num + "");
                            but.setEnabled(true);
                            // Example: add from 3: the bean already holds 4, the label now shows 4
                            // and the button works again.
                            EventBus.getDefault().post(new EventCenter.ClickShopCart(ben, false, ad, false));
                        } else {
                            undo(ben, ad, but);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        undo(ben, ad, but);
                    }
                } else {
                    undo(ben, ad, but);
                }
            }

            // Both failure overloads, one for a text body and one for a JSON body, reverse the
            // step and show a short network-error toast; the label was never changed, so nothing
            // else needs restoring.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                undo(ben, ad, but);
                Toast.makeText(mContext, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                undo(ben, ad, but);
                Toast.makeText(mContext, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes back the step a failed update made to the bean's count (ad: it was an add), and lets
     * the button be tapped again.
     */
    private void undo(cart_ext_get_allbean ben, Boolean ad, TextView but) {
        // Example: an add that took 3 to 4 fails, so 4 goes back to 3; a reduce that took 3 to 2
        // goes back to 3.
        ben.cart.product_num = ad ? ben.cart.product_num - 1 : ben.cart.product_num + 1;
        but.setEnabled(true);
    }
}
