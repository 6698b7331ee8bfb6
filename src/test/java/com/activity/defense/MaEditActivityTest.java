/*
 * The send screen for a panel opens the command editor, where the disarm command is changed and
 * saved. Sending from the alarm grid then uses the edited text. The editor's last row opens the
 * log, which shows the sent command and clears all rows. A log row for another panel is inserted
 * first, so the clear must remove rows of more than one panel.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaMsmDataBase;
import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A panel's commands edited from the send screen, and its log of sent commands. */
@RunWith(RobolectricTestRunner.class)
public class MaEditActivityTest {

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void editedCommandIsSentAndLogListsAndClearsAll() {
		ActivityController<MaSendActivity> controller = MaSendActivityTest.openSend("Villa", "1234", "5550100");
		MaSendActivity send = controller.get();
		// Every command starts with the first SmsContent item, the panel password and a newline.
		String strHead = send.getResources().getStringArray(R.array.SmsContent)[0] + "1234\n";
		send.findViewById(R.id.btn_right).performClick();
		MaEditActivity edit = Robolectric.buildActivity(MaEditActivity.class, nextStarted()).setup().get();
		ListView lvEdit = (ListView) edit.findViewById(R.id.lv_edit);
		// The editor lists nine rows; index 1 is the disarm command and index 8 the log.
		assertEquals(9, lvEdit.getCount());

		// the disarm row
		lvEdit.performItemClick(null, 1, 1);
		MaEditSubActivity sub = Robolectric.buildActivity(MaEditSubActivity.class, nextStarted()).setup().get();
		EditText edtContent = (EditText) sub.findViewById(R.id.edt_content);
		// The editor opens with the default disarm text after the common head.
		assertEquals(strHead + send.getResources().getStringArray(R.array.SmsContent)[2], edtContent.getText().toString());
		edtContent.setText(strHead + "DISARM 2");
		sub.findViewById(R.id.btn_save).performClick();
		assertTrue(sub.isFinishing());

		new MaMsmDataBase(send).insertLogData("Cabin", "5550199", "ARM", MaMsmDataBase.LOG_SEND);
		// Pausing and resuming makes the send screen reload the commands saved by the editor.
		controller.pause().resume();
		// Sending is turned on before grid item 1 is tapped.
		send.findViewById(R.id.sbtn_enable).performClick();
		((GridView) send.findViewById(R.id.gv_alarm)).performItemClick(null, 1, 1);
		assertEquals(strHead + "DISARM 2", MaSendActivityTest.lastSent("5550100"));

		// the log row
		lvEdit.performItemClick(null, 8, 8);
		MaLogActivity log = Robolectric.buildActivity(MaLogActivity.class, nextStarted()).setup().get();
		ListView lvLog = (ListView) log.findViewById(R.id.lv_list);
		// The last row is the newest entry, the command just sent.
		int s32Last = lvLog.getCount() - 1;
		TextView tvContent = (TextView) lvLog.getAdapter().getView(s32Last, null, lvLog).findViewById(R.id.tv_content);
		assertEquals("DISARM 2", tvContent.getText().toString());
		// Clearing takes every panel's rows, not only those of the first row's panel.
		log.findViewById(R.id.btn_right).performClick();
		assertTrue(log.isFinishing());
		assertEquals(0, new MaMsmDataBase(log).fetchLogAllData().getCount());
	}
}
