/*
 * Binds a caller-owned list of city names to rows of listview_position_item, one TextView each,
 * and recycles rows through a tagged ViewHolder.
 */
package cn.com.dalretix.forland.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.dalretix.forland.R;

/**
 * One row per city name found by the search in WeatherPositionActivity.
 */
public class PositionAdapter extends BaseAdapter {
    /**
     * Kept by reference, so the caller can refill it and call notifyDataSetChanged to show new
     * search results. It must not be null, because getCount reads its size directly.
     */
    private ArrayList<String> list;
    private LayoutInflater inflater;
    private Context context;

    public PositionAdapter(Context context, ArrayList<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_position_item, null);
            holder.city = (TextView) convertView.findViewById(R.id.city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every bind, because a recycled row still shows the city it held
        // before.
        holder.city.setText(list.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView city;
    }
}
