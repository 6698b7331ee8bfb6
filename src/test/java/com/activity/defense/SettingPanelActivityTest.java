/*
 * Tests the panel screens that row 1 of a recorder's device menu opens. These are the system
 * parameters, where the remote bitmask goes through a bit editor, and the timed arming, set
 * through two time dialogs shown in turn. The alarm phone is saved straight from its edit row. A
 * host's IO password is saved only once both new entries match. Each change is checked by
 * reopening its row from the same panel list.
 */
package com.activity.defense;

import static com.activity.defense.DevSettingWorld.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A recorder's panel settings: system parameters (remotes in the bit editor), timed arming, alarm phones; a host's IO password. */
@RunWith(RobolectricTestRunner.class)
public class SettingPanelActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * InDelay 10 is the value of the first system row, and Remote's 5 is a bitmask. The ArmTimer
	 * row gives the default start time 08:00 and end time 17:00.
	 */
	static final String DATA = "[param DEV01 Client SysPara]\nInDelay = S32,0,255|10\nOutDelay = S32,0,255|20\n"
			+ "SirenTime = S32,0,30|3\nLineLoss = TYP,0|0\nRemote = BIT,0,0|5\n"
			+ "[row DEV01 Client ArmTimer]\nPos = S32,0,255|0\nDefStart = HMA,5|08:00\nDefEnd = HMA,5|17:00\n";

	/**
	 * Builds a recorder menu from the given data, opens its row 1 and returns the panel screen's
	 * list, so each test can pass its own data.
	 */
	private ListView panel(String strData) throws Exception {
		return list(row(menu(m_tmp, TYPE_DVR, strData), 1, SettingPanelActivity.class));
	}

	/** Sets the hour dialog shown last to this time and confirms it. */
	private static void time(int s32Hour, int s32Minute) {
		// Reads only the most recent dialog, so it must be called right after the step that showed
		// that dialog. In the test, confirming the start time leads on to the end-time dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.np_hour)).setValue(s32Hour);
		((NumberPicker) dialog.findViewById(R.id.np_minute)).setValue(s32Minute);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void remotesAndArmingTimeAreSaved() throws Exception {
		ListView lvPanel = panel(DATA);
		Activity sys = row(lvPanel, 0, SettingSysActivity.class);
		shows(sys, 0, R.id.tv_content, "10");
		// Remotes 1 and 3 are on (5); remote 2 is switched on.
		list(sys).performItemClick(null, 4, 4);
		SimpleBitSettingActivity bits = forResult(sys, SimpleBitSettingActivity.class);
		// The bit editor lists eight switches, and row 1 is the second bit.
		assertEquals(8, list(bits).getAdapter().getCount());
		view(list(bits), 1).findViewById(R.id.sbtn_zone_bypass).performClick();
		bits.findViewById(R.id.btn_right).performClick();
		back(sys, bits);
		clickFor(sys.findViewById(R.id.btn_right), R.string.all_ctrl_success);
		Activity sysAgain = row(lvPanel, 0, SettingSysActivity.class);
		shows(sysAgain, 0, R.id.tv_content, "10");
		list(sysAgain).performItemClick(null, 4, 4);
		// The saved mask is read back from the PARA extra that the reopened system screen hands to
		// its bit editor, which now ends in 7.
		assertEquals("BIT,0,0|7", shadowOf(sysAgain).getNextStartedActivityForResult().intent.getStringExtra("PARA"));

		Activity timer = row(lvPanel, 1, SettingTimeDefenseEnActivity.class);
		// Row 0 shows the start time in tv_content and the end time in tv_content_sub.
		shows(timer, 0, R.id.tv_content_sub, "17:00");
		list(timer).performItemClick(null, 0, 0);
		time(7, 30);
		// The toast is cleared between the two dialogs, so the success tip checked next comes from
		// confirming the end time.
		ShadowToast.reset();
		time(18, 0);
		tip(R.string.all_ctrl_success);
		Activity timerAgain = row(lvPanel, 1, SettingTimeDefenseEnActivity.class);
		shows(timerAgain, 0, R.id.tv_content, "07:30");
		shows(timerAgain, 0, R.id.tv_content_sub, "18:00");
	}

	@Test
	public void phoneIsSavedAndTheIoPasswordNeedsBothNewOnesAlike() throws Exception {
		// One phone row has number 11112222, and the RepeatCnt of 2 is shown as row 1.
		ListView lvPanel = panel("[row DEV01 Client Phone]\nPos = S32,0,255|0\nTel = STR,16|11112222\n"
				+ "[param DEV01 Client Phone]\nRepeatCnt = S32,1,9|2\n");
		Activity phones = row(lvPanel, 2, SettingAlarmPhoneActivity.class);
		shows(phones, 0, R.id.tv_content, "11112222");
		shows(phones, 1, R.id.tv_content, "2");
		ShadowToast.reset();
		// Editing row 0 saves on its own, with no title button, and the success tip must follow.
		edit(phones, 0, "33334444");
		tip(R.string.all_ctrl_success);
		shows(row(lvPanel, 2, SettingAlarmPhoneActivity.class), 0, R.id.tv_content, "33334444");
		// Only a fish-eye host's panel screen has the IO password row, and no menu opens it for one.
		lvPanel = list(screen(SettingPanelActivity.class, TYPE_HOST));
		Activity io = row(lvPanel, 3, SettingSpecialIoPswActivity.class);
		view(list(io), 2);
		edit(io, 0, "111111");
		edit(io, 1, "123456");
		edit(io, 2, "654321");
		// Old 111111, new 123456 and a different confirmation, 654321, give the mismatch tip; once
		// row 2 is made to match, the save succeeds.
		clickFor(io.findViewById(R.id.btn_right), R.string.all_input_pwd_diff);
		edit(io, 2, "123456");
		clickFor(io.findViewById(R.id.btn_right), R.string.all_ctrl_success);
	}
}
