/*
 * Lists the broker's orders. onCreate reads the stored token, wires the back button and starts
 * loadOrders on the serial executor. loadOrders fetches and parses the orders in the background,
 * then hands them to an MborderAdapter on the main thread.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.MBorderBean;
import cn.com.dalretix.forland.Parser.MBodrergetParser;
import cn.com.dalretix.forland.R;

import java.io.InputStream;
import java.util.ArrayList;

public class Micro_brokenOrderActivity extends Activity {
    private  ImageView back;
     private ListView listView;
    private ArrayList<MBorderBean>list;
    private SharedPreferences UserToken;
    private String Token;
     private MborderAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_micro_broken_order);
        UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
        // Falls back to "Yes" when no token has been stored.
        Token = UserToken.getString("Token", "Yes");
        back= (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts empty, so a failed request, which leaves it untouched, still puts an empty list
        // in the adapter.
        list=new ArrayList<>();
        listView= (ListView) findViewById(R.id.listview);
        new loadOrders().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    private class loadOrders extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
       String uriAPI=getString(R.string.url)+"/api/app/mall/micro_broker_order_get_all?order=-created";
            InputStream inputStream=HttpPostGet.MBL(uriAPI,Token);
            if (inputStream != null) {
               // If the parser returns null, onPostExecute sets no adapter and the list view stays
               // blank.
               list=  MBodrergetParser.getlist(inputStream);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (list != null) {
                adapter=new MborderAdapter(Micro_brokenOrderActivity.this,list);
                listView.setAdapter(adapter);
            }
        }
    }
}
