/*
 * Lists the dealers for the city stored in the "LocationTest" preferences and returns the tapped
 * one to the caller with result code 2 and the DealerBean under "detial". getlist fetches and
 * parses the list on the serial executor, then sets the adapter and the item handler on the UI
 * thread. Tapping the location row opens a popup; a firstEvent with message "LocationTest" makes
 * the screen reread province and city from the same preferences and reload. EventBus registration
 * follows the visible lifecycle: register in onCreate and onRestart, unregister in onStop.
 */
package cn.com.dalretix.forland.Service;

import android.app.Activity;
import android.content.Context;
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

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SelectDealerActivity extends Activity {
    private ArrayList<DealerBean> arrayList;
    private SelectDealerAdaper adaper;
    private ListView listView;
    private ImageView back;
    private TextView title;
    private popwindow_location popwindow_location;
    private LinearLayout alloc;
    /**
     * Holds the plain city name from preferences, except after getlist runs, when it holds the
     * JSON query text instead.
     */
    String city;
    private SharedPreferences location;
    String Provice;
    private TextView sheng;
    private TextView shi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selectdealer);
        // Registration is removed in onStop and made again in onRestart.
        EventBus.getDefault().register(this);
        location = getSharedPreferences("LocationTest", Context.MODE_PRIVATE);
        // Both fall back to 北京 when no location has been stored.
        city = location.getString("city", "北京");
        Provice = location.getString("Provice", "北京");
        findbyid();
        new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    private void findbyid() {
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new myclick());
        title = (TextView) findViewById(R.id.title);
        title.setText("选择经销商");
        listView = (ListView) findViewById(R.id.location);
        sheng = (TextView) findViewById(R.id.sheng);
        sheng.setText(Provice);
        shi = (TextView) findViewById(R.id.shi);
        shi.setText(city);

        alloc = (LinearLayout) findViewById(R.id.allloca);
        alloc.setOnClickListener(new myclick());
    }

    class myclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backimage:
                    SelectDealerActivity.this.finish();
                    break;
                case R.id.allloca:
                    popwindow_location = new popwindow_location(SelectDealerActivity.this);
                    //点击弹窗口显示的地址
                    popwindow_location.showAsDropDown(sheng);
                    break;
            }
        }
    }

    /**
     * EventBus calls this on the main thread; city is read from preferences again before each
     * reload, so getlist wraps the plain name and not the JSON left by the previous load.
     */
    public void onEventMainThread(firstEvent event) {
        if ("LocationTest".equals(event.getMsg())) {
            sheng.setText(location.getString("Provice", ""));
            shi.setText(location.getString("city", ""));
            city = location.getString("city", "北京");
            new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    private class getlist extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // When arrayList is null nothing changes; a request that returns no stream keeps the
            // previous list, which is then shown again.
            if (arrayList != null) {
                adaper = new SelectDealerAdaper(SelectDealerActivity.this, arrayList);
                listView.setAdapter(adaper);
                adaper.notifyDataSetChanged();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DealerBean bean = arrayList.get(position);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("detial", bean);
                        intent.putExtras(bundle);
                        SelectDealerActivity.this.setResult(2, intent);
                        SelectDealerActivity.this.finish();
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Example: city 北京 becomes {"city":"北京"}, which is URL-encoded into the where
            // parameter.
            city = "{\"city\":\"" + city + "\"}";
            String cityi = null;
            try {
                cityi = URLEncoder.encode(city, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String uriAPI = getString(R.string.url) + "/api/app/mall/dealer_get_all?where=" + cityi;
            InputStream stream = HttpPostGet.PostMan(uriAPI);
            if (stream != null) {
                arrayList = SrviceProvideParser.getdealerlist(stream);
            }
            return null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * onRestart follows onStop when the screen comes back, so this pairs with the unregister there
     * and keeps a single registration at a time.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.getDefault().register(this);
    }
}
