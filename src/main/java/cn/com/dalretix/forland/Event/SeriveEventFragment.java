/*
 * Shows the server's event_get_all result in a pull-to-refresh XListView with load-more turned
 * off. onCreateView and every pull to refresh start a loadEvents task on AsyncTask's serial
 * executor, so loads run one at a time. The task fetches and parses on a worker thread into the
 * shared listBean field. onPostExecute then builds a fresh adapter and item listener from that
 * field on the main thread.
 */
package cn.com.dalretix.forland.Event;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.pull.XListView;
import cn.com.dalretix.forland.Model.EventListBean;
import cn.com.dalretix.forland.News.NewsDetailActivity;
import cn.com.dalretix.forland.Parser.EventParser;
import cn.com.dalretix.forland.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SeriveEventFragment extends Fragment implements XListView.IXListViewListener {
    private View rootview;
    private ArrayList<EventListBean> listBean;
    private XListView listView;
    private EventAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview=inflater.inflate(R.layout.fragment_event,container,false);
        listView= (XListView) rootview.findViewById(R.id.id_listview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        // The first load starts before the view is returned, and its result is applied later in
        // onPostExecute.
        new loadEvents().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        return rootview;
    }
    private class loadEvents extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            // If the first load gets no stream, listBean stays null, no adapter is set, the user is
            // told and the refresh indicator stops. A later failed refresh keeps the previous list
            // and redisplays it.
            if (listBean != null){
                // Each successful load replaces the adapter and click listener instead of updating
                // the old ones.
                adapter=new EventAdapter(getActivity(),listBean);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions are shifted by one: the row at position 1 opens listBean index
                        // 0.
                        EventListBean  bean=listBean.get(position-1);
                        Intent intent=new Intent(getActivity(), NewsDetailActivity.class);
                        // The event's context and title go to NewsDetailActivity as the "News" and
                        // "title" extras.
                        intent.putExtra("News",bean.context);
                        intent.putExtra("title",bean.title);
                        startActivity(intent);

                    }
                });
                adapter.notifyDataSetChanged();
                onLoad();
            } else {
                onLoad();
                Toast.makeText(listView.getContext(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String uriAPI =getString(R.string.url)+ "/api/app/mall/event_get_all";
            InputStream inputStream= HttpPostGet.text(uriAPI);
            if (inputStream != null){
                // Parsed with getfuwu, while the promotion fragment parses the same response with
                // getcuxiaolist. The field is written on the worker thread and read afterwards in
                // onPostExecute.
                listBean= EventParser.getfuwu(inputStream);
            }
            return null;
        }
    }

    @Override
    public void onRefresh() {
        new loadEvents().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Empty, because load-more is turned off in onCreateView.
     */
    @Override
    public void onLoadMore() {
    }
    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        // Stops both the refresh and load-more indicators and labels the list with the current
        // local time in yyyy-MM-dd HH:mm:ss form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currTime = sdf.format(new Date());
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(currTime);
    }
}
