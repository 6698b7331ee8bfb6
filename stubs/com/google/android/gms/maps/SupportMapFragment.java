/*
 * Stand-in for Play services' SupportMapFragment (com.google.android.gms.maps), served only as an
 * AAR that needs the Play services app. A support-library Fragment whose view is a plain empty
 * FrameLayout (no tiles); getMapAsync hands its GoogleMap to the callback on the main thread soon
 * after the call, as the real map does once it is ready.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap m_googleMap = new GoogleMap();
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		if (callback == null) {
			throw new NullPointerException("callback must not be null.");
		}
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(m_googleMap);
			}
		});
	}
}
