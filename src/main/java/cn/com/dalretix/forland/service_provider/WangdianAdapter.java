/*
 * Binds a list of SrviceProvideBean to rows of listview_wangdian_item showing name, address and
 * telephone. Each row has three tappable areas: the map area opens MapActivity with the bean under
 * "location" and the tag "SrviceProvideBean", the phone area opens the dialer with the number, and
 * the detail area opens FuwuDetailActivity with the bean under "detaily". Every intent carries
 * FLAG_ACTIVITY_NEW_TASK because it is started from the adapter's Context, which need not be an
 * Activity.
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

import cn.com.dalretix.forland.Model.SrviceProvideBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

public class WangdianAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SrviceProvideBean> list;
    private Context context;
    public WangdianAdapter(Context context, ArrayList<SrviceProvideBean> list) {
        inflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so changes to it show in the rows after
        // notifyDataSetChanged.
        this.list = list;
        this.context=context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SrviceProvideBean bean = list.get(position);
        // A recycled row is reused as is, and its views are looked up again on each bind;
        // inflating with a null parent ignores the root layout params from the XML.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listview_wangdian_item, null);

        }
        TextView nametext=(TextView)convertView.findViewById(R.id.name);
        TextView addresstext=(TextView)convertView.findViewById(R.id.address);
        TextView phonetext=(TextView)convertView.findViewById(R.id.phone);
        nametext.setText(bean.name);
        addresstext.setText(bean.addr);
        phonetext.setText(bean.telephone);
        LinearLayout map =(LinearLayout)convertView.findViewById(R.id.map);
        // Listeners are set again on each bind so a recycled row acts on the bean at its current
        // position, not the one it first showed.
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(context, MapActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("location",bean);
                i.putExtras(bundle);
                i.putExtra("tag","SrviceProvideBean");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        LinearLayout phone=(LinearLayout)convertView.findViewById(R.id.setphone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but leaves placing the
                // call to the user.
                Intent phintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.telephone)); //直接进入拨号界面
                phintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(phintent);
            }
        });

        LinearLayout detail=(LinearLayout)convertView.findViewById(R.id.detial);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FuwuDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("detaily",bean);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }


}
