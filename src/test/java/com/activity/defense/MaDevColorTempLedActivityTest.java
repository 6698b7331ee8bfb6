/*
 * The colour-temperature LED is opened from the gateway's peripheral list, with action rows for
 * on, off and level added to the shared peripheral rows. Each command's success is shown as a
 * toast, and the toasts are reset between steps so each wait matches only the newest one. A drag
 * is then replayed as touch events on the window.
 */
package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The colour-temperature LED among the gateway's peripherals: on, off, level. */
@RunWith(RobolectricTestRunner.class)
public class MaDevColorTempLedActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void switchesAndDims() throws Exception {
		// Each row gives the device S32,0,99|2 an action number for one function name.
		String strActions = "[row GW01 Home DevActList]\nDevNo = S32,0,99|2\nFun = DevOn\nDevActionNo = S32,0,99|1\n"
				+ "[row GW01 Home DevActList]\nDevNo = S32,0,99|2\nFun = DevOff\nDevActionNo = S32,0,99|2\n"
				+ "[row GW01 Home DevActList]\nDevNo = S32,0,99|2\nFun = MoveToLevel\nDevActionNo = S32,0,99|3\n";
		MaPeripheralDevActivity peripherals = MaPeripheralDevActivityTest.openPeripherals(m_tmp, MaPeripheralDevActivityTest.ROWS + strActions);
		final ListView lvDevice = (ListView) peripherals.findViewById(R.id.lv_device);
		// The list fills asynchronously, so the test waits until the row is found.
		waitFor(() -> MaPeripheralDevActivityTest.row(lvDevice, "Desk LED") >= 0);
		MaPeripheralDevActivityTest.rowView(lvDevice, MaPeripheralDevActivityTest.row(lvDevice, "Desk LED")).findViewById(R.id.layout_smart_device).performClick();
		MaDevColorTempLedActivity led = open(MaDevColorTempLedActivity.class);
		led.findViewById(R.id.btn_open).performClick();
		waitToast(R.string.all_ctrl_success);
		// The reset stops the next wait from matching the toast already shown.
		ShadowToast.reset();
		led.findViewById(R.id.btn_close).performClick();
		waitToast(R.string.all_ctrl_success);
		ShadowToast.reset();
		((SeekBar) led.findViewById(R.id.sb_light)).setProgress(40);
		// Setting the progress from code sends one level command.
		waitToast(R.string.all_ctrl_success);

		// A quick drag: the level where the finger lifts is sent as well as the first.
		SeekBar sbLight = (SeekBar) led.findViewById(R.id.sb_light);
		int[] s32Xy = new int[2];
		sbLight.getLocationInWindow(s32Xy);
		// The touch line runs through the vertical middle of the bar, in window coordinates.
		float fY = s32Xy[1] + sbLight.getHeight() / 2f;
		long s64Now = SystemClock.uptimeMillis();
		// The count before the drag is the base for the two toasts expected after it.
		int s32Toasts = ShadowToast.shownToastCount();
		View decor = led.getWindow().getDecorView();
		// The finger goes down at 20%, moves to 50% and lifts at 80% of the bar's width, 10 ms
		// apart.
		decor.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, s32Xy[0] + sbLight.getWidth() * 0.2f, fY, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 10, MotionEvent.ACTION_MOVE, s32Xy[0] + sbLight.getWidth() * 0.5f, fY, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 20, MotionEvent.ACTION_UP, s32Xy[0] + sbLight.getWidth() * 0.8f, fY, 0));
		// The wait ends once two more toasts than before the drag have shown.
		waitFor(() -> ShadowToast.shownToastCount() == s32Toasts + 2);
	}
}
