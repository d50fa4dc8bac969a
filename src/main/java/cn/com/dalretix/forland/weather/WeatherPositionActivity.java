/*
 * City picker: on start it downloads the weather API's city list and stores each city name once in
 * the PositionName table, and as the user types it lists stored names containing the typed text.
 * Picking a row saves that city to shared preferences, posts an EventBus event, returns the city
 * to the caller with result code 100 and closes the screen. The static database handle opened by
 * SqlDao is the state shared by the download, the inserts and the search.
 */
package cn.com.dalretix.forland.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.WeatherPositionBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.utils.UrlList;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherPositionActivity extends Activity {
    private ImageView back;
    private TextView title;
    private EditText autotext;
    private ListView listView;
    private PositionAdapter adapter;
    private Context context;

    private ArrayList<String> postionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_weather_position);
        initView();
        // Constructing SqlDao opens SqlDao.db, and this must happen before the download's inserts
        // or any search, because both use that static handle.
        SqlDao dao = new SqlDao(context);
        getWeatherPosition();
    }


    private void getWeatherPosition() {
        // Until this response arrives, searches see only the names already stored from earlier
        // runs.
        RequestQueue mQueue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.GET, UrlList.WeatherPostion, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = new Gson();
                try {
                    // The body's result field is parsed as a JSON array of WeatherPositionBean,
                    // each holding a city list whose entries carry a city name.
                    JSONObject object = new JSONObject(s);
                    String result = object.getString("result");
                    ArrayList<WeatherPositionBean> weatherPositionBeans = new ArrayList<>();
                    weatherPositionBeans = gson.fromJson(result, new TypeToken<List<WeatherPositionBean>>() {
                    }.getType());

                    ArrayList<String> arr = new ArrayList<>();
                    // Flattens the nested lists, inserting every city of every entry, with one
                    // transaction per name.
                    for (int i = 0; i < weatherPositionBeans.size(); i++) {
                        for (int j = 0; j < weatherPositionBeans.get(i).city.size(); j++) {
                            arr.add(weatherPositionBeans.get(i).city.get(j).city);
                            insertAndUpdateData(weatherPositionBeans.get(i).city.get(j).city);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }
        );
        mQueue.add(request);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.backimage);
        title = (TextView) findViewById(R.id.title);
        title.setText("城市");
        autotext = (EditText) findViewById(R.id.auto);
        autotext.addTextChangedListener(new editTextListener());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
    }

    class editTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rebuilt on every keystroke; the field is reassigned so the click handler below reads
            // the same list the adapter shows.
            postionList = query(autotext.getText().toString().trim());
            adapter = new PositionAdapter(context, postionList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("position", postionList.get(position));
                    // Commit writes the choice under cityWeather in the Location preferences
                    // before the event is posted, so subscribers handling it can read the new
                    // value.
                    SharedPreferences pref = getSharedPreferences("Location", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("cityWeather", postionList.get(position));
                    editor.commit();
                    EventBus.getDefault().post(new firstEvent("Locationw"));
                    // The caller receives the city in the position extra with result code 100.
                    setResult(100, intent);
                    finish();
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Inserts the name only when no PositionName row already has it, so repeated downloads add no
     * duplicates; the check and the insert share one transaction.
     */
    private void insertAndUpdateData(String string) {
        SqlDao.db.beginTransaction();
        try {
            Cursor c = SqlDao.db.rawQuery("SELECT * FROM PositionName WHERE name= ?", new String[]{String.valueOf(string)});
            if (c.getCount() == 0) {
                SqlDao.db.execSQL("INSERT INTO PositionName VALUES(?)", new Object[]{string});
            }
            // The cursor is closed before the transaction is marked successful; an exception skips
            // setTransactionSuccessful, so endTransaction rolls back.
            c.close();
            SqlDao.db.setTransactionSuccessful();
        } finally {
            SqlDao.db.endTransaction();
        }
    }

    private ArrayList<String> query(String Name) {
        ArrayList<String> arrayList = new ArrayList<>();
        // An empty search returns an empty list, which clears the ListView; the caller trims, so
        // blank input counts as empty.
        if (!Name.isEmpty()) {
            // Matches names containing the text anywhere, e.g. typing 州 matches any stored name
            // with that character; % and _ typed by the user act as LIKE wildcards.
            Cursor c = SqlDao.db.rawQuery("SELECT * FROM  PositionName where name like ?", new String[]{String.valueOf("%" + Name + "%")});
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("name"));
                arrayList.add(name);
            }
            c.close();
        }
        return arrayList;
    }
}
