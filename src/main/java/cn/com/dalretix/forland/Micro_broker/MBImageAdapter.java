/*
 * Shows each URL string of the given list as one grid cell from layout_secimage. Cells are
 * recycled through a ViewHolder, and each image is loaded with Glide behind a loading placeholder.
 * Position, item and id all come straight from the list index.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Read-only grid adapter showing one photo per URL, with no add cell and no delete icon.
 */
public class MBImageAdapter extends BaseAdapter {

	ArrayList<String> bean;
	private LayoutInflater inflater;
	private Context context;

	public MBImageAdapter(Context context, ArrayList<String> bean) {

		inflater = LayoutInflater.from(context);
		this.bean = bean;
		this.context = context;
	}

	@Override
	public int getCount() {
		return bean.size();
	}

	@Override
	public Object getItem(int position) {
		return bean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only fresh cells inflate and look up the ImageView; reused cells take it from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_secimage, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every bind starts a new Glide load into the cell's ImageView, which takes the place of
		// any earlier request on a recycled cell.
		Glide.with(context).load(bean.get(position)).crossFade()
				.placeholder(R.drawable.loading).into(viewHolder.imageView);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}
}
