/*
 * Renders one row per commission rate, taking the row's title from the product line whose id
 * equals the rate's product_line_id and its text from either a percentage or a fixed amount. Row
 * count comes only from the rate list; the line list serves as a lookup table.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.CommisionRateBean;
import cn.com.dalretix.forland.Model.product_lineBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

public class CommissionRateAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<CommisionRateBean> list;
    private ArrayList<product_lineBean> lineBeans;

    public CommissionRateAdapter(Context context, ArrayList<CommisionRateBean> list,ArrayList<product_lineBean> lineBeans) {
        this.inflater = LayoutInflater.from(context);
        this.context =context;
        this.list = list;
        this.lineBeans=lineBeans;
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
        CommisionRateBean bean=list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_commission_rate_item, null);
        }

        TextView name=(TextView)convertView.findViewById(R.id.name);
        TextView price=(TextView)convertView.findViewById(R.id.money);
        // The linear scan stops at the first matching id; with no match the name view keeps
        // whatever text it already held, including a recycled row's.
        for (int i=0;i<lineBeans.size();i++){
            if (bean.product_line_id==lineBeans.get(i).id){
                name.setText(lineBeans.get(i).name);
                break;
            }
        }
        // use_rate picks the display: true shows the deposit-percentage label with
        // order_commission_rate, false shows the amount label with order_commission.
        if (bean.use_rate){
            price.setText("占定金百分比:"+bean.order_commission_rate);
        }else{
            price.setText("金额:"+bean.order_commission);
        }

        return convertView;

    }
}
