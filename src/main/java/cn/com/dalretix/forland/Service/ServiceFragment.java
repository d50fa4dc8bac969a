/*
 * Hosts the service tab, with two entries that open free test drive or one-key warranty screens
 * for a logged-in user, and a one-shot AMap location lookup. onCreateView opens the LocationTest
 * preferences before location() starts the client, because the listener writes city and province
 * into them. Both click handlers reread Token from the UserToken preferences on every tap; an
 * empty value or the default Yes sends the user to WXEntryActivity instead. The stored city and
 * province are what SelectServiceActivity reads later.
 */
package cn.com.dalretix.forland.Service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.dalretix.forland.R;
import cn.com.dalretix.forland.wxapi.WXEntryActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class ServiceFragment extends Fragment {

    private View rootView;

    private LinearLayout Onekey;
    //权限登录
    private SharedPreferences UserToken;

    private String Token;

    private LinearLayout free;

    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Same LocationTest file that SelectServiceActivity reads its city and province from.
     */
    private SharedPreferences location;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Must be assigned before location() runs, since the location callback writes through this
        // field.
        location=getActivity().getSharedPreferences("LocationTest",Context.MODE_PRIVATE);

        location();

        rootView=inflater.inflate(R.layout.layout_servicefragment, container,false);

        findbyid();

        return  rootView;
    }

    private void findbyid()
    {
        free=(LinearLayout)rootView.findViewById(R.id.free);

        free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserToken=getActivity().getSharedPreferences("UserToken",Context.MODE_PRIVATE);

                // Yes is the default when no token was ever saved, and it counts as logged out
                // just like an empty string.
                Token=UserToken.getString("Token","Yes");

                if (Token.equals("")||Token.equals("Yes"))
                {
                    Intent intent=new Intent(getActivity(),WXEntryActivity.class);

                    startActivity(intent);

                    // No enter animation, with push_bottom1_in as the exit animation of the
                    // current screen.
                    getActivity().overridePendingTransition(0,R.anim.push_bottom1_in);
                }
                else
                    {

                    Intent intent=new Intent(getActivity(),FreeTestDriveActivity.class);

                    startActivity(intent);
                }
            }
        });

        Onekey=(LinearLayout)rootView.findViewById(R.id.OneKey);

        // Same login gate as the free entry; only the target activity differs.
        Onekey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserToken=getActivity().getSharedPreferences("UserToken",Context.MODE_PRIVATE);

                Token=UserToken.getString("Token","Yes");

                if (Token.equals("")||Token.equals("Yes"))
                {
                    Intent intent=new Intent(getActivity(),WXEntryActivity.class);

                    startActivity(intent);

                    getActivity().overridePendingTransition(0,R.anim.push_bottom1_in);
                }
                else
                {

                    Intent intent=new Intent(getActivity(),OnekeywarrantyActivity.class);

                    startActivity(intent);
            }
            }
        });
    }
    /**
     * Asks for a single high-accuracy fix with address lookup, which getCity and getProvince
     * depend on; with once-location set, the client stops after one result, so the 2000 ms
     * interval does not produce repeated updates.
     */
    private void  location()
    {
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置不强制刷新WIFI
        mLocationOption.setWifiActiveScan(false);
        //设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //启动定位
        mLocationClient.startLocation();
    }
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 with a city and a province means a usable fix. Otherwise it is only
                // logged and nothing is stored. A null result is ignored.
                if (amapLocation.getErrorCode() == 0 && !TextUtils.isEmpty(amapLocation.getCity())
                        && !TextUtils.isEmpty(amapLocation.getProvince())) {
                    //获取当前定位结果来源
                    amapLocation.getLocationType();
                    // commit writes synchronously, so the values are saved before the callback
                    // returns.
                    SharedPreferences.Editor editor= location.edit();
                    // Drops the last character of city and province, e.g. 北京市 becomes 北京, which
                    // SelectServiceActivity then sends as is.
                    editor.putString("city",amapLocation.getCity().substring(0,amapLocation.getCity().length()-1));
                    // Same trimming for the province, e.g. 广东省 becomes 广东.
                    editor.putString("Provice",amapLocation.getProvince().substring(0,amapLocation.getProvince().length()-1));
                    editor.commit();
                }else {
                    Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
    /**
     * Only calls through to the superclass; location is started once from onCreateView rather than
     * on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only calls through to the superclass; the location client is left as it is.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
