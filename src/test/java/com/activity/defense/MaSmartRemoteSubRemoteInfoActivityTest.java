/*
 * Covers a learned remote's key list: the test opens the first remote from the learn tab and
 * builds the activity from the intent that click started. The list holds two keys and the add
 * entry. Sending a key, adding "Vol", the three-key limit and deleting the first key are each
 * checked through the list contents or the latest toast.
 */
package com.activity.defense;

import static com.activity.defense.SmartRemoteHub.dialog;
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

import com.bean.RspIrStyKeyLstInfo;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keys of a learned remote. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartRemoteSubRemoteInfoActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void learnsSendsAndDeletesKeysUpToTheHubLimit() throws Exception {
		SmartRemoteHub.world(m_folder);
		GridView gvDev = (GridView) SmartRemoteHub.remoteTab().findViewById(R.id.gv_dev);
		assertTrue(waitFor(() -> gvDev.getCount() == 2));
		gvDev.performItemClick(null, 0, 0);
		// Robolectric does not launch the started activity by itself, so the test builds it from
		// getNextStartedActivity's intent.
		MaSmartRemoteSubRemoteInfoActivity info = Robolectric.buildActivity(MaSmartRemoteSubRemoteInfoActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		ListView lvKeys = (ListView) info.findViewById(R.id.lv_keys);
		assertTrue(waitFor(() -> lvKeys.getCount() == 3));

		// Position 1 is the key "Mute"; clicking a key sends it, which must end in the success
		// toast.
		lvKeys.performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> info.getString(R.string.all_ctrl_success).equals(toast())));

		// Position 2 is the add entry; once "Vol" is added it takes position 2 and pushes the add
		// entry to position 3.
		lvKeys.performItemClick(null, 2, 2);
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText("Vol");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> lvKeys.getCount() == 4));
		assertEquals("Vol", ((RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean) lvKeys.getItemAtPosition(2)).getName());
		// Three keys are the hub's limit for a remote.
		lvKeys.performItemClick(null, 3, 3);
		assertEquals(info.getString(R.string.gateway_add_button_upper_limit), toast());

		// Deleting the key at position 0 moves "Mute" from position 1 to the front, leaving two
		// keys and the add entry.
		lvKeys.getOnItemLongClickListener().onItemLongClick(lvKeys, null, 0, 0);
		dialog().findViewById(R.id.tv_delete_dev).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> lvKeys.getCount() == 3));
		assertEquals("Mute", ((RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean) lvKeys.getItemAtPosition(0)).getName());
	}
}
