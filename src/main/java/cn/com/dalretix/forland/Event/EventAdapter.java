/*
 * Binds each EventListBean in the given list to a recycled news row. It loads the first image URL
 * through Glide with a placeholder, or the app logo when the bean has no images, then sets the
 * title and description text. The list is held by reference, so getCount and getView read whatever
 * it holds at the time of the call.
 */
package cn.com.dalretix.forland.Event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.EventListBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One row per event: first picture, title and description, in the news row layout.
 */
public class EventAdapter extends BaseAdapter {
	private ArrayList<EventListBean> list;
	private LayoutInflater inflater;
	private Context context;
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView detail;
	}

	public EventAdapter(Context context, ArrayList<EventListBean> list) {
		inflater = LayoutInflater.from(context);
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
		EventListBean bean = list.get(position);
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its three
		// views are cached in a ViewHolder tag; later reuse then skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_news_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.detail = (TextView) convertView.findViewById(R.id.detial);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// EventParser always fills image, possibly with no entries.
		if (bean.image.size() != 0) {
			String imgUrl = bean.image.get(0);
			Glide.with(context).load(imgUrl).crossFade().placeholder(R.drawable.load).into(holder.img);
		} else {
			// Loading the logo through Glide, rather than leaving the ImageView as it is, also
			// replaces any image an earlier request for a recycled row put there.
			Glide.with(context).load(R.mipmap.logo).into(holder.img);
		}
		holder.title.setText(bean.title);
		holder.detail.setText(bean.description);
		return convertView;
	}
}
