/*
 * Checks third-party push handling. The FCM token saved at startup must travel to PushService in
 * its start intent, and FCM and JPush messages must turn into app-scoped alarm broadcasts. Each
 * message must be new and parse as JSON. alarms counts those broadcasts, and fcm hands a key/value
 * map to a freshly created FcmMessagingService.
 */
package com.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.activity.defense.MaLoginActivityTest;
import com.google.firebase.messaging.RemoteMessage;
import com.service.PushService;
import com.util.SharedPreferencesUtil;
import com.zendevel.MaApplication;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Third-party push: the FCM token the app's start registers, FCM and JPush messages handed in. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private final Application m_app = RuntimeEnvironment.getApplication();

	private long alarms() {
		shadowOf(Looper.getMainLooper()).idle();
		// Counts every ACTION_ALARM_JSON broadcast sent so far, so counts are cumulative within a
		// test; idling first delivers sends still posted on the looper.
		return shadowOf(m_app).getBroadcastIntents().stream().filter(i -> MaApplication.ACTION_ALARM_JSON.equals(i.getAction())).count();
	}

	private static void fcm(String... arrayPair) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Arguments alternate key and value; an odd count throws at i + 1, and a repeated key
		// keeps its last value.
		for (int i = 0; i < arrayPair.length; i += 2) {
			map.put(arrayPair[i], arrayPair[i + 1]);
		}
		// A new service instance per message, so the repeat dropped below shows the seen alarm ids
		// outlive one instance.
		Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(map));
	}

	@Test
	public void fcmTokenIsSavedAndGoesWithLogin() throws Exception {
		assertEquals(3, MaApplication.getPushMode());
		MaLoginActivityTest.logIn(m_tmp);
		String strToken = SharedPreferencesUtil.getFcmToken();
		assertFalse(strToken.isEmpty());
		Intent service;
		// Skips other started services until PushService; if none is left, the null intent makes
		// the test fail.
		do {
			service = shadowOf(m_app).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(PushService.class.getName()));
		assertEquals(strToken, service.getStringExtra(MaApplication.IT_PUSH_TOKEN));
	}

	@Test
	public void fcmMessageWithNewAlarmIdBecomesAlarmJson() {
		fcm("aid", "A1", "id", "DEV00001", "s", "1130");
		assertEquals(1, alarms());
		// The regex keeps only the value of the "id" field from the alarm JSON.
		assertEquals("DEV00001", shadowOf(m_app).getBroadcastIntents().get(0).getStringExtra(MaApplication.IT_ALARM_INFO).replaceAll(".*\"id\":\"(\\w+)\".*", "$1"));
		// Again, or without an alarm id: dropped.
		fcm("aid", "A1", "id", "DEV00001", "s", "1130");
		fcm("id", "DEV00001", "s", "1130");
		assertEquals(1, alarms());
	}

	@Test
	public void fcmAlarmGoesToThisAppOnly() {
		fcm("aid", "A2", "id", "DEV00001", "s", "1130");
		assertEquals(1, alarms());
		// The broadcast carries this app's package, so only this app receives it.
		assertEquals(m_app.getPackageName(), shadowOf(m_app).getBroadcastIntents().get(0).getPackage());
	}

	@Test
	public void jPushMessageBroadcastReachesItsReceiver() {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "{\"aid\":\"J1\",\"id\":\"DEV00001\"}");
		m_app.sendBroadcast(intent);
		assertEquals(1, alarms());
		// A message that is not JSON adds no alarm, leaving the count at 1.
		m_app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "not json"));
		assertEquals(1, alarms());
	}
}
