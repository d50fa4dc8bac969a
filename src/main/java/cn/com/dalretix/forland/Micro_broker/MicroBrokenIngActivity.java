/*
 * Shows the user's saved micro broker application and lets them correct and resubmit it. onCreate
 * wires the views and both spinners and records today's date. getMKInfo then loads the saved
 * record over Volley, fills the form, moves the spinners and starts getlist to fetch the dealer's
 * name. Several shared fields are written from more than one place: the dealer id deleid, the type
 * code Type and the yes/no flag Syes. The spinner listeners, the picker results in
 * onActivityResult and the loaded record all set them. On submit, GetData checks the form and
 * copies it into the S* fields, and the post task sends them from a background thread; a reply
 * whose error msg is "success" closes the screen.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.Chinese;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.Micro_brokerBean;
import cn.com.dalretix.forland.Model.PingpaiBean;
import cn.com.dalretix.forland.Parser.SrviceProvideParser;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Service.ChexingActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微客申请信息页面
 */
public class MicroBrokenIngActivity extends Activity {

    private TextView title;
    private ImageView back;
    LinearLayout submit;

    private EditText name,no,VIN,addr,chexin,beizhi;
    private String Sname,Sno,Svin,Saddr,Schexin,Sbeizhu,SJxs,Stime;
    private SharedPreferences UserToken;
    private Boolean Syes ;

    private String Token;
    private ArrayList<DealerBean> arrayList;
    private int Type;//微客的类型 int 1.经销商微客 2.价值客户 3.一级微客

    private ImageView go1;//经销商图标
    private TextView subname;//提交状态
    private RelativeLayout jxsR;//经销商隐藏显示的界面
    private TextView jxs;//经销商名称

    private TextView time;//购车时间
    private TextView zhuangtai;//状态

    private RelativeLayout timeR;//点击拖出时间的相对布局
    Calendar calendar;

    private Micro_brokerBean bean;
    private DealerBean  beandealer;
    /**
     * Chosen dealer id, and -1 means none, which GetData rejects. It is set by the loaded record,
     * by the dealer picker (resultCode 2), or by the fixed ids that types 2 and 3 force in the
     * type listener.
     */
    private int deleid = -1;

    /**
     * Today's date, captured in onCreate, with a zero-based month as Calendar gives it. The date
     * dialog opens on it and Datelistener uses it as the latest allowed day.
     */
    int years,monthOfYears,dayOfMonths;
    /**
     * Holds the msg of the last submit reply's error object. post's onPostExecute closes the
     * screen only when it equals "success".
     */
    String success = "";
    private Spinner mySpinner,TypeSpinner;//创建Spinner 对象
    private ArrayAdapter<String> adapter,adapterType;//创建适配器
    private ArrayList<String> list = new ArrayList<>();
    private ArrayList<String> Typelist = new ArrayList<>();
    private Date buyDate;

