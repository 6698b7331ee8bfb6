/*
 * Exercises the learn and cloud tabs of the remote screen against the shared hub data. Each test
 * starts from setUp's remote tab. showGrid attaches the current tab's fragment and looks up its
 * grid. name reads a remote's name from the grid adapter, and enterName fills and confirms the
 * name dialog. The learn test adds, renames and deletes remotes around a two-remote limit. The
 * cloud tests click a cloud remote and check the toast for its key list.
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

import com.bean.RspIrStyLstInfo;
import com.zendevel.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote screen's learn and cloud tabs. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartRemoteSubRemoteActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Built anew by setUp for each test; m_gvDev is set only by showGrid.
	 */
	private MaSmartRemoteSubRemoteActivity m_activity;
	private GridView m_gvDev;

	@Before
	public void setUp() throws Exception {
		SmartRemoteHub.world(m_folder);
		m_activity = SmartRemoteHub.remoteTab();
	}

	/**
	 * Pending fragment transactions run first so gv_dev belongs to the tab now selected; the cloud
	 * tests call this after clicking btn_cloud so they get the cloud grid.
	 */
	private void showGrid() {
		m_activity.getSupportFragmentManager().executePendingTransactions();
		m_gvDev = (GridView) m_activity.findViewById(R.id.gv_dev);
	}

	/**
	 * Valid only at positions holding a remote, since the adapter item is cast to DevBean.
	 */
	private String name(int s32Position) {
		return ((RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean) m_gvDev.getAdapter().getItem(s32Position)).getName();
	}

	/**
	 * The dialog's content view is the EditText itself, so it is cast directly before the positive
	 * button is clicked.
	 */
	private void enterName(String strName) {
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText(strName);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void learnTabListsAddsRenamesAndDeletesRemotes() {
		showGrid();
		// Two entries: the remote "TV" at position 0 and the add tile at position 1.
		assertTrue(waitFor(() -> m_gvDev.getCount() == 2));
		assertEquals("TV", name(0));

		// Clicking the add tile opens a type list; its first type plus the name "Air" adds a
		// remote at position 1 and moves the add tile to position 2.
		m_gvDev.performItemClick(null, 1, 1);
		ListView lvType = (ListView) shadowOf(dialog()).getView().findViewById(R.id.listview);
		lvType.performItemClick(null, 0, 0);
		enterName("Air");
		assertTrue(waitFor(() -> m_gvDev.getCount() == 3));
		assertEquals("Air", name(1));
		// Two remotes are the hub's limit.
		m_gvDev.performItemClick(null, 2, 2);
		assertEquals("添加设备已到达上限,请删除后再添加", toast());

		// Long-pressing position 0 offers edit, which renames "TV" through the same name dialog.
		m_gvDev.getOnItemLongClickListener().onItemLongClick(m_gvDev, null, 0, 0);
		dialog().findViewById(R.id.tv_edit_dev).performClick();
		enterName("Telly");
		assertTrue(waitFor(() -> "Telly".equals(name(0))));

		// Deleting "Air" at position 1 needs a second, confirming dialog and leaves "Telly" plus
		// the add tile.
		m_gvDev.getOnItemLongClickListener().onItemLongClick(m_gvDev, null, 1, 1);
		dialog().findViewById(R.id.tv_delete_dev).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> m_gvDev.getCount() == 2));
		assertEquals("Telly", name(0));
	}

	@Test
	public void cloudTabSendsKeyOfCloudRemote() {
		m_activity.findViewById(R.id.btn_cloud).performClick();
		showGrid();
		assertTrue(waitFor(() -> m_gvDev.getCount() == 2));
		// The first cloud remote has a single key, and clicking that key must end in the
		// control-success toast.
		m_gvDev.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> dialog() != null && dialog().isShowing()));
		ListView lvKey = (ListView) shadowOf(dialog()).getView().findViewById(R.id.listview);
		assertEquals(1, lvKey.getCount());
		lvKey.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> m_activity.getString(R.string.all_ctrl_success).equals(toast())));
	}

	@Test
	public void cloudRemoteWithoutKeysSaysSo() {
		m_activity.findViewById(R.id.btn_cloud).performClick();
		showGrid();
		assertTrue(waitFor(() -> m_gvDev.getCount() == 2));
		// The second cloud remote has no keys, so clicking it only shows the no-key toast.
		m_gvDev.performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> m_activity.getString(R.string.remote_cloud_no_key).equals(toast())));
	}
}
