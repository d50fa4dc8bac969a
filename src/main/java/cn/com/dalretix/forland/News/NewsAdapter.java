/*
 * Binds at most three NewsBean items from a shared list to rows of listview_news_item, each row
 * showing a picture, a title and a description. getView reuses recycled rows through a ViewHolder
 * tag and has Glide load either the bean's first image URL or the bundled logo.
 */
package cn.com.dalretix.forland.News;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonView.AsyncImageLoader;
import cn.com.dalretix.forland.Model.NewsBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList<NewsBean> list;
	private Context context;
	class ViewHolder {
		ImageView img;
	}
	private AsyncImageLoader imageLoader;

	private static Handler listRefreshHandler = new Handler();
	public NewsAdapter(Context ctx, ArrayList<NewsBean> list) {
		if (ctx != null) {
			inflater = LayoutInflater.from(ctx);
			this.list = list;
			this.context=ctx;
			imageLoader = new AsyncImageLoader(ctx);
		}
	}
 
	
	@Override
	public int getCount() {
		// Caps the row count at three: a list of 10 beans shows 3 rows, and a list of 2 shows 2.
		return list.size() < 3 ? list.size() : 3;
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
		 // A fresh row is inflated and its ImageView stored in the tag, while a recycled row gets
		 // that holder back instead of searching again.
		 if(convertView==null){
		     holder=new ViewHolder();	
			convertView = inflater.inflate(R.layout.listview_news_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		 }else{
		        holder=(ViewHolder)convertView.getTag();
		       
		    }		
		
        // Beans with images show only the first URL, with the load drawable until it arrives; an
        // empty image list shows the logo instead.
        if(newsBean.image.size() !=0){
        	String imgUrl=newsBean.image.get(0);
        	Glide.with(context).load(imgUrl).crossFade().placeholder(R.drawable.load).into(holder.img);
        }else{
        	Glide.with(context).load(R.mipmap.logo).into(holder.img);
        }
        // Title and description views are not kept in the holder, so they are looked up on every
        // call.
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView detail = (TextView) convertView.findViewById(R.id.detial);
        title.setText(newsBean.title);
        detail.setText(newsBean.description);
		return convertView;
	}

 
}
