/*
 * Opens the fuller fish-eye screen directly with a device map extra, not through the main screen.
 * It then drives its arm tab through each state with the helpers of MaFishEyeArmFragmentTest.
 * Signing in first puts the same device on the platform and in the database.
 */
package com.quarevex;

import static com.quarevex.MaFishEyeArmFragmentTest.click;
import static com.quarevex.MaFishEyeArmFragmentTest.status;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.activity.defense.MaFishEyeExActivity;
import com.activity.panel.b2c.PanelTestWorld;
import com.zendevel.R;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The arm tab of MaFishEyeExActivity started with IT_HMDATA: arm, disarm, stay, clear follow the answers. */
@RunWith(RobolectricTestRunner.class)
public class MaArmFishFragmentTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void armTabSendsEachStateAndShowsTheAnswer() throws Exception {
		PanelTestWorld.signIn(m_folder.getRoot(), "", "FSH00002,Yard fish,1073741824,1");
		// Repeats the fields given to signIn, so the screen and the world describe the same
		// device.
		HashMap<String, Object> hmDev = new HashMap<String, Object>();
		hmDev.put("DevId", "FSH00002");
		hmDev.put("DevAlias", "Yard fish");
		hmDev.put("DevType", "1073741824");
		hmDev.put("AlarmState", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaFishEyeExActivity.class).putExtra("IT_HMDATA", hmDev);
		MaFishEyeExActivity fish = Robolectric.buildActivity(MaFishEyeExActivity.class, intent).setup().get();
		// Lets posted fragment work finish before the arm fragment's view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View arm = fish.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl).getView();
		assertEquals(fish.getString(R.string.all_system_disarm), status(arm));
		click(fish, arm, R.id.ll_arm, R.string.all_system_arm);
		click(fish, arm, R.id.ll_disarm, R.string.all_system_disarm);
		click(fish, arm, R.id.ll_stay, R.string.all_system_stay);
		// Clear leaves the status at Stay, which the state passed here expects.
		click(fish, arm, R.id.ll_clear, R.string.all_system_stay);
		// An armed push, then a tab round trip, must leave the tab armed and refusing Stay.
		MaFishEyeArmFragmentTest.pushedStateOutlivesATabChange(fish, "FSH00002");
	}
}
