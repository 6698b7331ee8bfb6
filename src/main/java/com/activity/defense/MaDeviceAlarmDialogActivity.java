/*
 * Shows an alarm as a dialog-style screen, with the device alias, sub-device name and alarm code
 * taken from intent extras. The positive button stores the alarm device ID and a flag in
 * MaApplication and opens MaMainActivity; the negative button clears both. onResume and onStop
 * start and stop NetProcess from the app's foreground state, so networking can run while only this
 * screen is visible.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetProcess;
import com.util.ButtonUtil;

public class MaDeviceAlarmDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_device_alarm);
		ButtonUtil.setButtonListener(this, R.id.btn_positive, this);
		ButtonUtil.setButtonListener(this, R.id.btn_negative, this);
		
		// The intent is kept so that onClick can read IT_DEV_ID from the alarm currently shown.
		m_intent = getIntent();
		setMessageText();
	}

	private Intent m_intent;
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A newer alarm intent replaces the stored one and refreshes the text, so the buttons act
		// on the latest alarm.
		m_intent = intent;
		setMessageText();
	}
	
	private void setMessageText() {
		TextView tvMessageName = (TextView) findViewById(R.id.tv_message_name);
		TextView tvMessageCode = (TextView) findViewById(R.id.tv_message_code); 
		
		String strDevAlias = m_intent.getStringExtra("ALARM_DEV_ALIAS");
		String strAlarmCodeName = m_intent.getStringExtra("ALARM_CODE_NAME");
		String strSubDevName = m_intent.getStringExtra("ALARM_SUB_DEV_NAME");
		tvMessageName.setText(strDevAlias);
		// A missing extra is concatenated as the text "null".
		tvMessageCode.setText(strSubDevName + "  " +strAlarmCodeName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_positive:
			MaApplication.setAlarmDevId(m_intent.getStringExtra("IT_DEV_ID"));
			MaApplication.setIsGoToAlarmDevActivity(true);
			startActivity(new Intent(this, MaMainActivity.class));
			finish();
			break;
		case R.id.btn_negative:
			MaApplication.setAlarmDevId("");
			MaApplication.setIsGoToAlarmDevActivity(false);
			finish();
			break;
		}
	}
	
	public void finish() {
		// The zoom animation is set before super.finish, so both buttons close the screen with it.
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
		super.finish();
	}

	protected void onResume() {
		// Setup runs only when the app is not already marked foreground and the screen is not
		// locked, which avoids a second setup.
		if(!MaApplication.isAppForeground() && !MaApplication.isScreenLocked()) {
			NetProcess.setup(this);
			MaApplication.setIsAppForeground(true);
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Teardown runs only when the app is still marked foreground but is no longer actually in
		// the foreground.
		if (MaApplication.isAppForeground() && !MaApplication.isAppOnForeground()) {
			MaApplication.setIsAppForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Touching the screen while a view has focus hides the keyboard, and the result of hiding
		// is returned instead of the default handling.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
