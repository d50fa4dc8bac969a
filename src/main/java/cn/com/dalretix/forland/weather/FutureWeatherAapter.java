/*
 * Binds a WeatherBean's future forecast list to list rows, one row per future entry, each with an
 * icon, weather text, temperature and short date. Row 0 shows the bean's current weather text and
 * icon instead of that entry's day text. For each row the icon URL comes from GetWeatherIcon and
 * Glide loads it.
 */
package cn.com.dalretix.forland.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.WeatherBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

public class FutureWeatherAapter extends BaseAdapter {
    private WeatherBean list;
    private LayoutInflater inflater;
    private Context context;

    public FutureWeatherAapter(Context context, WeatherBean list) {
        // The fields are set only for a non-null context; getCount, getItem and getView read them.
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
        }
    }

    @Override
    public int getCount() {
        return list.future.size();


    }

    @Override
    public Object getItem(int position) {
        return list.future.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches child views only for new rows; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_futureweather_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.image);
            holder.temperature = (TextView) convertView.findViewById(R.id.temperature);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.weather = (TextView) convertView.findViewById(R.id.image12);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            holder.weather.setText(list.weather);
            String imgUrl = GetWeatherIcon.getIcon(list.weather);
            Glide.with(context).load(imgUrl).crossFade().into(holder.img);
        } else {

            holder.weather.setText(list.future.get(position).dayTime);
            String imgUrl = GetWeatherIcon.getIcon(list.future.get(position).dayTime);
            Glide.with(context).load(imgUrl).crossFade().into(holder.img);
        }
        holder.temperature.setText(list.future.get(position).temperature);
        // Drops the first five characters and turns dashes into slashes, so a date shaped
        // yyyy-MM-dd shows as MM/dd.
        String date = list.future.get(position).date.substring(5).replace("-", "/");
        holder.time.setText(date);

        return convertView;
    }

    /**
     * Per-row cache of child views, so findViewById runs once per inflated row.
     */
    class ViewHolder {
        ImageView img;
        TextView temperature;
        TextView time;
        TextView weather;
    }
}
