/*
 * Tests the hub's switch screen, which setUp opens from the remote screen through ibtn_switch; its
 * grid must hold exactly one entry. One test adds a timed on/off task on that screen's task page.
 * The other adds a rule on its rule page. Each test checks the field validation and what was
 * saved, then calls the shared delete helper, which long-presses the first entry and confirms. The
 * task test also checks the one-task limit.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.bean.RspOnfRuleLstInfo;
import com.bean.RspOnfTaskLstInfo;
import com.zendevel.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hub's switches: timed on/off tasks and rules. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartRemoteSubSwitchActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private MaSmartRemoteSubSwitchActivity m_activity;

	@Before
	public void setUp() throws Exception {
		SmartRemoteHub.world(m_folder);
		m_activity = SmartRemoteHub.open(SmartRemoteHub.remoteScreen(), R.id.ibtn_switch, MaSmartRemoteSubSwitchActivity.class);
		assertEquals(1, ((GridView) m_activity.findViewById(R.id.gv_dev)).getCount());
	}

	/**
	 * Long-presses position 0, clicks the given delete view and confirms; the list must then
	 * shrink to just its add entry.
	 */
	private void delete(ListView lv, int s32DeleteId) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		dialog().findViewById(s32DeleteId).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> lv.getCount() == 1));
	}

	@Test
	public void timedTaskAddedKeepsLimitAndDeleted() {
		MaSmartRemoteSubSwitchTaskActivity task = SmartRemoteHub.open(m_activity, R.id.btn_task, MaSmartRemoteSubSwitchTaskActivity.class);
		ListView lvTasks = (ListView) task.findViewById(R.id.lv_tasks);
		assertTrue(waitFor(() -> lvTasks.getCount() == 1));
		lvTasks.performItemClick(null, 0, 0);
		AlertDialog dialog = dialog();
		// Confirming before a switch is picked raises the select-switch toast and leaves the
		// dialog open for the steps below.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(task.getString(R.string.my_home_please_select_switch), toast());
		select((Spinner) dialog.findViewById(R.id.spinner_remote_switch), 1);
		((TimePicker) dialog.findViewById(R.id.timepicker_on)).setHour(7);
		((TimePicker) dialog.findViewById(R.id.timepicker_on)).setMinute(30);
		((TimePicker) dialog.findViewById(R.id.timepicker_off)).setHour(22);
		((TimePicker) dialog.findViewById(R.id.timepicker_off)).setMinute(0);
		((CheckBox) dialog.findViewById(R.id.cb_sun)).setChecked(true);
		// The task is set with on-time 7:30, off-time 22:00 and Sunday only.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> lvTasks.getCount() == 2));
		RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task added = (RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task) lvTasks.getItemAtPosition(0);
		// Times come back unpadded, so 22:00 reads "22:0"; Sunday alone gives index 0 set in the
		// seven-day array.
		assertEquals("7:30", added.getOnTime());
		assertEquals("22:0", added.getOffTime());
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0}, added.getWday());
		// One task is the hub's limit.
		lvTasks.performItemClick(null, 1, 1);
		assertEquals(task.getString(R.string.my_home_add_mission_go_online), toast());
		delete(lvTasks, R.id.tv_delete);
	}

	@Test
	public void ruleAddedAndDeleted() {
		MaSmartRemoteSubSwitchRuleActivity rule = SmartRemoteHub.open(m_activity, R.id.btn_rule, MaSmartRemoteSubSwitchRuleActivity.class);
		ListView lvRules = (ListView) rule.findViewById(R.id.lv_rules);
		assertTrue(waitFor(() -> lvRules.getCount() == 1));
		lvRules.performItemClick(null, 0, 0);
		AlertDialog dialog = dialog();
		select((Spinner) dialog.findViewById(R.id.spinner_remote), 1);
		// Choosing only the remote is not enough: the missing switch action is reported first.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(rule.getString(R.string.remote_please_select_switch_action), toast());
		// Spinner position 2 is saved as action 0, and the delay text "3" as 3 seconds.
		select((Spinner) dialog.findViewById(R.id.spinner_remote_key), 2);
		((EditText) dialog.findViewById(R.id.et_delay)).setText("3");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> lvRules.getCount() == 2));
		RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule added = (RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule) lvRules.getItemAtPosition(0);
		assertEquals(0, added.getAction());
		assertEquals(3, added.getSec());
		delete(lvRules, R.id.tv_delete_rule);
	}
}
