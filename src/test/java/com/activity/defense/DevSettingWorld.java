package com.activity.defense;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.R;
import com.zendevel.Screens;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Not a test: the settings menu of device DEV01 (a recorder or a camera), opened from its video screen. */
final class DevSettingWorld {
	/** A recorder (0x58000000), a camera on the A106 interface (0x58040001), a fish-eye host (0x40040001). */
	static final String TYPE_DVR = "1476395008", TYPE_CAM = "1476657153", TYPE_HOST = "1074003969";

	private static IntentForResult s_forResult;

	/** The app started on a world with DEV01 of this type and these records; its settings menu. */
	static ListView menu(TemporaryFolder tmp, String strType, String strData) throws Exception {
		start(tmp, true, strData, "DEV01," + strType + ",0").findViewById(R.id.tv_video_monitoring).performClick();
		open(MaVideoActivity.class).findViewById(R.id.iv_settings).performClick();
		return (ListView) open(MaSettingDevActivity.class).findViewById(R.id.lv_setting);
	}

	/** Taps row s32Row of the list and starts the screen it opens, which must be of this class. */
	static <T extends Activity> T row(ListView lv, int s32Row, Class<T> cls) {
		lv.performItemClick(null, s32Row, s32Row);
		return open(cls);
	}

	/** The screen as a menu starts it for DEV01 of this type (no menu reaches it for the type). */
	static <T extends Activity> T screen(Class<T> cls, String strType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("IT_DEV_ID", "DEV01");
		return Robolectric.buildActivity(cls, intent.putExtra("IT_DEV_TYPE", Long.parseLong(strType))).setup().get();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lv_setting_system);
	}

	/** The shown row s32Row (the list's views made first). */
	static View view(ListView lv, int s32Row) {
		shadowOf(lv).populateItems();
		return lv.getChildAt(s32Row - lv.getFirstVisiblePosition());
	}

	static String text(ListView lv, int s32Row, int s32Id) {
		return ((TextView) view(lv, s32Row).findViewById(s32Id)).getText().toString();
	}

	/** Starts the screen the activity asked a result of, which must be of this class. */
	static <T extends Activity> T forResult(Activity activity, Class<T> cls) {
		s_forResult = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue(s_forResult != null && cls.getName().equals(s_forResult.intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, Screens.copy(s_forResult.intent)).setup().get();
	}

	/** Hands the result of the screen started last by forResult back to the activity. */
	static void back(Activity activity, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(activity).receiveResult(s_forResult.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Taps the row, types the value in the editor it opens, saves and hands the value back. */
	static void edit(Activity activity, int s32Row, String strValue) {
		list(activity).performItemClick(null, s32Row, s32Row);
		MaEditParaActivity editor = forResult(activity, MaEditParaActivity.class);
		((EditText) editor.findViewById(R.id.edt_content)).setText(strValue);
		editor.findViewById(R.id.btn_right).performClick();
		back(activity, editor);
	}

	/** Clicks the view, then waits for the toast with this text. */
	static void clickFor(View view, int s32Tip) throws Exception {
		ShadowToast.reset();
		view.performClick();
		tip(s32Tip);
	}

	static void tip(int s32Tip) throws Exception {
		final String strTip = RuntimeEnvironment.getApplication().getString(s32Tip);
		waitFor(() -> strTip.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until row s32Row of the screen's list shows the text in view s32Id. */
	static void shows(Activity activity, int s32Row, int s32Id, String strText) throws Exception {
		final ListView lv = list(activity);
		waitFor(() -> lv.getAdapter().getCount() > s32Row && strText.equals(text(lv, s32Row, s32Id)));
	}

	/** The view under this one that shows this text. */
	static View find(View view, String strText) {
		if (view instanceof TextView && strText.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), strText);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private DevSettingWorld() {
	}
}
