package com.activity.defense;

import static com.activity.defense.MaAlarmVideoActivityTest.plays;
import static com.activity.defense.MaAlarmVideoActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.activity.panel.b2c.PanelTestWorld;
import com.zendevel.R;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One alarm's record: its details and its alarm video. */
@RunWith(RobolectricTestRunner.class)
public class MaSingleAlarmInfoActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private static String text(MaSingleAlarmInfoActivity info, int s32Id) {
		return ((TextView) info.findViewById(s32Id)).getText().toString();
	}

	@Test
	public void showsTheAlarmAndPlaysItsVideo() throws Exception {
		PanelTestWorld.signIn(m_tmp.getRoot(), "", "PANEL001,Home panel,1610613248,1");
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("DevId", "STR,8|PANEL001");
		hm.put("DevAlias", "STR,10|Home panel");
		hm.put("AlarmCodeId", "STR,4|1131");
		hm.put("AlarmTime", "STR,19|2024-05-01 12:00:00");
		hm.put("AlarmId", "STR,3|A42");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSingleAlarmInfoActivity.class);
		intent.putExtra("IT_HMDATA", hm);
		MaSingleAlarmInfoActivity info = Robolectric.buildActivity(MaSingleAlarmInfoActivity.class, intent).setup().get();
		assertEquals("PANEL001", text(info, R.id.tv_dev_id));
		assertEquals("Home panel", text(info, R.id.tv_dev_name));
		assertEquals(info.getString(R.string.alarm_1131), text(info, R.id.tv_alarm_dev_alias));
		assertEquals("2024-05-01 12:00:00", text(info, R.id.tv_alarm_time));
		assertTrue(waitFor(plays("A42 ch 0")));
	}

	@Test
	public void withoutTheAlarmItCloses() throws Exception {
		PanelTestWorld.signIn(m_tmp.getRoot(), "", "PANEL001,Home panel,1610613248,1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaSingleAlarmInfoActivity.class);
		assertTrue(Robolectric.buildActivity(MaSingleAlarmInfoActivity.class, intent).setup().get().isFinishing());
	}
}
