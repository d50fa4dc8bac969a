/*
 * Binds favorite dealer beans to rows that show name, address and phone. Each row has three tap
 * areas: map opens MapFarActivity with the bean under "Map", phone opens the dialer, and detail
 * opens FarovriteDealerDetailActivity with the bean under "detail". getView makes new listeners on
 * every call, each holding the bean for the current position, so a recycled row acts on the dealer
 * it now shows.
 */
package cn.com.dalretix.forland.favorite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.FavoriteDealerBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

public class FavoriteDealerAdapter extends BaseAdapter {
	ArrayList<FavoriteDealerBean> list;
	private LayoutInflater inflater;
	private Context context;

	public FavoriteDealerAdapter(Context context, ArrayList<FavoriteDealerBean> list) {
		// With a null context, list, inflater and context all stay unset.
		if (context!=null) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.context=context;
		}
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
		// Position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FavoriteDealerBean bean = list.get(position);
		// Rows are reused but no holder is kept, so the child views are looked up again on every
		// call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_wangdian_item, null);
		}
		TextView nametext = (TextView) convertView.findViewById(R.id.name);
		TextView addresstext = (TextView) convertView.findViewById(R.id.address);
		TextView phonetext = (TextView) convertView.findViewById(R.id.phone);
		nametext.setText(bean.dealer_name);
		addresstext.setText(bean.dealer_addr);
		phonetext.setText(bean.dealer_telephone);
		LinearLayout map = (LinearLayout) convertView.findViewById(R.id.map);
		// The final bean lets the listener reach this position's dealer after getView returns.
		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,MapFarActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("Map",bean);
				intent.putExtras(bundle);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		LinearLayout phone = (LinearLayout) convertView.findViewById(R.id.setphone);
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialer opens with the number filled in. The user still places the call.
				Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+bean.dealer_telephone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				
			}
		});
		LinearLayout detail= (LinearLayout) convertView.findViewById(R.id.detial);
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen reads the bean from "detail" and uses its dealer_favorite
				// record, so the bean has to carry one.
				Intent intent=new Intent(context,FarovriteDealerDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("detail",bean);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
