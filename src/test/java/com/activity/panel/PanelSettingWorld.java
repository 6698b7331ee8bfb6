package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSplashActivity;
import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.util.SharedPreferencesUtil;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.zendevel.Screens;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test world of the panel settings tests: account u1 signs in through the app's start with panel
 * PANEL1 of the given type, whose values are the data file text handed in ("panel"); the panel
 * settings menu opens the screen of the row clicked.
 */
public class PanelSettingWorld {

	public static final String DEV = "PANEL1";
	public static final long PANEL = 0x60000000L, WIFI_PANEL = 0x62000000L, MAX_PANEL = 0x63000000L;

	/** Signs in, opens the panel settings menu and clicks row s32Row: the screen it starts. */
	public static <T extends Activity> T menu(File dir, long s64Type, String strPanel, int s32Row, Class<T> cls) throws Exception {
		settings(dir, s64Type, strPanel).performItemClick(null, s32Row, s32Row);
		return next(cls);
	}

	/** Signs in and opens the panel settings menu: its list of rows. */
	public static ListView settings(File dir, long s64Type, String strPanel) throws Exception {
		Intent intent = signIn(dir, s64Type, strPanel);
		intent.setClass(RuntimeEnvironment.getApplication(), MaB2cIndexSettingActivity.class);
		return (ListView) Robolectric.buildActivity(MaB2cIndexSettingActivity.class, intent).setup().get().findViewById(R.id.lv_module);
	}

	/** Signs in through the app's start: the extras a screen of the panel is opened with. */
	public static Intent signIn(File dir, long s64Type, String strPanel) throws Exception {
		File file = new File(dir, "panel" + System.nanoTime() + ".txt");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("[account u1]\nPsw = p\nDevs = " + DEV + "\n[device " + DEV + "]\nDevType = " + s64Type
					+ "\nDevAlias = Home\nDevState = 1\n" + strPanel);
		}
		System.setProperty("netcore.data", file.getPath());
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		MaApplication.m_strJdWeatherUrl = "http://127.0.0.1:9/";
		MaApplication.saveAccount("u1");
		MaApplication.saveAutoLogin(true);
		SharedPreferencesUtil.saveRegAddress("127.0.0.1");
		SharedPreferencesUtil.saveLoginAddress("127.0.0.1");
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		next(MaMainActivity.class);
		Intent intent = new Intent();
		intent.putExtra("IT_DEV_ID", DEV);
		intent.putExtra("IT_DEV_TYPE", s64Type);
		return intent;
	}

	/** The activity the app asked for last, started. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = Screens.copy(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks row s32Row of the list and starts the screen it asks for with a result. */
	public static <T extends Activity> T open(Activity activity, int s32ListId, int s32Row, Class<T> cls) {
		ListView list = (ListView) activity.findViewById(s32ListId);
		draw(list);
		list.performItemClick(null, s32Row, s32Row);
		Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, Screens.copy(intent)).setup().get();
	}

	/** The editor's answer handed back to the screen that started it. */
	public static void answer(Activity activity, Activity editor) {
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Types text into the value editor and saves it. */
	public static SettingEditParaActivity type(SettingEditParaActivity editor, String strText) {
		((EditText) editor.findViewById(R.id.edt_content)).setText(strText);
		editor.findViewById(R.id.btn_right).performClick();
		return editor;
	}

	/** Draws every row, as the screen does, so the rows take their types. */
	public static void draw(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list);
		}
	}

	/** Whether a view under root shows the text. */
	public static View find(View root, String strText) {
		if (root instanceof TextView && strText.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View view = find(((ViewGroup) root).getChildAt(i), strText);
				if (view != null) {
					return view;
				}
			}
		}
		return null;
	}

	/** Whether row s32Row of the list, drawn, shows the text. */
	public static boolean shows(Activity activity, int s32ListId, int s32Row, String strText) {
		ListView list = (ListView) activity.findViewById(s32ListId);
		return s32Row < list.getAdapter().getCount() && find(list.getAdapter().getView(s32Row, null, list), strText) != null;
	}

	/** Flips the switch of row s32Row of the list. */
	public static void flip(Activity activity, int s32ListId, int s32Row) {
		ListView list = (ListView) activity.findViewById(s32ListId);
		View row = list.getAdapter().getView(s32Row, null, list);
		for (int s32Id : new int[] {R.id.sbtn_zone_bypass, R.id.sbtn_switch}) {
			if (row.findViewById(s32Id) != null) {
				row.findViewById(s32Id).performClick();
			}
		}
	}

	/** Clicks the button of the dialog shown last. */
	public static void dialogButton(int s32TextId) {
		String strText = RuntimeEnvironment.getApplication().getString(s32TextId);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), strText).performClick();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(int s32Id) {
		return RuntimeEnvironment.getApplication().getString(s32Id);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}
}
