/*
 * Opens the gateway screen from the seeded My Home screen's gateway tile. It checks modes,
 * endpoint tiles, a switch tap, modes reported by push, and renaming and deleting in the gateway
 * list. DEV_LST seeds two gateways' device lists, the first with two endpoints and the second with
 * none, so the tile count shows which gateway is on screen. Control results are read from toasts
 * through waitToast, and ShadowToast is reset between them so that a later wait does not match an
 * earlier toast.
 */
package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.service.PushService;
import com.tech.custom.PopupListView;
import com.zendevel.MaApplication;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The gateway from My Home: modes, its endpoints, a switch, the gateway list. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartGatewayActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * GW01 lists one device with two endpoints and GW02 an empty device list; each [json id
	 * DevLst] section holds one gateway's list as JSON.
	 */
	static final String DEV_LST = "[json GW01 DevLst]\nJson = {\"Devs\":[{\"Eps\":[{\"Id\":\"0\",\"App\":0},{\"Id\":\"1\",\"App\":512}]}]}\n"
			+ "[json GW02 DevLst]\nJson = {\"Devs\":[]}\n";

	private MaSmartGatewayActivity m_gateway;

	private void openGateway() throws Exception {
		start(m_tmp, DEV_LST).findViewById(R.id.tv_household_cleaning).performClick();
		m_gateway = open(MaSmartGatewayActivity.class);
	}

	private String text(int s32Id) {
		return ((TextView) m_gateway.findViewById(s32Id)).getText().toString();
	}

	@Test
	public void armsListsEndpointsAndSwitchesOne() throws Exception {
		openGateway();
		final GridView gvDev = (GridView) m_gateway.findViewById(R.id.gv_dev);
		// The two endpoints of GW01 give two tiles once the list has loaded.
		waitFor(() -> gvDev.getAdapter().getCount() == 2);
		assertEquals("Gateway", text(R.id.tv_title));
		assertEquals(m_gateway.getString(R.string.all_system_disarm), text(R.id.tv_status));
		// Tile 0 is built straight from the adapter to read its label, and the same view is then
		// passed to the item click.
		View tile = gvDev.getAdapter().getView(0, null, gvDev);
		assertEquals(m_gateway.getString(R.string.gateway_wireless_switch), ((TextView) tile.findViewById(R.id.tv_code)).getText().toString());
		m_gateway.findViewById(R.id.ll_arm).performClick();
		waitToast(R.string.all_ctrl_success);
		ShadowToast.reset();
		gvDev.performItemClick(tile, 0, 0);
		waitToast(R.string.all_ctrl_success);
	}

	@Test
	public void armButtonShowsTheModeTheGatewayReports() throws Exception {
		openGateway();
		// The push client the app starts at its start, logged in as u1.
		Intent push = new Intent(m_gateway, PushService.class).putExtra("IT_PUSH_ADDRESS", "127.0.0.1")
				.putExtra("IT_PUSH_ACCOUNT", "u1").putExtra("IT_PUSH_PSW", "p").putExtra("IT_PUSH_ENABLE", true);
		// startCommand runs the push client; waiting for its Login message in the log makes sure
		// it has signed in before arming.
		Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Message = ") && l.msg.contains("Login")));
		m_gateway.findViewById(R.id.ll_arm).performClick();
		waitFor(() -> text(R.id.tv_status).equals(m_gateway.getString(R.string.all_system_arm)));
	}

	@Test
	public void withoutAStoredEndpointListOnlyTheCameraShows() throws Exception {
		// Seeded with no DevLst sections, the grid fills to a single tile.
		start(m_tmp, "").findViewById(R.id.tv_household_cleaning).performClick();
		m_gateway = open(MaSmartGatewayActivity.class);
		final GridView gvDev = (GridView) m_gateway.findViewById(R.id.gv_dev);
		waitFor(() -> gvDev.getAdapter().getCount() == 1);
	}

	@Test
	public void stayIsRefusedWhileArmedAndAnUnknownGatewayFails() throws Exception {
		openGateway();
		// The push service reports the gateway armed.
		MaApplication.sendBroadcast("GW01", 3);
		// The status follows the broadcast for GW01 without any button being pressed.
		waitFor(() -> text(R.id.tv_status).equals(m_gateway.getString(R.string.all_system_arm)));
		ShadowToast.reset();
		m_gateway.findViewById(R.id.ll_stay).performClick();
		// The refusal is checked at once rather than waited for, and the waiting icon stays
		// invisible, which shows that no request went out.
		assertEquals(m_gateway.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, m_gateway.findViewById(R.id.iv_waiting).getVisibility());
		// The platform no longer knows the gateway.
		System.setProperty("netcore.data", m_tmp.newFile().getPath());
		m_gateway.findViewById(R.id.ll_disarm).performClick();
		waitToast(R.string.all_ctrl_fail);
	}

	@Test
	public void gatewayListSwitchesRenamesAndDeletes() throws Exception {
		openGateway();
		m_gateway.findViewById(R.id.iv_more).performClick();
		assertEquals(View.VISIBLE, m_gateway.findViewById(R.id.ll_dev_list).getVisibility());
		ListView lvTree = (ListView) m_gateway.findViewById(R.id.lv_tree);
		// Picking Garage switches the screen to that gateway. It reports stay and shows no tiles
		// because its list is GW02's empty one.
		lvTree.performItemClick(null, row(lvTree, "Garage"), 0);
		assertEquals("Garage", text(R.id.tv_title));
		assertEquals(m_gateway.getString(R.string.all_system_stay), text(R.id.tv_status));
		final GridView gvDev = (GridView) m_gateway.findViewById(R.id.gv_dev);
		waitFor(() -> gvDev.getAdapter().getCount() == 0);

		ListView lvPopup = ((PopupListView) m_gateway.findViewById(R.id.layout_popup)).getListView();
		lvTree.getOnItemLongClickListener().onItemLongClick(lvTree, null, row(lvTree, "Garage"), 0);
		// Popup row 1 renames and row 0 deletes; the long press must come first to open the popup
		// for that row.
		lvPopup.performItemClick(null, 1, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_edit_name)).setText("Shed");
		dialog.findViewById(R.id.tv_sure).performClick();
		waitFor(() -> row(lvTree, "Shed") >= 0);

		lvTree.getOnItemLongClickListener().onItemLongClick(lvTree, null, row(lvTree, "Shed"), 0);
		lvPopup.performItemClick(null, 0, 0);
		waitFor(() -> row(lvTree, "Shed") < 0);
		// Deleting Shed, the renamed GW02, also removes it from the local database.
		assertFalse(new MaDataBase(m_gateway).isExistDevId("GW02"));
	}

	@Test
	public void withoutAGatewayTheScreenCloses() {
		// Built with no intent extras, so no gateway is chosen and the screen finishes; destroy
		// then ends the controller's lifecycle.
		ActivityController<MaSmartGatewayActivity> controller = Robolectric.buildActivity(MaSmartGatewayActivity.class).setup();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}
}
