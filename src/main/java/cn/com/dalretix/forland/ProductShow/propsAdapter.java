/*
 * Binds a product's property list to rows of listview_props_item. Each
 * ProductcenterproductsBean.propsa item fills one row, with the property name and its value shown
 * side by side.
 */
package cn.com.dalretix.forland.ProductShow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.ProductcenterproductsBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * 商品属性，每行一个属性名和属性值。
 */
public class propsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ProductcenterproductsBean.propsa> list;

    public propsAdapter(Activity activity, ArrayList<ProductcenterproductsBean.propsa> list) {
        // The inflater comes from the activity, so rows pick up its theme.
        this.inflater = LayoutInflater.from(activity);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is held by reference and must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductcenterproductsBean.propsa bean = list.get(position);
        // Views are reused without a holder, so both text views are looked up again on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_props_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.propname);
        TextView value = (TextView) convertView.findViewById(R.id.propvalue);
        // Both texts are set on every bind, so a recycled row never keeps the previous item's
        // values.
        name.setText(bean.propname);
        value.setText(bean.propvalue);
        return convertView;
    }
}
