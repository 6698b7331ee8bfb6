package com.activity.defense;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Car, map navigation: the web map, handed on to the Baidu Map app where it is installed. */
@RunWith(RobolectricTestRunner.class)
public class MaMapNavigationActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private MaMapNavigationActivity open() throws Exception {
		MaMainActivity main = start(m_tmp, true, "");
		main.findViewById(R.id.ll_my_car).performClick();
		// Runs the main looper's queued work so that tv_map_navigation is in place before it is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.tv_map_navigation).performClick();
		// The class name is needed here because this class's own open() hides the statically
		// imported one.
		return HomeDevWorld.open(MaMapNavigationActivity.class);
	}

	@Test
	public void installedMapAppIsOfferedAndStarted() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.baidu.BaiduMap";
		// The package must be installed before open(), since the dialog is checked as soon as the
		// screen is up.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		MaMapNavigationActivity act = open();
		assertNotNull(shadowOf((WebView) act.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_allow).performClick();
		assertEquals("baidumap://map?", next().getDataString());
	}

	@Test
	public void noMapAppIsToldAndNothingStarts() throws Exception {
		MaMapNavigationActivity act = open();
		// In this run no dialog may appear at any point, neither on open nor after the button.
		assertNull(ShadowDialog.getLatestDialog());
		act.findViewById(R.id.btn_right).performClick();
		assertEquals(act.getString(R.string.all_no_baidu_map_client_installed), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// A null from next() means the right button started no activity.
		assertNull(next());
	}
}
