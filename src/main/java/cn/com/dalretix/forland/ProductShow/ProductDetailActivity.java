/*
 * Shows one product, passed as a serializable "detail" extra, with two tabs and two action
 * buttons. The first tab (PICFragment) and the second (CMFragment) share one argument bundle
 * holding the product. Only the first is added in onCreate; each tab click adds its fragment on
 * first use, shows it and hides the other. The test-drive and lowest-price buttons read the stored
 * token. An empty token or the "Yes" default opens the login screen; otherwise
 * FreeTestDriveActivity or AskPriceActivity opens. A "show" extra equal to "show" hides the
 * lowest-price button.
 */
package cn.com.dalretix.forland.ProductShow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.ProductcenterproductsBean;
import cn.com.dalretix.forland.Personal.LoginActivity;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Service.FreeTestDriveActivity;

import com.bumptech.glide.Glide;

public class ProductDetailActivity extends FragmentActivity {
    private ImageView back;
    private PICFragment fragment;
    private CMFragment fragmentcm;
    private RelativeLayout PicBtn,SpxxBtn;
    private TextView tw,twl,sp,spl,shijia,dijia, title, name;
    private ImageView imageView;
    private Bitmap bitmap;
    ProductcenterproductsBean bean;
    private SharedPreferences UserToken;
    private String Token;
    /**
     * The caller may not set this extra, in which case it is null, which Findbyid checks.
     */
    private String show = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_productdetial);
        Intent intent = getIntent();
        show = intent.getStringExtra("show");
        // bean must be set before Findbyid, which writes the product name into its view.
        bean = (ProductcenterproductsBean) intent.getSerializableExtra("detail");
        Findbyid();
        Glide.with(this).load(bean.main_img).crossFade().placeholder(R.drawable.loading).into(imageView);
        fragment = new PICFragment();
        fragmentcm = new CMFragment();
        // One bundle serves both fragments, so each reads the same product under "detail".
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", bean);
        fragment.setArguments(bundle);
        fragmentcm.setArguments(bundle);
        // Only the first tab's fragment is added now; the second is added on its first tab click.
        getSupportFragmentManager().beginTransaction().add(R.id.detial, fragment).commit();
    }
    private void Findbyid() {
        imageView = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        name.setText(bean.name);
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new myclick());
        title = (TextView) findViewById(R.id.title);
        title.setText("产品详情");
        PicBtn = (RelativeLayout) findViewById(R.id.twxq);
        SpxxBtn = (RelativeLayout) findViewById(R.id.spsx);
        PicBtn.setOnClickListener(new myclick());
        SpxxBtn.setOnClickListener(new myclick());
        tw = (TextView) findViewById(R.id.text_twxq);
        twl = (TextView) findViewById(R.id.line_twxq);
        sp = (TextView)findViewById(R.id.text_spsx);
        spl = (TextView) findViewById(R.id.line_spsx);
        shijia = (TextView) findViewById(R.id.shijia);
        shijia.setOnClickListener(new myclick());
        dijia = (TextView) findViewById(R.id.dijia);
        // AskPriceActivity passes show="show" when it opens this page, so the lowest-price button
        // is hidden there; a missing extra leaves the button visible.
        if(show != null && !show.equals("") && show.equals("show")){
            dijia.setVisibility(View.GONE);
        }
        dijia.setOnClickListener(new myclick());
    }
    /**
     * One listener class handles every clickable view by switching on the view id; each view gets
     * its own instance.
     */
    private class myclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backimage:
                    finish();
                    break;
                case R.id.twxq:
                    // Colours the chosen tab's text and underline, greys the other tab's text and
                    // turns its underline white.
                    tw.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    twl.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    sp.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    spl.setBackgroundColor(Color.parseColor("#ffffff"));
                    // isAdded chooses between show and the first add, so an already added fragment
                    // is only shown again; the other fragment is hidden only once it has been
                    // added.
                    if(fragment.isAdded()){
                        getSupportFragmentManager().beginTransaction().show(fragment).commit();
                    }else {
                        getSupportFragmentManager().beginTransaction().add(R.id.detial, fragment).commit();
                    }
                    if(fragmentcm.isAdded()){
                        getSupportFragmentManager().beginTransaction().hide(fragmentcm).commit();
                    }
                    break;
                case R.id.spsx:
                    sp.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    spl.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    tw.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    twl.setBackgroundColor(Color.parseColor("#ffffff"));
                    if(fragmentcm.isAdded()){
                        getSupportFragmentManager().beginTransaction().show(fragmentcm).commit();
                    }else {
                        getSupportFragmentManager().beginTransaction().add(R.id.detial, fragmentcm).commit();
                    }
                    if(fragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    }
                    break;
                case R.id.shijia:
                    // The token is read again on each click, so a login done after onCreate is
                    // picked up; "Yes" is the default when nothing is stored and counts as signed
                    // out, like an empty token.
                    UserToken = getSharedPreferences("UserToken", Context.MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    if(Token.equals("") || Token.equals("Yes")){
                        Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, R.anim.push_bottom1_in);
                    }else {
                        Intent intent = new Intent(ProductDetailActivity.this,FreeTestDriveActivity.class);
                        // The brand id and product name are passed to the test-drive screen as
                        // strings.
                        intent.putExtra("id",""+ bean.brand_id);
                        intent.putExtra("name",""+bean.name);
                        startActivity(intent);
                    }
                    break;
                case R.id.dijia:
                    UserToken = getSharedPreferences("UserToken", Context.MODE_PRIVATE);
                    Token = UserToken.getString("Token", "Yes");
                    if(Token.equals("") || Token.equals("Yes")){
                        Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, R.anim.push_bottom1_in);
                    }else {
                        Intent intent = new Intent(ProductDetailActivity.this, AskPriceActivity.class);
                        Bundle bundle = new Bundle();
                        // AskPriceActivity reads the product back from the "context" key.
                        bundle.putSerializable("context", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    private class getImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            bitmap = HttpPostGet.getHttpBitmap(bean.main_img);
            return null;
        }
        @Override
        protected void onPostExecute(Void v){
            if(bitmap != null){
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
