/*
 * Closes the given activity after INACTIVITY_DELAY_MS, 300000 ms, without a call to onActivity().
 * Each call removes the pending finish and posts it again on the main looper, so only the latest
 * call counts. After shutdown() a flag makes onActivity() do nothing, so the finish cannot be
 * rescheduled.
 */
package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.util.LogUtil;

/**
 * 扫描界面的无操作计时器：超过INACTIVITY_DELAY_MS没有新的扫描结果就关闭界面，避免相机一直开着耗电。
 * The count starts when the timer is made; onActivity() starts it again and shutdown() stops it.
 */
public final class InactivityTimer {

	/**
	 * 无操作多长时间后关闭界面，单位毫秒
	 */
	public static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity m_activity;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private boolean m_bIsShutdown;

	private final Runnable m_runnableFinish = new Runnable() {
		@Override
		public void run() {
			LogUtil.i("no scan for " + INACTIVITY_DELAY_MS + " ms, finishing");
			m_activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		m_activity = activity;
		onActivity();
	}

	/**
	 * 有操作时调用，重新开始计时
	 */
	public void onActivity() {
		if (m_bIsShutdown) {
			return;
		}
		// Removing first keeps at most one finish pending.
		m_handler.removeCallbacks(m_runnableFinish);
		m_handler.postDelayed(m_runnableFinish, INACTIVITY_DELAY_MS);
	}

	/**
	 * 停止计时，界面销毁时调用
	 */
	public void shutdown() {
		m_bIsShutdown = true;
		m_handler.removeCallbacks(m_runnableFinish);
	}
}
