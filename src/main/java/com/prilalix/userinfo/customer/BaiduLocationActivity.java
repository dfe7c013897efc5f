/*
 * Shows a point on a Baidu map and, unless opened for preview, lets the user send it as a chat
 * location. initData takes the point from a LocationMessage in the intent or, failing that, from
 * LocationHelper's last fix. It centres the map and the my-location layer on that point and shows
 * its address. Pressing OK wraps the same values, with the accuracy radius as a text extra, into a
 * new LocationMessage. That message goes to the callback held by RongProviderManager, and the
 * screen closes. The MapView's pause, resume and destroy are forwarded from the activity's own.
 */
package com.prilalix.userinfo.customer;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.location.LocationHelper;
import com.prilalix.common.util.CommonUtils;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/**
 *
 * 聊天位置信息的获取
 *
 */
public class BaiduLocationActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapLongClickListener {


    private MapView mapView;
    private BaiduMap baiduMap;

    private TextView addressView;
    private Button okButton;
    private LocationMessage locationMessage;
    private String commType;
    private double latitude = 0;
    private double longitude = 0;
    private String address = "";
    private BitmapDescriptor marker;

    private float radius = 0;

    private void sendLocation() {

        // The static image URL puts longitude before latitude in both center and markers, the
        // reverse order of LocationMessage.obtain below.
        Uri imgUri = Uri.parse("http://api.map.baidu.com/staticimage?center=" + longitude + "," + latitude + "&width=400&height=300&zoom=11&markers=" + longitude + "," + latitude + "&markerStyles=m,A");

        locationMessage = LocationMessage.obtain(latitude, longitude, address, imgUri);
        // The radius travels as text, e.g. 35.0f becomes "35.0", which initData parses back when
        // this message is later opened for preview.
        locationMessage.setExtra(radius + "");
        if (locationMessage != null) {
            RongProviderManager.getInstance().getLocationCallback().onSuccess(locationMessage);
            // The callback is cleared after its single use so it is not held past this screen.
            RongProviderManager.getInstance().setLocationCallback((RongIM.LocationProvider.LocationCallback) null);
            finish();
        } else
            addressView.setText("定位失败，请检查网络连接或者查看位置权限是否打开");

    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.app_customer_map);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    @Override
    public void initView() {

        setupActionBar();

        commType = getIntent().getStringExtra("comtype");

        addressView = (TextView) findViewById(R.id.tv_address);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.bmapView);
        // "preview" hides OK; INVISIBLE rather than GONE keeps the button's space in the layout.
        if ("preview".equals(commType))
            okButton.setVisibility(View.INVISIBLE);
        else
            okButton.setVisibility(View.VISIBLE);


    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("location"))
            locationMessage = getIntent().getParcelableExtra("location");
        // A location passed in the intent takes priority; only without one is the user's own last
        // known position shown.
        if (locationMessage == null) {
            BDLocation location = LocationHelper.getInstance().getLastLocation();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            radius = location.getRadius();
            address = location.getAddrStr();
            CommonUtils.logMessage("latitude:" + latitude);
            CommonUtils.logMessage("longitude:" + longitude);
            CommonUtils.logMessage("address:" + address);
            CommonUtils.logMessage("radius:" + radius);
        } else {
            latitude = locationMessage.getLat();
            longitude = locationMessage.getLng();
            address = locationMessage.getPoi();
            String sradius = locationMessage.getExtra();
            // A missing or empty extra leaves radius at its initial 0.
            if (sradius != null && !"".equals(sradius))
                radius = Float.parseFloat(sradius);
            CommonUtils.logMessage("latitude:" + latitude);
            CommonUtils.logMessage("longitude:" + longitude);
            CommonUtils.logMessage("address:" + address);
            CommonUtils.logMessage("sradius:" + sradius);
            CommonUtils.logMessage("radius:" + radius);

        }

        // Relies on initView having already found mapView and addressView.
        baiduMap = mapView.getMap();
        baiduMap.setOnMapLongClickListener(this);

        baiduMap.setMyLocationEnabled(true);
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(radius)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(latitude)
                .longitude(longitude).build();
        // 设置定位数据
        baiduMap.setMyLocationData(locData);
        // 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）

        marker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_geo);
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // Moves the camera to the same point given to the location layer, with animation.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        baiduMap.animateMapStatus(u);
        addressView.setText(address);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                sendLocation();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
//在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        // The layout contains the MapView, so the SDK has to be initialized before this inflation.
        setContentView(R.layout.activity_location);
    }
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        baiduMap.setMyLocationEnabled(false);
// activity 销毁时同时销毁地图控件
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
    @Override
    public void onPause() {
        // MapView needs its own pause and resume calls alongside the activity's, and the analytics
        // session is closed or opened with them.
        mapView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
