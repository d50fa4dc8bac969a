/*
 * Shows one place on a map and offers navigation to it. onCreate reads a "tag" extra to decide
 * whether the "location" extra is a dealer, a favorite dealer or a service provider. It parses
 * that bean's coordinates, passes them through bd_decrypt and puts a titled marker at the result.
 * The locate button drops a marker at the user position saved in the "Location" preferences. The
 * navigate button runs that position through bd_encrypt and hands it, with the raw target strings,
 * to the com.baidu.BaiduMap app, or sends the decrypted target to the AMap app when that package
 * is absent. bd_encrypt and bd_decrypt share x_pi and write their results into fields instead of
 * returning them.
 */
package cn.com.dalretix.forland.service_provider;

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
import cn.com.dalretix.forland.Model.DealerBean;
import cn.com.dalretix.forland.Model.FavoriteDealerBean;
import cn.com.dalretix.forland.Model.SrviceProvideBean;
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

public class MapActivity extends Activity implements
        AMap.OnMarkerClickListener {
    private MapView mapView;
    private AMap amap;
    private ImageView back;
    private ImageButton locat,button;
    private LatLonPoint latLonPoint;
    private LatLonPoint latLonPointme;
    private SharedPreferences location;
    private SrviceProvideBean bean;
    private DealerBean dealerBean;
    private FavoriteDealerBean favoriteBean;
    private TextView title;
    /**
     * These stay 0 when the bean's coordinates are empty or fail to parse.
     */
    private double lat=0;
    private  double lng=0;
    private String tag;
    String lat1,lng1;
    /**
     * latt and lngg keep the bean's raw strings for the Baidu destination; titlecar becomes the
     * marker title.
     */
    String latt,lngg,titlecar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map);
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        amap = mapView.getMap();
        Intent intent=getIntent();
        tag=intent.getStringExtra("tag");
        location=getSharedPreferences("Location",MODE_PRIVATE);
        // Stored as strings, with "0.00" used when nothing has been saved. smallporint and
        // opnebaidu parse them again on each tap.
        lat1=location.getString("lat","0.00");
        lng1=location.getString("lng","0.00");
        // equals is called on tag, so the "tag" extra must be present. Any value other than
        // "Dealer" or "DealerF" falls through to the service provider branch.
        if(tag.equals("Dealer")){
            dealerBean= (DealerBean) intent.getSerializableExtra("location");
            titlecar=dealerBean.name;
            if(!dealerBean.longitude.equals("")){
                try{
                    lng = Double.parseDouble(dealerBean.longitude);
                    lngg=dealerBean.longitude;
                }
                catch (Exception e){

                }
            }
            if(!dealerBean.longitude.equals("")){
                try{
                    lat = Double.parseDouble(dealerBean.latitude);
                    latt=dealerBean.latitude;
                }
                catch (Exception e){

                }
            }
        }
       else if(tag.equals("DealerF")){
            favoriteBean= (FavoriteDealerBean) intent.getSerializableExtra("location");
            titlecar=favoriteBean.dealer_name;
            // An empty string skips the parse and leaves lng or lat at 0.
            if(!favoriteBean.dealer_longitude.equals("")){
                lng = Double.parseDouble(favoriteBean.dealer_longitude);
                lngg=favoriteBean.dealer_longitude;
            }
            if(!favoriteBean.dealer_latitude.equals("")){
                lat = Double.parseDouble(favoriteBean.dealer_latitude);
                latt=favoriteBean.dealer_latitude;
            }
        }
        else {
            bean= (SrviceProvideBean) intent.getSerializableExtra("location");
            titlecar=bean.name;
            // One try covers both parses, so if latitude fails, longitude is never parsed and
            // stays 0.
            try{
                lat =Double.parseDouble(bean.latitude);
                lng=Double.parseDouble(bean.longitude);
            }
            catch (Exception e){

            }
            // The raw strings are copied even when parsing failed.
            latt=bean.latitude;
            lngg=bean.longitude;
        }
        // Must run before the marker is built. Gaodelat and Gaodelng are boxed Doubles that stay
        // null until this call, and unboxing null in the LatLng constructor would throw.
        bd_decrypt(lat,lng);
        back= (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title= (TextView) findViewById(R.id.title);
        title.setText("地图");
        locat= (ImageButton) findViewById(R.id.dingwei);
        locat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            smallporint();
            }
        });
        button= (ImageButton) findViewById(R.id.daohang);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opnebaidu();
            }
        });
        // The marker and the camera both use the decrypted position, not lat and lng.
        LatLng mHotelLatLng = new LatLng(Gaodelat, Gaodelng);
        latLonPoint=new LatLonPoint(Gaodelat, Gaodelng);
        Marker regeoMarker = amap.addMarker(new MarkerOptions()
                .anchor(1.5f,1.5f)
                .title(titlecar)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mappiont)));
        regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
        regeoMarker.showInfoWindow();// 设置默认显示一个infowinfow
        amap.moveCamera(CameraUpdateFactory.changeLatLng(mHotelLatLng));
        // The camera is centred first and then zoomed to level 16.
        amap.moveCamera(CameraUpdateFactory.zoomTo(16));
    }
    private void smallporint(){
        // Each tap adds a new marker and leaves earlier ones in place. The saved position is used
        // as stored, without bd_decrypt.
        latLonPointme=new LatLonPoint(Double.parseDouble(lat1), Double.parseDouble(lng1));
        LatLng mHotelLatLnga = new LatLng(Double.parseDouble(lat1), Double.parseDouble(lng1));
        Marker regeoMarker = amap.addMarker(new MarkerOptions().anchor(1.5f,1.15f));
        regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPointme));
        amap.moveCamera(CameraUpdateFactory.changeLatLng(mHotelLatLnga));
        amap.moveCamera(CameraUpdateFactory.zoomTo(16));
    }
    // The map view follows the screen's life, as the map SDK requires.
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
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * becomes false.
     */
    private boolean isInstallByread(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    private void opnebaidu() {
        // The user position becomes the origin after bd_encrypt, while the destination uses latt
        // and lngg unconverted.
        bd_encrypt(Double.parseDouble(lat1), Double.parseDouble(lng1));
        String lac = "intent://map/direction?origin=latlng:"+baiduLat+","+baidulng+"|name:我家&" +
                "destination="+latt+","+lngg+"&mode=driving&" +
                "src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

        try {
            // Intent.getIntent parses the intent: URI into an Intent. A malformed string throws
            // URISyntaxException, which is printed, and nothing is launched.
            Intent intent = Intent.getIntent(lac);
            // Installation is judged by the package manager. When it is not found, the AMap
            // client is tried instead.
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
     * About 52.36; it scales a coordinate inside the small sine and cosine corrections below.
     */
    double x_pi = Math.PI * 3000.0 / 180.0;
    Double baiduLat,baidulng,Gaodelat,Gaodelng;
    /**
     * Takes the radius z and angle theta of the point (lon, lat) and nudges them by tiny terms in
     * sin(lat·x_pi) and cos(lon·x_pi). It then converts back and adds 0.0065 to longitude and
     * 0.006 to latitude, writing the results to baidulng and baiduLat.
     */
    void bd_encrypt(double gg_lat, double gg_lon){

        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        baidulng = z * Math.cos(theta) + 0.0065;
        baiduLat = z * Math.sin(theta) + 0.006;
    }
    void bd_decrypt(double bd_lat, double bd_lon){
        // An approximate inverse of bd_encrypt that removes the offsets first and then subtracts
        // the same corrections. For input (0, 0): x is -0.0065 and y is -0.006, z is about 0.00885
        // and theta about -2.3965. That gives Gaodelng about -0.0065 and Gaodelat about -0.0060,
        // so a missing position lands near, not at, 0,0.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        Gaodelng = z * Math.cos(theta);
        Gaodelat = z * Math.sin(theta);
    }
    private void openGaoDeMap() {
        try {
            // The target is the decrypted position computed in onCreate. If the package is not
            // installed, only a log line is written and nothing opens.
            String s = "androidamap://navi?sourceApplication=appname&poiname=fangheng&lat="+Gaodelat+"&lon="
                    +Gaodelng+"&dev=1&style=2";
            Intent intent = Intent.getIntent(s);
            if (isInstallByread("com.autonavi.minimap")) {
                startActivity(intent); //启动调用
                Log.e("GasStation", "高德地图客户端已经安装");
            } else {
                Log.e("GasStation", "高德安装百度地图客户端");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
