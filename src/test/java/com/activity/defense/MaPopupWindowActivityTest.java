/*
 * Sends alarm pushes carrying coordinates for panel HP, opens the panel screen and swipes up on
 * its state header. Only a user of type 4 doing a real upward swipe must open the pop-up. The
 * pop-up's map must show a single marker, centred on the position from the last push. swipeUp
 * builds a down, move and up sequence and dispatches it through the window; push broadcasts an
 * alarm XML and lets the main looper run.
 */
package com.activity.defense;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zendevel.MaApplication;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Swiping up on a device's screen: the position the device's last alarm push gave, on a map. */
@RunWith(RobolectricTestRunner.class)
public class MaPopupWindowActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** A finger put on the panel's state header and lifted s32Up pixels higher, through the window. */
	private static void swipeUp(MaB2cIndexNewActivity act, int s32Up) {
		// The swipe starts on ll_root, the panel's state header.
		View header = act.findViewById(R.id.ll_root);
		int[] location = new int[2];
		header.getLocationInWindow(location);
		// x is the header's horizontal centre in window coordinates.
		float fX = location[0] + header.getWidth() / 2f;
		// y is one pixel above the header's bottom edge, so the down event lands inside it.
		float fY = location[1] + header.getHeight() - 1;
		long s64Now = SystemClock.uptimeMillis();
		View decor = act.getWindow().getDecorView();
		// Events go to the decor view so they pass through the window's normal touch dispatch
		// rather than straight into a single view.
		decor.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, fX, fY, 0));
		// The move is halfway: with s32Up 100, y goes to fY-50 at 50 ms, then fY-100 on the up at
		// 100 ms; integer division rounds odd values down.
		decor.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 50, MotionEvent.ACTION_MOVE, fX, fY - s32Up / 2, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 100, MotionEvent.ACTION_UP, fX, fY - s32Up, 0));
		// Lets any work posted by the gesture run, such as starting the pop-up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void push(String strLng, String strLat) {
		// The push names device HP and puts strLng in DevLongitude and strLat in DevLatitude.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MaApplication.ACTION_ALARM_XML).putExtra(MaApplication.IT_ALARM_INFO,
				"<Root><Pat><InfoPush><InfoType>S32,0,9|1</InfoType><DevId>STR,2|HP</DevId><AlarmEvent>STR,4|1130</AlarmEvent>"
				+ "<DevLongitude>STR,6|" + strLng + "</DevLongitude><DevLatitude>STR,5|" + strLat + "</DevLatitude></InfoPush></Pat></Root>"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipeShowsTheLastPushedPosition() throws Exception {
		MaMainActivity main = start(m_tmp, true, "", "HP," + TYPE_PANEL + ",0");
		push("113.90", "22.50");
		// Two pushes: the pop-up must use the second one, 22.55 by 113.95.
		push("113.95", "22.55");
		main.findViewById(R.id.tv_burglar_arm).performClick();
		MaB2cIndexNewActivity panel = open(MaB2cIndexNewActivity.class);
		// Drains the intents already started so that each later next() sees only what a swipe
		// started.
		while (next() != null) {
		}
		// Only a user of type 4 gets the pop-up.
		MaApplication.saveUserType(0);
		swipeUp(panel, 100);
		// User type 0 with a full swipe starts nothing.
		assertNull(next());
		MaApplication.saveUserType(4);
		// A plain tap is no swipe.
		swipeUp(panel, 0);
		// A zero-distance swipe counts as a tap and starts nothing.
		assertNull(next());
		swipeUp(panel, 100);
		MaPopupWindowActivity popup = open(MaPopupWindowActivity.class);
		BaiduMap map = ((MapView) popup.findViewById(R.id.mapView)).getMap();
		assertEquals(1, map.getOverlays().size());
		// LatLng takes latitude first, the opposite of push's argument order.
		assertEquals(new LatLng(22.55, 113.95), ((MarkerOptions) map.getOverlays().get(0)).getPosition());
		assertEquals(new LatLng(22.55, 113.95), map.getMapStatus().target);
		popup.findViewById(R.id.btn_close).performClick();
		assertTrue(popup.isFinishing());
	}
}
