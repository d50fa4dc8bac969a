/*
 * Shows a favorite dealer passed in the "detail" extra and lets the user open the map screen, dial
 * the dealer, or toggle the favorite. Tag starts at 2 because the screen opens on an already
 * favorited dealer. A click on the favorite label runs deteFavorite when Tag is 2 and Favorite
 * when Tag is 1, and each task's onPostExecute flips Tag and the label when the request succeeds.
 * Both tasks clear and then fill the shared Success field in doInBackground and read it in
 * onPostExecute. They run on the serial executor, so their background parts never overlap. id
 * holds the favorite record id that deletion sends, and a successful add replaces it with the id
 * from the reply.
 */
package cn.com.dalretix.forland.favorite;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.Activity.NetState;
import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.FavoriteDealerBean;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.service_provider.MapActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FarovriteDealerDetailActivity extends Activity {
	private ImageView imageView;
	private TextView name;
	private TextView address;
	private TextView no;
	private TextView detail;
	private TextView favorite;
	private ImageView back;
	private TextView title;
	private RelativeLayout map;
	private RelativeLayout phone;
	/**
	 * Sent with every request; read from the "UserToken" preferences, and the literal "Yes" is
	 * used when nothing is saved.
	 */
	private String Token;
	private SharedPreferences UserToken;
	private ArrayList<FavoriteDealerBean> beans;
	/**
	 * The "msg" of the reply's "error" object; only the exact string "success" counts as success.
	 */
	private String Success;
	private FavoriteDealerBean bean;
	private int id;// id of the dealer_favorite record
	private int Tag=2;// 1: not in favorites, 2: in favorites
	/**
	 * Used only by getImage: the address to fetch and the bitmap it produced, or null.
	 */
	String imgUrl;
	Bitmap bitmap;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mendian);
		// watch the network state
		NetState netState = new NetState();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netState,intentFilter);
		// Calls the receiver once by hand, with a null intent, so the network is checked at
		// startup and not only on later connectivity changes.
		netState.onReceive(FarovriteDealerDetailActivity.this,null);
		UserToken = getSharedPreferences("UserToken", MODE_PRIVATE);
		Token = UserToken.getString("Token", "Yes");
		Intent intent = getIntent();
		// The extra has to be present. Both bean and its dealer_favorite are dereferenced on the
		// next line, so a missing extra or record throws during onCreate.
		bean = (FavoriteDealerBean) intent.getSerializableExtra("detail");
		id=bean.dealer_favorite.id;
		// findbyid has to run before getdata, which writes into the views it looks up.
		findbyid();
		getdata();
	}

	private void findbyid() {
		imageView = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		no = (TextView) findViewById(R.id.no);
		detail = (TextView) findViewById(R.id.detail);
		favorite = (TextView) findViewById(R.id.favorite);
		back = (ImageView) findViewById(R.id.backimage);
		back.setOnClickListener(new myclick());
		title=(TextView)findViewById(R.id.title);
		title.setText("\u7ecf\u9500\u5546\u8be6\u60c5");
		map= (RelativeLayout) findViewById(R.id.addr);
		phone= (RelativeLayout) findViewById(R.id.phone);
		map.setOnClickListener(new myclick());
		phone.setOnClickListener(new myclick());
		// This starting label goes with the initial Tag of 2. The two tasks change it later.
		favorite.setText("\u53d6\u6d88\u6536\u85cf");

	}

	private void getdata() {
		name.setText(bean.dealer_name);
		address.setText(bean.dealer_addr);
		no.setText(bean.dealer_telephone);
		// Only the favorite listener is attached here. Back, map and phone are wired in findbyid.
		favorite.setOnClickListener(new myclick());
	}

	private class myclick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.backimage:
				finish();
				break;
			case R.id.favorite:
			// Tag picks the request: 1 adds the dealer, any other value deletes the stored
			// favorite record.
			if (Tag==1){
				new Favorite().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				}else {
					new deteFavorite().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);}
				break;
			case R.id.phone:
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+bean.dealer_telephone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.addr:
			    Intent mapIntent=new Intent(getApplicationContext(),MapActivity.class);
                Bundle bundle=new Bundle();
                // The map screen gets the whole bean under "location", plus the "tag" string
                // "DealerF".
                bundle.putSerializable("location",bean);
                mapIntent.putExtras(bundle);
                mapIntent.putExtra("tag","DealerF");
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mapIntent);
				break;
			}
		}
	}

	// add to favorites
	private class Favorite extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void aVoid) {
			// Success is shared with deteFavorite. Each request clears it first, so a reply that
			// does not parse leaves it null and counts as a failure.
			if ("success".equals(Success)){
				// A successful add switches the screen back to the favorited state, so the next
				// click deletes.
				favorite.setText("\u53d6\u6d88\u6536\u85cf");
				Tag=2;
				Toast.makeText(FarovriteDealerDetailActivity.this, "\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(FarovriteDealerDetailActivity.this, "\u6536\u85cf\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
		}

		@Nullable
		@Override
		protected Void doInBackground(Void... voids) {
			// Adds by the dealer id from the extra, as the dealer detail screen does.
			String uriAPI = getString(R.string.url)+"/api/app/mall/dealer_favorite_add";
			String result;
			Success=null;
			// Posts the token and the dealer id. A null stream leaves Success null, which counts
			// as a failure.
			InputStream inputStream= HttpPostGet.FavoriteDealer(uriAPI,Token,bean.dealer_favorite.dealer_id);
			if (inputStream!=null){
				try {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
					BufferedReader reader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String line = null;
					// Lines are joined with no separator. That is harmless for a JSON reply but
					// would merge any line-broken text.
					while ((line=reader.readLine())!=null){
						stringBuilder.append(line);
					}
					reader.close();
					inputStreamReader.close();
					result=stringBuilder.toString();
					JSONObject jsonObject=new JSONObject(result);
					// Expects an object such as {"error":{"msg":"success"},"id":57}. That gives
					// Success "success" and id 57. Success is set before "id" is read, so a reply
					// with no "id" still reports success and keeps the old id.
					JSONObject error=jsonObject.getJSONObject("error");
					Success=error.getString("msg");
					// The new record id replaces the old one, so a later delete targets the record
					// this add just made.
					id=jsonObject.getInt("id");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	// remove from favorites
	private class deteFavorite extends AsyncTask<Void,Void,Void>{

		@Override
		protected void onPostExecute(Void aVoid) {
			// On failure this shows no message and Tag stays at 2, so another click tries the
			// delete again.
			if ("success".equals(Success)) {
				Tag=1;
				favorite.setText("\u6536\u85cf");
			}
		}
		@Nullable
		@Override
		protected Void doInBackground(Void... voids) {
			// The record id goes in the query string. For id 57 the request ends with
			// dealer_favorite_delete?id=57.
			String uriAPI = getString(R.string.url)+"/api/app/mall/dealer_favorite_delete?id="+id;
			String result;
			Success=null;
			// Sends only the token. Which record to delete comes from the query string.
			InputStream inputStream= HttpPostGet.PostUser(uriAPI,Token);
			if (inputStream!=null){
				try {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
					BufferedReader reader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String line = null;
					while ((line=reader.readLine())!=null){
						stringBuilder.append(line);
					}
					reader.close();
					inputStreamReader.close();
					result=stringBuilder.toString();
					JSONObject jsonObject=new JSONObject(result);
					JSONObject error=jsonObject.getJSONObject("error");
					Success=error.getString("msg");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	// download the image
    private class getImage extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            // A failed download leaves bitmap null, and the image view keeps what it had.
            if (bitmap!=null){
                imageView.setImageBitmap(bitmap);
            }
        }
        @Nullable
        @Override
        protected Void doInBackground(Void... voids) {
            bitmap= HttpPostGet.getHttpBitmap(imgUrl);
            return null;
        }
    }
}
