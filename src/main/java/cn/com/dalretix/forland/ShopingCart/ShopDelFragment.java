/*
 * Shows the cart lines in a delete-only list. It loads the cart from the server into arrayList,
 * collects lines into shoplist from Clickbox2 events, and on the delete button posts one delete
 * request per collected line, then reloads. getcars and detal both run on
 * AsyncTask.SERIAL_EXECUTOR, so a reload queued after a delete starts only once every delete
 * request has been sent. The EventBus registration made when the view is created is dropped when
 * the view is destroyed, so events arrive only while a view exists.
 */
package cn.com.dalretix.forland.ShopingCart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalretix.forland.CommonControl.HttpPostGet;
import cn.com.dalretix.forland.Model.cart_ext_get_allbean;
import cn.com.dalretix.forland.Parser.ShoppingCartParser;
import cn.com.dalretix.forland.Parser.loginParser;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.mall.EventCenter;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;

public class ShopDelFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private TextView textView;
    private CheckBox checkBox;
    private TextView view;
    private TextView next;
    /**
     * Lines picked for deletion. Only Clickbox2 events fill or empty it, and a successful delete
     * resets it to empty.
     */
    private ArrayList<cart_ext_get_allbean> shoplist;
    private String Token;
    private SharedPreferences UserToken;
    /**
     * Lines from the last successful load; Clickbox2 positions are read as indexes into this list.
     */
    private ArrayList<cart_ext_get_allbean> arrayList;
    private double money=0.00;
    private Boolean Tag=false;
    /**
     * Passed to every adapter built here and never changed; it is the same value the cart activity
     * gives its adapter in delete mode.
     */
    private int TagInt=1;
    private String success;
    private shopdetalAdapter1 adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.layout_shopingcart,container,false);
        EventBus.getDefault().register(this);
        UserToken=getActivity().getSharedPreferences("UserToken",Context.MODE_PRIVATE);
        // Falls back to the literal "Yes" when no token is stored, and that value is then sent
        // with every request.
        Token=UserToken.getString("Token","Yes");
        arrayList=new ArrayList<cart_ext_get_allbean>();
        shoplist=new ArrayList<cart_ext_get_allbean>();
        findbyid();
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing collected, no request is made and only a toast is shown.
                if(shoplist.size()==0){
                    Toast.makeText(getActivity(),"请选择车辆",Toast.LENGTH_SHORT).show();
                }else{
                    new detal().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }

            }
        });
        // This only changes the adapter's flag and does not fill shoplist, so the delete set grows
        // only through Clickbox2 events. The adapter exists only once the first getcars load has
        // finished; before that Tag alone is set, and that load passes it on.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Tag=true;
                    if(adapter!=null){
                        adapter.ShopingCarttag(Tag);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Tag=false;
                    if(adapter!=null){
                        adapter.ShopingCarttag(Tag);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // First load; onResume queues another, and the serial executor runs them one after the
        // other.
        new getcars().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        return rootView;
    }
    private void findbyid(){
        listView=(ListView)rootView.findViewById(R.id.shoplistview);
        textView=(TextView)rootView.findViewById(R.id.money);
        checkBox=(CheckBox)rootView.findViewById(R.id.all_checkbox);
        next=(TextView)rootView.findViewById(R.id.next);
        // Turns the shared cart layout into the delete screen: a red delete button, with the total
        // and its label hidden.
        next.setBackgroundColor(Color.parseColor("#ff0000"));
        next.setText("删除");
        view=(TextView)rootView.findViewById(R.id.all_ss);
        view.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }
    @Override
    public void onResume() {
        super.onResume();
       // Every resume reloads the list from the server, so lines changed elsewhere show up on
       // return.
       new getcars().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Position p adds or removes arrayList[p] in shoplist; removal goes by equals, so only the
     * first matching element is removed.
     */
    public void onEventMainThread(EventCenter.Clickbox2 event){
        int position=event.getInt();
        if(event.isChecked()){
            shoplist.add(arrayList.get(position));
        }else{
            shoplist.remove(arrayList.get(position));
        }
    }
    private class getcars extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String uriAPI = getString(R.string.url) + "/api/app/mall/cart_ext_get_all";
            InputStream inputStream = HttpPostGet.PostUser(uriAPI, Token);
            if (inputStream != null) {
                // Left unchanged when the request returns no stream, so the previous list is shown
                // again.
                arrayList = ShoppingCartParser.getlist(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (arrayList != null) {

                // A fresh adapter each load carries the current Tag, so a select-all state set
                // before the load still reaches the rows.
                adapter = new shopdetalAdapter1(getActivity(), arrayList, Tag,Token,TagInt);
                listView.setAdapter(adapter);
            }
        }
    }
    private class detal extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            InputStream inputStream=null;
            // Only the response of the last delete request is checked
            for(int i=0;i<shoplist.size();i++){
                // One request per collected line, in shoplist order, identified by the line's cart
                // id.
                String uriAPI=getActivity().getString(R.string.url)+"/api/app/mall/cart_delete?id="+shoplist.get(i).cart.id;
                inputStream= HttpPostGet.PostUser(uriAPI,Token);
            }
            if(inputStream!=null){
                success= loginParser.SuccessGetCode(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if("success".equals(success)){
                // The deleted lines leave the delete set, and reloading rebuilds the list from the
                // server after the deletes.
                shoplist=new ArrayList<cart_ext_get_allbean>();
                new getcars().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }
}
