/*
 * Sets up an IR remote hub for the smart remote tests. world writes the hub's data file and points
 * netcore.data at it, so it must run before remoteScreen. remoteScreen runs the splash with a
 * saved login and then starts the hub's remote screen directly, and remoteTab opens the IR remote
 * screen from there. open keeps clicking a view until the app starts a screen. waitFor, toast,
 * dialog and select are small polling and Robolectric lookups for the tests.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AdapterView;

import com.zendevel.MaApplication;
import com.zendevel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An IR remote hub (HUB) in the NetCore world, and the way from its remote screen on. */
final class SmartRemoteHub {

	/**
	 * Gives the hub's endpoint list, its learned remotes and keys with their maximum counts, and
	 * its cloud remotes and keys. The rule and task lists are empty, and their Item lines set each
	 * limit to 1.
	 */
	static final String DATA = "[device HUB]\nDevAlias = Hub\n"
			+ "[json HUB DevLst]\nJson = {\"Devs\":[{\"Eps\":[{\"Id\":\"IR\",\"App\":2560},{\"Id\":\"SW\",\"App\":512},{\"Id\":\"ME\",\"App\":2561}]}]}\n"
			+ "[json HUB IrStyLst]\nJson = {\"Devs\":[{\"Index\":1,\"Type\":2,\"Name\":\"TV\"}],\"MaxStyDevs\":2}\n"
			+ "[json HUB IrStyKeyLst]\nJson = {\"Keys\":[{\"Index\":1,\"Key\":1,\"Name\":\"Power\"},{\"Index\":1,\"Key\":2,\"Name\":\"Mute\"}],\"MaxStyKeys\":3}\n"
			+ "[json HUB IrCloudLst]\nJson = {\"Devs\":[{\"Index\":1,\"Type\":1,\"Name\":\"Air\"},{\"Index\":2,\"Type\":2,\"Name\":\"Box\"}]}\n"
			+ "[json HUB IrCloudKeyLst]\nJson = {\"Keys\":[{\"Index\":1,\"Key\":5,\"Name\":\"On\"}]}\n"
			+ "[json HUB IrRuleLst]\nJson = {\"Rules\":[]}\nItem = {\"IrRuleMax\":1}\n"
			+ "[json HUB IrTaskLst]\nJson = {\"Tasks\":[]}\nItem = {\"IrTaskMax\":1}\n"
			+ "[json HUB OnfTaskLst]\nJson = {\"Tasks\":[]}\nItem = {\"OnOffTaskMax\":1}\n"
			+ "[json HUB OnfRuleLst]\nJson = {\"Rules\":[]}\nItem = {\"OnOffRuleMax\":1}\n";

	private SmartRemoteHub() {
	}

	/** A new world with the hub, from a data file. */
	static void world(TemporaryFolder folder) throws Exception {
		// Writes DATA as UTF-8 to a new temporary file, so each call gets its own world.
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(DATA.getBytes("UTF-8"));
		out.close();
		System.setProperty("netcore.data", file.getPath());
	}

	/**
	 * Returns the result instead of asserting, and an interrupt ends the polling early, so callers
	 * decide whether false is a failure.
	 */
	static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return cond.getAsBoolean();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Sets the selection, then calls the item-selected listener directly with a null view and the
	 * position as both position and id. A view with no listener throws NullPointerException.
	 */
	static void select(AdapterView<?> view, int s32Position) {
		view.setSelection(s32Position);
		view.getOnItemSelectedListener().onItemSelected(view, null, s32Position, s32Position);
	}

	/**
	 * The app's start with a saved login (the splash hands the platform address on), then the
	 * remote screen as the home tab opens it (IT_HMDATA of the hub).
	 */
	static MaSmartRemoteActivity remoteScreen() {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		MaApplication.saveRegAddress("127.0.0.1");
		MaApplication.saveRegPort(8000);
		MaApplication.saveAutoLogin(true);
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		// The splash's start request is taken off the queue and dropped, so the next intent that
		// open reads is one caused by its own clicks.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		HashMap<String, Object> hmData = new HashMap<String, Object>();
		hmData.put("DevId", "HUB");
		hmData.put("DevAlias", "Hub");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSmartRemoteActivity.class);
		// The hub's id and alias are passed as a map in IT_HMDATA, without going through the main
		// screen.
		intent.putExtra("IT_HMDATA", hmData);
		return Robolectric.buildActivity(MaSmartRemoteActivity.class, intent).setup().get();
	}

	/** The IR remote's screen (learn tab first), from the remote screen's remote button. */
	static MaSmartRemoteSubRemoteActivity remoteTab() {
		MaSmartRemoteSubRemoteActivity activity = open(remoteScreen(), R.id.ibtn_remote, MaSmartRemoteSubRemoteActivity.class);
		// Runs the pending fragment transactions, so the learn tab's fragment is attached before
		// the caller looks at it.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** Taps the view until the screen starts the next one (it waits for the hub's endpoints). */
	static <T extends Activity> T open(Activity from, int s32Id, Class<T> cls) {
		// A one-element array lets the lambda hand the intent out, since a local variable it
		// captures must be effectively final.
		final Intent[] arrayIntent = new Intent[1];
		// Each poll clicks again and pops the next started intent. Clicks that start nothing leave
		// it null, so the first intent that is not null ends the loop.
		waitFor(() -> {
			from.findViewById(s32Id).performClick();
			arrayIntent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return arrayIntent[0] != null;
		});
		// After up to 250 tries, a missing intent or a different class fails the test here.
		assertNotNull(arrayIntent[0]);
		assertEquals(cls.getName(), arrayIntent[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, arrayIntent[0]).setup().get();
	}
}
