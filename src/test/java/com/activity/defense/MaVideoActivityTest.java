/*
 * Tests the live video screen opened from the main screen's video monitoring tile, using
 * VideoTestWorld to set up a camera and poll for results. open starts that setup with optional
 * extra device text, then follows the tile's intent into MaVideoActivity. Playback is checked
 * through the playing condition. PTZ commands are checked through log lines tagged NetCore. Layout
 * switches are checked through which fragment fills layout_fragmentVideo. Several steps sleep 600
 * ms on the wall clock, so that later taps are not paired with earlier ones within the screen's
 * 500 ms double-tap window. The last test follows the saved shot and recording into the main
 * menu's local picture and video screens.
 */
package com.activity.defense;

import static com.activity.defense.VideoTestWorld.DEV;
import static com.activity.defense.VideoTestWorld.ch;
import static com.activity.defense.VideoTestWorld.find;
import static com.activity.defense.VideoTestWorld.next;
import static com.activity.defense.VideoTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import android.app.AlertDialog;
import android.widget.EditText;

import com.database.MaDataBase;
import com.zendevel.MaApplication;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.tech.custom.TreeNode;
import com.view.RealView;
import com.view.TalkBackDialog;
import com.view.VideoView;
import com.zendevel.R;
import com.zendevel.Screens;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Live view of a camera from My Home: channels, layouts, stream, audio, full screen, drawer. */
@RunWith(RobolectricTestRunner.class)
public class MaVideoActivityTest {
	/**
	 * A new folder for each test, handed to VideoTestWorld.start.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * strExtra is appended device text; an empty string opens the default camera alone. The
	 * asserted class guards against the tile starting a different screen.
	 */
	private MaVideoActivity open(String strExtra) throws Exception {
		VideoTestWorld.start(m_tmp, VideoTestWorld.TYPE_IPC, strExtra);
		MaMainActivity main = VideoTestWorld.main();
		main.findViewById(R.id.tv_video_monitoring).performClick();
		Intent intent = next();
		assertEquals(MaVideoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MaVideoActivity.class, intent).setup().get();
	}

