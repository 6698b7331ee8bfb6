/*
 * Tests the SMS panel list screen as the user reaches it from the main screen's SMS tile, and how
 * it adds and deletes panels. openFromMyHome stores an auto-login state and builds the main
 * screen. It then clicks the tile and builds MaSmsMessageActivity from the intent that click
 * recorded. add drives MaAddActivity through the list's add button. Each test reads the list's row
 * count only after a pause and resume of the same controller, or after a deletion is confirmed and
 * the main looper is idled.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** SMS panels: My Home's SMS tile, the panel list from SmsSql.db, adding and deleting a panel. */
@RunWith(RobolectricTestRunner.class)
public class MaSmsMessageActivityTest {

	/**
	 * The application whose Robolectric shadow records every started activity; nextStarted reads
	 * from that record.
	 */
	private Application m_app = RuntimeEnvironment.getApplication();

	/**
	 * Takes the next recorded start intent off the shadow's queue, so a second call returns the
	 * one after it, or null once none are left.
	 */
	private Intent nextStarted() {
		return shadowOf(m_app).getNextStartedActivity();
	}

	/** The SMS tile of My Home, logged in. */
	private ActivityController<MaSmsMessageActivity> openFromMyHome() {
		// Set before MaMainActivity is built, so the value is already in place when the main
		// screen runs its setup.
		MaApplication.m_strJdWeatherUrl = "http://127.0.0.1:9/";
		// The Splash test notes that the app's push derives its id from ANDROID_ID, so a value is
		// put here before the main screen starts.
		Settings.Secure.putString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		MaApplication.saveAutoLogin(true);
		MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class).setup().get();
		main.findViewById(R.id.tv_sms).performClick();
		// Builds the list screen from the intent the tile click started; if the click started
		// nothing, this intent is null.
		return Robolectric.buildActivity(MaSmsMessageActivity.class, nextStarted()).setup();
	}

	/** The add screen from the list's add button, filled in and saved. */
	private void add(MaSmsMessageActivity list, String strName, String strPsw, String strTel) {
		// The add button must start MaAddActivity, which is taken from the queue on the next line.
		list.findViewById(R.id.btn_add).performClick();
		MaAddActivity add = Robolectric.buildActivity(MaAddActivity.class, nextStarted()).setup().get();
		((EditText) add.findViewById(R.id.edt_name)).setText(strName);
		((EditText) add.findViewById(R.id.edt_psw)).setText(strPsw);
		((EditText) add.findViewById(R.id.edt_tel)).setText(strTel);
		add.findViewById(R.id.btn_add).performClick();
		// Asserted for every call, including inputs the list later refuses, so the add screen
		// closes on each save and a refusal shows only in the list count.
		assertTrue(add.isFinishing());
	}

	@Test
	public void addsListsAndDeletesPanel() {
		ActivityController<MaSmsMessageActivity> controller = openFromMyHome();
		MaSmsMessageActivity list = controller.get();
		ListView lv = (ListView) list.findViewById(R.id.lv_index);
		assertEquals(0, lv.getCount());
		add(list, "Home", "1234", "5550100");
		// The new row appears only after the list screen is paused and resumed; without this the
		// count would stay at 0.
		controller.pause().resume();
		assertEquals(1, lv.getCount());
		TextView tvName = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name);
		assertEquals("Home", tvName.getText().toString());

		// Calls the long-click listener directly for row 0 with a null view, which opens the
		// delete confirmation.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted on the main looper by the positive button, so the row is gone before
		// the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getCount());
	}

	@Test
	public void emptyFieldOrSameNameIsRefused() {
		ActivityController<MaSmsMessageActivity> controller = openFromMyHome();
		MaSmsMessageActivity list = controller.get();
		ListView lv = (ListView) list.findViewById(R.id.lv_index);
		// Compared as a difference, so any rows already present do not change the result.
		int s32Before = lv.getCount();
		// An empty tel, then an empty password, then a new name, then that same name with other
		// values: only the third save adds a row, hence s32Before + 1.
		add(list, "Gate", "1234", "");
		add(list, "Yard", "", "5550101");
		add(list, "Gate", "1234", "5550101");
		add(list, "Gate", "9999", "5550102");
		controller.pause().resume();
		assertEquals(s32Before + 1, lv.getCount());
	}
}
