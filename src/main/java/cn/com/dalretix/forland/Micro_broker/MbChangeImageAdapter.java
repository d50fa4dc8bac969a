/*
 * Adapter for an image grid that shows the remote URLs in bean first, loaded with Glide, then the
 * local bitmaps in list. Positions below bean.size() map to bean, and the rest map to list offset
 * by bean.size(). The last cell hides its delete icon. Tapping any other delete icon posts an
 * EventBus event so the owner can update its own data; for bitmap cells it also removes the bitmap
 * here before redrawing.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dalretix.forland.CommonView.AsyncImageLoader;
import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MbChangeImageAdapter extends BaseAdapter {

	ArrayList<Bitmap> list;
	ArrayList<String> bean;
	private LayoutInflater inflater;
	private Context context;
	private AsyncImageLoader imageLoader;

	public MbChangeImageAdapter(Context context , ArrayList<String> bean,ArrayList<Bitmap> list) {

		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.bean = bean;
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {

		// With 2 URLs and 3 bitmaps, there are 5 positions: 0–1 are URLs and 2–4 are bitmaps.
		return list.size()+bean.size();
	}

	/**
	 * Replaces only the bitmap list; the caller calls notifyDataSetChanged to redraw.
	 */
	public void setDate(ArrayList<Bitmap> list){
		
		this.list = list;
		
	}
	@Override
	public Object getItem(int position) {
		
		return position < bean.size() ? bean.get(position) : (list.get(position - bean.size()));
	}

	@Override
	public long getItemId(int position) {
		// Returns the last index for every position, not a per-item id.
		return list.size()+bean.size() - 1;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_secimage, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
			// Recycled views keep their old image, so the image is set again on every call.
			if(position < bean.size())
			{
				Glide.with(context).load(bean.get(position)).crossFade()
				.placeholder(R.drawable.loading).into(viewHolder.imageView);
				
			}else {
				viewHolder.imageView
						.setImageBitmap(list.get(position - bean.size()));
			}	
	
		ImageView de = (ImageView) convertView.findViewById(R.id.imagedet);
	    // The final cell, normally the add image, gets no delete button.
	    if(position == (list.size()+bean.size() -1))
		{
			de.setVisibility(View.GONE);
		}else
		{
			de.setVisibility(View.VISIBLE);
		}
	    
	    de.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Deleting a URL cell posts "list2" with its index. Deleting a bitmap cell removes
				// the bitmap and posts "bean1" with its index among the bitmaps instead.
				if (position < bean.size()) {
					EventBus.getDefault().post(
							new EventBusVale("list2",position+"","",""));
				} else {
					// bean is not changed here; only the bitmap list shrinks before the redraw.
					list.remove(position - bean.size());
					EventBus.getDefault().post(
							new EventBusVale("bean1",(position-bean.size())+"","",""));
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	class ViewHolder {
		ImageView imageView;
	}
}
