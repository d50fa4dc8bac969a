/*
 * Shows the service providers for the city saved in the "Location" preferences, with 北京 as the
 * default when no city is stored. On view creation it reads the city, registers with the EventBus
 * and starts a background task that builds a JSON city filter, URL-encodes it, requests
 * service_provider_get_all and parses the stream into SrviceProvideBean items. When the task
 * finishes on the main thread, the list is bound to the ListView through a new WangdianAdapter. A
 * "Location" or "Flocaton" event rereads the city and loads again; the registration lasts until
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
import cn.com.dalretix.forland.Model.SrviceProvideBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.Parser.SrviceProvideParser;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 服务商列表
 */
public class FuWuShangFragment extends Fragment {

    private ListView listView;//ListView
    private WangdianAdapter adapter;//数据适配器
    private ArrayList<SrviceProvideBean> arrayList; //数据集合
    private View rootView;//rootview
    private SharedPreferences location;//SharedPreferences
    /**
     * Holds the plain city name; getlist builds the JSON filter from it without changing it.
     */
    String city;//城市

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment has no Activity, nothing is inflated and null is returned, so no view
        // appears and no load starts.
        if (getActivity() != null) {
            rootView = inflater.inflate(R.layout.layout_listview, container, false);
            location = getActivity().getSharedPreferences("Location", Context.MODE_PRIVATE);
            //城市名称
            city = location.getString("city", "北京");
            //注册事件总线
            EventBus.getDefault().register(this);
            /**
             * 控件初始化       findbyid()
             * 异步下载数据      getlist()
             */
            findbyid();
            // findbyid must run first so listView is set before onPostExecute uses it; this first
            // load uses the serial executor, while reloads from events use the thread pool.
            new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        return rootView;
    }

    /**
     * 控件初始化
     */
    private void findbyid() {
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the register call in onCreateView, so events stop arriving once the view is
        // gone and a recreated view registers again.
        EventBus.getDefault().unregister(this);
    }

    //事件通知  响应数据变化，更新界面
    public void onEventMainThread(firstEvent event) {
        // Both recognised messages do the same work: reread the city and start a new load. Any
        // other message is ignored. Loads can overlap, and whichever finishes last decides what
        // the list shows.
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

    //异步下载服务商列表数据
    private class getlist extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Example: a stored city of 北京 gives {"city":"北京"}, which is then percent-encoded as
            // UTF-8 for the where query parameter.
            String filter = "{\"city\":\"" + city + "\"}";
            String where = null;
            try {
                where = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String uriAPI = getString(R.string.url) + "/api/app/mall/service_provider_get_all?where=" + where;
            // When the stream is null, arrayList keeps its earlier contents, so a failed reload
            // leaves the previous list in place.
            InputStream inputStream = HttpPostGet.PostMan(uriAPI);
            if (inputStream != null) {
                arrayList = SrviceProvideParser.getlist(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //数据初始化完成后，设置数据适配器，绑定数据
            if (arrayList != null) {
                // Each load builds a fresh adapter instead of updating the old one;
                // notifyDataSetChanged after setAdapter only redraws the same data.
                adapter = new WangdianAdapter(getActivity(), arrayList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }
    }

}
