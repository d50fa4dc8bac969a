/*
 * Starts WeChat sign-in to bind the account. Tapping the WeChat image first checks that the WeChat
 * app is installed. If it is, a wechat task fetches the app id, scope and state from the server,
 * then on the main thread registers with the WeChat SDK, sends a SendAuth request and closes the
 * screen. The image is disabled on tap and enabled again in onResume, and a "bangding" event that
 * reaches onEventMainThread closes the screen.
 */
package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.WechatBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.Parser.loginParser;
import cn.com.dalretix.forland.R;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.util.List;

public class weixinBangdingActivity extends Activity{
	private TextView title;
	private ImageView back,imageView;
	private WechatBean wxbean;
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_bangding);
		init();
	}
	private void init() {
		back=(ImageView) findViewById(R.id.backimage);
		title=(TextView) findViewById(R.id.title);
		imageView=(ImageView) findViewById(R.id.weixin);
		title.setText("微信绑定");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				weixinBangdingActivity.this.finish();
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling before the check keeps a second tap from starting another task; when
				// WeChat is missing, the image stays disabled until the next onResume.
				imageView.setEnabled(false);
				if (isWeixinAvilible(weixinBangdingActivity.this)) {
					new wechat().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				}else {
					Toast.makeText(weixinBangdingActivity.this, "未检测到微信", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Goes through each installed package and returns true on the first one named
	 * "com.tencent.mm"; a null list or no match gives false.
	 */
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Flag 0 asks only for basic package info, which is enough to read packageName.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * EventBus方法
	 * 
	 * @param events
	 */
	public void onEventMainThread(firstEvent events) {
		if ("bangding".equals(events.getMsg())) {
			finish();
		}
	}
	@Override protected void onResume() {
	        super.onResume();
	        imageView.setEnabled(true);
	}
	/**
	 * 微信登陆
	 */
	private class wechat extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			// wxbean is only set when a response stream arrived; otherwise nothing is sent and the
			// screen stays open with the image disabled.
			if (wxbean != null) {
				api = WXAPIFactory.createWXAPI(weixinBangdingActivity.this,
						wxbean.app_id, true);
				// The app id from the server is registered before sendReq, so the request goes out
				// under that id.
				api.registerApp(wxbean.app_id);
				SendAuth.Req req = new SendAuth.Req();
				req.scope = wxbean.scope;
				req.state = wxbean.state;
				api.sendReq(req);
				// The screen closes right after sending, without waiting for WeChat to answer.
				weixinBangdingActivity.this.finish();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String uriAPI = getString(R.string.url)
					+ "/api/app/auth/oauth_wechat_open_app_get_para";
			InputStream inputStream = HttpPostGet.PostMan(uriAPI);
			if (inputStream != null) {
				wxbean = loginParser.wechat(inputStream);
			}
			return null;
		}

	}
}
