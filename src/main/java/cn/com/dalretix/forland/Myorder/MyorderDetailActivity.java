/*
 * Shows the details of the order passed as the Serializable extra "order": creation time, status
 * label, order number, product, dealer, configuration, deposit and total price. Text fields are
 * filled at once in onCreate, and the product image is downloaded in a background task and set
 * when it arrives. Findbyid must run before Setdata, because it assigns the views and the status
 * labels that Setdata uses.
 */
package cn.com.dalretix.forland.Myorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.orderBean;
import cn.com.dalretix.forland.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MyorderDetailActivity extends Activity {
    private TextView title;
    private TextView time;
    private ImageView view;
    private TextView zhuangtai;//状态
    private TextView dingdanhai;//单号
    private TextView chexing;//车型
    private TextView jxs;//经销商
    private TextView dingjin;//定金
    private TextView zongjia;//总价
    private TextView peizhi;//配置
    private ImageView Back;
    private orderBean bean;
    private ArrayList<String> orderList = new ArrayList<String>();
    /**
     * Written in getImage.doInBackground and read in onPostExecute; it stays null if the download
     * returns nothing.
     */
    Bitmap bitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_orderdetial);
         // The "order" extra must be present; MyOrderActivity puts it under this key.
         bean= (orderBean) getIntent().getSerializableExtra("order");
        Findbyid();
        Setdata();

    }

    private void Findbyid() {
        view=(ImageView)findViewById(R.id.iamge);
        time=(TextView)findViewById(R.id.time);

        Back=(ImageView)findViewById(R.id.backimage);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title=(TextView)findViewById(R.id.title);
        title.setText("订单详情");
        zhuangtai=(TextView)findViewById(R.id.zhuangtai);
        dingdanhai=(TextView)findViewById(R.id.dingdanhao);

        // Labels indexed by order.status, with 13 entries covering statuses 0 to 12; index 0 is a
        // placeholder.
        orderList = new ArrayList<String>();
        orderList.add("unused");
        orderList.add("客户已付定金");
        orderList.add("已选择经销商");
        orderList.add("经销商已上传文件");
        orderList.add("总部审核通过");
        orderList.add("客户已评价");
        orderList.add("定金已转给经销商");
        orderList.add("订单完成");
        orderList.add("客户申请取消订单");
        orderList.add("定金已退还");
        orderList.add("订单取消");
        orderList.add("终止订单");
        orderList.add("终止订单并退还定金");

        chexing=(TextView)findViewById(R.id.chexing);
        jxs=(TextView)findViewById(R.id.jxs);
        dingjin=(TextView)findViewById(R.id.dingjin);
        zongjia=(TextView)findViewById(R.id.zongjia);
        peizhi=(TextView)findViewById(R.id.peizhi);

    }

    private void Setdata() {
        // The image download starts first and runs while the text fields are filled.
        new getImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Seconds are turned into milliseconds for Date, for example "1500000000" becomes
        // 1500000000000.
        time.setText(getFormatedDateTime(Long.parseLong(bean.order.created)*1000));
        zhuangtai.setText(orderList.get(bean.order.status));
        dingdanhai.setText(bean.order.order_no);
        chexing.setText(bean.product_name);
        jxs.setText(bean.dealer_name);
        String sku="";
        // Joins the first value of each SKU property, each followed by a space; for example, props
        // with values "Red" and "2.0L" give "Red 2.0L ". Every property must have at least one
        // value.
        for (int i=0;i<bean.sku_props.size();i++)
        {
          sku=sku+bean.sku_props.get(i).prop_values.get(0).value+" ";

        }

        peizhi.setText(sku);
        dingjin.setText("¥"+bean.order.deposit);
        zongjia.setText("¥"+bean.order.price);
    }
    public static String getFormatedDateTime(long dateTime) {
        SimpleDateFormat sDateFormator = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sDateFormator.setTimeZone(TimeZone.getDefault());
        return sDateFormator.format(new Date(dateTime));
    }



    private class getImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            // Without a bitmap the ImageView keeps whatever the layout gave it.
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            bitmap = HttpPostGet.getHttpBitmap(bean.product_img);

            return null;
        }

    }

}
