package com.zendevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Not a test: what a person sees of a screen (a test that saves one runs with @GraphicsMode(NATIVE)). */
public final class Screens {

	/** The intent as the next screen gets it: written to a Parcel and read back, as Android does. */
	public static Intent copy(Intent intent) {
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** A finger tapping the middle of the view, through its window. */
	public static void tap(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		float fX = location[0] + view.getWidth() / 2f;
		float fY = location[1] + view.getHeight() / 2f;
		long s64Now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, fX, fY, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 50, MotionEvent.ACTION_UP, fX, fY, 0));
		// A list takes the click once the row has shown as pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	/** Saves the screen as target/NAME.png (or under -Dshots.dir) and returns the file. */
	public static File save(Activity activity, String strName) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("shots.dir", "target"), strName + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/**
	 * The shown views with a click or long-click listener that a person cannot reach: no size, or
	 * outside the window (a view inside a ScrollView, or a page of a ViewPager, counts where its
	 * scroll or swipe can bring it).
	 */
	public static List<String> unreachable(Activity activity) {
		return unreachable(activity, activity.getWindow().getDecorView());
	}

	/** The same for one part of the screen, such as a menu that slides in over the rest. */
	public static List<String> unreachable(Activity activity, View part) {
		View root = activity.getWindow().getDecorView();
		List<String> list = new ArrayList<String>();
		collect(part, new Rect(0, 0, root.getWidth(), root.getHeight()), false, false, list);
		return list;
	}

	private static void collect(View view, Rect window, boolean bScrolled, boolean bSwiped, List<String> list) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.hasOnClickListeners() || view.isLongClickable() && view.getId() != View.NO_ID) {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
			boolean bInside = (bScrolled || rect.top < window.bottom && rect.bottom > window.top)
					&& (bSwiped || rect.left < window.right && rect.right > window.left);
			if (view.getWidth() == 0 || view.getHeight() == 0 || !bInside) {
				list.add(name(view) + " " + rect.toShortString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), window, bScrolled || view instanceof ScrollView, bSwiped || view instanceof ViewPager, list);
			}
		}
	}

	private static String name(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return view.getClass().getSimpleName();
		}
	}

	private Screens() {
	}
}
