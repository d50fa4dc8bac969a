/*
 * Lets the user pick a vehicle model from a list fetched from the server, and hands the choice
 * back to the screen that started it. onCreate starts the getcarkind task, whose background step
 * downloads and parses the list into the shared list field. Its UI-thread step then binds that
 * list to the ListView. Tapping a row returns the matching PingpaiBean with result code 1 and
 * closes this screen.
 */
package cn.com.dalretix.forland.Service;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.PingpaiBean;
import cn.com.dalretix.forland.Parser.ProductParser;
import cn.com.dalretix.forland.R;

import java.io.InputStream;
import java.util.ArrayList;

public class ChexingActivity extends Activity {
    private ImageView back;
    private TextView title;
    private ListView listView;
    private chexingAdapter adapter;
    /**
     * Starts as an empty list, so when the download fails an empty adapter is still shown.
     * doInBackground replaces it with the parsed result.
     */
    private ArrayList<PingpaiBean> list = new ArrayList<PingpaiBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chexing);
        findbyid();
        // The task runs on the serial executor, so it waits behind any other AsyncTask queued on
        // that executor.
        new getcarkind().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void findbyid() {
        back=(ImageView)findViewById(R.id.backimage);
        title=(TextView)findViewById(R.id.title);
        title.setText("选择车型");
        listView=(ListView)findViewById(R.id.listview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    private class getcarkind extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // The list is null only if the parser returned null; then no adapter or click listener
            // is set and the screen stays blank.
            if (list != null) {
                adapter=new chexingAdapter(ChexingActivity.this,list);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the same list object that was given to the adapter,
                        // so the row and the bean match.
                        PingpaiBean bean12=list.get(position);
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        // FreeTestDriveActivity reads result code 1 with the key "detial1" as a
                        // model pick, so the code and the key must stay in step with it.
                        bundle.putSerializable("detial1",bean12);
                        intent.putExtras(bundle);
                        setResult(1,intent);
                        finish();
                    }
                });

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The base URL comes from the url string resource, with the endpoint path added after
            // it.
            String uriAPI = getString(R.string.url)+"/api/app/mall/product_line_get_all";
            InputStream instream= HttpPostGet.text(uriAPI);
            if (instream != null) {
                list= ProductParser.getcarkind(instream);
            }
            return null;
        }
    }
}
