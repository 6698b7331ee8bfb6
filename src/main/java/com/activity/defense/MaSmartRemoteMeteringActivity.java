/*
 * Shows the metering screen with a back button and title, and keeps the device and sub-device ids
 * from the IT_DEV_ID and SUB_DEV_ID extras.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendevel.R;

public class MaSmartRemoteMeteringActivity extends MaBaseFragmentActivity {
	private String m_strDevId;
	private String m_strSubDevId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_remote_metering);
		setBackButton();
		setTitle(R.string.title_measure);

		Intent intent = getIntent();
		// Either id is null when its extra is missing.
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
}
