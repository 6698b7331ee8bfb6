/*
 * Exercises the Google map track screen reached from My Car's map icon. open starts the home world
 * with three car positions and the given device rows, opens the screen, and captures the GoogleMap
 * when its fragment reports ready. pick fills date and hour in the set-time dialog nested inside
 * the span dialog. popup long-presses the first device row and chooses a popup entry, for rename
 * or delete. m_map is written by the map callback and polled by the tests.
 */
package com.activity.defense;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.tech.custom.PopupListView;
import com.tech.custom.TreeNode;
import com.zendevel.MaApplication;
import com.zendevel.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Car map icon: the car tracker's track for a picked time span; rename and delete it. */
@RunWith(RobolectricTestRunner.class)
public class MaGoogleHistoryPosActivityTest {
	/**
	 * Three positions of device C1: two on the first day at 10:00 and 12:00 and one on the next
	 * day at 09:00, so a 09:00 to 13:00 span on day 1 holds exactly the first two.
	 */
	private static final String POS = "[pos C1]\nlng = 113.90\nlat = 22.50\ndt = 2020-01-01 10:00:00\n"
			+ "[pos C1]\nlng = 113.95\nlat = 22.55\ndt = 2020-01-01 12:00:00\n"
			+ "[pos C1]\nlng = 114.00\nlat = 22.60\ndt = 2020-01-02 09:00:00\n";

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Set by the map-ready callback in open and null until then.
	 */
	private GoogleMap m_map;

	private MaGoogleHistoryPosActivity open(String... arrayDev) throws Exception {
		MaMainActivity main = start(m_tmp, true, POS, arrayDev);
		MaApplication.setSmartOnBoardData(null);
		main.findViewById(R.id.ll_my_car).performClick();
		// Runs queued main-thread work so the My Car view and its map icon are in place before the
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.iv_map).performClick();
		MaGoogleHistoryPosActivity act = HomeDevWorld.open(MaGoogleHistoryPosActivity.class);
		((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap map) {
				m_map = map;
			}
		});
		// getMapAsync hands the map over later, so the main looper is run until the callback has
		// stored it.
		waitFor(() -> m_map != null);
		return act;
	}

	/** Picks a date and time in the set-time dialog the button opens. */
	private static void pick(Dialog dialog, int s32Button, int s32Day, int s32Hour) {
		dialog.findViewById(s32Button).performClick();
		// The set-time dialog the button opened is now the latest dialog, while the buttons are
		// looked up in the span dialog passed in; the DatePicker month is zero-based, so 0 is the
		// first month of 2020, as in POS.
		Dialog dialogSet = ShadowDialog.getLatestDialog();
		((DatePicker) dialogSet.findViewById(R.id.datepicker)).updateDate(2020, 0, s32Day);
		((TimePicker) dialogSet.findViewById(R.id.timepicker)).setHour(s32Hour);
		((TimePicker) dialogSet.findViewById(R.id.timepicker)).setMinute(0);
		// Confirming the set-time dialog stores the picked time in the span dialog.
		dialogSet.findViewById(R.id.btn_confirm_time).performClick();
	}

	/** Opens the popup of the listed device and picks an entry: 0 delete, 1 edit. */
	private static void popup(MaGoogleHistoryPosActivity act, int s32Item) {
		ListView lvTree = (ListView) act.findViewById(R.id.lv_tree);
		// The long-click listener is called directly for position 0 with a null view and id 0.
		lvTree.getOnItemLongClickListener().onItemLongClick(lvTree, null, 0, 0);
		ListView lvPopup = ((PopupListView) act.findViewById(R.id.layout_popup)).getListView();
		// performItemClick runs the list's item click listener for the given index, again with a
		// null view.
		lvPopup.performItemClick(null, s32Item, 0);
	}

	@Test
	public void pickedSpanDrawsTrackWithStartAndEnd() throws Exception {
		MaGoogleHistoryPosActivity act = open("C1,268435456,0");
		// The first span is the last day: no position of 2020 in it.
		assertEquals(0, m_map.getPolylines().size());
		// The loading icon opens the span dialog, which becomes the latest dialog.
		act.findViewById(R.id.iv_loading).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Day 1 from 09:00 to 13:00 takes in the 10:00 and 12:00 positions but not the next day's
		// 09:00 one.
		pick(dialog, R.id.btn_set_start_time, 1, 9);
		pick(dialog, R.id.btn_set_end_time, 1, 13);
		dialog.findViewById(R.id.btn_confirm).performClick();
		// The track is drawn after an asynchronous query, so the map is polled until exactly one
		// polyline appears.
		waitFor(() -> m_map.getPolylines().size() == 1);
		List<LatLng> listPoint = m_map.getPolylines().get(0).getPoints();
		// The platform answers newest first: the first point is the end of the track.
		assertEquals(Arrays.asList(new LatLng(22.55, 113.95), new LatLng(22.50, 113.90)), listPoint);
		assertEquals(2, m_map.getMarkers().size());
		// The first marker sits on the track's first point, the newest position, and carries the
		// end title.
		assertEquals(listPoint.get(0), m_map.getMarkers().get(0).getPosition());
		assertEquals(act.getString(R.string.all_at_the_end), m_map.getMarkers().get(0).getTitle());
		assertEquals(act.getString(R.string.all_starting_point), m_map.getMarkers().get(1).getTitle());
	}

	@Test
	public void emptyOrBackwardSpanIsRefused() throws Exception {
		MaGoogleHistoryPosActivity act = open("C1,268435456,0");
		act.findViewById(R.id.iv_loading).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming with neither time set is refused with the empty-time toast.
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals(act.getString(R.string.alarm_info_time_isempty), ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.iv_loading).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// Starting on day 2 and ending on day 1 makes a backward span, which is refused with the
		// time-error toast.
		pick(dialog, R.id.btn_set_start_time, 2, 9);
		pick(dialog, R.id.btn_set_end_time, 1, 9);
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals(act.getString(R.string.alarm_info_time_error), ShadowToast.getTextOfLatestToast());
		// The sleep and looper drain give any late query result time to be drawn before the map is
		// checked for no track.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, m_map.getPolylines().size());
	}

	@Test
	public void renameThenDeleteTheDevice() throws Exception {
		final MaGoogleHistoryPosActivity act = open("C1,268435456,0");
		popup(act, 1);
		// The edit entry opens an AlertDialog, and the wait also requires it to be showing before
		// the name is typed.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_edit_name)).setText("Van");
		dialog.findViewById(R.id.tv_sure).performClick();
		final ListView lvTree = (ListView) act.findViewById(R.id.lv_tree);
		// The list is polled until it shows a single row with the new name.
		waitFor(() -> lvTree.getCount() == 1 && "Van".equals(((TreeNode) lvTree.getItemAtPosition(0)).getName()));
		assertEquals(act.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
		// A second delete of the same row before the list is renewed: the platform no longer has it.
		popup(act, 0);
		popup(act, 0);
		// The first delete empties the list and the second ends with the failure toast; both are
		// waited for together.
		waitFor(() -> lvTree.getCount() == 0 && act.getString(R.string.all_ctrl_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void noCarTrackerOpensAddDevice() throws Exception {
		// The only device is a panel, so there is no car tracker for My Car.
		MaMainActivity main = start(m_tmp, true, "", "HP," + TYPE_PANEL + ",0");
		MaApplication.setSmartOnBoardData(null);
		main.findViewById(R.id.ll_my_car).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.iv_map).performClick();
		// The map icon then leads to the add-device screen instead of the track screen.
		HomeDevWorld.open(MaAddDevActivity.class);
	}
}
