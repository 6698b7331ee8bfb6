/*
 * Opens the door controller from the seeded My Home screen and drives it through the door buttons
 * and the long-press popup on its tree list. openAccess fills the two fields that popup and the
 * tests share. Each step waits for a toast or a list change before the next one runs.
 */
package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.tech.custom.PopupListView;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The door controller from My Home: doors, rename, group, delete. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartAccessActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private MaSmartAccessActivity m_access;
	private ListView m_lvTree;

	private void openAccess() throws Exception {
		start(m_tmp, "").findViewById(R.id.tv_door_lock).performClick();
		m_access = open(MaSmartAccessActivity.class);
		m_access.findViewById(R.id.iv_more).performClick();
		m_lvTree = (ListView) m_access.findViewById(R.id.lv_tree);
	}

	/** Long-presses the named controller and picks a popup row (0 delete, 1 edit, 2 group). */
	private void popup(String strName, int s32Row) {
		// The long-press listener is called directly with the row position found by name; this
		// opens the popup, whose list is then clicked.
		m_lvTree.getOnItemLongClickListener().onItemLongClick(m_lvTree, null, row(m_lvTree, strName), 0);
		((PopupListView) m_access.findViewById(R.id.layout_popup)).getListView().performItemClick(null, s32Row, 0);
	}

	@Test
	public void opensBothDoors() throws Exception {
		openAccess();
		m_access.findViewById(R.id.btn_open_door_1).performClick();
		waitToast(R.string.all_ctrl_success);
		// Cleared so that the second wait cannot pass on the first door's toast.
		ShadowToast.reset();
		m_access.findViewById(R.id.btn_open_door_2).performClick();
		waitToast(R.string.all_ctrl_success);
	}

	@Test
	public void renamesGroupsAndDeletes() throws Exception {
		openAccess();
		// The tree fills only once the reply arrives, so the popup waits for the Door row.
		waitFor(() -> row(m_lvTree, "Door") >= 0);
		popup("Door", 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_edit_name)).setText("Gate");
		dialog.findViewById(R.id.tv_sure).performClick();
		waitFor(() -> row(m_lvTree, "Gate") >= 0);

		popup("Gate", 2);
		// The grouping is sent with the device's own info, once its reply is in.
		waitFor(() -> ReflectionHelpers.getField(m_access, "m_hmCurrentDevInfo") != null);
		m_access.findViewById(R.id.tv_my_shop).performClick();
		m_access.findViewById(R.id.btn_sure).performClick();
		// Moved to My Shop, it leaves the My Home list.
		waitFor(() -> row(m_lvTree, "Gate") < 0);
		// This controller was the only entry in the My Home list, so the list ends empty.
		assertEquals(0, m_lvTree.getAdapter().getCount());
	}

	@Test
	public void deleteFailsWhereThePlatformLacksItElseRemovesIt() throws Exception {
		openAccess();
		waitFor(() -> row(m_lvTree, "Door") >= 0);
		// netcore.data is saved, then pointed at an empty temp file so the platform lacks the
		// controller. It is restored before the second delete, which then succeeds.
		String strWorld = System.getProperty("netcore.data");
		System.setProperty("netcore.data", m_tmp.newFile().getPath());
		popup("Door", 0);
		waitToast(R.string.all_ctrl_fail);
		ShadowToast.reset();
		System.setProperty("netcore.data", strWorld);
		popup("Door", 0);
		waitToast(R.string.all_ctrl_success);
		waitFor(() -> row(m_lvTree, "Door") < 0);
	}
}
