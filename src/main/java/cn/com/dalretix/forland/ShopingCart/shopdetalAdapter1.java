/*
 * Shows cart items in list rows whose checkboxes all follow one adapter-wide flag, and posts a
 * Clickbox2 event with the row's position and bean on each checked change. getView recycles rows
 * through a ViewHolder and sets the Inttag visibility and button listeners only when a row is
 * first inflated. Images load through AsyncImageLoader. The getcars task sends a cart update for
 * the field ben, the bean getView bound last, with anInt as the count, and stores the parsed reply
 * code in Success.
 */
package cn.com.dalretix.forland.ShopingCart;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.AsyncImageLoader;
import cn.com.dalretix.forland.Model.cart_ext_get_allbean;
import cn.com.dalretix.forland.Parser.loginParser;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.mall.EventCenter;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * ShopingCar  Adapter
 */
public class shopdetalAdapter1 extends BaseAdapter {
    public shopdetalAdapter1(Context context, ArrayList<cart_ext_get_allbean> wareList, Boolean tag, String Token, int Inttag) {
        this.mContext = context;
        this.mList = wareList;
        this.tag = tag;
        this.Token = Token;
        this.Inttag = Inttag;
        // One loader per adapter, shared by every row.
        imageLoader = new AsyncImageLoader(context);
        notifyDataSetChanged();
    }

    /**
     * Overwritten on each getView, so it holds the most recently bound item rather than a tapped
     * one; getcars reads it.
     */
    private cart_ext_get_allbean ben;
    private AsyncImageLoader imageLoader;
    private int Inttag;
    private String Token;
    private String Success;
    private int vlaue;
    private int anInt;

    private Handler handler = null;

    private Context mContext;
    //商品列表
    private ArrayList<cart_ext_get_allbean> mList;

    private Boolean tag;

    /**
     * Sets the flag every row's checkbox follows; it takes effect at the next bind, since nothing
     * here calls notifyDataSetChanged.
     */
    public void ShopingCarttag(Boolean tag) {
        this.tag = tag;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final cart_ext_get_allbean bean = mList.get(position);
        ben = bean;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_shopingcart_item, null);
            viewHolder.image = (ImageView) view.findViewById(R.id.pro_image);
            viewHolder.chose = (CheckBox) view.findViewById(R.id.pro_checkbox);
            viewHolder.proName = (TextView) view.findViewById(R.id.pro_name);
            viewHolder.proCount = (TextView) view.findViewById(R.id.pro_count);
            viewHolder.proPrice = (TextView) view.findViewById(R.id.price);
            viewHolder.add = (TextView) view.findViewById(R.id.pro_add);
            viewHolder.linearLayout=(LinearLayout)view.findViewById(R.id.aa);
            // Set only on a new inflation: 1 hides R.id.aa, 0 shows it, other values keep the
            // layout's default, and a recycled row keeps whatever it had.
            if(Inttag==1){
                viewHolder.linearLayout.setVisibility(View.GONE);
            }
            if(Inttag==0){
                viewHolder.linearLayout.setVisibility(View.VISIBLE);
            }
	     viewHolder.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
				 viewHolder.reduce=(TextView)view.findViewById(R.id.pro_reduce);
				 final ViewHolder  reduceHolder=viewHolder;
				 // Bound once per inflated row. reduceHolder is the holder the row keeps in its
				 // tag, so a tap reads whatever count that row shows now. The lowered value lives
				 // only in vlaue: a label of 3 gives vlaue 2 and the label stays 3.
				 viewHolder.reduce.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						vlaue=Integer.parseInt(reduceHolder.proCount.getText().toString());
						if(vlaue>1){
							vlaue=vlaue-1;
						}
					}
			});
			

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (mList != null) {

            // Replaced before setChecked below, so a change made while binding posts Clickbox2
            // with this row's position and bean rather than the previous item's. A setChecked that
            // leaves the state unchanged posts nothing.
            viewHolder.chose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        EventBus.getDefault().post(new EventCenter.Clickbox2(position, bean, isChecked));
                    } else {
                        EventBus.getDefault().post(new EventCenter.Clickbox2(position, bean, false));
                    }
                }
            });
            // Every row takes the same checked state from tag.
            if (tag) {
                viewHolder.chose.setChecked(true);
            } else {
                viewHolder.chose.setChecked(false);
            }
            viewHolder.proName.setText(bean.product_name);
            // The deposit is shown as it is after "¥:", with no rounding.
            viewHolder.proPrice.setText("¥:" + bean.sku_deposit);
            viewHolder.proCount.setText(bean.cart.product_num + "");

            //商品图片
            String imgUrl = bean.product_main_img;

            // The URL is stored on the ImageView before loading. With an empty URL nothing is
            // loaded, and a recycled row keeps its previous image.
            viewHolder.image.setTag(imgUrl);
            if (!TextUtils.isEmpty(imgUrl)) {
                // When loadImage returns null, nothing is set on the row here.
                Bitmap bitmap = imageLoader.loadImage(viewHolder.image, imgUrl);
                if (bitmap != null) {
                    viewHolder.image.setImageBitmap(bitmap);
                }
            }
        }
        return view;
    }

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
     * Works on whatever ben holds when doInBackground starts, which is the row getView last bound.
     */
    private class getcars extends AsyncTask<Void, Void, Void> {
        // 后台子线程，不能更新UI
        @Override
        protected Void doInBackground(Void... params) {
            // Sends anInt as the count, along with ben's product and sku ids, to the update URL
            // for ben's cart id.
            String uriAPI = mContext.getString(R.string.url) + "/api/app/mall/cart_update?id=" + ben.cart.id;
            InputStream inputStream = HttpPostGet.Cart(uriAPI, Token, ben.cart.product_id, ben.cart.sku_id, anInt);
            if (inputStream != null) {
                // Success changes only when a stream comes back; otherwise it keeps its earlier
                // value.
                Success = loginParser.SuccessGetCode(inputStream);
            }
            return null;
        }

        // 运行在UI线程中，在doInBackground()执行完毕后执行
        @Override
        protected void onPostExecute(Void result) {
            if (Success.equals("success")) {
            }
        }
    }
}
