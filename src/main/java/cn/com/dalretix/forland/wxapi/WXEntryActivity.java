/*
 * Turns the result of a WeChat authorization request into either an app login or an account bind.
 * onCreate and onNewIntent both pass the intent to handleIntent, which reads a SendAuth response.
 * On success it keeps the returned code and state in fields and starts one of two background tasks
 * on the serial executor, chosen by the stored Token. Each task posts code and state to the
 * server, then on the UI thread shows a toast or saves a new token, posts a firstEvent through
 * EventBus and finishes the activity; denied, cancelled or other error responses just finish it.
 */
package cn.com.dalretix.forland.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.KeyValueBean;
import cn.com.dalretix.forland.Model.WechatBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.Parser.loginParser;
import cn.com.dalretix.forland.R;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity {

    private IWXAPI api;

    /**
     * Set by handleIntent before a task starts and read by both tasks in doInBackground.
     */
    String wxcode;
    String state;
    private WechatBean wxbean;

    /**
     * Private preferences file "UserToken", the same store that loginWx writes the new token back
     * into.
     */
    private SharedPreferences UserToken;
    private String Token;
    /**
     * Starts at -1 and is replaced only by the server's error code in bangdin.
     */
    private int Succes = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserToken = getSharedPreferences("UserToken",MODE_PRIVATE);
        // "Yes" is the default when no token is stored, so "Yes" or an empty string means the user
        // is not logged in.
        Token = UserToken.getString("Token","Yes");
        handleIntent(getIntent());
    }


        private void handleIntent(Intent intent) {
        // Builds the auth response from the intent extras; its type is checked before its errCode.
        final SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        Log.i(".......", "resp");
        // Only COMMAND_SENDAUTH is handled; any other type leaves the switch without finishing the
        // activity.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: //微信授权登录
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        wxcode = resp.code;
                        state = resp.state;
                        // If either value is null, no task is started.
                        if (wxcode != null && state != null) {
                            // 未登录时用微信登录，已登录时绑定微信
                            if (Token.equals("Yes") || Token.equals(""))
                            new loginWx().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            else new bangdin().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer response rather than the one the
        // activity started with.
        setIntent(intent);
        handleIntent(intent);
    }

    /** 登录获取成员接口信息*/
    private class loginWx extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // Token now holds the parser result from doInBackground; an empty result is shown as
            // failed verification.
            if (Token.equals("")){
                Toast.makeText(getApplication(), "验证失败", Toast.LENGTH_LONG).show();
            }else {
                SharedPreferences.Editor editor = UserToken.edit();
                editor.putString("Token", Token);
                // commit writes synchronously, so the token is stored before the "login" event
                // reaches listeners.
                editor.commit();
                WXEntryActivity.this.overridePendingTransition(0,R.anim.push_buttom1_out);
                EventBus.getDefault().post(new firstEvent("login"));
            }
            // Runs on both branches, so the activity closes whether or not login worked.
            WXEntryActivity.this.finish();

        }



        @Override
        protected Void doInBackground(Void... params) {
            // Sends two form pairs, code=wxcode and state=state.
            ArrayList<KeyValueBean> params1 = new ArrayList<>();
            KeyValueBean keyValue = new KeyValueBean();
            keyValue.key = "code";
            keyValue.Value = wxcode;
            params1.add(keyValue);
            KeyValueBean keyValueBean = new KeyValueBean();
            keyValueBean.key = "state";
            keyValueBean.Value = state;
            params1.add(keyValueBean);
            String uriAPI = getString(R.string.url) + "/api/app/auth/oauth_wechat_open_app";
            InputStream result = HttpPostGet.Postman(uriAPI, params1);
            // Overwrites the shared Token field; onPostExecute runs afterwards on the UI thread
            // and reads this value.
            Token = loginParser.Successfortoken(result);
            return null;
        }
    }

    private class bangdin extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a code of exactly 0 gives the success toast; for example, -1 or 1 both show
            // failure.
            if (Succes == 0)Toast.makeText(WXEntryActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
            else Toast.makeText(WXEntryActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
            WXEntryActivity.this.finish();
            // The "bangding" event is posted whatever the result, right after finish is requested.
            EventBus.getDefault().post(new firstEvent("bangding"));
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<KeyValueBean> par = new ArrayList<KeyValueBean>();
            KeyValueBean keyValueBean = new KeyValueBean();
            keyValueBean.key = "code";
            keyValueBean.Value = wxcode;
            par.add(keyValueBean);
            KeyValueBean keyValueBean1 = new KeyValueBean();
            keyValueBean1.key = "state";
            keyValueBean1.Value = state;
            par.add(keyValueBean1);
            String uriAPI = getString(R.string.url) + "/api/app/user/oauth_bind_wechat_open_app";
            // Unlike login, this call also passes the current Token along with code and state.
            InputStream ret = HttpPostGet.Postmanuser(uriAPI, par, Token);
            try {
                // Turning a missing reply into an IOException sends it to the same catch as read
                // errors, leaving Succes unchanged.
                if (ret == null) throw new IOException("no reply");
                InputStreamReader isr = new InputStreamReader(ret, "utf-8");
                BufferedReader br = new BufferedReader(isr);
                StringBuilder resultstr = new StringBuilder();
                String line = null;
                // Joins the body without line breaks, which a JSON parser does not need.
                while ((line = br.readLine()) != null)
                    resultstr.append(line);
                br.close();
                isr.close();
                JSONObject errjson = new JSONObject(resultstr.toString());
                // Throws JSONException if "error" is absent or not an object, which the catch
                // below absorbs.
                JSONObject Error = errjson.getJSONObject("error");
                // Expects a body like {"error":{"code":0}}. Only code 0 is shown as a successful
                // bind; no reply or another body keeps -1, a failure.
                Succes = Error.getInt("code");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }
    }


}
