/*
 * Shows one service provider's details from a SrviceProvideBean passed in the launching Intent
 * under the "detaily" extra. onCreate inflates the layout, looks up the views and attaches the
 * click handler, then fills in name, address, phone and description. It also loads the banner with
 * Glide, falling back to a bundled drawable when the image URL is empty. One listener class
 * handles back, a phone row that opens the dialer, and an address row that opens MapActivity with
 * the bean and the tag "SrviceProvideBean".
 */
package cn.com.dalretix.forland.service_provider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.SrviceProvideBean;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 服务商详情Activity
 */
public class FuwuDetailActivity extends Activity {

    //控件
    private ImageView back,imageView;
    private TextView title,name,address,no,detail,favorite;
    private RelativeLayout map,phone;

    SrviceProvideBean bean;

    private String Token, Success;
    private SharedPreferences UserToken;

    //图片加载Bitmap
    Bitmap bitmap;
    //图片下载地址
    String imgUrl;

    /**
     * Image loader settings: the storebanner drawable for empty, loading and failed images,
     * caching in memory and on disc, and RGB_565 decoding.
     */
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mendian);
        // Precondition: the launcher must put a SrviceProvideBean with a non-null image field
        // under "detaily", because getdata reads its fields directly and a missing value ends in a
        // NullPointerException.
        bean = (SrviceProvideBean) getIntent().getSerializableExtra("detaily");
        // findbyid must run before getdata, since getdata writes into the views that findbyid
        // looks up.
        findbyid();
        getdata();
        //图片加载  初始设置
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).showImageForEmptyUri(R.drawable.storebanner)
                .showStubImage(R.drawable.storebanner)
                .showImageOnFail(R.drawable.storebanner)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    //控件初始化
    private void findbyid() {
        imageView = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        no = (TextView) findViewById(R.id.no);
        detail = (TextView) findViewById(R.id.detail);
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new myclick());
        title = (TextView) findViewById(R.id.title);
        title.setText("服务商详情");
        map = (RelativeLayout) findViewById(R.id.addr);
        phone = (RelativeLayout) findViewById(R.id.phone);
        // Each view gets its own myclick instance, but all of them go through the same switch on
        // the clicked view's id.
        map.setOnClickListener(new myclick());
        phone.setOnClickListener(new myclick());
    }

    //设置数据，绑定数据
    private void getdata() {
        imgUrl = bean.image;
        // Only an exact empty string selects the bundled storebanner image; any other value is
        // handed to Glide as the address to load.
        if (imgUrl.equals("")) {
            //如果链接地址为空，显示默认提示图片
            Glide.with(this).load(R.drawable.storebanner).crossFade().into(imageView);

        } else {
            //通过链接地址显示图片
            Glide.with(this).load(imgUrl).crossFade().into(imageView);
        }
        name.setText(bean.name);
        address.setText(bean.addr);
        no.setText(bean.telephone);
        detail.setText(bean.description);
        // favorite is looked up here rather than in findbyid and set to GONE, so the favourite
        // control in the shared layout never shows on this screen.
        favorite = (TextView) findViewById(R.id.favorite);
        favorite.setVisibility(View.GONE);
    }

    private class myclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Ids not listed in the switch do nothing.
            switch (v.getId()) {
                //返回键
                case R.id.backimage:
                    finish();
                    break;
                //电话联系
                case R.id.phone:
                    // The dialer opens with "tel:" followed by the stored telephone exactly as
                    // given, and the call is not placed automatically.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.telephone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                //地图查询地点
                case R.id.addr:
                    // The tag "SrviceProvideBean" differs from the "Dealer" tag that DealerAdaper
                    // sends, so the same "location" extra can carry either kind of bean to
                    // MapActivity.
                    Intent mapintent = new Intent(getApplicationContext(), MapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("location", bean);
                    mapintent.putExtras(bundle);
                    mapintent.putExtra("tag", "SrviceProvideBean");
                    mapintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mapintent);
                    break;
            }
        }
    }

    //异步加载图片
    private class getImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The download runs off the main thread; onPostExecute then sets the image on the main
            // thread, and only when a bitmap came back.
            bitmap = HttpPostGet.getHttpBitmap(imgUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
