/*
 * Shows one row per order bean with a status label, user name, product name, creation date and
 * order number. Status codes index a fixed label list built in the constructor.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.MBorderBean;
import cn.com.dalretix.forland.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MborderAdapter extends BaseAdapter {
    ArrayList<MBorderBean> list;
    private LayoutInflater inflater;
    private ArrayList<String> orderList;
    Context context;

    /**
     * All fields stay null when context is null, so the adapter needs a context to work.
     */
    public MborderAdapter(Context context, ArrayList<MBorderBean> list) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;

            // Status code n reads entry n directly, so order.status must lie in 0 to 11. Codes 2
            // to 4 share one label, as do 5 and 6, and code 0 shows blank.
            orderList = new ArrayList<>();
            orderList.add("");//0
            orderList.add("已付定金");//1
            orderList.add("已确定经销商");//2
            orderList.add("已确定经销商");//3
            orderList.add("已确定经销商");//4
            orderList.add("用户已评价");//5
            orderList.add("用户已评价");//6
            orderList.add("订单完成");//7
            orderList.add("用户申请取消订单");//8
            orderList.add("定金已退还");//9
            orderList.add("订单取消成功");//10
            orderList.add("公司终止订单");//11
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given; the views are looked up again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_listview_mborder, null);
        }
        MBorderBean bean = list.get(position);

        TextView zhuangtai = (TextView) convertView
                .findViewById(R.id.zhuangtai);
        TextView dingdanhao = (TextView) convertView
                .findViewById(R.id.dingdanhao);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView chexing = (TextView) convertView.findViewById(R.id.chexing);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        zhuangtai.setText(orderList.get(bean.order.status));
        name.setText(bean.user_name + "");
        chexing.setText(bean.product_name + "");
        // order.created holds seconds, and times 1000 gives milliseconds, so 3600 becomes 3600000.
        long utcz = Long.parseLong(bean.order.created + "") * 1000;
        time.setText(getFormatedDateTime(utcz));
        dingdanhao.setText("订单号" + bean.order.order_no);
        return convertView;
    }

    /**
     * Same yyyy-MM-dd format in the device's default time zone.
     */
    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        sDateFormat.setTimeZone(TimeZone.getDefault());
        return sDateFormat.format(new Date(dateTime));
    }

}
