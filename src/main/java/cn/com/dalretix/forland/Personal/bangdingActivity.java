/*
 * Shows which sign-in methods are bound to the logged-in account and opens the phone and WeChat
 * binding screens. onResume checks the token from the "UserToken" preferences and, for a real
 * token, starts getUser. getUser fetches and parses the user in the background, then calls
 * showBindings to fill and lock the bound rows. Because this runs on every resume, coming back
 * from a binding screen reloads the state.
 */
package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.R;

import java.io.InputStream;

public class bangdingActivity extends Activity{
	private TextView title,phone,weixin;
	private ImageView back;
	private UserBean bean;
	private SharedPreferences UserToken;
	private String Token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangding);
		UserToken=getSharedPreferences("UserToken", Context.MODE_PRIVATE);
		// "Yes" is the fallback when no token is saved; onResume treats it and an empty string as
		// logged out and makes no request.
		Token=UserToken.getString("Token", "Yes");
		initview();
	}
	private void showBindings() {
		// 1 fills and locks the phone row, 2 marks WeChat as bound, 3 does both; any other value
		// leaves both rows clickable.
		if (bean.bound_types==1) {
			phone.setText(bean.phone);
			phone.setEnabled(false);
		}else if (bean.bound_types==2) {
			weixin.setText("已绑定");
			weixin.setEnabled(false);
		}else if (bean.bound_types==3) {
			phone.setText(bean.phone);
			weixin.setText("已绑定");
			phone.setEnabled(false);
			weixin.setEnabled(false);
		}
	}
	private void initview() {
		title=(TextView) findViewById(R.id.title);
		title.setText("账号绑定");
		back=(ImageView) findViewById(R.id.backimage);
		back.setOnClickListener(new Myclick());
		phone=(TextView) findViewById(R.id.shouji);
		phone.setOnClickListener(new Myclick());
		weixin=(TextView) findViewById(R.id.weixin);
		weixin.setOnClickListener(new Myclick());
	}
	@Override
	public void onResume() {
		super.onResume();
		 if (!Token.equals("Yes")&&!Token.equals("")) {
			 new getUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
	}
	private class Myclick implements View.OnClickListener{

		@Override
        public void onClick(View v) {
	       switch (v.getId()) {
			case R.id.shouji:
				Intent intent=new Intent(bangdingActivity.this, PhoneBangdingActivity.class);
				startActivity(intent);
				break;
			case R.id.weixin:
				Intent weixinIntent=new Intent(bangdingActivity.this, weixinBangdingActivity.class);
				startActivity(weixinIntent);
				break;
			case R.id.backimage:
				bangdingActivity.this.finish();
				break;
			default:
				break;
			}
        }
		
	}
	private class getUser extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPostExecute(Void result) {
			if (bean!=null) {
				showBindings();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String uriAPI=getString(R.string.url)+"/api/app/user/user_get";
			// The token goes with the request, so the server answers for the account it belongs
			// to.
			InputStream inputStream= HttpPostGet.PostUser(uriAPI,Token);
			// Clearing bean first means a fetch with no response leaves it null, so onPostExecute
			// shows nothing rather than the previous user.
			bean=null;
			if (inputStream!=null) {
				bean=UserParser.getUser(inputStream);
			}
			return null;
		}
		
	}
}
