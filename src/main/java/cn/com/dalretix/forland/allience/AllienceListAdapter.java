/*
 * Binds a caller-owned list of AllienceBean to rows of listview_allience_item. Each row gets the
 * partner's main_img loaded by Glide and its name, and views are reused through a ViewHolder tag.
 */
package cn.com.dalretix.forland.allience;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.AllienceBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One row per alliance partner: its main picture and name.
 */
public class AllienceListAdapter extends BaseAdapter {
	/**
	 * Held by reference: whatever the caller adds or removes shows after notifyDataSetChanged.
	 */
	private ArrayList<AllienceBean> list;
	private LayoutInflater inflater;
	private Context context;
	class ViewHolder {
		ImageView img;
		TextView name;
	}

	public AllienceListAdapter(Context context, ArrayList<AllienceBean> list) {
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
		AllienceBean allienceBean = list.get(position);
		ViewHolder holder;
		// Only a new row inflates the layout and looks up its views. Recycled rows reuse the
		// tagged holder and are overwritten below.
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.listview_allience_item, null);
			holder.img = (ImageView) arg1.findViewById(R.id.image);
			holder.name = (TextView) arg1.findViewById(R.id.name);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}

		// Glide starts the load on every bind. The recycled ImageView shows the placeholder until
		// main_img arrives, and the new load replaces any request still tied to that view from its
		// earlier row.
		Glide.with(context).load(allienceBean.main_img)
				.crossFade()
				.placeholder(R.drawable.load)
				.into(holder.img);
		// Set on every bind, because a recycled row still carries the previous partner's name.
		holder.name.setText(allienceBean.name);
		return arg1;
	}
}
