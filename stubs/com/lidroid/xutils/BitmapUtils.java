/*
 * Stand-in for the xUtils library's BitmapUtils (com.lidroid.xutils), which no registry serves:
 * loads an image into an ImageView. The image is decoded with BitmapFactory off the main thread
 * and set on the main thread; a view shows the image of the last display call made for it.
 * Sources: a file path, a "file://" URI, or "assets/NAME" from the app's assets. Nothing is
 * fetched over the network: for any other URI the view is left as it is.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	private static final String FILE_SCHEME = "file://";
	private static final String ASSETS_PREFIX = "assets/";

	private static final ExecutorService m_executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context m_context;
	/** The last URI asked for each view (main thread only). */
	private final Map<ImageView, String> m_mapPending = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context may not be null");
		}
		Context appContext = context.getApplicationContext();
		m_context = appContext != null ? appContext : context;
	}

	public void display(final ImageView imageView, final String strUri) {
		if (imageView == null || strUri == null || strUri.length() == 0) {
			return;
		}
		m_mapPending.put(imageView, strUri);
		final Handler handler = new Handler(Looper.getMainLooper());
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(strUri);
				if (bitmap == null) {
					Log.w(TAG, "no image loaded from " + strUri);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A later display call for the same view wins.
						if (strUri.equals(m_mapPending.get(imageView))) {
							m_mapPending.remove(imageView);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String strUri) {
		try {
			if (strUri.startsWith(ASSETS_PREFIX)) {
				InputStream inStream = m_context.getAssets().open(strUri.substring(ASSETS_PREFIX.length()));
				try {
					return BitmapFactory.decodeStream(inStream);
				} finally {
					inStream.close();
				}
			}
			if (strUri.startsWith(FILE_SCHEME)) {
				return BitmapFactory.decodeFile(strUri.substring(FILE_SCHEME.length()));
			}
			if (strUri.startsWith("/")) {
				return BitmapFactory.decodeFile(strUri);
			}
		} catch (Exception e) {
			Log.w(TAG, "decode " + strUri + ": " + e);
		}
		return null;
	}
}
