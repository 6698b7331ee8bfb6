package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zendevel.R;
import com.util.ButtonUtil;

/**
 * Lets the user choose how to add a device: by scanning its QR code (MaCaptureHintActivity, then
 * MaCaptureActivity in device mode) or by typing its id and password (MaManuallyAddDevActivity).
 * Both screens send the request and refresh the device list themselves, so no result is passed
 * back; the callers reload their lists when they resume.
 */
public class MaAddDevActivity extends MaBaseActivity {

	private OnClickListener m_onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add_by_qr:
				gotoClass(MaCaptureHintActivity.class);
				break;
			case R.id.btn_add_by_manual:
				gotoClass(MaManuallyAddDevActivity.class);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_add_dev);
		setBackButton();
		setTitle(R.string.title_add_device);
		initView();
	}

	private void initView() {
		ButtonUtil.setButtonListener(this, R.id.btn_add_by_qr, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_add_by_manual, m_onClickListener);
	}

	/**
	 * This screen stays open under the chosen one, so the user comes back here when that one
	 * closes and can add another device or go back.
	 */
	public void gotoClass(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
}
