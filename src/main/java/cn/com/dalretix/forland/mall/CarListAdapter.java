/*
 * Binds a list of car entries to list view rows, one row per CarsBean. getView inflates a row only
 * when none is recycled and keeps its child views in a ViewHolder stored as the row's tag. On
 * every call it refills that holder from the bean's product and master SKU data. The guide price
 * is struck through only when a discount is shown, and the countdown row appears only while a sale
 * is still running. Tapping the detail text or the image opens the car detail screen with the
 * whole bean passed as a serializable extra.
 */
package cn.com.dalretix.forland.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonView.countdown.CountdownView;
import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 车辆列表数据的适配器
 */
public class CarListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    ArrayList<CarsBean> list;

    /**
     * The inflater, list and context are assigned only when context is non-null; otherwise all
     * three fields stay null.
     */
    public CarListAdapter(Context context, ArrayList<CarsBean> list) {
        if (context != null) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
        }
    }

    @Override
    public int getCount() {
        // The row count follows the list given to the constructor, which is held by reference, so
        // changes to it show after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id belongs to a slot rather than to a
        // particular car.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CarsBean bean = list.get(position);
        ViewHolder holder;
        // A recycled row brings its holder back through the tag, so the findViewById lookups run
        // once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_car_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.carimage);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            holder.dingjin = (TextView) convertView.findViewById(R.id.dingjin);
            holder.sold_num = (TextView) convertView.findViewById(R.id.sold_num);
            holder.yuanjia = (TextView) convertView.findViewById(R.id.yuanjia);
            holder.huodong = (TextView) convertView.findViewById(R.id.huodongjia);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.saleShow = (LinearLayout) convertView.findViewById(R.id.saleView);
            holder.shop = (TextView) convertView.findViewById(R.id.shop_price);
            holder.des = (TextView) convertView.findViewById(R.id.des_price);
            holder.endTime = (CountdownView) convertView.findViewById(R.id.end_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgUrl = bean.carProductBean.main_img;
        // Glide shows the loading drawable until the main image arrives, then cross-fades the
        // image in.
        Glide.with(context).load(imgUrl).crossFade().placeholder(R.drawable.loading).into(holder.img);
        holder.sold_num.setText("已成交" + bean.masterSkuBean.sold_num + "台");
        holder.yuanjia.setText("指导价:¥" + bean.masterSkuBean.standard_price + "~¥" + bean.masterSkuBean.standard_price_max);
        holder.yuanjia.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        // show_discount must be exactly the string "true"; any other value, such as "True", takes
        // the else branch.
        if (bean.masterSkuBean.show_discount.equals("true")) {
            // setFlags replaces the paint's whole flag set rather than adding one flag. The
            // struck-through style therefore drops anti-aliasing, and the else branch sets
            // anti-aliasing alone, which also clears a strike left behind by a recycled row.
            holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.huodong.setVisibility(View.VISIBLE);
        } else {
            holder.yuanjia.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            holder.huodong.setVisibility(View.GONE);
        }
        holder.shop.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        // The shop price is struck through on every row, whatever the discount setting.
        holder.shop.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.shop.setText(bean.masterSkuBean.shop_price);
        holder.des.setText(bean.masterSkuBean.discount_price);
        // The current time in whole seconds, the same unit that sale_end is compared in on the
        // next line.
        long time = System.currentTimeMillis()/1000;
        // on_sale goes through Boolean.valueOf, so only "true" in any letter case counts as on
        // sale. For example, a sale_end 1000 seconds after now gives a countdown of 1,000,000 ms.
        if(Boolean.valueOf(bean.carProductBean.on_sale)&&Integer.valueOf(bean.carProductBean.sale_end)>time){
           // The remaining seconds are multiplied by 1000 because the countdown is started with
           // milliseconds.
           long time3 =(Integer.valueOf(bean.carProductBean.sale_end)-time)*1000;
            holder.endTime.start(time3);
            holder.saleShow.setVisibility(View.VISIBLE);
        }else {
            holder.saleShow.setVisibility(View.GONE);
        }

        holder.huodong.setText("活动价:¥" + bean.masterSkuBean.shop_price);
        holder.dingjin.setText("定金:¥" + bean.masterSkuBean.deposit);
        holder.name.setText(bean.carProductBean.name);
        // Listeners are set again on every bind, so a recycled row opens the bean it currently
        // shows, which the final local captures.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CarDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", bean);
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter's context
                // is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CarDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", bean);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views so repeated binds skip the lookups; one holder is created per
     * inflated row.
     */
    class ViewHolder {
        private ImageView img;
        private TextView detail;
        private TextView dingjin;
        private TextView sold_num;
        private TextView yuanjia;
        private TextView huodong;
        private TextView name;
        private LinearLayout saleShow;
        private CountdownView endTime;
        private TextView shop, des;
    }
}
