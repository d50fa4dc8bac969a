/*
 * Turns a list of product beans into rows for a ListView, each showing the bean's main image and
 * its name in two text views. Glide loads the image from the bean's URL, showing a loading
 * drawable until it arrives. Rows are reused through convertView, with a ViewHolder kept in the
 * row's tag so the image view is looked up only once per inflated row.
 */
package cn.com.dalretix.forland.ProductShow;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonView.AsyncImageLoader;
import cn.com.dalretix.forland.Model.ProductcenterproductsBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ProductSAdapter extends BaseAdapter {
	ArrayList<ProductcenterproductsBean> list;
	private LayoutInflater inflater;
	private Context context;
	private static Handler listRefreshHandler = new Handler();
	private AsyncImageLoader imageLoader;

	

	/**
	 * Keeps the caller's list itself, not a copy, so getCount and getView read whatever that list
	 * holds at call time.
	 */
	public ProductSAdapter(Context context,
			ArrayList<ProductcenterproductsBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.imageLoader = new AsyncImageLoader(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	/**
	 * The id is just the row index, so it is stable only while the list order does not change.
	 */
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Each call rebinds every part of the row, because a recycled convertView still holds the
	 * previous bean's image and text. The name views are looked up on every call, since the holder
	 * caches only the image.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductcenterproductsBean bean = list.get(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listview_product_item,
					parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.carimage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imgUrl = bean.main_img;
		Glide.with(context).load(imgUrl).crossFade()
				.placeholder(R.drawable.loading).into(holder.img);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView name1 = (TextView) convertView.findViewById(R.id.name1);
		name.setText(bean.name);
		name1.setText(bean.name);
		return convertView;

	}

	class ViewHolder {

		ImageView img;
	}

}
