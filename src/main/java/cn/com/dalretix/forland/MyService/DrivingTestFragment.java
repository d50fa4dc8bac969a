/*
 * Lists the user's test-drive appointments fetched with the order=-created query. onCreateView
 * registers on EventBus, shows a loading dialog and starts getlist, which fetches and parses off
 * the main thread and then builds a fresh DrivingTestAdapter on it. An UpdataEvent "updata",
 * posted after a rating or a cancel, repeats the same load. The fragment unregisters in
 * onDestroyView, pairing with the register call here.
 */
package cn.com.dalretix.forland.MyService;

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
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.DrivingTestBean;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.Parser.DrivingTestParser;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;

public class DrivingTestFragment extends Fragment {
    private SharedPreferences UserToken;
    private String Token;
    String uriAPI;
    private View rootView;
    private DrivingTestAdapter adapter;
    private ArrayList<DrivingTestBean> beans;
    private SweetLoadDialog dialog;
    private ListView listView;
    private String codesuccess;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without an attached activity nothing is registered or loaded, and a null view is
        // returned.
        if (getActivity() != null) {
            EventBus.getDefault().register(this);
            dialog = new SweetLoadDialog(getContext());
            rootView = inflater.inflate(R.layout.layout_listview, container, false);
            UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
            Token = UserToken.getString("Token", "Yes");
            uriAPI = getActivity().getString(R.string.url) +
                    "/api/app/mall/trial_appointment_ext_get_all?" + "order=-created";
            findbyid();
            dialog.show();
            // The thread-pool executor lets this load run alongside other AsyncTasks instead of
            // queuing behind them.
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return rootView;
    }

    private class getlist extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            // If the request or parse yields null on the first load, the dialog is closed with a
            // message. On a later reload, beans still holds the previous list.
            if (beans != null) {
                // Each successful load replaces the adapter instead of updating the old one's
                // data.
                adapter = new DrivingTestAdapter(getActivity(), beans, Token);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            } else {
                dialog.dismiss();
                Toast.makeText(rootView.getContext(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The fragment may have been detached while the task was queued, and getActivity is
            // rechecked here.
            if (getActivity() != null) {
                InputStream in = HttpPostGet.PostUser(uriAPI, Token);
                if (in != null) {
                    // beans is replaced only when a stream came back, so a failed reload keeps the
                    // last list.
                    beans = DrivingTestParser.getlist(in);
                }
            }
            return null;
        }
    }

    private void findbyid() {
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    /**
     * EventBus calls this on the main thread, so showing the dialog and starting the task are done
     * on the UI thread; any other message, such as "updata1", is ignored.
     */
    public void onEventMainThread(UpdataEvent event) {
        if (event.getMsg().equals("updata")) {
            dialog.show();
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
