package cn.com.dalretix.forland.Service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.PingpaiBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * 选择车型，每行显示 brand。
 */
public class chexingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PingpaiBean> list;

    public chexingAdapter(Activity activity, ArrayList<PingpaiBean> list) {
        this.inflater = LayoutInflater.from(activity);
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PingpaiBean bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_brand_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(bean.brand);
        return convertView;
    }
}
