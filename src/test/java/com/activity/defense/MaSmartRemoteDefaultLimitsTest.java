/*
 * Shows that a hub whose data has no remote, rule or task lists falls back to default limits. The
 * test copies SmartRemoteHub.DATA without those sections and points the netcore.data property at
 * the copy before opening the remote tab. It adds eight remotes through the learn tab's add tile
 * and checks that a ninth is refused with a toast. Then addFirst adds one rule through the rule
 * screen and one task through the task screen.
 */
package com.activity.defense;

import static com.activity.defense.SmartRemoteHub.dialog;
import static com.activity.defense.SmartRemoteHub.select;
import static com.activity.defense.SmartRemoteHub.toast;
import static com.activity.defense.SmartRemoteHub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zendevel.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An IR remote hub that has stored no remotes, rules or tasks: the limits it reports by default. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartRemoteDefaultLimitsTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/** Adds the first rule or task of the list: remote 1's second key (5 s delay for a rule). */
	private static void addFirst(ListView list) {
		assertTrue(waitFor(() -> list.getCount() == 1));
		list.performItemClick(null, 0, 0);
		AlertDialog dialog = dialog();
		assertTrue(dialog != null && dialog.isShowing());
		select((Spinner) dialog.findViewById(R.id.spinner_remote), 1);
		Spinner spinnerKey = (Spinner) dialog.findViewById(R.id.spinner_remote_key);
		assertTrue(waitFor(() -> spinnerKey.getCount() == 3));
		select(spinnerKey, 2);
		if (dialog.findViewById(R.id.et_delay) != null) {
			((EditText) dialog.findViewById(R.id.et_delay)).setText("5");
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> list.getCount() == 2));
	}

	@Test
	public void remotesRulesAndTasksAddUpToTheDefaultLimit() throws Exception {
		// The hub's data names no remotes, rules or tasks, nor their limits.
		File file = m_folder.newFile();
		// The pattern drops each IrStyLst, IrRuleLst and IrTaskLst header together with its Json
		// line and an optional Item line, leaving the hub's other sections as they are.
		Files.write(file.toPath(), SmartRemoteHub.DATA.replaceAll("\\[json HUB Ir(Sty|Rule|Task)Lst\\]\nJson = [^\n]*\n(Item = [^\n]*\n)?", "")
				.getBytes(StandardCharsets.UTF_8));
		// The property is set before remoteTab() opens the screen, so the screen is built from
		// this file.
		System.setProperty("netcore.data", file.getPath());
		// The learn tab: eight remotes are the default limit.
		MaSmartRemoteSubRemoteActivity remote = SmartRemoteHub.remoteTab();
		GridView gvDev = (GridView) remote.findViewById(R.id.gv_dev);
		assertTrue(waitFor(() -> gvDev.getCount() == 1));
		// Before remote i is added the grid holds i-1 remotes, so position i-1 is the add tile;
		// for example, i=3 clicks position 2 and then waits for a count of 4.
		for (int i = 1; i <= 8; i++) {
			gvDev.performItemClick(null, i - 1, i - 1);
			assertTrue(dialog() != null && dialog().isShowing());
			((ListView) shadowOf(dialog()).getView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
			((EditText) shadowOf(dialog()).getView()).setText("Remote " + i);
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final int s32Count = i + 1;
			assertTrue(waitFor(() -> gvDev.getCount() == s32Count));
		}
		// With eight remotes the add tile sits at position 8, and clicking it now only shows the
		// limit toast.
		gvDev.performItemClick(null, 8, 8);
		assertEquals("添加设备已到达上限,请删除后再添加", toast());

		addFirst((ListView) SmartRemoteHub.open(remote, R.id.btn_rule, MaSmartRemoteSubRemoteKeyRuleActivity.class).findViewById(R.id.lv_rules));
		addFirst((ListView) SmartRemoteHub.open(remote, R.id.btn_task, MaSmartRemoteSubRemoteKeyTaskActivity.class).findViewById(R.id.lv_tasks));
	}
}
