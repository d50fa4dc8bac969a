/*
 * Lists the user's price enquiries and opens the tapped one in AskPriceDetialActivity. The list is
 * fetched with a token-authenticated Volley POST when the view is created. It is fetched again
 * when an UpdataEvent with message "UpdataAsk" arrives on the main thread, or when the detail page
 * returns result 200 for request 100. EventBus registration here is paired with the unregister in
 * onDestroyView.
 */
package cn.com.dalretix.forland.MyService;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.ProductEnquiryBean;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.R;

import com.android.volley.AuthFailureError;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AskPriceFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private SharedPreferences UserToken;
    private String Token;
    private String uriAPI;

    private AskPriceAdapter adapter;

    private String codesuccess;

    private SweetLoadDialog dialog;   // 加载层

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an attached activity nothing is set up and the current rootView is returned,
        // which is null on first creation.
        if (getActivity() != null) {
            EventBus.getDefault().register(this);
            dialog = new SweetLoadDialog(getContext());
            rootView = inflater.inflate(R.layout.layout_listview, container, false);
            UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
            // Falls back to "Yes" when no token is stored, as the detail page also does.
            Token = UserToken.getString("Token", "Yes");
            uriAPI = getActivity().getString(R.string.url) + "/api/app/mall/product_enquiry_get_all?order=-created";
            findbyid();
            getList();
        }
        return rootView;
    }


    private void findbyid() {
        listView = (ListView) rootView.findViewById(R.id.listview);

    }
    /**
     * Replaced on each successful load; the click listener reads this field, so a tap always
     * indexes the latest list.
     */
    ArrayList<ProductEnquiryBean> list = new ArrayList<>();

    /**
     * EventBus calls this on the main thread for each posted UpdataEvent; any message other than
     * "UpdataAsk" is ignored.
     */
    public void onEventMainThread(UpdataEvent event) {
        if (event.getMsg().equals("UpdataAsk")) {
            getList();
        }
    }

    private void getList() {
        // A new request queue is created on every call.
        dialog.show();
        RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String enquiries = jsonObject.getString("product_enquiries");
                            Gson gson = new Gson();
                            list = gson.fromJson(enquiries, new TypeToken<List<ProductEnquiryBean>>() {
                            }.getType());
                            // The adapter and click listener are rebuilt on every successful load.
                            adapter = new AskPriceAdapter(getContext(), list, Token);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), AskPriceDetialActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The enquiry is passed under "id", the key
                                    // AskPriceDetialActivity reads; request code 100 lets
                                    // onActivityResult recognise its result.
                                    bundle.putSerializable("id", list.get(position));
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 100);
                                }
                            });
                            dialog.dismiss();
                        } catch (Exception e) {
                            // Any parse failure, including a missing product_enquiries field,
                            // closes the dialog and shows the network-failure toast.
                            dialog.dismiss();
                            Toast.makeText(rootView.getContext(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only closes the dialog and logs; no toast is shown.
                        dialog.dismiss();
                        Log.e("TAG", error.getMessage(), error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("x-token", Token);
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after the detail page saves an edit, which it signals with result code 200.
        if (requestCode == 100 && resultCode == 200) {
            getList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
