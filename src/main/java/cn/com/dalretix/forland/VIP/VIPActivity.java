/*
 * Displays a user's points history. On creation it reads a stored token, sends it as an x-token
 * header in a Volley POST to the point-log endpoint, and parses the JSON reply into Point_logsBean
 * entries held in beans. showPoints sums the type 1 and type 2 operation values into three text
 * views. It also wires three tab views that rebuild the list adapter with either every entry or
 * one type only. If the request fails, a cached reply for the same URL is used instead. The getP
 * task runs the same fetch and display through HttpPostGet and a stream parser, with the network
 * call on a worker thread.
 */
package cn.com.dalretix.forland.VIP;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.Point_logsBean;
import cn.com.dalretix.forland.Parser.Point_logsParser;
import cn.com.dalretix.forland.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VIPActivity extends Activity {
	private VipAdapter adapter;
	private ListView listView;
	private ImageView back;
	private SharedPreferences UserToken;
	/**
	 * Sent unchanged as the x-token header on every request this screen makes.
	 */
	private String Token;
	private TextView out, in,all;// 查值变值
	private RelativeLayout input1,input2;// 选择框
	private LinearLayout inputall;
	/**
	 * Running totals of type 1 and type 2 values. They start at zero and are only ever added to,
	 * so each display pass adds onto what earlier passes left.
	 */
	int inInt =0;
	int outint = 0;
	/**
	 * Full parsed list, assigned by the request callbacks or getP. Every tab listener reads it at
	 * click time.
	 */
	private ArrayList<Point_logsBean> beans;
	/**
	 * Filtered subset shown by the type 1 or type 2 tab, rebuilt from beans on each click.
	 */
	private ArrayList<Point_logsBean> bean;
	private TextView bianji;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vip);
		UserToken = this.getSharedPreferences("UserToken", MODE_PRIVATE);
		// "Yes" is returned only when no "Token" key is stored, and that value is then sent as the
		// header.
		Token = UserToken.getString("Token", "Yes");
		// Views must be bound before the request starts, because showPoints writes into them from
		// the response callback.
		findbyid();
		gettagjson();
	}

	private void findbyid() {
		listView = (ListView) findViewById(R.id.viplistview);
		back = (ImageView) findViewById(R.id.backimage);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VIPActivity.this.finish();
			}
		});
		input1 = (RelativeLayout) findViewById(R.id.input1);
		input2 = (RelativeLayout) findViewById(R.id.input2);
		inputall = (LinearLayout) findViewById(R.id.inputall);
		in = (TextView) findViewById(R.id.in);
		out = (TextView) findViewById(R.id.out);
		all = (TextView) findViewById(R.id.all);
		bianji = (TextView) findViewById(R.id.bianji);
		bianji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VIPActivity.this,HowToGetActivity.class);
				startActivity(intent);
			}
			
		});
	}

	private void gettagjson(){
		String url = getString(R.string.url)+ "/api/app/mall/point_log_get_all?order=-created";
		// A fresh queue is created per call. It is stopped in both the success and error
		// listeners, since it only ever carries this one request.
		final RequestQueue mQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mQueue.stop();
						try {
							JSONObject jsonObject= new JSONObject(response);
							// A parse failure, or any exception thrown inside showPoints (for
							// example a non-numeric operation), lands in the catch below. It is
							// only logged, and the totals and list stay unfilled.
							beans = Point_logsParser.getlistOB(jsonObject);
							showPoints();
						}catch (Exception e){
							Log.e("......",e.toString());
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Falls back to the cache entry stored under this URL, so a previously fetched
				// history can still be shown when the network call fails.
				if (mQueue.getCache().get(url) != null) {
					try {
						// The cached body bytes are decoded with the platform default charset
						// before JSON parsing.
						JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data).toString());
						beans = Point_logsParser.getlistOB(jsonObject);
						showPoints();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mQueue.stop();
				Log.e("TAG", error.getMessage(), error);
			}
		}){
			//添加header信息，
			@Override
			public Map<String, String> getHeaders()throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The token is attached here, on each request, rather than in the URL or body.
				headers.put("x-token",Token);
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * Must run on the UI thread, which holds because Volley delivers listener callbacks on the
	 * main thread.
	 */
	private void showPoints(){
		if (beans != null) {
			for (int i = 0; i < beans.size(); i++) {
				if (beans.get(i).operation_type == 1) {
					// Drops the first character of operation before parsing, so "+20" becomes "20"
					// and adds 20.
					String op = beans.get(i).operation.subSequence(1, beans.get(i).operation.length()).toString();
					inInt = inInt+Integer.parseInt(op);
				} else if (beans.get(i).operation_type == 2) {
					String op = beans.get(i).operation.subSequence(1, beans.get(i).operation.length()).toString();
					outint = outint +Integer.parseInt(op);
				}
			}
			out.setText(outint + "");
			in.setText(inInt + "");
			// The balance is the type 1 total minus the type 2 total; for example, 120 and 30 show
			// 90.
			all.setText((inInt - outint) + "");
			// Tab listeners are attached only once data exists, so taps before a response arrives
			// do nothing.
			input1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The tapped tab turns #ff0000, and the other two are reset to #ef4e3a.
					input1.setBackgroundColor(Color.parseColor("#ff0000"));
					inputall.setBackgroundColor(Color.parseColor("#ef4e3a"));
					input2.setBackgroundColor(Color.parseColor("#ef4e3a"));
					// A new list is built on each tap, so filters never stack on one another.
					bean = new ArrayList<Point_logsBean>();
					for (int i = 0; i < beans.size(); i++) {
						if (beans.get(i).operation_type == 1) {
							bean.add(beans.get(i));
						}
					}
					adapter = new VipAdapter(VIPActivity.this, bean);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
			input2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					input2.setBackgroundColor(Color.parseColor("#ff0000"));
					inputall.setBackgroundColor(Color.parseColor("#ef4e3a"));
					input1.setBackgroundColor(Color.parseColor("#ef4e3a"));
					bean = new ArrayList<Point_logsBean>();
					for (int i = 0; i < beans.size(); i++) {
						if (beans.get(i).operation_type == 2) {
							bean.add(beans.get(i));
						}
					}
					adapter = new VipAdapter(VIPActivity.this, bean);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
			inputall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					inputall.setBackgroundColor(Color.parseColor("#ff0000"));
					input1.setBackgroundColor(Color.parseColor("#ef4e3a"));
					input2.setBackgroundColor(Color.parseColor("#ef4e3a"));
					// The all tab hands the unfiltered beans list straight to the adapter.
					adapter = new VipAdapter(VIPActivity.this, beans);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});

			// The initial view shows every entry, matching the all tab.
			adapter = new VipAdapter(this, beans);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	private class getP extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// beans is reset to an empty list first. If PostUser returns null, the totals then
			// stay at their current values and an empty list is shown.
			beans = new ArrayList<Point_logsBean>();
			String uriAPI= getString(R.string.url)+ "/api/app/mall/point_log_get_all?order=-created";
			// Blocking network call, which is allowed here because doInBackground runs on a worker
			// thread.
			InputStream inputStream=  HttpPostGet.PostUser(uriAPI,Token);
			if(inputStream!=null){
				// Reads the stream directly with getlist, unlike the JSONObject-based getlistOB
				// used by the Volley path.
				beans = Point_logsParser.getlist(inputStream);
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void param) {
			// Same totals and tab wiring as showPoints(), but fed from a stream parsed off the UI
			// thread.
			if (beans != null) {
				for (int i = 0; i < beans.size(); i++) {
					if (beans.get(i).operation_type == 1) {
						// Same first-character strip as in showPoints, so "+20" adds 20.
						String op = beans.get(i).operation.subSequence(1, beans.get(i).operation.length()).toString();
						inInt = inInt+Integer.parseInt(op);
					} else if (beans.get(i).operation_type == 2) {
						String op = beans.get(i).operation.subSequence(1, beans.get(i).operation.length()).toString();
						outint = outint +Integer.parseInt(op);
					}
				}
				out.setText(outint + "");
				in.setText(inInt + "");
				all.setText((inInt - outint) + "");
				// Runs in onPostExecute on the UI thread, so touching views and setting listeners
				// here is permitted.
				input1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						input1.setBackgroundColor(Color.parseColor("#ff0000"));
						inputall.setBackgroundColor(Color.parseColor("#ef4e3a"));
						input2.setBackgroundColor(Color.parseColor("#ef4e3a"));
						bean = new ArrayList<Point_logsBean>();
						for (int i = 0; i < beans.size(); i++) {
							if (beans.get(i).operation_type == 1) {
								bean.add(beans.get(i));
							}
						}
						adapter = new VipAdapter(VIPActivity.this, bean);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
				input2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						input2.setBackgroundColor(Color.parseColor("#ff0000"));
						inputall.setBackgroundColor(Color.parseColor("#ef4e3a"));
						input1.setBackgroundColor(Color.parseColor("#ef4e3a"));
						bean = new ArrayList<Point_logsBean>();
						for (int i = 0; i < beans.size(); i++) {
							if (beans.get(i).operation_type == 2) {
								bean.add(beans.get(i));
							}
						}
						adapter = new VipAdapter(VIPActivity.this, bean);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
				inputall.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						inputall.setBackgroundColor(Color.parseColor("#ff0000"));
						input1.setBackgroundColor(Color.parseColor("#ef4e3a"));
						input2.setBackgroundColor(Color.parseColor("#ef4e3a"));
						adapter = new VipAdapter(VIPActivity.this, beans);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});

				// VIPActivity.this is needed because this here refers to the task, not the
				// activity.
				adapter = new VipAdapter(VIPActivity.this, beans);
				listView.setAdapter(adapter);
			}
			// Called after the adapter is set so the list redraws with the fresh data.
			adapter.notifyDataSetChanged();
		}

	}
}
