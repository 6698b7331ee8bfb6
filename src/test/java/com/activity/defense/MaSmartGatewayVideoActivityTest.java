package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.view.VideoView;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway's camera tile: live view, PTZ, recording and talkback. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartGatewayVideoActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private static VideoView videoView(View view) {
		if (view instanceof VideoView) {
			return (VideoView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			VideoView found = videoView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void cameraTilePlaysMovesRecordsAndTalks() throws Exception {
		start(m_tmp, MaSmartGatewayActivityTest.DEV_LST).findViewById(R.id.tv_household_cleaning).performClick();
		MaSmartGatewayActivity gateway = open(MaSmartGatewayActivity.class);
		final GridView gvDev = (GridView) gateway.findViewById(R.id.gv_dev);
		waitFor(() -> gvDev.getAdapter().getCount() == 2);
		gvDev.performItemClick(null, 1, 1);
		MaSmartGatewayVideoActivity video = open(MaSmartGatewayVideoActivity.class);

		VideoView view = videoView(video.findViewById(R.id.layout_fragmentVideo));
		assertFalse(view.isPlay());
		video.findViewById(R.id.btn_stop).performClick();
		waitFor(view::isPlay);
		video.findViewById(R.id.btn_stop).performClick();
		assertFalse(view.isPlay());
		video.findViewById(R.id.btn_stop).performClick();
		waitFor(view::isPlay);
		video.findViewById(R.id.btn_ptz).performClick();
		assertTrue(video.m_bIsOpenPtz);
		video.findViewById(R.id.btn_record).performClick();
		assertTrue(view.isRecord());
		video.findViewById(R.id.btn_record).performClick();
		assertFalse(view.isRecord());

		RadioGroup rgCtrl = (RadioGroup) video.findViewById(R.id.rg_fragmentCtrl);
		((RadioButton) rgCtrl.getChildAt(2)).setChecked(true);
		waitFor(() -> video.findViewById(R.id.btn_talkback) != null);
		video.findViewById(R.id.btn_talkback).performClick();
		assertEquals(View.VISIBLE, video.findViewById(R.id.ll_talkback).getVisibility());
	}
}
