/*
 * Opens e-mail sign-up the way the login screen does, by clicking its register link and building
 * the screen from the intent that was started. A new address must bring a dialog whose positive
 * button closes the screen. A fresh login screen must then offer that address, and logging in with
 * it must finish the login screen. With the address alice, the screen must only show the
 * verification toast and stay open.
 */
package com.activity.defense;

import static com.activity.defense.MaLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.zendevel.R;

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

/** Sign-up by e-mail from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MaRegisterEmailActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Application m_app;
	private MaRegisterEmailActivity m_register;

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		// The world gets no extra config text.
		MaLoginActivityTest.onThisMachine(m_folder, "");
		MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		login.findViewById(R.id.tv_regist).performClick();
		// Robolectric records the started intent without launching it, so the register screen is
		// built from that intent.
		Intent intent = shadowOf(m_app).getNextStartedActivity();
		m_register = Robolectric.buildActivity(MaRegisterEmailActivity.class, intent).setup().get();
	}

	private void register(String strEmail) {
		((EditText) m_register.findViewById(R.id.et_email)).setText(strEmail);
		((EditText) m_register.findViewById(R.id.et_password)).setText("pw9");
		m_register.findViewById(R.id.btn_register).performClick();
	}

	@Test
	public void newAccountIsRegisteredAndLogsIn() throws Exception {
		register("bob@example.com");
		// Registration ends in an alert dialog; the test waits for it and confirms with the
		// positive button.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> m_register.isFinishing());

		// The login screen offers the new account, and the platform knows it.
		final MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		assertEquals("bob@example.com", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing means the new account's login went through.
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void existingAccountIsReportedVerified() throws Exception {
		register("alice");
		// alice must bring the register_email_verification_finish toast instead of a dialog.
		waitFor(() -> m_app.getString(R.string.register_email_verification_finish).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(m_register.isFinishing());
	}
}
