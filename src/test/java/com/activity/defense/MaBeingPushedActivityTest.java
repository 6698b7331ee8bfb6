/*
 * A single test opens the band screen and checks that its notification button leads to the
 * system's listener settings. It then grants access and fires a call, an SMS and two chat
 * notifications twice: first with the four switches untouched, then after clicking each switch
 * once. Only the second round reaches the watch. Its messages are compared as a set, each prefixed
 * by a number from 0 to 3.
 */
package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleDevice;
import com.service.NotificationMonitorService;
import com.zendevel.R;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: a call, an SMS, WeChat and QQ notifications go to the watch only while their switch is on. */
@RunWith(RobolectricTestRunner.class)
public class MaBeingPushedActivityTest {
	/**
	 * One switch for each kind of event in phoneEvents; the test clicks all of them, so their
	 * order here is not relied on.
	 */
	private static final int[] SWITCHES = { R.id.iv_phone_push_switch, R.id.iv_messages_push_switch,
			R.id.iv_wechat_push_switch, R.id.iv_qq_push_switch };

	/** A call rings, an SMS comes ("How are you?" from +31641600986), WeChat and QQ post a notification. */
	private static void phoneEvents(NotificationMonitorService listener) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		// The first byte of the converted array is dropped below, and only the bytes after it are
		// sent as the PDU.
		byte[] pdu = new BigInteger("0107911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
		// SMS_RECEIVED receivers read the "pdus" extra as an array of byte arrays, here holding
		// one PDU.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { Arrays.copyOfRange(pdu, 1, pdu.length) }));
		for (String pkg : new String[] { "com.tencent.mm", "com.tencent.mobileqq" }) {
			// The content text ends with the package name, so each forwarded message shows which
			// app posted it.
			Notification notification = new Notification.Builder(app, "chat").setContentText("hi from " + pkg).build();
			// The listener is called directly with a built StatusBarNotification instead of going
			// through the system.
			listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0));
		}
	}

	@Test
	public void forwardedOnlyWhileSwitchOn() throws Exception {
		MaBleDeviceActivity band = bind(startMain()).get();
		CRPBleDevice watch = CRPBleClient.addWatch("Band", MAC, -50);
		// Before access is granted, the button only sends the user to the listener settings.
		band.findViewById(R.id.tv_notification).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// Writing the secure setting that lists enabled listeners stands in for the user granting
		// access.
		Settings.Secure.putString(band.getContentResolver(), "enabled_notification_listeners",
				"com.zendevel/com.service.NotificationMonitorService");
		MaBeingPushedActivity screen = open(band, R.id.tv_notification, MaBeingPushedActivity.class).get();
		NotificationMonitorService listener = Robolectric.setupService(NotificationMonitorService.class);
		phoneEvents(listener);
		// A condition that is true at once just lets pending main-thread work run before the count
		// is read.
		idleUntil(() -> true);
		assertEquals(0, watch.getReceivedMessages().size());

		for (int id : SWITCHES) {
			// Each switch is clicked once, turning on the forwarding that was off in the first
			// round.
			screen.findViewById(id).performClick();
		}
		phoneEvents(listener);
		// Distinct: each earlier test's application left its receiver in the process-wide LocalBroadcastManager.
		idleUntil(() -> new LinkedHashSet<String>(watch.getReceivedMessages()).size() == 4);
		assertEquals(new LinkedHashSet<String>(Arrays.asList("0:Incoming call: 5550100", "1:+31641600986 sent a message: How are you?",
				"2:hi from com.tencent.mm", "3:hi from com.tencent.mobileqq")), new LinkedHashSet<String>(watch.getReceivedMessages()));
	}
}
