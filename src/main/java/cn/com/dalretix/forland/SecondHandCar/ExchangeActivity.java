/*
 * Collects the details of a used truck for an exchange listing, checks them and hands them in an
 * exchangeBean to Exchange2Activity. Choice fields are read-only EditTexts whose taps open
 * PopWind_Wheel or PopWind_wheel_zcd pop-ups, each built with a tag string. onEventMainThread
 * receives EventBusVale messages carrying the same tags and writes the picked value back into the
 * matching field. Photos come from ImagesSelectorActivity or the camera, and onResume turns the
 * returned paths into thumbnails in aList and paths in PicList. The footer click reads every
 * field, checks the required ones, and only then fills the shared static bean and starts the next
 * screen.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.NetClass;
import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.CommonView.pull.ScrollGridView;
import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.Model.exchangeBean;
import cn.com.dalretix.forland.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends Activity {
    /**
     * Today's date as read in onCreate. monthOfYears stays zero-based as Calendar returns it, so
     * it feeds DatePickerDialog directly and gets +1 only before Time.GetTimedate.
     */
    int years, monthOfYears, dayOfMonths;
    private RelativeLayout submit;
    private EditText pingpai, remark, cl;
    private ImageView back, view;
    private ScrollGridView gridView;
    private PopWind_Wheel wind_wheel;
    private LinearLayout zhoujuL;
    private PopWind_wheel_zcd wind_wheel_zcd;
    private EditText Time_2, qdxs, cheliangxh, cheshexs, hxxs, hxcd, zj, fdj, zcd, xsls, jg, name, phone;
    /**
     * The path the camera intent is told to write to. onResume adds it as a photo only if a bitmap
     * decodes from it, then sets it back to null so it is added only once.
     */
    private String picturePath = null;
    /**
     * The last entry 其他 is handled in the brandsww branch, which turns pingpai into a free-text
     * field.
     */
    private String[] brands = {"时代", "江淮", "东风", "王牌", "南骏", "跃进", "黑豹", "五菱", "长安", "其他"};
    private String[] chesheng = {"单排", "排半", "双排"};
    private String[] huoxiang = {"平板", "厢车", "仓栅", "自卸"};
    /**
     * 4×2 is the only drive type that shows the wheelbase row (zhoujuL) and that makes zj required
     * at submit.
     */
    private String[] qudong = {"4×2", "6×2", "6×4", "8×4",};
    private String[] zhouju = {"2500-3000mm", "3000-3500mm", "3500-4000mm", "4000-4500mm", "4500-5000mm", "5000mm以上"};
    private String[] paifang = {"国V", "国IV", "国III", "国II", "国I"};
    private String[] cheling = {"1年", "2年", "3-4年", "4-6年", "6-10年", "10年以上"};
    private String[] xinchenglishu = {"1万公里以下", "1-2万公里", "2-4万公里", "4-6万公里", "6-8万公里", "8-10万公里", "10万公里以上"};
    private String[] price = {"2万元以内", "2-4万元", "4-6万元", "6-10万元", "10万元以上"};
    private String StringRemark = null;
    private String Stringbrand = null;
    private String Stringvehicle = null;
    private String Stringcarrier = null;
    private String Stringengine = null;
    private String Stringwheelbase = null;
    private String Stringwvan_type = null;
    private String Stringvan_length = null;
    private String Stringdrive_type = null;
    /**
     * These start as empty strings rather than null because the submit check calls equals on the
     * province. Only the zcdww event sets them.
     */
    private String Stringprovince = "";
    private String Stringcity = "";
    /**
     * Stays null until the date picker accepts a date. The submit check treats null or empty as
     * missing.
     */
    private String Stringregister_date = null;
    private String Stringtraveled_distance = null;
    private String Stringsuggested_price = null;
    private String Sname, Sphone;
    private Date date;
    /**
     * Static, and created anew in each onCreate. The footer click overwrites its fields and passes
     * it on as a Serializable extra, and uploadFile's callback appends to its img list.
     */
    private static exchangeBean bean;
    /**
     * File paths of the chosen photos, in the order their thumbnails were added. The submit check
     * needs at least one, and a list event removes one by index.
     */
    private ArrayList<String> PicList;
    private String Token;
    private SharedPreferences UserToken;
    ProgressDialog uploadDialog;
    private TextView text;
    /**
     * Ties the result in onActivityResult to the album request made from the grid.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Paths returned by the image selector. onResume consumes them and then replaces the list with
     * an empty one, so each return adds only its own picks.
     */
    private ArrayList<String> mResults = new ArrayList<String>();
    /**
     * Thumbnails shown by the grid. Its last item is the add-image bitmap in every state the code
     * builds, and the grid click handler relies on that.
     */
    private ArrayList<Bitmap> aList;
    private ReleaseSecondCarAdater adater;
    Bitmap bitmap;
    SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any pop-up can be opened, so onEventMainThread receives the picks.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        NetClass.checkNetwork(this);
        setContentView(R.layout.activity_exchange);
        //强制设置语言
        String languageToLoad = "zh";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // updateConfiguration rewrites the configuration on these Resources, so resources resolved
        // after this point use simplified Chinese.
        config.locale = Locale.SIMPLIFIED_CHINESE;
        this.getResources().updateConfiguration(config, dm);
        UserToken = this.getSharedPreferences("UserToken", MODE_PRIVATE);
        // Falls back to the literal string Yes when no token is stored.
        Token = UserToken.getString("Token", "Yes");
        bean = new exchangeBean();
        PicList = new ArrayList<>();
        Calendar c = Calendar.getInstance(Locale.CHINA);
        Date myDate = new Date();
        c.setTime(myDate);
        years = c.get(Calendar.YEAR);
        monthOfYears = c.get(Calendar.MONTH);    //后者月份比实际小1，所以后面要加上1
        dayOfMonths = c.get(Calendar.DAY_OF_MONTH);
        // FindById has to run before initView, because initView sets the adapter on the gridView
        // found there.
        FindById();
        initView();
    }

    /**
     * Looks up the views. The pick-list fields are made non-focusable so that a tap only runs
     * their click listener instead of starting text entry. Each view gets its own Onclick
     * instance, and all of them share one switch on the view id.
     */
    private void FindById() {
        gridView = (ScrollGridView) findViewById(R.id.gridview);
        submit = (RelativeLayout) findViewById(R.id.footer);
        back = (ImageView) findViewById(R.id.backimage);
        submit.setOnClickListener(new Onclick());
        back.setOnClickListener(new Onclick());
        remark = (EditText) findViewById(R.id.remark);
        pingpai = (EditText) findViewById(R.id.pingpai);
        pingpai.setFocusable(false);
        pingpai.setFocusableInTouchMode(false);
        pingpai.setOnClickListener(new Onclick());
        Time_2 = (EditText) findViewById(R.id.Time);
        qdxs = (EditText) findViewById(R.id.qdxs);
        qdxs.setOnClickListener(new Onclick());
        qdxs.setFocusable(false);
        qdxs.setFocusableInTouchMode(false);
        Time_2.setFocusable(false);
        Time_2.setFocusableInTouchMode(false);
        Time_2.setOnClickListener(new Onclick());
        cheliangxh = (EditText) findViewById(R.id.clxh);
        cheshexs = (EditText) findViewById(R.id.csxx);
        cheshexs.setOnClickListener(new Onclick());
        cheshexs.setFocusable(false);
        cheshexs.setFocusableInTouchMode(false);
        hxxs = (EditText) findViewById(R.id.hxxs);
        hxxs.setOnClickListener(new Onclick());
        hxxs.setFocusable(false);
        hxxs.setFocusableInTouchMode(false);
        hxcd = (EditText) findViewById(R.id.hxcd);
        zj = (EditText) findViewById(R.id.zj);
        zj.setOnClickListener(new Onclick());
        zj.setFocusable(false);
        zj.setFocusableInTouchMode(false);
        fdj = (EditText) findViewById(R.id.fdj);
        zcd = (EditText) findViewById(R.id.zcd);
        zcd.setOnClickListener(new Onclick());
        zcd.setFocusable(false);
        zcd.setFocusableInTouchMode(false);
        xsls = (EditText) findViewById(R.id.xsls);
        jg = (EditText) findViewById(R.id.jg);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        zhoujuL = (LinearLayout) findViewById(R.id.zhouju);
        view = (ImageView) findViewById(R.id.qud);
    }

    /**
     * A single listener class for every clickable view, dispatching on the view id. The footer
     * branch validates the form and builds the bean. The pick branches open a pop-up with a tag
     * that onEventMainThread matches.
     */
    private class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
                case R.id.footer:
                    // Every field is re-read on each click, so the String members always reflect
                    // the current text and never an earlier attempt.
                    Stringbrand = pingpai.getText().toString();
                    StringRemark = remark.getText().toString();
                    Stringcarrier = cheshexs.getText().toString();
                    Stringvehicle = cheliangxh.getText().toString();
                    Stringengine = fdj.getText().toString();
                    Stringwheelbase = zj.getText().toString();
                    Stringtraveled_distance = xsls.getText().toString();
                    Stringsuggested_price = jg.getText().toString();
                    Stringwvan_type = hxxs.getText().toString();
                    Stringvan_length = hxcd.getText().toString();
                    Sname = name.getText().toString();
                    Sphone = phone.getText().toString();
                    Stringdrive_type = qdxs.getText().toString();
                    // Required: at least one photo, name, phone, province from the zcd pop-up,
                    // engine, brand, vehicle, van length, van type, register date, distance, price
                    // and drive type. Remark and carrier may be empty. Any gap shows one toast and
                    // nothing else happens.
                    if (PicList.size() == 0 || Sname.equals("") || Sphone.equals("") || Stringprovince.equals("")
                            || Stringengine.equals("") || Stringbrand.equals("")
                            || Stringvehicle.equals("") || Stringvan_length.equals("")
                            || Stringwvan_type.equals("") || Stringregister_date == null || Stringregister_date.equals("")
                            || Stringtraveled_distance.equals("") || Stringsuggested_price.equals("") || Stringdrive_type.equals("")) {
                        Toast.makeText(ExchangeActivity.this, "请完善信息", Toast.LENGTH_SHORT).show();
                    } else {
                        // Wheelbase is needed only for 4×2. With drive type 4×2 and an empty zj,
                        // the click ends here with no toast and no navigation.
                        if(Stringdrive_type.equals("4×2")&&Stringwheelbase.equals("")){

                        }else{
                            bean.brand = Stringbrand;
                            bean.vehicle = Stringvehicle;
                            bean.remark = StringRemark;
                            bean.old_van_type = Stringwvan_type;
                            // Van length, price and distance reach the bean as int, so their text
                            // must parse as a decimal integer; other text is refused as incomplete.
                            try {
                                // For example, 4200 parses to 4200, but 4.2 or 4200mm throws and
                                // the toast shows. The break leaves the switch, so the fields
                                // assigned before the failing parse stay in the static bean.
                                bean.old_van_length = Integer.parseInt(Stringvan_length);
                                bean.old_carrier = Stringcarrier;
                                bean.old_drive_type = Stringdrive_type;
                                bean.engine = Stringengine;
                                bean.old_wheelbase = Stringwheelbase;
                                bean.province = Stringprovince;
                                bean.city = Stringcity;
                                bean.suggested_price = Integer.parseInt(Stringsuggested_price);
                                bean.traveled_distance = Integer.parseInt(Stringtraveled_distance);
                            } catch (NumberFormatException e) {
                                Toast.makeText(ExchangeActivity.this, "请完善信息", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            bean.user_name = Sname;
                            bean.user_info = Sphone;
                            // The field's text goes into the bean; the picker writes it only for
                            // dates that are not in the future.
                            Stringregister_date = Time_2.getText().toString();
                            // Uses the same year-month-day pattern that onDateSet builds, and
                            // parses in the default time zone, which gives midnight of the chosen
                            // day.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            date = null;
                            try {
                                date = sdf.parse(Stringregister_date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Stored as whole seconds since the epoch: the millisecond value
                            // divided by 1000, with the remainder dropped.
                            bean.register_date = date.getTime() / 1000;
                            // A new list is filled from PicList, so the bean holds its own list
                            // rather than PicList itself.
                            bean.pic = new ArrayList<String>();
                            for (int i = 0; i < PicList.size(); i++) {
                                bean.pic.add(PicList.get(i));
                            }
                            Intent intent = new Intent(ExchangeActivity.this, Exchange2Activity.class);
                            Bundle bundle = new Bundle();
                            // The bean travels as a Serializable extra, so exchangeBean and
                            // everything it holds must be serializable.
                            bundle.putSerializable("bean", bean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.pingpai:
                    // The brand wheel opens only while the hint is still the original text. Once
                    // 其他 has been picked the hint changes, so later taps leave the field as typed
                    // text.
                    if (pingpai.getHint().toString().equals("车辆品牌,如奔驰宝马等")) {
                        wind_wheel = new PopWind_Wheel(ExchangeActivity.this, brands, "brandsww");
                        wind_wheel.showAsDropDown(pingpai);
                    }
                    break;
                case R.id.csxx:
                    String bq = cheshexs.getHint().toString();
                    // csnxww is the message value that onEventMainThread matches to fill cheshexs.
                    // Each pick field below uses its own tag in the same way.
                    wind_wheel = new PopWind_Wheel(ExchangeActivity.this, chesheng, "csnxww");
                    wind_wheel.showAsDropDown(cheshexs);

                    break;
                case R.id.hxxs:
                    String fd = hxxs.getHint().toString();
                    wind_wheel = new PopWind_Wheel(ExchangeActivity.this, huoxiang, "hxxsww");
                    wind_wheel.showAsDropDown(hxxs);
                    break;
                case R.id.qdxs:
                    qdxs.getHint().toString();
                    wind_wheel = new PopWind_Wheel(ExchangeActivity.this, qudong, "qdxsww");
                    wind_wheel.showAsDropDown(qdxs);
                    break;
                case R.id.zj:
                    String hx = zj.getHint().toString();
                    wind_wheel = new PopWind_Wheel(ExchangeActivity.this, zhouju, "zjww");
                    wind_wheel.showAsDropDown(zj);
                    break;


                case R.id.zcd:
                    String zc = zcd.getHint().toString();
                    // This pop-up takes no choice array. The zcdww event supplies province and
                    // city through getSheng and getshi.
                    wind_wheel_zcd = new PopWind_wheel_zcd(ExchangeActivity.this, "zcdww");
                    wind_wheel_zcd.showAsDropDown(zcd);
                    break;

                case R.id.Time:
                    // Opens at the date captured in onCreate. A new dialog is built on every tap.
                    DatePickerDialog dpd = new DatePickerDialog(ExchangeActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, Datelistener, years, monthOfYears, dayOfMonths);
                    if (dpd.isShowing()) {
                        dpd.dismiss();
                    } else {
                        dpd.show();
                    }
                    break;
                case R.id.cl:
                    String h = cl.getHint().toString();
                    if (h.equals("不限")) {
                        wind_wheel = new PopWind_Wheel(ExchangeActivity.this, cheling, "clww");
                        wind_wheel.showAsDropDown(cl);
                    }
                    break;
            }
        }

        /**
         * Turns the picked date into text and keeps it only if it passes the comparison against
         * the day the screen opened.
         */
        private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener(){
            public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth){
                String data = "";
                // monthOfYear is zero-based, hence the +1. Any part under 10 gets a leading 0:
                // month index 2 with day 7 gives -03-07, and index 10 with day 15 gives -11-15.
                if (monthOfYear + 1 > 9) {
                    if (dayOfMonth > 9) {
                        data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    } else {
                        data = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                    }
                } else {
                    if (dayOfMonth > 9) {
                        data = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                    } else {
                        data = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                    }
                }
                // Today's date is captured once in onCreate, so "now" is the day the screen
                // opened. Picking that same day is accepted because of the >= test. Only an
                // accepted date is kept for the required-field check.
                long now = Time.GetTimedate(years, monthOfYears + 1, dayOfMonths);
                long more = Time.GetTimedate(year, monthOfYear + 1, dayOfMonth);
                if (now >= more) {
                    Stringregister_date=data;
                    Time_2.setText(data);
                } else {
                    Toast.makeText(ExchangeActivity.this, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
                    // On rejection, the field keeps its earlier text and Stringregister_date keeps
                    // its earlier value.
                    Time_2.setEnabled(true);
                }
            }
        };

    }

    //获取Eventbus传过来的值
    public void onEventMainThread(EventBusVale eventBusVale) {
        // Each if tests the message tag. Since the tags differ, one event fills at most one field.
        if ("list".equals(eventBusVale.getMsg())) {
            // The index arrives as text. Integer.parseInt yields an int, so the remove(int)
            // overload drops by position: value 0 removes the first path and the later ones shift
            // down by one.
            int i = Integer.parseInt(eventBusVale.getVlaue());
            String removed = PicList.remove(i);
            Log.d("list",removed);
        }
        if ("brandsww".equals(eventBusVale.getMsg())) {
            // For 其他, the field is cleared and its hint swapped, which stops the pingpai click
            // branch from reopening the wheel. The field then becomes focusable and takes focus
            // for typing.
            if (eventBusVale.getVlaue().equals("其他")) {
                pingpai.setText("");
                pingpai.setHint("其他");
                pingpai.setFocusableInTouchMode(true);
                pingpai.setFocusable(true);
                pingpai.requestFocus();
            } else {
                pingpai.setText(eventBusVale.getVlaue());
            }
        }
        if ("csnxww".equals(eventBusVale.getMsg())) {
            // Unlike the brand branch, the picked text is written before the 其他 check, so picking
            // 其他 leaves that word in the field when it becomes editable.
            cheshexs.setText(eventBusVale.getVlaue());
            if (eventBusVale.getVlaue().equals("其他")) {
                cheshexs.setHint("其他");
                cheshexs.setFocusableInTouchMode(true);
                cheshexs.setFocusable(true);
                cheshexs.requestFocus();
            }
        }

        if ("hxxsww".equals(eventBusVale.getMsg())) {
            hxxs.setText(eventBusVale.getVlaue());
            if (eventBusVale.getVlaue().equals("其他")) {
                hxxs.setHint("其他");
                hxxs.setFocusableInTouchMode(true);
                hxxs.setFocusable(true);
                hxxs.requestFocus();
            }
        }
        if ("qdxsww".equals(eventBusVale.getMsg())) {
            qdxs.setText(eventBusVale.getVlaue());
            // Only 4×2 shows the wheelbase row and its image. Any other drive type hides both,
            // which matches the footer rule that zj is checked only for 4×2.
            if (eventBusVale.getVlaue().equals("4×2")) {
                zhoujuL.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            } else {
                zhoujuL.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        }
        if ("zjww".equals(eventBusVale.getMsg())) {
            zj.setText(eventBusVale.getVlaue());
            if (eventBusVale.getVlaue().equals("其他")) {
                zj.setHint("其他");
                zj.setFocusableInTouchMode(true);
                zj.setFocusable(true);
                zj.requestFocus();
            }
        }

        if ("zcdww".equals(eventBusVale.getMsg())) {

            // Province and city come from their own getters rather than getVlaue. They are kept in
            // the members that the submit check and the bean read.
            Stringprovince = eventBusVale.getSheng();
            Stringcity=eventBusVale.getshi();

            // When both strings are equal, the value is shown once. Otherwise province and city
            // are joined with no separator between them.
            if(Stringcity.equals(Stringprovince)){
                zcd.setText(Stringcity);
            }else {
                zcd.setText(Stringprovince+Stringcity);
            }
            if (eventBusVale.getVlaue().equals("其他")) {
                zcd.setHint("其他");
                zcd.setFocusableInTouchMode(true);
                zcd.setFocusable(true);
                zcd.requestFocus();
            }
        }

        if ("clww".equals(eventBusVale.getMsg())) {
            cl.setText(eventBusVale.getVlaue());
            if (eventBusVale.getVlaue().equals("其他")) {
                cl.setHint("其他");
                cl.setFocusableInTouchMode(true);
                cl.setFocusable(true);
                cl.requestFocus();
            }
        }

        if ("xslsww".equals(eventBusVale.getMsg())) {
            xsls.setText(eventBusVale.getVlaue());
            if (eventBusVale.getVlaue().equals("其他")) {
                xsls.setHint("其他");
                xsls.setFocusableInTouchMode(true);
                xsls.setFocusable(true);
                xsls.requestFocus();
            }
        }
        if ("jgww".equals(eventBusVale.getMsg())) {
            jg.setText(eventBusVale.getVlaue());
            if (eventBusVale.getVlaue().equals("其他")) {
                jg.setHint("其他");
                jg.setFocusableInTouchMode(true);
                jg.setFocusable(true);
                jg.requestFocus();
            }
        }

        // A finish event closes this screen. onDestroy then unregisters it from EventBus.
        if ("finish".equals(eventBusVale.getMsg())){
            finish();
        }
    }


    /**
     * Seeds the grid with only the add-image bitmap, so the first tap lands on the last position
     * and offers album or camera.
     */
    private void initView() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.addimage);
        aList = new ArrayList<Bitmap>();
        aList.add(bitmap);
        adater = new ReleaseSecondCarAdater(getApplicationContext(), aList);
        gridView.setAdapter(adater);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the last cell, the add-image bitmap, opens the source choice. Taps on photo
                // thumbnails fall through with no action.
                if (position == (aList.size() - 1)) {
                    new AlertDialog.Builder(ExchangeActivity.this).setItems(new String[]{"相册添加", "拍照添加"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    Intent intent = new Intent(ExchangeActivity.this, ImagesSelectorActivity.class);
                                    // max number of images to be selected
                                    intent.putExtra("selector_max_image_number", 8);
                                    // min size of image which will be shown; to filter tiny images (mainly icons)
                                    intent.putExtra("selector_min_image_size", 1000);
                                    // show camera or not
                                    intent.putExtra("selector_show_camera", false);
                                    // At click time this is the empty list that onResume left
                                    // behind, so the selector opens with nothing preselected.
                                    intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                                    // start the selector
                                    startActivityForResult(intent, REQUEST_CODE);
                                    break;
                                case 1:

                                    Intent cameraIntent = new Intent();
                                    cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The file name is built from the current time of day in
                                    // hours, minutes and seconds, under the DCIM folder.
                                    picturePath = "/mnt/sdcard/" + Environment.DIRECTORY_DCIM +  "/pic" + DateFormat.format("kkmmss", new Date())  + ".jpg";
                                    File picture = new File(picturePath);
                                    Uri imgUri = Uri.fromFile(picture);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                                    // Started without a request code, so no result arrives.
                                    // onResume picks the photo up through picturePath when this
                                    // screen comes back.
                                    startActivity(cameraIntent);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the image selector is read, and a cancel leaves mResults
        // unchanged. onResume runs after this and turns the paths into thumbnails.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mResults = data.getStringArrayListExtra("selector_results");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //上传图片
    public void uploadFile(String szPathFileName, String url, final ArrayList<String> picList) throws Exception {
        // Posts one file as the image part of a multipart request. A missing or zero-length file
        // returns at once, with no request and no callback.
        File file = new File(szPathFileName);
        if (!file.exists() || file.length() <= 0)
            return;

        AsyncHttpClient headerClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("image", file);
        headerClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1,
                                  String arg2, Throwable arg3) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    String imgUrl = obj.getString("url");
                    // Each success appends the returned url. The next screen starts once the url
                    // count equals the number of paths in picList, for example after the third
                    // success when there are 3 paths.
                    bean.img.add(imgUrl);
                    if(bean.img.size()==picList.size()){
                        //传图片跳转；
                        Intent intent = new Intent(ExchangeActivity.this, Exchange2Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int arg0, int arg1) {
                super.onProgress(arg0, arg1);
                // arg0 is bytes written and arg1 the total. The 1.0 factor forces floating-point
                // division, so 512 of 2048 gives 25 instead of 0.
                int count = (int) ((1.0 * arg0 / arg1) * 100);
                // uploadDialog is created only in showUploadProgressDialog, so that method must
                // run before any upload reports progress.
                uploadDialog.setProgress(count);

                // At 100 the bar is dismissed and replaced by the spinner from getDialog.
                if (count == 100) {
                    if (uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    getDialog();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }

        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The add-image bitmap is removed first and added back at the end, so it stays the last
        // cell after the new thumbnails.
        aList.remove(bitmap);
        if (mResults != null) {
            for (int i = 0; i < mResults.size(); i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
                // The camera photo below uses 4, a sixteenth.
                options.inSampleSize = 2;
                Bitmap addbmp = BitmapFactory.decodeFile(mResults.get(i), options);
                aList.add(addbmp);
                PicList.add(mResults.get(i));
            }
        }
        if (!TextUtils.isEmpty(picturePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap addbmp = BitmapFactory.decodeFile(picturePath, options);
            // A camera photo counts only if its file decodes, so a capture that wrote nothing adds
            // no thumbnail and no path.
            if (addbmp != null) {
                aList.add(addbmp);
                PicList.add(picturePath);
            }
        }

        aList.add(bitmap);

        adater.setDate(aList);
        adater.notifyDataSetChanged();
        // Clearing both sources means each returned path is added once. A later resume with no new
        // picks only moves the add-image bitmap.
        mResults = new ArrayList<String>();
        picturePath = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An indeterminate SweetAlertDialog spinner, shown once onProgress reaches 100.
     */
    private void getDialog(){
        dialog = new SweetAlertDialog(ExchangeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("上传中,请稍等......");
        dialog.show();
    }

    /**
     * A horizontal bar from 0 to 100 that onProgress updates. It has to be shown before uploadFile
     * is called.
     */
    private void showUploadProgressDialog() {
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle("上传中,请等待");
        uploadDialog.setProgress(0);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
    }
}
