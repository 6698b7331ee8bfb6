/*
 * Tests the IR remote's key-rule screen, opened through btn_rule from the remote tab by setUp.
 * setUp waits until the list holds only its add entry. One test adds a rule for a chosen key with
 * a delay, checks the one-rule limit and deletes the rule. The other checks the order in which the
 * add dialog asks for its fields: first the remote, then the key, then a numeric delay. toastIs
 * compares the latest toast with a string resource.
 */
package com.activity.defense;

import static com.activity.defense.SmartRemoteHub.dialog;
import static com.activity.defense.SmartRemoteHub.select;
import static com.activity.defense.SmartRemoteHub.toast;
import static com.activity.defense.SmartRemoteHub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bean.RspIrRuleLstInfo;
import com.zendevel.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Key rules of the IR remote. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartRemoteSubRemoteKeyRuleActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private MaSmartRemoteSubRemoteKeyRuleActivity m_activity;
	private ListView m_lvRules;

	/**
	 * Each test gets its own hub data and a rule list holding just the add entry at position 0.
	 */
	@Before
	public void setUp() throws Exception {
		SmartRemoteHub.world(m_folder);
		m_activity = SmartRemoteHub.open(SmartRemoteHub.remoteTab(), R.id.btn_rule, MaSmartRemoteSubRemoteKeyRuleActivity.class);
		m_lvRules = (ListView) m_activity.findViewById(R.id.lv_rules);
		assertTrue(waitFor(() -> m_lvRules.getCount() == 1));
	}

	private boolean toastIs(int s32Id) {
		return m_activity.getString(s32Id).equals(toast());
	}

	@Test
	public void addsRuleForChosenKeyKeepsLimitAndDeletes() {
		m_lvRules.performItemClick(null, 0, 0);
		AlertDialog dialog = dialog();
		select((Spinner) dialog.findViewById(R.id.spinner_remote), 1);
		Spinner spinnerKey = (Spinner) dialog.findViewById(R.id.spinner_remote_key);
		assertTrue(waitFor(() -> spinnerKey.getCount() == 3));
		// The second key, whose number (2) is past the end of a two-key list.
		select(spinnerKey, 2);
		((EditText) dialog.findViewById(R.id.et_delay)).setText("5");
		// After the save the new rule sits at position 0 and the add entry moves to position 1;
		// spinner position 2 gives the rule named "Mute" with 5 as its seconds.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> m_lvRules.getCount() == 2));
		RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule rule = (RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule) m_lvRules.getItemAtPosition(0);
		assertEquals("Mute", rule.getName());
		assertEquals(5, rule.getSec());
		// One rule is the hub's limit.
		m_lvRules.performItemClick(null, 1, 1);
		assertTrue(toastIs(R.string.my_home_add_mission_go_online));

		// Deleting the only rule returns the list to the add entry alone.
		m_lvRules.getOnItemLongClickListener().onItemLongClick(m_lvRules, null, 0, 0);
		dialog().findViewById(R.id.tv_delete_rule).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> m_lvRules.getCount() == 1));
	}

	@Test
	public void addAsksForRemoteKeyAndDelay() {
		m_lvRules.performItemClick(null, 0, 0);
		AlertDialog dialog = dialog();
		// Confirming with nothing chosen names the remote as missing; later clicks move on to the
		// key and then to the delay as each field is filled.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toastIs(R.string.my_home_please_select_the_remote_control));
		select((Spinner) dialog.findViewById(R.id.spinner_remote), 1);
		Spinner spinnerKey = (Spinner) dialog.findViewById(R.id.spinner_remote_key);
		assertTrue(waitFor(() -> spinnerKey.getCount() == 3));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toastIs(R.string.my_home_please_select_the_remote_control_key));
		select(spinnerKey, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toastIs(R.string.my_home_please_input_control_delay_time));
		// Failed checks leave the dialog open, so the same dialog can be completed and confirmed
		// again.
		assertTrue(dialog.isShowing());
		// A delay that is not a number is asked for again, not a crash.
		((EditText) dialog.findViewById(R.id.et_delay)).setText("abc");
		// The previous toast had the same text, so without this reset the check below would pass
		// on that older toast.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toastIs(R.string.my_home_please_input_control_delay_time));
		assertTrue(dialog.isShowing());
	}
}
