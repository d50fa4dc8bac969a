/*
 * Binds a caller-owned list of RatingBean to rows of listview_evaluation_item. Each row shows the
 * user name, rating_time formatted as a date, overall_rating on a RatingBar and the comment text
 * from rating. A null list shows no rows.
 */
package cn.com.dalretix.forland.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.Model.RatingBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * 用户评价列表的适配器: user name, rating date, overall stars and the comment of each rating.
 */
public class UserEvaluationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RatingBean> list;

    public UserEvaluationAdapter(Context context, ArrayList<RatingBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the other methods are never asked for a position.
        return list == null ? 0 : list.size();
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
        RatingBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent without attaching keeps the row's layout params from
            // listview_evaluation_item. The four looked-up views are cached in the holder and
            // reused when the row is recycled.
            convertView = inflater.inflate(R.layout.listview_evaluation_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            holder.rating = (TextView) convertView.findViewById(R.id.rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(bean.user_name);
        // rating_time is epoch seconds in a string, like the other times of the shop API.
        long time = Long.parseLong(bean.rating_time) * 1000L;
        // For example, rating_time "1500000000" becomes 1500000000000 ms before formatting. A
        // value that is not a number makes parseLong throw NumberFormatException while the row is
        // built.
        holder.time.setText(Time.getFormatedDateTime(time));
        // overall_rating is passed to the RatingBar as stars, while rating below is the written
        // comment and not a number.
        holder.ratingBar.setRating(bean.overall_rating);
        // Every field is set again on each bind, because a recycled row still shows the previous
        // rating until it is overwritten.
        holder.rating.setText(bean.rating);
        return convertView;
    }

    class ViewHolder {
        private TextView name;
        private TextView time;
        private RatingBar ratingBar;
        private TextView rating;
    }
}
