/*
 * Each test logs in with the shared login helper, opens the change-password screen from the main
 * screen's left menu, and waits for the account details to arrive. commit fills the three password
 * fields and presses commit. A good change succeeds on the platform and updates the stored
 * password and account list. A wrong old password or a mismatched repeat is refused with a toast
 * straight away.
 */
package com.activity.defense;

import static com.activity.defense.MaLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zendevel.MaApplication;
import com.zendevel.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change password, from the menu of the main screen after a login. */
@RunWith(RobolectricTestRunner.class)
public class MaChangePasswordActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Application m_app;
	private MaChangePasswordActivity m_change;

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		MaLoginActivityTest.logIn(m_folder);
		MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class).setup().get();
		// The menu lives in the left-menu fragment; the click starts the screen, and the started
		// intent is used to build it.
		main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu_frame).getView().findViewById(R.id.rl_change_pwd).performClick();
		Intent intent = shadowOf(m_app).getNextStartedActivity();
		m_change = Robolectric.buildActivity(MaChangePasswordActivity.class, intent).setup().get();
		// The account's details come from the platform (GetAccountInfo); let them arrive.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	private void commit(String strOld, String strNew, String strAgain) {
		((EditText) m_change.findViewById(R.id.et_old_password)).setText(strOld);
		((EditText) m_change.findViewById(R.id.et_new_password)).setText(strNew);
		((EditText) m_change.findViewById(R.id.et_again_password)).setText(strAgain);
		m_change.findViewById(R.id.btn_commit).performClick();
	}

	@Test
	public void newPasswordIsSetOnPlatformAndSaved() throws Exception {
		commit("pw1", "pw2", "pw2");
		// Success comes after a platform round trip, so the test waits for the screen to finish
		// before reading the toast.
		waitFor(() -> m_change.isFinishing());
		assertEquals(m_app.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
		assertEquals("pw2", MaApplication.getPassword());
		// The stored account list keeps an entry with the new password, and the entry with the old
		// one is gone.
		assertTrue(MaApplication.getAccountSetInfo().contains("alice/pw2/3"));
		assertFalse(MaApplication.getAccountSetInfo().contains("alice/pw1/3"));
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		commit("nope", "pw2", "pw2");
		// A wrong old password is caught with no waiting, and the stored password stays pw1.
		assertEquals(m_app.getString(R.string.setting_title_gesture_err), ShadowToast.getTextOfLatestToast());
		assertEquals("pw1", MaApplication.getPassword());
	}

	@Test
	public void mismatchedRepeatIsRefused() {
		commit("pw1", "pw2", "pw3");
		// A mismatched repeat is also refused at once, and the screen stays open.
		assertEquals(m_app.getString(R.string.register_not_equal_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(m_change.isFinishing());
	}
}
