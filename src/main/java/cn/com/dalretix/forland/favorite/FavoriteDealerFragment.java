/*
 * Shows the user's favourited dealers in a list. The saved token is read from the "UserToken"
 * preferences, and a getlist task posts it to the dealer-favourite endpoint off the main thread.
 * The parsed result replaces beans, and onPostExecute then builds a new FavoriteDealerAdapter over
 * it on the UI thread. A load starts both when the view is created and on each resume, and
 * SERIAL_EXECUTOR makes these loads run one after another.
 */
package cn.com.dalretix.forland.favorite;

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
import cn.com.dalretix.forland.Model.FavoriteDealerBean;
import cn.com.dalretix.forland.Parser.FavoriteCarParser;
import cn.com.dalretix.forland.R;

import java.io.InputStream;
import java.util.ArrayList;

public class FavoriteDealerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_listview,container,false);
        listView = ((ListView)rootView.findViewById(R.id.listview));
        UserToken = getActivity().getSharedPreferences("UserToken",Context.MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        // Token is set on the line above before the task starts, because doInBackground posts it.
        new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onResume() {
        new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        super.onResume();
    }

    private FavoriteDealerAdapter adapter;
    private View rootView;
    private SharedPreferences UserToken;
    private String Token;
    private ArrayList<FavoriteDealerBean> beans = new ArrayList<>();
    private ListView listView  ;

    /***
     * 获取收藏的经销商
     */
    private class getlist extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            // beans starts as an empty list, so it is null only if the parser returns null.
            // getActivity() is null once the fragment is detached, and the adapter needs that
            // context.
            if (beans != null){
                if (getActivity() != null) {

                    adapter = new FavoriteDealerAdapter(getActivity(),beans);
                    if (adapter != null) {
                        listView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without an activity the request is skipped, and a null stream is skipped too; in
            // both cases beans keeps its previous contents.
            if (getActivity() != null) {
                String uriAPI = getActivity().getString(R.string.url) + "/api/app/mall/dealer_favorite_ext_get_all";
                InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
                if (inputStream != null) {
                    beans = FavoriteCarParser.getFavoriteDealer(inputStream);
                }
            }
            return null;
        }
    }


}
