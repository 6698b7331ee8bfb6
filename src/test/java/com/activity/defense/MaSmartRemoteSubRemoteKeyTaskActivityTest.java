/*
 * Tests the IR remote's timed key tasks, opened through btn_task from the remote tab. The test
 * waits for a list holding only the add entry and adds a task for spinner key position 2 at 8:05
 * on Monday and Friday. It then reads the saved task back from the list, checks that a second add
 * is refused with a toast, and deletes the task.
 */
package com.activity.defense;

import static com.activity.defense.SmartRemoteHub.dialog;
import static com.activity.defense.SmartRemoteHub.select;
import static com.activity.defense.SmartRemoteHub.toast;
import static com.activity.defense.SmartRemoteHub.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.bean.RspIrTaskLstInfo;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timed key tasks of the IR remote. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartRemoteSubRemoteKeyTaskActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void addsTimedTaskForChosenKeyKeepsLimitAndDeletes() throws Exception {
		SmartRemoteHub.world(m_folder);
		MaSmartRemoteSubRemoteKeyTaskActivity activity = SmartRemoteHub.open(SmartRemoteHub.remoteTab(), R.id.btn_task,
				MaSmartRemoteSubRemoteKeyTaskActivity.class);
		ListView lvTasks = (ListView) activity.findViewById(R.id.lv_tasks);
		assertTrue(waitFor(() -> lvTasks.getCount() == 1));

		lvTasks.performItemClick(null, 0, 0);
		AlertDialog dialog = dialog();
		select((Spinner) dialog.findViewById(R.id.spinner_remote), 1);
		Spinner spinnerKey = (Spinner) dialog.findViewById(R.id.spinner_remote_key);
		assertTrue(waitFor(() -> spinnerKey.getCount() == 3));
		// Key position 2 yields a task named "Mute", the same key the rule test picks at that
		// position.
		select(spinnerKey, 2);
		TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timepicker);
		// The stored time is hour and minute with no zero padding, so 8 and 5 come back as "8:5".
		timePicker.setHour(8);
		timePicker.setMinute(5);
		((CheckBox) dialog.findViewById(R.id.cb_mon)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.cb_fri)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> lvTasks.getCount() == 2));
		RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task task = (RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task) lvTasks.getItemAtPosition(0);
		assertEquals("Mute", task.getName());
		assertEquals("8:5", task.getTime());
		// Days are a seven-entry array with Sunday at index 0: Monday is index 1 and Friday index
		// 5, giving {0,1,0,0,0,1,0}.
		assertArrayEquals(new int[] {0, 1, 0, 0, 0, 1, 0}, task.getWday());
		// One task is the hub's limit.
		lvTasks.performItemClick(null, 1, 1);
		assertEquals(activity.getString(R.string.my_home_add_mission_go_online), toast());

		// Long-pressing the task at position 0 and confirming tv_delete removes it, leaving only
		// the add entry.
		lvTasks.getOnItemLongClickListener().onItemLongClick(lvTasks, null, 0, 0);
		dialog().findViewById(R.id.tv_delete).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> lvTasks.getCount() == 1));
	}
}
