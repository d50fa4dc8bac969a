/*
 * Logs the user in by phone code or by WeChat authorization. For the phone path, an 11-character
 * phone number enables the code button, and a tap opens a captcha. A passed captcha sends its
 * ticket and randstr with the phone number to request an SMS code, then starts a countdown. A
 * non-empty code enables login, which exchanges phone and code for a token, saves it in the
 * UserToken preferences and closes the screen. For WeChat, the client must be installed; server
 * parameters are fetched and a SendAuth request is sent, while loginWx exchanges wxcode and state
 * for a token. Shared fields carry data from the UI thread to AsyncTasks run on the serial
 * executor.
 */
package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.KeyValueBean;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Model.WechatBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.Parser.loginParser;
import cn.com.dalretix.forland.R;

import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * state and wxcode are the two values loginWx posts to the server to exchange a WeChat
     * authorization for a token.
     */
    String state;
    String wxcode;
    private EditText editphone;   //输入手机号码Edittext
    private String phone;    //输入手机号码的内容
    private EditText editpsw;   //输入验证码的edittext
    private String code;        //输入验证码的内容
    private String codesuccess;  //获取验证码正确与否的状态
    private ImageView weixin;   //微信button
    private Button yzbutton;    //获取验证码的button
    private Button button;      //登录button
    private TextView back;      //后退按钮
    private WechatBean wxbean; //微信授权参数bean
    private UserBean bean;       //用户信息Bean
    private IWXAPI api;   //微信登录api
    /**
     * Set by login or loginWx on the background thread and read in their onPostExecute; an empty
     * string means the server did not accept the credentials.
     */
    private String Token;
    CountDownTimer timer;  //时间
    /**
     * Private preferences file "UserToken"; a successful login stores the token there under the
     * key "Token".
     */
    private SharedPreferences UserToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserToken = getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        setContentView(R.layout.layout_login);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    finish();
                    // No enter animation, and push_buttom1_out as the exit animation for this
                    // screen.
                    overridePendingTransition(0,R.anim.push_buttom1_out);
                }
            }
        });
        findbyid();

    }

    private void findbyid() {
        editphone = (EditText) findViewById(R.id.phoneno);
        editpsw = (EditText) findViewById(R.id.psw);
        editphone.addTextChangedListener(mTextWatcher);
        editpsw.addTextChangedListener(bTextWatcher);
        button = (Button) findViewById(R.id.login);
        yzbutton = (Button) findViewById(R.id.yanzhenma);
        yzbutton.setOnClickListener(new Myclick());
        button.setOnClickListener(new Myclick());
        // Both buttons start dimmed (alpha 150 of 255) and disabled. The text watchers enable them
        // only when the phone field has 11 characters and the code field is non-empty.
        yzbutton.getBackground().setAlpha(150);
        button.getBackground().setAlpha(150);
        yzbutton.setEnabled(false);
        button.setEnabled(false);
        weixin = (ImageView) findViewById(R.id.weixin);
        weixin.setOnClickListener(new Myclick());
    }
    /**
     * Holds the current captcha dialog, so a new tap can dismiss the old one and onDestroy can
     * dismiss it before the activity's window goes away.
     */
    private TCaptchaDialog dialog;
    @Override
    protected void onDestroy() {
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
    /**
     * Scans every installed package for com.tencent.mm, the WeChat client, and returns true on the
     * first match. A null list counts as not installed. The method is static because it needs only
     * a Context.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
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

    @Override
    protected void onResume() {
        super.onResume();
        // weixin is disabled on tap to block repeated taps; re-enabling it here lets the user try
        // again once this activity returns to the foreground.
        weixin.setEnabled(true);
    }

    /**
     * One listener class serves all three buttons by switching on the view id; each button gets
     * its own instance.
     */
    class Myclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.yanzhenma:
                    // Disabled at once so a second tap can't open another captcha. It is
                    // re-enabled on cancel, by a failed verify callback, or when the code request
                    // fails or its countdown ends.
                    yzbutton.setEnabled(false);
                    phone = editphone.getText().toString();
                    try{
                        // 提示：每次调用必须重新new一个dialog
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        String data = null;
                        if (phone != null && phone.length() > 0){
                            new JSONObject();
                        }
                        // Only one captcha shows at a time, because any earlier dialog is
                        // dismissed above. Cancelling reaches cancelListener, and finishing the
                        // check reaches captchaVerifyListener.
                        dialog=new TCaptchaDialog(LoginActivity.this,true,cancelListener,"YOUR_CAPTCHA_APP_ID",captchaVerifyListener,data);
                        dialog.show();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.login:
                    // Uses phone and code as already captured by the text watchers.
                    // SERIAL_EXECUTOR runs tasks one after another, so a second tap queues a
                    // second request instead of running it in parallel.
                    new login().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR );
                    break;
                case R.id.weixin:
                    // Disabled before the install check, so a double tap cannot start two
                    // parameter requests.
                    weixin.setEnabled(false);
                    if(isWeixinAvilible(LoginActivity.this)){
                      new wechat().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR );
                    }else{
                        Toast.makeText(LoginActivity.this,"未检测到微信",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }


        }
    }

    private BaseResp resp = null;
    private String ticket = "";
    private String randstr = "";

    /**
     * Clears ticket and randstr from any earlier captcha, so a cancelled attempt leaves nothing to
     * send, and gives the code button back to the user.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface arg0) {
            ticket="";
            randstr="";
            yzbutton.setEnabled(true);
        }
    };

    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            handleCallback(jsonObject);
        }
    };

    /**
     * ret 0 means the captcha passed: its ticket and randstr are kept and the SMS code request is
     * sent with them, and the button stays disabled until that request fails or its countdown
     * ends. -1001 and other values only build a message and enable the button again. If "ret" is
     * missing, getInt throws, the exception is printed and the button stays disabled.
     */
    private void handleCallback(final JSONObject infoMap) {
        try {
            int ret = infoMap.getInt("ret");
            yzbutton.setEnabled(ret != 0);
            if (ret == 0) {
                ticket = infoMap.getString("ticket");
                randstr = infoMap.getString("randstr");
                new getcode().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            } else if (ret == -1001) {
                String msg = String.format("验证码加载错误:%s", infoMap.toString());
            } else {
                String msg = String.format("用戶(可能)关闭验证码未验证成功:%s", infoMap.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts phone_num, ticket and rand_str to auth_get_phone_code and keeps the parser's result in
     * codesuccess. onPostExecute treats the exact string "success" as sent, and shows any other
     * string to the user as a toast.
     */
    private class getcode extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            List<KeyValueBean> list = new ArrayList<KeyValueBean>();
            KeyValueBean kvbean = new KeyValueBean();
            kvbean.key = "phone_num";
            kvbean.Value = phone;
            KeyValueBean kvbean1 = new KeyValueBean();
            kvbean1.key = "ticket";
            kvbean1.Value = ticket;
            KeyValueBean kvbean2 = new KeyValueBean();
            kvbean2.key = "rand_str";
            kvbean2.Value = randstr;
            list.add(kvbean);
            list.add(kvbean1);
            list.add(kvbean2);
            // The server base comes from the R.string.url resource, and each task appends its own
            // path.
            String uriAPI = getString(R.string.url) + "/api/app/auth/auth_get_phone_code";
            InputStream inputStream = HttpPostGet.Postman(uriAPI, list);
            // Written on the background thread and read in onPostExecute, which AsyncTask runs on
            // the UI thread after this method returns.
            codesuccess = loginParser.SuccessGetCode(inputStream);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (codesuccess.equals("success")) {
                yzbutton.getBackground().setAlpha(150);
                // Runs 30 seconds and ticks every second. onTick shows the whole seconds left by
                // integer division, so 15400 ms left gives "等待15秒". onFinish restores the label,
                // the enabled state and full alpha.
                timer = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long l) {
                        yzbutton.setText("等待" + l / 1000 + "秒");
                    }
                    @Override
                    public void onFinish() {
                        yzbutton.setText("发送验证码");
                        yzbutton.setEnabled(true);
                        yzbutton.getBackground().setAlpha(255);
                    }
                };
                timer.start();
            } else {
                yzbutton.setEnabled(true);
                Toast.makeText(LoginActivity.this, codesuccess, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts phone_num and code to auth_phone_code. The parser's result is the token, and an empty
     * string means the login failed.
     */
    private class login extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            List<KeyValueBean> list = new ArrayList<KeyValueBean>();
            KeyValueBean kvbean = new KeyValueBean();
            kvbean.key = "phone_num";
            kvbean.Value = phone;
            KeyValueBean kvbean1 = new KeyValueBean();
            kvbean1.key = "code";
            kvbean1.Value = code;
            list.add(kvbean);
            list.add(kvbean1);
            String uriAPI = getString(R.string.url) + "/api/app/auth/auth_phone_code";
            InputStream inputStream = HttpPostGet.Postman(uriAPI, list);
            Token = loginParser.SuccessforLogin(inputStream);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (Token.equals("")) {
                Toast.makeText(getApplication(),"验证失败",Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences.Editor editor = UserToken.edit();
                editor.putString("Token", Token);
                // commit writes synchronously, so the token is stored before finish closes this
                // screen.
                editor.commit();
                finish();
                overridePendingTransition(0,R.anim.push_buttom1_out);
            }
        }
    }

    // 用微信授权返回的code和state换取登录Token
    private class loginWx extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            List<KeyValueBean> list = new ArrayList<KeyValueBean>();
            KeyValueBean kvbean = new KeyValueBean();
            kvbean.key = "code";
            kvbean.Value = wxcode;
            list.add(kvbean);
            KeyValueBean kvbean1 = new KeyValueBean();
            kvbean1.key = "state";
            kvbean1.Value = state;
            list.add(kvbean1);
            String uriAPI = getString(R.string.url) + "/api/app/auth/oauth_wechat_open_app";
            InputStream inputStream = HttpPostGet.Postman(uriAPI, list);
            Token = loginParser.SuccessforLogin(inputStream);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (Token.equals("")) {
                Toast.makeText(getApplication(),"验证失败",Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences.Editor editor = UserToken.edit();
                editor.putString("Token", Token);
                editor.commit();
                weixin.setEnabled(false);
                finish();
                overridePendingTransition(0,R.anim.push_buttom1_out);
                // Unlike the phone login, success here also disables the WeChat button. It also
                // posts firstEvent("login") on the default EventBus, so its subscribers learn that
                // a login happened.
                EventBus.getDefault().post(new firstEvent("login"));
            }
        }
    }


    /**
     * Fetches the WeChat authorization parameters (app_id, scope, state) from the server. It then
     * registers the app with the WeChat SDK, sends a SendAuth request with them and finishes the
     * activity. When wxbean is null, nothing is sent and the WeChat button stays disabled until
     * onResume.
     */
    private class wechat extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String uriAPI = getString(R.string.url) + "/api/app/auth/oauth_wechat_open_app_get_para";
            InputStream inputStream = HttpPostGet.PostMan(uriAPI);
            // A null stream skips parsing and leaves wxbean as it was.
            if (inputStream != null) {
                wxbean = loginParser.wechat(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (wxbean != null) {
                api = WXAPIFactory.createWXAPI(LoginActivity.this, wxbean.app_id, true);
                api.registerApp(wxbean.app_id);
                Log.i(".......", "registerApp"+wxbean.app_id);
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = wxbean.scope;
                req.state = wxbean.state;
                api.sendReq(req);
                Log.i(".......", "sendReq");
                finish();
            }
        }
    }

    /**
     * Enables the code button only when the phone field holds exactly 11 characters; 10 or 12 keep
     * it dimmed and disabled. Only the length is checked, not whether the characters are digits.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phone = editphone.getText().toString();
            if (phone.length() != 11) {
                yzbutton.getBackground().setAlpha(150);
                yzbutton.setEnabled(false);
            } else {
                yzbutton.getBackground().setAlpha(255);
                yzbutton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Any non-empty code enables and brightens the login button, and clearing the field disables
     * and dims it again.
     */
    TextWatcher bTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            code = editpsw.getText().toString();
            if ("".equals(code)) {
                button.setEnabled(false);
                button.getBackground().setAlpha(150);
            } else {
                button.getBackground().setAlpha(255);
                button.setEnabled(true);
            }
        }
    };

}
