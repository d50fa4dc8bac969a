/*
 * Shows one micro-broker test-drive record in read-only form, taken from the Serializable intent
 * extra "detail". onCreate binds views, builds the image options, copies the licence photo URLs
 * into imagebean and then calls getdata, which fills and disables the fields and attaches the
 * photo grid. Tapping a grid cell opens a dialog showing that photo at full size, and tapping the
 * photo closes it. The footer is hidden.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.Time;
import cn.com.dalretix.forland.CommonView.pull.ScrollGridView;
import cn.com.dalretix.forland.Model.micro_broker_trialBean;
import cn.com.dalretix.forland.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MBDriveDetailActivity extends Activity{

    private ImageView back;
    private TextView title;
    ScrollGridView gridView;
    private ArrayList<String> imagebean=new ArrayList<String>();
    micro_broker_trialBean bean;
    EditText phone;
    EditText name;
    EditText bianhao;
    TextView time;
    RelativeLayout sub;
    MBImageAdapter adapter;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbadd_drive);

        findbyid();
        // Memory and disk caching let a reopened photo load without fetching it again; RGB_565
        // uses two bytes per pixel instead of four, halving bitmap memory at the cost of
        // transparency.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The extra and its photo list must be non-null, otherwise this loop throws a
        // NullPointerException and the screen never opens.
        bean= (micro_broker_trialBean) getIntent().getSerializableExtra("detail");
        for (int i=0;i<bean.micro_broker_trial.user_drving_license_photo.size();i++){
        imagebean.add(bean.micro_broker_trial.user_drving_license_photo.get(i));
        }
        // Runs after imagebean is filled, since the adapter created there takes this list.
        getdata();
    }

    private void findbyid(){
        title = (TextView) findViewById(R.id.title);
        title.setText("微客试驾详情");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new Myclick());
        gridView = (ScrollGridView) findViewById(R.id.gridview);
        phone=(EditText)findViewById(R.id.phone);
        bianhao=(EditText)findViewById(R.id.bianhao);
        name=(EditText)findViewById(R.id.name);
        time=(TextView)findViewById(R.id.time);
        sub=(RelativeLayout)findViewById(R.id.footer);
        sub.setVisibility(View.GONE);
    }

    private void getdata(){
        name.setText(bean.micro_broker_trial.user_name);
        bianhao.setText(bean.micro_broker_trial.user_drving_license);
        phone.setText(bean.micro_broker_trial.user_phone);
        // date is turned into a string and parsed as a long before scaling by 1000, e.g.
        // 1500000000 becomes 1500000000000, the value passed to the time formatter.
        long utcz = Long.parseLong(bean.micro_broker_trial.date + "") * 1000;
        time.setText(Time.getFormatedDateTime(utcz));

        // Disabling the inputs makes the screen view-only.
        name.setEnabled(false);
        bianhao.setEnabled(false);
        phone.setEnabled(false);
        time.setEnabled(false);
        adapter=new MBImageAdapter(MBDriveDetailActivity.this,imagebean);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final android.support.v7.app.AlertDialog dialog=new android.support.v7.app.AlertDialog.Builder(MBDriveDetailActivity.this).create();
                ImageView imgView=new ImageView(MBDriveDetailActivity.this);

                imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

                // position indexes imagebean directly, which holds because the grid's adapter was
                // built from that same list.
                ImageLoader.getInstance().displayImage(imagebean.get(position),imgView,options);

                dialog.setView(imgView);
                dialog.show();

                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
            }
        });

    }
    private class Myclick implements View.OnClickListener {
        @Override
        public void onClick( View v) {
            switch (v.getId()){
                case R.id.backimage:
                    finish();
                    break;
            }
        }
    }
}
