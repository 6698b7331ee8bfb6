package com.zendevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

/**
 * Not a test: the app as the host installs it (robolectric.properties names it). The manifest
 * targets SDK 22, so an install grants every permission the manifest asks for; then the app's
 * own MaApplication starts.
 */
public class TestMaApplication extends MaApplication {
	@Override
	public void onCreate() {
		try {
			shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
