package cn.com.dalretix.forland.MyService;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.ProductEnquiryBean;
import cn.com.dalretix.forland.ProductShow.getCheckBoxChangeListener;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * 询底价详情的经销商，每行一个复选框。selected 为 true 时，询价单 dealer_id 里的经销商
 * 一开始就是勾选的（页面已经把它们记下了，所以这里不再报告）。
 */
public class DearlerDetailAskAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DealerBean> list;
    private getCheckBoxChangeListener listener;

    public DearlerDetailAskAdapter(Context context, ArrayList<DealerBean> list, ProductEnquiryBean bean, boolean selected) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        if (selected && bean.dealer_id != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).chioce = bean.dealer_id.contains(list.get(i).id);
            }
        }
    }

    public void setCheckBoxChangeListener(getCheckBoxChangeListener listener) {
        this.listener = listener;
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
        final DealerBean bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_askdealer_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView address = (TextView) convertView.findViewById(R.id.address);
        name.setText(bean.name);
        address.setText(bean.addr);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // 复用的行先去掉旧的监听，再按本行的状态勾选，预选不会触发监听
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(bean.chioce);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bean.chioce = isChecked;
                if (listener != null) {
                    listener.getDealerValues(bean, isChecked);
                }
            }
        });
        return convertView;
    }
}
