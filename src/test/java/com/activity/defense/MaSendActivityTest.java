/*
 * Checks that the SMS send screen texts a saved panel's commands to the panel's number. A panel is
 * inserted into the SMS database and its row is tapped in the panel list; the intent that tap
 * starts builds the send screen. Robolectric's SmsManager shadow records the last text sent, and
 * lastSent reads it back. The tests cover the alarm grid, both switch grids on the pager's second
 * page, the send log, and the refusals when the switch is off or there is no SIM.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.adapter.AdapterSendSwitch1;
import com.adapter.AdapterSendSwitch2;
import com.database.MaMsmDataBase;
import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sending a panel's commands as SMS from MaSendActivity. */
@RunWith(RobolectricTestRunner.class)
public class MaSendActivityTest {

	/** A saved panel, tapped in the SMS panel list. */
	static ActivityController<MaSendActivity> openSend(String strName, String strPsw, String strTel) {
		// The row is matched by the id the insert returned, so when a test inserts a second panel,
		// the earlier panel's row is not tapped.
		Application app = RuntimeEnvironment.getApplication();
		MaMsmDataBase db = new MaMsmDataBase(app);
		db.initDeviceTable();
		long s64Id = db.insertDeviceData(strName, strPsw, strTel);
		MaSmsMessageActivity list = Robolectric.buildActivity(MaSmsMessageActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_index);
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemIdAtPosition(i) == s64Id) {
				lv.performItemClick(null, i, s64Id);
			}
		}
		return Robolectric.buildActivity(MaSendActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	/**
	 * Fails unless the last text went to strTel, then returns that text.
	 */
	static String lastSent(String strTel) {
		assertEquals(strTel, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	/**
	 * The switch grids are on page 1. The pager's children are searched by adapter class because
	 * their order need not follow page order. Returns null when no child holds a matching grid.
	 */
	private GridView switchGrid(MaSendActivity send, Class<?> cls) {
		ViewPager pager = (ViewPager) ((ViewGroup) send.findViewById(R.id.layout_content)).getChildAt(0);
		pager.setCurrentItem(1);
		// Running the queued main-thread work lets the pager build the page it was moved to.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView gv = (GridView) pager.getChildAt(i).findViewById(R.id.gv_switch);
			if (gv != null && cls.isInstance(gv.getAdapter())) {
				return gv;
			}
		}
		return null;
	}

	@Test
	public void sendsEachCommandToPanelNumberAndLogsIt() {
		MaSendActivity send = openSend("Flat", "1234", "5550100").get();
		String[] cmd = send.getResources().getStringArray(R.array.SmsContent);
		// Every command starts with cmd[0], then the panel password and a newline, for example
		// cmd[0] + 1234 + newline.
		String strHead = cmd[0] + "1234\n";
		send.findViewById(R.id.sbtn_enable).performClick();
		GridView gvAlarm = (GridView) send.findViewById(R.id.gv_alarm);
		// arm, disarm, stay, status, cancel alarm, settings
		for (int i = 0; i < 6; i++) {
			// Alarm item i sends cmd[i + 1], so item 0 sends cmd[1] and item 5 sends cmd[6].
			gvAlarm.performItemClick(null, i, i);
			assertEquals(strHead + cmd[i + 1], lastSent("5550100"));
		}
		switchGrid(send, AdapterSendSwitch1.class).performItemClick(null, 4, 4);
		assertEquals(strHead + cmd[8] + "1", lastSent("5550100"));
		switchGrid(send, AdapterSendSwitch2.class).performItemClick(null, 3, 3);
		assertEquals(strHead + cmd[7] + "8", lastSent("5550100"));

		// The log stores the command without its header, so the latest row holds cmd[7] + 8 under
		// the panel's name, marked as sent.
		Cursor cur = new MaMsmDataBase(send).fetchLogAllData();
		cur.moveToLast();
		assertEquals("Flat", cur.getString(cur.getColumnIndex(MaMsmDataBase.KEY_LOG_NAME)));
		assertEquals(cmd[7] + "8", cur.getString(cur.getColumnIndex(MaMsmDataBase.KEY_LOG_CONTENT)));
		assertEquals(MaMsmDataBase.LOG_SEND, cur.getInt(cur.getColumnIndex(MaMsmDataBase.KEY_LOG_TYPE)));
	}

	@Test
	public void switchOffOrNoSimSendsNothing() {
		// Cleared first so that the final null check sees only this test's sends.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		MaSendActivity send = openSend("Shop", "1234", "5550100").get();
		((GridView) send.findViewById(R.id.gv_alarm)).performItemClick(null, 0, 0);
		// The enable switch was never clicked on this screen, so the tap is refused with a toast.
		assertEquals(send.getString(R.string.sms_send_open_switch), ShadowToast.getTextOfLatestToast());

		shadowOf((TelephonyManager) send.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With the SIM absent, a fresh screen is opened and its switch turned on, so the missing
		// SIM is the only thing that stops the send.
		send = openSend("Shed", "1234", "5550100").get();
		send.findViewById(R.id.sbtn_enable).performClick();
		((GridView) send.findViewById(R.id.gv_alarm)).performItemClick(null, 0, 0);
		assertEquals(send.getString(R.string.sms_send_no_sim), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
