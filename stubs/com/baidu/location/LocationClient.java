/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
 * serves. It asks no location server: each fix is what Android's LocationManager knows
 * (getLastKnownLocation of the network provider, and of the GPS provider when the option opens
 * GPS; the more recent one wins), handed to every registered BDLocationListener on the main
 * thread. After start() a fix is reported at once and then every scan span (when it is at least
 * 1000 ms) until stop(); requestLocation() asks for one more. When no provider knows a position,
 * nothing is reported. Under Robolectric a run sets the position with ShadowLocationManager.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
	private static final String TAG = "LocationClient";
	/** Shortest scan span that repeats; a shorter one means one fix per start. */
	private static final int MIN_SCAN_SPAN = 1000;

	private final Context m_context;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> m_listListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption m_option = new LocationClientOption();
	private boolean m_bStarted = false;

	private final Runnable m_runnableScan = new Runnable() {
		@Override
		public void run() {
			if (!m_bStarted) {
				return;
			}
			report();
			int s32ScanSpan = m_option.m_s32ScanSpan;
			if (m_bStarted && s32ScanSpan >= MIN_SCAN_SPAN) {
				m_handler.postDelayed(this, s32ScanSpan);
			}
		}
	};

	private final Runnable m_runnableRequest = new Runnable() {
		@Override
		public void run() {
			if (m_bStarted) {
				report();
			}
		}
	};

	public LocationClient(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		Context appContext = context.getApplicationContext();
		m_context = appContext != null ? appContext : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !m_listListeners.contains(listener)) {
			m_listListeners.add(listener);
		}
	}

	/** The new settings apply from the next fix on. */
	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			m_option = option;
		}
	}

	public void start() {
		if (m_bStarted) {
			return;
		}
		m_bStarted = true;
		m_handler.post(m_runnableScan);
	}

	public void stop() {
		m_bStarted = false;
		m_handler.removeCallbacks(m_runnableScan);
		m_handler.removeCallbacks(m_runnableRequest);
	}

	/** One more fix, reported soon on the main thread; ignored while the client is stopped. */
	public void requestLocation() {
		if (!m_bStarted) {
			Log.d(TAG, "requestLocation: client not started");
			return;
		}
		m_handler.post(m_runnableRequest);
	}

	public boolean isStarted() {
		return m_bStarted;
	}

	private void report() {
		BDLocation location = locate();
		if (location == null) {
			Log.d(TAG, "no position known to LocationManager");
			return;
		}
		for (BDLocationListener listener : m_listListeners) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		LocationManager locationManager = (LocationManager) m_context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return null;
		}
		LocationClientOption option = m_option;
		Location locGps = option.m_bOpenGps ? lastKnown(locationManager, LocationManager.GPS_PROVIDER) : null;
		Location locNetwork = lastKnown(locationManager, LocationManager.NETWORK_PROVIDER);
		Location locBest;
		int s32LocType;
		if (locGps != null && (locNetwork == null || locGps.getTime() >= locNetwork.getTime())) {
			locBest = locGps;
			s32LocType = BDLocation.TypeGpsLocation;
		} else if (locNetwork != null) {
			locBest = locNetwork;
			s32LocType = BDLocation.TypeNetWorkLocation;
		} else {
			return null;
		}

		BDLocation location = new BDLocation();
		location.setLocType(s32LocType);
		location.setLatitude(locBest.getLatitude());
		location.setLongitude(locBest.getLongitude());
		location.setRadius(locBest.hasAccuracy() ? locBest.getAccuracy() : 0f);
		// Location gives metres per second, BDLocation km/h.
		location.setSpeed(locBest.hasSpeed() ? locBest.getSpeed() * 3.6f : 0f);
		location.setAltitude(locBest.hasAltitude() ? locBest.getAltitude() : 0);
		location.setDirection(locBest.hasBearing() ? locBest.getBearing() : 0f);
		Bundle extras = locBest.getExtras();
		location.setSatelliteNumber(extras != null ? extras.getInt("satellites", 0) : 0);
		long s64Time = locBest.getTime() > 0 ? locBest.getTime() : System.currentTimeMillis();
		location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(s64Time)));
		if (option.m_bIsNeedAddress || option.m_bIsNeedLocationDescribe) {
			Address address = geocode(locBest.getLatitude(), locBest.getLongitude());
			if (address != null) {
				if (option.m_bIsNeedAddress) {
					location.setAddrStr(addressText(address));
				}
				if (option.m_bIsNeedLocationDescribe) {
					location.setLocationDescribe(address.getFeatureName());
				}
			}
		}
		if (option.m_bIsNeedLocationPoiList) {
			// No point-of-interest data is known on this machine.
			location.setPoiList(new ArrayList<Poi>());
		}
		return location;
	}

	private static Location lastKnown(LocationManager locationManager, String strProvider) {
		try {
			return locationManager.getLastKnownLocation(strProvider);
		} catch (SecurityException e) {
			Log.w(TAG, "no permission for " + strProvider);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "no provider " + strProvider);
		}
		return null;
	}

	/** Android's geocoder, as the device has it; null when it knows nothing. */
	@SuppressWarnings("deprecation")
	private Address geocode(double dLatitude, double dLongitude) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> listAddress = new Geocoder(m_context).getFromLocation(dLatitude, dLongitude, 1);
			if (listAddress != null && !listAddress.isEmpty()) {
				return listAddress.get(0);
			}
		} catch (Exception e) {
			Log.w(TAG, "geocoder failed: " + e);
		}
		return null;
	}

	private static String addressText(Address address) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (address.getAddressLine(i) != null) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(address.getAddressLine(i));
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
}
