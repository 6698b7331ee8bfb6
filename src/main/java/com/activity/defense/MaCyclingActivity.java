/*
 * Shows the cycling screen layout with a title and a back button; initView adds no further setup.
 */
package com.activity.defense;

import android.os.Bundle;

import com.zendevel.R;

public class MaCyclingActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_cycling);
		
		setTitle(R.string.live_health_cycling);
		setBackButton();
		initView();
	}

	private void initView() {
		
	}
}
