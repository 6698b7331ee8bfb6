package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.service.SmsService;
import com.zendevel.MaApplication;
import com.zendevel.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in from the main screen against the platform the NetCore stand-in plays. */
@RunWith(RobolectricTestRunner.class)
public class MaLoginActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Taken from Robolectric in setUp and used to read strings and the activities and services
	 * started.
	 */
	private Application m_app;

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		// Each test starts from a fresh platform file with no extra lines, and tests that need
		// other data call world again.
		onThisMachine(m_folder, "");
	}

	/** The platform on this machine (127.0.0.1) with alice's world and the lines given. */
	static void onThisMachine(TemporaryFolder folder, String strExtra) throws Exception {
		// The weather address points at the local machine instead of an outside service.
		MaApplication.m_strJdWeatherUrl = "http://127.0.0.1:9/";
		// A fixed ANDROID_ID gives the app the same device identity on every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		world(folder, strExtra);
		MaApplication.saveLoginAddress("127.0.0.1");
	}

	private void world(String strExtra) throws Exception {
		world(m_folder, strExtra);
	}

	/** A new platform: account alice with one area and one device, and the lines given. */
	static void world(TemporaryFolder folder, String strExtra) throws Exception {
		// newFile gives a new file in the rule's folder, which JUnit removes after the test.
		File file = folder.newFile();
		// strExtra is appended after the base sections, so a test can add sections or repeat one,
		// such as the account section with another UserType.
		Files.write(file.toPath(), ("[account alice]\nPsw = pw1\nUserType = S32,0,9|1\nDevs = DEV00001\n"
				+ "[area alice]\nAreaId = S32,0,99|1\nAreaName = Home\n"
				+ "[device DEV00001]\nDevAlias = Panel\n" + strExtra).getBytes(StandardCharsets.UTF_8));
		// The property is set only after the file is fully written, so the platform finds complete
		// data.
		System.setProperty("netcore.data", file.getPath());
	}

	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// Polls at most 250 times with a 20 ms sleep, about 5 seconds, idling the main looper each
		// time so posted callbacks run.
		for (int i = 0; i < 250 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The last check turns a timeout into an assertion failure instead of returning quietly.
		assertTrue(cond.call());
	}

	/** The main screen without a login, and the login screen its scan button opens. */
	static MaLoginActivity openLogin() {
		// Built without a login, so the main screen's scan icon leads to the login screen.
		MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class).setup().get();
		main.findViewById(R.id.iv_scan).performClick();
		// The login screen is built from the intent the main screen started, so it receives that
		// intent's extras.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MaLoginActivity.class, intent).setup().get();
	}

	/** alice logs in on this machine from the main screen, as in the first test below. */
	public static void logIn(TemporaryFolder folder) throws Exception {
		// Writes fresh platform data before logging in.
		onThisMachine(folder, "");
		final MaLoginActivity login = openLogin();
		login(login, "alice", "pw1");
		waitFor(() -> login.isFinishing());
		// Clearing the started activities keeps this login's main-screen intent from being the
		// caller's next getNextStartedActivity.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	static void login(MaLoginActivity login, String strName, String strPwd) {
		((EditText) login.findViewById(R.id.et_name)).setText(strName);
		((EditText) login.findViewById(R.id.et_pwd)).setText(strPwd);
		// The click sends the request; callers wait for the screen to finish or for a toast or
		// dialog.
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void loginLoadsListsAndOpensMainScreen() throws Exception {
		final MaLoginActivity login = openLogin();
		login(login, "alice", "pw1");
		waitFor(() -> login.isFinishing());
		// The first activity started after login must be the main screen.
		Intent intent = shadowOf(m_app).getNextStartedActivity();
		assertEquals(MaMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Home", MaApplication.getMainAreaList().get(0).get("AreaName"));
		assertEquals("Panel", MaApplication.getMainDevList().get(0).get("DevAlias"));
		assertTrue(MaApplication.isAutoLogin());
		// Saved accounts are kept as one string, and this login's entry must appear in it.
		assertTrue(MaApplication.getAccountSetInfo().contains("alice/pw1/3"));
		Intent service;
		// Started services are drained in order until SmsService turns up; if it is never started
		// the loop ends on null and the assert fails.
		while ((service = shadowOf(m_app).getNextStartedService()) != null
				&& !service.getComponent().getClassName().equals(SmsService.class.getName())) {
		}
		assertNotNull(service);
	}

	@Test
	public void subAccountLoginIsSavedForTheNextStart() throws Exception {
		// A second account section gives another UserType, and the saved entry and auto-login are
		// checked as for the base account.
		world("[account alice]\nUserType = S32,0,9|2\n");
		final MaLoginActivity login = openLogin();
		login(login, "alice", "pw1");
		waitFor(() -> login.isFinishing());
		assertTrue(MaApplication.isAutoLogin());
		assertTrue(MaApplication.getAccountSetInfo().contains("alice/pw1/3"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addressDialogSetsServerAndCustomIdOfNextLogin() throws Exception {
		// The platform lists custom id 7, the value typed into the dialog below.
		world("[server]\nCustomIds = 7\n");
		// The saved address is cleared so that the address used next comes from the dialog.
		MaApplication.saveLoginAddress("");
		ActivityController<MaLoginActivity> controller = Robolectric.buildActivity(MaLoginActivity.class).setup();
		// A long press on the logo opens the address dialog.
		controller.get().findViewById(R.id.iv_logo).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Idling lays the dialog out, so the button's position and height can be read.
		shadowOf(Looper.getMainLooper()).idle();
		// The default-address button is whole inside the dialog.
		View init = dialog.findViewById(R.id.btn_init);
		int[] location = new int[2];
		init.getLocationInWindow(location);
		// The button's bottom edge, its y in the window plus its height, must not pass the decor
		// view's height.
		assertTrue(location[1] + init.getHeight() <= dialog.getWindow().getDecorView().getHeight());
		((EditText) dialog.findViewById(R.id.et_ip)).setText("127.0.0.1");
		// The code field takes digits only: "x7" typed gives 7.
		EditText etCode = (EditText) dialog.findViewById(R.id.et_code);
		// The field is emptied and focused so the keys below are typed into it from the start.
		etCode.setText("");
		etCode.requestFocus();
		// Each key is sent as a down and up pair; the digit filter drops x and keeps 7.
		for (int s32Key : new int[] {KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_7}) {
			etCode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, s32Key));
			etCode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, s32Key));
		}
		assertEquals("7", etCode.getText().toString());
		dialog.findViewById(R.id.btn_save).performClick();
		// Save closes the dialog.
		assertFalse(dialog.isShowing());

		// The login right after Save goes out with the new id.
		final MaLoginActivity login = controller.get();
		login(login, "alice", "pw1");
		waitFor(() -> login.isFinishing());
		// The address and custom id saved from the dialog are the ones this login used.
		assertEquals("127.0.0.1", MaApplication.getRegAddress());
		assertEquals(7, MaApplication.getLoginCustomId());
	}

	@Test
	public void withP2pADeviceWithoutP2pIdStillLogsIn() throws Exception {
		// The platform offers a P2P server while the only device has no P2P id, and login must
		// still reach the main screen.
		world("[server]\nP2pAddr = 127.0.0.1\nP2pFlag = ZX\n");
		final MaLoginActivity login = openLogin();
		login(login, "alice", "pw1");
		waitFor(() -> login.isFinishing());
		assertEquals(MaMainActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsErrorAndStays() throws Exception {
		MaLoginActivity login = openLogin();
		login(login, "alice", "bad");
		// The reply is asynchronous, so the test waits for the cmd_result_03 toast.
		waitFor(() -> m_app.getString(R.string.cmd_result_03).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(m_app).getNextStartedActivity());
	}

	@Test
	public void emptyAccountIsRefusedBeforeAnyRequest() {
		MaLoginActivity login = openLogin();
		login(login, "", "pw1");
		assertEquals(m_app.getString(R.string.login_account_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		// No dialog at all shows that no request was started for the empty account.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newDeviceConfirmsWithSecurityCode() throws Exception {
		// Identities names another device, so this login asks for a security code, and the
		// platform accepts 424242.
		world("[account alice]\nIdentities = other\n[server]\nSecurityCode = 424242\n");
		final MaLoginActivity login = openLogin();
		login(login, "alice", "pw1");
		// Waits for the code dialog, recognised by its btn_sure, not for just any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_code)).setText("424242");
		dialog.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(MaMainActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountPopupListsAndDeletesSavedAccounts() throws Exception {
		final MaLoginActivity first = openLogin();
		login(first, "alice", "pw1");
		waitFor(() -> first.isFinishing());

		MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		// The spinner opens a popup window whose list holds the saved accounts.
		login.findViewById(R.id.iv_spinner).performClick();
		ListView list = (ListView) shadowOf(m_app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_account);
		// The row is built straight from the adapter for position 0, the only saved account.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("alice", ((TextView) row.findViewById(R.id.tv_account)).getText().toString());
		row.findViewById(R.id.ibtn_delete).performClick();
		// Delete asks for confirmation in an AlertDialog; confirming empties the saved set and
		// clears the name field.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(MaApplication.getAccountSetInfo().isEmpty());
		assertEquals("", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
	}

	@Test
	public void nextStartAfterLoginGoesStraightToMainWithSavedLists() throws Exception {
		final MaLoginActivity login = openLogin();
		login(login, "alice", "pw1");
		waitFor(() -> login.isFinishing());
		// Cleared so that the main-screen intent checked below comes from the splash screen, not
		// from the login.
		shadowOf(m_app).clearNextStartedActivities();
		// The in-memory lists are emptied, so the assertions below show the splash screen brought
		// the saved lists back.
		MaApplication.setMainAreaList(null);
		MaApplication.setMainDevList(null);

		// With auto-login saved, the splash screen goes straight to the main screen.
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		assertEquals(MaMainActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Home", MaApplication.getMainAreaList().get(0).get("AreaName"));
		assertEquals("Panel", MaApplication.getMainDevList().get(0).get("DevAlias"));
	}
}
