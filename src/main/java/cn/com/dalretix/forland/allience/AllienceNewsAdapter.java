/*
 * Turns a list of news beans into rows showing an image, a title and a description, and reuses row
 * views through a ViewHolder stored as each row's tag. The image comes from the first entry of the
 * bean's image list and is loaded with Glide behind a placeholder drawable.
 */
package cn.com.dalretix.forland.allience;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.AllienceNewsBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AllienceNewsAdapter extends BaseAdapter {
	private ArrayList<AllienceNewsBean> list;
	private LayoutInflater inflater;
	private Context context;
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView detail;
	}

	public AllienceNewsAdapter(Context context, ArrayList<AllienceNewsBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context=context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the item id, so ids shift whenever the list changes.
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		AllienceNewsBean newsBean = list.get(position);
		ViewHolder holder;
		// Only a fresh row is inflated and searched for its child views; a recycled row gets back
		// the holder that was attached when it was first built.
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.listview_news_item, null);
			holder.img = (ImageView) arg1.findViewById(R.id.image);
			holder.title = (TextView) arg1.findViewById(R.id.title);
			holder.detail = (TextView) arg1.findViewById(R.id.detial);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		
		// Only the first image is used. The else branch still starts a Glide load, with an empty
		// string, into the same view, so that view gets a new request instead of being left alone.
		if (newsBean.image.size()!=0){
			String imgUrl = newsBean.image.get(0);
			Glide.with(context).load(imgUrl)
					.crossFade()
					.placeholder(R.drawable.load)
					.into(holder.img);
		}else{
			Glide.with(context).load("")
					.crossFade()
					.placeholder(R.drawable.load)
					.into(holder.img);
		}
		
		holder.title.setText(newsBean.title);
		holder.detail.setText(newsBean.description);
		return arg1;
	}
}
