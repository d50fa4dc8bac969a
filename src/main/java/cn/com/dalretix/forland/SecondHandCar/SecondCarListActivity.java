/*
 * Lists the used-vehicle listings passed in as the serializable extra "list", using
 * SecondCarListAdapter. The same list object backs both the adapter and the click handler, so a
 * row's position maps straight to its listing. A tap opens SecondCarDetailActivity with that
 * listing.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.SecondCarBean;
import cn.com.dalretix.forland.R;

import java.util.ArrayList;

/**
 * Lists the used vehicles found by SecondhandcarActivity, passed in as the serializable extra
 * "list". Tapping a row opens SecondCarDetailActivity with that listing as the extra "bean".
 */
public class SecondCarListActivity extends Activity {
    private ImageView back;
    private TextView title;
    private ListView listView;
    private ArrayList<SecondCarBean> list;
    private SecondCarListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_car_list);
        // An unchecked cast. If the extra is missing, list is null; the adapter then shows no
        // rows, so no click can reach list.get.
        list = (ArrayList<SecondCarBean>) getIntent().getSerializableExtra("list");
        findbyid();
    }

    private void findbyid() {
        title = (TextView) findViewById(R.id.title);
        title.setText("二手车列表");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        // The adapter gets this activity's list reference, so positions in the adapter and in list
        // stay the same.
        adapter = new SecondCarListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new detail screen opens on every tap, and this list stays on the back stack
                // beneath it.
                Intent intent = new Intent(SecondCarListActivity.this, SecondCarDetailActivity.class);
                Bundle bundle = new Bundle();
                // The listing is put in a Bundle under "bean" as a Serializable. That is the key
                // SecondCarDetailActivity must read.
                bundle.putSerializable("bean", list.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
