/*
 * Tests the smoke switch screen by two routes. The first follows the app's own path: from a
 * fish-eye camera's live screen to its settings, where the smoke row is clicked. There it lists
 * the smoke device in slot 0, sends it a control from the long-press dialogs and renames it. The
 * second route starts the screen directly for a panel with source 2 and checks that loading ends
 * with the success tip. Both routes poll the main looper, because the screen's results arrive
 * later.
 */
package com.activity.defense;

import static com.activity.panel.b2c.PanelTestWorld.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.panel.b2c.PanelTestWorld;
import com.struct.StructEditItem;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Smoke switches from a fish-eye camera's settings: read from its area device list (or a GSM panel's group), one switched on. */
@RunWith(RobolectricTestRunner.class)
public class SettingSmokeSwichActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Signs in with one panel whose area list holds a smoke device, then starts the screen
	 * directly with the id and source extras instead of going through a menu.
	 */
	private SettingSmokeSwichActivity open(int s32Source) throws Exception {
		PanelTestWorld.signIn(m_folder.getRoot(), "[row PANEL001 Home AreaDevList]\nAreaNo = S32,0,8|1\nDevNo = S32,0,99|3\nCtlType = 10\nName = Smoke 1\n",
				"PANEL001,Home panel,1610613248,1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingSmokeSwichActivity.class);
		// The only caller passes source 2, the case that the test name ties to a GSM panel's
		// group.
		intent.putExtra("IT_DEV_ID", "PANEL001").putExtra("IT_DEV_SOURCE", s32Source);
		return Robolectric.buildActivity(SettingSmokeSwichActivity.class, intent).setup().get();
	}

	@Test
	public void switchListedThenSwitchedOn() throws Exception {
		// The fish-eye camera's live screen, its settings, then the smoke switch row.
		// Another device comes before the smoke row: the slots show the smoke rows only.
		VideoTestWorld.start(m_folder, VideoTestWorld.TYPE_FISH, "[row CAM00001 Home AreaDevList]\nAreaNo = S32,0,8|1\nDevNo = S32,0,99|2\nCtlType = 1\nName = Hall lamp\n"
				+ "[row CAM00001 Home AreaDevList]\nAreaNo = S32,0,8|1\nDevNo = S32,0,99|3\nCtlType = 10\nName = Smoke 1\n");
		VideoTestWorld.main().findViewById(R.id.tv_video_monitoring).performClick();
		// The fish-eye screen's right title button leads to its settings menu, and each
		// HomeDevWorld.open starts the screen asked for by the click before it.
		HomeDevWorld.open(MaFishEyeActivity.class).findViewById(R.id.btn_right).performClick();
		ListView menu = (ListView) HomeDevWorld.open(MaSettingDevActivity.class).findViewById(R.id.lv_setting);
		// The entry at index 5 must carry the smoke switch title before it is clicked, so a change
		// in the menu order fails here and not later.
		assertEquals(menu.getContext().getString(R.string.setting_smoke_switch), ((StructEditItem) menu.getAdapter().getItem(5)).getTitle());
		menu.performItemClick(null, 5, 5);
		final SettingSmokeSwichActivity smoke = HomeDevWorld.open(SettingSmokeSwichActivity.class);
		// Slot 0 stays hidden until the switches have been read, so its turning visible is the
		// sign that loading ended.
		waitFor(() -> smoke.findViewById(R.id.ll_swich_0).getVisibility() == View.VISIBLE);
		// Slot 0 shows Smoke 1, although the lamp comes first in the data.
		assertEquals("Smoke 1", PanelTestWorld.text(smoke, R.id.tv_swich_0));
		smoke.findViewById(R.id.ll_swich_0).performLongClick();
		// The long press opens a dialog with control and edit choices. The control choice opens a
		// second dialog, and its positive button sends the command.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ctrl_dev).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> smoke.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast()));
		// Renaming the slot renames the smoke switch it shows.
		smoke.findViewById(R.id.ll_swich_0).performLongClick();
		// The edit choice opens the rename dialog, which then becomes the latest one; its name
		// field is filled and confirmed with tv_sure.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_edit_dev).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.et_edit_name)).setText("Kitchen smoke");
		rename.findViewById(R.id.tv_sure).performClick();
		waitFor(() -> "Kitchen smoke".equals(PanelTestWorld.text(smoke, R.id.tv_swich_0)));
	}

	@Test
	public void groupOfAGsmPanelIsRead() throws Exception {
		final SettingSmokeSwichActivity smoke = open(2);
		// The wait ends when the more icon turns invisible, and by then the latest toast must be
		// the success text.
		waitFor(() -> smoke.findViewById(R.id.iv_more).getVisibility() == View.INVISIBLE);
		assertEquals(smoke.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
	}
}
