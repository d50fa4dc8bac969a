/*
 * Lists dealers in a chosen city and returns the one the user taps to the caller. The province and
 * city start from the "LocationTest" preferences and are reloaded after a firstEvent with message
 * "LocationTest", which a location pop-up may post after it saves a new choice. Each load runs
 * getlist on the serial executor. getlist sends the city as a JSON where-filter, then rebuilds the
 * list adapter and item-click handler. A tap returns the chosen DealerBean under the "detial" key
 * with result code 2.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.Parser.SrviceProvideParser;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.Service.SelectDealerAdaper;
import cn.com.dalretix.forland.Service.popwindow_location;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SelectActivity extends Activity {



    /**
     * Holds the plain city name between loads, but getlist overwrites it with the JSON filter
     * text. The event handler reloads it from preferences before each new load.
     */
    String city;
    String Provice;

    private SelectDealerAdaper adaper;
    private SharedPreferences location;
    private ListView listView;
    private ImageView back;
    private TextView title;
    private TextView sheng;
    private TextView shi;
    private popwindow_location popwindow_location;
    private LinearLayout alloc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selectdealer);

        // Registration lasts from here until onStop and is renewed in onRestart. Location events
        // sent while the screen is stopped are not delivered.
        EventBus.getDefault().register(this);

        location=getSharedPreferences("LocationTest", MODE_PRIVATE);
        // Both keys fall back to the same default city when nothing has been saved yet.
        city=location.getString("city","北京");
        Provice=location.getString("Provice","北京");
        findbyid();

        new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    private void findbyid() {
        back= (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new myclick());
        title= (TextView) findViewById(R.id.title);
        title.setText("选择经销商");
        listView= (ListView) findViewById(R.id.location);
        sheng=(TextView) findViewById(R.id.sheng);
        sheng.setText(Provice);
        shi=(TextView) findViewById(R.id.shi);
        shi.setText(city);
        alloc= (LinearLayout) findViewById(R.id.allloca);
        alloc.setOnClickListener(new myclick());
    }

    /**
     * EventBus calls this on the main thread, so the views can be updated directly here. Events
     * with any other message are ignored.
     */
    public void onEventMainThread(firstEvent event) {
        if ("LocationTest".equals(event.getMsg())) {

            sheng.setText(location.getString("Provice",""));
            shi.setText(location.getString("city", ""));
            // City is reset here because the previous getlist left the field holding wrapped JSON.
            // Without the reset, the next filter would wrap that JSON again.
            city=location.getString("city","北京");
            new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.getDefault().register(this);
    }

    class myclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {

                case R.id.backimage:
                    finish();
                    break;
                case R.id.allloca:
                    // A new pop-up is built on each tap and anchored under the province label.
                    popwindow_location=new popwindow_location(SelectActivity.this);
                    popwindow_location.showAsDropDown(sheng);
                    break;
            }
        }
    }

    private ArrayList<DealerBean> arrayList;
    private class getlist extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPostExecute(Void aVoid) {
            // A failed request leaves arrayList null or holding the previous results, so the list
            // is replaced only when a result exists.
            if (arrayList!=null)
            {
                adaper=new SelectDealerAdaper(SelectActivity.this,arrayList);
                listView.setAdapter(adaper);
                adaper.notifyDataSetChanged();

                // The click handler reads the arrayList field when tapped, so it always uses the
                // newest loaded list.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DealerBean bean=arrayList.get(position);
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("detial",bean);
                        intent.putExtras(bundle);
                        // Callers read the dealer from the "detial" extra, and 2 is the result
                        // code they match on.
                        setResult(2,intent);
                        finish();
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Produces a filter such as {"city":"X"}, which is then URL-encoded into the where
            // parameter. Quotes inside the city name are not escaped.
            city="{\"city\":\""+city+"\"}";
            String where = null;
            try {
                where = URLEncoder.encode(city,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String uriAPI = getString(R.string.url)+"/api/app/mall/dealer_get_all?where="+where;
            InputStream is = HttpPostGet.PostMan(uriAPI);
            if (is != null) {
                arrayList= SrviceProvideParser.getdealerlist(is);
            }
            return null;
        }
    }
}
