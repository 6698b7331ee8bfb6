/*
 * Exercises a recorder's video settings, opened from row 2 of its device menu, against the channel
 * and ONVIF search rows in DATA. One test edits IP channel 0. Its save fails until a camera is
 * picked from the search, and then the picked address replaces the old one. The other test
 * switches the channel mode through a confirm dialog and checks the selection mark, both as the
 * rows are built and after a layout pass. It then runs the one-key set-up row.
 */
package com.activity.defense;

import static com.activity.defense.DevSettingWorld.*;
import static com.activity.defense.HomeDevWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A recorder's video settings: its channels, one IP channel filled from the ONVIF search, channel mode, one-key set-up. */
@RunWith(RobolectricTestRunner.class)
public class SettingVideoActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Channel 0, Door, has an address and channel 1, Yard, has none. The search yields two
	 * cameras, and only the second has a Uuid. The mode in use, Analog, is the first of three
	 * options.
	 */
	static final String DATA = "[row DEV01 Client ChInfo]\nCh = S32,0,31|0\nName = Door\nMode = S32,0,1|1\nIp = IPA,19|192.168.1.64\n"
			+ "[row DEV01 Client ChInfo]\nCh = S32,0,31|1\nName = Yard\nMode = S32,0,1|0\n"
			+ "[row DEV01 Client OnvifNewDevice]\nIp = 192.168.1.70\n[row DEV01 Client OnvifNewDevice]\nIp = 192.168.1.71\nUuid = cam71\n"
			+ "[param DEV01 Client ChMode]\nMode = ENU,Analog,Hybrid,IP|Analog\n";

	/**
	 * Builds a recorder menu from DATA, opens row 2 and returns the video screen's list.
	 */
	private ListView video() throws Exception {
		return list(row(menu(m_tmp, TYPE_DVR, DATA), 2, SettingVideoActivity.class));
	}

	@Test
	public void ipChannelIsFilledFromTheSearchAndSaved() throws Exception {
		Activity channels = row(video(), 0, SettingVideoChannelActivity.class);
		shows(channels, 0, R.id.tv_ip, "192.168.1.64");
		list(channels).performItemClick(null, 0, 0);
		SettingVideoChannelIpcActivity ipc = forResult(channels, SettingVideoChannelIpcActivity.class);
		final ListView lvIpc = list(ipc);
		// Nothing is saved before a camera is chosen from the search.
		clickFor(view(lvIpc, 7).findViewById(R.id.layout_button), R.string.all_ctrl_fail);
		assertFalse(ipc.isFinishing());
		// The port row at index 3 can be edited before any search, and its new value shows at
		// once.
		edit(ipc, 3, "8554");
		assertEquals("8554", text(lvIpc, 3, R.id.tv_content));
		ipc.findViewById(R.id.iv_loading).performClick();
		final SettingChOnvifSearchActivity search = forResult(ipc, SettingChOnvifSearchActivity.class);
		// The search fills asynchronously, and both OnvifNewDevice rows of DATA must appear.
		waitFor(() -> list(search).getAdapter().getCount() == 2);
		assertEquals("192.168.1.71", text(list(search), 1, R.id.tv_ip));
		// Adding the second camera hands its address back to the channel editor, which the save
		// then accepts.
		view(list(search), 1).findViewById(R.id.btn_add).performClick();
		back(ipc, search);
		clickFor(view(lvIpc, 7).findViewById(R.id.layout_button), R.string.all_ctrl_success);
		back(channels, ipc);
		shows(channels, 0, R.id.tv_ip, "192.168.1.71");
	}

	@Test
	public void channelModeIsChangedAfterTheRebootTipAndOneKeySetUpRuns() throws Exception {
		ListView lvVideo = video();
		Activity mode = row(lvVideo, 1, SettingChModeActivity.class);
		final ListView lvMode = list(mode);
		waitFor(() -> lvMode.getAdapter().getCount() == 3);
		// The mode in use asks nothing.
		lvMode.performItemClick(null, 0, 0);
		assertNull(ShadowDialog.getLatestDialog());
		// Row 2, IP, differs from the mode in use, so a confirm dialog opens. Its sure button is
		// found by its text, and confirming must give the success tip.
		lvMode.performItemClick(null, 2, 2);
		clickFor(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mode.getString(R.string.all_sure)),
				R.string.all_ctrl_success);
		final ListView lvAgain = list(row(lvVideo, 1, SettingChModeActivity.class));
		// The reopened screen loads again, so the wait is for both the three rows and the mark
		// having moved to row 2.
		waitFor(() -> lvAgain.getAdapter().getCount() == 3 && view(lvAgain, 2).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, view(lvAgain, 0).findViewById(R.id.iv_selected).getVisibility());
		// As the window lays the rows out, the chosen mode's mark has a size and an image; the others are not shown.
		lvAgain.requestLayout();
		// The layout request is only carried out when the main looper runs, so the rows have sizes
		// only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3; i++) {
			ImageView ivMark = (ImageView) lvAgain.getChildAt(i).findViewById(R.id.iv_selected);
			assertEquals("row " + i, i == 2, ivMark.isShown());
			// Because of the ||, the size and image checks apply to row 2 alone; the other rows
			// pass this assert trivially.
			assertTrue("row " + i, i != 2 || ivMark.getWidth() > 0 && ivMark.getHeight() > 0 && ivMark.getDrawable() != null);
		}
		// The toast is cleared, so the tip checked next can only come from the one-key row.
		ShadowToast.reset();
		// Row 2 of the video screen runs one-key set-up straight from the click, with no screen of
		// its own.
		lvVideo.performItemClick(null, 2, 2);
		tip(R.string.all_ctrl_success);
	}
}
