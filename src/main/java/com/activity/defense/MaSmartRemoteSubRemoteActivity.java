/*
 * Hosts learn and cloud tabs for a wireless remote, swapping the matching fragment into
 * ll_fragment and highlighting its button. Each fragment is created once, kept and reused, and is
 * given the device and sub-device ids every time it is shown. The task and rule buttons open other
 * activities, passing both ids and the current tab index as SUB_DEV_TYPE.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendevel.R;
import com.quarevex.MaSmartRemoteCloudFragment;
import com.quarevex.MaSmartRemoteLearnFragment;
import com.util.ButtonUtil;

public class MaSmartRemoteSubRemoteActivity extends MaBaseFragmentActivity {

	/**
	 * Tab indexes; their values are also sent to other activities as SUB_DEV_TYPE, 0 for learn and
	 * 1 for cloud.
	 */
	private final int SELECT_FRAGMENT_LEARN = 0;
	private final int SELECT_FRAGMENT_CLOUD = 1;
	private String m_strDevId;
	private String m_strSubDevId;
	private MaSmartRemoteLearnFragment m_smartRemoteLearnFragment;
	private MaSmartRemoteCloudFragment m_smartRemoteCloudFragment;
	private Button m_btnLearn;
	private Button m_btnCloud;
	private int m_s32SelectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_remote_sub_remote);
		setBackButton();
		setTitle(R.string.wireless_remote);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");

		m_btnLearn = ButtonUtil.setButtonListener(this, R.id.btn_learn, m_onClickListener);
		m_btnCloud = ButtonUtil.setButtonListener(this, R.id.btn_cloud, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_task, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_rule, m_onClickListener);
		// -1 matches neither tab, so the first selectFragment call below is not skipped as already
		// selected.
		m_s32SelectFragment = -1;
		selectFragment(SELECT_FRAGMENT_LEARN);
	}
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_rule:
				Intent intentRule = new Intent(MaSmartRemoteSubRemoteActivity.this, MaSmartRemoteSubRemoteKeyRuleActivity.class);
				intentRule.putExtra("IT_DEV_ID", m_strDevId);
				intentRule.putExtra("SUB_DEV_ID", m_strSubDevId);
				// Carries whichever tab is shown when the button is pressed, so the rule screen
				// receives 0 or 1.
				intentRule.putExtra("SUB_DEV_TYPE", m_s32SelectFragment);
				startActivity(intentRule);
				break;
			case R.id.btn_task:
				Intent intent = new Intent(MaSmartRemoteSubRemoteActivity.this, MaSmartRemoteSubRemoteKeyTaskActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("SUB_DEV_ID", m_strSubDevId);
				intent.putExtra("SUB_DEV_TYPE", m_s32SelectFragment);
				startActivity(intent);
				break;
			case R.id.btn_learn:
				selectFragment(SELECT_FRAGMENT_LEARN);
				break;
			case R.id.btn_cloud:
				selectFragment(SELECT_FRAGMENT_CLOUD);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Does nothing when the index is already selected or unknown. Otherwise it creates the
	 * fragment if needed, passes it the ids, replaces the container contents, swaps the two button
	 * colours and records the new index.
	 */
	private void selectFragment(int s32Index)
	{
		switch (s32Index) {
		case SELECT_FRAGMENT_LEARN : 
			if (m_s32SelectFragment != SELECT_FRAGMENT_LEARN) {
				if (m_smartRemoteLearnFragment == null) {
					m_smartRemoteLearnFragment = new MaSmartRemoteLearnFragment();
				}
				m_smartRemoteLearnFragment.setDevId(m_strDevId);
				m_smartRemoteLearnFragment.setSubDevId(m_strSubDevId);
				// commitAllowingStateLoss lets the replace run even after the activity state has
				// been saved, at the cost that the swap may be lost if the activity is restored.
				getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment, m_smartRemoteLearnFragment).commitAllowingStateLoss();
				m_btnLearn.setBackgroundResource(R.color.all_blue);
				m_btnCloud.setBackgroundResource(R.color.actionsheet_gray);

				m_s32SelectFragment = SELECT_FRAGMENT_LEARN;
			}
			break;
		case SELECT_FRAGMENT_CLOUD :
			if (m_s32SelectFragment != SELECT_FRAGMENT_CLOUD) {
				if (m_smartRemoteCloudFragment == null) {
					m_smartRemoteCloudFragment = new MaSmartRemoteCloudFragment();
				}
				m_smartRemoteCloudFragment.setDevId(m_strDevId);
				m_smartRemoteCloudFragment.setSubDevId(m_strSubDevId);
				getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment, m_smartRemoteCloudFragment).commitAllowingStateLoss();
				m_btnLearn.setBackgroundResource(R.color.actionsheet_gray);
				m_btnCloud.setBackgroundResource(R.color.all_blue);

				m_s32SelectFragment = SELECT_FRAGMENT_CLOUD;
			}
			break;
		default :
			break;
		}
	}
}
