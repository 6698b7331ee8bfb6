/*
 * Seeds the fake watch with two alarms and opens the morning routine list from the band screen. It
 * then checks the list, a switch tap and an edit against what the watch connection reports back
 * through ask. The edit screen is built from the intent that the list row starts.
 */
package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.bean.CRPAlarmClockInfo;
import com.view.PickerView;
import com.zendevel.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the watch's alarms listed; one switched on, one edited (time, weekdays) and sent. */
@RunWith(RobolectricTestRunner.class)
public class MaSetAlarmClockActivityTest {

	@Test
	public void alarmsListedSwitchedAndEdited() throws Exception {
		MaBleDeviceActivity band = bind(startMain()).get();
		// The first alarm's repeat value 0x3e is expected to read Mon to Fri in the list; the
		// second alarm starts disabled.
		CRPBleClient.addWatch("Band", MAC, -50).feedAlarmClock(new CRPAlarmClockInfo(0, 7, 30, 0x3e, true));
		CRPBleClient.addWatch("Band", MAC, -50).feedAlarmClock(new CRPAlarmClockInfo(1, 9, 5, 0, false));
		MaMorningRoutineActivity routine = open(band, R.id.tv_morning_routine, MaMorningRoutineActivity.class).get();
		ListView lv = (ListView) routine.findViewById(R.id.lv_routine);
		idleUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Mon,Tue,Wed,Thu,Fri", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_alarm_clock_cycle)).getText().toString());

		// Switching the disabled second alarm on is checked by reading all the alarms back from
		// the watch.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_alarm_clock_switch).performClick();
		List<CRPAlarmClockInfo> alarms = ask(r -> conn().queryAllAlarmClock(r::set));
		assertTrue(alarms.get(1).isEnable());

		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		MaSetAlarmClockActivity edit = Robolectric.buildActivity(MaSetAlarmClockActivity.class, next(MaSetAlarmClockActivity.class)).setup().get();
		// The edit starts from the alarm's own time and days (07:30, Mon to Fri).
		((PickerView) edit.findViewById(R.id.pv_minutes)).setSelected(45);
		// Starting from Mon to Fri, Sunday and Saturday are added and Monday is toggled off and
		// then on again, so all seven days end up set, which the watch holds as 0x7f.
		edit.findViewById(R.id.tv_sunday).performClick();
		edit.findViewById(R.id.tv_saturday).performClick();
		edit.findViewById(R.id.tv_monday).performClick();
		edit.findViewById(R.id.tv_monday).performClick();
		edit.findViewById(R.id.btn_right).performClick();
		CRPAlarmClockInfo sent = LiveHealthRun.<List<CRPAlarmClockInfo>>ask(r -> conn().queryAllAlarmClock(r::set)).get(0);
		assertEquals(7, sent.getHour());
		assertEquals(45, sent.getMinute());
		assertEquals(0x7f, sent.getRepeatMode());
		assertTrue(edit.isFinishing());
	}
}
