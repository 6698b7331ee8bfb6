/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which no registry serves.
 * A plain FrameLayout that draws no tiles; it owns the BaiduMap that keeps what the code sets,
 * and follows the lifecycle calls the activities pass on.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends FrameLayout {
	private static final String TAG = "MapView";
	private static boolean m_bMapCustomEnable = false;

	private final BaiduMap m_baiduMap = new BaiduMap(this);
	private boolean m_bResumed = false;
	private boolean m_bDestroyed = false;

	public MapView(Context context) {
		super(context);
		checkInit();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkInit();
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		checkInit();
	}

	private void checkInit() {
		if (!SDKInitializer.isInitialized()) {
			Log.w(TAG, "MapView created before SDKInitializer.initialize");
		}
	}

	/** Turns the custom map style on or off for every map. */
	public static void setMapCustomEnable(boolean bEnable) {
		m_bMapCustomEnable = bEnable;
	}

	public static boolean isMapCustomEnable() {
		return m_bMapCustomEnable;
	}

	public BaiduMap getMap() {
		return m_baiduMap;
	}

	public void onResume() {
		if (!m_bDestroyed) {
			m_bResumed = true;
		}
	}

	public void onPause() {
		m_bResumed = false;
	}

	public void onDestroy() {
		m_bResumed = false;
		m_bDestroyed = true;
	}

	public boolean isResumed() {
		return m_bResumed;
	}

	public boolean isDestroyed() {
		return m_bDestroyed;
	}
}
