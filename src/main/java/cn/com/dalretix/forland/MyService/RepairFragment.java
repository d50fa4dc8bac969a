/*
 * Shows the user's repair and maintenance appointments in a ListView. onCreateView shows a loading
 * dialog, reads the saved token, registers on EventBus and starts a background load whose result
 * goes into a new RepairAdapter. An "updata1" UpdataEvent, which RepairAdapter posts after a
 * cancel, runs the same load again, and onDestroyView unregisters.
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
import cn.com.dalretix.forland.Model.RepairBean;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.Parser.RepairParser;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;

public class RepairFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private SharedPreferences UserToken;
    private String Token;
    private ArrayList<RepairBean> beans;
    private RepairAdapter adapter;
    private SweetLoadDialog dialog;
    private String uriAPI = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only while attached to an activity; otherwise null is returned and nothing is
        // registered.
        if (getActivity() != null) {

            rootView = inflater.inflate(R.layout.layout_listview, container, false);
            dialog = new SweetLoadDialog(getContext());
            dialog.show();
            UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
            // Paired with the unregister in onDestroyView, so each created view registers once.
            EventBus.getDefault().register(this);
            // If no token was saved, "Yes" is sent in its place.
            Token = UserToken.getString("Token", "Yes");
            uriAPI = getActivity().getString(R.string.url) + "/api/app/mall/maintenance_appointment_ext_get_all?order=-created";
            findbyid();
            // THREAD_POOL_EXECUTOR runs this load alongside other AsyncTasks instead of queueing
            // it on the serial default executor.
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        return rootView;
    }

    /**
     * EventBus calls this on the main thread, so the dialog can be shown directly; other messages
     * are ignored.
     */
    public void onEventMainThread(UpdataEvent event) {
        if (event.getMsg().equals("updata1")) {
            dialog.show();
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    private void findbyid() {
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    /**
     * beans is written on a worker thread and read in onPostExecute. The loading dialog is
     * dismissed either way, and each load installs a new adapter.
     */
    private class getlist extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if (beans != null) {

                adapter = new RepairAdapter(getActivity(), beans, Token);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                dialog.dismiss();

            } else {
                dialog.dismiss();
                Toast.makeText(rootView.getContext(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            InputStream stream = HttpPostGet.PostUser(uriAPI, Token);
            // When the stream is null, beans keeps any earlier list, so a failed reload shows the
            // old rows again without the toast.
            if (stream != null) {
                beans = RepairParser.getlist(stream);
            }

            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
