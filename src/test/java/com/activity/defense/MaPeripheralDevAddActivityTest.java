/*
 * Starts the world with the new-device config from MaAddPeripheralDevActivityTest, then builds the
 * search-and-add screen directly with the extras it reads: gateway GW01 and area 2. Searching and
 * adding reuse that test's searchAndAdd. A second click on the config layout must then empty the
 * found list and restore the start label, and finishing must give RESULT_OK.
 */
package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search-and-add screen started with the extras it reads; a second click stops the search. */
@RunWith(RobolectricTestRunner.class)
public class MaPeripheralDevAddActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void searchesAddsAndStops() throws Exception {
		// The returned screen is not used; the call sets up the world that the search reads.
		start(m_tmp, MaAddPeripheralDevActivityTest.NEW_DEV);
		Intent intent = new Intent().putExtra("IT_DEV_ID", "GW01").putExtra("AREA_NUM", 2);
		MaPeripheralDevAddActivity add = Robolectric.buildActivity(MaPeripheralDevAddActivity.class, intent).setup().get();
		MaAddPeripheralDevActivityTest.searchAndAdd(add);
		// Stopping clears what the search found.
		add.findViewById(R.id.layout_config).performClick();
		// After the stop, the found list holds nothing.
		assertEquals(0, ((ListView) add.findViewById(R.id.lv_setting_system)).getAdapter().getCount());
		assertEquals(add.getString(R.string.all_start), ((TextView) add.findViewById(R.id.tv_start)).getText().toString());
		add.finish();
		// RESULT_OK must already be set when the screen finishes after an add.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}
}
