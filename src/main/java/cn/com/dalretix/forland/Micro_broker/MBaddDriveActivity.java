/*
 * Collects a test-drive form (number, name, phone, date) with photos, uploads the photos one at a
 * time, then posts the form together with the image URLs the server returned. Photos come from the
 * image selector or the camera: onActivityResult stores selector paths, and onResume decodes them
 * into grid thumbnails and records their paths in PicList. Submitting runs post(), which checks
 * the fields, opens a progress dialog and starts uploadFile. Each successful upload adds a URL to
 * ImageList and advances num. When ImageList reaches PicList's size, addTrial posts the form off
 * the UI thread and finishes the activity.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.Chinese;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.CommonView.pull.ScrollGridView;
import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.SecondHandCar.ReleaseSecondCarAdater;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MBaddDriveActivity extends Activity{

	private TextView title;
	private ImageView back;
	private RelativeLayout sub;
	
	/**
	 * Shared "add" placeholder image. onResume removes it by identity and appends it again, so it
	 * stays the last grid cell, which the item click listener treats as the add button.
	 */
	Bitmap bitmap;
	private ArrayList<Bitmap> aList;
	private ReleaseSecondCarAdater adater;
	private ScrollGridView gridView;
	
	private static final int REQUEST_CODE = 123;
	private String picturePath = null;
	/**
	 * Paths returned by the selector. onResume empties this after adding them to PicList, so each
	 * returned path is added only once even though onResume runs on every resume.
	 */
	private ArrayList<String> mResults = new ArrayList<String>();
	/**
	 * Local paths to upload, in the order they were added. ImageList receives the server URLs for
	 * them in the same order, because uploads run one after another.
	 */
	private ArrayList<String> PicList;
	private ArrayList<String> ImageList;
	Calendar calendar;
	
	private SharedPreferences UserToken;
	private String Token;

	EditText time,bianhao,phone,name;
	/**
	 * Today's date, taken once in onCreate. The month is zero-based as Calendar returns it. It is
	 * both the date picker's starting value and the latest date the picker accepts.
	 */
	int years,dayOfMonths,monthOfYears;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mbadd_drive);
		title = (TextView) findViewById(R.id.title);
		title.setText("新增微客试驾");
		Chinese.chinese(this);
		// Needed for onEventMainThread to receive events; it is paired with unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
		UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
		Token = UserToken.getString("Token", "Yes");
		
		back = (ImageView) findViewById(R.id.backimage);
		back.setOnClickListener(new Myclick());
		
		PicList = new ArrayList<String>();
		ImageList = new ArrayList<String>();
		
		calendar = Calendar.getInstance(Locale.CHINA);
		years = calendar.get(Calendar.YEAR);
		monthOfYears = calendar.get(Calendar.MONTH) ;
		dayOfMonths = calendar.get(Calendar.DAY_OF_MONTH);
		findbyid();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
