/*
 * Shows the signed-in user's micro-broker record and lets them change its phone, address and
 * remark. onCreate reads the saved token and starts loadBroker on the serial executor. When
 * loadBroker succeeds, its onPostExecute fills the form and then starts getlist, which looks up
 * the dealer name by the record's dealer_id. Because getlist starts only from that callback, the
 * shared bean field is always set before getlist reads it. The footer runs submitChanges, which
 * copies the edited text into the S-fields and starts updateBroker; a "success" reply closes the
 * screen.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.Micro_brokerBean;
import cn.com.dalretix.forland.Parser.Micro_brokerParser;
import cn.com.dalretix.forland.Parser.SrviceProvideParser;
import cn.com.dalretix.forland.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Micro_brokerUserActivity extends Activity {


    private SharedPreferences UserToken;
    private String Token;

    private EditText VIN,name,phone,addr,chexin,shuxin,remark;
    Micro_brokerBean bean;

    private TextView title,zhuangtai,delar,time,shifou;
    private ImageView back;
    private LinearLayout sub;

    private ArrayAdapter<String> adapter;
    private ArrayList<DealerBean> arrayList;

    private SweetLoadDialog dialog;
    /**
     * Holds the "msg" value from the update reply. It stays null if the request or JSON parsing
     * fails, and then onPostExecute shows nothing.
     */
    String success=null;
    /**
     * Snapshots of the edited text, taken on the UI thread in submitChanges so that updateBroker's
     * background thread never reads views.
     */
    private String  Saddr,Sphone,Sremark;
    private  Boolean Syes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_broker_user);

        // The loading dialog stays up until loadBroker's onPostExecute dismisses it, on both the
        // success and the failure branch.
        dialog=new SweetLoadDialog(this);
        dialog.show();
        UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
        Token=UserToken.getString("Token","Yes");

        findbyid();
        title.setText("微客详情");
        new loadBroker().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    private void findbyid() {
        back= (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new Myclick());
         title= (TextView) findViewById(R.id.title);
        zhuangtai= (TextView) findViewById(R.id.zhuangtai);

        name= (EditText) findViewById(R.id.name);
        phone= (EditText) findViewById(R.id.input_model);
        VIN= (EditText) findViewById(R.id.input_carnumber);
        delar= (TextView) findViewById(R.id.jxs);
        time= (TextView) findViewById(R.id.chengwei);
        addr= (EditText) findViewById(R.id.addr);
        chexin= (EditText) findViewById(R.id.chexing);
        shuxin= (EditText) findViewById(R.id.shuxin);
        remark= (EditText) findViewById(R.id.EditText);
        remark.setFocusable(true);
        remark.setFocusableInTouchMode(true);

        shifou= (TextView) findViewById(R.id.shifou);
        sub= (LinearLayout) findViewById(R.id.footer);
        sub.setOnClickListener(new Myclick());

    }

    private class Myclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.backimage:
                    finish();
                    break;
                case R.id.footer:
                    submitChanges();

                    break;
            }
        }
    }

    private void submitChanges() {

        Sphone=phone.getText().toString();
        Saddr=addr.getText().toString();
        Sremark=remark.getText().toString();
                // Phone and address must both be non-empty, but the remark may be blank. Text that
                // is only whitespace passes this check.
                if (!Sphone.equals("")&&!Saddr.equals("") ){
                    new updateBroker().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }else
                {
                    Toast.makeText(this,"请完善信息",Toast.LENGTH_SHORT).show();
                }
    }


    /**
     * Formats epoch milliseconds as a year-month-day string in the device's default time zone. A
     * new formatter is built per call, so concurrent calls share no state.
     */
    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd");
        localFormater.setTimeZone(TimeZone.getDefault());
        return localFormater.format(new Date(dateTime));
    }

    private class loadBroker extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a loaded record starts the dealer lookup. A null bean dismisses the loading
            // dialog with a message.
            if (bean!=null) {
                // Status 1 makes the VIN field editable. Status 3 locks the remark and hides the
                // submit footer, so a disabled record cannot be sent. Any other value leaves the
                // status label unchanged.
                if (bean.status==1)
                {
                    zhuangtai.setText("待审核");
                    VIN.setFocusableInTouchMode(true);
                    VIN.setFocusable(true);

                }else if (bean.status==2)
                {
                    zhuangtai.setText("正常");
                }else if (bean.status==3)
                {
                    Toast.makeText(Micro_brokerUserActivity.this,"您的微客已被禁用",Toast.LENGTH_SHORT).show();
                    zhuangtai.setText("禁用");
                    remark.setFocusable(false);
                    remark.setFocusableInTouchMode(false);
                    sub.setVisibility(View.GONE);
                }else if (bean.status==4)
                {
                    Toast.makeText(Micro_brokerUserActivity.this,"申请被拒绝,请更正信息后重新提交",Toast.LENGTH_SHORT).show();
                    zhuangtai.setText("申请被拒绝");
                }

                VIN.setText(bean.vin);
                name.setText(bean.name);
                phone.setText(bean.phone);
                addr.setText(bean.address);
                remark.setText(bean.remark);
                shuxin.setText(bean.property);
                // buy_date is taken as seconds and scaled to milliseconds for the date formatter,
                // e.g. 1500000000 becomes 1500000000000. A value that is not numeric throws
                // NumberFormatException on the UI thread.
                long utcz = Long.parseLong(bean.buy_date+"");
                utcz = utcz * 1000;
                time.setText(getFormatedDateTime(utcz));
                if (bean.leader)
                {
                    shifou.setText("是");
                }else
                {
                    shifou.setText("否");
                }
                chexin.setText(bean.model);
                dialog.dismiss();
                // The dealer lookup is chained here rather than in onCreate because it needs
                // bean.dealer_id from the loaded record.
                new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                dialog.dismiss();
                Toast.makeText(Micro_brokerUserActivity.this,"网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/micro_broker_get";
            // A null stream leaves bean null, which onPostExecute reports as a network failure.
            InputStream is = HttpPostGet.PostUser(uriAPI,Token);
            if (is != null) {
                bean= Micro_brokerParser.getbean(is);
            }
            return null;
        }
    }

    private class getlist extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPostExecute(Void aVoid) {
            // Only the first dealer returned is shown. An empty or failed lookup leaves the dealer
            // label unchanged.
            if (arrayList!=null&&arrayList.size()!=0)
            {
                delar.setText(arrayList.get(0).name);

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Builds a JSON filter such as {"id":7} and URL-encodes it into the where query
            // parameter.
            String filter="{\"id\":"+bean.dealer_id+"}";

            String where = null;
            try {
                where = URLEncoder.encode(filter,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String uriAPI = getString(R.string.url)+"/api/app/mall/dealer_get_all?where="+where;
            InputStream is = HttpPostGet.text(uriAPI);
            if (is != null) {
                arrayList= SrviceProvideParser.getdealerlist(is);
            }
            return null;
        }
    }
    private class updateBroker extends  AsyncTask<Void,Void,Void>
    {

        @Override
        protected void onPostExecute(Void aVoid) {
            // The literal is put first so that a null success, left by a failed request, compares
            // false without throwing.
            if ("success".equals(success))
            {
                Toast.makeText(Micro_brokerUserActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/micro_broker_update";
            // The reply is read line by line into one string, so line breaks are dropped before
            // the JSON is parsed.
            InputStream is = HttpPostGet.changeUser(uriAPI,Token, Saddr, Sphone,Sremark);
            if (is != null) {
                try {
                    InputStreamReader isr = new InputStreamReader(is,"utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    isr.close();

                    JSONObject jsonObject = new JSONObject(sb.toString());
                    // The result message sits inside the "error" object. A missing key raises
                    // JSONException, which is only logged, so success stays null.
                    JSONObject data = jsonObject.getJSONObject("error");
                    success = data.getString("msg");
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

}
