/*
 * Shows the weather for one city. onCreate reads the city from "Location"/"cityWeather", and
 * getWeather puts the name on screen and sends a Volley GET to UrlList.WeatherUrl with the name
 * URL-encoded. The response's "result" array is parsed with Gson into WeatherBean objects. The
 * first one fills today's temperature, text and icon and is handed whole to FutureWeatherAapter
 * for the forecast list. Picking another city in WeatherPositionActivity calls getWeather again,
 * without changing the stored preference.
 */
package cn.com.dalretix.forland.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.WeatherBean;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.utils.UrlList;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's weather and the forecast for the weather city (prefs "Location"/"cityWeather", the one
 * HomeFragment shows). The city text opens WeatherPositionActivity, whose choice comes back under
 * "position" with result code 100 and is then shown here.
 */
public class WeatherActivity extends Activity {
    private ImageView back;
    private TextView title;
    private TextView cityText;
    private TextView change;
    private ImageView weatherImg;
    private TextView temperature;
    private TextView weatherText;
    private ListView listView;
    private FutureWeatherAapter adapter;
    private Context context;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_weather);
        initView();
        // With no stored "cityWeather", 北京 is used.
        city = getSharedPreferences("Location", MODE_PRIVATE).getString("cityWeather", "北京");
        getWeather(city);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("天气");
        cityText = (TextView) findViewById(R.id.tv_city);
        change = (TextView) findViewById(R.id.tv_change);
        // The city text and the change label share one listener, so tapping either opens
        // WeatherPositionActivity with request code 100.
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeatherPositionActivity.class);
                startActivityForResult(intent, 100);
            }
        };
        cityText.setOnClickListener(choose);
        change.setOnClickListener(choose);
        weatherImg = (ImageView) findViewById(R.id.img_weather);
        temperature = (TextView) findViewById(R.id.tv_temperature);
        weatherText = (TextView) findViewById(R.id.tv_weather);
        listView = (ListView) findViewById(R.id.lv_future);
    }

    private void getWeather(String name) {
        // The name appears at once, before the request, so the header shows the new city even if
        // the request fails.
        cityText.setText(name);
        String cityName = name;
        try {
            // For example, 北京 becomes %E5%8C%97%E4%BA%AC. If encoding throws, cityName keeps the
            // raw name and the request still goes out.
            cityName = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A new queue is made for each call. The response arrives on the main thread, where the
        // views below are updated.
        RequestQueue mQueue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.GET, UrlList.WeatherUrl + cityName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Gson gson = new Gson();
                        try {
                            // getString on an array value gives the array's JSON text, which Gson
                            // then parses as List<WeatherBean>. A missing "result" key throws
                            // JSONException, which is only printed, and the screen keeps its
                            // earlier values.
                            JSONObject result = new JSONObject(s);
                            String pp = result.getString("result");
                            List<WeatherBean> gs = new ArrayList<WeatherBean>();
                            try {
                                // If the text is not valid for List<WeatherBean>, the exception is
                                // swallowed and gs stays the empty list set above. If Gson returns
                                // null, the null check below skips the update.
                                gs = gson.fromJson(pp, new TypeToken<List<WeatherBean>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                            }
                            if (gs != null && gs.size() > 0) {
                                // Only the first entry is read here, and it fills today's values.
                                WeatherBean bean = gs.get(0);
                                temperature.setText(bean.temperature);
                                weatherText.setText(bean.weather);
                                // The icon is chosen from the weather text, so a text that
                                // GetWeatherIcon does not know gets whatever it returns for that
                                // case.
                                Glide.with(context).load(GetWeatherIcon.getIcon(bean.weather)).crossFade().into(weatherImg);
                                // The adapter gets the whole bean rather than the list, so the
                                // forecast rows come from that one entry.
                                adapter = new FutureWeatherAapter(context, bean);
                                listView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged, and the views keep whatever they showed before.
                Log.i("error", volleyError.toString());
            }
        });
        mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 with data counts. Cancelling returns a different code and leaves
        // the city unchanged. The request code is not checked.
        if (resultCode == 100 && data != null) {
            // Only this screen changes. The "cityWeather" preference is not written here, so
            // reopening the activity starts from the stored city again.
            city = data.getStringExtra("position");
            getWeather(city);
        }
    }
}
