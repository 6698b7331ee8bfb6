/*
 * Tests the app's own push path: a login schedules a repeating alarm whose PendingIntent starts
 * PushService with the push address and account. logInThenPushWorld() checks that alarm, writes an
 * account, device and push-message file, and names the file in the netcore.data property. Each
 * test then starts the service directly with the saved intent, lets time pass, and counts the
 * ACTION_ALARM_XML broadcasts that the service passes on to the app.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.activity.defense.MaLoginActivityTest;
import com.zendevel.MaApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app's own push: PushService, started at login and restarted by PollingUtil, and its push server. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private final Application m_app = RuntimeEnvironment.getApplication();

	/**
	 * Builds one [push] section whose Xml value is an InfoPush carrying the given InfoType and
	 * AlarmId on the fixed device DEV00001. Concatenating several calls queues several messages.
	 */
	private static String push(int s32Type, String strAlarmId) {
		return "[push]\nXml = <Root><Pat><InfoPush><InfoType>S32,0,9|" + s32Type + "</InfoType><AlarmId>STR,2|" + strAlarmId
				+ "</AlarmId><DevId>STR,8|DEV00001</DevId><AlarmEvent>STR,4|1130</AlarmEvent></InfoPush></Pat></Root>\n";
	}

	/** alice logs in; the push server then runs with alice's password and these messages; the polled start. */
	private Intent logInThenPushWorld(String strPsw, String strPush) throws Exception {
		// The login runs before the file is written and the property set, so the password in the
		// file can differ from the one the login used, as refusedPushLoginPassesNothingOn relies
		// on.
		MaLoginActivityTest.logIn(m_tmp);
		File file = m_tmp.newFile();
		Files.write(file.toPath(), ("[account alice]\nPsw = " + strPsw + "\nDevs = DEV00001\n[device DEV00001]\nDevAlias = Panel\n"
				+ strPush).getBytes(StandardCharsets.UTF_8));
		System.setProperty("netcore.data", file.getPath());
		// The repeat interval is 60000 ms, so the service is polled once a minute.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		// The test takes the intent from the alarm's PendingIntent and starts the service with it
		// at once, instead of waiting for the alarm to fire.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		assertEquals("127.0.0.1", intent.getStringExtra(MaApplication.IT_PUSH_ADDRESS));
		assertEquals("alice", intent.getStringExtra(MaApplication.IT_PUSH_ACCOUNT));
		return intent;
	}

	/**
	 * Counts across every broadcast since the test began, not only the ones after the service
	 * started.
	 */
	private long alarms() {
		return shadowOf(m_app).getBroadcastIntents().stream().filter(i -> MaApplication.ACTION_ALARM_XML.equals(i.getAction())).count();
	}

	/**
	 * Makes s32Ms / 20 rounds of 20 ms main-looper time plus 20 ms of real sleep, so both posted
	 * work and background threads move on. For example, 600 gives 30 rounds; any remainder under
	 * 20 ms is dropped.
	 */
	private void idle(int s32Ms) throws Exception {
		for (int i = 0; i < s32Ms / 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	@Test
	public void polledStartLogsInAndPassesEachInfoPushOnOnce() throws Exception {
		Intent intent = logInThenPushWorld("pw1", push(1, "A1") + push(1, "A1") + push(1, "A2") + push(2, "A2"));
		// Flags 0 and start id 1, as for a first ordinary start.
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
		idle(600);
		// A1 twice is passed on once; an InfoType 2 message needs no new alarm id.
		assertEquals(3, alarms());
		// At least one passed-on message carries A2, so the duplicate check works on the alarm id,
		// not per message text.
		assertTrue(shadowOf(m_app).getBroadcastIntents().stream().anyMatch(i -> i.getStringExtra(MaApplication.IT_ALARM_INFO).contains("A2")));
	}

	@Test
	public void refusedPushLoginPassesNothingOn() throws Exception {
		// The file's password differs from the login's, and no message may reach the app.
		Intent intent = logInThenPushWorld("changed", push(1, "A1"));
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
		idle(600);
		assertEquals(0, alarms());
	}
}
