package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleDevice;
import com.zendevel.MaApplication;
import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: steps, distance, calories; the goal read from the watch and set with the picker; the goal percentage. */
@RunWith(RobolectricTestRunner.class)
public class MaRunningActivityTest {

	@Test
	public void stepsBeforeAGoalThenGoalSetAndPercentage() throws Exception {
		MaRunningActivity screen = fromTab(R.id.tv_running, MaRunningActivity.class).get();
		CRPBleDevice watch = CRPBleClient.addWatch("Band", MAC, -50);
		TextView tvSteps = (TextView) screen.findViewById(R.id.tv_step_number);

		// The watch has no goal yet: steps still show, the percentage is 0.
		watch.feedSteps(3300, 2100, 120);
		idleUntil(() -> tvSteps.getText().toString().equals("3300 steps"));
		assertEquals("2100", ((TextView) screen.findViewById(R.id.tv_distance)).getText().toString());
		assertEquals("120", ((TextView) screen.findViewById(R.id.tv_calorie)).getText().toString());
		assertEquals(0, MaApplication.getRunningStepPercentile());

		// Confirmed without moving the picker: its middle value.
		screen.findViewById(R.id.tv_set_target).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		int goal = ask(r -> conn().queryGoalStep(r::set));
		assertEquals(11000, goal);
		assertEquals("Goal: 11000 steps", ((TextView) screen.findViewById(R.id.tv_target_they_count)).getText().toString());

		watch.feedSteps(12100, 8000, 400);
		idleUntil(() -> MaApplication.getRunningStepPercentile() == 110);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_target).getVisibility());
	}
}
