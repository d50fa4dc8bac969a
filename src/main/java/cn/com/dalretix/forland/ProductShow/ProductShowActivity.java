/*
 * Shows a product list with a brand filter. On create, a loading dialog appears and a Volley POST
 * fetches all brands into list, falling back to Volley's cache on error. Once the brands are
 * parsed, the title icon is enabled and getorder loads every product into listbean. Picking a
 * brand from the dropdown popup stores it in bean, and getlist reloads listbean for that brand.
 * Both tasks bind a new ProductSAdapter, and tapping a row opens ProductDetailActivity with the
 * tapped bean. The tasks run on the serial executor, so a brand load started while getorder is
 * still running waits for it, and the brand's products are what end up shown.
 */
package cn.com.dalretix.forland.ProductShow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Model.PingpaiBean;
import cn.com.dalretix.forland.Model.ProductcenterproductsBean;
import cn.com.dalretix.forland.Parser.ProductParser;
import cn.com.dalretix.forland.R;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductShowActivity extends Activity {
	private ImageView back;
	private TextView title;

	/**
	 * The brand last picked in the popup. getlist reads it on its background thread, so it must be
	 * set before that task starts.
	 */
	private PingpaiBean bean;
	/**
	 * Written by getlist and getorder on background threads and read in onPostExecute and in row
	 * clicks. A failed fetch leaves it holding the previous result.
	 */
	private ArrayList<ProductcenterproductsBean> listbean;
	private ListView pulistview;
	private SweetLoadDialog dialog;
	private ProductShowAdapter adapter;
	private ProductSAdapter adapter1;
	private MaterialIconView item;
	/**
	 * Holds the JSON where-clause built from the chosen brand's id.
	 */
	private String ID;
	private ListView viewl;
	private ArrayList<PingpaiBean> list = new ArrayList<>();
	private ImageView titleRe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_productshow);
		findbyid();
		// The dialog is dismissed once the brand list is parsed, either from the network or from
		// the cache, or when the request fails with no cached entry. If parsing throws, nothing
		// here dismisses it.
		dialog = new SweetLoadDialog(this);
		dialog.show();
		gettagjson();
	}

	private void gettagjson() {
		final String url = getString(R.string.url)
				+ "/api/app/mall/productcenter_brand_get_all";
		final RequestQueue mQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST, url,

		new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					list = ProductParser.getlistOB(jsonObject);
					if (list != null) {
						// The brand icon only gets a listener once parsing yields a non-null list,
						// so the popup cannot open over an unparsed brand list on this path.
						item.setOnClickListener(new myclick());
						title.setText("产品展示");
					}
					// The product load starts whether or not the brands parsed.
					new getorder().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
					dialog.dismiss();
				} catch (Exception e) {
					Log.e("......", e.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Fall back to the cached response when the request fails
				if (mQueue.getCache().get(url) != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(new String(mQueue.getCache()
								.get(url).data).toString());
						list = ProductParser.getlistOB(jsonObject);
						item.setOnClickListener(new myclick());
						title.setText("产品展示");
						new getorder()
								.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// With no cached brands, all products are still requested through getorder,
					// which uses HttpPostGet instead of Volley.
					new getorder().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
					dialog.dismiss();
					Toast.makeText(ProductShowActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
				}
				Log.e("TAG", error.getMessage(), error);

			}
		});
		mQueue.add(stringRequest);
	}

	private void findbyid() {
		title = (TextView) this.findViewById(R.id.title);
		pulistview = (ListView) this.findViewById(R.id.list);
		back = (ImageView) this.findViewById(R.id.backimage);
		back.setOnClickListener(new myclick());
		item = (MaterialIconView) this.findViewById(R.id.item);
		titleRe = (ImageView) this.findViewById(R.id.ye);

	}

	private void showPopupWindow(View view) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.layout_poplistview, null);
		// The popup is 200dp wide and as tall as its content. Being focusable lets it take key and
		// touch focus away from the activity while it is shown.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				dip2px(getApplicationContext(), 200), LayoutParams.WRAP_CONTENT,
				true);
		// A non-null background is what lets outside touches and the back key close the popup on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow.dismiss();
			}
		});
		viewl = (ListView) contentView.findViewById(R.id.listview);
		adapter = new ProductShowAdapter(getApplicationContext(), list);
		viewl.setAdapter(adapter);
		viewl.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the popup's adapter was built from.
				bean = list.get(position);
				title.setText(bean.brand);
				new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// 设置好参数之后再show
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Scales by screen density and adds 0.5 before truncating, which rounds to the nearest pixel
	 * for positive values. For example, 200dp at density 1.5 gives 300.5, which becomes 300, and
	 * at density 2.0 gives 400.5, which becomes 400.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * One listener serves both the back image and the brand icon, telling them apart by view id.
	 */
	private class myclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backimage:
				ProductShowActivity.this.finish();
				break;
			case R.id.item:
				showPopupWindow(titleRe);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the chosen brand's products, then rebinds the product list. If the fetch returns no
	 * stream, listbean keeps its earlier contents and those are bound again.
	 */
	private class getlist extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (listbean != null) {
				adapter1 = new ProductSAdapter(getApplicationContext(),
						listbean);
				pulistview.setAdapter(adapter1);
				adapter1.notifyDataSetChanged();
				pulistview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads listbean at click time. Each task replaces both listbean and the
						// adapter together, so the position matches the rows on screen.
						ProductcenterproductsBean bean = listbean.get(position);
						Intent intent = new Intent(ProductShowActivity.this,
								ProductDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("detail", bean);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// For example, a brand id of 7 gives {"brand_id":"7"}, which URL-encodes to
			// %7B%22brand_id%22%3A%227%22%7D before being appended as the where parameter.
			ID = "{\"brand_id\":\"" + bean.id + "\"}";
			String id = null;
			try {
				id = URLEncoder.encode(ID, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// The Java platform must always support UTF-8, so this catch is not expected to
				// run.
				e.printStackTrace();
			}
			String uriAPI = getString(R.string.url)
					+ "/api/app/mall/productcenter_product_get_all?where=" + id;
			InputStream is = HttpPostGet.text(uriAPI);
			if (is != null) {
				listbean = ProductParser.getprulist(is);
			}
			return null;
		}

	}

	/**
	 * Does the same as getlist, but with the where-clause {"list":true} instead of a brand filter,
	 * and it is run when the brand request finishes.
	 */
	private class getorder extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (listbean != null) {
				adapter1 = new ProductSAdapter(getApplicationContext(),
						listbean);
				pulistview.setAdapter(adapter1);
				adapter1.notifyDataSetChanged();
				pulistview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ProductcenterproductsBean bean = listbean.get(position);
						Intent intent = new Intent(ProductShowActivity.this,
								ProductDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("detail", bean);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String IDs = "{\"list\":true}";
			String id = null;
			try {
				id = URLEncoder.encode(IDs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String uriAPI = getString(R.string.url)
					+ "/api/app/mall/productcenter_product_get_all?where=" + id;
			InputStream is = HttpPostGet.text(uriAPI);
			if (is != null) {
				listbean = ProductParser.getprulist(is);
			}
			return null;
		}

	}

	/**
	 * Fetches the brand list over HttpPostGet and parses it from a stream into list. Its
	 * post-execute step checks list but changes no views.
	 */
	private class getpinpai extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (list != null) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String uriAPI = getString(R.string.url)
					+ "/api/app/mall/productcenter_brand_get_all";
			InputStream is = HttpPostGet.text(uriAPI);
			if (is != null) {
				list = ProductParser.getlist(is);
			}
			return null;
		}

	}

}
