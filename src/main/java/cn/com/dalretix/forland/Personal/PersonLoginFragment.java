/*
 * Shows the signed-in user's personal page: display name, broker and member badges, member level,
 * a growth-points progress bar, and counts of favourite products, favourite dealers and cart
 * items. On each resume it reads the token from the "UserToken" preferences. When a token is
 * stored, it starts a Volley request for the profile and three AsyncTasks for the counts, and each
 * one fills its own field and label when it finishes. A loading dialog shown in onCreateView is
 * dismissed once profile data is displayed, or when the request fails and nothing is cached. While
 * the view exists the fragment is registered with EventBus, and an "update" event requests the
 * profile again. Clicks on the rows open other activities.
 */
package cn.com.dalretix.forland.Personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.CommonView.SweetLoadDialog;
import cn.com.dalretix.forland.Micro_broker.MicroBrokenActivity;
import cn.com.dalretix.forland.Model.FavoriteDealerBean;
import cn.com.dalretix.forland.Model.Micro_brokerBean;
import cn.com.dalretix.forland.Model.Product_favorites_extBean;
import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.Model.cart_ext_get_allbean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.MyService.MyServiceActivity;
import cn.com.dalretix.forland.Myorder.MyOrderActivity;
import cn.com.dalretix.forland.Parser.FavoriteCarParser;
import cn.com.dalretix.forland.Parser.Micro_brokerParser;
import cn.com.dalretix.forland.Parser.ShoppingCartParser;
import cn.com.dalretix.forland.Parser.UserParser;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.ShopingCart.ShopingCartActivity;
import cn.com.dalretix.forland.VIP.VIPActivity;
import cn.com.dalretix.forland.favorite.FavoriteActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonLoginFragment extends Fragment{

    /**
     * Preferences handle and the token read from it in onResume; the token is sent as the x-token
     * header and passed to HttpPostGet.PostUser by every request here.
     */
    private SharedPreferences UserToken;
    private String Token;
    private View rootView;
    /**
     * Most recently parsed profile, null until a parse succeeds; it is passed to
     * UserDetailActivity when the detail row is clicked.
     */
    private UserBean bean;
    private TextView nickName,levelText,lvadd;
    private ImageView vip,weikea;
    private RelativeLayout myorder,weike;
    private LinearLayout shopingBtn;
    private LinearLayout favorite;
    private RelativeLayout VIPBtn,myservice,about;
    /**
     * These results are written on background threads in doInBackground and read on the main
     * thread in onPostExecute; each task owns a different field.
     */
    private Micro_brokerBean micro_brokerBean;
    private ArrayList<Product_favorites_extBean> beans;
    private ArrayList<FavoriteDealerBean> dealerBeans;
    private ArrayList<cart_ext_get_allbean> arrayList;
    private TextView favoriteCount,dealerCount,cartCount,point;
    /**
     * Long is the full progress track whose width is measured; Short is the fill whose width
     * setdate rewrites.
     */
    private LinearLayout Long,Short,fjxs,detail;
    private SweetLoadDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment is not attached, nothing is inflated, no dialog or EventBus
        // registration happens, and null is returned.
        if(getActivity()!=null){
            dialog=new SweetLoadDialog(getContext());
            // The loading dialog stays up until user info has been parsed and shown, from the
            // network or from the cache fallback, or until a failed request finds no cache.
            dialog.show();
            rootView = inflater.inflate(R.layout.layout_personal, container, false);
            // Registration lasts as long as the view; onDestroyView undoes it.
            EventBus.getDefault().register(this);
            // Must run after rootView is inflated, because every lookup goes through it.
            findbyid();
        }
        return rootView;
    }

    /**
     * Binds the views and gives each clickable row its own myOnclickListener; the listener keeps
     * no state and picks an action by view id, so one instance per row behaves the same as a
     * shared one.
     */
    private void findbyid() {
        nickName = (TextView) rootView.findViewById(R.id.nickname);
        levelText = (TextView) rootView.findViewById(R.id.lv);
        lvadd = (TextView) rootView.findViewById(R.id.lvadd);
        Long = (LinearLayout) rootView.findViewById(R.id.long1);
        Short = (LinearLayout) rootView.findViewById(R.id.short1);
        detail = (LinearLayout) rootView.findViewById(R.id.sub_content);
        detail.setOnClickListener(new myOnclickListener());
        shopingBtn = (LinearLayout) rootView.findViewById(R.id.shopingBtn);
        shopingBtn.setOnClickListener(new myOnclickListener());
        VIPBtn = (RelativeLayout) rootView.findViewById(R.id.VIP);
        VIPBtn.setOnClickListener(new myOnclickListener());
        favorite = (LinearLayout) rootView.findViewById(R.id.favorite);
        favorite.setOnClickListener(new myOnclickListener());
        myservice = (RelativeLayout) rootView.findViewById(R.id.myfuwu);
        myservice.setOnClickListener(new myOnclickListener());
        about = (RelativeLayout) rootView.findViewById(R.id.about);
        about.setOnClickListener(new myOnclickListener());
        fjxs = (LinearLayout) rootView.findViewById(R.id.fjx);
        fjxs.setOnClickListener(new myOnclickListener());
        favoriteCount = (TextView) rootView.findViewById(R.id.te1);
        dealerCount = (TextView) rootView.findViewById(R.id.te2);
        cartCount = (TextView) rootView.findViewById(R.id.te3);
        myorder = (RelativeLayout) rootView.findViewById(R.id.myorder);
        myorder.setOnClickListener(new myOnclickListener());
        weike = (RelativeLayout) rootView.findViewById(R.id.weike);
        weike.setOnClickListener(new myOnclickListener());
        point = (TextView) rootView.findViewById(R.id.point);
        weikea = (ImageView) rootView.findViewById(R.id.vipwei);
        vip = (ImageView) rootView.findViewById(R.id.vipimage);

    }
    /**
     * Fills the header from a parsed profile and leaves the views unchanged when bean is null.
     * Integer.parseInt throws on a non-numeric level or points; in gettagjson that exception is
     * caught and logged, and the dialog.dismiss after this call is then skipped.
     */
    private void setdate(UserBean bean) {

        if(bean!=null){

            // An empty nickname falls back to showing the phone number.
            if(bean.nickname.equals("")){
                nickName.setText(bean.phone);
            }else{
                nickName.setText(bean.nickname);
            }

            if(bean.is_micro_broker){
                weikea.setVisibility(View.VISIBLE);
            }else{
                weikea.setVisibility(View.GONE);
            }

            if(bean.is_member){
                vip.setVisibility(View.VISIBLE);
            }else {
                vip.setVisibility(View.GONE);
            }
            // Level 0, 2 and 3 get their own labels; any other value, including 1, gets the
            // diamond label.
            if(Integer.parseInt(bean.level)==0){
                levelText.setText("普通会员");
            }else if(Integer.parseInt(bean.level)==2){
                levelText.setText("白银会员");
            }else if(Integer.parseInt(bean.level)==3){
                levelText.setText("黄金会员");
            }else{
                levelText.setText("钻石会员");
            }
            // Points pick the next target: below 5000 aims at 5000 (silver), 5000 to 14999 at
            // 15000 (gold), and 15000 and up at 38000 (diamond). Points past 38000 count as 38000,
            // so nothing is left to gain and the bar stays within its track.
            if(5000>Integer.parseInt(bean.points)){
                point.setText(bean.points+"/5000");
                // Example: 3200 points gives 5000 - 3200 = 1800 left to reach silver.
                int i =5000- Integer.parseInt(bean.points);
                lvadd.setText("还差"+i+"点成长值升级至白银级会员");
                ViewGroup.LayoutParams params = Short.getLayoutParams();
                // Multiplying before dividing keeps integer precision. Example: a 600 px track
                // with 2500 points gives 600*2500/5000 = 300 px. Long.getWidth() is 0 before
                // layout, so the fill is then 0 wide.
                params.width = Long.getWidth()*Integer.parseInt(bean.points)/5000;
                Short.setLayoutParams(params);
            }else if(Integer.parseInt(bean.points)>=5000&&Integer.parseInt(bean.points)<15000){
                point.setText(bean.points+"/15000");
                int i =15000- Integer.parseInt(bean.points);
                lvadd.setText("还差"+i+"点成长值升级至黄金级会员");
                ViewGroup.LayoutParams params = Short.getLayoutParams();
                // Example: a 600 px track with 10000 points gives 600*10000/15000 = 400 px.
                params.width = Long.getWidth()*Integer.parseInt(bean.points)/15000;
                Short.setLayoutParams(params);
            }else{
                point.setText(bean.points+"/38000");
                // Example: 20000 points leaves 18000; 50000 points is clamped to 38000 and leaves
                // 0.
                int i =38000- Math.min(Integer.parseInt(bean.points),38000);
                lvadd.setText("还差"+i+"点成长值升级至钻石级会员");
                ViewGroup.LayoutParams params = Short.getLayoutParams();
                params.width = Long.getWidth()*Math.min(Integer.parseInt(bean.points),38000)/38000;
                Short.setLayoutParams(params);
            }
        }
    }
    /**
     * POSTs for the user profile with the stored token in the x-token header. A new RequestQueue
     * is created on every call and stopped once its reply is handled.
     */
    private void gettagjson() {
        // uriAPI is also the key used to look up the cached reply in the error listener.
        final String uriAPI = getString(R.string.url) + "/api/app/user/user_get";
        final RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // A parse or display error is only logged, so the dialog stays up on
                            // that path.
                            JSONObject jsonObject = new JSONObject(s);
                            bean = UserParser.getUserinfo(jsonObject);
                            setdate(bean);
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.e("......", e.toString());
                        }
                        // Stopping the queue ends its dispatcher threads, since a new queue is
                        // made per call.
                        mQueue.stop();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // fall back to the cached response when the request fails
                        if(mQueue.getCache().get(uriAPI)!=null){
                            String str = null;
                            try {
                                // Cache entry bytes are decoded with the platform default charset
                                // before JSON parsing.
                                str = new String(mQueue.getCache().get(uriAPI).data);
                                JSONObject jsonObject = new JSONObject(str);
                                try {
                                    bean = UserParser.getUserinfo(jsonObject);
                                    setdate(bean);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Log.e("......", e.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }else{
                            // The toast uses the dialog's context instead of getActivity(), so it
                            // still has a context to show in.
                            dialog.dismiss();
                            Toast.makeText(dialog.getContext(),"网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
                        }
                        mQueue.stop();
                        Log.e("TAG", volleyError.getMessage(), volleyError);
                    }

                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // The header reads the Token field when Volley builds the request, not when
                // gettagjson is called.
                map.put("x-token", Token);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }





    @Override
    public void onResume() {
        super.onResume();
        UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        if(!Token.equals("Yes")&&!Token.equals("")){
            gettagjson();
            // THREAD_POOL_EXECUTOR lets the three count tasks run in parallel instead of one after
            // another on AsyncTask's default serial executor.
            new getcars().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new getlist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new getcart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop reaching a fragment with no
        // view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts to micro_broker_get in the background, then re-enables the broker row and opens
     * MicroBrokenActivity with "type" set to "no" when the status is 0 and "yes" otherwise.
     */
    private class getUrlbean extends AsyncTask<Void,Void,Void>{



        @Override
        protected void onPostExecute(Void aVoid) {
            weike.setEnabled(true);
           // micro_brokerBean keeps any earlier value when doInBackground got no stream.
           if (micro_brokerBean.status==0){
               Intent intent = new Intent(getActivity(),MicroBrokenActivity.class);
               intent.putExtra("type","no");
               startActivity(intent);
           }else{
               Intent intent = new Intent(getActivity(),MicroBrokenActivity.class);
               intent.putExtra("type","yes");
               startActivity(intent);
           }


        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/micro_broker_get";
            InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
            if(inputStream!=null){
                micro_brokerBean= Micro_brokerParser.getbean(inputStream);
            }

            return null;
        }
    }

    /**
     * Fetches the favourite products and shows how many there are.
     */
    private class getcars extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            // A null list, from no stream or a failed parse, leaves the previous count label in
            // place.
            if (beans!=null) {
                favoriteCount.setText(beans.size() + "");
            }



        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/product_favorite_ext_get_all";
            InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
            if(inputStream!=null){
                beans= FavoriteCarParser.getFavorite(inputStream);
            }

            return null;
        }
    }

    /**
     * Fetches the favourite dealers and shows how many there are; it uses the same parser class as
     * getcars with its dealer method.
     */
    private class getlist extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            if (dealerBeans!=null){
                dealerCount.setText(dealerBeans.size() + "");}


        }

        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/dealer_favorite_ext_get_all";
            InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
            if(inputStream!=null){
                dealerBeans= FavoriteCarParser.getFavoriteDealer(inputStream);
            }
            return null;
        }
    }
    /**
     * Fetches the cart items and shows how many there are; a null result leaves the label
     * unchanged.
     */
    private class getcart extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            if (arrayList!=null) {
                cartCount.setText(arrayList.size() + "");
            }

        }
        @Override
        protected Void doInBackground(Void... voids) {
            String str = getString(R.string.url)+"/api/app/mall/cart_ext_get_all";
            InputStream inputStream = HttpPostGet.PostUser(str, Token);
            if(inputStream!=null){
                arrayList= ShoppingCartParser.getlist(inputStream);
            }
            return null;
        }
    }

    /**
     * Routes a row click by view id; an id not listed here does nothing.
     */
    private class myOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.weike:
                    Intent brokerIntent = new Intent(getActivity(),MicroBrokenActivity.class);
                    startActivity(brokerIntent);
                    break;
                case R.id.myorder:
                    Intent orderIntent = new Intent(getActivity(),MyOrderActivity.class);
                    startActivity(orderIntent);
                    break;
                case R.id.shopingBtn:
                    Intent cartIntent = new Intent(getActivity(),ShopingCartActivity.class);
                    startActivity(cartIntent);
                    break;
                case R.id.VIP:
                    Intent vipIntent = new Intent(getActivity(),VIPActivity.class);
                    startActivity(vipIntent);
                    break;
                case R.id.favorite:
                    Intent favoriteIntent = new Intent(getActivity(),FavoriteActivity.class);
                    // FavoriteActivity is opened by two rows, told apart by the "tag" extra: "far"
                    // here and "farf" for the fjx row.
                    favoriteIntent.putExtra("tag","far");
                    startActivity(favoriteIntent);
                    break;
                case R.id.about:
                    Intent aboutIntent = new Intent(getActivity(),AboutOrHelpActivity.class);
                    startActivity(aboutIntent);
                    break;
                case R.id.myfuwu:
                    Intent serviceIntent = new Intent(getActivity(),MyServiceActivity.class);
                    startActivity(serviceIntent);
                    break;
                case R.id.sub_content:
                    Intent intent =new Intent(getActivity(),UserDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // bean is null if no profile has been parsed yet, and it is passed through as
                    // null.
                    bundle.putSerializable("userdetail",bean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.fjx:
                    Intent dealerIntent = new Intent(getActivity(),FavoriteActivity.class);
                    dealerIntent.putExtra("tag","farf");
                    startActivity(dealerIntent);
                    break;
            }
        }
    }

    /**
     * EventBus calls methods with this name on the main thread, so gettagjson can touch views from
     * here. Only the "update" message reloads the profile, and the loading dialog is not shown
     * again for that reload.
     */
    public void onEventMainThread(firstEvent event){
        String msg = event.getMsg();
        if("update".equals(msg)){
            gettagjson();
        }
    }

}
