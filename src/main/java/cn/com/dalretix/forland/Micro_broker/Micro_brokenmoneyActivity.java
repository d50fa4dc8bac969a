/*
 * Shows the broker's commissions as three totals and a list filtered by confirmation.
 * loadCommissions fetches the records in the background, then on the main thread sums them into
 * allmoney, yesmoney and nomoney and shows the unconfirmed records. It also wires input1 and
 * input2 to switch between unconfirmed and confirmed records. An EventBus message "updata32"
 * zeroes the totals and runs the load again; the activity receives events from onCreate until
 * onDestroy. Loads go through the serial executor, so two loads started this way never run at the
 * same time.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.MBMoneyBean;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.Parser.MBodrergetParser;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;

public class Micro_brokenmoneyActivity extends Activity {
    private TextView allmoneyv, yesmoneyv, nomoneyv,bianji;
    private void findbyid() {
        listView = (ListView) findViewById(R.id.viplistview);
        back= (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        input1= (RelativeLayout) findViewById(R.id.input1);
        input2= (RelativeLayout) findViewById(R.id.input2);
        allmoneyv= (TextView) findViewById(R.id.allmoney);
        nomoneyv= (TextView) findViewById(R.id.nomoney);
        yesmoneyv= (TextView) findViewById(R.id.yesmoney);
    }
    /**
     * Running totals that onPostExecute adds to; they must be reset before each reload, or amounts
     * would be counted twice.
     */
    private int allmoney=0,yesmoney=0,nomoney=0;
    private RelativeLayout input1,input2;
    /**
     * greenrobot EventBus delivers to onEventMainThread on the main thread, so the reset and the
     * task start happen there; any other message is ignored.
     */
    public void onEventMainThread(UpdataEvent event) {
        if(event.getMsg().equals("updata32"))
        {
            allmoney=0;yesmoney=0;nomoney=0;
            new loadCommissions().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
    private SharedPreferences UserToken;
    private String Token;
    private ImageView back;
    private ListView listView;
    /**
     * The filtered subset currently shown in the list.
     */
    private ArrayList<MBMoneyBean> bean;
    private MBmoneyAdapter adapter;
    /**
     * The full list from the last load. The tab listeners read this field at click time, so after
     * a reload they filter the new records.
     */
    private  ArrayList<MBMoneyBean>beans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first load starts, so an "updata32" posted while it runs is still
        // received; onDestroy unregisters.
        EventBus.getDefault().register(this);
        UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        setContentView(R.layout.layout_weikezongxing);
        back= (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findbyid();
        new loadCommissions().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private class loadCommissions extends AsyncTask<Void ,Void ,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Starts from an empty list, so a null stream gives zero totals and an empty list
            // rather than the previous load's data.
            beans =new ArrayList<>();
           String uriAPI = getString(R.string.url) + "/api/app/mall/micro_broker_commission_ext_get_all?order=-created";
            InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
            if (inputStream != null) {
               beans = MBodrergetParser.getmoneylist(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(beans!=null) {
                for (int w=0;w<beans.size();w++)
                {
                    // Each record counts toward exactly one of yesmoney or nomoney and always
                    // toward allmoney, e.g. "100" confirmed and "50" unconfirmed give 100, 50 and
                    // 150.
                    if(beans.get(w).micro_broker_commission.confirmed)
                    {
                        // parseInt accepts only whole-number strings; a value such as "12.5" or an
                        // empty string throws NumberFormatException here on the main thread.
                        yesmoney=yesmoney+Integer.parseInt(beans.get(w).micro_broker_commission.commission);
                    }else
                    {
                        nomoney=nomoney+Integer.parseInt(beans.get(w).micro_broker_commission.commission);
                    }
                    allmoney=allmoney+Integer.parseInt(beans.get(w).micro_broker_commission.commission);
                }
                allmoneyv.setText(allmoney+"");
                nomoneyv.setText(nomoney+"");
                yesmoneyv.setText(yesmoney+"");
                // input1 shows the unconfirmed records, marks itself #ff0000 and resets input2 to
                // #ef4e3a; input2 does the same for confirmed records. Each click builds a new
                // adapter over a fresh subset.
                input1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       input1.setBackgroundColor(Color.parseColor("#ff0000"));
                        input2.setBackgroundColor(Color.parseColor("#ef4e3a"));
                        bean =new ArrayList<>();
                        for(int i=0;i<beans.size();i++)
                    {
                        if(beans.get(i).micro_broker_commission.confirmed==false)
                        {
                            bean.add(beans.get(i));
                        }
                    }
                        adapter=new MBmoneyAdapter(Micro_brokenmoneyActivity.this,bean,Token);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });

                input2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        input2.setBackgroundColor(Color.parseColor("#ff0000"));
                        input1.setBackgroundColor(Color.parseColor("#ef4e3a"));
                        bean =new ArrayList<>();
                        for(int i=0;i<beans.size();i++)
                        {
                            if(beans.get(i).micro_broker_commission.confirmed==true)
                            {
                                bean.add(beans.get(i));
                            }
                        }
                        adapter=new MBmoneyAdapter(Micro_brokenmoneyActivity.this,bean,Token);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
                // Uses the same filter as input1, so the first view shows the unconfirmed records.
                bean =new ArrayList<>();
                for(int i=0;i<beans.size();i++)
                {
                    if(beans.get(i).micro_broker_commission.confirmed==false)
                    {
                        bean.add(beans.get(i));
                    }
                }
                adapter=new MBmoneyAdapter(Micro_brokenmoneyActivity.this,bean,Token);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
