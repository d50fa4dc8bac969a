/*
 * Shows a two-tab screen that swaps two child fragments inside R.id.framelayout, under a
 * province/city header read from the "Location" SharedPreferences. Taps on the tab headers and
 * firstEvent messages from EventBus take the same path: they recolour the tab labels and
 * underlines, show the chosen child (adding it on first use) and hide the other. The starting tab
 * comes from the "type" argument. EventBus registration in onCreateView is undone in
 * onDestroyView. An AMap one-shot location request can store the city and coordinates in the same
 * preferences and update the header.
 */
package cn.com.dalretix.forland.service_provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.CarsBean;
import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.mall.CarListAdapter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ServiceProvidersFragment extends Fragment implements IWXAPIEventHandler {

    /**
     * Clickable containers of the two tab headers; FindbyId gives each its own myOnclickListener,
     * which tells them apart by view id.
     */
    private RelativeLayout RJJS;
    private RelativeLayout RFWS;
    /**
     * Both child fragments are created once with this fragment and reused when its view is
     * rebuilt; isAdded() decides whether a switch adds a child or just shows it.
     */
    private Fragment fuwu = new FuWuShangFragment();
    private Fragment JingXiaoShang = new JingXiaoShangFragment();
    private LinearLayout all;
    private TextView textView_fws;
    private TextView textView_jjs;
    private TextView line_fws;
    private TextView line_jjs;
    private TextView textView_sheng;
    private TextView textView_shi;
    private popwindow_location popWindow;
    /**
     * Preferences file "Location": the header reads the keys "Provice" and "city", and the
     * location listener writes "city", "lng" and "lat".
     */
    private SharedPreferences location;
    private ListView carListView;

    private CarListAdapter adapter;
    private View rootView;
    private ArrayList<CarsBean> beans;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering here is balanced by the unregister in onDestroyView, so each rebuilt view
        // registers once and unregisters once.
        if (getActivity() != null) {
            EventBus.getDefault().register(this);
            rootView = inflater.inflate(R.layout.layout_service_providersfragment, container, false);
            location = getActivity().getSharedPreferences("Location", Context.MODE_PRIVATE);
        }
        // Views must be bound before the header text and tab colours are set below.
        FindbyId();
        // The header starts from the last saved province and city; a key that was never written
        // shows as an empty string.
        textView_sheng.setText(location.getString("Provice", ""));
        textView_shi.setText(location.getString("city", ""));
        Bundle b = getArguments();
        if (b != null) {
            type = b.getString("type");
        }
        // Only the exact value "jingxiao" selects the JingXiaoShang tab here; any other string,
        // including the field default "jingxiaos", falls to the fuwu branch.
        if (type.equals("jingxiao")) {
            // The selected tab's label and underline take titlered, while the other label turns
            // fontgray and its underline white; the same four steps recur in every switch path, so
            // change them together to keep the tabs consistent.
            textView_jjs.setTextColor(Color.parseColor(getString(R.color.titlered)));
            line_jjs.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
            textView_fws.setTextColor(Color.parseColor(getString(R.color.fontgray)));
            line_fws.setBackgroundColor(Color.parseColor("#ffffff"));
            // The child is added once, by the first view; a view made again keeps the children
            // already added, and later switches only show or hide the same instances, so each
            // child keeps its state.
            if (!JingXiaoShang.isAdded()) {
                getChildFragmentManager().beginTransaction().add(R.id.framelayout, JingXiaoShang).commit();
            }
        } else {
            textView_fws.setTextColor(Color.parseColor(getString(R.color.titlered)));
            line_fws.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
            textView_jjs.setTextColor(Color.parseColor(getString(R.color.fontgray)));
            line_jjs.setBackgroundColor(Color.parseColor("#ffffff"));
            if (!fuwu.isAdded()) {
                getChildFragmentManager().beginTransaction().add(R.id.framelayout, fuwu).commit();
            }
        }

        return rootView;
    }


    /**
     * Looks up the header views in rootView and wires the two tab containers and the location area
     * (allloca) to separate myOnclickListener instances; it needs rootView already inflated.
     */
    private void FindbyId() {
        RJJS = (RelativeLayout) rootView.findViewById(R.id.Jss);
        RFWS = (RelativeLayout) rootView.findViewById(R.id.fws);
        textView_fws = (TextView) rootView.findViewById(R.id.tetx_fws);
        textView_jjs = (TextView) rootView.findViewById(R.id.text_jss);
        line_fws = (TextView) rootView.findViewById(R.id.line_fws);
        line_jjs = (TextView) rootView.findViewById(R.id.line_jss);
        RJJS.setOnClickListener(new myOnclickListener());
        RFWS.setOnClickListener(new myOnclickListener());

        textView_sheng = (TextView) rootView.findViewById(R.id.sheng);
        textView_shi = (TextView) rootView.findViewById(R.id.shi);

        all = (LinearLayout) rootView.findViewById(R.id.allloca);
        all.setOnClickListener(new myOnclickListener());
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {

        super.onResume();

    }

    SweetAlertDialog dialog;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Sets up an AMap client for a single high-accuracy fix with address lookup, with Wi-Fi active
     * scan and mock locations turned off; the result is delivered to mLocationListener.
     */
    private void location() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //返回地址信息
        mLocationOption.setNeedAddress(true);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(false);
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);

        // 启动定位
        mLocationClient.startLocation();
    }

    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Error code 0 means success; any other code is only logged, leaving the preferences
            // and header unchanged.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    amapLocation.getLocationType();//可在其中解析amapLocation获取相应内容。
                    SharedPreferences.Editor editor = location.edit();
                    // The last character of the city name is dropped before saving and display, so
                    // a 4-character name keeps its first 3; the province is trimmed the same way
                    // but only shown, never saved, so "Provice" keeps its old value.
                    editor.putString("city", amapLocation.getCity().substring(0, amapLocation.getCity().length() - 1));
                    editor.putString("lng", "" + amapLocation.getLongitude());
                    editor.putString("lat", "" + amapLocation.getLatitude());
                    // commit() writes to disk before returning, so the stored values persist even
                    // if the process ends soon after.
                    editor.commit();
                    textView_sheng.setText(amapLocation.getProvince().substring(0, amapLocation.getProvince().length() - 1));
                    textView_shi.setText(amapLocation.getCity().substring(0, amapLocation.getCity().length() - 1));
                } else {
                    Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }

    };

    /**
     * Name of the selected tab as set by events; onCreateView overwrites it with the "type"
     * argument when arguments exist.
     */
    String type = "jingxiaos";

    /**
     * EventBus calls this on the main thread for each posted firstEvent, because of the
     * onEventMainThread name, so views can be touched directly. "jingxiaos" and "fuwus" switch
     * tabs like the header taps and also record type; "Location" and "Flocaton" both reload the
     * header from preferences; other messages change nothing.
     */
    public void onEventMainThread(firstEvent event) {

        if ("jingxiaos".equals(event.getMsg())) {
            type = "jingxiaos";
            textView_jjs.setTextColor(Color.parseColor(getString(R.color.titlered)));
            line_jjs.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
            textView_fws.setTextColor(Color.parseColor(getString(R.color.fontgray)));
            line_fws.setBackgroundColor(Color.parseColor("#ffffff"));
            // Show and hide go in separate transactions; the chosen child is shown or added before
            // the other one is hidden.
            if (JingXiaoShang.isAdded()) {
                getChildFragmentManager().beginTransaction().show(JingXiaoShang).commit();
            } else {
                getChildFragmentManager().beginTransaction().add(R.id.framelayout, JingXiaoShang).commit();
            }
            if (fuwu.isAdded()) {
                getChildFragmentManager().beginTransaction().hide(fuwu).commit();
            }
        }
        if ("fuwus".equals(event.getMsg())) {
            type = "fuwus";
            textView_fws.setTextColor(Color.parseColor(getString(R.color.titlered)));
            line_fws.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
            textView_jjs.setTextColor(Color.parseColor(getString(R.color.fontgray)));
            line_jjs.setBackgroundColor(Color.parseColor("#ffffff"));
            if (JingXiaoShang.isAdded()) {
                getChildFragmentManager().beginTransaction().hide(JingXiaoShang).commit();
            }
            if (fuwu.isAdded()) {
                getChildFragmentManager().beginTransaction().show(fuwu).commit();
            } else {
                getChildFragmentManager().beginTransaction().add(R.id.framelayout, fuwu).commit();
            }
        }
        if ("Location".equals(event.getMsg())) {
            textView_sheng.setText(location.getString("Provice", ""));
            textView_shi.setText(location.getString("city", ""));
        }
        if ("Flocaton".equals(event.getMsg())) {
            textView_sheng.setText(location.getString("Provice", ""));
            textView_shi.setText(location.getString("city", ""));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering when the view is torn down stops later events from reaching the discarded
        // view fields.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles taps on the two tab headers and the location area by view id; the tab cases mirror
     * the event handler but leave type unchanged.
     */
    private class myOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.Jss:
                    textView_jjs.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    line_jjs.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    textView_fws.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_fws.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (JingXiaoShang.isAdded()) {
                        getChildFragmentManager().beginTransaction().show(JingXiaoShang).commit();
                    } else {
                        getChildFragmentManager().beginTransaction().add(R.id.framelayout, JingXiaoShang).commit();
                    }
                    if (fuwu.isAdded()) {
                        getChildFragmentManager().beginTransaction().hide(fuwu).commit();
                    }
                    break;
                case R.id.fws:
                    textView_fws.setTextColor(Color.parseColor(getString(R.color.titlered)));
                    line_fws.setBackgroundColor(Color.parseColor(getString(R.color.titlered)));
                    textView_jjs.setTextColor(Color.parseColor(getString(R.color.fontgray)));
                    line_jjs.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (JingXiaoShang.isAdded()) {
                        getChildFragmentManager().beginTransaction().hide(JingXiaoShang).commit();
                    }
                    if (fuwu.isAdded()) {
                        getChildFragmentManager().beginTransaction().show(fuwu).commit();
                    } else {
                        getChildFragmentManager().beginTransaction().add(R.id.framelayout, fuwu).commit();
                    }
                    break;

                case R.id.allloca:
                    // A new location popup is built on each tap and dropped below the province
                    // label.
                    popWindow = new popwindow_location(getActivity());
                    popWindow.showAsDropDown(textView_sheng);
                    break;
            }
        }
    }
}
