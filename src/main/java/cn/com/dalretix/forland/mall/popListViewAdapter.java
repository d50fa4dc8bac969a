package cn.com.dalretix.forland.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.product_lineBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * Rows of the mall filter popup: the names of the product lines or of the categories, whichever
 * list MallFragment last handed over with getData.
 */
public class popListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<product_lineBean> list;

    /**
     * The list starts empty. MallFragment sets this adapter before the product lines arrive.
     */
    public popListViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows. The caller calls notifyDataSetChanged afterwards. A null list shows no
     * rows.
     */
    public void getData(ArrayList<product_lineBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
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
        product_lineBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_popline_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(bean.name);
        return convertView;
    }

    class ViewHolder {
        private TextView name;
    }
}
