/*
 * Checks a camera's settings screens end to end. Each test signs in with camera CAM00001 and any
 * seeded rows, opens one row of the device settings menu, and waits for the sub-screen's list to
 * fill. It then edits, toggles or picks rows and saves. A save is confirmed first by the success
 * toast, then by reopening the screen and reading the stored value again. Row values are read by
 * reflection from the screen's m_listStructXmlParam list, as typed strings such as BOL|T or
 * STR,32|HomeNet.
 */
package com.activity.defense;

import static com.activity.defense.MaAlarmVideoActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.panel.b2c.PanelTestWorld;
import com.struct.StructEditItem;
import com.struct.StructXmlParam;
import com.view.SlipButton;
import com.zendevel.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A camera's settings from its device settings menu: network, Wi-Fi, motion detection, mirror, TF card. */
@RunWith(RobolectricTestRunner.class)
public class MaSettingDevActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Both signIn and open read this field, so a test that changes it must do so before calling
	 * either.
	 */
	private long m_s64Type = 1; // an IPC

	private void signIn(String strExtra) throws Exception {
		// strExtra adds seeded sections such as [row ...] or [bin ...]; the device entry names
		// CAM00001 Porch with type m_s64Type.
		PanelTestWorld.signIn(m_tmp.getRoot(), strExtra, "CAM00001,Porch," + m_s64Type + ",1");
	}

	/** Opens row s32Row of the camera's settings menu and waits for the screen's list. */
	private <T extends Activity> T open(Class<T> cls, int s32Row, int s32Rows) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSettingDevActivity.class);
		intent.putExtra("IT_DEV_ID", "CAM00001");
		intent.putExtra("IT_DEV_TYPE", m_s64Type);
		ListView menu = (ListView) Robolectric.buildActivity(MaSettingDevActivity.class, intent).setup().get().findViewById(R.id.lv_setting);
		menu.performItemClick(null, s32Row, s32Row);
		T screen = PanelTestWorld.next(cls);
		// Waiting for the exact row count means the screen's list is complete before any row is
		// read; a wrong s32Rows makes the assertion fail.
		assertTrue(waitFor(() -> list(screen).getCount() == s32Rows));
		return screen;
	}

	private static Adapter list(Activity screen) {
		return ((ListView) screen.findViewById(R.id.lv_setting_system)).getAdapter();
	}

	/** Row s32Row as the screen holds it. */
	@SuppressWarnings("unchecked")
	private static StructXmlParam row(Activity screen, int s32Row) throws Exception {
		// The field is looked up by its name as a string, so renaming it in a screen breaks every
		// value check.
		Field field = screen.getClass().getDeclaredField("m_listStructXmlParam");
		field.setAccessible(true);
		return ((List<StructXmlParam>) field.get(screen)).get(s32Row);
	}

	private static String value(Activity screen, int s32Row) throws Exception {
		return row(screen, s32Row).getXmlVal();
	}

	/** Edits row s32Row in the parameter editor it opens. */
	private static void edit(Activity screen, int s32Row, String strValue) {
		ListView list = (ListView) screen.findViewById(R.id.lv_setting_system);
		list.performItemClick(null, s32Row, s32Row);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		MaEditParaActivity editor = Robolectric.buildActivity(MaEditParaActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText(strValue);
		editor.findViewById(R.id.btn_right).performClick();
		// The editor is a separate activity, so its result intent is handed back to the screen
		// with receiveResult as RESULT_OK, the same way a returning editor delivers it.
		shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
	}

	private static void saved(Activity screen) throws Exception {
		screen.findViewById(R.id.btn_right).performClick();
		// Waits for the success toast, so any reopen that follows reads the state after the save
		// reply.
		assertTrue(waitFor(() -> screen.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void wiredNetworkIsReadChangedAndSaved() throws Exception {
		signIn("");
		MaSettingIpcNetActivity net = open(MaSettingIpcNetActivity.class, 0, 7);
		assertEquals("BOL|F", value(net, 0));
		edit(net, 1, "192.168.1.20");
		saved(net);
		// Reopening gives a new screen that reads the address again, so the saved value shows up
		// here as STR,17|192.168.1.20.
		assertEquals("STR,17|192.168.1.20", value(open(MaSettingIpcNetActivity.class, 0, 7), 1));
	}

	@Test
	public void dhcpOnAsksFirstAndCancelSendsNothing() throws Exception {
		signIn("");
		MaSettingIpcNetActivity net = open(MaSettingIpcNetActivity.class, 0, 7);
		// Row 0 of the network list carries the DHCP switch.
		SlipButton dhcp = (SlipButton) list(net).getView(0, null, null).findViewById(R.id.sbtn_zone_bypass);
		dhcp.performClick();
		net.findViewById(R.id.btn_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		SmartHomeWorld.clickDialog(R.string.all_cancel);
		// Nothing sent: the save button is not waiting for an answer.
		assertEquals(View.VISIBLE, net.findViewById(R.id.btn_right).getVisibility());
	}

	@Test
	public void wifiNameAndKeyAreSaved() throws Exception {
		signIn("");
		MaSettingIpcWifiNetActivity wifi = open(MaSettingIpcWifiNetActivity.class, 1, 3);
		edit(wifi, 0, "HomeNet");
		// Rows 0 and 2 hold the name and the key; row 1 is left as it is.
		edit(wifi, 2, "secret12");
		saved(wifi);
		wifi = open(MaSettingIpcWifiNetActivity.class, 1, 3);
		assertEquals("STR,32|HomeNet", value(wifi, 0));
		assertEquals("STR,32|secret12", value(wifi, 2));
	}

	@Test
	public void motionDetectionStaysOnWhenSavedUntouchedAndTurnsOff() throws Exception {
		// Change mask 0, one channel, switch on.
		signIn("[bin CAM00001 0x9102]\nHex = 000000000100000001\n");
		MaSettingIpcCameraVdaActivity vda = open(MaSettingIpcCameraVdaActivity.class, 2, 1);
		assertEquals("BOL|T", value(vda, 0));
		// Saved untouched first, to show that the switch stays on through a save with no change.
		saved(vda);
		vda = open(MaSettingIpcCameraVdaActivity.class, 2, 1);
		assertEquals("BOL|T", value(vda, 0));
		((SlipButton) list(vda).getView(0, null, null).findViewById(R.id.sbtn_zone_bypass)).performClick();
		saved(vda);
		assertEquals("BOL|F", value(open(MaSettingIpcCameraVdaActivity.class, 2, 1), 0));
	}

	@Test
	public void motionDetectionOfTheXmlCameraIsSaved() throws Exception {
		// Set before signIn and open, since both of them read it.
		m_s64Type = 0x40001;
		signIn("[row CAM00001 Client CameraPara]\nPos = S32,0,0|0\nMdSwitch = BOL|F\nMirror = TYP,NORMAL|0\n");
		MaSettingIpcCameraVdaXmlActivity vda = open(MaSettingIpcCameraVdaXmlActivity.class, 2, 2);
		((SlipButton) list(vda).getView(0, null, null).findViewById(R.id.sbtn_zone_bypass)).performClick();
		vda.findViewById(R.id.btn_right).performClick();
		assertTrue(waitFor(() -> vda.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("BOL|T", value(open(MaSettingIpcCameraVdaXmlActivity.class, 2, 2), 0));
	}

	@Test
	public void mirrorIsChosenAndSaved() throws Exception {
		signIn("");
		MaSettingIpcCameraActivity mirror = open(MaSettingIpcCameraActivity.class, 3, 4);
		// The first mirror choice starts selected; picking row 2 and saving moves the selection
		// there.
		assertTrue(((StructEditItem) list(mirror).getItem(0)).isSelected());
		((ListView) mirror.findViewById(R.id.lv_setting_system)).performItemClick(null, 2, 2);
		saved(mirror);
		mirror = open(MaSettingIpcCameraActivity.class, 3, 4);
		assertFalse(((StructEditItem) list(mirror).getItem(0)).isSelected());
		assertTrue(((StructEditItem) list(mirror).getItem(2)).isSelected());
	}

	@Test
	public void tfCardShowsCapacityAndFreeSpaceAndIsFormatted() throws Exception {
		// One card: 8192 MB, 1024 MB free, state 1.
		signIn("[bin CAM00001 0x9800]\nHex = 01000000002000000004000001\n");
		MaSettingIpcTfCardInfoActivity tf = open(MaSettingIpcTfCardInfoActivity.class, 4, 2);
		StructXmlParam card = row(tf, 0);
		assertEquals("8192", card.getTitle());
		assertEquals("1024", card.getContent());
		assertEquals("Normal", card.getContent2());
		ListView view = (ListView) tf.findViewById(R.id.lv_setting_system);
		// Row 1's long-press listener is called directly with a null view, then the confirm
		// dialog's sure button formats the card.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 1);
		SmartHomeWorld.clickDialog(R.string.all_sure);
		tf = open(MaSettingIpcTfCardInfoActivity.class, 4, 2);
		// After the format, the free space equals the 8192 MB capacity instead of 1024.
		assertEquals("8192", row(tf, 0).getContent());
	}
}
