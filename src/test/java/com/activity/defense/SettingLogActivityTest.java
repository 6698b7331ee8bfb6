package com.activity.defense;

import static com.activity.defense.HomeDevWorld.TYPE_IPC;
import static com.activity.defense.HomeDevWorld.next;
import static com.activity.defense.HomeDevWorld.open;
import static com.activity.defense.HomeDevWorld.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tech.custom.PullableLoadMoreListView;
import com.zendevel.MaApplication;
import com.zendevel.R;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Device logs: the camera's settings -> logs -> alarm, operation and system logs of a chosen day. */
@RunWith(RobolectricTestRunner.class)
public class SettingLogActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** 2024-03-05 has two alarms (and one the next day), two operations and a system event. */
	static final String DATA = "[server]\nPageSize = 1\n"
			+ log("2024.03.05.08", "Type = S32,0,2|0\nCid = STR,4|1130\nNum = S32,0,99|3")
			+ log("2024.03.05.09", "Type = S32,0,2|0\nCid = STR,4|1110\nNum = S32,0,99|4")
			+ log("2024.03.06.10", "Type = S32,0,2|0\nCid = STR,4|1130\nNum = S32,0,99|6")
			+ log("2024.03.05.11", "Type = S32,0,2|1\nOperator = admin\nOptCode = S32,0,99|0")
			+ log("2024.03.05.12", "Type = S32,0,2|1\nOperator = bob\nOptCode = S32,0,99|99")
			+ log("2024.03.05.13", "Type = S32,0,2|2\nEvent = S32,0,99|0");

	private static String log(String strHour, String strFields) {
		return "[row CAM01 Client Log]\nTime = DTA,19|" + strHour + ".00.00\n" + strFields + "\n";
	}

	/** The log menu of the recorder, reached from its video screen's settings. */
	private ListView openLogMenu(String strData) throws Exception {
		MaApplication.saveHaveP2p(true);
		start(m_tmp, true, strData, "CAM01," + TYPE_IPC + ",0,DID0001").findViewById(R.id.tv_video_monitoring).performClick();
		open(MaVideoActivity.class).findViewById(R.id.iv_settings).performClick();
		((ListView) open(MaSettingDevActivity.class).findViewById(R.id.lv_setting)).performItemClick(null, 3, 3);
		return (ListView) open(SettingLogActivity.class).findViewById(R.id.lv_setting_system);
	}

	/** The log screen of row s32Row, once its list shows today's s32Today rows (and the footer). */
	private Activity logOf(ListView menu, int s32Row, Class<? extends Activity> cls, final int s32Today) throws Exception {
		menu.performItemClick(null, s32Row, s32Row);
		Intent intent = next();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals("CAM01", intent.getStringExtra("IT_DEV_ID"));
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		final ListView lv = (ListView) activity.findViewById(R.id.lv_list);
		waitFor(() -> lv.getAdapter().getCount() == s32Today && ((PullableLoadMoreListView) lv).getFinishAllLoadingFlag());
		return activity;
	}

	/** 2024-03-05 picked on the date dialog that the screen's time icon opens. */
	private static ListView pick(Activity activity) {
		activity.findViewById(R.id.iv_loading).performClick();
		final View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.np_year).getRootView();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((NumberPicker) dialog.findViewById(R.id.np_year)).setValue(2024);
		((NumberPicker) dialog.findViewById(R.id.np_month)).setValue(3);
		((NumberPicker) dialog.findViewById(R.id.np_day)).setValue(5);
		dialog.findViewById(R.id.btn_ok).performClick();
		return (ListView) activity.findViewById(R.id.lv_list);
	}

	/** Time passes on the main looper (the screens post their loads 1 ms on) until cond holds. */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 250 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(cond.call());
	}

	private static String text(ListView lv, int s32Row, int s32Id) {
		return ((TextView) lv.getAdapter().getView(s32Row, null, lv).findViewById(s32Id)).getText().toString();
	}

	@Test
	public void alarmLogIsPagedByOffsetAsTheListScrollsThenAChosenDayShown() throws Exception {
		String strToday = String.format("%tY.%<tm.%<td", new Date());
		ListView menu = openLogMenu(DATA + log(strToday + ".01", "Type = S32,0,2|0\nCid = STR,4|1130\nNum = S32,0,99|7")
				+ log(strToday + ".02", "Type = S32,0,2|0\nCid = STR,4|1130\nNum = S32,0,99|8")
				+ log(strToday + ".03", "Type = S32,0,2|0\nCid = STR,4|1130\nNum = S32,0,99|9")
				+ log("2024.03.05.14", "Type = S32,0,2|0\nCid = STR,4|1130\nNum = S32,0,99|5")
				+ log("2024.03.05.15", "Type = S32,0,2|0\nCid = STR,4|1130\nNum = S32,0,99|5"));
		// One row per answer: the first, its one follow-up, then the list's own load from offset 2.
		Activity alarm = logOf(menu, 0, MaLogAlarmActivity.class, 4);
		ListView lv = (ListView) alarm.findViewById(R.id.lv_list);
		assertEquals(strToday.replace('.', '-') + " 03:00:00", text(lv, 2, R.id.tv_time));
		// The picked day is paged from its start to its end, not cut where today's list stopped.
		pick(alarm);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		assertEquals("2024-03-05 08:00:00", text(lv, 0, R.id.tv_time));
		assertEquals(lv.getContext().getString(R.string.alarm_zone) + "3", text(lv, 0, R.id.tv_zone));
		assertEquals(lv.getContext().getString(R.string.alarm_status) + lv.getContext().getString(R.string.alarm_1110), text(lv, 1, R.id.tv_content));
	}

	@Test
	public void operationAndSystemLogsShowTheirEvents() throws Exception {
		ListView menu = openLogMenu(DATA + log("2024.03.05.14", "Type = S32,0,2|1\nOperator = admin\nOptCode = S32,0,99|0"));
		final ListView op = pick(logOf(menu, 1, MaLogOperationActivity.class, 1));
		waitFor(() -> op.getAdapter().getCount() == 4);
		assertEquals("admin  " + op.getContext().getString(R.string.open_event_user_login), text(op, 0, R.id.tv_content));
		// An operation code without a name shows the fallback text.
		assertEquals("bob  " + op.getContext().getString(R.string.open_event_wrong), text(op, 1, R.id.tv_content));
		Activity system = logOf(menu, 2, MaLogSystemActivity.class, 1);
		assertEquals(system.getString(R.string.setting_dev_log_sys), ((TextView) system.findViewById(R.id.tv_title)).getText().toString());
		final ListView sys = pick(system);
		// The emptied list asks for more; the day's one event comes before that load runs.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		waitFor(() -> sys.getAdapter().getCount() == 2);
		assertEquals(sys.getContext().getString(R.string.sys_event_request_reboot), text(sys, 0, R.id.tv_content));
		// Once the picked day is all read, the footer no longer says it is loading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotEquals(system.getString(R.string.all_loading), ((TextView) system.findViewById(R.id.loadstate_tv)).getText().toString());
	}
}