	/**
	 * Counts as playing only when isPlay is true and the pb_wait view is GONE. Built as a Callable
	 * so that waitFor reads the view again on each poll.
	 */
	private static Callable<Boolean> playing(final VideoView view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.isPlay() && view.findViewById(R.id.pb_wait).getVisibility() == View.GONE;
			}
		};
	}

	@Test
	public void liveViewPlaysSwitchesChannelStreamAudioLayoutAndFullScreen() throws Exception {
		final MaVideoActivity video = open("");
		// Garage is the default device's title.
		assertEquals("Garage", ((TextView) video.findViewById(R.id.tv_title)).getText().toString());
		// find returns matching views in tree order, so index 0 is channel 1.
		List<VideoView> views = find(video.getWindow().getDecorView(), VideoView.class);
		final VideoView ch1 = views.get(0);
		ch1.findViewById(R.id.btn_play).performClick();
		assertTrue(waitFor(playing(ch1)));

		// Each click on btn_audio toggles the audio of the playing channel, checked on and then
		// off.
		video.findViewById(R.id.btn_audio).performClick();
		assertTrue(ch1.isAudio());
		video.findViewById(R.id.btn_audio).performClick();
		assertFalse(ch1.isAudio());
		// A stream switch changes the button text to the standard stream and restarts playback, so
		// playing is awaited again.
		video.findViewById(R.id.tv_video_stream).performClick();
		assertEquals(video.getString(R.string.vedio_standard), ((Button) video.findViewById(R.id.tv_video_stream)).getText().toString());
		assertTrue(waitFor(playing(ch1)));

		// The channel tab: picking channel 3 shows and plays it, channel 1 stops.
		RadioGroup tabs = (RadioGroup) video.findViewById(R.id.rg_fragmentCtrl);
		((RadioButton) tabs.getChildAt(3)).setChecked(true);
		// The tab's grid is added later, so this polls until gv_ch exists before casting it.
		waitFor(() -> video.findViewById(R.id.gv_ch) != null);
		GridView grid = (GridView) video.findViewById(R.id.gv_ch);
		// Position 2 is channel 3, the same index that ch(video, 2) reads below.
		grid.performItemClick(null, 2, 2);
		waitFor(() -> ch(video, 2) != null);
		final VideoView ch3 = ch(video, 2);
		assertTrue(waitFor(playing(ch3)));
		assertFalse(ch1.isPlay());

		// A double tap on a picture (more than 500 ms after the last tap) switches to four-up.
		Thread.sleep(600);
		// Two clicks with nothing between them fall within the 500 ms window and count as one
		// double tap.
		ch3.findViewById(R.id.btn_play).performClick();
		ch3.findViewById(R.id.btn_play).performClick();
		assertTrue(waitFor(() -> video.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentVideo) instanceof MaRealMultiFragment));

		// Full screen requests sensor landscape orientation.
		video.findViewById(R.id.btn_full_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
	}

	/**
	 * Scans the drawer's adapter items as TreeNode and compares DevId in their data map. Returns
	 * -1 when no row matches; because strDevId is the receiver, a missing DevId value simply does
	 * not match.
	 */
	private static int row(ListView list, String strDevId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (strDevId.equals(((TreeNode) list.getAdapter().getItem(i)).getHmData().get("DevId"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads the first device row from the database on each call, so polled checks see the latest
	 * write.
	 */
	private static HashMap<String, Object> stored(MaVideoActivity video) {
		return new MaDataBase(video).fetchDeviceAllData().get(0);
	}

	@Test
	public void drawerSwitchesRenamesGroupsAndDeletesDevices() throws Exception {
		// Adds a second camera, CAM00002, with DevState 0; the test treats it as the offline
		// device.
		final MaVideoActivity video = open("\n[device CAM00002]\nDevId = CAM00002\nDevType = 0\nDevAlias = Porch\nChannels = 1\nDevState = 0\nBusinessType = 0\n");
		video.findViewById(R.id.iv_more).performClick();
		final ListView list = (ListView) video.findViewById(R.id.lv_tree);
		// Both devices, Garage and Porch, must be in the drawer's tree before rows are looked up.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		// The long-press popup's list: position 0 deletes, 1 renames and 2 opens grouping, as the
		// steps below use it.
		ListView popup = (ListView) video.findViewById(R.id.layout_popup).findViewById(R.id.lv_list);

		// An offline device is refused.
		list.performItemClick(null, row(list, "CAM00002"), 0);
		assertEquals(video.getString(R.string.all_dev_offline), ShadowToast.getTextOfLatestToast());

		// Rename: the device's record is fetched, then the new alias sent.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, DEV), 0);
		// Rename opens an edit dialog only after the device record has been fetched, so the dialog
		// is polled for.
		popup.performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_edit_name)).setText("Gate");
		dialog.findViewById(R.id.tv_sure).performClick();
		// The rename takes effect asynchronously, so the stored alias is polled rather than read
		// once.
		assertTrue(waitFor(() -> "Gate".equals(stored(video).get("DevAlias"))));

		// Grouping: into My Shop.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, DEV), 0);
		popup.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, video.findViewById(R.id.ll_area_grouping).getVisibility());
		// My Shop is chosen, and the grouping saves as BusinessType "1".
		video.findViewById(R.id.tv_my_shop).performClick();
		video.findViewById(R.id.btn_sure).performClick();
		assertTrue(waitFor(() -> "1".equals(stored(video).get("BusinessType"))));

		// Delete the offline one: the list then holds one device.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "CAM00002"), 0);
		// Deletes CAM00002, found by DevId, so the drawer's current row order does not matter.
		popup.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> new MaDataBase(video).fetchDeviceAllData().size() == 1));
		assertEquals(video.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
		// Deleting a device other than the one shown leaves the video screen open.
		assertFalse(video.isFinishing());
	}

	/**
	 * Plays the first channel and waits until it is playing; the tests that drive PTZ or layouts
	 * start from here.
	 */
	private VideoView playFirst(MaVideoActivity video) throws Exception {
		VideoView ch1 = find(video.getWindow().getDecorView(), VideoView.class).get(0);
		ch1.findViewById(R.id.btn_play).performClick();
		assertTrue(waitFor(playing(ch1)));
		return ch1;
	}

	/**
	 * Matches log messages that start with "PTZ ", then the command, then "/". For example, "PTZ
	 * 2/…" matches "2" but "PTZ 20/…" does not.
	 */
	private static boolean ptzLogged(String strCmd) {
		return ShadowLog.getLogsForTag("NetCore").stream().anyMatch(l -> l.msg.startsWith("PTZ " + strCmd + "/"));
	}

	/**
	 * The user type is saved after the screen is opened, and the screen reads it at gesture time.
	 */
	@Test
	public void swipeUpNotATapOpensTheDevicePosition() throws Exception {
		MaVideoActivity video = open("");
		MaApplication.saveUserType(4);
		// Down and up at the same point, y 400, is a tap, so no screen is started.
		video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		video.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals(null, next());
		video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// Moving from y 400 up to y 100 is a 300 px upward swipe, and it starts
		// MaPopupWindowActivity.
		video.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(MaPopupWindowActivity.class.getName(), next().getComponent().getClassName());
	}

	/**
	 * A move event at x with y fixed at 100, used as the start and end of a fling.
	 */
	private static MotionEvent at(float x) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0);
	}

	/**
	 * onFling is called directly from x 500 to x 100, a leftward fling. While PTZ is off it must
	 * log nothing; while PTZ is on it logs command 2, then command 0.
	 */
	@Test
	public void ptzPadSendsMirroredDirectionThenStopOnlyWhileOn() throws Exception {
		MaVideoActivity video = open("");
		VideoView ch1 = playFirst(video);
		// PTZ off: a fling moves nothing.
		ch1.onFling(at(500), at(100), 0, 0);
		assertFalse(ptzLogged("2"));
		video.findViewById(R.id.btn_ptz).performClick();
		// A fling to the left turns the camera the mirrored way (2), then stops it (0).
		ch1.onFling(at(500), at(100), 0, 0);
		assertTrue(ptzLogged("2"));
		// The stop command follows the turn later, so it is polled for.
		assertTrue(waitFor(() -> ptzLogged("0")));
	}

	/**
	 * A double tap on the view, apart from any tap before it, and the layout it switches to. The
	 * app takes two taps within 500 ms of the wall clock; on a loaded machine they can miss that,
	 * and then, as a person does, the double tap is tried again.
	 */
	static void doubleTap(final FragmentActivity video, VideoView view, final Class<?> clsLayout) throws Exception {
		// Checked before the first try, so when the layout is already the wanted one no taps are
		// made.
		Callable<Boolean> switched = () -> clsLayout.isInstance(video.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentVideo));
		for (int i = 0; i < 5 && !switched.call(); i++) {
			Thread.sleep(600);
			Screens.tap(view.findViewById(R.id.btn_play));
			Screens.tap(view.findViewById(R.id.btn_play));
			// Runs the work the taps posted, so the fragment swap is visible to the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails after five tries, about three seconds of sleeps, if the layout never switches.
		assertTrue(switched.call());
	}

	@Test
	public void ptzTurnsTheChannelShownAfterFourUp() throws Exception {
		final MaVideoActivity video = open("");
		VideoView ch1 = playFirst(video);
		// Four-up by a double tap on CH1, CH3 tapped there, back to one window by a double tap on it.
		doubleTap(video, ch1, MaRealMultiFragment.class);
		// In four-up, CH3 is the view at index 2.
		final VideoView ch3 = ch(video, 2);
		// A tap on CH3 there: the control bar's Stop stops CH3.
		Thread.sleep(600);
		Screens.tap(ch3.findViewById(R.id.btn_play));
		assertTrue(waitFor(playing(ch3)));
		// The control bar acts on the channel tapped last, so Stop must stop CH3 while CH1 is
		// unaffected.
		Screens.tap(video.findViewById(R.id.btn_stop));
		assertTrue(waitFor(() -> !ch3.isPlay()));
		doubleTap(video, ch3, MaRealSingleFragment.class);
		assertTrue(waitFor(playing(ch3)));

		Screens.tap(video.findViewById(R.id.btn_ptz));
		ch3.onFling(at(500), at(100), 0, 0);
		assertTrue(ptzLogged("2"));

		// Four-up again, CH1 tapped there, back to one window: CH1 is the channel shown and turned.
		doubleTap(video, ch3, MaRealMultiFragment.class);
		doubleTap(video, ch1, MaRealSingleFragment.class);
		assertTrue(waitFor(playing(ch1)));
		assertFalse(ch3.isPlay());
		Screens.tap(video.findViewById(R.id.btn_ptz));
		ch1.onFling(at(500), at(100), 0, 0);
		// The fling on CH1 must log a turn ending in " ch 0", the channel index of CH1, which
		// shows PTZ follows the channel now shown.
		assertTrue(ShadowLog.getLogsForTag("NetCore").stream().anyMatch(l -> l.msg.startsWith("PTZ 2/") && l.msg.endsWith(" ch 0")));
	}

	@Test
	public void talkbackNeedsTheMicrophoneThenPressToTalk() throws Exception {
		// The third tab, index 2, needs RECORD_AUDIO. While it is denied, confirming the dialog
		// returns the selection to tab 0; once granted, the tab opens press-to-talk.
		final MaVideoActivity video = open("");
		RadioGroup tabs = (RadioGroup) video.findViewById(R.id.rg_fragmentCtrl);
		// The user took the microphone away in the phone's settings: the tab is refused and the
		// first tab comes back.
		shadowOf(video.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		((RadioButton) tabs.getChildAt(2)).setChecked(true);
		String strOk = video.getString(R.string.all_sure);
		// Finds the dialog's confirm view by its text; contentEquals is used because getText
		// returns a CharSequence.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
				.filter(v -> strOk.contentEquals(v.getText())).findFirst().get().performClick();
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());

		shadowOf(video.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		((RadioButton) tabs.getChildAt(2)).setChecked(true);
		assertTrue(waitFor(() -> video.findViewById(R.id.btn_talkback) != null));
		video.findViewById(R.id.btn_talkback).performClick();
		assertEquals(View.VISIBLE, video.findViewById(R.id.ll_talkback).getVisibility());
		View talk = video.findViewById(R.id.btn_talk);
		// Pressing btn_talk shows a TalkBackDialog, and releasing it dismisses that dialog.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(ShadowDialog.getLatestDialog() instanceof TalkBackDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		video.findViewById(R.id.btn_close).performClick();
		assertEquals(View.GONE, video.findViewById(R.id.ll_talkback).getVisibility());
	}

	@Test
	public void shotAndRecordingAreListedByTheMenuScreens() throws Exception {
		MaVideoActivity video = open("");
		// Empties the picture folder, so the only file in it later is the shot taken in this test.
		for (File file : new File(MaApplication.getPicPath()).listFiles()) {
			file.delete();
		}
		// Not playing: no shot.
		video.findViewById(R.id.btn_screenshot).performClick();
		// A screenshot while nothing plays writes no file.
		assertEquals(0, new File(MaApplication.getPicPath()).list().length);
		playFirst(video);
		video.findViewById(R.id.btn_screenshot).performClick();
		// Two clicks on record start and then stop a recording, which the local video screen must
		// list.
		video.findViewById(R.id.btn_record).performClick();
		video.findViewById(R.id.btn_record).performClick();
		String strShot = new File(MaApplication.getPicPath()).list()[0];

		MaMainActivity main = VideoTestWorld.main();
		main.findViewById(R.id.rl_local_shot_screen).performClick();
		MaLocalShotScreenActivity shots = Robolectric.buildActivity(MaLocalShotScreenActivity.class, next()).setup().get();
		GridView grid = (GridView) shots.findViewById(R.id.gv_image);
		// The grid position is the shot's index in the getZoomPicture listing, and the started
		// intent must carry that same name as bigPicName.
		grid.performItemClick(null, java.util.Arrays.asList(new File(MaApplication.getZoomPicture()).list()).indexOf(strShot), 0);
		Intent big = next();
		assertEquals(strShot, big.getStringExtra("bigPicName"));
		MaViewBigImageActivity image = Robolectric.buildActivity(MaViewBigImageActivity.class, big).setup().get();
		assertTrue(((ImageView) image.findViewById(R.id.iv_local_shot_screen)).getDrawable() != null);

		main.findViewById(R.id.rl_local_video).performClick();
		MaLocalVideoActivity videos = Robolectric.buildActivity(MaLocalVideoActivity.class, next()).setup().get();
		ListView list = (ListView) videos.findViewById(R.id.lv_onlineFile);
		// The local video list must hold one row per file in the local video folder.
		assertEquals(new File(MaApplication.getLocalVideoPath()).list().length, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		RealView real = find(videos.getWindow().getDecorView(), RealView.class).get(0);
		// Clicking the first recording must bring its RealView into play.
		assertTrue(waitFor(() -> real.isPlay()));
	}
}