    /**
     * One request code shared by the dealer picker and the model picker; onActivityResult tells
     * them apart by resultCode only.
     */
    private final int TAG_FORINTENT = 100;//for requestCode
    /**
     * Formats the picked day as yyyy-MM-dd and shows it in the time label only when it is not
     * after today; a later day gives a toast and keeps the old text.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String data;
            // monthOfYear is zero-based, so above 8 means months 10 to 12, which need no leading
            // zero; days above 9 likewise need none. For example, monthOfYear 2 and dayOfMonth 5
            // give "-03-05".
            if(monthOfYear>8) {
                if(dayOfMonth>9){
                    data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                }else{
                    data = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                }
            } else {
                if(dayOfMonth>9){
                    data = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                }else{
                    data = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                }
            }
            // Both sides add 1 to Calendar's zero-based month before Time.GetTimedate, so today
            // and the picked day are compared on the same footing.
            long T1 = Time.GetTimedate(years,monthOfYears+1,dayOfMonths);
            long T2 = Time.GetTimedate(year,monthOfYear+1,dayOfMonth);
            if(T1>=T2) {//时间大于等于
                time.setText(data);
                time.setTextColor(Color.parseColor("#000000"));
                time.setEnabled(true);
            }else {//时间小于
                Toast.makeText(MicroBrokenIngActivity.this,"不能选择未来的时间",Toast.LENGTH_SHORT).show();
                time.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chinese.chinese(this);
        setContentView(R.layout.activity_micro_broken_ing);
        //获取token值
        UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
        // Sent as the x-token header and to PostMro on submit; it falls back to the literal "Yes"
        // when nothing is stored.
        Token = UserToken.getString("Token","Yes");

        // Must run before the spinner setup and getMKInfo, which use the views looked up here.
        findbyid();

        // Index 0 is yes and 1 is no; getMKInfo relies on this order when it maps bean.leader to a
        // selection.
        list.add("是");
        list.add("否");

        // Positions 0, 1 and 2 stand for Type 1, 2 and 3; getMKInfo and the type listener both
        // depend on this order.
        Typelist.add("经销商微客");
        Typelist.add("价值客户");
        Typelist.add("一级微客");
        spinner();

        typeSpinner();


        // Taken once, so the upper date limit stays the day the screen opened even if it stays
        // open past midnight.
        calendar = Calendar.getInstance(Locale.CHINA);
        years = calendar.get(Calendar.YEAR);
        monthOfYears = calendar.get(Calendar.MONTH);
        dayOfMonths = calendar.get(Calendar.DAY_OF_MONTH);


        getMKInfo();
    }
    //获取已提交的微客信息并显示
    private void getMKInfo(){
        String uriAPI = this.getString(R.string.url)+"/api/app/mall/micro_broker_get";//服务端链接地址
        // A new queue is made per call and stopped in both the success and error listeners once
        // its single request finishes.
        RequestQueue mQueue = Volley.newRequestQueue(MicroBrokenIngActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A missing "micro_broker" key or malformed JSON jumps to the catch below,
                    // where it is only logged and the form stays empty.
                    JSONObject jsonObject = new JSONObject(response);
                    String infojson = jsonObject.getString("micro_broker");
                    bean = new Micro_brokerBean();
                    Gson gson = new Gson();
                    bean = gson.fromJson(infojson,Micro_brokerBean.class);
                    if(bean!=null){
                        name.setText(bean.name);
                        no.setText(bean.phone);
                        VIN.setText(bean.vin);
                        addr.setText(bean.address);
                        chexin.setText(bean.model);
                        beizhi.setText(bean.remark);
                        // buy_date is treated as seconds and scaled to milliseconds, so 86400
                        // becomes 86400000. getFormatedDateTime then shows it as a yyyy-MM-dd day;
                        // GetData later parses that text back into buyDate.
                        long T1 = Long.parseLong("" + bean.buy_date)*1000L;
                        // Set before the type spinner moves, so the type 1 branch of its listener
                        // finds deleid equal to the record's dealer and keeps it.
                        deleid = bean.dealer_id;
                        time.setText(getFormatedDateTime(T1));
                        // Status 3 hides the submit footer so no resubmission is possible, and
                        // status 4 relabels it for a new application. Any other value leaves the
                        // status label as the layout had it.
                        if (bean.status==1){
                            zhuangtai.setText("待审核");
                        }else if (bean.status==2){
                            zhuangtai.setText("正常");
                        }else if(bean.status==3){
                            Toast.makeText(MicroBrokenIngActivity.this,"您的微客已被禁用",Toast.LENGTH_SHORT).show();
                            zhuangtai.setText("禁用");
                            submit.setVisibility(View.GONE);

                        }else if(bean.status==4){
                            Toast.makeText(MicroBrokenIngActivity.this,"申请被拒绝,请更正信息后重新提交",Toast.LENGTH_SHORT).show();
                            zhuangtai.setText("申请被拒绝");
                            subname.setText("重新申请");
                        }
                        // The selection fires the yes/no listener, which sets Syes just as a
                        // user's choice would.
                        if (bean.leader==true){
                            mySpinner.setSelection(0, true);
                        }else {
                            mySpinner.setSelection(1, true);
                        }
                        // Any type other than 1 or 2 selects position 2, whose listener then
                        // forces Type to 3 and deleid to its fixed id.
                        Type = bean.type;
                        if (bean.type==1){
                            TypeSpinner.setSelection(0,true);
                        }else if(bean.type==2){
                            TypeSpinner.setSelection(1,true);
                        }else{
                            TypeSpinner.setSelection(2,true);
                        }
                        // Started last because it reads bean.dealer_id. When it finds a dealer,
                        // its name replaces whatever the dealer label shows.
                        new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                    }
                } catch (Exception e) {
                    Log.e("......", e.toString());
                }
                mQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every request here authenticates only through this header.
                headers.put("x-token",Token);
                return headers;
            }

        };
        mQueue.add(stringRequest);
    }
    /**
     * 将毫秒时间转换为 yyyy-MM-dd 格式字符串
     */
    public static String getFormatedDateTime(long dateTime) {
        // A new formatter per call means no SimpleDateFormat instance is shared between callers of
        // this static method.
        SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd");
        localFormater.setTimeZone(TimeZone.getDefault());
        return localFormater.format(new Date(dateTime));
    }

