/*
 * Plays video on two camera screens set up through VideoTestWorld: the fish-eye screen reached
 * from the My Home monitoring tile, and the single-camera screen built from an intent that carries
 * the device map. Each test finds the player view in the window and polls until it reports
 * playing.
 */
package com.activity.defense;

import static com.activity.defense.VideoTestWorld.find;
import static com.activity.defense.VideoTestWorld.next;
import static com.activity.defense.VideoTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.view.FishView;
import com.view.VideoView;
import com.zendevel.R;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fish-eye live from My Home, and the single camera screen that nothing starts (MaIpcVideoActivity) with
 * its extras. The fuller fish-eye screen and fish-eye replay are started from the live screen's tabs
 * in MaFishEyeReplayActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MaFishEyeExActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void fishEyeFromMyHomePlays() throws Exception {
		VideoTestWorld.start(m_tmp, VideoTestWorld.TYPE_FISH, "");
		VideoTestWorld.main().findViewById(R.id.tv_video_monitoring).performClick();
		Intent intent = next();
		assertEquals(MaFishEyeActivity.class.getName(), intent.getComponent().getClassName());
		// The intent the tile started is used as it is, so the fish-eye screen gets whatever
		// extras My Home put in it.
		MaFishEyeActivity fish = Robolectric.buildActivity(MaFishEyeActivity.class, intent).setup().get();
		FishView view = find(fish.getWindow().getDecorView(), FishView.class).get(0);
		view.findViewById(R.id.btn_play).performClick();
		assertTrue(waitFor(() -> view.isPlay()));
	}

	@Test
	public void ipcVideoStartsWithItsExtras() throws Exception {
		// start returns the device map, which is passed on as the IT_HMDATA extra.
		HashMap<String, Object> hmDev = VideoTestWorld.start(m_tmp, VideoTestWorld.TYPE_IPC, "");
		VideoTestWorld.main();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaIpcVideoActivity.class).putExtra("IT_HMDATA", hmDev);
		MaIpcVideoActivity ipc = Robolectric.buildActivity(MaIpcVideoActivity.class, intent).setup().get();
		VideoView view = find(ipc.getWindow().getDecorView(), VideoView.class).get(0);
		// waitFor polls with the looper running, so play may begin asynchronously after the click.
		ipc.findViewById(R.id.btn_stop).performClick();
		assertTrue(waitFor(() -> view.isPlay()));
	}
}
