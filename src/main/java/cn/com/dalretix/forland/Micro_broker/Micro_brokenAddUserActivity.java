/*
 * Builds a form for applying to register a customer and posts it to the server. onCreate reads the
 * saved token, wires the views, fills two spinners, records today's date and starts getUser to
 * prefill name, phone and address. The dealer and the vehicle model come from child screens
 * through onActivityResult, and the purchase date comes from a DatePickerDialog that rejects
 * future dates. The submit footer calls GetData, which validates the fields and starts post; post
 * sends them and closes the screen when the reply says success. The S* strings, deleid, Type, Syes
 * and buyDate are written on the UI thread and read by post's background work.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.Chinese;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.PingpaiBean;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Service.ChexingActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Micro_brokenAddUserActivity extends Activity {

	private TextView title;
	private ImageView back;
	private DealerBean beandealer;
	private RelativeLayout jxsR,timeR;
	private TextView jxs,time;
	private EditText chexin;

	private SharedPreferences UserToken;
	private String Token;
	private LinearLayout submit;

	private UserBean bean;
	private EditText name,no, VIN, addr,beizhi;
	private ArrayAdapter<String> adapter;
	private Spinner mySpinner;
	private ArrayList<String> list = new ArrayList<String>();

	// 经销商微客
	private ImageView go1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_broken_add_user);
		Chinese.chinese(this);
		UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
		// The second argument is the value used when no "Token" key is stored; the same Token goes
		// to both requests.
		Token = UserToken.getString("Token", "Yes");
		findbyid();

		list.add("是");
		list.add("否");
		
		// These entries map to Type 1, 2 and 3 in typeSpinner, so Type starts at 1 to match the
		// first entry shown.
		Typelist.add("经销商微客");
		Typelist.add("价值客户");
		Typelist.add("一级微客");
		Type=1;

		spinner();
		typeSpinner();

		// The date is captured once, at creation, and serves both as the picker's initial date and
		// as the latest date allowed.
		calendar = Calendar.getInstance(Locale.CHINA);// 实例化当期系统时间
		years = calendar.get(Calendar.YEAR);
		monthOfYears = calendar.get(Calendar.MONTH);
		dayOfMonths = calendar.get(Calendar.DAY_OF_MONTH);

		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this task and post
		// never run in parallel.
		new getUser().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

	}

	/***
	 * 获取用户信息
	 * 
	 * 
	 */
	private class getUser extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			String uriAPI = getString(R.string.url)
					+ "/api/app/user/user_get";
			// A null stream leaves bean null, and onPostExecute then leaves the fields empty.
			InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
			bean = null;
			if (inputStream != null) {
				bean = UserParser.getUser(inputStream);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Prefill happens only when the response was parsed into a bean.
			if (bean != null) {
				name.setText(bean.name);
				no.setText(bean.phone);
				// Province, city and address are joined with no separator; name and phone get
				// their caret placed at the end of their text.
				addr.setText(bean.province+bean.city+bean.address);
				
				name.setSelection(bean.name.length());
				no.setSelection(bean.phone.length());
				addr.setSelection(bean.address.length());

			}

		}
	}

	/**
	 * Today's date at creation; monthOfYears is zero-based as Calendar returns it.
	 */
	private int years;
	private int monthOfYears;
	private int dayOfMonths;
	private Calendar calendar;

	private void findbyid() {
		title = (TextView) findViewById(R.id.title);
		title.setText("申请微客");
		back = (ImageView) findViewById(R.id.backimage);
		back.setOnClickListener(new Myclick());
		name = (EditText) findViewById(R.id.name);
		go1 = (ImageView) findViewById(R.id.go1);
		no = (EditText) findViewById(R.id.no);
		VIN = (EditText) findViewById(R.id.vin);
		addr = (EditText) findViewById(R.id.addr);
		chexin = (EditText) findViewById(R.id.chexin);
		chexin.setOnClickListener(new Myclick());
		beizhi = (EditText) findViewById(R.id.EditText);
		jxs = (TextView) findViewById(R.id.jxs);
		time = (TextView) findViewById(R.id.time);
		jxsR = (RelativeLayout) findViewById(R.id.jxsR);
		jxsR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Micro_brokenAddUserActivity.this,
						SelectActivity.class);

				// The dealer screen and the model screen share TAG_FORINTENT, so onActivityResult
				// tells them apart by result code.
				startActivityForResult(intent, TAG_FORINTENT);
			}
		});

		timeR = (RelativeLayout) findViewById(R.id.timeR);
		timeR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker always opens on the creation date, because these fields are never
				// updated after onCreate.
				DatePickerDialog dpd = new DatePickerDialog(
						Micro_brokenAddUserActivity.this,
						AlertDialog.THEME_HOLO_LIGHT, Datelistener, years,
						monthOfYears, dayOfMonths);
				dpd.show();// 显示日期选择框
			}
		});

		submit = (LinearLayout) findViewById(R.id.footer);
		submit.setOnClickListener(new Myclick());

	}

	/**
	 * -1 means no dealer chosen, and GetData refuses to submit while it is negative; typeSpinner
	 * and onActivityResult set it.
	 */
	private int deleid = -1;
	private String Sname, Sno, Saddr, Svin, Schexin, Sbeizhu, SJxs, Stime;
	/**
	 * Set only by the yes/no spinner listener, from the text of the selected entry.
	 */
	private Boolean Syes;
	/**
	 * 1, 2 or 3, following the order of the entries in Typelist.
	 */
	private int Type;
	
	/**
	 * Reads every field into the S* strings, then either shows a toast or starts post; nothing is
	 * sent unless every required field is present and the VIN is 17 characters.
	 */
	private void GetData() {

		Sname = name.getText().toString();// 微客名
		Sno = no.getText().toString();// 联系电话
		Svin = VIN.getText().toString();
		Saddr = addr.getText().toString(); // 地址
		Schexin = chexin.getText().toString();
		Sbeizhu = beizhi.getText().toString();
		SJxs = jxs.getText().toString();
		Stime = time.getText().toString();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// The time text still equal to its prompt means no date was picked, and a negative deleid
		// means no dealer was set.
		if (Stime.equals("请选择您的购车时间") || deleid < 0 || "".equals(Sno)
				|| "".equals(Svin) || "".equals(Sname) || "".equals(Saddr)
				|| "".equals(Schexin) || "".equals(SJxs)) {
			Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT)
					.show();
		} else {
			buyDate = null;
			try {
				// The text comes from Datelistener, which always writes the zero-padded yyyy-MM-dd
				// form this pattern expects.
				buyDate = sdf.parse(Stime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Length is the only VIN check; for example a 16-character VIN gets the toast and no
			// request.
			if (Svin.length() == 17) {
				new post().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			} else {
				Toast.makeText(getApplicationContext(), "请检查VIN的正确性",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private Date buyDate;

	/***
	 * 提交信息
	 * 
	 * 
	 */

	private String success = "";

	private class post extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			String uriAPI = getString(R.string.url)
					+ "/api/app/mall/micro_broker_add";
			// The purchase date goes out in whole seconds: getTime() is milliseconds, so
			// 1500000000123 ms becomes 1500000000.
			InputStream inputStream = HttpPostGet.PostMro(uriAPI, Token, Sname,
					Sno, Saddr, Svin, deleid, buyDate.getTime() / 1000, Schexin,
					Sbeizhu, Syes,Type);
			bean = null;
			if (inputStream != null) {
				try {
					// The whole body is read as UTF-8 into one string; line breaks are dropped,
					// which JSON parsing does not need.
					InputStreamReader isr = new InputStreamReader(inputStream,
							"utf-8");// 设置读取流的编码格式，自定义编码
					BufferedReader br = new BufferedReader(isr);
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						builder.append(line);
					}
					br.close();// 关闭输入流释放资源
					isr.close();// 关闭输入流释放资源

					JSONObject jsonObject = new JSONObject(builder.toString());// 新建json对象
					// The reply is expected as an object with an "error" object holding "msg"; if
					// either is missing a JSONException is caught and success keeps its old value.
					JSONObject SJresult = jsonObject.getJSONObject("error");
					success = SJresult.getString("msg");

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

		@Override
		protected void onPostExecute(Void result) {
			// Any other msg leaves the form open with no message shown.
			if (success.equals("success")) {
				Toast.makeText(Micro_brokenAddUserActivity.this, "申请成功,请等待后台确认!", Toast.LENGTH_SHORT).show();
				Micro_brokenAddUserActivity.this.finish();
			}

		}

	}

	/**
	 * One listener serves the back image, the submit footer and the model field, switching on the
	 * view id.
	 */
	private class Myclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backimage:
				Micro_brokenAddUserActivity.this.finish();
				break;
			case R.id.footer:
				GetData();
				break;

			// Opens the model picker; its result comes back with result code 1.
			case R.id.chexin:
				Intent intent = new Intent(Micro_brokenAddUserActivity.this,
						ChexingActivity.class);
				startActivityForResult(intent, TAG_FORINTENT);

				break;
			}
		}

	}

	private ArrayAdapter<String> adapterType;
	private Spinner TypeSpinner;
	private ArrayList<String> Typelist = new ArrayList<String>();
	/**
	 * Request code shared by both child screens started from here.
	 */
	private final int TAG_FORINTENT = 100;

	private void spinner() {

		mySpinner = (Spinner) findViewById(R.id.Spinner_type);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

		mySpinner.setAdapter(adapter);

		mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares the entry text, so Syes is set only for the two known entries in list.
				if (list.get(position).equals("是")) {
					Syes = true;
				}
				if (list.get(position).equals("否")) {
					Syes = false;
				}
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}

		});

		mySpinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mySpinner.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

	}

	private void typeSpinner() {

		TypeSpinner = (Spinner) findViewById(R.id.Spinner_type1);

		adapterType = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Typelist);

		adapterType.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

		TypeSpinner.setAdapter(adapterType);

		TypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The dealer type reopens the dealer row and resets deleid to -1, so the user must
				// pick a dealer again before submitting; the prompt text is shown in grey.
				if (Typelist.get(position).equals("经销商微客")) {
					go1.setVisibility(View.VISIBLE);
					Type = 1;
					deleid = -1;
					jxs.setText("请选择所属经销商");
					jxs.setTextColor(Color.parseColor("#999999"));
					jxsR.setEnabled(true);
				}
				// The other two types use a fixed dealer id and name and disable the dealer row so
				// it cannot be changed.
				if (Typelist.get(position).equals("价值客户")) {
					go1.setVisibility(View.INVISIBLE);
					Type = 2;
					deleid = 200;
					jxs.setText("诸城奥铃汽车厂");
					jxs.setTextColor(Color.parseColor("#000000"));
					jxsR.setEnabled(false);
				}
				if (Typelist.get(position).equals("一级微客")) {
					go1.setVisibility(View.INVISIBLE);
					Type = 3;
					deleid = 341;
					jxs.setText("时代事业部");
					jxs.setTextColor(Color.parseColor("#000000"));
					jxsR.setEnabled(false);
				}
				
				
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}

		});

		mySpinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mySpinner.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAG_FORINTENT:
			switch (resultCode) {
			// Result code 1 comes from the model picker; the chosen brand is written into the
			// model field.
			case 1:
				PingpaiBean bean1 = (PingpaiBean) data
						.getSerializableExtra("detial1");
				chexin.setText(bean1.brand);

				break;

			// Result code 2 comes from the dealer picker; its string id is parsed into deleid, and
			// a non-numeric id would throw NumberFormatException.
			case 2:
				beandealer = new DealerBean();
				beandealer = (DealerBean) data.getSerializableExtra("detial");
				jxs.setText(beandealer.name);
				jxs.setTextColor(Color.parseColor("#000000"));
				deleid = Integer.parseInt(beandealer.id);
				break;
			}
			break;
		}

	}

	private OnDateSetListener Datelistener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			String data = "";
			// Month and day are zero-padded to two digits; for example year 2020, monthOfYear 2
			// and day 5 give "2020-03-05", since monthOfYear is zero-based.
			if (monthOfYear + 1 > 9) {
				if (dayOfMonth > 9) {
					data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				} else {
					data = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
				}
			} else {
				if (dayOfMonth > 9) {
					data = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
				} else {
					data = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
				}
			}

			// The creation date and the picked date go through the same helper, both with
			// one-based months, and the pick is accepted when the first value is at least the
			// second, so today itself is allowed.
			long now = Time.GetTimedate(years, monthOfYears + 1, dayOfMonths);// 系统当前时间
			long picker = Time.GetTimedate(year, monthOfYear + 1, dayOfMonth);

			if (now >= picker) {
				time.setText(data);
				time.setTextColor(Color.parseColor("#000000"));

				time.setEnabled(true);
			} else {
				Toast.makeText(Micro_brokenAddUserActivity.this, "不能选择未来的时间",
						Toast.LENGTH_SHORT).show();
				// A rejected pick leaves the previous text unchanged.
				time.setEnabled(true);
			}

		}
	};
}
