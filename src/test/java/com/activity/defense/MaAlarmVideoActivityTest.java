/*
 * Tests that alarm pushes start MaAlarmVideoActivity for the camera they link. The pushes come by
 * three paths: an XML record handed to PushService, a Firebase message given to
 * FcmMessagingService, and a JPush broadcast given to JiGuangPushReceiver. signIn builds the world
 * through PanelTestWorld; started polls for the next screen of a class; plays reads the NetCore
 * log to tell which camera channel is playing; row reads a field of the alarm list. The last test
 * checks that a push naming an unknown device or no camera starts no video.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.PanelTestWorld;
import com.google.FcmMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.service.JiGuangPushReceiver;
import com.service.PushService;
import com.util.SharedPreferencesUtil;
import com.zendevel.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Alarm video: an alarm push opens the linked camera's video with the alarm's details. */
@RunWith(RobolectricTestRunner.class)
public class MaAlarmVideoActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** Signs u1 in with panel PANEL001 and cameras CAM00001, CAM00002; the app starts. */
	private void signIn(String strExtra) throws Exception {
		// The push address and password are saved before PanelTestWorld.signIn starts the app.
		SharedPreferencesUtil.savePushIp("127.0.0.1");
		SharedPreferencesUtil.savePassword("p");
		PanelTestWorld.signIn(m_tmp.getRoot(), strExtra, "PANEL001,Home panel,1610613248,1",
				"CAM00001,Porch,1476395008,1", "CAM00002,Yard,1476395008,1");
	}

	/** Runs the main looper until cond holds, up to 5 s. */
	static boolean waitFor(Callable<Boolean> cond) throws Exception {
		// Unlike HomeDevWorld.waitFor this returns the condition instead of asserting, so callers
		// wrap it in assertTrue.
		for (int i = 0; i < 250 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return cond.call();
	}

	/** The next activity of this class the app starts, waiting up to 5 s; null if none. */
	static Intent started(Class<?> cls) throws Exception {
		// Each round idles the looper first so queued starts are made; starts of other classes are
		// taken off the queue and dropped, and after 250 rounds (about 5 s) the result is null.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** NetCore plays this camera channel. */
	static Callable<Boolean> plays(String strCamCh) {
		// The log holds every line of the test, so a channel played earlier still matches, e.g.
		// "Play CAM00001 ch 0".
		return () -> ShadowLog.getLogsForTag("NetCore").stream().anyMatch(l -> l.msg.equals("Play " + strCamCh));
	}

	private static String row(MaAlarmVideoActivity video, int s32Row, int s32Id) {
		ListView list = (ListView) video.findViewById(R.id.lv_alarm_video_info);
		View view = list.getAdapter().getView(s32Row, null, list);
		return ((TextView) view.findViewById(s32Id)).getText().toString();
	}

	private static void fcm(String strAid, String strDevId, String strEvent, String strCam, String strCh) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", strAid);
		map.put("id", strDevId);
		map.put("s", strEvent);
		map.put("vid", strCam);
		map.put("c", strCh);
		// The service is created and onMessageReceived called directly with the map as the message
		// data.
		Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(map));
	}

	@Test
	public void xmlPushOpensTheLinkedCameraVideoWithTheAlarmDetails() throws Exception {
		// The push record names PANEL001 with alias Home and links camera CAM00001 channel 1,
		// which the checks below expect.
		signIn("[push]\nXml = <Root><Pat><InfoPush><InfoType>S32,0,9|1</InfoType><AlarmId>STR,2|X1</AlarmId>"
				+ "<DevId>STR,8|PANEL001</DevId><Alias>STR,4|Home</Alias><AlarmEvent>STR,4|1131</AlarmEvent>"
				+ "<AlarmCodeName>STR,8|Burglary</AlarmCodeName><AlarmTime>STR,5|12:00</AlarmTime>"
				+ "<RelateIpc>STR,8|CAM00001</RelateIpc><RelateChannel>S32,0,63|1</RelateChannel></InfoPush></Pat></Root>\n");
		Intent service;
		// Other started services are skipped until the PushService start turns up.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(PushService.class.getName()));
		// Flags 0 and start id 1; the command makes the service handle the stored push.
		Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
		MaAlarmVideoActivity video = Robolectric.buildActivity(MaAlarmVideoActivity.class, started(MaAlarmVideoActivity.class)).setup().get();
		assertTrue(waitFor(plays("CAM00001 ch 1")));
		assertEquals("PANEL001", row(video, 0, R.id.tv_dev_id));
		assertEquals("Home", row(video, 0, R.id.tv_alarm_dev_alias));
		assertEquals("Burglary", row(video, 0, R.id.tv_alarm_type));
		assertEquals("12:00", row(video, 0, R.id.tv_alarm_time));
	}

	@Test
	public void jsonAlarmsAddToTheListOrSwitchTheVideoToAnotherCamera() throws Exception {
		signIn("");
		fcm("A1", "PANEL001", "1131", "CAM00001", "0");
		ActivityController<MaAlarmVideoActivity> controller = Robolectric.buildActivity(MaAlarmVideoActivity.class,
				started(MaAlarmVideoActivity.class)).setup();
		MaAlarmVideoActivity video = controller.get();
		assertTrue(waitFor(plays("CAM00001 ch 0")));
		// The alias comes from the device list, where signIn names PANEL001 "Home panel".
		assertEquals("Home panel", row(video, 0, R.id.tv_alarm_dev_alias));

		// The same camera and channel: the alarm joins the list.
		fcm("A2", "PANEL001", "1131", "CAM00001", "0");
		// newIntent hands the push to the running screen instead of building a new one.
		controller.newIntent(started(MaAlarmVideoActivity.class));
		assertEquals(2, ((ListView) video.findViewById(R.id.lv_alarm_video_info)).getAdapter().getCount());

		// Another camera: asked first, then its video replaces the list and the stream.
		fcm("A3", "PANEL001", "1131", "CAM00002", "1");
		controller.newIntent(started(MaAlarmVideoActivity.class));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Home panel", ((TextView) dialog.findViewById(R.id.tv_message_name)).getText().toString());
		// Confirming the switch, then running the looper a second ahead, lets the second camera's
		// stream start.
		dialog.findViewById(R.id.btn_positive).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(waitFor(plays("CAM00002 ch 1")));
		// The list is cut back to the single alarm of the new camera.
		assertTrue(waitFor(() -> ((ListView) video.findViewById(R.id.lv_alarm_video_info)).getAdapter().getCount() == 1));
	}

	@Test
	public void jPushAlarmWhileTheMainScreenIsGoneOpensItsVideo() throws Exception {
		signIn("");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Only the push process runs.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = "com.zendevel:push";
		// The process list then holds only the push process, the case in which the receiver must
		// open the video itself.
		shadowOf(am).setProcesses(java.util.Collections.singletonList(info));
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// Here the channel is a JSON number, not a string as in the Firebase map.
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"aid\":\"A9\",\"id\":\"PANEL001\",\"s\":\"1131\",\"vid\":\"CAM00002\",\"c\":0}");
		new JiGuangPushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		MaAlarmVideoActivity video = Robolectric.buildActivity(MaAlarmVideoActivity.class, started(MaAlarmVideoActivity.class)).setup().get();
		assertTrue(waitFor(plays("CAM00002 ch 0")));
		assertEquals("PANEL001", row(video, 0, R.id.tv_dev_id));
	}

	@Test
	public void alarmOfAnUnknownDeviceOrWithoutCameraOpensNoVideo() throws Exception {
		signIn("");
		fcm("U1", "OTHER001", "1131", "CAM00001", "0");
		fcm("U2", "PANEL001", "1131", "", "0");
		// started takes every start off the queue for up to 5 s, so null means neither push opened
		// the video.
		assertNull(started(MaAlarmVideoActivity.class));
	}
}
