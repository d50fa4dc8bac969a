/*
 * Builds the about-and-help screen: onCreate inflates the layout and findbyid then wires its
 * views. The about row opens AboutActivity, the feedback row (fankui) opens YijianActivity, and
 * the back image closes this screen. The title is set in code, and the version line comes from
 * getVersion, which reads this app's installed versionName.
 */
package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

public class AboutOrHelpActivity extends Activity {
    private RelativeLayout about;
    private ImageView back;
    private TextView title;
    private TextView banbe;
    private RelativeLayout relativeLayout;
    private RelativeLayout relativeLayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aboutorhelp);
        findbyid();
    }

    /**
     * Must run after setContentView, because every findViewById here looks in layout_aboutorhelp.
     * A missing id would return null, and the following setOnClickListener or setText call would
     * then throw.
     */
    private void findbyid() {
        about = (RelativeLayout) findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
            }
        });
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        title=(TextView) findViewById(R.id.title);
        title.setText("关于与帮助");
        banbe=(TextView) findViewById(R.id.banben);
        // Computed once at creation from the installed package, so the text does not change while
        // the screen is open.
        banbe.setText(getVersion());
        relativeLayout = (RelativeLayout) findViewById(R.id.fankui);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), YijianActivity.class);
                startActivity(intent);
            }
        });



    }
    /**
     * Asks PackageManager for this app's own PackageInfo and puts the label in front of its
     * versionName, so a versionName of x gives "版本号 Vx". If the lookup throws, the trace is
     * printed and only the bare label is returned. Both paths assign a string, so the result is
     * never null.
     */
    public String getVersion() {
        String versionNumber ;
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(), 0);
            String versionName = pinfo.versionName;
            versionNumber="版本号 V"+versionName;
        }catch (Exception e){
            e.printStackTrace();
            versionNumber="版本号";
        }
        return versionNumber;
        }

}
