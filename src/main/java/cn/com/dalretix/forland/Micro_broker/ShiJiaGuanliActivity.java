/*
 * Lists the user's test-drive records, newest first, and opens a detail screen for each one.
 * onCreate registers with EventBus, reads the token and starts getlist. getlist fetches the
 * records, rebuilds the adapter and sets a click handler that picks a screen based on the record's
 * status. The list reloads when a child screen returns result code 3 or 12, or when an UpdataEvent
 * with message "updataye" arrives while the activity exists.
 */
package cn.com.dalretix.forland.Micro_broker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.Model.micro_broker_trialBean;
import cn.com.dalretix.forland.Parser.Micro_broken_trialParser;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;

public class ShiJiaGuanliActivity extends Activity {

    private SharedPreferences UserToken;
    private String Token;
    private ImageView back;
    private TextView title,add;

    private ListView listView;
    private ArrayList<micro_broker_trialBean> list;
    private ShiJiaGuanliAdapter adapter;
    private String imgUrl;
    private Bitmap bitmap;
    private ArrayList<Bitmap> bitmaps;

    /**
     * Request code for the editable detail screen. onActivityResult switches on the result code,
     * not on this request code.
     */
    private static int TAGFOTCHANGE=12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered from creation until onDestroy, so update events still arrive while this
        // screen sits behind a child activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_shi_jia_guanli);

        UserToken=getSharedPreferences("UserToken", MODE_PRIVATE);
        Token=UserToken.getString("Token","Yes");

        FindById();
       bitmaps=new ArrayList<>();
       new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }



    /**
     * Any other event message is ignored. A null message throws here because equals is called on
     * it.
     */
    public  void onEventMainThread(UpdataEvent event) {
        if (event.getMsg().equals("updataye"))
        {
            // Runs on the thread pool, so this load can overlap a serial load started from
            // onActivityResult. Whichever finishes last sets the list.
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void FindById() {

        listView= (ListView) findViewById(R.id.listview);
        back= (ImageView) findViewById(R.id.backimage);
        add= (TextView) findViewById(R.id.add);
        title= (TextView) findViewById(R.id.title);

        back.setOnClickListener(new Myclick());
        add.setOnClickListener(new Myclick());
    }
    private class Myclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {

                case R.id.backimage:
                    finish();
                    break;
                case R.id.add:
                    // Request code 2 opens the add screen. Its reply reaches onActivityResult,
                    // where only the result code decides whether to reload.
                    Intent intent=new Intent(ShiJiaGuanliActivity.this,MBaddDriveActivity.class);
                    startActivityForResult(intent,2);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode)
        {
            case 3:
                new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            case 12:
                new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                break;
        }

    }

    /**
     * Each run replaces the list field and builds a new adapter instead of updating the old one. A
     * failed fetch leaves the previous list on screen.
     */
    private class getlist extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPostExecute(Void aVoid) {
            if (list!=null)
            {
                adapter=new ShiJiaGuanliAdapter(ShiJiaGuanliActivity.this,list,Token);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        micro_broker_trialBean beans=list.get(position);
                        // Status 1 opens the editable screen for a result so that changes can
                        // trigger a reload. Status 2 opens the read-only view. Any other status
                        // does nothing on tap.
                        if (beans.micro_broker_trial.status==1)
                        {
                            Intent intent=new Intent(ShiJiaGuanliActivity.this,MbDriveDetailChangeActivity.class);
                            Bundle bundle= new Bundle();
                            bundle.putSerializable("detail",beans);
                            intent.putExtras(bundle);
                            startActivityForResult(intent,TAGFOTCHANGE);
                        }
                        else if (beans.micro_broker_trial.status==2)
                        {
                           Intent intent=new Intent(ShiJiaGuanliActivity.this,MBDriveDetailActivity.class);
                            Bundle bundle= new Bundle();
                            bundle.putSerializable("detail",beans);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
        }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // order=-created asks the server to sort by creation time, newest first. The token is
            // passed to HttpPostGet.getorderlist alongside the URL.
            String uriAPI = getString(R.string.url)+"/api/app/mall/micro_broker_trial_ext_get_all?order=-created";
            InputStream is = HttpPostGet.getorderlist(uriAPI,Token);
            if (is != null) {
               list= Micro_broken_trialParser.getlist(is);
            }
            return null;
        }
    }
}
