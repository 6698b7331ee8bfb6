/*
 * The update check is driven against a small HTTP server on a loopback port. It answers any path
 * ending in .xml with the current m_strVersion text. Any other path gets 50000 zero bytes, or a
 * 404 while m_bHaveApk is false. setUp points AppUpdateService at that server and binds a real
 * service instance, so check() can click About's update row and collect whatever dialog follows.
 * Each test alters the version text or the apk's availability before calling check(), and only
 * then does the handler read them.
 */
package com.activity.defense;

import static com.activity.defense.MaLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.service.AppUpdateService;
import com.sun.net.httpserver.HttpServer;
import com.zendevel.MaApplication;
import com.zendevel.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check from the About screen and the download, from a version file served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MaAppUpdateDialogActivityTest {

	private Application m_app;
	private HttpServer m_server;
	private String m_strVersion;
	/**
	 * JUnit makes a new instance for each test, so this is true again in every test unless a test
	 * clears it before the request.
	 */
	private boolean m_bHaveApk = true;

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back below to build the base URL,
		// so no fixed port has to be free.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", exchange -> {
			boolean bVersion = exchange.getRequestURI().getPath().endsWith(".xml");
			byte[] body = bVersion ? m_strVersion.getBytes(StandardCharsets.UTF_8) : new byte[50000];
			// A length of -1 sends the 404 with no body, which is why the body is written only in
			// the 200 cases.
			exchange.sendResponseHeaders(bVersion || m_bHaveApk ? 200 : 404, bVersion || m_bHaveApk ? body.length : -1);
			if (bVersion || m_bHaveApk) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		m_server.start();
		String strBase = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
		AppUpdateService.m_strUpdateUrl = strBase + "version.xml";
		// The url element points back at this same server, so the download goes through the same
		// handler. Tests change only the version element, by plain string replacement.
		m_strVersion = "<update><version>2</version><name>app2</name><url>" + strBase + "app2.apk</url></update>";
		// The flag is set through a static call on MaApplication, so it is reset here before every
		// test.
		MaApplication.setIsShowUpdateDialog(false);
		// The dialog coming to the front asks the platform for its servers: the one on this machine.
		MaApplication.saveLoginAddress("127.0.0.1");
		// The host creates the service the dialog binds to.
		AppUpdateService service = Robolectric.buildService(AppUpdateService.class).create().get();
		// Robolectric does no real binding: this maps the service's component to the binder from
		// onBind, so the dialog's bindService reaches this instance.
		shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, AppUpdateService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		m_server.stop(0);
	}

	/** The waiting dialog of About's update row; once it has closed, the dialog the check opened, or null. */
	private MaAppUpdateDialogActivity check() throws Exception {
		Robolectric.buildActivity(MaAboutActivity.class).setup().get().findViewById(R.id.tv_check_update).performClick();
		final MaAppUpdateDialogActivity wait = HomeDevWorld.open(MaAppUpdateDialogActivity.class);
		// The first dialog carries the wait text while the version file is fetched; the test holds
		// it until it finishes.
		assertEquals(m_app.getString(R.string.all_please_wait), ((TextView) wait.findViewById(R.id.tv_text)).getText().toString());
		waitFor(() -> wait.isFinishing());
		Intent next = shadowOf(m_app).getNextStartedActivity();
		// With no started intent the check opened nothing, which the same-version test expects as
		// null.
		return next == null ? null : Robolectric.buildActivity(MaAppUpdateDialogActivity.class, next).setup().get();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
		final MaAppUpdateDialogActivity notice = check();
		notice.findViewById(R.id.btn_positive).performClick();
		assertEquals(View.VISIBLE, notice.findViewById(R.id.ll_download).getVisibility());
		waitFor(() -> notice.isFinishing());
		assertEquals(100, ((ProgressBar) notice.findViewById(R.id.pb_update)).getProgress());
		File apk = new File(Environment.getExternalStorageDirectory(), "download/app2.apk");
		// 50000 is the handler's body size, so an equal length shows the whole download was
		// written to the file.
		assertEquals(50000, apk.length());
		Intent install = shadowOf(m_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk, install.getDataString());
	}

	@Test
	public void sameVersionClosesWithoutNotice() throws Exception {
		// Only the version element has the text exactly 2 between tags, so this turns version 2
		// into 1 and leaves the url untouched.
		m_strVersion = m_strVersion.replace(">2<", ">1<");
		assertNull(check());
	}

	@Test
	public void failedDownloadInstallsNothing() throws Exception {
		m_bHaveApk = false;
		final MaAppUpdateDialogActivity notice = check();
		notice.findViewById(R.id.btn_positive).performClick();
		waitFor(() -> notice.isFinishing());
		// With a 404 no file is left under download and no install activity is started.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/app2.apk").exists());
		assertNull(shadowOf(m_app).getNextStartedActivity());
	}
}
