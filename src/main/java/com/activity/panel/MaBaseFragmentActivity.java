/*
 * Base FragmentActivity that gives screens a portrait, title-less window with a translucent status
 * bar, a title and back-button helper, slide animations on every start and finish, and keyboard
 * dismissal on touch. onResume and onStop share a static foreground flag in MaApplication. A
 * resume while the flag says background and the screen is unlocked calls NetProcess.setup and sets
 * the flag. A stop while the flag is set, once MaApplication reports the app is no longer in
 * front, clears it and calls NetProcess.destroy, so setup and destroy alternate.
 */
package com.activity.panel;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetProcess;
import com.util.ViewUtil;

import java.util.List;

public class MaBaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 去掉标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The title feature requested just above only takes effect before any content view exists,
		// so subclasses must call setContentView after this super.onCreate returns.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/**
	 * Scans the running processes for one whose name equals this package name and whose importance
	 * is IMPORTANCE_FOREGROUND; a null process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True while the keyguard restricts input, as when the lock screen is showing.
	 */
	public boolean isScreenLocked() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * The current layout must contain tv_title, otherwise findViewById returns null and setText
	 * throws.
	 */
	public void setTitle(String strTitle) {
		TextView m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_tvTitle.setText(strTitle);
	}

	public void setBackButton() {
		ViewUtil
		.setViewListener(
				MaBaseFragmentActivity.this,
				R.id.tv_back,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		// Networking is set up before super.onResume, and only on the first resume after the app
		// was marked background, so moving between screens does not repeat it.
		if (!MaApplication.isAppForeground()) {
			if (!MaApplication.isScreenLocked()) {
				/*
				 * 不要重复执行NetProcess.setup(this);
				 */
				NetProcess.setup(this);
				MaApplication.setIsAppForeground(true);
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Clearing the flag here is what lets the next onResume call NetProcess.setup again.
		if (MaApplication.isAppForeground()) {
			if (!MaApplication.isAppOnForeground()) {
				/*
				 * 如果在本APP内部进入另一个Activity，由于另一个Activity的可见性高于本
				 * Activity，因此还是会执行onStop，但是并不意味着APP在后台运行
				 */
				MaApplication.setIsAppForeground(false);

				NetProcess.destroy(this);
			}

		}
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rtn;
		// With a focused view, a touch only hides the soft keyboard and returns whether it was
		// hidden, without passing the event on; with no focus the default handling runs.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			rtn = mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		} else {
			rtn = super.onTouchEvent(event);
		}

		return rtn;
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition must follow finish or startActivity directly to apply: the
		// closing screen slides out to the right, and a new screen slides in from the right.
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	@Override
	public void startActivity(Intent it) {
		super.startActivity(it);
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	@Override
	public void startActivityForResult(Intent it, int requestCode) {
		super.startActivityForResult(it, requestCode);
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}
}
