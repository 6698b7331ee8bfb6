package com.zendevel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Not a test: what a person sees of a screen (a test that saves one runs with @GraphicsMode(NATIVE)). */
public final class Screens {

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
