/*
 * Signs in with a panel and a camera, opens the panel screen and then its linked-camera screen.
 * Rows of the panel's relate list decide which cameras appear: duplicate rows collapse into one
 * view, and no rows makes the screen close with a toast. The arm tab shows the panel's state and
 * must reflect a change broadcast while another tab is shown. Full screen must request landscape,
 * keep the same activity through the configuration change, and hide the title bar and controls.
 */
package com.activity.defense;

import static com.activity.defense.MaAlarmVideoActivityTest.plays;
import static com.activity.defense.MaAlarmVideoActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.activity.panel.b2c.PanelTestWorld;
import com.view.VideoView;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.zendevel.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cameras linked to a panel, opened from the panel screen. */
@RunWith(RobolectricTestRunner.class)
public class MaRelateVideoActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private MaRelateVideoActivity open(String strRows) throws Exception {
		// The rows text and two device entries, panel PANEL001 and camera CAM00001, make up the
		// world; the click goes to the panel tile.
		PanelTestWorld.signIn(m_tmp.getRoot(), strRows, "PANEL001,Home panel,1610613248,1", "CAM00001,Porch,1476395008,1")
				.findViewById(R.id.tv_burglar_arm).performClick();
		// next() takes the screen started by the previous click.
		PanelTestWorld.next(MaB2cIndexNewActivity.class).findViewById(R.id.btn_video).performClick();
		return PanelTestWorld.next(MaRelateVideoActivity.class);
	}

	@Test
	public void linkedCamerasAreListedThenPlayed() throws Exception {
		// Two rows name the same camera channel: it is shown once.
		String strRow = "[row PANEL001 Pat RelateIpcList]\nIpcId = CAM00001\nChannel = S32,0,63|2\n";
		// Three rows, two of them the same camera and channel, must give two video views.
		MaRelateVideoActivity relate = open(strRow + strRow + "[row PANEL001 Pat RelateIpcList]\nIpcId = CAM00002\nChannel = S32,0,63|0\n");
		assertTrue(waitFor(() -> VideoTestWorld.find(relate.getWindow().getDecorView(), VideoView.class).size() == 2));
		// The screen opens on the Arm tab, which shows the panel's state.
		assertTrue(waitFor(() -> relate.findViewById(R.id.tv_defense) != null));
		assertEquals(relate.getString(R.string.all_system_disarm), ((TextView) relate.findViewById(R.id.tv_defense)).getText().toString());
		VideoView view = VideoTestWorld.find(relate.getWindow().getDecorView(), VideoView.class).get(0);
		view.findViewById(R.id.btn_play).performClick();
		// The first view must play CAM00001 on channel 2, the channel its row gives.
		assertTrue(waitFor(plays("CAM00001 ch 2")));
		// The panel is armed while another tab is shown; the arm tab then shows it armed.
		relate.findViewById(R.id.rb_relate_function).performClick();
		// Leaving the arm tab removes tv_defense, so the broadcast below arrives while it is not
		// shown.
		assertTrue(waitFor(() -> relate.findViewById(R.id.tv_defense) == null));
		// Sends state 3 for PANEL001; the arm tab must then show it as armed.
		MaApplication.sendBroadcast("PANEL001", 3);
		relate.findViewById(R.id.rb_relate_arm).performClick();
		assertTrue(waitFor(() -> relate.findViewById(R.id.tv_defense) != null));
		assertEquals(relate.getString(R.string.all_system_arm), ((TextView) relate.findViewById(R.id.tv_defense)).getText().toString());
	}

	@Test
	public void panelWithoutLinkedCameraSaysSoAndCloses() throws Exception {
		MaRelateVideoActivity relate = open("");
		// With no linked camera the screen finishes on its own and shows the no-camera toast.
		assertTrue(waitFor(() -> relate.isFinishing()));
		assertEquals(relate.getString(R.string.vedio_no_detector_bind_camera), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullScreenTurnsTheScreenInPlaceAndHidesTheControls() throws Exception {
		PanelTestWorld.signIn(m_tmp.getRoot(), "[row PANEL001 Pat RelateIpcList]\nIpcId = CAM00001\nChannel = S32,0,63|0\n",
				"PANEL001,Home panel,1610613248,1", "CAM00001,Porch,1476395008,1").findViewById(R.id.tv_burglar_arm).performClick();
		PanelTestWorld.next(MaB2cIndexNewActivity.class).findViewById(R.id.btn_video).performClick();
		// A controller is kept so that the configuration change can be driven later; the started
		// intent is copied to build the screen.
		ActivityController<MaRelateVideoActivity> controller = Robolectric.buildActivity(MaRelateVideoActivity.class,
				Screens.copy(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())).setup();
		MaRelateVideoActivity relate = controller.get();
		assertTrue(waitFor(() -> VideoTestWorld.find(relate.getWindow().getDecorView(), VideoView.class).size() == 1));
		Screens.tap(relate.findViewById(R.id.btn_full_screen));
		// The tap only requests sensor landscape; the test applies the turn itself below.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, relate.getRequestedOrientation());
		// The turn reaches the screen itself, which stays and hides its title and controls.
		RuntimeEnvironment.setQualifiers("+land");
		// Landscape qualifiers plus configurationChange imitate the device turning.
		controller.configurationChange();
		// The same instance means the screen handled the change itself rather than being
		// recreated.
		assertSame(relate, controller.get());
		assertEquals(View.GONE, relate.findViewById(R.id.title_bar).getVisibility());
		assertEquals(View.GONE, relate.findViewById(R.id.fl_ctrl).getVisibility());
	}
}
