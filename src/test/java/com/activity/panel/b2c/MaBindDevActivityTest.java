/*
 * Binds a camera channel to a sensor. The sensor screen is built with position 1 and only a Name;
 * its camera row starts the chooser for a result, and the chooser's result is checked. The same
 * chooser intent is then reused to check Save with nothing chosen, and a chooser started without
 * the zone extra.
 */
package com.activity.panel.b2c;

import static com.activity.panel.b2c.PanelTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.util.XmlDevice;
import com.zendevel.R;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A camera channel bound to a sensor of the panel: the account's cameras listed, one chosen. */
@RunWith(RobolectricTestRunner.class)
public class MaBindDevActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void cameraChosenTwiceIsBoundOnChannelOne() throws Exception {
		PanelTestWorld.signIn(m_folder.getRoot(), "", "PANEL001,Home panel,1610613248,1", "IPC00001,Door cam,1476395009,0");
		// Only Name is given, so no camera is bound and BIND_DEV_ID later arrives empty.
		HashMap<String, String> hmSensor = new HashMap<String, String>();
		hmSensor.put("Name", "STR,4|Door");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingSingleB2cSensorExActivity.class);
		intent.putExtra("IT_DEV_ID", "PANEL001").putExtra("POSITION", 1).putExtra("HM_DATA", hmSensor);
		SettingSingleB2cSensorExActivity sensor = Robolectric.buildActivity(SettingSingleB2cSensorExActivity.class, intent).setup().get();
		final ListView rows = (ListView) sensor.findViewById(R.id.lv_setting_system);
		// Two rows: the Name, then the linked camera at row 1.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		rows.getAdapter().getView(1, null, rows);
		rows.performItemClick(null, 1, 1);
		Intent bind = shadowOf(sensor).getNextStartedActivityForResult().intent;
		// The sensor's POSITION of 1 is passed on as the zone to bind.
		assertEquals(1, bind.getIntExtra("BIND_DEV_AREA", -1));

		final MaBindDevActivity chooser = Robolectric.buildActivity(MaBindDevActivity.class, bind).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.lv_bind_dev);
		assertEquals(2, list.getAdapter().getCount()); // the camera, then "unbind"
		// The camera row is tapped twice, and the result still binds that camera, so a second tap
		// on the same row keeps the choice.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		chooser.findViewById(R.id.btn_right).performClick();
		waitFor(() -> chooser.isFinishing());
		Intent result = shadowOf(chooser).getResultIntent();
		// The result reads IPC00001-CH1, the camera id followed by channel one.
		assertEquals("IPC00001-CH1", XmlDevice.getStrResult(result.getStringExtra("PARA")));

		// The zone had no camera bound: Save with no row chosen sends nothing and keeps the screen.
		assertEquals("", bind.getStringExtra("BIND_DEV_ID"));
		MaBindDevActivity unchosen = Robolectric.buildActivity(MaBindDevActivity.class, bind).setup().get();
		unchosen.findViewById(R.id.btn_right).performClick();
		assertTrue(unchosen.findViewById(R.id.btn_right).isShown());
		assertFalse(unchosen.isFinishing());

		// Without the zone to bind the screen closes.
		bind.removeExtra("BIND_DEV_AREA");
		assertTrue(Robolectric.buildActivity(MaBindDevActivity.class, bind).setup().get().isFinishing());
	}
}
