/*
 * Shows the phone's current position on a Baidu map and places a marker there once. initMap starts
 * a LocationClient that requests a fix every second and feeds each result to MyLocationListenner,
 * which updates the blue location layer on every fix. The first fix of a usable type also centres
 * and zooms the map and drops the marker, guarded by isFirstLoc. The lifecycle methods forward
 * resume, pause and destroy to the MapView and start or stop the app-wide location service through
 * MaApplication.
 */
package com.activity.defense;

import android.os.Bundle;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

public class MaMyLocationActivity extends MaBaseActivity {
	// 地图对象
	private BitmapDescriptor m_CurrentMarker;
	private MapView m_mapView;
	private BaiduMap m_BaiduMap;
	private LocationClient m_LocClient; // 定位的客户端

	/**
	 * Registered with the LocationClient in initMap; it reads m_mapView and m_BaiduMap, so it only
	 * acts while those are set.
	 */
	public MyLocationListenner m_myLocationListener = new MyLocationListenner();;

	private MyLocationConfiguration.LocationMode m_CurrentMode;

	private double m_latitude, m_longitude;
	/**
	 * Cleared by the first fix with a usable type, so the camera moves and the marker is added at
	 * most once per activity instance.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MaApplication.initLbs();
		setContentView(R.layout.activity_ma_history_pos);
		/***************界面标题************************/
		setTitle(R.string.my_car_real_time_dynamic);
		setBackButton();
		initMap();
	}

	/**
	 * Sets the marker bitmap and turns on the location layer before the client starts, because
	 * fixes may arrive as soon as start() is called and use both.
	 */
	private void initMap() {
		m_CurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		m_CurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		m_mapView = (MapView) findViewById(R.id.mapView);
		m_BaiduMap = m_mapView.getMap();
		m_BaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		m_LocClient = new LocationClient(this);

		m_LocClient.registerLocationListener(m_myLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll"); // 设置定位结果类型
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		m_LocClient.setLocOption(option);
		m_LocClient.start();
	}

	
	/**
	 * Adds a static marker; it does not follow later fixes, which only move the location layer.
	 */
	private void overlay(LatLng point, BitmapDescriptor bitmap, BaiduMap baiduMap) {
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		baiduMap.addOverlay(option);
	}
	
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || m_mapView == null)
				return;
			// Built for every non-null fix whatever its type, so the location layer updates even
			// when the camera is not moved.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向，顺时针0-360
					.direction(location.getDirection()).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			m_BaiduMap.setMyLocationData(locData);
			int locType = location.getLocType();
			// Only GPS, network, offline and cached results count as a real position; other result
			// types leave isFirstLoc set so a later fix can still centre the map.
			if (isFirstLoc && (locType == BDLocation.TypeGpsLocation
					|| locType == BDLocation.TypeNetWorkLocation
					|| locType == BDLocation.TypeOffLineLocation
					|| locType == BDLocation.TypeCacheLocation)) {
				isFirstLoc = false;
				m_latitude = location.getLatitude();
				m_longitude = location.getLongitude();
				LatLng ll = new LatLng(m_latitude, m_longitude);
				// Zooms two levels short of the map's maximum: with a maximum of 21 the map
				// animates to level 19 at the fix.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, m_BaiduMap.getMaxZoomLevel() - 2);
				m_BaiduMap.animateMapStatus(u);
				overlay(ll, m_CurrentMarker, m_BaiduMap);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onResume() {
		// The MapView is resumed before the app-wide location service starts and before the base
		// activity's onResume.
		m_mapView.onResume();
		MaApplication.startLbs();
		super.onResume();
	}

	@Override
	protected void onStop() {
		MaApplication.stopLbs();
		super.onStop();
	}

	@Override
	protected void onPause() {
		m_mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		m_LocClient.stop();
		// 关闭定位图层
		m_BaiduMap.setMyLocationEnabled(false);
		m_mapView.onDestroy();
		// Clearing the view makes onReceiveLocation return early for any fix delivered after
		// destruction.
		m_mapView = null;
		super.onDestroy();
	}
}
