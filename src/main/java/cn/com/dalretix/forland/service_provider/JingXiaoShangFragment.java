/*
 * Lists dealers for the city stored in the "Location" preferences, with 北京 as the default. On view
 * creation it registers with the EventBus, looks up the ListView, reads the city and starts a load
 * on the thread pool. The load builds a URL-encoded JSON city filter, requests dealer_get_all
 * through HttpPostGet.text and parses the stream with SrviceProvideParser.getdealerlist. The
 * finished list is bound through a new DealerAdaper, whose rows open the map, dialer and detail
 * screens. "Location" and "Flocaton" events reread the city and reload; the registration ends in
 * onDestroyView.
 */
package cn.com.dalretix.forland.service_provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public class JingXiaoShangFragment extends Fragment {

    private ListView listView;//listView
    private DealerAdaper adapter;//数据适配器
    private ArrayList<DealerBean> arrayList;//数据集
    private View rootView;//rootView
    private SharedPreferences location;//弱类型数据存储
    /**
     * Replaced on every reload event and read by getlist on its background thread.
     */
    String city;//城市名称：默认 “北京”

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an Activity, nothing is inflated, registered or loaded, and null is returned.
        if (getActivity() != null) {
            rootView = inflater.inflate(R.layout.layout_listview, container, false);
            EventBus.getDefault().register(this);
            // findbyid runs before the load starts, so listView is already set when onPostExecute
            // binds the adapter.
            findbyid();
            location = getActivity().getSharedPreferences("Location", Context.MODE_PRIVATE);
            city = location.getString("city", "北京");
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return rootView;
    }

    //控件初始化
    private void findbyid() {
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    //数据绑定，采用事件总线，根据响应的标识，更新界面
    public void onEventMainThread(firstEvent event) {
        // Both messages trigger the same reload, each as a new task on the thread pool. Loads can
        // therefore overlap, and the last one to finish decides what the list shows.
        if ("Location".equals(event.getMsg())) {
            location = getActivity().getSharedPreferences("Location", Context.MODE_PRIVATE);
            city = location.getString("city", "北京");
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if ("Flocaton".equals(event.getMsg())) {
            location = getActivity().getSharedPreferences("Location", Context.MODE_PRIVATE);
            city = location.getString("city", "北京");
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //加载列表项数据
    private class getlist extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Example: a stored city of 上海 gives {"city":"上海"}, which is percent-encoded as UTF-8
            // into the where parameter. Java always supports UTF-8, so the catch is not expected
            // to run.
            String filter = "{\"city\":\"" + city + "\"}";
            String where = null;
            try {
                where = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String uriAPI = getString(R.string.url) + "/api/app/mall/dealer_get_all?where=" + where;
            // Unlike FuWuShangFragment, the request goes through HttpPostGet.text. A null stream
            // leaves arrayList unchanged, so an earlier list stays on screen.
            InputStream inputStream = HttpPostGet.text(uriAPI);
            if (inputStream != null) {
                arrayList = SrviceProvideParser.getdealerlist(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //数据采集完成，进行绑定
            if (arrayList != null) {
                // getActivity() becomes the adapter's context, which the row click handlers then
                // use to start the map, dialer and detail activities.
                adapter = new DealerAdaper(getActivity(), arrayList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
