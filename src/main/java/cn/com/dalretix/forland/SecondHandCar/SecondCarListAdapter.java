/*
 * Binds SecondCarBean listings to rows of listview_secondcar_item through a ViewHolder. Each row
 * reads its fields from the bean's used_motor_pubished record: brand, model, province and city,
 * register date, mileage, suggested price and the first picture. A null list gives zero rows. The
 * date conversion uses SecondCarDetailActivity.getFormatedDateTime, so the format matches the
 * detail screen.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.SecondCarBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One row per used-vehicle listing: first picture, brand, model, place, register day, mileage and
 * price.
 */
public class SecondCarListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SecondCarBean> list;

    public SecondCarListAdapter(Context context, ArrayList<SecondCarBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    public int getCount() {
        // A null list counts as empty, so the activity can pass a missing extra without getView
        // being called.
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field read below goes through used_motor_pubished, which must be present for each
        // listing.
        SecondCarBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the row's root layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.listview_secondcar_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.image);
            holder.pingpai = (TextView) convertView.findViewById(R.id.pingpai);
            holder.chexing = (TextView) convertView.findViewById(R.id.chexing);
            holder.szd = (TextView) convertView.findViewById(R.id.szd);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.licheng = (TextView) convertView.findViewById(R.id.licheng);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            // The holder caches the seven views, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.pingpai.setText(bean.used_motor_pubished.brand);
        holder.chexing.setText("车型:" + bean.used_motor_pubished.vehicle);
        // When province and city are equal the name is shown once, as on the detail screen.
        if (bean.used_motor_pubished.province.equals(bean.used_motor_pubished.city)) {
            holder.szd.setText(bean.used_motor_pubished.province);
        } else {
            // Names are joined with no separator; for example, 广东 and 深圳 show as 广东深圳.
            holder.szd.setText(bean.used_motor_pubished.province + bean.used_motor_pubished.city);
        }
        // register_date is in seconds.
        long time = Long.parseLong(String.valueOf(bean.used_motor_pubished.register_date)) * 1000L;
        // For example, a register_date of 86400 becomes 86400000 ms before it is formatted.
        holder.time.setText("上牌:" + SecondCarDetailActivity.getFormatedDateTime(time));
        holder.licheng.setText("里程:" + bean.used_motor_pubished.traveled_distance);
        // The price is shown exactly as stored, after a yuan sign, with no number formatting.
        holder.money.setText("¥" + bean.used_motor_pubished.suggested_price);
        // Recycled rows get the placeholder when the listing has no picture.
        if (bean.used_motor_pubished.img == null || bean.used_motor_pubished.img.size() == 0) {
            // Loading an empty string makes Glide show the placeholder in place of any picture
            // left in a recycled row.
            Glide.with(context).load("")
                    .crossFade()
                    .placeholder(R.drawable.load)
                    .into(holder.img);
        } else {
            // Only the first picture in img is shown in the list.
            Glide.with(context)
                    .load(bean.used_motor_pubished.img.get(0))
                    .crossFade()
                    .placeholder(R.drawable.load)
                    .into(holder.img);
        }
        return convertView;
    }

    /**
     * Holds one row's views; each one is set on every bind.
     */
    class ViewHolder {
        ImageView img;
        TextView pingpai;
        TextView chexing;
        TextView szd;
        TextView time;
        TextView licheng;
        TextView money;
    }
}
