/*
 * Shows the details of one second-hand car passed in through the launching Intent as a serialized
 * SecondCarBean under the key "bean". onCreate reads the bean first, then findbyid copies its
 * fields into the layout's text views, then initViewPager builds the image carousel. Both steps
 * read the same bean field, so the bean must be read before either of them runs. The back image is
 * the only click handled, and it closes the screen.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonView.MyImgScroll;
import cn.com.dalretix.forland.Model.SecondCarBean;
import cn.com.dalretix.forland.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SecondCarDetailActivity extends Activity {
    /**
     * Holds the car record from the Intent. Its used_motor_pubished part supplies every car field,
     * and the dealer name and phone numbers sit on the bean itself.
     */
    SecondCarBean bean;
    ImageView back;
    private int[] imageId;
    private List<View> listViews;
    LinearLayout ovalLayout;
    private MyImgScroll myPager;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_car_detail);
        bean = (SecondCarBean) getIntent().getSerializableExtra("bean");
        findbyid();
        initViewPager();
    }

    private void findbyid() {
        title = (TextView) findViewById(R.id.title);
        title.setText("二手车详情");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new Myclick());
        ((TextView) findViewById(R.id.pp)).setText(bean.used_motor_pubished.brand);
        ((TextView) findViewById(R.id.cx)).setText(bean.used_motor_pubished.vehicle);
        ((TextView) findViewById(R.id.pl)).setText(bean.used_motor_pubished.engine);
        ((TextView) findViewById(R.id.zj)).setText(bean.used_motor_pubished.wheelbase);
        ((TextView) findViewById(R.id.xs)).setText(bean.used_motor_pubished.carrier);
        ((TextView) findViewById(R.id.hx)).setText(bean.used_motor_pubished.van_type);
        ((TextView) findViewById(R.id.bz)).setText(bean.used_motor_pubished.emission_standard);
        ((TextView) findViewById(R.id.pt)).setText(bean.used_motor_pubished.tonnage);
        ((TextView) findViewById(R.id.titlecar)).setText(bean.used_motor_pubished.brand);
        ((TextView) findViewById(R.id.money)).setText("¥" + bean.used_motor_pubished.suggested_price);
        // register_date is in seconds; convert to milliseconds
        long utcz = Long.parseLong(String.valueOf(bean.used_motor_pubished.register_date))*1000;
        // A location whose province and city are equal is shown once; otherwise the two are joined
        // with no separator, so province "A" and city "B" give "AB".
        if(bean.used_motor_pubished.province.equals(bean.used_motor_pubished.city)){
            ((TextView) findViewById(R.id.szd)).setText(bean.used_motor_pubished.province);
        }else{
            ((TextView) findViewById(R.id.szd)).setText(bean.used_motor_pubished.province+bean.used_motor_pubished.city);
        }
        ((TextView) findViewById(R.id.sj)).setText(getFormatedDateTime(utcz));
        ((TextView) findViewById(R.id.lcs)).setText(bean.used_motor_pubished.traveled_distance + "");
        ((TextView) findViewById(R.id.bzs)).setText(bean.used_motor_pubished.remark);
        ((TextView) findViewById(R.id.jss)).setText(bean.dealer_name);
        ((TextView) findViewById(R.id.jssdh)).setText(bean.dealer_telephone_num);
        ((TextView) findViewById(R.id.sjh)).setText(bean.dealer_mobilephone_num);

    }

    /**
     * Formats epoch milliseconds as a yyyy-MM-dd date in the device's default time zone. A new
     * formatter is made on each call, so callers share no formatter state.
     */
    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        sDateFormat.setTimeZone(TimeZone.getDefault());
        String formatDateTime = sDateFormat.format(new Date(dateTime));

        return formatDateTime;
    }

    private void initViewPager() {
        myPager = (MyImgScroll) findViewById(R.id.myImageScroll);
        imageId = new int[]{R.drawable.yiji, R.drawable.banner2, R.drawable.banner2};
        // The pager's height is set in code from the screen width, so the layout's own height for
        // it is replaced.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) myPager.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Integer math gives a 4:3 box, so a screen width of 1080 gives a height of 810.
        linearParams.height = width * 3 / 4;
        myPager.setLayoutParams(linearParams);
        ovalLayout = (LinearLayout) findViewById(R.id.layout_vb);
        // 将图片装载到数组中
        listViews = new ArrayList<View>();
        if(bean!=null){
            // The carousel is started only when the record has at least one image URL; with none,
            // listViews stays empty and start is never called.
            if (bean.used_motor_pubished.img.size()>0){
                for (int i = 0; i< bean.used_motor_pubished.img.size(); ++i) {
                    ImageView imageView = new ImageView(this);
                    String uri= bean.used_motor_pubished.img.get(i);
                    // ImageLoader fetches the image for this URL into the view, and FIT_XY then
                    // stretches it to the pager's full 4:3 box.
                    ImageLoader.getInstance().displayImage(uri, imageView);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    listViews.add(imageView);
                }
                // Passes the image views, the indicator container and the indicator item layout,
                // view id and two drawables; the third argument is 3 * 1000 = 3000.
                myPager.start(this, listViews, 3 * 1000,ovalLayout, R.layout.main_ad_bottom_item, R.id.ad_item_v, R.drawable.page_indicator_focused,
                        R.drawable.page_indicator);
            }
        }


    }


    /**
     * Checks the clicked view's id, so only the back image does anything; any other view given
     * this listener is ignored.
     */
    private class Myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
            }
        }
    }
}
