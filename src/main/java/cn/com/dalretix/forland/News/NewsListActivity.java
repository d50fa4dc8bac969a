/*
 * Shows published news as a pull-to-refresh list paged fifteen at a time. num holds the skip
 * offset: onRefresh sets it to 0 and getNews replaces arry with the first page, while onLoadMore
 * raises it by 15 and getMoreNews appends the next page. Both send a Volley POST and, on error,
 * fall back to a cached response for the same url when one exists. arry is shared with the
 * adapter, so each change is followed by notifyDataSetChanged, and onLoad ends the spinners.
 * Tapping a row opens NewsDetailActivity with that item's HTML and title.
 */
package cn.com.dalretix.forland.News;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.NetClass;
import cn.com.dalretix.forland.CommonView.pull.XListView;
import cn.com.dalretix.forland.Model.NewsBean;
import cn.com.dalretix.forland.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewsListActivity extends Activity implements XListView.IXListViewListener {
	private XListView listView;
	/**
	 * Backing list handed to NewsListAdapter; it is filled in place so the adapter sees every
	 * change.
	 */
	private ArrayList<NewsBean> arry;
	/**
	 * Skip offset sent with each request, moved in steps of 15 to match limit=15.
	 */
	private int num = 0;
	private NewsListAdapter newsAdapter;
	private ImageView back;
	private SweetAlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_listview);
		NetClass.checkNetwork(this);
		listView = (XListView) this.findViewById(R.id.id_listview);
		listView.setXListViewListener(this);
		// Loading more stays off until the first page has arrived; both getNews result paths turn
		// it on.
		listView.setPullLoadEnable(false); 
		back = (ImageView) this.findViewById(R.id.backimage);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsListActivity.this.finish();
			}
		});
		arry = new ArrayList<NewsBean>();
		newsAdapter = new NewsListAdapter(this, arry);
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position is taken as one past the matching index in arry, hence the
				// minus one.
				NewsBean bean=arry.get(arg2 - 1);
				Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
				intent.putExtra("News", bean.context);
				intent.putExtra("title", bean.title);
				startActivity(intent);
			}
		});
		 getNews();
	}
	/**
	 * 获得咨询列表
	 *  
	 */
	private void getNews() {
		getDialog();
		// Asks for published items ordered by descending priority, 15 per page, skipping num
		// items.
		String	url = this.getString(R.string.url) + "/api/app/mall/news_get_all?order=-priority&where=%7B%22published%22%3A%20true%7D&limit=15&skip="+num;
		// Each call builds its own queue and stops it from the callback once the response or error
		// is handled.
		final RequestQueue mQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
		    new Response.Listener<String>() {
		        @Override
			public void onResponse(String response) {
				mQueue.stop();
		        	try {
						JSONObject concent = new JSONObject(response);
						String news_slice = concent.getString("news_slice");
						Gson gson = new Gson();
						ArrayList<NewsBean> list = new ArrayList<NewsBean>();
						list = gson.fromJson(news_slice, new TypeToken<List<NewsBean>>() {}.getType());
						// Clearing before adding makes this a replace, so a refresh restarts the
						// list at the first page; items whose published flag is not true are
						// dropped.
						arry.clear();
						for (int i = 0; i < list.size(); i++) {
							if(list.get(i).published==true){
								arry.add(list.get(i));
							}
						}  
						listView.setPullLoadEnable(true);
						newsAdapter.notifyDataSetChanged();
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						onLoad();
					} catch (Exception e) {
						Log.e("......", e.toString());
					}
		    }
		}, new Response.ErrorListener() {
		    @Override
			public void onErrorResponse(VolleyError error) {
			JSONObject jsonObject;
			// A cached response stored under the same url is used in place of the failed request,
			// parsed the same way as on success.
			if (mQueue.getCache().get(url) != null) {
				try {
					jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data).toString());
					String news_slice = jsonObject.getString("news_slice");
					Gson gson = new Gson();
					ArrayList<NewsBean> list = new ArrayList<NewsBean>();
					list = gson.fromJson(news_slice, new TypeToken<List<NewsBean>>() {
					}.getType());
					arry.clear();
					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).published==true){
							arry.add(list.get(i));
						}
					}
					newsAdapter.notifyDataSetChanged();
					listView.setPullLoadEnable(true);
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					onLoad();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With no cache, the spinner is closed and the user is told the network failed,
				// while arry keeps what it already had.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				onLoad();
				Toast.makeText(NewsListActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			mQueue.stop();
		        Log.e("TAG", error.getMessage(), error);
		    }
		});
		mQueue.add(stringRequest);
	}
	/**
	 * 加载更多咨询
	 *  
	 */
	private void getMoreNews() {
		String	url = this.getString(R.string.url) + "/api/app/mall/news_get_all?order=-priority&where=%7B%22published%22%3A%20true%7D&limit=15&skip="+num;
		final RequestQueue mQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
		    new Response.Listener<String>() {
		        @Override
			public void onResponse(String response) {
				mQueue.stop();
					try {
						JSONObject concent = new JSONObject(response);
						String news_slice = concent.getString("news_slice");
						Gson gson = new Gson();
						ArrayList<NewsBean> list = new ArrayList<NewsBean>();
						list = gson.fromJson(news_slice, new TypeToken<List<NewsBean>>() {}.getType());
						// Appending keeps the earlier pages: after two load-mores at num 15 and
						// 30, arry holds up to 45 items.
						for (int i = 0; i < list.size(); i++) {
							if(list.get(i).published==true){
								arry.add(list.get(i));
							}
						}
						newsAdapter.notifyDataSetChanged();
						onLoad();
					} catch (Exception e) {
						Log.e("......", e.toString());
					}
		    }
		}, new Response.ErrorListener() {
		    @Override
			public void onErrorResponse(VolleyError error) {
			JSONObject jsonObject;
			if (mQueue.getCache().get(url) != null) {
				try {
					jsonObject = new JSONObject(new String(mQueue.getCache().get(url).data).toString());
					String news_slice = jsonObject.getString("news_slice");
					Gson gson = new Gson();
					ArrayList<NewsBean> list = new ArrayList<NewsBean>();
					list = gson.fromJson(news_slice, new TypeToken<List<NewsBean>>() {}.getType());
					// The cached page is appended in full, without the published check made on the
					// success path.
					for (int i = 0; i < list.size(); i++) {
						arry.add(list.get(i));
					}
					newsAdapter.notifyDataSetChanged();
					onLoad();
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			} else {
				// The page was not loaded, so the next load-more asks for it again.
				num = num - 15;
				onLoad();
				Toast.makeText(NewsListActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			mQueue.stop();
		        Log.e("TAG", error.getMessage(), error);
		    }
		});
		mQueue.add(stringRequest);	 
	}
	@Override
	public void onRefresh() {
		// Resetting to 0 before getNews makes the refresh fetch the first page, which then
		// replaces arry.
		num = 0;
		getNews();
	}

	@Override
	public void onLoadMore() {
		// num is raised before the request, for example from 0 to 15 for the second page; a failed
		// request with no cache lowers it again.
		num = num + 15;
		getMoreNews();
	}

	/**
	 * Stops both the refresh and load-more indicators, whichever is running, and shows the finish
	 * time as yyyy-MM-dd HH:mm:ss.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currTime = sdf.format(new Date());
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(currTime); 
	}
	private void getDialog() { 
		// A new progress dialog is made on each getNews call and kept in dialog, where the
		// callbacks dismiss it.
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
				.setTitleText("Loading");
		dialog.show();
	}
}
