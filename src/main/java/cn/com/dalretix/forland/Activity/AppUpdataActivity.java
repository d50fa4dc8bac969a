/*
 * Shows an update prompt for the AppVersion passed in the "appv" extra. It displays the detail
 * text and offers an update action, which opens the version's url in a viewer and then closes. It
 * also offers a decline action: declining with the checkbox ticked stores "update" = "no" in the
 * "appv" preferences before closing. A major upgrade hides the vew layout.
 */
package cn.com.dalretix.forland.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.AppVersion;
import cn.com.dalretix.forland.R;

public class AppUpdataActivity extends Activity {

    private AppVersion appVersion;
    private TextView detail,update,noUpDate;
    private CheckBox box;
    private SharedPreferences updateApp;
    private LinearLayout vew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_updata);
        // The "appv" extra is required, because initView and setData read appVersion's fields;
        // that is why it is loaded before them.
        appVersion = (AppVersion) getIntent().getSerializableExtra("appv");
        updateApp = getSharedPreferences("appv", MODE_PRIVATE);
        initView();
        setData();
        setListener();
    }
    private void initView() {
        box  = (CheckBox) findViewById(R.id.checkbox);
        detail = (TextView) findViewById(R.id.detail);
        update = (TextView) findViewById(R.id.update);
        noUpDate = (TextView) findViewById(R.id.noupdate);
        vew  = (LinearLayout) findViewById(R.id.vew);
        // For a major upgrade the vew layout becomes INVISIBLE, which still keeps its space in the
        // layout.
        if (appVersion.major_upgrade){
            vew.setVisibility(View.INVISIBLE);
        }
    }
    private void setData() {
        detail.setText(appVersion.detail);
    }
    private void setListener() {
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new  Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(appVersion.url);
                intent.setData(content_url);
                // The stock browser class is preferred. If that package is absent, the intent is
                // left to any app that views the link.
                intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    intent.setComponent(null);
                }
                startActivity(intent);
                // The prompt closes as soon as the viewer has been launched.
                finish();
            }
        });
        noUpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box unticked this only closes the prompt, leaving any stored "update"
                // value as it was.
                if (box.isChecked()){
                    SharedPreferences.Editor editor = updateApp.edit();
                    editor.putString("update","no");
                    editor.commit();
                }
                finish();
            }
        });
    }

}