/**
 * 实例化控件
 */
	private void findbyid()
	{
		gridView = (ScrollGridView) findViewById(R.id.gridview);
		sub = (RelativeLayout) findViewById(R.id.footer);
		sub.setOnClickListener(new Myclick());
		
		phone = (EditText) findViewById(R.id.phone);
		bianhao = (EditText) findViewById(R.id.bianhao);
		name = (EditText) findViewById(R.id.name);
		time = (EditText) findViewById(R.id.time);
		time.setOnClickListener(new Myclick());
		// The field can't take focus, so a tap opens the date picker instead of a keyboard, and
		// its text is set only by Datelistener.
		time.setFocusableInTouchMode(false);
		time.setFocusable(false);
	}
	
	/**
	 * 添加图片初始化
	 */
	private void initView()
	{
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.addimage);
		aList = new ArrayList<Bitmap>();
		aList.add(bitmap);
		adater =					 
				new ReleaseSecondCarAdater(getApplicationContext(), aList);
		gridView.setAdapter(adater);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the last position opens the add menu, because onResume keeps the
				// placeholder bitmap at the end of aList.
				if (position == aList.size() - 1) {
					// 添加buttom
					new AlertDialog.Builder(MBaddDriveActivity.this)
							.setItems(
									new String[] { "相册添加",
											"拍照添加" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											switch (which) {
											// The selector returns with REQUEST_CODE, and
											// onActivityResult reads its chosen paths.
											case 0:
												Intent intent = new Intent(
														MBaddDriveActivity.this,
														ImagesSelectorActivity.class);
												// 设置数据选择数量
												intent.putExtra(
														"selector_max_image_number",
														8);// 8张
												// 最小图片尺寸
												intent.putExtra(
														"selector_min_image_size",
														1000);
												// 是否显示拍照
												intent.putExtra(
														"selector_show_camera",
														false);
												// 默认选择的数据(这里可以将已经选择的传递进去,适合多次选择数据)
												intent.putStringArrayListExtra(
														"selector_initial_selected_list",
														mResults);
												startActivityForResult(intent,
														REQUEST_CODE);
												break;
											case 1:
												Intent inte = new Intent();
												inte.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
												inte.addCategory(Intent.CATEGORY_DEFAULT);
												// The file name comes from the current hour, minute
												// and second; at 14:05:09, "kkmmss" gives
												// pic140509.jpg. onResume decodes this path when the
												// camera returns, whatever the result code.
												picturePath = "/mnt/sdcard/DCIM/pic"
														+ DateFormat
																.format("kkmmss",
																		new Date())
																.toString()
														+ ".jpg";
												File file = new File(
														picturePath);
												Uri uri = Uri.fromFile(file);
												inte.putExtra(
														MediaStore.EXTRA_OUTPUT,
														uri);
												startActivityForResult(inte, 1);
											}
										}
									}).show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only selector results are read here. The camera result (request 1) is picked up through
		// picturePath in onResume.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			mResults = data
					.getStringArrayListExtra("selector_results");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	protected void onResume() {
		super.onResume();
		aList.remove(bitmap);
		if (mResults != null) {
			for (int i = 0; i < mResults.size(); i++) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes at half width and half height, a quarter of the pixels;
				// the camera photo below uses 4, a sixteenth.
				options.inSampleSize = 2;
				Bitmap addbmp = BitmapFactory.decodeFile(mResults.get(i),
						options);
				aList.add(addbmp);
				PicList.add(mResults.get(i));
			}
		}
		if (!TextUtils.isEmpty(picturePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			Bitmap addbmp = BitmapFactory.decodeFile(picturePath, options);
			// A null decode, for example when the camera was cancelled and wrote no file, adds
			// nothing to either list.
			if (addbmp != null) {
				aList.add(addbmp);
				PicList.add(picturePath);
			}
		}
		aList.add(bitmap);
		adater.setDate(aList);
		adater.notifyDataSetChanged();
		mResults = new ArrayList<String>();
		picturePath = null;
	}

	/**
	 * 提交的表单内容
	 */
	String Sbianhao;
	String Sname;
	String Sphone;
	String Stime;
	private Date date;
	/**
	 * The number, name and date are required, along with at least one photo; phone may be empty.
	 * Input that passes resets the upload state and starts the chain.
	 */
	private void post(){
		Sbianhao = bianhao.getText().toString();
		Sname = name.getText().toString();
		Sphone = phone.getText().toString();
		Stime = time.getText().toString();
		if (Sbianhao.equals("") || Sname.equals("") || Stime.equals("")
				|| PicList.size() == 0) {
			Toast.makeText(MBaddDriveActivity.this, "请完善信息", Toast.LENGTH_SHORT)
					.show();
		}else {
			if(!Stime.equals("")){
				//实例化格式时使用的模式
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
				date =null;
				try {
					date = sdf.parse(Stime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// num is the index of the next picture to upload and must start at 0, and ImageList
				// must start empty, as an earlier attempt may have failed part-way. Once progress
				// arrives, onProgress replaces the dialog title with (num+1)/total.
				num=0;
				ImageList.clear();
				showUploadProgressDialog(num);
				try {
					uploadFile(PicList);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends the form with the collected URLs. onPostExecute runs on the UI thread and finishes the
	 * activity either way, setting result code 3 only on success.
	 */
	private class addTrial extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// success is set only when the reply's error.code is 0, and it counts as a success
			// only if that msg is exactly "success".
			if (success.equals("success")) {
				Toast.makeText(MBaddDriveActivity.this, "添加成功", Toast.LENGTH_SHORT)
						.show();
				setResult(3);
				finish();
			} else {
				Toast.makeText(MBaddDriveActivity.this, "添加失败", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url)+"/api/app/mall/micro_broker_trial_add";
			// getTime() is in milliseconds, so dividing by 1000 sends Unix seconds.
			InputStream in = HttpPostGet.PostSc(uriAPI, Token, Sname, Sbianhao, ImageList,Sphone,date.getTime()/1000);
			if (in != null) {
				try {
					InputStreamReader inputStreamReader = new InputStreamReader(
							in, "utf-8");
					BufferedReader reader = new BufferedReader(
							inputStreamReader);
					// Reads the whole reply and joins its lines without separators before parsing.
					// The JSON is expected to have an "error" object with "code" and "msg".
					StringBuilder strBuilder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						strBuilder.append(line);

					}
					reader.close();
					inputStreamReader.close();
					JSONObject jsonobj = new JSONObject(strBuilder.toString());
					JSONObject error = jsonobj.getJSONObject("error");
					if (error.getInt("code") == 0) {
						success = error.getString("msg");
					}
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

	/**
	 * Starts empty and is written only in addTrial's doInBackground.
	 */
	String success = "";
	ProgressDialog uploadDialog;
	/**
	 * Index in the picture list of the file being uploaded. onSuccess advances it before the next
	 * upload starts.
	 */
	int num = 0;

	/**
	 * 递归上传图片.
	 * 
	 * @throws Exception
	 */
	public void uploadFile(final ArrayList<String> picList) throws Exception {
		// Uploads picList[num] as the multipart field "image". A missing or empty file returns
		// without a request, and the chain stops there.
		File file = new File(picList.get(num));
		if (!file.exists() || file.length() <= 0) {
			return;
		} else {
			AsyncHttpClient asyn = new AsyncHttpClient();
			String url = getString(R.string.url)
					+ "/api/app/mall/img_upload";
			RequestParams params = new RequestParams();
			params.put("image", file);
			asyn.setTimeout(50 * 1000);
			asyn.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// The failed file is not retried here. ImageList keeps earlier URLs until
					// post() clears them on the next submit.
					uploadDialog.dismiss();
					Toast.makeText(MBaddDriveActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {

					try {
						JSONObject json = new JSONObject(responseString);
						ImageList.add(json.getString("url"));
						num++;

						// With three photos, the first success gives 1 < 3, so index 1 uploads
						// next; the third gives 3 == 3, which submits the form.
						if (ImageList.size() == picList.size()) {
							new addTrial().executeOnExecutor(
									AsyncTask.SERIAL_EXECUTOR);
						}
						if (ImageList.size() < picList.size()) {
							// post passes PicList, so the parameter and this field are the same
							// list.
							uploadFile(PicList);
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {

					super.onProgress(bytesWritten, totalSize);
					// Percent of the current file; for example, 512 of 2048 bytes gives 25. The
					// title shows num+1 so the count is 1-based.
					int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
					Log.i("tag",count +"－－－－"+num);
					uploadDialog.setTitle("上传中,请等待......(" + (num + 1) + "/"
							+ PicList.size() + ")");
					uploadDialog.setProgress(count);
				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}

			});
		}
	}
	
	private class Myclick implements View.OnClickListener  {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backimage:
				finish();
				break;
			case R.id.footer:
				post();
				break;
			case R.id.time:
				// The picker opens on the date stored in onCreate. A new dialog is built on each
				// click, so isShowing() is false here and show() runs.
				DatePickerDialog dpd = new DatePickerDialog(MBaddDriveActivity.this,AlertDialog.THEME_HOLO_LIGHT,Datelistener,
						years,monthOfYears,dayOfMonths);
				
				if (dpd.isShowing()) {
					dpd.dismiss();
				} else {
					dpd.show();
				}
				break;
			default:
				break;
			}
		}
		
	}

	//时间选择器
		private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String data  = null;
				// monthOfYear 从0开始, 显示时加1
				if(monthOfYear>=9)
				{
					
					if(dayOfMonth>9)
					{
						data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					}else
					{
						data = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
					}
				}else
				{
					if(dayOfMonth>9)
					{
						data = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;

					}else
					{
						data = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;							
					}
				}

				// Both dates go through Time.GetTimedate with 1-based months. Only today or an
				// earlier date fills the field.
				long firstdate = Time.GetTimedate(years, monthOfYears + 1, dayOfMonths);
				long seconddate = Time.GetTimedate(year, monthOfYear + 1, dayOfMonth);
				if (firstdate >= seconddate) {
					time.setText(data);					
					time.setEnabled(true);
				} else {
					Toast.makeText(MBaddDriveActivity.this, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
					time.setEnabled(true);
				}
			}
		};
		
		/**
		 * EventBus calls this on the main thread. A "list" event carries a PicList index as a
		 * decimal string, and that path is removed.
		 */
		public void onEventMainThread(EventBusVale vale) {

			if ("list".equals(vale.getMsg())) {
				int position = Integer.parseInt(vale.getVlaue());
				PicList.remove(position);
			}
		}
		
		//加载图片时的进度提示框
		
		private void showUploadProgressDialog(int images) {

			uploadDialog = new ProgressDialog(this);
			// post passes num, which is 0, so the first title reads (0/0).
			uploadDialog.setTitle("上传中,请等待.....(" + num + "/" + images + ")");
			uploadDialog.setProgress(0);
			uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			// Outside taps don't close the dialog; onFailure is the only place here that dismisses
			// it.
			uploadDialog.setCanceledOnTouchOutside(false);

			uploadDialog.show();

		}
}
