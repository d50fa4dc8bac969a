/*
 * Turns each MBMoneyBean's micro_broker_commission into a list row. The kind label and record
 * number prefix are chosen by type; the amount gets a yuan sign, the date is formatted by
 * Time.getFormatedDateTime, and a label shows whether the commission is confirmed. Rows are
 * recycled, but the five TextViews are looked up again on every bind.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.Model.MBMoneyBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * List adapter for the broker's commissions: kind (order or test drive), the record it came from,
 * amount, day and whether it is confirmed.
 */
public class MBmoneyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList<MBMoneyBean> list;
	private Context context;
	String Token;

	public MBmoneyAdapter(Context context, ArrayList<MBMoneyBean> list, String Token) {
		// A null context leaves every field unset, list included, so the adapter needs a non-null
		// context before it is shown.
		if (context != null) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.Token = Token;
			this.context = context;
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
		MBMoneyBean bean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_mbmoney_item, null);
		}
		TextView leixing = (TextView) convertView.findViewById(R.id.leixing);
		TextView dingdan = (TextView) convertView.findViewById(R.id.dingdan);
		TextView money = (TextView) convertView.findViewById(R.id.money);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView zt = (TextView) convertView.findViewById(R.id.zt);

		// type 1 is a commission on an order, type 2 on a test drive; type_id is that record's id.
		if (bean.micro_broker_commission.type == 1) {
			leixing.setText("订单佣金");
			dingdan.setText("订单号:" + bean.micro_broker_commission.type_id);
		} else if (bean.micro_broker_commission.type == 2) {
			leixing.setText("试驾佣金");
			dingdan.setText("试驾号:" + bean.micro_broker_commission.type_id);
		} else {
			// Any type other than 1 or 2 falls back to a generic label and a plain number prefix.
			leixing.setText("佣金");
			dingdan.setText("编号:" + bean.micro_broker_commission.type_id);
		}
		money.setText("¥" + bean.micro_broker_commission.commission);
		// date holds seconds; times 1000 gives milliseconds.
		long utcz = Long.parseLong(bean.micro_broker_commission.date + "") * 1000;
		time.setText(Time.getFormatedDateTime(utcz));
		if (bean.micro_broker_commission.confirmed) {
			zt.setText("已确认");
		} else {
			zt.setText("未确认");
		}
		return convertView;
	}
}
