/*
 * Shows one device's stored location on a Baidu map. onCreate initialises the map SDK, reads the
 * latitude and longitude strings for the DevId extra from MaInfoPushDataBase, parses them and then
 * binds the MapView. onResume places a marker there and zooms in. With no stored row, both
 * coordinates stay 0.0 and the marker goes to 0,0. The close button finishes the activity.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.database.MaInfoPushDataBase;
import com.struct.StructDevLocation;
import com.util.LogUtil;

public class MaPopupWindowActivity extends Activity{

    private BaiduMap m_baiduMap;
    private MapView m_mapView;
    private double m_DevLatitude;
    private double m_DevLongitude;
    private String m_strDevId;
    private MaInfoPushDataBase m_InfoPushdataBase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the SDK is set up before the layout holding the MapView
        // is inflated.
        MaApplication.initLbs();
        setContentView(R.layout.popup_window_info_push_map);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("DevId");
        m_InfoPushdataBase = new MaInfoPushDataBase(this);
        StructDevLocation LocationData = m_InfoPushdataBase.QueryDevLocationData(m_strDevId);
        if(LocationData != null)
        {
            String strDevLatitude = LocationData.getM_strDevLatitude();
            // Double.valueOf throws NumberFormatException on non-numeric text and
            // NullPointerException on null.
            m_DevLatitude = Double.valueOf(strDevLatitude);
            LogUtil.d("m_strDevLatitude:" + m_DevLatitude);
            String strDevLongitude = LocationData.getM_strDevLongitude();
            m_DevLongitude = Double.valueOf(strDevLongitude);
            LogUtil.d("m_strDevLongitude:" + m_DevLongitude);
        }
        initView();

        initMap();
    }
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.btn_close:
                {
                    finish();
                    break;
                }
            }
        }
    };
    private void initView(){
        m_mapView = (MapView) findViewById(R.id.mapView);
        findViewById(R.id.btn_close).setOnClickListener(m_OnClickListener);
        
     }
    private void initMap(){
        m_baiduMap = m_mapView.getMap();
        MapView.setMapCustomEnable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, and each run adds a new marker overlay; none is removed in this
        // class.
        showMap(m_DevLatitude, m_DevLongitude);
    }

    private void showMap(double lat, double lng){
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource( R.drawable.icon_gcoding);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng ll = new LatLng(lat, lng);
        OverlayOptions oo = new MarkerOptions().icon(bd).position(ll);
        m_baiduMap.addOverlay(oo);
        builder.include(ll);
        // The bounds hold a single point, so the animation only centres on it; zoomTo(18) then
        // fixes the zoom level.
        LatLngBounds bounds = builder.build();
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
        m_baiduMap.animateMapStatus(u);
        // Applied right after animateMapStatus, so the zoom is set separately from the centring
        // animation.
        MapStatusUpdate mapstatusUpdate = MapStatusUpdateFactory.zoomTo(18);
        m_baiduMap.setMapStatus(mapstatusUpdate);
    }
}
