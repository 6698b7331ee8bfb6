package com.activity.defense;

import static com.activity.defense.SmartRemoteHub.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.zendevel.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IR hub's screen and the remote tab it opens. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartRemoteActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void hubWithoutLearnedRemotesShowsOnlyTheAddTile() throws Exception {
		// The hub has its endpoints but no remote learned yet: the gateway answers an empty list.
		File file = m_folder.newFile();
		Files.write(file.toPath(), SmartRemoteHub.DATA.substring(0, SmartRemoteHub.DATA.indexOf("[json HUB IrStyLst]")).getBytes(StandardCharsets.UTF_8));
		System.setProperty("netcore.data", file.getPath());
		final GridView gvDev = (GridView) SmartRemoteHub.remoteTab().findViewById(R.id.gv_dev);
		assertTrue(waitFor(() -> gvDev.getCount() == 1));
		assertNull(gvDev.getAdapter().getItem(0));
	}
}
