/*
 * Binds a caller-owned list of AlliencePromotionBean to rows of the shared listview_news_item
 * layout. The first entry of each bean's image list goes to the picture, and title and description
 * go to the two texts.
 */
package cn.com.dalretix.forland.allience;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.AlliencePromotionBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One row per AlliencePromotionBean, laid out like the alliance news rows: first picture, title
 * and description.
 */
public class AlliencePromotionAdapter extends BaseAdapter {
	private ArrayList<AlliencePromotionBean> list;
	private LayoutInflater inflater;
	private Context context;
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView detail;
	}

	public AlliencePromotionAdapter(Context context, ArrayList<AlliencePromotionBean> list) {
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
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		AlliencePromotionBean promotionBean = list.get(position);
		ViewHolder holder;
		if (arg1 == null) {
			holder = new ViewHolder();
			// Because this layout is shared with the news rows, its view ids must match what is
			// looked up here.
			arg1 = inflater.inflate(R.layout.listview_news_item, null);
			holder.img = (ImageView) arg1.findViewById(R.id.image);
			holder.title = (TextView) arg1.findViewById(R.id.title);
			// The id is spelled detial in the layout, and this lookup must use that same spelling.
			holder.detail = (TextView) arg1.findViewById(R.id.detial);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}

		// With no picture the recycled ImageView gets the placeholder.
		if (promotionBean.image.size() != 0) {
			// Only the first picture is used. image must not be null, while an empty list takes
			// the placeholder branch.
			Glide.with(context).load(promotionBean.image.get(0))
					.crossFade()
					.placeholder(R.drawable.load)
					.into(holder.img);
		} else {
			// Calling into() again, even with an empty string, replaces any load still pending for
			// the recycled row, so the picture from an earlier promotion does not land here.
			Glide.with(context).load("")
					.crossFade()
					.placeholder(R.drawable.load)
					.into(holder.img);
		}

		// Title and description are set on every bind, since a recycled row keeps the previous
		// promotion's text.
		holder.title.setText(promotionBean.title);
		holder.detail.setText(promotionBean.description);
		return arg1;
	}
}
