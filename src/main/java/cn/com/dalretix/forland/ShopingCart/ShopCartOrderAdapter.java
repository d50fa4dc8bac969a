/*
 * Adapts the checkout's cart entries into rows of the order list, one row per entry. Each row
 * shows the product image (loaded by Glide), name, unit price, line total, quantity in two places
 * and per-unit deposit. The unit price is the discount price while the SKU's sale is running, on
 * sale and in stock, and the shop price otherwise.
 */
package cn.com.dalretix.forland.ShopingCart;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonView.AsyncImageLoader;
import cn.com.dalretix.forland.Model.cart_ext_get_allbean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShopCartOrderAdapter extends BaseAdapter {
    private static  Handler listRefreshHandler = new Handler();
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<cart_ext_get_allbean> list;
    private AsyncImageLoader imageLoader;

    public ShopCartOrderAdapter(Context context, ArrayList<cart_ext_get_allbean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        imageLoader = new AsyncImageLoader(context);
    }



    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Only the image view is cached in the holder; the text views are looked up again on every
     * call. E.g. discount price "12.5" and product_num 3 show "¥12.50" and "¥37.50".
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final cart_ext_get_allbean bean = list.get(i);
        ViewHolder holder = null;
        if (view == null) {
            holder=new ViewHolder();
            view = inflater.inflate(R.layout.order_item_listview, null);
            holder.img= (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        String imgUrl = bean.product_main_img;
        Glide.with(context).load(imgUrl)
                .crossFade()
                .placeholder(R.drawable.load).into(holder.img);
        TextView name= (TextView) view.findViewById(R.id.name);
        TextView price= (TextView) view.findViewById(R.id.price);
        TextView num= (TextView) view.findViewById(R.id.num);
        TextView num1= (TextView) view.findViewById(R.id.num1);
        TextView allprice= (TextView) view.findViewById(R.id.allprice);
        TextView dingjin= (TextView) view.findViewById(R.id.dingjin);
        name.setText(bean.product_name);
        // Current time in seconds, because sku_sale_end is compared against it in those units.
        long time= System.currentTimeMillis()/1000;
        if(bean.sku_sale_end>time && bean.sku_on_sale && bean.sku_quantity>0){
            // The price strings are parsed as doubles; a non-numeric value throws
            // NumberFormatException here.
            price.setText("¥"+new BigDecimal(Double.parseDouble(bean.sku_discount_price)).setScale(2, BigDecimal.ROUND_HALF_UP));
            allprice.setText("¥"+new BigDecimal(Double.parseDouble(bean.sku_discount_price)*bean.cart.product_num).setScale(2, BigDecimal.ROUND_HALF_UP));
        }else{
            price.setText("¥"+new BigDecimal(Double.parseDouble(bean.sku_shop_price)).setScale(2, BigDecimal.ROUND_HALF_UP));
            allprice.setText("¥"+new BigDecimal(Double.parseDouble(bean.sku_shop_price)*bean.cart.product_num).setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        num.setText(bean.cart.product_num+"");
        num1.setText(bean.cart.product_num+"");
        // Shows the deposit for one unit, while the activity's total multiplies it by product_num.
        dingjin.setText("¥"+new BigDecimal(bean.sku_deposit).setScale(2, BigDecimal.ROUND_HALF_UP));
        return view;
    }
    /**
     * Caches the row's image view so a recycled row skips that lookup.
     */
    class ViewHolder{
        ImageView img;
    }

}
