package cn.com.dalretix.forland.SecondHandCar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Grid adapter for the chosen pictures. The last bitmap is the add tile and has no delete icon.
 * Deleting a picture removes its bitmap from the list and posts "list" with its index, so the
 * screen drops the same index from its path list.
 */
public class ReleaseSecondCarAdater extends BaseAdapter {

	ArrayList<Bitmap> list;
	private LayoutInflater inflater;
	private Context context;

	public ReleaseSecondCarAdater(Context context, ArrayList<Bitmap> list) {

		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Only replaces the bitmap list, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setDate(ArrayList<Bitmap> list) {
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_secimage, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			viewHolder.delete = (ImageView) convertView
					.findViewById(R.id.imagedet);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.imageView.setImageBitmap(list.get(position));
		// The last cell is the add tile and never shows a delete icon.
		if (position == list.size() - 1) {
			viewHolder.delete.setVisibility(View.GONE);
		} else {
			viewHolder.delete.setVisibility(View.VISIBLE);
		}
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(position);
				EventBus.getDefault().post(
						new EventBusVale("list", position + "", "", ""));
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		ImageView delete;
	}
}
