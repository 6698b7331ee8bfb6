/*
 * Exercises the two shared editors on their own, each built straight from an intent. The free-text
 * editor gets a typed value with a byte limit in PARA, such as STR,4|ab. The choice list gets
 * candidate names in STRING_LIST. Each is judged by whether it finishes and by the PARA it
 * returns.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared editors: a value over its byte limit refused, a choice list refusing a value that is no choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingEditParaActivityTest {

	private static Intent intent(Class<?> cls, String strPara) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("TITLE", "Name").putExtra("PARA", strPara);
	}

	@Test
	public void textOverItsByteLimitRefused() {
		SettingEditParaActivity editor = Robolectric.buildActivity(SettingEditParaActivity.class, intent(SettingEditParaActivity.class, "STR,4|ab")).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText("abcdef");
		// Setting six characters against the limit of 4 already shows the max-bytes toast with the
		// limit appended.
		assertEquals(text(R.string.setting_edit_max_bytes) + "4", toast());
		type(editor, "abcdef");
		// Confirming six bytes keeps the editor open with the reach-max toast.
		assertFalse(editor.isFinishing());
		assertEquals(text(R.string.all_set_input_reach_max), toast());
		type(editor, "abcd");
		assertTrue(editor.isFinishing());
		// Four bytes pass, and the result keeps the STR,4 prefix around the new text.
		assertEquals("STR,4|abcd", shadowOf(editor).getResultIntent().getStringExtra("PARA"));
	}

	@Test
	public void choiceListRefusesValueThatIsNoChoice() {
		String[] arrayNames = {"Open", "WEP"};
		SimpleListActivity list = Robolectric.buildActivity(SimpleListActivity.class,
				intent(SimpleListActivity.class, "STR,3|abc").putExtra("STRING_LIST", arrayNames)).setup().get();
		// abc is neither Open nor WEP, so the list closes at once with no result intent at all.
		assertTrue(list.isFinishing());
		assertNull(shadowOf(list).getResultIntent());

		SettingSimpleListActivity pick = Robolectric.buildActivity(SettingSimpleListActivity.class,
				intent(SettingSimpleListActivity.class, null).putExtra("STRING_LIST", arrayNames).putExtra("SEL_ITEM_POS", 1)).setup().get();
		((ListView) pick.findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0);
		// Picking row 0 returns the index in typed form, TYP,0|0, not the name Open.
		assertEquals("TYP,0|0", shadowOf(pick).getResultIntent().getStringExtra("PARA"));
	}
}
