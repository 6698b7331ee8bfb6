/*
 * Drives the firmware update screen through a simulated watch. openWithNewVersion binds a band,
 * has the watch report a newer version and opens the screen. startUpgrade confirms the upgrade
 * prompt. Each test then feeds progress, cancel or error events through the same watch and checks
 * the dialog, its progress text and the toasts. The boolean that feedFirmwareUpgradeProgress
 * returns is asserted true while an upgrade runs and false after it is aborted.
 */
package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleDevice;
import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: a newer firmware offered; upgrade started, its progress shown, done; aborted; failed. */
@RunWith(RobolectricTestRunner.class)
public class MaFirmwareUpdateActivityTest {
	/**
	 * Set by openWithNewVersion and null until it runs, so the helpers and the test bodies all
	 * feed the same watch.
	 */
	private CRPBleDevice m_watch;

	private ActivityController<MaFirmwareUpdateActivity> openWithNewVersion() throws Exception {
		MaBleDeviceActivity band = bind(startMain()).get();
		m_watch = CRPBleClient.addWatch("Band", MAC, -50);
		// The version must be fed before the screen opens, since startUpgrade expects the prompt
		// to show this same 2.1.0.
		m_watch.feedNewFirmwareVersion("2.1.0");
		return open(band, R.id.tv_firmware_update, MaFirmwareUpdateActivity.class);
	}

	/** The upgrade prompt, once shown, confirmed. */
	private AlertDialog startUpgrade() throws Exception {
		// Waits for a prompt that holds the version view, not just any latest dialog, so an
		// earlier dialog without that view keeps the loop waiting.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_latest_version) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2.1.0", ((TextView) dialog.findViewById(R.id.tv_latest_version)).getText().toString());
		dialog.findViewById(R.id.btn_sure).performClick();
		return dialog;
	}

	@Test
	public void upgradeShowsProgressUntilDone() throws Exception {
		ActivityController<MaFirmwareUpdateActivity> screen = openWithNewVersion();
		AlertDialog dialog = startUpgrade();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_firmware_upgrade_progressBar).getVisibility());
		assertTrue(m_watch.feedFirmwareUpgradeProgress(40, 12f));
		TextView tvProgress = (TextView) dialog.findViewById(R.id.tv_progress_than);
		// The progress text updates asynchronously, so the main looper is run until it reads 40%.
		idleUntil(() -> "40%".equals(tvProgress.getText().toString()));
		assertEquals("40%", tvProgress.getText().toString());
		m_watch.feedFirmwareUpgradeProgress(100, 12f);
		// Feeding 100 ends the upgrade, and the dialog closing is the sign that it has finished.
		idleUntil(() -> !dialog.isShowing());
		assertEquals("Upgrade complete", ShadowToast.getTextOfLatestToast());

		// After pause and resume the screen reports the version again; the toast is matched by its
		// start until the already-latest text arrives.
		screen.pause().resume();
		idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("The device"));
		assertEquals(screen.get().getString(R.string.setting_dev_already_latest_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelAbortsAndErrorFails() throws Exception {
		ActivityController<MaFirmwareUpdateActivity> screen = openWithNewVersion();
		AlertDialog dialog = startUpgrade();
		m_watch.feedFirmwareUpgradeProgress(10, 12f);
		// Cancel is pressed mid-upgrade, after 10% has been fed.
		dialog.findViewById(R.id.btn_cancel).performClick();
		idleUntil(() -> "Upgrade failed".equals(ShadowToast.getTextOfLatestToast()));
		// Once aborted, further progress is no longer accepted.
		assertFalse(m_watch.feedFirmwareUpgradeProgress(20, 12f));

		// Resuming brings the prompt back, so a second upgrade can be started in the same test.
		screen.pause().resume();
		dialog = startUpgrade();
		m_watch.feedFirmwareUpgradeError(3, "low battery");
		idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("low battery"));
		// The error message follows a colon with no space between them.
		assertEquals("Upgrade failed:low battery", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
