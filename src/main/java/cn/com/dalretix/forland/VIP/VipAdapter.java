/*
 * Binds a caller-owned list of Point_logsBean to rows of listview_vip_item. Each row is filled
 * from the bean at its position, and the seconds value in created is turned into a formatted date.
 */
package cn.com.dalretix.forland.VIP;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.Model.Point_logsBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * One row per points record: what it was for, the signed amount ("+15", "-30") and the day.
 */
public class VipAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so changes made to it appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Point_logsBean> list;
	private LayoutInflater inflater;
	private Context context;
	class ViewHolder {
		TextView explanation;
		TextView operation;
		TextView time;
	}

	public VipAdapter(Context context, ArrayList<Point_logsBean> list) {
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
		Point_logsBean bean = list.get(position);
		ViewHolder holder;
		// A fresh row inflates the layout and caches its three TextViews in a ViewHolder tag. A
		// recycled row reads them back, so every field must be set again below for each position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_vip_item, null);
			holder.explanation = (TextView) convertView.findViewById(R.id.explanation);
			holder.operation = (TextView) convertView.findViewById(R.id.operation);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// operation already holds the sign, as in "+15", and is shown as given.
		holder.explanation.setText(bean.explanation);
		holder.operation.setText(bean.operation);
		// created is in seconds, as text.
		long time = Long.parseLong(bean.created) * 1000L;
		// For example, created "1500000000" becomes 1500000000000 ms before formatting. A created
		// value that is not a number makes parseLong throw NumberFormatException while the row is
		// being built.
		holder.time.setText(Time.getFormatedDateTime(time));
		return convertView;
	}
}
