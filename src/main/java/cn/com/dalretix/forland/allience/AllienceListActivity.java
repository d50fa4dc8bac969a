/*
 * Lists all alliance members and opens AllienceDetailActivity for the tapped one. onCreate shows a
 * loading dialog, sets the title and back button, and then posts one Volley request to
 * allience_get_all. The "alliences" array in the reply is parsed into AllienceBean objects and
 * handed to AllienceListAdapter. If the request fails, a response cached earlier under the same
 * URL is used instead. Only when no such copy exists is the dialog closed with a network-failure
 * toast.
 */
package cn.com.dalretix.forland.allience;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.AllienceBean;
import cn.com.dalretix.forland.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllienceListActivity extends Activity {
    private Context context;
    private ImageView back;
    private ListView listView;
    private AllienceListAdapter adapter;
    private SweetLoadDialog dialog;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_allience_list);
        dialog = new SweetLoadDialog(this);
        // Also shown again at the start of getAllienceList. Every callback path except an
        // unparsable cached copy dismisses it.
        dialog.show();
        findById();
        getAllienceList();
    }

    private void findById() {
        back=(ImageView)this.findViewById(R.id.backimage);
        title = (TextView)findViewById(R.id.title);
        listView = (ListView)findViewById(R.id.id_listview);
        title.setText("异业联盟");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a new request queue for this single call. The queue is final so the error listener
     * can read its cache.
     */
    private void getAllienceList() {
        dialog.show();
        final String url = getString(R.string.url) + "/api/app/mall/allience_get_all";
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("alliences");
                    Gson gson = new Gson();
                    ArrayList<AllienceBean> list = new ArrayList<>();
                    list = gson.fromJson(data, new TypeToken<List<AllienceBean>>() {
                    }.getType());
                    // A new adapter replaces any earlier one each time the list loads.
                    adapter = new AllienceListAdapter(context, list);
                    listView.setAdapter(adapter);
                    // Kept for the click listener so a position maps to the same bean the adapter
                    // shows there.
                    final List<AllienceBean> finalList = list;
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(AllienceListActivity.this,
                                    AllienceDetailActivity.class);
                            // Only the member id is passed, under the "ID" key; the detail screen
                            // fetches everything else itself.
                            intent.putExtra("ID", finalList.get(position).id);
                            startActivity(intent);
                        }
                    });
                    dialog.dismiss();
                } catch (Exception e) {
                    // Any exception during parsing or binding closes the dialog and shows the
                    // toast. The toast says the network connection failed and asks the user to
                    // check it.
                    dialog.dismiss();
                    Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Falls back to the cached body of an earlier response for this URL, which is
                // parsed and bound exactly like a live one.
                if (mQueue.getCache().get(url) != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data));
                        String data = jsonObject.getString("alliences");
                        Gson gson = new Gson();
                        ArrayList<AllienceBean> list = new ArrayList<>();
                        list = gson.fromJson(data, new TypeToken<List<AllienceBean>>() {
                        }.getType());
                        adapter = new AllienceListAdapter(context, list);
                        listView.setAdapter(adapter);
                        final List<AllienceBean> finalList = list;
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(AllienceListActivity.this,
                                        AllienceDetailActivity.class);
                                intent.putExtra("ID", finalList.get(position).id);
                                startActivity(intent);
                            }
                        });
                        dialog.dismiss();
                    } catch (JSONException e) {
                        // A cached body that fails to parse is only logged; neither the dismiss
                        // nor the toast runs on this path.
                        e.printStackTrace();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });
        mQueue.add(stringRequest);
    }
}
