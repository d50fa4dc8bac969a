/*
 * Shows and edits the signed-in user's profile. onCreate shows a loading dialog and reads the
 * saved token. When the token is neither "Yes" nor empty, onResume runs getUser to fetch the
 * profile into bean, and getdata copies it into the fields, gender spinner and bound-account icons
 * before dismissing the dialog. The region field is filled from a wheel popup whose choice arrives
 * as an EventBus event tagged "useraddress". Saving runs updata, which posts the edited values and
 * on success broadcasts an "update" event and closes; logging out resets the token to "Yes".
 */
package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonControl.NetClass;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.EventBusVale;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.SecondHandCar.PopWind_wheel_zcd;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends Activity{
    private ImageView back;
    private TextView baocun,tuichu;
    private EditText nickname,name,address;
    private RelativeLayout guanlian;
    private SweetLoadDialog dialog;
    private Spinner mySpinner;
    private ArrayAdapter<String> adapter;
    /**
     * Gender labels in spinner order: index 0 maps to editsex 1 and index 1 to editsex 2.
     */
    private ArrayList<String> list=new ArrayList<String>();
    private EditText editadd;
    private PopWind_wheel_zcd wind_wheel_zcd;
    private final int TAG_FORINTENT=100;
    private SharedPreferences UserToken;
    private String Token;
    private UserBean bean;
    RelativeLayout boylayout;
    RelativeLayout girllayout;
    /**
     * Replaced by the spinner's selection listener whenever an item is selected, and sent as the
     * gender code on save.
     */
    int editsex=2;
    /**
     * Success stays null until a save response is parsed, when updata stores its "msg" value in
     * it.
     */
    String editName,editNickName,editaddress,Success=null;
    private PopupWindow sexPopupWindow;
    /**
     * Province and city come either from the fetched profile or from the region popup event, and
     * are sent with a save.
     */
    private String Stringprovince,Stringcity;
    private ImageView phone,wechat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_userdetail);
        // Registering lets onEventMainThread receive the popup's choice; onDestroy undoes it.
        EventBus.getDefault().register(this);
        NetClass.checkNetwork(UserDetailActivity.this);
        // The loading dialog is dismissed when the profile fetch ends, or in onResume when there
        // is no token to fetch it with.
        dialog=new SweetLoadDialog(UserDetailActivity.this);
        dialog.show();
        UserToken=getSharedPreferences("UserToken",MODE_PRIVATE);
        // "Yes" is the stored value meaning no signed-in user, and the logout button writes it
        // back.
        Token=UserToken.getString("Token","Yes");
        Intent intent=getIntent();
        list.add("男士");
        list.add("女士");
        findbyid();
        spinner();
    }
    private void findbyid(){
        back=(ImageView)findViewById(R.id.backimage);
        back.setOnClickListener(new myOnclickListener());
        baocun=(TextView)findViewById(R.id.baocun);
        baocun.setOnClickListener(new myOnclickListener());
        nickname=(EditText)findViewById(R.id.nickname_input);
        name=(EditText)findViewById(R.id.name_input);
        address=(EditText)findViewById(R.id.address_input);
        address.setFocusable(false);
        address.setFocusableInTouchMode(true);
        tuichu=(TextView)findViewById(R.id.tuichu);
        tuichu.setOnClickListener(new myOnclickListener());
        guanlian=(RelativeLayout) findViewById(R.id.account_input);
        guanlian.setOnClickListener(new myOnclickListener());
        editadd=(EditText)findViewById(R.id.address_input1);
        editadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "useraddress" tag is what onEventMainThread matches to route the selection
                // into editadd.
                wind_wheel_zcd=new PopWind_wheel_zcd(UserDetailActivity.this,"useraddress");
                wind_wheel_zcd.showAsDropDown(editadd);
            }
        });
        phone=(ImageView) findViewById(R.id.aaa);
        wechat=(ImageView) findViewById(R.id.bbb);
    }
    /**
     * EventBus calls this on the main thread for every posted EventBusVale; only events tagged
     * "useraddress" are handled.
     */
    public void onEventMainThread(EventBusVale event){
        if("useraddress".equals(event.getMsg())){
            Stringprovince=event.getSheng();
            Stringcity=event.getshi();
            // When province and city are equal only one is shown, e.g. province "A" and city "A"
            // show "A"; otherwise they are joined with no separator, so "A" and "B" show "AB".
            if(Stringcity.equals(Stringprovince)){
                editadd.setText(Stringcity);
            }else{
                editadd.setText(Stringprovince+Stringcity);
            }
        }
    }
    private void getdata(){
        // getUser only calls this with a non-null bean, but the check still guards direct calls.
        if(bean!=null){
            if(bean.city!=null&&bean.province!=null){
                Stringprovince=bean.province;
                Stringcity=bean.city;
                if(Stringcity.equals(Stringprovince)){
                    editadd.setText(Stringcity);
                }else{
                    editadd.setText(Stringprovince+Stringcity);
                }
            }
            nickname.setText(bean.nickname);
            name.setText(bean.name);
            // Gender "1" selects the first spinner entry and "2" the second; any other value
            // leaves the current selection.
            if(bean.gender.equals("1")){
                mySpinner.setSelection(0);
            }
            if(bean.gender.equals("2")){
                mySpinner.setSelection(1);
            }
            address.setText(bean.address);
            // bound_types 1 marks only the phone icon, 2 only the wechat icon, and every other
            // value marks both.
            if(bean.bound_types==1){
                phone.setImageResource(R.drawable.phoneyes);
            }else if(bean.bound_types==2){
                wechat.setImageResource(R.drawable.wechatyes);}
                else{
                phone.setImageResource(R.drawable.phoneyes);
                wechat.setImageResource(R.drawable.wechatyes);
                }
        }
        // Dismisses the loading dialog shown in onCreate.
        dialog.dismiss();
    }
    private void spinner(){
        mySpinner=(Spinner)findViewById(R.id.Spinner_type);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mySpinner.setAdapter(adapter);
        mySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Maps the chosen label to the numeric gender code sent on save: first label 1,
                // second label 2.
                if(list.get(position).equals("男士")){
                    editsex=1;
                }
                if(list.get(position).equals("女士")){
                    editsex=2;
                }
                ((TextView) view).setTextSize(14);
                parent.setVisibility(View.VISIBLE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }

        });
        mySpinner.setOnTouchListener(new Spinner.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mySpinner.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }
    private class myOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
                case R.id.baocun:
                    // Captures the text fields on the main thread so updata's background thread
                    // reads fixed values; editsex, province and city are already held in fields.
                    editName=name.getText().toString();
                    editNickName=nickname.getText().toString();
                    editaddress=address.getText().toString();
                    new updata().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    break;
                case R.id.account_input:
                    Intent bangdingIntent=new Intent(UserDetailActivity.this,bangdingActivity.class);
                    Bundle bundle=new Bundle();
                    // Passes the current profile bean to the binding screen; it is null if the
                    // fetch has not finished or has failed.
                    bundle.putSerializable("bean",bean);
                    bangdingIntent.putExtras(bundle);
                    startActivity(bangdingIntent);
                    break;
                case R.id.tuichu:
                    // Logging out overwrites the token with "Yes", so later screens treat the user
                    // as signed out; commit writes synchronously before finish.
                    SharedPreferences.Editor editor = UserToken.edit();
                    editor.putString("Token", "Yes");
                    editor.commit();
                    finish();
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * Builds a focusable popup from the getsex layout whose two rows share the main screen's click
     * listener; dismissing it restores full window opacity through backgroundAlpha.
     */
    private void getsex(){
        View view=LayoutInflater.from(this).inflate(R.layout.getsex,null);
        sexPopupWindow=new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置外部区域可以点击，点击后消失
        sexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sexPopupWindow.setFocusable(true);
        sexPopupWindow.setOutsideTouchable(true);
        sexPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        boylayout=(RelativeLayout) view.findViewById(R.id.boy1);
        girllayout=(RelativeLayout) view.findViewById(R.id.girl1);
        boylayout.setOnClickListener(new myOnclickListener());
        girllayout.setOnClickListener(new myOnclickListener());
    }
    /**
     * Sets the alpha of the whole activity window, from 0.0 transparent to 1.0 opaque.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops holding this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the binding screen fetches the profile again and
        // refreshes the icons. Without a token there is nothing to fetch, so the loading dialog is
        // just dismissed.
        if(!Token.equals("Yes")&&!Token.equals("")){
            new getUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            dialog.dismiss();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAG_FORINTENT:
                switch (resultCode){
                }
                break;
            default:
                break;
        }
    }
    private class updata extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            // Putting the constant first handles the null left by a failed request; only "success"
            // broadcasts "update" and closes, and anything else leaves the screen open with no
            // message.
            if("success".equals(Success)){
                EventBus.getDefault().post(new firstEvent("update"));
                finish();
            }
        }
        protected Void doInBackground(Void... params) {

            String uriAPI = getString(R.string.url)+"/api/app/user/user_update";
            // Sends the token with the edited nickname, name, gender code, address, province and
            // city.
            InputStream instream = HttpPostGet.UpdataUser(uriAPI,Token,editNickName, editName, editsex, editaddress, Stringprovince, Stringcity);
            if (instream != null) {
                InputStreamReader isr;
                try {
                    // Reads the whole UTF-8 body line by line into one string before parsing; the
                    // line breaks are dropped, which JSON parsing tolerates.
                    isr = new InputStreamReader(instream, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    isr.close();
                    JSONObject root = new JSONObject(builder.toString());
                    // The outcome text sits at error.msg; a missing key throws JSONException and
                    // leaves Success unchanged.
                    JSONObject object = root.getJSONObject("error");
                    Success=object.getString("msg");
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
    private class getUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            if(bean!=null){
                getdata();
            }else{
                dialog.dismiss();
                Toast.makeText(UserDetailActivity.this,"网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Runs on the thread-pool executor, so it can overlap a save queued on the serial
         * executor.
         */
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url)+"/api/app/user/user_get";
            InputStream response = HttpPostGet.PostUser(uriAPI,Token);
            // Cleared first so a failed request leaves bean null, and onPostExecute then shows the
            // network error toast instead of old data.
            bean=null;
            if (response!=null) {
                bean = UserParser.getUser(response);
            }
            return null;
        }
    }
}
