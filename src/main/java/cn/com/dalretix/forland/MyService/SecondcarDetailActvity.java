/*
 * Shows the details of one used-vehicle listing handed over by the caller. onCreate builds the
 * image display options, reads the ScendCarGetBean stored in the intent under "order", then calls
 * init to look up the views and getdata to copy the listing's fields into them. getdata therefore
 * depends on init having run first. When the listing has an image list, each grid cell opens a
 * dialog that shows that image through Universal Image Loader and closes when the image is tapped.
 */
package cn.com.dalretix.forland.MyService;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonView.pull.ScrollGridView;
import cn.com.dalretix.forland.Micro_broker.MBImageAdapter;
import cn.com.dalretix.forland.Model.ScendCarGetBean;
import cn.com.dalretix.forland.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SecondcarDetailActvity extends Activity {

    /**
     * Display targets for the listing fields; getdata fills each one, and title gets the screen
     * heading rather than a listing field.
     */
    private TextView pname,money,xh,pp,fdj,zj,szd,sj,lc,vin,reak,name,phone,title;
    private ImageView back;
    ScrollGridView gridView;
    MBImageAdapter adapter;
    DisplayImageOptions options;
    ScendCarGetBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondcar_detail_actvity);

        // Used only for the enlarged image in the cell dialog; images go to the memory and disk
        // caches, and RGB_565 takes two bytes per pixel instead of four, at the cost of
        // transparency.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Read before init and getdata run, because getdata reads every field through this bean
        // and its usedmotor_user_published part.
        bean =(ScendCarGetBean) getIntent().getSerializableExtra("order");
        init();
        getdata();


    }

    private void init(){
        pname=(TextView)findViewById(R.id.name);
        money=(TextView)findViewById(R.id.money);
        xh=(TextView)findViewById(R.id.xh);
        pp=(TextView)findViewById(R.id.pp);
        fdj=(TextView)findViewById(R.id.fdj);
        zj=(TextView)findViewById(R.id.zj);
        szd=(TextView)findViewById(R.id.szd);
        sj=(TextView)findViewById(R.id.scspsj);
        lc=(TextView)findViewById(R.id.xsls);
        vin=(TextView)findViewById(R.id.vin);
        reak=(TextView)findViewById(R.id.bz);
        name=(TextView)findViewById(R.id.xm);
        phone=(TextView)findViewById(R.id.sjh);
        title=(TextView)findViewById(R.id.title);
        gridView=(ScrollGridView)findViewById(R.id.gridview);
        back=(ImageView)findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getdata(){
        title.setText("二手车详情");
        // The name line joins brand and vehicle with two spaces, so brand "A" and vehicle "B" show
        // as "A  B".
        pname.setText(bean.usedmotor_user_published.brand+"  "+bean.usedmotor_user_published.vehicle);
        money.setText("¥"+bean.usedmotor_user_published.suggested_price);
        xh.setText(bean.usedmotor_user_published.vehicle);
        pp.setText(bean.usedmotor_user_published.brand);
        // Prefixing "" turns the value into a String, so setText treats it as text whatever its
        // type; a null field shows as "null".
        fdj.setText(""+bean.usedmotor_user_published.engine);
        zj.setText(""+bean.usedmotor_user_published.wheelbase);
        szd.setText(bean.usedmotor_user_published.province+bean.usedmotor_user_published.city);
        // register_date is read as seconds; the long literal makes the product a long, so
        // 1,700,000,000 becomes 1,700,000,000,000 ms without overflowing int arithmetic.
        long utca=bean.usedmotor_user_published.register_date*1000l;
        sj.setText(""+getFormatedDateTime(utca));
        lc.setText(""+bean.usedmotor_user_published.traveled_distance);
        vin.setText(bean.usedmotor_user_published.vin);
        reak.setText(bean.usedmotor_user_published.remark);
        name.setText(bean.user_name);
        phone.setText(bean.phone_num);

        // These four views are looked up here rather than in init, so only getdata holds them.
        TextView xs=(TextView)findViewById(R.id.xs);
        xs.setText(""+bean.usedmotor_user_published.carrier);
        TextView hxxs=(TextView)findViewById(R.id.hxxs);
        hxxs.setText(""+bean.usedmotor_user_published.van_type);
        TextView hxcd=(TextView)findViewById(R.id.hxcd);
        hxcd.setText(""+bean.usedmotor_user_published.van_length);
        TextView qdxs=(TextView)findViewById(R.id.qdxs);
        qdxs.setText(""+bean.usedmotor_user_published.drive_type);
        // Without an image list the grid gets no adapter and no click handler.
        if (bean.usedmotor_user_published.img!=null){
            adapter=new MBImageAdapter(this,bean.usedmotor_user_published.img);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A new dialog is built for each tap; it is final so the click listener on its
                    // ImageView can dismiss it.
                    final AlertDialog dialog= new AlertDialog.Builder(SecondcarDetailActvity.this).create();
                    ImageView imgView = new ImageView(SecondcarDetailActvity.this);
                    imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // position indexes the same img list that was given to the grid's adapter, so
                    // the cell tapped and the image loaded line up.
                    ImageLoader.getInstance().displayImage(bean.usedmotor_user_published.img.get(position),imgView,options);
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
    }
    /**
     * Formats a millisecond timestamp as year-month-day in the device's default time zone,
     * creating a new SimpleDateFormat on each call.
     */
    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        sDateFormat.setTimeZone(TimeZone.getDefault());
        return sDateFormat.format(new Date(dateTime));
    }

}