    /**
     * 控件与监听事件*
     */
    private void findbyid(){
        //标题,返回 ,处理
        title = (TextView) findViewById(R.id.title);
        title.setText("微客信息");
        subname = (TextView) findViewById(R.id.sub);//提交申请
        back = (ImageView) findViewById(R.id.backimage);
        // Myclick handles the back image, the model field and the submit footer, switching on the
        // view id.
        back.setOnClickListener(new MicroBrokenIngActivity.Myclick());

        name = (EditText) findViewById(R.id.name);
        no = (EditText) findViewById(R.id.no);
        VIN = (EditText) findViewById(R.id.vin);
        addr = (EditText) findViewById(R.id.addr);

        chexin = (EditText) findViewById(R.id.chexin);
        chexin.setOnClickListener(new MicroBrokenIngActivity.Myclick());

        beizhi = (EditText) findViewById(R.id.EditText);

        jxs = (TextView) findViewById(R.id.jxs);//经销商

        time = (TextView) findViewById(R.id.time);//时间
        zhuangtai = (TextView) findViewById(R.id.zhuangtai);//状态
        go1 = (ImageView) findViewById(R.id.go1);//图标

        jxsR = (RelativeLayout) findViewById(R.id.jxsR);//经销商跳转
        jxsR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dealer picker answers with resultCode 2. The type listener disables jxsR for
                // types 2 and 3, so it only opens for type 1.
                Intent intent = new Intent(MicroBrokenIngActivity.this,SelectActivity.class);
                startActivityForResult(intent,TAG_FORINTENT);
            }
        });

        timeR = (RelativeLayout) findViewById(R.id.timeR);
        timeR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens on today's date, not on the date already shown in the label.
                DatePickerDialog dpd = new DatePickerDialog(MicroBrokenIngActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, Datelistener, years, monthOfYears, dayOfMonths);
                dpd.show();
            }
        });

        submit = (LinearLayout) findViewById(R.id.footer);
        submit.setOnClickListener(new MicroBrokenIngActivity.Myclick());
    }
    /**
     * Copies the form into the S* fields that post reads, validates them and starts the submit
     * task.
     */
    private void GetData(){
        Sname = name.getText().toString();
        Sno = no.getText().toString();
        Svin = VIN.getText().toString();
        Saddr = addr.getText().toString();
        Schexin = chexin.getText().toString();
        Sbeizhu = beizhi.getText().toString();
        SJxs = jxs.getText().toString();
        Stime = time.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式


        // Submission is blocked when the time label still shows its prompt, when any required text
        // is empty, or when deleid is below 0 (no dealer). The remark alone may be empty.
        if(Stime.equals("请选择您的购车时间")||"".equals(Sno)||deleid<0||"".equals(Svin)||"".equals(Sname)
                ||"".equals(Saddr)||"".equals(Schexin)||"".equals(SJxs)){
            Toast.makeText(getApplicationContext(),"请完善信息",Toast.LENGTH_SHORT).show();
        }else{
            // Reset first so that a date that fails to parse leaves null rather than the value
            // from an earlier submit.
            buyDate = null;
            try {
                buyDate = sdf.parse(Stime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only the VIN's length is checked: it must be exactly 17 characters.
            if(Svin.length()==17) {
                new post().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }else{
                Toast.makeText(getApplicationContext(),"请检查VIN的正确性",Toast.LENGTH_SHORT).show();
            }
        }
    }
    //用于获取经销商信息
    private class getlist extends AsyncTask<Void, Void, Void> {

        /**
         * Asks the dealer list API for the dealers matching the loaded record's dealer id and
         * keeps the parsed list in arrayList.
         */
        protected Void doInBackground(Void... arg0) {
            InputStream is;
            // The JSON filter is URL-encoded into the where parameter. For example, dealer_id 7
            // gives {"id":7}, which is sent as %7B%22id%22%3A7%7D.
            String filter ="{\"id\":" +bean.dealer_id + "}";
            String where=null;
            try {
                where = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String uriAPI = MicroBrokenIngActivity.this.getString(R.string.url) + "/api/app/mall/dealer_get_all"+"?where="+where;
            is = HttpPostGet.text(uriAPI);
            // When HttpPostGet.text gives null, arrayList keeps whatever it held before.
            if (is != null) {
                arrayList = SrviceProvideParser.getdealerlist(is);
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Only the first match's name is shown; a null or empty list leaves the label as it
            // was.
            if (arrayList != null&&arrayList.size()!=0){
                jxs.setText(arrayList.get(0).name);
            }
        }
    }
    //提交申请
    private class post extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread after doInBackground. Any reply other than "success", including a
         * failed request, leaves the screen open with no message.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (success.equals("success"))
            {
                Toast.makeText(MicroBrokenIngActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        /**
         * Sends the values GetData gathered, with buyDate converted from milliseconds to seconds
         * to match the buy_date read in getMKInfo.
         */
        protected Void doInBackground(Void... arg0) {
            InputStream stream;

            String uriAPI = MicroBrokenIngActivity.this.getString(R.string.url)+"/api/app/mall/micro_broker_update";//服务端链接地址
            stream = HttpPostGet.PostMro(uriAPI,Token,Sname,Sno,Saddr,Svin,deleid,
                            buyDate.getTime()/1000,Schexin,Sbeizhu,Syes,Type);

            // Clears the loaded record, so choosing type 1 afterwards always resets the dealer.
            bean = null;
            if (stream != null) {
                try {//读取流
                    InputStreamReader streamReader = new InputStreamReader(stream,"utf-8");
                    BufferedReader reader = new BufferedReader(streamReader);		//读取流
                    StringBuilder builder = new StringBuilder();
                    String sLine;
                    // Joins the reply's lines without separators into one JSON string.
                    while ((sLine = reader.readLine()) != null)

                    {
                        builder.append(sLine);
                    }
                    reader.close();
                    streamReader.close();

                    JSONObject jsonObject = new JSONObject(builder.toString());

                    // The server's status text sits at error.msg. A missing key throws
                    // JSONException, which is printed and leaves success unchanged.
                    JSONObject item = jsonObject.getJSONObject("error");
                    success = item.getString("msg");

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
    /***
     * 添加Spinner
     * **/
    private void spinner(){
        // Builds the yes/no spinner, whose choice sets Syes; post sends it as is.
        mySpinner= (Spinner) findViewById(R.id.Spinner_type);
        //将可选内容与ArrayAdapter连接起来
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);

        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

        //将adapter添加到spinner中
        mySpinner.setAdapter(adapter);

        //添加事件Spinner事件监听
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (list.get(position).equals("是")){
                    Syes = true;
                }
                if (list.get(position).equals("否")){
                    Syes = false;
                }
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        //设置mySpinner的触摸事件
        mySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the spinner handle the touch itself and open its dropdown.
                return false;
            }
        });

        //获取mySpinner的焦点事件
        mySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }
    /***
     * 添加Spinner介绍类型的
     * **/
    private void typeSpinner(){
        // Builds the type spinner, whose choice sets Type and, for types 2 and 3, a fixed dealer.
        TypeSpinner= (Spinner) findViewById(R.id.Spinner_type1);
        //将可选内容与ArrayAdapter连接起来
        adapterType = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Typelist);

        //设置下拉列表的风格
        adapterType.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

        //将adapter添加到spinner中
        TypeSpinner.setAdapter(adapterType);

        //添加事件Spinner事件监听
        TypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 lets the user pick a dealer and clears it, except the loaded record's own
                // dealer while it is still chosen. Types 2 and 3 lock in a fixed dealer.
                if (Typelist.get(position).equals("经销商微客")){
                    go1.setVisibility(View.VISIBLE);
                    Type = 1;
                    if (bean == null || bean.type != 1 || deleid != bean.dealer_id) {
                        deleid = -1;
                        jxs.setText("请选择所属经销商");
                        jxs.setTextColor(Color.parseColor("#999999"));
                    }
                    jxsR.setEnabled(true);
                }
                if (Typelist.get(position).equals("价值客户")){
                    go1.setVisibility(View.INVISIBLE);
                    Type = 2;
                    // Types 2 and 3 set a fixed dealer id and label and disable the dealer row, so
                    // the picker cannot change them.
                    deleid = 200;
                    jxs.setText("诸城奥铃汽车厂");
                    jxs.setTextColor(Color.parseColor("#000000"));
                    jxsR.setEnabled(false);
                }
                if (Typelist.get(position).equals("一级微客")){
                    go1.setVisibility(View.INVISIBLE);
                    Type = 3;
                    deleid = 341;
                    jxs.setText("时代事业部");
                    jxs.setTextColor(Color.parseColor("#000000"));
                    jxsR.setEnabled(false);
                }
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        //设置mySpinner的触摸事件
        mySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //获取mySpinner的焦点事件
        mySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }
    //界面交互回调函数
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Both pickers use TAG_FORINTENT; only resultCode 1 or 2 is handled, so any other code,
        // such as a cancel, leaves the form untouched.
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case TAG_FORINTENT:
                switch(resultCode){
                    case 1://车型界面返回
                        // Comes back from the model picker. Only its brand text is copied into the
                        // field, and deleid is left as it was.
                        PingpaiBean bean = (PingpaiBean) data.getSerializableExtra("detial1");
                        chexin.setText(bean.brand);
                        break;
                    case 2://经销商返回
                        beandealer = new DealerBean();
                        beandealer = (DealerBean) data.getSerializableExtra("detial");
                        jxs.setText(beandealer.name);
                        jxs.setTextColor(Color.parseColor("#000000"));
                        // The dealer id arrives as a string; Integer.parseInt throws
                        // NumberFormatException if it is not a number.
                        deleid = Integer.parseInt(beandealer.id);
                        break;
                }
                break;
        }
    }
    private class Myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.backimage://返回按钮
                    MicroBrokenIngActivity.this.finish();
                    break;
                case R.id.footer://提交按钮
                    // The submit footer leads here; GetData decides whether post runs.
                    GetData();
                    break;
                case R.id.chexin://品牌选择
                    Intent intent = new Intent(MicroBrokenIngActivity.this,ChexingActivity.class);
                    startActivityForResult(intent,TAG_FORINTENT);
                    break;
            }

        }
    }
}
