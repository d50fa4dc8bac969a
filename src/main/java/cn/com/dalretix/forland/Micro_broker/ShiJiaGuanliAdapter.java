/*
 * Shows micro_broker_trialBean records as list rows, each with a status label, order number, name,
 * date and a delete link that appears only for status 1. Tapping delete opens a confirm dialog,
 * and confirming starts a background deleteTrial request carrying that row's id. The task parses
 * error.msg from the response into the shared success field. Back on the UI thread, it posts an
 * UpdataEvent through EventBus when that value equals "success". The adapter itself never removes
 * anything from list.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.Model.micro_broker_trialBean;
import cn.com.dalretix.forland.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiJiaGuanliAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList<micro_broker_trialBean> list;
	private Context context;
	/**
	 * Sent with every delete request.
	 */
	String Token;
	/**
	 * Written by deleteTrial on its worker thread and read later in onPostExecute; it keeps the
	 * last parsed msg until another response overwrites it.
	 */
	String	success;

	/**
	 * A null context skips every assignment, leaving inflater, list, Token and context all null.
	 */
	public ShiJiaGuanliAdapter(Context context,
                               ArrayList<micro_broker_trialBean> list, String Token) {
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
		final micro_broker_trialBean bean = list.get(position);
		if (convertView == null) {
			// Inflates only when no recycled view is given; a recycled row is refilled below, so
			// every view state must be set on each call.
			convertView = inflater.inflate(R.layout.litem_listview_msj, null);

		}
		TextView zt = (TextView) convertView.findViewById(R.id.zt);
		TextView dingdan = (TextView) convertView.findViewById(R.id.dingdan);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView time= (TextView) convertView.findViewById(R.id.time);
		TextView del= (TextView) convertView.findViewById(R.id.del);

		// Status 1 and 2 get their own labels; any other value, including 0, gets the third label.
		if (bean.micro_broker_trial.status ==1){
			zt.setText("已申请");
		}else if (bean.micro_broker_trial.status ==2){
			zt.setText("已确认");
		}else {
			zt.setText("已取消 ");
		}
		dingdan.setText("订单号:" + bean.micro_broker_trial.id);
		name.setText(bean.micro_broker_name);

		// date is turned into text, parsed back as a long and multiplied by 1000, treating it as
		// seconds: 86400 becomes 86400000 milliseconds; text that is not a plain integer throws
		// NumberFormatException.
		long utcz = Long.parseLong(bean.micro_broker_trial.date+"")*1000;
		time.setText(getFormatedDateTime(utcz));

		// Both branches set visibility because a recycled row may still carry the state of another
		// position.
		if (bean.micro_broker_trial.status ==1){
			del.setVisibility(View.VISIBLE);
		}else{
			del.setVisibility(View.GONE);
		}

		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the context passed to the constructor.
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText("确定删除吗？")
						.setCancelText("取消")
						.setConfirmText("确定")
						.showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								// The serial executor runs delete requests one after another, in
								// click order; each request carries its own row's id.
								new deleteTrial().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
										bean.micro_broker_trial.id);
								sDialog.dismiss();
							}
						})
						.show();
			}
		});
		return convertView;
	}

	/**
	 * Each execute sends one delete with the id as params[0]; it returns nothing, so its outcome
	 * reaches onPostExecute only through the success field.
	 */
	private class deleteTrial extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the UI thread after doInBackground; only the exact msg "success" triggers
			// the refresh event.
			if ("success".equals(success)) {
				EventBus.getDefault().post(new UpdataEvent("updataye"));
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// The id goes into the query string after the base address read from R.string.url.
			String uriAPI = context.getString(R.string.url)+"/api/app/mall/micro_broker_trial_update?id="+params[0];
			InputStream inputStream = HttpPostGet.del(uriAPI, Token);
			// A null stream skips parsing entirely, leaving success as it was.
			if (inputStream != null) {
				try {
					InputStreamReader is = new InputStreamReader(inputStream, "utf-8");
					BufferedReader br = new BufferedReader(is);
					StringBuilder builder = new StringBuilder();
					String s;
					// readLine drops line breaks, so the whole body is joined into one string
					// before JSON parsing.
					while ((s = br.readLine()) != null) {
						builder.append(s);
					}
					br.close();
					is.close();
					JSONObject son = new JSONObject(builder.toString());
					// Expects a body shaped like {"error":{"msg":...}}; a missing key throws
					// JSONException, which is only printed.
					JSONObject error = son.getJSONObject("error");
					success=error.getString("msg");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	/**格式化时间**/
	public static String getFormatedDateTime(long dateTime) {

		// A new formatter on each call, set to the device's default time zone, keeps only year,
		// month and day of a millisecond value.
		SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd");
		localFormater.setTimeZone(TimeZone.getDefault());
		return localFormater.format(new Date(dateTime));
	}


}
