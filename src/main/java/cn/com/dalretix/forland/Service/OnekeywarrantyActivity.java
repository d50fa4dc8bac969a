/*
 * Collects a service appointment for maintenance, repair or rescue and posts it to the server.
 * onCreate reads the stored token, sets up the type spinner and the shared click handler, and
 * starts getUser to fill the name, phone, title and address from the profile. The model and
 * provider fields are filled from two child screens that share request code TAG_FORINTENT;
 * onActivityResult tells them apart by result code. A date dialog leads into a time dialog that
 * fills the time field. The footer runs getdate, which checks the fields and starts submit; submit
 * needs beandealer, date and Token set before it runs.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.Chinese;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.NetClass;
import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.Model.PingpaiBean;
import cn.com.dalretix.forland.Model.SrviceProvideBean;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OnekeywarrantyActivity extends Activity {
    private UserBean bean;
    private SharedPreferences UserToken;
    /**
     * Sent with both requests; it is the literal "Yes" when nothing is stored under "Token".
     */
    private String Token;
    private TextView title;
    private ImageView back;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> list = new ArrayList<String>();
    private Spinner mySpinner;
    private EditText chepai;
    private EditText chexin;
    private TextView name;
    private TextView chenwei;
    private TextView no;
    private TextView wenti;
    private TextView time;
    private TextView fuwu;
    private String chengweiString;
    private String nameString;
    private String NOString;
    /**
     * Set only from the profile in getUser and used only by the completeness check in getdate.
     */
    private String AdressString;
    private String chexingString;
    private String chepaiString;
    private String wentiString;
    private String fuwuString;
    private String dateString;
    /**
     * Provider picked on the screen opened for R.id.select; submit parses its id as an int, so
     * submit needs this set.
     */
    private SrviceProvideBean beandealer;
    private Date date;
    private LinearLayout foot;
    /**
     * Holds error.msg from the last submit response and is never reset, so after a failed request
     * onPostExecute sees whatever the previous attempt left.
     */
    private String Success;
    private String codesuccess;
    private Calendar c = null;
    MyDatePickerDialog datePicker;
    /**
     * Today's date, saved once in onCreate with the month zero-based as Calendar gives it; the
     * date dialog compares each choice with these values, not with the moment the dialog is used.
     */
    int years;
    int monthOfYears;
    int dayOfMonths;
    int hours;
    int mins;
    /**
     * One request code for both child screens; onActivityResult separates their replies by result
     * code.
     */
    private final int TAG_FORINTENT = 100;
    /**
     * Numeric type sent to the server: 1, 2 or 3 for the first, second or third spinner label; it
     * stays 1 until the spinner reports a selection.
     */
    private int service_type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yijianbaoxoi);
        Chinese.chinese(this);
        NetClass.checkNetwork(OnekeywarrantyActivity.this);
        UserToken = getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        //类型
        list.add("保养");
        list.add("维修");
        list.add("救援");
        c = Calendar.getInstance(Locale.CHINA);
        years = c.get(Calendar.YEAR);
        monthOfYears = c.get(Calendar.MONTH);
        dayOfMonths = c.get(Calendar.DAY_OF_MONTH);
        FindByid();
        spinner();
        // Runs on the thread pool; until it finishes AdressString is null, and getdate's check
        // lets a null through because "".equals(null) is false.
        new getUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //设置spinner
    private void spinner() {
        mySpinner = (Spinner) findViewById(R.id.Spinner_type);
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mySpinner.setAdapter(adapter);
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Matches on the label text rather than on pos, so the numbers follow the labels
            // whatever their order; an unknown label leaves service_type unchanged.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (list.get(pos).equals("保养")) {
                    service_type = 1;
                }
                if (list.get(pos).equals("维修")) {
                    service_type = 2;
                }
                if (list.get(pos).equals("救援")) {
                    service_type = 3;
                }
                parent.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
        mySpinner.setOnTouchListener(new Spinner.OnTouchListener() {
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // drop-down.
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mySpinner.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    private void FindByid() {
        mySpinner = (Spinner) findViewById(R.id.Spinner_type);
        chexin = (EditText) findViewById(R.id.input_model);
        // The model, time, provider and footer views share one MyClisk handler that switches on
        // the view id; the back image has its own listener.
        chexin.setOnClickListener(new MyClisk());
        chepai = (EditText) findViewById(R.id.input_carnumber);
        name = (TextView) findViewById(R.id.name);
        chenwei = (TextView) findViewById(R.id.chengwei);
        no = (TextView) findViewById(R.id.no);
        wenti = (TextView) findViewById(R.id.EditText);
        time = (TextView) findViewById(R.id.time);
        time.setOnClickListener(new MyClisk());
        fuwu = (TextView) findViewById(R.id.select);
        fuwu.setOnClickListener(new MyClisk());
        foot = (LinearLayout) findViewById(R.id.footer);
        foot.setOnClickListener(new MyClisk());

        title = (TextView) findViewById(R.id.title);
        title.setText("一键报修");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnekeywarrantyActivity.this.finish();
            }
        });

    }

    private class MyClisk implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.footer:
                    getdate();
                    break;
                case R.id.input_model:
                    // onActivityResult treats result code 1 with extra "detial1" as the model
                    // reply.
                    Intent modelIntent = new Intent(OnekeywarrantyActivity.this, ChexingActivity.class);
                    startActivityForResult(modelIntent, TAG_FORINTENT);
                    break;
                case R.id.time:
                    time.setEnabled(false);
                    // The dialog opens on the day after the one saved in onCreate; picking a day
                    // opens the time dialog only if that day comes after the saved one.
                    datePicker = new MyDatePickerDialog(OnekeywarrantyActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    //可以在此获取设置最后选定的日期
                                    String data;
                                    // Zero-pads month and day to fit the yyyy-MM-dd part of the
                                    // pattern getdate parses; monthOfYear is zero-based, so
                                    // monthOfYear 2 and dayOfMonth 5 give "-03-05".
                                    if (monthOfYear + 1 > 9) {
                                        if (dayOfMonth > 9) {
                                            data = year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth);
                                        } else {
                                            data = year + "-" + (monthOfYear + 1) + "-0" + (dayOfMonth);
                                        }
                                    } else {
                                        if (dayOfMonth > 9) {
                                            data = year + "-0" + (monthOfYear + 1) + "-" + (dayOfMonth);
                                        } else {
                                            data = year + "-0" + (monthOfYear + 1) + "-0" + (dayOfMonth);
                                        }
                                    }
                                    // This unpadded form is replaced by the time field's text when
                                    // getdate runs.
                                    dateString = "" + year + (monthOfYear + 1) + (dayOfMonth);
                                    final String finalData = data;
                                    // Opens at 08:00 in 24-hour mode; finalData carries the
                                    // formatted day into the listener.
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(
                                            OnekeywarrantyActivity.this,
                                            AlertDialog.THEME_HOLO_LIGHT,
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                    String hour;
                                                    // Pads to two digits, e.g. hourOfDay 9 gives "09",
                                                    // so the text fits the HH:mm part that getdate
                                                    // parses.
                                                    if (hourOfDay < 10) {
                                                        hour = "0" + hourOfDay;
                                                    } else {
                                                        hour = "" + hourOfDay;
                                                    }
                                                    String min;
                                                    if (minute < 10) {
                                                        min = "0" + minute;
                                                    } else {
                                                        min = "" + minute;
                                                    }

                                                    time.setEnabled(true);
                                                    // Accepts hours 8 through 17 with any minute, so
                                                    // 17:59 passes; after a refusal the field keeps its
                                                    // earlier text, and the prompt still counts as no
                                                    // time in getdate.
                                                    if (hourOfDay >= 8 && hourOfDay <= 17) {
                                                        time.setText(finalData + " " + hour + ":" + min);
                                                    } else {
                                                        Toast.makeText(
                                                                OnekeywarrantyActivity.this,
                                                                "预约时间请选择在上午8点到下午5点之间",
                                                                Toast.LENGTH_SHORT
                                                        ).show();
                                                    }
                                                }
                                            }, 8, 0, true);
                                    // Both calls add 1 to the zero-based month, so
                                    // Time.GetTimedate sees today and the choice the same way;
                                    // equal arguments give equal values, so picking today itself
                                    // is refused.
                                    long now = Time.GetTimedate(years, monthOfYears + 1, dayOfMonths);
                                    long more = Time.GetTimedate(year, monthOfYear + 1, dayOfMonth);
                                    if (now < more) {
                                        timePickerDialog.show();
                                        time.setEnabled(true);
                                    } else {
                                        Toast.makeText(OnekeywarrantyActivity.this, "不能选择过去的时间", Toast.LENGTH_SHORT).show();
                                        time.setEnabled(true);
                                    }
                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 1);
                    time.setEnabled(true);
                    datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    time.setEnabled(true);
                                }
                            });
                    if (!datePicker.isShowing()) {
                        datePicker.show();
                    }
                    break;
                case R.id.select:
                    Intent intent = new Intent(OnekeywarrantyActivity.this, SelectServiceActivity.class);
                    startActivityForResult(intent, TAG_FORINTENT);
                    break;
                case R.id.backimage:
                    finish();
                    break;
            }
        }
    }

    /**
     * Date dialog whose onStop does nothing, so neither DatePickerDialog's stop handling nor
     * super.onStop runs when the dialog closes.
     */
    class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth) {
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
        }

    }

    /**
     * Copies the visible fields into the String fields that submit reads and starts submit only
     * when none of the checked values is the empty string.
     */
    private void getdate() {
        chengweiString = chenwei.getText().toString();
        nameString = name.getText().toString();
        NOString = no.getText().toString();
        chexingString = chexin.getText().toString();
        chepaiString = chepai.getText().toString();
        wentiString = wenti.getText().toString();
        fuwuString = fuwu.getText().toString();
        // Counts the prompt text as no time chosen; any other text was written by onTimeSet in
        // yyyy-MM-dd HH:mm form.
        if (time.getText().toString().equals("选择您希望的服务时间")) {
            dateString = "";
        } else {
            dateString = time.getText().toString();
        }
        // Only exact empty strings fail this check; a null such as AdressString before getUser
        // finishes passes.
        if ("".equals(fuwuString) ||
                "".equals(chengweiString) ||
                "".equals(nameString) ||
                "".equals(fuwuString) ||
                "".equals(chengweiString) ||
                "".equals(NOString) ||
                "".equals(AdressString) ||
                "".equals(dateString) ||
                "".equals(chexingString) ||
                "".equals(chepaiString)) {
            Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT).show();
        } else {
            // Parses the text written by onTimeSet, e.g. "yyyy-03-05 09:30"; if parsing fails,
            // date stays null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            date = null;
            try {
                date = sdf.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The footer stays disabled while the post is in flight, so a second tap sends nothing.
            foot.setEnabled(false);
            new submit().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        }
    }

    /**
     * Posts the appointment. Only a response whose error.msg is "success" shows the confirmation
     * and closes the screen. Any other result leaves the form open with no message and the footer
     * enabled again.
     */
    private class submit extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if ("success".equals(Success)) {
                Toast.makeText(OnekeywarrantyActivity.this, "提交成功，稍后服务站将进行确认", Toast.LENGTH_SHORT).show();
                OnekeywarrantyActivity.this.finish();
            } else {
                foot.setEnabled(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the provider id as an int, the numeric service type and the time as whole
            // seconds since the epoch, e.g. 1234567 ms becomes 1234.
            String uriAPI = getString(R.string.url) + "/api/app/mall/maintenance_appointment_add";
            InputStream instream = HttpPostGet.SubmitOnekey(uriAPI, Token,
                    Integer.parseInt(beandealer.id),
                    service_type,
                    chexingString,
                    chepaiString,
                    wentiString,
                    date.getTime() / 1000);
            try {
                // A null stream skips parsing and leaves Success unchanged; read and JSON errors
                // are printed and also leave it unchanged.
                if (instream != null) {
                    InputStreamReader isr = new InputStreamReader(instream, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder builder = new StringBuilder();
                    String line;

                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    isr.close();
                    // Expects a top-level "error" object holding "msg"; getJSONObject and
                    // getString throw JSONException when a key is missing.
                    JSONObject root = new JSONObject(builder.toString());
                    JSONObject object = root.getJSONObject("error");
                    Success = object.getString("msg");
                    return null;
                }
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
    /**
     * Loads the user's profile off the UI thread and fills the contact fields on it; bean stays
     * null when the request returns no stream.
     */
    private class getUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            String uriAPI = getString(R.string.url) + "/api/app/user/user_get";
            bean = null;
            InputStream stream = HttpPostGet.PostUser(uriAPI, Token);

            if (stream != null) {
                bean = UserParser.getUser(stream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (bean != null) {
                // Only warns; the fields are still filled, and getdate's check then stops an empty
                // name or phone from being sent.
                if (bean.name.equals("") || bean.phone.equals("")) {
                    Toast.makeText(OnekeywarrantyActivity.this, "请到个人信息页面完善个人信息", Toast.LENGTH_SHORT).show();
                }
                name.setText(bean.name);
                AdressString = bean.address;
                no.setText(bean.phone);
                // Gender "1" sets the title to 先生 (Mr.) and "2" to 女士 (Ms.); any other value
                // leaves the title text as it was, and getdate rejects it if it is empty.
                if (bean.gender.equals("1")) {
                    chenwei.setText("先生");
                }
                if (bean.gender.equals("2")) {
                    chenwei.setText("女士");
                }
            }
        }
    }
    //格式yyyy-MM-dd HH:mm:ss
    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(strDate, pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries a PingpaiBean in "detial1" and result code 2 a SrviceProvideBean
        // in "detial"; any other code, such as a cancelled child, changes nothing.
        switch (requestCode) {
            case (TAG_FORINTENT):
                switch (resultCode) {
                    case 1:
                        PingpaiBean bean1 = (PingpaiBean) data.getSerializableExtra("detial1");
                        chexin.setText(bean1.brand);
                        break;
                    case 2:
                        beandealer = new SrviceProvideBean();
                        // Kept for submit, which sends its id; the name is only shown.
                        beandealer = (SrviceProvideBean) data.getSerializableExtra("detial");
                        fuwu.setText(beandealer.name);
                        break;
                }
        }
    }

}
