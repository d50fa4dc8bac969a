/*
 * Shows one favourited dealer on an AMap map and starts driving directions to it. onCreate reads
 * the dealer's coordinates from the FavoriteDealerBean in the intent and converts them with
 * bd_decrypt into the Gaodelat/Gaodelng pair used for the marker and camera. It also reads the
 * user's own position from the "Location" preferences. The navigation button converts that
 * position with bd_encrypt and opens Baidu Maps if it is installed, otherwise it falls back to the
 * AMap app. The MapView gets onCreate, onResume, onPause and onDestroy from the matching activity
 * callbacks.
 */
package cn.com.dalretix.forland.favorite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.AMapUtil;
import cn.com.dalretix.forland.Model.FavoriteDealerBean;
import cn.com.dalretix.forland.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.io.File;
import java.net.URISyntaxException;

public class MapFarActivity extends Activity implements AMap.OnMarkerClickListener{
    /**
     * Equals about 52.36; both conversions scale their small trigonometric corrections by it.
     */
    double x_pi = Math.PI * 3000.0 / 180.0;
    Double baiduLat,baidulng,Gaodelat,Gaodelng;

    String lat1 ;
    String lng1;
    private SharedPreferences location;
    private FavoriteDealerBean bean;
    /**
     * Stay 0 when the bean's coordinate strings are empty.
     */
    private double lat = 0,lng = 0;
    private TextView title;
    private ImageView back;
    private AMap amap;
    private MapView mapView;
    private LatLonPoint latLonPoint;
    private ImageButton button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map);
        mapView = (MapView) findViewById(R.id.map);
        location = getSharedPreferences("Location",MODE_PRIVATE);
        // Kept as strings and parsed only when navigation starts; with no saved position both are
        // "0.00".
        lat1 = location.getString("lat","0.00");
        lng1 = location.getString("lng","0.00");
        // The map view must receive onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        if (amap == null){
            amap = mapView.getMap();
        }
        // The intent must carry the dealer under the "Map" key. A non-empty coordinate string that
        // is not a number makes parseDouble throw.
        bean = (FavoriteDealerBean) getIntent().getSerializableExtra("Map");
        if (!bean.dealer_longitude.equals("")){
            lng = Double.parseDouble(bean.dealer_longitude);
        }
        if (!bean.dealer_latitude.equals("")){
            lat = Double.parseDouble(bean.dealer_latitude);
        }
        // Fills Gaodelat/Gaodelng, which the marker and camera below and openGaoDeMap use; the
        // Baidu route keeps the unconverted lat/lng.
        bd_decrypt(lat,lng);
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("地图");
        LatLng dealerLatLng = new LatLng(Gaodelat, Gaodelng);
        latLonPoint = new LatLonPoint(Gaodelat, Gaodelng);
        Marker regeoMarker = amap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.image_listdetail_location)));
        // The marker is added without a position and placed afterwards from latLonPoint, the same
        // converted point the camera centres on.
        regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
        amap.moveCamera(CameraUpdateFactory.changeLatLng(dealerLatLng));
        amap.moveCamera(CameraUpdateFactory.zoomTo(16));//设置地图缩放级别
        button = (ImageButton) findViewById(R.id.daohang);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opnebaidu();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click unconsumed, so the map's default marker behaviour
        // applies.
        return false;
    }

    private void opnebaidu() {
        // bd_encrypt writes baiduLat and baidulng, which the origin part of the URI reads next, so
        // this call must come first.
        bd_encrypt(Double.parseDouble(lat1), Double.parseDouble(lng1));
        String lac = ("intent://map/direction?" +
                "origin=latlng:"+baiduLat+","+baidulng+"|name:我家&" +        //起点
                "destination="+lat+","+lng+"&" +    //终点
                "mode=driving&" +           //导航路线方式
                "src=yourCompanyName|yourAppName#Intent;" +
                "scheme=bdapp;package=com.baidu.BaiduMap;end");
        try {
            //启动百度地图客户端
            Intent intent = Intent.getIntent(lac);
            if (isInstallByread("com.baidu.BaiduMap")) {
                startActivity(intent); //启动调用
                Log.e("GasStation", "百度地图客户端已经安装");
            } else {
                Log.e("GasStation", "没有安装百度地图客户端");
                openGaoDeMap();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 高德转百度经纬度
     * @param gg_lat
     * @param gg_lon 注意，要按照lat,lng(纬度、经度)顺序传参
     */
    void bd_encrypt(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat, z, theta;
        // Trace for input (0, 0): x = y = 0, so z = 0 and theta = 0.000003. That gives baidulng =
        // 0.0065 and baiduLat = 0.006, so an unsaved "0.00" position becomes an origin of (0.006,
        // 0.0065).
        z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        baidulng = z * Math.cos(theta) + 0.0065;
        baiduLat = z * Math.sin(theta) + 0.006;
    }
    void bd_decrypt(double bd_lat, double bd_lon) {
        // Reverses bd_encrypt by removing the offsets and then correcting the radius and angle the
        // opposite way. Trace for (0, 0), the value used when the bean's strings are empty: x =
        // -0.0065, y = -0.006, z ≈ 0.008852 and theta ≈ -2.396. That gives Gaodelng ≈ -0.0065 and
        // Gaodelat ≈ -0.006.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006, z, theta;
        z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        Gaodelng = z * Math.cos(theta);
        Gaodelat= z * Math.sin(theta);
    }

    private void openGaoDeMap() {
        try {
            // Uses the converted Gaodelat/Gaodelng. If the AMap app is not installed either, only
            // a log line is written and no navigation starts.
            String pc = "androidamap://navi?sourceApplication=appname&poiname=" + "fangheng" + "&lat=" + Gaodelat + "&lon=" + Gaodelng + "&dev=1&style=2";
            Intent intent = Intent.getIntent(pc);
            if(isInstallByread("com.autonavi.minimap")){
                startActivity(intent); //启动调用
                Log.e("GasStation", "高德地图客户端已经安装");
            }else{
                Log.e("GasStation", "高德安装百度地图客户端");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }
    /**
     * A package counts as installed when the package manager knows it.
     */
    private boolean isInstallByread(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
