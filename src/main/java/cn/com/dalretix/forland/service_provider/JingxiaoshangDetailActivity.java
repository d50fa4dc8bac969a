/*
 * Shows one dealer handed over by the launching screen and lets the user add it to or remove it
 * from their favorites. onCreate reads the saved token, binds the views and fills them from the
 * dealer. It then asks the server for the user's favorite list to learn whether this dealer is
 * already saved. The Tag and id fields carry that result to the favorite button: Tag 1 sends an
 * add request, and Tag 2 sends a delete for record id. The add and delete tasks each store the
 * server's error.msg in Success, and their onPostExecute checks it against "success" on the main
 * thread.
 */
package cn.com.dalretix.forland.service_provider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.FavoriteDealerBean;
import cn.com.dalretix.forland.Parser.FavoriteCarParser;
import cn.com.dalretix.forland.R;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JingxiaoshangDetailActivity extends Activity {
    private ImageView back,imageView;
    private TextView title,address;
    private TextView name,no,favorite,detail;
    private RelativeLayout map,phone;
    private SharedPreferences UserToken;
    private String  Token,Success;
    private DealerBean bean;
    /**
     * A value of 1 means the next favorite tap adds the dealer, and 2 means it deletes favorite
     * record id. getlist sets 2 on a match, and a successful delete sets 1 again.
     */
    private int Tag=1;
    private ArrayList<FavoriteDealerBean> beans;
    /**
     * This is the favorite record's id from the server's list, not the dealer id, and it is the
     * value passed to the delete endpoint.
     */
    private int id;
    Bitmap bitmap;
    String imgUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_mendian);
        UserToken=this.getSharedPreferences("UserToken",MODE_PRIVATE);
        // Read once here; each of the three request tasks sends this value with its request.
        Token=UserToken.getString("Token","Yes");
        // The dealer must arrive as a Serializable under "detail". getdata and the click handlers
        // all read it, so the screen cannot start without it.
        bean= (DealerBean) getIntent().getSerializableExtra("detail");
        // Must run before getdata, which writes into the views looked up here.
        findbyid();
        getdata();
        // Runs on the thread pool, so it proceeds in parallel rather than queueing behind serial
        // tasks. Until it finishes, Tag stays 1 and a tap adds.
        new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private void findbyid(){
        imageView= (ImageView) findViewById(R.id.image);
        name= (TextView) findViewById(R.id.name);
        address= (TextView) findViewById(R.id.address);
        no= (TextView) findViewById(R.id.no);
        detail= (TextView) findViewById(R.id.detail);
        favorite= (TextView) findViewById(R.id.favorite);
        back= (ImageView) findViewById(R.id.backimage);
        // Each view gets its own myclick instance, but all of them share one switch on the view
        // id.
        back.setOnClickListener(new myclick());
        title= (TextView) findViewById(R.id.title);
        title.setText("经销商详情");
        map= (RelativeLayout) findViewById(R.id.addr);
        phone= (RelativeLayout) findViewById(R.id.phone);
        map.setOnClickListener(new myclick());
        phone.setOnClickListener(new myclick());
    }
    private void getdata(){
        imgUrl=bean.image;
        // An empty image field shows the bundled store banner instead; a null field would throw
        // here.
        if(imgUrl.equals("")){
            Glide.with(this).load(R.drawable.storebanner).crossFade().into(imageView);
        }
        else{
            Glide.with(this).load(imgUrl).crossFade().into(imageView);

        }
        name.setText(bean.name);
        address.setText(bean.addr);
        no.setText(bean.telephone);
        detail.setText(bean.description);
        favorite.setOnClickListener(new myclick());
    }
    /**
     * Adds this dealer to the user's favorites. On success it switches the button label and
     * reloads the list so Tag and id point at the new record.
     */
    private class Favorite extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPostExecute(Void aVoid) {
            if("success".equals(Success)){
                favorite.setText("取消收藏");
                Toast.makeText(JingxiaoshangDetailActivity.this,"收藏成功",Toast.LENGTH_SHORT).show();
                // The next tap deletes: getlist fetches the new record's id and sets Tag to 2.
                new getlist().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
            else {
                Toast.makeText(JingxiaoshangDetailActivity.this,"收藏失败",Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String uriAPI = getString(R.string.url)+"/api/app/mall/dealer_favorite_add";
            // The dealer id is kept as a string and must be numeric; parseInt runs outside the try
            // below.
            InputStream instream= HttpPostGet.FavoriteDealer(uriAPI,Token,Integer.parseInt(bean.id));
            if (instream != null)
            {
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(instream, "utf-8");
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    StringBuilder builder = new StringBuilder();
                    String cur= "";
                    // Lines are joined without separators, which the JSON parser accepts.
                    while ((cur = reader.readLine()) != null) {
                        builder.append(cur);
                    }
                    reader.close();
                    inputStreamReader.close();
                    JSONObject jsonObject= new JSONObject(builder.toString());
                    // The outcome sits under error.msg. On a null stream or any caught exception,
                    // Success keeps whatever value it last held.
                    JSONObject obj=jsonObject.getJSONObject("error");
                    Success=obj.getString("msg");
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
    /**
     * Deletes favorite record id. On success the label returns to its default and Tag goes back to
     * 1; on failure nothing changes and no message is shown.
     */
    private class deteFavorite extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPostExecute(Void aVoid) {
            if("success".equals(Success)){
                Tag=1;
                favorite.setText("收藏");

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // id comes from getlist, so this request only runs once a matching record has set Tag
            // to 2.
            String uriAPI = getString(R.string.url)+"/api/app/mall/dealer_favorite_delete?id="+id;
            InputStream instream= HttpPostGet.PostUser(uriAPI,Token);
            if (instream != null)
            {
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(instream, "utf-8");
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    StringBuilder builder = new StringBuilder();
                    String cur= "";
                    while ((cur = reader.readLine()) != null) {
                        builder.append(cur);
                    }
                    reader.close();
                    inputStreamReader.close();
                    JSONObject jsonObject= new JSONObject(builder.toString());
                    JSONObject obj=jsonObject.getJSONObject("error");
                    Success=obj.getString("msg");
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
    /**
     * One listener shared by the back image, the map row, the phone row and the favorite label,
     * dispatched on view id.
     */
    private class  myclick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
           switch (view.getId()){
               case R.id.favorite:
                   if(Tag==1){
                       // Both tasks use the serial executor, so repeated taps queue and run one
                       // after another instead of overlapping.
                       new Favorite().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                   }
                   else{
                       new deteFavorite().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                   }
                   break;
               case R.id.backimage:
                   finish();
                   break;
               case R.id.addr:
                   // MapActivity reads "tag" to decide how to read "location"; the value "Dealer"
                   // makes it treat the extra as a DealerBean.
                   Intent intent=new Intent(getApplicationContext(),MapActivity.class);
                   Bundle bundle=new Bundle();
                   bundle.putSerializable("location",bean);
                   intent.putExtras(bundle);
                   intent.putExtra("tag","Dealer");
                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   startActivity(intent);
                   break;
               case R.id.phone:
                   // ACTION_DIAL opens the dialer with the number filled in, and the user still
                   // places the call.
                   Intent phoneintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+bean.telephone));
                   phoneintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   startActivity(phoneintent);
                   break;
           }
        }
    }
    /**
     * Loads all of the user's favorite dealers. If this dealer is among them, it marks the dealer
     * as saved and records the favorite's id.
     */
    private class getlist extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            if(beans!=null&&beans.size()!=0){
                for (int i=0;i<beans.size();i++){
                    // The numeric dealer_id is turned into a string and compared with bean.id, so
                    // dealer_id 42 matches "42" but not "042".
                    if((""+beans.get(i).dealer_favorite.dealer_id).equals(bean.id)){
                        favorite.setText("已收藏");
                        id=beans.get(i).dealer_favorite.id;
                        Tag=2;
                        // Stops at the first match. With no match, the label and Tag are left as
                        // they were.
                        return;
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String uriAPI=getString(R.string.url)+"/api/app/mall/dealer_favorite_ext_get_all";
            InputStream instream= HttpPostGet.PostUser(uriAPI,Token);
            if (instream!=null){
               // A null stream leaves beans unchanged, so onPostExecute sees the earlier list or
               // null.
               beans= FavoriteCarParser.getFavoriteDealer(instream);
            }
            return null;
        }
    }

}
