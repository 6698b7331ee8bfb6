/*
 * Builds the phone sign-up screen directly, after setting up the login world with a server
 * security code of 424242. setUp fills the phone and password fields, asks for a code and waits
 * for the get-code button to turn off, so each test starts with the countdown running. The right
 * code must register the account and close the screen; a wrong one must bring an error toast,
 * clear the code field and keep the screen open.
 */
package com.activity.defense;

import static com.activity.defense.MaLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-up by phone with a security code; nothing in the app starts this screen, so the test does. */
@RunWith(RobolectricTestRunner.class)
public class MaRegisterActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Application m_app;
	private MaRegisterActivity m_register;

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		// The server in this world expects 424242, which is the code the successful test types.
		MaLoginActivityTest.onThisMachine(m_folder, "[server]\nSecurityCode = 424242\n");
		m_register = Robolectric.buildActivity(MaRegisterActivity.class).setup().get();
		((EditText) m_register.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) m_register.findViewById(R.id.et_password)).setText("pw9");
		m_register.findViewById(R.id.btn_getCaptcha).performClick();
		// The button turns off once the code request has gone through, so the countdown has begun
		// when each test starts.
		waitFor(() -> !m_register.findViewById(R.id.btn_getCaptcha).isEnabled());
	}

	private void register(String strCode) {
		((EditText) m_register.findViewById(R.id.et_captcha)).setText(strCode);
		m_register.findViewById(R.id.btn_register).performClick();
	}

	@Test
	public void codeCountsDownAndRegistersAccount() throws Exception {
		TextView tvCaptcha = (TextView) m_register.findViewById(R.id.tv_getCaptcha);
		// The label starts at 120 and drops to 119 after one second of looper time.
		assertEquals("120" + m_app.getString(R.string.register_timer), tvCaptcha.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119" + m_app.getString(R.string.register_timer), tvCaptcha.getText().toString());

		register("424242");
		waitFor(() -> m_register.isFinishing());
		assertEquals(m_app.getString(R.string.register_succeed), ShadowToast.getTextOfLatestToast());
		// The account set must now contain the phone, the password and 3, joined by slashes.
		assertTrue(MaApplication.getAccountSetInfo().contains("13800000000/pw9/3"));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		register("000000");
		waitFor(() -> m_app.getString(R.string.cmd_result_05).equals(ShadowToast.getTextOfLatestToast()));
		// A refused code also empties the code field.
		assertEquals("", ((EditText) m_register.findViewById(R.id.et_captcha)).getText().toString());
		assertFalse(m_register.isFinishing());
	}
}
