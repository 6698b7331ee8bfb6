/*
 * Runs the sensor list, the single sensor screen, the alarm setting and the doorbell code screen
 * for a signed-in account. The account's panel holds two SensorEx rows, one unnamed and one named
 * Back door, and the doorbell code 1234. start builds each screen from an intent that carries only
 * the panel id. Results pass between screens by hand through receiveResult.
 */
package com.activity.panel.b2c;

import static com.activity.panel.b2c.PanelTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.SettingEditParaActivity;
import com.zendevel.R;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sensors of the panel (list, edit, save), its siren learning and its doorbell code. */
@RunWith(RobolectricTestRunner.class)
public class MaB2cSensorExActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Seeds sensors at Pos 0 and Pos 1 and a doorbell code; only the sensor at Pos 1 has a Name.
	 */
	private void signIn() throws Exception {
		PanelTestWorld.signIn(m_folder.getRoot(), "[row PANEL001 Host SensorEx]\nPos = S32,0,255|0\nType = S32,0,6|2\n"
				+ "[row PANEL001 Host SensorEx]\nPos = S32,0,255|1\nName = Back door\nType = S32,0,6|2\n"
				+ "[param PANEL001 Host DoorBell]\nCode = 1234\n", "PANEL001,Home panel,1610613248,1");
	}

	/**
	 * Builds an activity of the given class with only IT_DEV_ID set to PANEL001 and takes it
	 * through setup.
	 */
	private static <T extends Activity> T start(Class<T> cls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("IT_DEV_ID", "PANEL001");
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Reads a row's text by asking the adapter for a new view, so it reflects the adapter's
	 * current data even if the list has not been laid out again.
	 */
	private static String row(ListView list, int s32Position) {
		return ((TextView) list.getAdapter().getView(s32Position, null, list).findViewById(R.id.tv_content)).getText().toString();
	}

	@Test
	public void sensorIsRenamedAndSavedAtItsPlaceInThePanelList() throws Exception {
		signIn();
		MaB2cSensorExActivity sensors = start(MaB2cSensorExActivity.class);
		final ListView list = (ListView) sensors.findViewById(R.id.lv_list);
		// Adapter items minus footers gives the number of sensor rows, which is one because the
		// unnamed sensor is left out.
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
		// The sensor without a name has no row; the row shown opens the sensor it shows.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(sensors).getNextStartedActivityForResult().intent;
		// List row 0 maps to panel position 1, and the sensor's Name is passed in its stored form
		// STR,9|Back door.
		assertEquals(1, open.getIntExtra("POSITION", -1));
		assertEquals("STR,9|Back door", ((HashMap<?, ?>) open.getSerializableExtra("HM_DATA")).get("Name"));

		final SettingSingleB2cSensorExActivity single = Robolectric.buildActivity(SettingSingleB2cSensorExActivity.class, open).setup().get();
		final ListView rows = (ListView) single.findViewById(R.id.lv_setting_system);
		waitFor(() -> rows.getAdapter().getCount() == 3); // Name, Type, then the linked camera
		rows.getAdapter().getView(0, null, rows);
		rows.performItemClick(null, 0, 0);
		Intent edit = shadowOf(single).getNextStartedActivity();
		assertEquals(SettingEditParaActivity.class.getName(), edit.getComponent().getClassName());
		// The editor's result is handed in by hand as the PARA extra, in the same typed form with
		// length 4 for Gate.
		shadowOf(single).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,4|Gate"));
		single.findViewById(R.id.btn_right).performClick();
		waitFor(() -> single.isFinishing());

		// The single screen's result intent goes back to the list, whose row 0 then reads Gate. A
		// list built anew also reads Gate, so the change was saved.
		shadowOf(sensors).receiveResult(open, Activity.RESULT_OK, shadowOf(single).getResultIntent());
		assertEquals("Gate", row(list, 0));
		final ListView again = (ListView) start(MaB2cSensorExActivity.class).findViewById(R.id.lv_list);
		waitFor(() -> again.getAdapter().getCount() - again.getFooterViewsCount() == 1 && "Gate".equals(row(again, 0)));
	}

	@Test
	public void sirenLearningAndDoorbellCode() throws Exception {
		signIn();
		MaAlarmSettingActivity alarm = start(MaAlarmSettingActivity.class);
		// Tapping the config row of the alarm setting shows the add-alarm toast, which the test
		// waits for.
		alarm.findViewById(R.id.layout_config).performClick();
		waitFor(() -> alarm.getString(R.string.setting_add_alarm).equals(ShadowToast.getTextOfLatestToast()));

		final MaDoorbellSettingActivity doorbell = start(MaDoorbellSettingActivity.class);
		final EditText code = (EditText) doorbell.findViewById(R.id.et_code);
		waitFor(() -> "1234".equals(code.getText().toString()));
		code.setText("5678");
		// The save itself is not awaited; a doorbell screen built afterwards must read back 5678.
		doorbell.findViewById(R.id.btn_right).performClick();
		final EditText again = (EditText) start(MaDoorbellSettingActivity.class).findViewById(R.id.et_code);
		waitFor(() -> "5678".equals(again.getText().toString()));
	}
}
