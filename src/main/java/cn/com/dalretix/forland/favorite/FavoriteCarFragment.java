/*
 * Lists the user's favorite cars. Each onResume starts a request on the serial executor that posts
 * the saved token and parses the reply into beans. On the main thread a new FavoritecarAdapter is
 * then built from those beans and set on the list. Because the load runs on every resume, coming
 * back to the tab picks up changes made elsewhere, such as on a detail screen.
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
import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.Model.Product_favorites_extBean;
import cn.com.dalretix.forland.Parser.FavoriteCarParser;
import cn.com.dalretix.forland.R;

import java.io.InputStream;
import java.util.ArrayList;

public class FavoriteCarFragment extends Fragment {
	private View rootView;
	private ListView carListView;
	private SharedPreferences UserToken;
	private String Token;
	private ArrayList<Product_favorites_extBean> beans;
	private ArrayList<CarsBean> beanlsit;
	private FavoritecarAdapter adapter;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// Views and token are set up only while the fragment is attached. Otherwise rootView stays
		// null and no view is returned.
		if (getActivity()!=null){
			rootView=inflater.inflate(R.layout.layout_listview,container,false);
			carListView=(ListView)rootView.findViewById(R.id.listview);
			UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
			Token = UserToken.getString("Token", "Yes");
		}
		return rootView;
	}
	@Override
	public void onResume() {
		// Runs on every resume, not just the first, so the list is reloaded from the server each
		// time.
		new getcars().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		super.onResume();
	}

	private class getcars extends AsyncTask<Void,Void,Void> {

		@Override
		protected void onPostExecute(Void aVoid) {
			// getActivity() is checked again because the fragment may have left its activity while
			// the request was running.
			if (beans != null&&getActivity()!=null) {
				adapter=new FavoritecarAdapter(getActivity(), beans);
				carListView.setAdapter(adapter);
			}
			}

		@Nullable
		@Override
		protected Void doInBackground(Void... voids) {
			// The view's context, unlike getActivity(), is still there if the fragment has left its
			// activity before this task starts.
			String uriAPI = rootView.getContext().getString(R.string.url)+"/api/app/mall/product_favorite_ext_get_all";
			InputStream inputStream= HttpPostGet.PostUser(uriAPI,Token);
			if (inputStream!=null){
				// beans is replaced only when a stream came back. Otherwise the previous result is
				// kept and shown again.
				beans = FavoriteCarParser.getFavorite(inputStream);
			}
			
			return null;
		}
	}
}
