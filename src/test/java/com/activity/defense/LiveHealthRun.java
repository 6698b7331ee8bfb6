package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.CRPBleDevice;
import com.zendevel.MaApplication;
import com.zendevel.R;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the Live Health tests (not a test): the main screen, a watch bound through the band screens. */
final class LiveHealthRun {
	static final String MAC = "C0:11:22:33:44:55";

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Logged in, Bluetooth on, no watch bound: the main screen on its Live Health tab. */
	static ActivityController<MaMainActivity> startMain() {
		MaApplication.m_strJdWeatherUrl = "http://127.0.0.1:9/";
		MaApplication.saveAutoLogin(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CRPBleClient.clearWatches();
		MaApplication.setCRPBleConnection(null);
		RuntimeEnvironment.getApplication().getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE)
				.edit().putString("macAddress", "").commit();
		ActivityController<MaMainActivity> main = Robolectric.buildActivity(MaMainActivity.class).setup();
		main.get().findViewById(R.id.ll_live_health).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * A watch in range, bound from the tab's heart-rate tile; the main screen is left stopped and
	 * the band screen is back on top, connected.
	 */
	static ActivityController<MaBleDeviceActivity> bind(ActivityController<MaMainActivity> main) throws Exception {
		CRPBleDevice watch = CRPBleClient.addWatch("Band", MAC, -50);
		main.get().findViewById(R.id.tv_heart_rate).performClick();
		main.pause().stop();
		ActivityController<MaBleDeviceActivity> band = Robolectric.buildActivity(MaBleDeviceActivity.class, next(MaBleDeviceActivity.class)).setup();
		band.get().findViewById(R.id.btn_binding_bracelet).performClick();
		band.pause().stop();
		final MaAataListActivity list = Robolectric.buildActivity(MaAataListActivity.class, next(MaAataListActivity.class)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_list);
		idleUntil(() -> lv.getAdapter().getCount() > 0);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		idleUntil(list::isFinishing);
		assertTrue(watch.isConnected());
		band.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return band;
	}

	/** The watch bound from the tab, then a tile of the tab (back on top) tapped: the screen it starts. */
	static <T extends Activity> ActivityController<T> fromTab(int id, Class<T> cls) throws Exception {
		ActivityController<MaMainActivity> main = startMain();
		bind(main).pause().stop();
		main.restart().resume();
		return open(main.get(), id, cls);
	}

	static CRPBleConnection conn() {
		return MaApplication.getCRPBleConnection();
	}

	/** Asks the watch through a query of the connection; the answer. */
	static <T> T ask(Consumer<AtomicReference<T>> query) throws InterruptedException {
		final AtomicReference<T> answer = new AtomicReference<T>();
		query.accept(answer);
		idleUntil(() -> answer.get() != null);
		return answer.get();
	}

	/** Taps a row of the band screen and opens the screen it starts. */
	static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return Robolectric.buildActivity(cls, next(cls)).setup();
	}
}
