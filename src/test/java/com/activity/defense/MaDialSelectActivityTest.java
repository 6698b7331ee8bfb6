/*
 * The band screen is bound, and the watch reports face 2 before the dial screen opens. The screen
 * shows that face with a red background. Clicking face 3 sends it to the watch, which the test
 * reads back with ask. The old face's background turns white and the new one's turns red.
 */
package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the watch's current face shown, another chosen and sent. */
@RunWith(RobolectricTestRunner.class)
public class MaDialSelectActivityTest {

	private static int color(MaDialSelectActivity screen, int id) {
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void currentFaceShownAnotherSent() throws Exception {
		MaBleDeviceActivity band = bind(startMain()).get();
		// The face is set on the watch first, so the screen reads it when it opens.
		conn().sendWatchFaces((byte) 2);
		MaDialSelectActivity screen = open(band, R.id.tv_dial_to_select, MaDialSelectActivity.class).get();
		int red = screen.getResources().getColor(R.color.red);
		// The background is set only once the watch's answer arrives.
		idleUntil(() -> screen.findViewById(R.id.iv_dial2).getBackground() != null);
		assertEquals(red, color(screen, R.id.iv_dial2));
		assertNotNull(((ImageView) screen.findViewById(R.id.iv_designate)).getBackground());

		screen.findViewById(R.id.iv_dial3).performClick();
		// ask queries the face stored on the watch, showing the click reached it.
		int face = ask(r -> conn().queryWatchFaces(r::set));
		assertEquals(3, face);
		assertEquals(red, color(screen, R.id.iv_dial3));
		assertEquals(screen.getResources().getColor(R.color.white), color(screen, R.id.iv_dial2));
	}
}
