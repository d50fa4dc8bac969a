package cn.com.dalretix.forland.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.NewsBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One row per news item, with no cap on the count (NewsAdapter shows at most 3). The list is held
 * by reference, so NewsListActivity fills it and calls notifyDataSetChanged.
 */
public class NewsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<NewsBean> list;
	private Context context;
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView detail;
	}

	public NewsListAdapter(Context ctx, ArrayList<NewsBean> list) {
		inflater = LayoutInflater.from(ctx);
		this.list = list;
		this.context = ctx;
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
		NewsBean newsBean = list.get(position);
		ViewHolder holder;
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
		// The first picture is shown, or the logo when the item has none.
		if (newsBean.image.size() != 0) {
			String imgUrl = newsBean.image.get(0);
			Glide.with(context).load(imgUrl).crossFade().placeholder(R.drawable.load).into(holder.img);
		} else {
			Glide.with(context).load(R.mipmap.logo).into(holder.img);
		}
		holder.title.setText(newsBean.title);
		holder.detail.setText(newsBean.description);
		return convertView;
	}
}
