/*
 * Tests the device info screen of a recorder, reached through DevSettingWorld's settings menu,
 * along with its update check and disk screen. info adds a CheckUpdate flag to the DISK data and
 * opens row 4 of the menu. Row 2 runs the update check: "T" leads to the newer-version dialog and
 * the update prompt, "F" to the already-latest tip. Row 0 opens SettingHddActivity, where format
 * long-presses a disk row and confirms. Dialog results are polled with HomeDevWorld's waitFor.
 */
package com.activity.defense;

import static com.activity.defense.DevSettingWorld.*;
import static com.activity.defense.HomeDevWorld.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A recorder's device info: version, firmware update check and start, its disk and formatting it. */
@RunWith(RobolectricTestRunner.class)
public class SettingDeviceInfoActivityTest {
	/**
	 * Gives each test its own folder for the setup helpers.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * One disk with 500GB in total and 120GB unused; its Status value is shown as "Normal".
	 */
	static final String DISK = "[row DEV01 Client HardDiskList]\nTotalVol = 500GB\nUnusedVol = 120GB\nStatus = S32,0,4|1\n";

	/**
	 * strUpdate becomes the Update flag of the CheckUpdate parameter, so the same data decides
	 * which update answer the screen gets.
	 */
	private ListView info(String strUpdate) throws Exception {
		return list(row(menu(m_tmp, TYPE_DVR, DISK + "[param DEV01 Client CheckUpdate]\nUpdate = BOL|" + strUpdate + "\n"), 4,
				SettingDeviceInfoActivity.class));
	}

	/** Waits for an alert dialog with this message. */
	private static AlertDialog alert(int s32Message) throws Exception {
		// Resolves the message resource, then polls until the latest alert shows exactly that
		// text, because the dialogs appear after replies arrive.
		final String strMessage = RuntimeEnvironment.getApplication().getString(s32Message);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& strMessage.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Long-presses the disk list at this position and confirms the format. */
	private static void format(Activity hdd, int s32Position) {
		ListView lv = list(hdd);
		// The long-click listener is called directly, with the position also passed as the id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, s32Position, s32Position);
		// Confirms by clicking the view in the latest dialog whose text is all_sure.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hdd.getString(R.string.all_sure)).performClick();
	}

	@Test
	public void updateIsStartedAndTheDiskShownAndFormatted() throws Exception {
		ListView lvInfo = info("T");
		row(lvInfo, 1, MaDeviceInfoActivity.class);
		lvInfo.performItemClick(null, 2, 2);
		// Confirming the newer-version dialog must lead to the update prompt alert.
		alert(R.string.setting_dev_detected_latest_version).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert(R.string.setting_prompt_dev_update);
		// Row 0 of the disk list is its head.
		Activity hdd = row(lvInfo, 0, SettingHddActivity.class);
		// Disk row 1 shows the total in tv1, the unused space in tv2 and the status in tv3.
		shows(hdd, 1, R.id.tv1, "500GB");
		shows(hdd, 1, R.id.tv2, "120GB");
		shows(hdd, 1, R.id.tv3, "Normal");
		format(hdd, 1);
		alert(R.string.setting_hdd_formatint);
		// Opened again after the format, the disk shows 500GB unused, equal to its total, so the
		// format changed the data the screen reads.
		shows(row(lvInfo, 0, SettingHddActivity.class), 1, R.id.tv2, "500GB");
	}

	@Test
	public void latestVersionIsToldAndAFormatOfNoDiskRefused() throws Exception {
		ListView lvInfo = info("F");
		lvInfo.performItemClick(null, 2, 2);
		tip(R.string.setting_dev_already_latest_version);
		Activity hdd = row(lvInfo, 0, SettingHddActivity.class);
		shows(hdd, 1, R.id.tv1, "500GB");
		// A press on the head asks to format a disk that is not there.
		format(hdd, 0);
		tip(R.string.all_ctrl_fail);
	}
}
