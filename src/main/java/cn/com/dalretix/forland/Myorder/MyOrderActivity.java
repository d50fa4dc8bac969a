/*
 * Fetches the user's orders in a background task, shows them through MyorderAapter, and opens
 * MyorderDetailActivity with the tapped order. The activity subscribes to EventBus while it
 * exists: an UpdataEvent "updatacc", posted after a successful rating or cancellation, starts the
 * fetch again and rebuilds the adapter. orderList holds the status labels the adapter looks up by
 * order.status.
 */
package cn.com.dalretix.forland.Myorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.Model.orderBean;
import cn.com.dalretix.forland.Parser.OrderParser;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;

public class MyOrderActivity extends Activity {
    private ImageView back;


    private TextView title;
    private ListView listView;
    /**
     * Written by getlist.doInBackground on a worker thread and read in onPostExecute on the main
     * thread; it stays null, or keeps its earlier content, when the request returns no stream.
     */
    private ArrayList<orderBean> list;
    private MyorderAapter aapter;
    /**
     * Status labels indexed by order.status, with indices 0 to 11 filled; for example, status 1
     * shows "已付定金".
     */
    private ArrayList<String> orderList;

    private String Token;
    private SharedPreferences UserToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_myorder);
        // Registered before the first fetch so that no refresh event is missed; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        UserToken = getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        findbyid();
        orderList = new ArrayList<String>();
        orderList.add("");
        orderList.add("已付定金");
        orderList.add("已确定经销商");
        orderList.add("已确定经销商");
        orderList.add("已确定经销商");
        orderList.add("用户已评价");
        orderList.add("用户已评价");
        orderList.add("订单完成");
        orderList.add("用户申请取消订单");
        orderList.add("定金已退还");
        orderList.add("订单取消成功");
        orderList.add("公司终止订单");

        // The first load runs on the serial executor; refreshes from events run on the thread
        // pool.
        new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);//获取数据


    }

    private void findbyid() {
        title = (TextView) findViewById(R.id.title);
        title.setText("我的订单");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new myclick());
        listView = (ListView) findViewById(R.id.mylistview);
    }



    /**
     * EventBus delivers to a method with this name on the main thread, so the task can be started
     * here directly; other message strings are ignored.
     */
    public void onEventMainThread(UpdataEvent event) {
        if (event.getMsg().equals("updatacc"))
        {
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//获取数据
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
            }

        }

    }

    private class getlist extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            // A null list, from a failed first request, leaves the screen untouched; an empty list
            // shows the "nolist" view.
            if (list != null) {
                if (list.size() == 0) {
                    findViewById(R.id.nolist).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.nolist).setVisibility(View.GONE);
                }

                // A new adapter is built on every load instead of updating the old one, so the
                // list shows the newly parsed orders.
                aapter = new MyorderAapter(MyOrderActivity.this, list, orderList,Token);
                listView.setAdapter(aapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // The position indexes list directly, which works because the ListView has
                       // no header rows.
                       orderBean bean= list.get(position);
                        Intent intent = new Intent(MyOrderActivity.this, MyorderDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        // The key "order" matches what MyorderDetailActivity reads from its
                        // intent.
                        mBundle.putSerializable("order",bean);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                });

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/purchase_order_ext_get_all";
            InputStream mInputStream;
            // A null stream skips parsing, so list is assigned only when a response arrives.
            mInputStream = HttpPostGet.getorderlist2(uriAPI,Token);
            if (mInputStream != null) {
                list = OrderParser.getlist(mInputStream);
            }
            return null;
        }
    }
}
