/*
 * Shows the dealers for the city saved in the "LocationTest" preferences and hands the tapped
 * dealer back to the screen that opened this one. onCreate reads the saved province and city (each
 * defaults to 北京), fills the header and starts a getlist task. That task turns the city into a
 * JSON where clause, fetches and parses the dealer list into arrayList in the background, then
 * binds the list on the main thread. A "LocationTest" EventBus message rereads the saved location
 * and fetches again.
 */
package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.Parser.SrviceProvideParser;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Service.SelectDealerAdaper;
import cn.com.dalretix.forland.Service.popwindow_location;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class UserJxsActivity extends Activity{
	private SelectDealerAdaper adaper;
	private popwindow_location popwindow_location;
	private ListView listView;
	private TextView title,sheng,shi;
	private ImageView back;
	private ArrayList<DealerBean> arrayList;
	private SharedPreferences location;//保存地理位置
	/**
	 * doInBackground overwrites city with its JSON clause, so city must be reloaded from
	 * preferences before any later fetch, as onEventMainThread does.
	 */
	String city,Provice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selectdealer);
		EventBus.getDefault().register(this);
		location=getSharedPreferences("LocationTest", Context.MODE_PRIVATE);
		city=location.getString("city", "北京");
		Provice= location.getString("Provice","北京");
		findbyid();
		// On the serial executor, fetches started here and by events run one after another, never
		// at the same time.
		new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	private void findbyid() {
		back=(ImageView) findViewById(R.id.backimage);
		back.setOnClickListener(new myclick());
		title=(TextView) findViewById(R.id.title);
		title.setText("选择经销商");
		listView=(ListView) findViewById(R.id.location);
		sheng=(TextView) findViewById(R.id.sheng);
		sheng.setOnClickListener(new myclick());
		sheng.setText(Provice);
		shi=(TextView) findViewById(R.id.shi);
		shi.setText(city);
	}
	/**
	 * EventBus方法
	 * @param message
	 */
	public void onEventMainThread(firstEvent message){
		if ("LocationTest".equals(message.getMsg())) {
				sheng.setText(location.getString("Provice",""));
				shi.setText(location.getString("city",""));
				// Reloading city undoes the wrapping left by the last fetch; without it the next
				// query would wrap the clause a second time.
				city=location.getString("city", "北京");
				new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
	}
	@Override
    protected void onStop() {
	    super.onStop();
	    // Registered in onCreate and again in onRestart, so events arrive while the screen is
	    // started.
	    EventBus.getDefault().unregister(this);
    }
	@Override
	protected void onRestart() {
		super.onRestart();
		EventBus.getDefault().register(this);
	}
	class myclick implements View.OnClickListener{
		@Override
        public void onClick(View v) {
	        switch (v.getId()) {
			case R.id.backimage:
				UserJxsActivity.this.finish();
				break;
			case R.id.sheng:
				// A new popwindow_location is built on every tap and shown as a drop-down below
				// the province view.
				popwindow_location=new popwindow_location(UserJxsActivity.this);
				popwindow_location.showAsDropDown(sheng);
				break;
			default:
				break;
			}
        }
	}
	private class getlist extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPostExecute(Void result) {
			// arrayList is only assigned when a response stream arrives, so a failed first fetch
			// binds nothing, and a failed later fetch binds the previous list again.
			if (arrayList!=null) {
				adaper=new SelectDealerAdaper(UserJxsActivity.this, arrayList);
				listView.setAdapter(adaper);
				adaper.notifyDataSetChanged();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
					        long id) {
						// Reads the row from the list shown, not from the field that a running
						// fetch may already have replaced.
						DealerBean bean=(DealerBean) parent.getItemAtPosition(position);
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("detial", bean);
						intent.putExtras(bundle);
						// The caller gets the chosen DealerBean under the key "detial", with
						// result code 2.
						setResult(2,intent);
						finish();
					}
				});
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			// For the city 上海 this gives {"city":"上海"}, which is then URL-encoded below.
			city="{\"city\":\""+city+"\"}";
			String encodedCity = null;
			try {
				// With city "a", {"city":"a"} becomes %7B%22city%22%3A%22a%22%7D. On an encoding
				// error encodedCity stays null.
				encodedCity = URLEncoder.encode(city, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If encoding failed, string concatenation puts the text "null" after where=.
			String uriAPI=getString(R.string.url)+"/api/app/mall/dealer_get_all?where="+encodedCity;
			InputStream inputStream= HttpPostGet.PostMan(uriAPI);
			if (inputStream!=null) {
				arrayList=SrviceProvideParser.getdealerlist(inputStream);
			}
			return null;
		}
		
	}
}
