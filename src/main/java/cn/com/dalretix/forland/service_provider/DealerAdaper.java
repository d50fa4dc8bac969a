/*
 * Adapts a list of DealerBean records to a ListView, one row per dealer showing name, address and
 * phone. Each row has three tap targets: one opens MapActivity with the bean under "location" and
 * tag "Dealer", one opens the system dialer with the dealer's number filled in, and one opens
 * JingxiaoshangDetailActivity with the bean under "detail". The adapter keeps the caller's list by
 * reference, so changes to that list show once notifyDataSetChanged is called.
 */
package cn.com.dalretix.forland.service_provider;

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

import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * 经销商数据适配器
 */
public class DealerAdaper extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<DealerBean> list;
    private Context context;

    /**
     * The context is kept both for inflating rows and for starting activities from the click
     * handlers; adding FLAG_ACTIVITY_NEW_TASK to each launch lets it work even when this context
     * is not an Activity.
     */
    public DealerAdaper(Context context, ArrayList<DealerBean> arrayList) {
        this.inflater = LayoutInflater.from(context);
        this.list = arrayList;
        this.context = context;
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
        // The row position doubles as the id, so an id belongs to a position, not to a particular
        // dealer, and changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DealerBean bean = list.get(position);
        // A recycled row from the ListView is reused and only filled with new data; a new row is
        // inflated only when none is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_wangdian_item, null);
        }
        TextView nametext = (TextView) convertView.findViewById(R.id.name);
        TextView addresstext = (TextView) convertView.findViewById(R.id.address);
        TextView phonetext = (TextView) convertView.findViewById(R.id.phone);
        nametext.setText(bean.name);
        addresstext.setText(bean.addr);
        phonetext.setText(bean.telephone);
        LinearLayout map = (LinearLayout) convertView.findViewById(R.id.map);
        // Listeners are attached again on every call, so a recycled row always acts on the dealer
        // now at its position; each handler uses the final bean captured above.
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MapActivity.class);
                Bundle bundle = new Bundle();
                // The whole bean travels through the Bundle as a Serializable, so DealerBean must
                // implement Serializable.
                bundle.putSerializable("location", bean);
                intent.putExtras(bundle);
                intent.putExtra("tag", "Dealer");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        LinearLayout phone = (LinearLayout) convertView.findViewById(R.id.setphone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.telephone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        LinearLayout detail = (LinearLayout) convertView.findViewById(R.id.detial);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JingxiaoshangDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", bean);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
