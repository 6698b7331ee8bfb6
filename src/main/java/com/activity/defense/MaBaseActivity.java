/*
 * Base class for the app's plain activities: portrait, no title bar, a translucent status bar and
 * slide animations on every start and finish. It also does the shared foreground bookkeeping that
 * sets up NetProcess on the first resume and destroys it when the app leaves the foreground.
 * Subclasses call setContentView after super.onCreate, then use setTitle and setBackButton, which
 * find tv_title and tv_back in that layout.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetProcess;
import com.util.ViewUtil;

public class MaBaseActivity extends Activity
{
	/**
	 * Constants offered to subclasses; nothing in this class reads them.
	 */
	protected final int LOADING_ANIM_SHOW = 1;
	protected final int LOADING_ANIM_DISMISS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any setContentView, which is why subclasses set
		// their layout only after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	@Override
	protected void onResume()
	{
		// Only the first resume while the shared flag is false and the screen is unlocked sets up
		// NetProcess.
		if (!MaApplication.isAppForeground() && !MaApplication.isScreenLocked())
		{
			NetProcess.setup(this);
			MaApplication.setIsAppForeground(true);
		}
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		// Teardown happens only when the app has really left the foreground, not on every stop of
		// one activity.
		if (MaApplication.isAppForeground() && !MaApplication.isAppOnForeground())
		{
			MaApplication.setIsAppForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}

	/**
	 * The layout must contain tv_back, and this must be called after setContentView.
	 */
	protected void setBackButton()
	{
		ViewUtil.setViewListener(this, R.id.tv_back, new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MaBaseActivity.this.finish();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Both overloads write into tv_title instead of the window title; calling them before
		// setContentView, or with a layout that lacks tv_title, gets a null view.
		TextView m_tvTitle = (TextView)findViewById(R.id.tv_title);
		m_tvTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId)
	{
		TextView m_tvTitle = (TextView)findViewById(R.id.tv_title);
		m_tvTitle.setText(titleId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean b32IsHide = false;

		if (getCurrentFocus() != null)
		{
			InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			b32IsHide = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		else
		{
			b32IsHide = super.onTouchEvent(event);
		}

		return b32IsHide;
	}

	@Override
	public void finish()
	{
		// The animation pair is applied right after the framework call, so the new screen slides
		// in from the left when going back.
		super.finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Forward navigation uses the opposite slide direction; both start overrides do the same.
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
