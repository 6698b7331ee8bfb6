/*
 * Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api), served only as
 * an AAR that needs the Play services app. There is no service to bind: connect() always
 * succeeds, and onConnected reaches the callbacks on the main thread soon after.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Each connect() posts one runnable that turns the connecting flag into connected and calls every
 * callback. disconnect() clears both flags and removes that runnable, so a connect still pending
 * never reports.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context m_context;
	private final List<ConnectionCallbacks> m_listCallbacks;
	private final List<OnConnectionFailedListener> m_listFailedListeners;
	private final List<Api> m_listApis;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private boolean m_bConnecting = false;
	private boolean m_bConnected = false;

	private final Runnable m_runnableConnect = new Runnable() {
		@Override
		public void run() {
			if (!m_bConnecting) {
				return;
			}
			m_bConnecting = false;
			m_bConnected = true;
			for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(m_listCallbacks)) {
				callbacks.onConnected(null);
			}
		}
	};

	private GoogleApiClient(Builder builder) {
		m_context = builder.m_context;
		m_listCallbacks = new ArrayList<ConnectionCallbacks>(builder.m_listCallbacks);
		// Failed listeners are kept but never called in this stub, unlike Play services, which
		// calls them when a connection fails.
		m_listFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.m_listFailedListeners);
		m_listApis = new ArrayList<Api>(builder.m_listApis);
	}

	public void connect() {
		if (m_bConnected || m_bConnecting) {
			return;
		}
		m_bConnecting = true;
		m_handler.post(m_runnableConnect);
	}

	public void disconnect() {
		m_bConnecting = false;
		m_bConnected = false;
		m_handler.removeCallbacks(m_runnableConnect);
	}

	public boolean isConnected() {
		return m_bConnected;
	}

	/** The context the client was built with; the location API reads LocationManager through it. */
	public Context getContext() {
		return m_context;
	}

	public boolean hasApi(Api api) {
		return m_listApis.contains(api);
	}

	public static final class Builder {
		private final Context m_context;
		private final List<ConnectionCallbacks> m_listCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> m_listFailedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<Api> m_listApis = new ArrayList<Api>();

		public Builder(Context context) {
			if (context == null) {
				throw new NullPointerException("context must not be null");
			}
			m_context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			m_listCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			m_listFailedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			m_listApis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
