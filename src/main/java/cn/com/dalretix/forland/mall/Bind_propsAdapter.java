/*
 * Shows a product's bound properties, one row per Bind_propsBean with pname beside vname. A null
 * list shows no rows, and rows are recycled through a tagged ViewHolder.
 */
package cn.com.dalretix.forland.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.Bind_propsBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * 商品属性列表的适配器: one row per bound property, its name beside its value.
 */
public class Bind_propsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Bind_propsBean> list;

    public Bind_propsAdapter(Context context, ArrayList<Bind_propsBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView never calls getView or getItem with it. An
        // empty list behaves the same way.
        return list == null ? 0 : list.size();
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
        Bind_propsBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent without attaching gives the row the parent's layout params,
            // so the sizes set in listview_bindprops_item apply.
            convertView = inflater.inflate(R.layout.listview_bindprops_item, parent, false);
            holder = new ViewHolder();
            holder.pname = (TextView) convertView.findViewById(R.id.pname);
            holder.vname = (TextView) convertView.findViewById(R.id.vname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every bind, because a recycled row still shows the previous
        // property until overwritten.
        holder.pname.setText(bean.pname);
        holder.vname.setText(bean.vname);
        return convertView;
    }

    class ViewHolder {
        private TextView pname;
        private TextView vname;
    }
}
