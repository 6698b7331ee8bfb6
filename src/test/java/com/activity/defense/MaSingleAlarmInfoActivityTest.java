package com.activity.defense;

import static com.activity.defense.MaAlarmVideoActivityTest.plays;
import static com.activity.defense.HomeDevWorld.open;
import static com.activity.defense.MaAlarmVideoActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.PanelTestWorld;
import com.view.RealView;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.zendevel.Screens;

import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** One alarm's record, opened from a row of a camera's alarm log: its details and its alarm video. */
@RunWith(RobolectricTestRunner.class)
public class MaSingleAlarmInfoActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private static String text(MaSingleAlarmInfoActivity info, int s32Id) {
		return ((TextView) info.findViewById(s32Id)).getText().toString();
	}

	@Test
	public void alarmLogRowShowsTheAlarmAndPlaysItsVideo() throws Exception {
		String strToday = String.format("%tY.%<tm.%<td", new Date());
		MaApplication.saveHaveP2p(true);
		HomeDevWorld.start(m_tmp, true, "[row CAM01 Client Log]\nTime = DTA,19|" + strToday + ".08.00.00\nType = S32,0,2|0\n"
				+ "Cid = STR,4|1131\nNum = S32,0,99|3\nDevName = STR,5|Porch\n", "CAM01," + HomeDevWorld.TYPE_IPC + ",0,DID0001")
				.findViewById(R.id.tv_video_monitoring).performClick();
		open(MaVideoActivity.class).findViewById(R.id.iv_settings).performClick();
		((ListView) open(MaSettingDevActivity.class).findViewById(R.id.lv_setting)).performItemClick(null, 3, 3);
		((ListView) open(SettingLogActivity.class).findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0);
		final ListView log = (ListView) open(MaLogAlarmActivity.class).findViewById(R.id.lv_list);
		// Today's alarm and the list's footer.
		assertTrue(waitFor(() -> log.getAdapter().getCount() == 2));
		log.performItemClick(null, 0, 0);
		ShadowLog.clear();
		ActivityController<MaSingleAlarmInfoActivity> screen = HomeDevWorld.build(MaSingleAlarmInfoActivity.class);
		MaSingleAlarmInfoActivity info = screen.get();
		assertEquals("CAM01", text(info, R.id.tv_dev_id));
		assertEquals("Porch", text(info, R.id.tv_dev_name));
		assertEquals(info.getString(R.string.alarm_1131), text(info, R.id.tv_alarm_dev_alias));
		assertEquals(strToday.replace('.', '-') + " 08:00:00", text(info, R.id.tv_alarm_time));
		assertTrue(waitFor(plays("CAM01 ch 0")));
		// It plays as it opens, the play/stop control showing Stop; a tap on the picture stops it,
		// the picture's Play starts it again.
		ImageView ivVideo = (ImageView) info.findViewById(R.id.iv_video);
		assertEquals(R.drawable.replay_stop, shadowOf(ivVideo.getDrawable()).getCreatedFromResId());
		ImageView ivAudio = (ImageView) info.findViewById(R.id.iv_audio);
		RealView view = only(info);
		Screens.tap(view);
		assertFalse(view.isPlay());
		assertEquals(R.drawable.replay_play, shadowOf(ivVideo.getDrawable()).getCreatedFromResId());
		Screens.tap(view.findViewById(R.id.btn_play));
		assertTrue(waitFor(view::isPlay));
		assertEquals(R.drawable.replay_stop, shadowOf(ivVideo.getDrawable()).getCreatedFromResId());
		// With its sound on, Home and back: a new picture plays in the old one's place, its sound off.
		Screens.tap(ivAudio);
		assertEquals(R.drawable.replay_open_audio, shadowOf(ivAudio.getDrawable()).getCreatedFromResId());
		screen.pause().stop().restart().start().resume();
		view = only(info);
		assertTrue(waitFor(view::isPlay));
		assertEquals(R.drawable.replay_close_audio, shadowOf(ivAudio.getDrawable()).getCreatedFromResId());
		// Stopped, then the screen off and on: it plays again, the control showing Stop, and a tap stops it.
		Screens.tap(view);
		assertFalse(view.isPlay());
		info.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		info.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		view = only(info);
		assertTrue(waitFor(view::isPlay));
		assertEquals(R.drawable.replay_stop, shadowOf(ivVideo.getDrawable()).getCreatedFromResId());
		Screens.tap(view);
		assertFalse(view.isPlay());
		// Home, then the screen off and on: no picture is built to play in the background; closed,
		// the record takes no more screen broadcasts.
		screen.pause().stop();
		info.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		info.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, VideoTestWorld.find(info.findViewById(R.id.layout_video), RealView.class).size());
		screen.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(wrapper -> wrapper.getBroadcastReceiver() instanceof MaSingleAlarmInfoActivity.ReceiveBroadCast));
	}

	/** The one video view the record shows, filling its picture. */
	private static RealView only(MaSingleAlarmInfoActivity info) {
		shadowOf(Looper.getMainLooper()).idle();
		List<RealView> listView = VideoTestWorld.find(info.findViewById(R.id.layout_video), RealView.class);
		assertEquals(1, listView.size());
		assertTrue(listView.get(0).getHeight() > 0);
		return listView.get(0);
	}

	@Test
	public void withoutTheAlarmItCloses() throws Exception {
		PanelTestWorld.signIn(m_tmp.getRoot(), "", "PANEL001,Home panel,1610613248,1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSingleAlarmInfoActivity.class);
		assertTrue(Robolectric.buildActivity(MaSingleAlarmInfoActivity.class, intent).setup().get().isFinishing());
	}
}
