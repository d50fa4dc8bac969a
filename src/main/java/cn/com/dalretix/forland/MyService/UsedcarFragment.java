/*
 * Lists the signed-in user's used-vehicle listings, newest first. onCreateView registers with
 * EventBus, shows a loading dialog, reads the token from the "UserToken" preferences and starts
 * getlist. That task fetches and parses the list off the main thread, then installs a new
 * UsedCarAdapter. An "updata3" event, posted by UsedCarAdapter after a cancel, reloads the list
 * the same way. Tapping a row opens SecondcarDetailActvity with that listing.
 */
package cn.com.dalretix.forland.MyService;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.ScendCarGetBean;
import cn.com.dalretix.forland.Model.UpdataEvent;
import cn.com.dalretix.forland.Parser.SecondParser;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;

public class UsedcarFragment extends Fragment {
    private SharedPreferences UserToken;
    private String Token;
    String uriAPI;
    private View rootView;
    private ListView listView;
    private ArrayList<ScendCarGetBean>beans;
    private UsedCarAdapter adapter;
    private String codesuccess;
    private SweetLoadDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no activity attached nothing is set up and a null view is returned.
        if (getActivity()!=null){
            // Registered here and unregistered in onDestroyView, so each created view pairs with
            // one registration.
            EventBus.getDefault().register(this);
            rootView=inflater.inflate(R.layout.layout_listview,container,false);
            dialog=new SweetLoadDialog(getContext());
            dialog.show();
            UserToken=getActivity().getSharedPreferences("UserToken",Context.MODE_PRIVATE);
            // Falls back to "Yes" when no token is stored, and that value is then sent as the
            // token.
            Token=UserToken.getString("Token","Yes");
            uriAPI=getActivity().getString(R.string.url)+"/api/app/mall/usedmotor_user_published_ext_get_all?order=-created";
            findbyid();
            // The thread pool lets the fetch run alongside other AsyncTasks instead of queuing
            // behind them on the serial executor.
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return rootView;
    }

    private void findbyid(){
        listView=(ListView)rootView.findViewById(R.id.listview);
    }


    /**
     * EventBus calls this on the main thread, so the dialog can be shown and the task started
     * here; any other message is ignored.
     */
    public void onEventMainThread(UpdataEvent event) {
        if (event.getMsg().equals("updata3")){
            dialog.show();
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class getlist extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // If no stream comes back, beans keeps its earlier value, so a failed reload shows the
            // previous list again while a failed first load leaves it null.
            InputStream is= HttpPostGet.PostUser(uriAPI,Token);
            if (is!=null){
                beans=SecondParser.getbean(is);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The loading dialog is dismissed either way; with no list parsed a message says so.
            if (beans!=null){
                adapter=new UsedCarAdapter(getActivity(),beans,Token);
                listView.setAdapter(adapter);
                dialog.dismiss();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The bean is looked up in the field at click time and sent as a
                        // Serializable under "order", the key SecondcarDetailActvity reads.
                        ScendCarGetBean bean=beans.get(position);
                        Intent intent=new Intent(getActivity(),SecondcarDetailActvity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("order",bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                adapter.notifyDataSetChanged();
            } else {
                dialog.dismiss();
                Toast.makeText(rootView.getContext(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so the bus stops calling onEventMainThread once
        // this view is gone.
        EventBus.getDefault().unregister(this);
    }
}
