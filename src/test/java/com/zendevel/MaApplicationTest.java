/*
 * Tests MaApplication's handling of ACTION_ALARM_XML broadcasts and of connectivity changes.
 * signIn() sets up an account that owns PANEL001, clears the activity starts recorded so far, and
 * marks the app as in the background. push() then broadcasts an InfoPush from m_sender and idles
 * the main looper, so the receiver has run when push() returns. The tests check the posted
 * notification, the sounds played through the app's SoundPool, started activities, ACTION_UPDATE
 * broadcasts, and the ports that SharedPreferencesUtil keeps after a network refresh.
 */
package com.zendevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.activity.defense.MaSplashActivity;
import com.activity.panel.b2c.PanelTestWorld;
import com.util.SharedPreferencesUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Alarm pushes as MaApplication handles them, and the server refresh when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class MaApplicationTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private final Application m_app = RuntimeEnvironment.getApplication();
	/**
	 * The context the pushes are sent from. It is the app itself unless a test swaps it for
	 * another package's context.
	 */
	private Context m_sender = m_app;

	private void signIn(String strExtra) throws Exception {
		PanelTestWorld.signIn(m_tmp.getRoot(), strExtra, "PANEL001,Home panel,1610613248,1");
		// Only activities started after sign-in remain, so getNextStartedActivity() sees what the
		// push started.
		shadowOf(m_app).clearNextStartedActivities();
		MaApplication.setIsAppForeground(false);
	}

	private void push(int s32Type, String strDevId, String strEvent) {
		// Alias Home and SubDevName Door come back in the assertions: the notification joins
		// alias, sub-device and alarm text with three spaces, and the dialog joins sub-device and
		// alarm text with two spaces.
		Intent intent = new Intent(MaApplication.ACTION_ALARM_XML).putExtra(MaApplication.IT_ALARM_INFO, "<Root><Pat><InfoPush><InfoType>S32,0,9|"
				+ s32Type + "</InfoType><DevId>STR,8|" + strDevId + "</DevId><Alias>STR,4|Home</Alias><AlarmEvent>STR,4|" + strEvent
				+ "</AlarmEvent><SubDevName>STR,4|Door</SubDevName><Area>S32,0,9|1</Area></InfoPush></Pat></Root>");
		m_sender.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowSoundPool sounds() {
		// Reads the app instance's SoundPool field SP by reflection, so that wasResourcePlayed can
		// be checked on its shadow.
		return shadowOf((SoundPool) ReflectionHelpers.getField(m_app, "SP"));
	}

	/**
	 * Up to 250 rounds of 20 ms, which is about five seconds of both looper and real time. The
	 * final assertion fails the test if the condition never holds.
	 */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 250 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(cond.call());
	}

	@Test
	public void alarmPushNotifiesPlaysItsSoundAndShowsTheAlarmDialog() throws Exception {
		signIn("");
		push(1, "PANEL001", "1110");
		Notification notification = shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(65296);
		String strAlarm = m_app.getString(R.string.alarm_1110);
		assertEquals("Home   Door   " + strAlarm, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(sounds().wasResourcePlayed(R.raw.arm_sound));
		// The alarm dialog is built from the very intent the push started, so its extras are the
		// ones checked here.
		Intent intent = shadowOf(m_app).getNextStartedActivity();
		MaDeviceAlarmDialogActivity dialog = Robolectric.buildActivity(MaDeviceAlarmDialogActivity.class, intent).setup().get();
		assertEquals("Home", ((TextView) dialog.findViewById(R.id.tv_message_name)).getText().toString());
		assertEquals("Door  " + strAlarm, ((TextView) dialog.findViewById(R.id.tv_message_code)).getText().toString());

		// Tapping the notification opens the app through NotificationBroadcastReceiver.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The tap opens the splash screen and leaves the alarm's device and a go-to-device flag on
		// MaApplication for the screens that follow.
		assertEquals(MaSplashActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("PANEL001", MaApplication.getAlarmDevId());
		assertTrue(MaApplication.isGoToAlarmDevActivity());
	}

	@Test
	public void armStayAndDisarmUpdateThePanelWithTheirSounds() throws Exception {
		signIn("");
		push(1, "PANEL001", "3401");
		push(1, "PANEL001", "3441");
		push(1, "PANEL001", "1401");
		// ACTION_UPDATE broadcasts come in push order: 3401 gives state 3, 3441 gives 2 and 1401
		// gives 1, each with its own sound.
		int[] arrayState = {3, 2, 1};
		int i = 0;
		for (Intent intent : shadowOf(m_app).getBroadcastIntents()) {
			if (MaApplication.ACTION_UPDATE.equals(intent.getAction())) {
				assertEquals("PANEL001", intent.getStringExtra(MaApplication.IT_DEV_ID));
				assertEquals(arrayState[i++], intent.getIntExtra(MaApplication.IT_ALARM_STATUS, 0));
			}
		}
		// Exactly three updates, one per push, and none of them plays the alarm sound.
		assertEquals(3, i);
		assertTrue(sounds().wasResourcePlayed(R.raw.arm) && sounds().wasResourcePlayed(R.raw.stay) && sounds().wasResourcePlayed(R.raw.disarm));
		assertFalse(sounds().wasResourcePlayed(R.raw.arm_sound));
	}

	@Test
	public void alarmOfADeviceNotOwnedIsDropped() throws Exception {
		signIn("");
		// The account owns only PANEL001, so a push for OTHER001 must produce neither a
		// notification nor a dialog.
		push(1, "OTHER001", "1110");
		assertNull(shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(65296));
		assertNull(shadowOf(m_app).getNextStartedActivity());
	}

	@Test
	public void alarmFromAnotherAppIsDropped() throws Exception {
		signIn("");
		PackageInfo info = new PackageInfo();
		info.packageName = "com.other";
		shadowOf(m_app.getPackageManager()).installPackage(info);
		// The broadcast now comes from the context of com.other, a package installed only on the
		// test device, and the app must ignore it.
		m_sender = m_app.createPackageContext("com.other", 0);
		push(1, "PANEL001", "1110");
		assertNull(shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(65296));
		assertNull(shadowOf(m_app).getNextStartedActivity());
	}

	@Test
	public void positionRequestIsAnsweredWithPos() throws Exception {
		signIn("");
		push(4, "PANEL001", "");
		// A type 4 push with an empty event is expected to lead to a log line ending in Err00, and
		// the test waits for that line.
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("Err00")));
	}

	@Test
	public void networkBackRefreshesServerInfo() throws Exception {
		// The extra [server] section gives the sign-in world a registration address and ports. The
		// connectivity broadcast should make the app fetch them and store them.
		signIn("[server]\nRegIp = 127.0.0.1\nRegPort = 9001\nPushPort = 9002\n");
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> SharedPreferencesUtil.getRegPort() == 9001 && SharedPreferencesUtil.getPushPort() == 9002);
	}

	@Test
	public void noNetworkNoRefresh() throws Exception {
		signIn("[server]\nRegIp = 127.0.0.1\nRegPort = 9001\n");
		// With no active network the broadcast must not refresh anything. The test allows 300 ms
		// of real time and 300 ms of looper time before checking that the port was not stored.
		shadowOf((ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(SharedPreferencesUtil.getRegPort() != 9001);
	}
}
