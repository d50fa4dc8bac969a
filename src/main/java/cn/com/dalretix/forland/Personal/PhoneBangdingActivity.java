/*
 * Binds a phone number to the signed-in account in two network steps. Typing an 11-character phone
 * enables the code button, which opens a captcha dialog. A passed captcha stores its ticket and
 * random string and starts getcode, which posts them with the phone to request an SMS code, then
 * either runs a 30-second countdown or re-enables the button and toasts the server message. Once
 * the code field is non-empty, the submit button runs bangding, which posts phone and code with
 * the saved token and closes the screen on success. Both tasks write their outcome into the shared
 * codesuccess field, which their onPostExecute reads.
 */
package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.KeyValueBean;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Parser.loginParser;
import cn.com.dalretix.forland.R;

import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class PhoneBangdingActivity extends Activity {
    private TextView back;
    /**
     * phone and code are copied from the inputs by the text watchers and the click handler, then
     * read on background threads; codesuccess holds the parser result of whichever task ran last.
     */
    private String phone,code,Token,codesuccess;
    private SharedPreferences UserToken;
    private EditText editphone,editpsw;
    private UserBean bean;
    private Button yzbutton,button;
    /**
     * Not read by the countdown, which uses its own fixed duration.
     */
    private int recLen=30;
    CountDownTimer timer;
    private BaseResp resp=null;
    private TCaptchaDialog dialog;
    /**
     * ticket and randstr are set by a passed captcha and cleared when the dialog is cancelled;
     * getcode sends whatever they hold when it runs.
     */
    private String ticket = "";
    private String randstr = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Token falls back to "Yes" when nothing is stored; bangding sends it as-is.
        UserToken=getSharedPreferences("UserToken",MODE_PRIVATE);
        Token=UserToken.getString("Token","Yes");
        setContentView(R.layout.activity_phone_bangding);
        back=(TextView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after setContentView so the view lookups find the inflated layout.
        findbyid();
    }
    private void findbyid(){
        editphone=(EditText)findViewById(R.id.phoneno);
        editpsw=(EditText)findViewById(R.id.psw);
        editphone.addTextChangedListener(mTextWatcher);
        editpsw.addTextChangedListener(bTextWatcher);
        button=(Button)findViewById(R.id.login);
        yzbutton=(Button)findViewById(R.id.yanzhenma);
        yzbutton.setOnClickListener(new Myclick());
        button.setOnClickListener(new Myclick());
        // Alpha 150 of 255 dims both buttons to match their disabled start; the watchers restore
        // 255 whenever they enable a button.
        yzbutton.getBackground().setAlpha(150);
        button.getBackground().setAlpha(150);
        yzbutton.setEnabled(false);
        button.setEnabled(false);
    }
    //定义监听器
    TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than s, so phone always matches the current text; e.g.
            // 10 characters keep the button dimmed and the 11th enables it. Only the length is
            // checked, not the characters.
            phone=editphone.getText().toString();
            if(phone.length()==11){
                yzbutton.getBackground().setAlpha(255);
                yzbutton.setEnabled(true);
            }else{
                yzbutton.getBackground().setAlpha(150);
                yzbutton.setEnabled(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher bTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty code field disables submit; any non-empty text enables it, with no length
            // check.
            code=editpsw.getText().toString();
            if("".equals(code)){
                button.setEnabled(false);
                button.getBackground().setAlpha(150);
            }else{
                button.getBackground().setAlpha(255);
                button.setEnabled(true);
            }

        }
    };
    @Override
    protected void onDestroy() {
        // Dismissing here keeps the captcha dialog from outliving the activity window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling discards any earlier verification and re-enables the code button so the
            // user can try again.
            ticket = "";
            randstr = "";
            yzbutton.setEnabled(true);
        }
    };
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            handleCallback(jsonObject);
        }
    };
    private void handleCallback(JSONObject jsonObject) {
        try{
            // ret 0 means the captcha passed; -1001 and every other value only build a message
            // that is never shown, and the button is left enabled for another try.
            int ret = jsonObject.getInt("ret");
            // Re-enabled on a failed verification. After a pass it stays disabled until the code
            // request fails or its countdown ends.
            yzbutton.setEnabled(ret != 0);
            if (ret == 0) {
                // 验证成功，验证串
                ticket = jsonObject.getString("ticket");
                randstr=jsonObject.getString("randstr");
                // On the serial executor getcode runs after any earlier task queued there, e.g. a
                // pending bangding.
                new getcode().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            } else if (ret == -1001) {
                // 本地配置错误,例如，验证码ID、应用名称等
                // 本地配置错误
                String msg = String.format("验证码加载错误:%s", jsonObject.toString());

            } else {
                // 用戶(可能)关闭验证码未完成验证
                String msg = String.format("用戶(可能)关闭验证码未验证成功:%s", jsonObject.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private class Myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.yanzhenma:
                    // Submit is disabled while a new code is requested and comes back only when
                    // the code field changes again.
                    button.setEnabled(false);
                    phone=editphone.getText().toString();
                    yzbutton.setEnabled(false);
                    //重新加载
                    try {
                        //重新加载
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        String extraData = null;
                        if(phone!=null&&phone.length()>0){
                            new JSONObject();
                        }
                        // cancelListener handles a cancelled dialog, and captchaVerifyListener
                        // receives the verification result as JSON.
                        dialog = new TCaptchaDialog(PhoneBangdingActivity.this, true, cancelListener,
                                "YOUR_CAPTCHA_APP_ID", captchaVerifyListener, extraData);
                        dialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case R.id.login:
                    // bangding reads phone and code as last captured by the watchers.
                    new bangding().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    break;
                default:
                    break;
            }
        }
    }
    private class getcode extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // On success the button stays disabled through the countdown; any other string is the
            // server's message and is shown as a toast.
            if(codesuccess.equals("success")){
                //定义内部类CountDownTimer来完成倒计时效果展现
                timer=new CountDownTimer(30000,1000) {
                    //millisInFuture:需要倒计时的总时间
                    //countDownInterval：每次倒计时的时间间隔

                    //onTick：该方法主要实现每隔一秒,Button的文本内容改变
                    @Override
                    public void onTick(long millisUntilFinished) {
                        yzbutton.setText("等待" + millisUntilFinished / 1000 + "秒");
                    }

                    //onFinish：该方法主要实现计时结束做的事件
                    @Override
                    public void onFinish() {
                        // Restores the label and re-enables the button so another code can be
                        // requested.
                        yzbutton.setText("发送验证码");
                        yzbutton.setEnabled(true);
                    }
                }.start();
            }else{
                yzbutton.setEnabled(true);
                Toast.makeText(PhoneBangdingActivity.this,codesuccess,Toast.LENGTH_SHORT).show();
            }
        }

        protected Void doInBackground(Void... params) {

            // Posts phone_num, ticket and rand_str, so the server receives the captcha result
            // together with the number.
            ArrayList<KeyValueBean> ans=new ArrayList<KeyValueBean>();
            KeyValueBean keyValueBean=new KeyValueBean();
            keyValueBean.key="phone_num";
            keyValueBean.Value=phone;
            KeyValueBean keyValueBean_ticket=new KeyValueBean();
            keyValueBean_ticket.key="ticket";
            keyValueBean_ticket.Value=ticket;
            KeyValueBean keyValueBean_randstr=new KeyValueBean();
            keyValueBean_randstr.key="rand_str";
            keyValueBean_randstr.Value=randstr;
            ans.add(keyValueBean);
            ans.add(keyValueBean_ticket);
            ans.add(keyValueBean_randstr);
            String uriAPI = getString(R.string.url)+"/api/app/auth/auth_get_phone_code";
            InputStream response = HttpPostGet.Postman(uriAPI, ans);
            // The parser turns the response stream into "success" or a message string, which
            // onPostExecute compares against "success".
            codesuccess=loginParser.SuccessGetCode(response);
            return null;
        }
    }
    private class bangding extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // Uses the same parser as getcode, so "success" closes the screen and anything else
            // shows a generic failure toast.
            if(codesuccess.equals("success")){
                finish();
            }else{
                Toast.makeText(PhoneBangdingActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
            }
        }

        protected Void doInBackground(Void... params) {

            ArrayList<KeyValueBean> ans=new ArrayList<KeyValueBean>();
            KeyValueBean keyValueBean=new KeyValueBean();
            keyValueBean.key="phone_num";
            keyValueBean.Value=phone;
            KeyValueBean keybean=new KeyValueBean();
            keybean.key="code";
            keybean.Value=code;
            ans.add(keyValueBean);
            ans.add(keybean);

            String uriAPI = getString(R.string.url)+"/api/app/user/auth_bind_phone_code";
            // Unlike the code request, this call sends the saved token so the server can bind the
            // phone to that user.
            InputStream response = HttpPostGet.Postmanuser(uriAPI, ans,Token);
            codesuccess=loginParser.SuccessGetCode(response);
            return null;
        }
    }
}
