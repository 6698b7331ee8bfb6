/*
 * Walks the forgotten-password flow against the local platform: a code is requested, then entered
 * with a new password. The test then checks that the saved account holds the new password and that
 * a fresh login screen logs in with it.
 */
package com.activity.defense;

import static com.activity.defense.MaLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zendevel.MaApplication;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reset a forgotten password; the login screen hides its link, so the test starts the screen. */
@RunWith(RobolectricTestRunner.class)
public class MaForgetActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void codeResetsPasswordForNextLogin() throws Exception {
		// The platform is set to accept 424242 as the security code, which is typed below.
		MaLoginActivityTest.onThisMachine(m_folder, "[server]\nSecurityCode = 424242\n");
		final MaForgetActivity forget = Robolectric.buildActivity(MaForgetActivity.class).setup().get();
		((EditText) forget.findViewById(R.id.et_phone)).setText("alice");
		forget.findViewById(R.id.btn_getCaptcha).performClick();
		// The code button turning disabled is taken as the sign that the request went out, before
		// the code is typed.
		waitFor(() -> !forget.findViewById(R.id.btn_getCaptcha).isEnabled());
		((EditText) forget.findViewById(R.id.et_captcha)).setText("424242");
		((EditText) forget.findViewById(R.id.et_password)).setText("pw5");
		forget.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> forget.isFinishing());
		// The saved account string must now carry the new password, and the login screen built
		// next reads it back.
		assertTrue(MaApplication.getAccountSetInfo().contains("alice/pw5/3"));

		final MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		assertEquals("pw5", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
		login.findViewById(R.id.btn_login).performClick();
		// The screen finishing shows the login with the new password succeeded; waitFor fails the
		// test otherwise.
		waitFor(() -> login.isFinishing());
	}
}
