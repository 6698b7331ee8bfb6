package com.activity.defense;

import android.os.Bundle;
import android.widget.TextView;

import com.zendevel.R;

/**
 * Statistics entry of My Shop. The shop screen opens it after checking the login only: it passes
 * no device, and the platform offers no passenger flow request, so the screen shows its title and
 * says that there are no statistics yet.
 */
public class MaPassengerFlowStatisticsActivity extends MaBaseActivity {

	private TextView m_tvNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_passenger_flow_statistics);
		setBackButton();
		setTitle(R.string.passenger_flow_title);
		m_tvNotice = (TextView) findViewById(R.id.tv_notice);
		m_tvNotice.setText(R.string.passenger_flow_no_data);
	}
}
