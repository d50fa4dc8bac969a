/*
 * Shows the service providers for a stored city and hands the one the user taps back to the
 * caller. onCreate reads province and city from the LocationTest preferences, falling back to 北京,
 * fills the header and starts getlist. getlist builds a JSON where-filter from the city, fetches
 * and parses the list off the main thread, then binds it to the ListView. A tap returns the chosen
 * bean with result code 2 and closes the screen. A firstEvent with message Locationonekey
 * refreshes the header and reloads the list.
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
import cn.com.dalretix.forland.Model.SrviceProvideBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.Parser.SrviceProvideParser;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class  SelectServiceActivity extends Activity {

    private TextView sheng;

    private TextView shi;

    private TextView title;

    private ImageView back;

    private ListView listView;

    private ArrayList<SrviceProvideBean> arrayList;

    private SelectSevirceAdapetr adaper;

    private LinearLayout loc;

    private SharedPreferences location;

    private pupwindow_onekey popwindow;
    String city;
    String Provice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selectdealer);
        // Registered here and again in onRestart, and unregistered in onStop, so events arrive
        // only while the activity is visible.
        EventBus.getDefault().register(this);
        location = getSharedPreferences("LocationTest", Context.MODE_PRIVATE);
        city=location.getString("city","北京");
        Provice=location.getString("Provice","北京");
        findbyid();
        // SERIAL_EXECUTOR runs these tasks one at a time, so a reload started by the event handler
        // queues behind an earlier fetch.
        new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    private void  findbyid()
    {
        back=(ImageView)findViewById(R.id.backimage);

        back.setOnClickListener(new myclick());

        title=(TextView)findViewById(R.id.title);

        title.setText("选择服务商");

        listView=(ListView)findViewById(R.id.location);

        sheng=(TextView)findViewById(R.id.sheng);

        shi=(TextView)findViewById(R.id.shi);

        sheng.setText(Provice);

        shi.setText(city);

        loc=(LinearLayout)findViewById(R.id.allloca);

        // The back image and the location bar share one myclick type, which tells them apart by
        // view id.
        loc.setOnClickListener(new myclick());
    }
    /**
     * EventBus calls this on the main thread. Only the Locationonekey message is handled; the
     * header falls back to empty text, while city falls back to 北京.
     */
    public void onEventMainThread(firstEvent event) {

        if ("Locationonekey".equals(event.getMsg())) {

            sheng.setText(location.getString("Provice",""));

            shi.setText(location.getString("city",""));

            // city has to be reloaded here because doInBackground overwrote the field with the
            // wrapped JSON text.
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



    class myclick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.backimage:
                {
                    SelectServiceActivity.this.finish();
                    break;
                }
                case R.id.allloca:
                {
                    // The popup is anchored below the province label.
                    popwindow =new pupwindow_onekey(SelectServiceActivity.this);

                    popwindow.showAsDropDown(sheng);
                    break;
                }
            }
        }
    }

    private class getlist extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected void onPostExecute(Void result) {

            // arrayList stays as it was when the request gave no stream, so on a first failure the
            // list simply stays empty.
            if (arrayList!=null)
            {
                adaper=new SelectSevirceAdapetr(SelectServiceActivity.this,arrayList);
                listView.setAdapter(adaper);

                adaper.notifyDataSetChanged();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i indexes arrayList directly because the adapter was built from
                        // that same list.
                        SrviceProvideBean bean=arrayList.get(i);

                        Intent intent=new Intent();

                        Bundle bundle=new Bundle();

                        bundle.putSerializable("detial",bean);

                        intent.putExtras(bundle);

                        // The bean goes back as a Serializable extra under key detial with result
                        // code 2, for a caller that started this screen for a result.
                        setResult(2,intent);

                        finish();

                    }
                });
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Overwrites the field, e.g. 北京 becomes {"city":"北京"}, which is then URL-encoded into
            // the where query parameter.
            city="{\"city\":\""+city+"\"}";

            String cityi = null;

            try {
                // If encoding throws, cityi stays null and string concatenation puts the text null
                // into the URL.
                cityi=URLEncoder.encode(city,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String uriAPI = getString(R.string.url) + "/api/app/mall/service_provider_get_all?where="+cityi;

            // Runs on the background thread; parsing happens only when a stream came back.
            InputStream inputStream= HttpPostGet.PostMan(uriAPI);

            if (inputStream!=null)
            {
                arrayList= SrviceProvideParser.getlist(inputStream);
            }
            return null;
        }
    }
}
