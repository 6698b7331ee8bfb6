/*
 * Drives the manual add-device screen from the main screen in a Robolectric world, then checks
 * what a confirm click does. openAdd builds the world and walks from the door-lock tile through
 * the add-device screen to the manual form. send fills the id and password fields and clicks
 * confirm. A full pair must finish the screen and store the device in the local database. Each
 * empty field must bring its own toast, leave the screen open and store nothing.
 */
package com.activity.defense;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.database.MaDataBase;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a device by its id and password, from the add-device screen My Home opens. */
@RunWith(RobolectricTestRunner.class)
public class MaManuallyAddDevActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private MaManuallyAddDevActivity openAdd() throws Exception {
		// The world's config lists device MAN00001 with password 1234, which is the same pair
		// typedDeviceIsAddedAndSaved types in.
		start(m_tmp, true, "[device MAN00001]\nPsw = 1234\n").findViewById(R.id.tv_door_lock).performClick();
		open(MaAddDevActivity.class).findViewById(R.id.btn_add_by_manual).performClick();
		return open(MaManuallyAddDevActivity.class);
	}

	private static void send(MaManuallyAddDevActivity add, String strId, String strPsw) {
		((EditText) add.findViewById(R.id.et_dev_id)).setText(strId);
		((EditText) add.findViewById(R.id.et_dev_pwd)).setText(strPsw);
		add.findViewById(R.id.btn_confirm).performClick();
	}

	@Test
	public void typedDeviceIsAddedAndSaved() throws Exception {
		MaManuallyAddDevActivity add = openAdd();
		send(add, "MAN00001", "1234");
		waitFor(add::isFinishing);
		// get(0) relies on the database of this fresh world holding no other device before the
		// add.
		assertEquals("MAN00001", new MaDataBase(add).fetchDeviceAllData().get(0).get("DevId"));
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		MaManuallyAddDevActivity add = openAdd();
		send(add, "MAN00001", "");
		final String strPsw = add.getString(R.string.cmd_result_07);
		waitFor(() -> strPsw.equals(ShadowToast.getTextOfLatestToast()));
		// The id is empty now and the password filled, so a different message, cmd_result_06, must
		// replace the cmd_result_07 shown for the empty password.
		send(add, "", "1234");
		final String strNoDev = add.getString(R.string.cmd_result_06);
		waitFor(() -> strNoDev.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertTrue(new MaDataBase(add).fetchDeviceAllData().isEmpty());
	}
}
