/*
 * Logs in through MaLoginActivityTest, builds the main screen and reads its left menu fragment.
 * One test toggles the push switch; the other logs out. Because logging out ends the process with
 * System.exit, that test traps the exit with a SecurityManager. It then checks auto login, the
 * NetManage state, the stopped services and a later splash start.
 */
package com.quarevex;

import static com.activity.defense.MaLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.activity.defense.MaLoginActivityTest;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSplashActivity;
import com.seldeto.manage.NetManage;
import com.service.PushService;
import com.service.SmsService;
import com.zendevel.MaApplication;
import com.zendevel.R;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu of the main screen after a login: push switch and log out. */
@RunWith(RobolectricTestRunner.class)
public class MaMenuHelpsFragmentTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Application m_app;
	private MaMainActivity m_main;
	private View m_menu;

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		MaLoginActivityTest.logIn(m_folder);
		// Built directly here rather than from the login's started intent.
		m_main = Robolectric.buildActivity(MaMainActivity.class).setup().get();
		m_menu = m_main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu_frame).getView();
	}

	@Test
	public void pushSwitchIsSavedAndSentToPlatform() throws Exception {
		assertTrue(MaApplication.isPushSwitch());
		m_menu.findViewById(R.id.rl_push_switch).performClick();
		// The switch is saved at once; the platform's success reply is waited for afterwards.
		assertFalse(MaApplication.isPushSwitch());
		waitFor(() -> m_app.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logOutSwitchesPushOffAndClearsAutoLogin() throws Exception {
		m_menu.findViewById(R.id.btn_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The app ends its process (System.exit) once the platform has switched push off.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int s32Status) {
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		// The exit may come inside the click or on a later looper turn in waitFor; both paths are
		// caught with the "exit" message.
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> m_main.isFinishing());
		} catch (SecurityException e) {
			assertEquals("exit", e.getMessage());
		} finally {
			// Removed whatever happens, so later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(m_main.isFinishing());
		assertFalse(MaApplication.isAutoLogin());
		assertEquals(0, NetManage.getSingleton().getManageEx());
		Set<String> stopped = new HashSet<String>();
		Intent service;
		// Drains every stopped-service intent; a set makes the order irrelevant.
		while ((service = shadowOf(m_app).getNextStoppedService()) != null) {
			stopped.add(service.getComponent().getClassName());
		}
		assertTrue(stopped.contains(PushService.class.getName()));
		assertTrue(stopped.contains(SmsService.class.getName()));

		// The next start stays on the splash instead of opening the main screen at once.
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		// With auto login cleared, the splash requests no activity.
		assertNull(shadowOf(m_app).getNextStartedActivity());
	}
}
