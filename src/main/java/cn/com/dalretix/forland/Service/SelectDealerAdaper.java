/*
 * Binds DealerBean items to rows of listview_select_item showing name, address and telephone.
 * SelectSevirceAdapetr uses the same row layout for service providers, so the two lists look the
 * same.
 */
package cn.com.dalretix.forland.Service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * 选择经销商，每行显示名称、地址和电话。
 */
public class SelectDealerAdaper extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DealerBean> list;

    public SelectDealerAdaper(Activity activity, ArrayList<DealerBean> list) {
        // The inflater comes from the activity, so rows pick up its theme.
        this.inflater = LayoutInflater.from(activity);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is held by reference and must not be null. Changes to it show after
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so callers map a click back to the dealer with list.get(position).
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DealerBean bean = list.get(position);
        if (convertView == null) {
            // Views are reused without a holder, so the three text views are looked up again on
            // every bind.
            convertView = inflater.inflate(R.layout.listview_select_item, parent, false);
        }
        TextView nametext = (TextView) convertView.findViewById(R.id.name);
        TextView addresstext = (TextView) convertView.findViewById(R.id.address);
        TextView phonetext = (TextView) convertView.findViewById(R.id.phone);
        nametext.setText(bean.name);
        addresstext.setText(bean.addr);
        // All three texts are set on every bind, so a recycled row keeps nothing from the previous
        // dealer.
        phonetext.setText(bean.telephone);
        return convertView;
    }
}
