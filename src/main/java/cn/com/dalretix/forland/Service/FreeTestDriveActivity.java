/*
 * Runs the form for booking a free test drive. On create it starts getUser, which loads the user's
 * profile with the stored token and prefills name, title and phone. When the Intent carries an id
 * and name other than the text "null", it also starts getpinpai, which fetches the brand list and
 * fills the model field. Model and dealer are picked in ChexingActivity and SelectDealerActivity,
 * both under request code TAG_FORINTENT, and onActivityResult tells them apart by result codes 1
 * and 2. The date comes from a date dialog and then a time dialog. The footer runs getdate, which
 * checks the form and starts the submit task, and that task closes the screen when the server
 * answers "success".
 */
package cn.com.dalretix.forland.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.Chinese;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.NetClass;
import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.PingpaiBean;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Parser.ProductParser;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.R;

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

public class FreeTestDriveActivity extends Activity {
    /**
     * Both picker screens use this one request code, so the result code alone tells which picker
     * answered.
     */
    private final int TAG_FORINTENT = 100;
    private TextView title,chengwei;
    private ImageView back;

    private TextView  name, phoneNo, submit,jxs;
    private EditText editText,chexing;
    private TextView DateText, dealer;
    /**
     * The token read from these preferences is sent with both the profile request and the booking
     * request.
     */
    private SharedPreferences UserToken;
    private String Token;
    private String nameString, NOString, AdressString,dateString,beizhuString,JXSString,chengweiString,chexingString;
    private String id, codesuccess, Success,names;
    private UserBean bean;
    private DealerBean beandealer;
    ArrayList<PingpaiBean> list;
    private Date date;
    private Calendar c = null;
    int years, monthOfYears, dayOfMonths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_freeshijia);
        Chinese.chinese(this);
        NetClass.checkNetwork(this);
        UserToken = getSharedPreferences("UserToken", Activity.MODE_PRIVATE);
        // When no token has been stored, the text "Yes" is sent in its place.
        Token = UserToken.getString("Token", "Yes");
        Intent intent=getIntent();
         id=intent.getStringExtra("id");
        names=intent.getStringExtra("name");
        FindByid();
        // The extras are compared with the literal text "null". When both differ from it, the
        // passed name goes into the editText field, which getdate later reads as the remark.
        if(!id.equals("null")&&!names.equals("null")){
            editText.setText(names);
            new getpinpai().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Today's year, zero-based month and day are captured once here. The date check at pick
        // time compares against these, so they do not move forward while the screen stays open.
        c = Calendar.getInstance(Locale.CHINA);
        years = c.get(Calendar.YEAR); //获取年
        monthOfYears = c.get(Calendar.MONTH);//获取月份
        dayOfMonths = c.get(Calendar.DAY_OF_MONTH);//获取日
        // getUser runs on the thread pool, so it can run at the same time as getpinpai.
        new getUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void FindByid() {
        back = (ImageView) findViewById(R.id.backimage);
        title = (TextView) findViewById(R.id.title);
        title.setText("申请试乘试驾");
        back.setOnClickListener(new MyClisk());
        DateText = (TextView) findViewById(R.id.Data);
        DateText.setOnClickListener(new MyClisk());
        dealer = (TextView) findViewById(R.id.dealer);
        dealer.setOnClickListener(new MyClisk());

        name = (TextView) findViewById(R.id.name);
        chengwei=(TextView)findViewById(R.id.cw);
        phoneNo = (TextView) findViewById(R.id.phoneno);
        editText = (EditText) findViewById(R.id.test);
        // jxs is found by the same id as dealer, so one view both opens the dealer picker and
        // shows the chosen dealer's name.
        jxs=(TextView)findViewById(R.id.dealer);
        chexing=(EditText)findViewById(R.id.chexing);
        submit = (TextView) findViewById(R.id.footer);
        submit.setOnClickListener(new MyClisk());
        chexing.setOnClickListener(new MyClisk());

    }


    /**
     * Reads every form field into its string field. The placeholder prompt counts as an empty
     * date.
     */
    private void getdate() {
        nameString = name.getText().toString();
        chengweiString=chengwei.getText().toString();
        NOString = phoneNo.getText().toString();
        chexingString=chexing.getText().toString();
        JXSString=jxs.getText().toString();
        beizhuString=editText.getText().toString();
        if (DateText.getText().toString().equals("选择您希望的试驾时间")) {
            dateString = "";
        } else {
            dateString = DateText.getText().toString();
        }

        // AdressString is set only by getUser. If it is still null, "".equals(null) is false, so
        // the address test passes.
        if (!"".equals(dateString) && !"".equals(nameString)&&!"".equals(chengweiString)&&!"".equals(NOString)
                &&!"".equals(AdressString)&&!"".equals(dateString)&&!"".equals(chexingString)&&!"".equals(JXSString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
             date = null;
             try {
                 date = sdf.parse(dateString);
             } catch (ParseException e) {
                 e.printStackTrace();
             }
            // The task reads date and beandealer, and beandealer is set only by a dealer-picker
            // result. The footer stays disabled while the post is in flight.
            submit.setEnabled(false);
            new submit().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TAG_FORINTENT:
                switch (resultCode) {
                    case 1:
                        // This local bean hides the UserBean field of the same name. Result code 1
                        // comes from ChexingActivity, and only the brand is shown.
                        PingpaiBean bean=(PingpaiBean)data.getSerializableExtra("detial1");
                        chexing.setText(bean.brand);
                        break;
                    case 2:
                        // Result code 2 holds the chosen dealer under the key "detial". The submit
                        // task later reads beandealer.id from it, so a dealer must be picked
                        // before submitting.
                        beandealer=new DealerBean();
                        beandealer=(DealerBean)data.getSerializableExtra("detial");
                        jxs.setText(beandealer.name);
                        break;
                }


        }
    }


    private class MyClisk implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
                case R.id.footer:
                    getdate();
                    break;
                case R.id.chexing:
                    Intent intent=new Intent(FreeTestDriveActivity.this,ChexingActivity.class);
                    startActivityForResult(intent,TAG_FORINTENT);
                    break;
                case R.id.Data:
                    // Disabling the date field blocks repeat taps while the dialog is built. Each
                    // exit path, and the line right after show(), enables it again.
                    DateText.setEnabled(false);
                    final MyDatePickerDialog dateDatePickerDialog = new MyDatePickerDialog(FreeTestDriveActivity.this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            String data;
                            //设置月与日对应的值
                            if (monthOfYear + 1 > 9) {
                                if (dayOfMonth > 9) {
                                    data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                } else {
                                    data = year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
                                }
                            } else {
                                if (dayOfMonth > 9) {
                                    data = year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth;
                                } else {
                                    data = year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
                                }
                            }
                            // This unpadded form is not what gets submitted. getdate takes
                            // dateString from DateText again before it is used.
                            dateString= ""+year+(monthOfYear+1)+dayOfMonth;
                            final String finalData = data;
                            // The time dialog opens at 08:00 in 24-hour mode, and it is shown only
                            // when the date check below passes.
                            TimePickerDialog timePickerDialog= new TimePickerDialog(FreeTestDriveActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                                    new TimePickerDialog.OnTimeSetListener() {
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            String hour;
                                            if (hourOfDay < 10) {
                                                hour = "0" + hourOfDay;
                                            } else {
                                                hour = hourOfDay + "";
                                            }
                                            String min;
                                            if (minute < 10) {
                                                min = "0" + minute;
                                            } else {
                                                min = minute + "";
                                            }
                                            // Hours 8 through 17 are accepted, so 17:59 is
                                            // allowed. Any other hour shows a toast and leaves the
                                            // date text as it was.
                                            if(hourOfDay>=8&&hourOfDay<=17){
                                                DateText.setText(finalData + " " + hour+ ":" + min);
                                            }else {
                                                Toast.makeText(FreeTestDriveActivity.this,"预约时间请选择在上午8点到下午5点之间",Toast.LENGTH_SHORT).show();
                                            }
                                            DateText.setEnabled(true);
                                        }
                                    }, 8, 0, true);
                            // Both dates go to Time.GetTimedate with a one-based month. The time
                            // dialog opens only when today's value is strictly less than the
                            // chosen date's value; otherwise the user sees a past-time toast.
                            long now=Time.GetTimedate(years,monthOfYears+1,dayOfMonths);
                            long more=        Time.GetTimedate(year,monthOfYear+1,dayOfMonth);
                            if(now<more){
                                timePickerDialog.show();
                                DateText.setEnabled(true);
                            }else{
                                Toast.makeText(FreeTestDriveActivity.this,"不能选择过去的时间",Toast.LENGTH_SHORT).show();
                                DateText.setEnabled(true);
                            }
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 1);
                    // Cancelling enables the date field again, because the date callback does not
                    // run on cancel.
                    dateDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DateText.setEnabled(true);
                        }
                    });
                    dateDatePickerDialog.setCancelable(true);
                    dateDatePickerDialog.show();
                    DateText.setEnabled(true);
                    break;
                case R.id.dealer:
                    Intent dealerIntent = new Intent(FreeTestDriveActivity.this, SelectDealerActivity.class);
                    startActivityForResult(dealerIntent, TAG_FORINTENT);
                    break;
            }
        }

        /**
         * Passes its arguments straight to DatePickerDialog and changes only onStop.
         */
        class MyDatePickerDialog extends DatePickerDialog {
            public MyDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year,
                    int monthOfYear, int dayOfMonth)
            {
                super(context, theme, callBack, year, monthOfYear, dayOfMonth);
            }

            // Keeps the dialog from firing the date callback again when it is stopped
            @Override
            protected void onStop() {
            }
        }}


    /**
     * doInBackground clears bean, posts the token, and parses the reply into bean. onPostExecute
     * then fills the form on the UI thread, or does nothing if bean is still null.
     */
    private class getUser extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
                if (bean != null) {
                    // Missing profile data only shows a hint toast; the fields are still filled,
                    // with empty values.
                    if (bean.name.equals("") || bean.phone.equals("")) {
                        Toast.makeText(FreeTestDriveActivity.this, "请到个人信息页面完善个人信息", Toast.LENGTH_SHORT).show();
                    }
                    name.setText(bean.name);
                    AdressString = bean.address;
                    phoneNo.setText(bean.phone);
                    // Gender "1" sets the title 先生 and "2" sets 女士. Any other value leaves the
                    // title view as it was.
                    if(bean.gender.equals("1")){
                        chengwei.setText("先生");
                    }
                   if(bean.gender.equals("2")){
                       chengwei.setText("女士");
                    }
                }
            }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/user/user_get";
            bean = null;
            InputStream instream = HttpPostGet.PostUser(uriAPI, Token);
            if (instream != null) {
                bean = UserParser.getUser(instream);
            }
            return null;
        }
    }

    /**
     * Posts the remark, the dealer id parsed as an int, the date in epoch seconds and the model
     * text. It reads the whole UTF-8 reply and saves error.msg from its JSON into Success.
     */
    private class submit extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // The literal is compared first, so a null Success, left when the post or parse fails,
            // counts as failure. Failure re-enables the footer for another try.
            if ("success".equals(Success)) {
                Toast.makeText(FreeTestDriveActivity.this, "提交成功，稍后服务站将进行确认", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                submit.setEnabled(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/trial_appointment_add";
            // date.getTime() is in milliseconds, and dividing by 1000 gives seconds, so 1500 ms
            // becomes 1. This line needs beandealer and date to be set before the task runs.
            InputStream Instream = HttpPostGet.SubmitFreeTest(uriAPI, Token,beizhuString,Integer.parseInt(beandealer.id),date.getTime()/1000,chexingString);

            if (Instream != null) {

                try {
                    InputStreamReader isr = new InputStreamReader(Instream, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    isr.close();
                    JSONObject json = new JSONObject(sb.toString());
                    JSONObject error = json.getJSONObject("error");
                    // Success is assigned only when the reply parses as JSON with an error object
                    // and a msg field. Any exception leaves its earlier value in place.
                    Success = error.getString("msg");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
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
     * Fetches the full brand list in the background. On the UI thread it writes into the model
     * field the brand whose id equals the id extra; when several entries match, the last one is
     * shown.
     */
    private class getpinpai extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if (list != null) {
                for(int z=0;z<list.size();z++){
                    // The id extra is parsed as an int on each pass, and a match is found by
                    // comparing it with each bean's numeric id.
                    if(list.get(z).id==Integer.parseInt(id)){
                        chexing.setText(list.get(z).brand);
                    }
                }

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url)+"/api/app/mall/productcenter_brand_get_all";
            InputStream instream= HttpPostGet.text(uriAPI);
            if (instream != null) {
                list= ProductParser.getlist(instream);
            }
            return null;
        }
    }

}
