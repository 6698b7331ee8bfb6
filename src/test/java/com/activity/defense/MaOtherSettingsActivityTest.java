/*
 * Starts the main screen through LiveHealthRun, binds a watch and opens the other-settings screen.
 * It first checks the values the screen shows, then flips each setting through its control or its
 * two-choice dialog. Each new value is then read back from the watch connection, not from the
 * screen.
 */
package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.crrepa.ble.CRPBleClient;
import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: sedentary reminder, dominant hand, quick view, 12/24-hour time and find the watch. */
@RunWith(RobolectricTestRunner.class)
public class MaOtherSettingsActivityTest {

	@Test
	public void settingsReadAndSent() throws Exception {
		MaOtherSettingsActivity screen = open(bind(startMain()).get(), R.id.tv_other_settings, MaOtherSettingsActivity.class).get();
		TextView tvTime = (TextView) screen.findViewById(R.id.tv_time_format);
		// The labels are filled only after the screen opens, so the test waits for a non-empty
		// time label before reading it.
		idleUntil(() -> tvTime.getText().length() > 0);
		assertEquals("12-hour", tvTime.getText().toString());
		assertEquals("Left hand", ((TextView) screen.findViewById(R.id.tv_left_hand_switch)).getText().toString());

		screen.findViewById(R.id.iv_sedentary_remind).performClick();
		screen.findViewById(R.id.iv_palming_bright_screen).performClick();
		screen.findViewById(R.id.rl_time_format).performClick();
		// tv_two is the dialog's second choice; for the time format it gives the 24-hour label and
		// time system 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_two).performClick();
		screen.findViewById(R.id.rl_left_hand_switch).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_two).performClick();
		screen.findViewById(R.id.rl_find_hand_ring).performClick();

		// Each ask runs a query on conn() and hands back the value its callback set.
		assertTrue(LiveHealthRun.<Boolean>ask(r -> conn().querySedentaryReminder(r::set)));
		assertTrue(LiveHealthRun.<Boolean>ask(r -> conn().queryQuickView(r::set)));
		assertEquals(1, (int) LiveHealthRun.<Integer>ask(r -> conn().queryTimeSystem(r::set)));
		assertEquals(1, (int) LiveHealthRun.<Integer>ask(r -> conn().queryDominantHand(r::set)));
		assertEquals("24-hour", tvTime.getText().toString());
		// One click on find-the-watch must leave a count of exactly 1 on the watch at MAC.
		assertEquals(1, CRPBleClient.addWatch("Band", MAC, -50).getFindDeviceCount());
	}
}
