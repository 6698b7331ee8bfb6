/*
 * Shows either a "please wait" spinner or a software-update prompt, chosen by the "DIALOG_MODE"
 * int extra, and in both modes binds to AppUpdateService. Once the binding arrives, the activity
 * registers three callbacks on the service: check result, download progress and download
 * completion. In wait mode the update check starts as soon as the binding is connected. In notice
 * mode the positive button swaps the notice panel for a progress panel and asks the service to
 * download. After a successful download, the activity looks for the APK in the external "download"
 * folder and hands it to the system package installer.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetProcess;
import com.service.AppUpdateService;

import java.io.File;

public class MaAppUpdateDialogActivity extends Activity
{

	/**
	 * Values of the "DIALOG_MODE" extra; a missing extra reads as DIALOG_ERR, which stops the
	 * service and closes at once.
	 */
	private static final int DIALOG_ERR = 0;
	private static final int DIALOG_WAIT = 1;
	private static final int DIALOG_NOTICE = 2;

	/**
	 * Set in onCreate and read again in onServiceConnected to decide whether the update check
	 * starts automatically.
	 */
	private int m_s32Mode;

	private Intent m_intentService;
	/**
	 * Holds the result of bindService; onDestroy unbinds only when this is true, because unbinding
	 * a connection that was never registered throws.
	 */
	private boolean m_b32IsConnection;
	/**
	 * Stays null until onServiceConnected runs, so every button handler checks it before use.
	 */
	private AppUpdateService m_appUpdateService;

	/**
	 * Assigned only when the user confirms the download; progress reports that arrive earlier are
	 * dropped by the null check in onProgress.
	 */
	private ProgressBar m_pbDownload;

	private ServiceConnection m_serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder is cast to AppUpdateService.MsgBinder to reach the service object
			// directly; this relies on the service returning that binder type.
			AppUpdateService.MsgBinder msgBinder = (AppUpdateService.MsgBinder)service;
			m_appUpdateService = msgBinder.getService();
			// 设置回调函数 更新文件下载结果
			m_appUpdateService.setOnDialogWaitListener(new AppUpdateService.OnDialogWaitListener()
			{
				@Override
				public void onDialogStatus(boolean bIsHaveNewVersion)
				{
					// With no new version the service is stopped before closing; with a new
					// version only the activity closes.
					if (!bIsHaveNewVersion) 
					{
						stopAppUpdateService();
					}
					finish();
				}
			});
			m_appUpdateService.setOnProgressListener(new AppUpdateService.OnProgressListener()
			{
				@Override
				public void onProgress(int progress)
				{
					if (m_pbDownload != null) 
					{
						m_pbDownload.setProgress(progress);
					}
				}
			});
			m_appUpdateService.setOnDialogDownloadListener(new AppUpdateService.OnDialogDownloadListener()
			{
				@Override
				public void onDownloadFinish(Boolean bStatus)
				{
	
					// The service is stopped whether the download succeeded or not; only a true
					// status goes on to installApk.
					stopAppUpdateService();
	
					if (bStatus)
					{
						installApk();
					}
	
					finish();
				}
			});

			// Only wait mode starts the check here, because it must wait for the binding; notice
			// mode waits for the positive button instead.
			if (m_s32Mode == DIALOG_WAIT)
			{
				m_appUpdateService.checkUpdate();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
        // A missing extra gives 0 (DIALOG_ERR); any value other than 0, 1 or 2 reaches the default
        // branch, which finishes without stopping the service.
        m_s32Mode = getIntent().getIntExtra("DIALOG_MODE", DIALOG_ERR);
		switch (m_s32Mode)
		{
			case DIALOG_ERR:
				closeActivity();
				break;
			case DIALOG_WAIT:
			{
				setContentView(R.layout.dialog_wait);
				((TextView)findViewById(R.id.tv_text)).setText(R.string.all_please_wait);

				m_intentService = new Intent(this, AppUpdateService.class);
				m_b32IsConnection = bindService(m_intentService, m_serviceConnection, Service.BIND_AUTO_CREATE);
			}
				break;
			case DIALOG_NOTICE:
			{
				setContentView(R.layout.dialog_app_update);
				
				((TextView)findViewById(R.id.tv_title)).setText(R.string.soft_update_title);
				((TextView)findViewById(R.id.message)).setText(R.string.soft_update_info);

				m_intentService = new Intent(this, AppUpdateService.class);
				m_b32IsConnection = bindService(m_intentService, m_serviceConnection, Service.BIND_AUTO_CREATE);

				((Button)findViewById(R.id.btn_positive)).setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						((LinearLayout)(findViewById(R.id.ll_notice))).setVisibility(View.GONE);
						((LinearLayout)(findViewById(R.id.ll_download))).setVisibility(View.VISIBLE);
						
						((TextView)findViewById(R.id.tv_title_download)).setText(R.string.soft_updating);
						// The progress bar is captured only now, so progress updates land only
						// once the download panel is visible.
						m_pbDownload = (ProgressBar)findViewById(R.id.pb_update);
						
						// A click that comes before the binding arrives switches the panels but
						// starts no download.
						if (m_appUpdateService != null)
						{
							m_appUpdateService.downloadApk();
						}
					}
				});

				((Button)findViewById(R.id.btn_negative)).setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						closeActivity();
					}
				});

				((Button)findViewById(R.id.btn_cancel_update)).setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						if (m_appUpdateService != null)
						{
							// This only raises the service's cancel flag; the activity does not
							// close here.
							m_appUpdateService.setCancelUpdate(true);
						}
					}
				});

				break;
			}
			default:
				finish();
				break;
		}
	}

	private void installApk()
	{
		// Builds <external storage root>/download/<getApkUpdateName()>.apk; for example, a name of
		// "app" gives <root>/download/app.apk.
		String sdpath = Environment.getExternalStorageDirectory() + "/";
		String strSavePath = sdpath + "download";
		File apkfile = new File(strSavePath, MaApplication.getApkUpdateName() + ".apk");

		// If the file is missing, nothing is launched and the caller still finishes the activity.
		if (apkfile.exists())
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			startActivity(i);
		}
	}

	/**
	 * Uses an explicit stop intent; while this activity is still bound, the service stays alive
	 * until onDestroy unbinds.
	 */
	private void stopAppUpdateService()
	{
		Intent stopIntent = new Intent(MaAppUpdateDialogActivity.this, AppUpdateService.class);
		stopService(stopIntent);
	}

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent)
	{
		boolean bReturn = false;

		switch (s32KeyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Only the first back press is handled, and auto-repeat events are ignored;
				// handled presses return true so the key is consumed.
				if (keyEvent.getRepeatCount() == 0)
				{
					closeActivity();
					bReturn = true;
				}
				break;
			default:
				bReturn = false;
				break;
		}

		return bReturn;
	}

	private void closeActivity()
	{
		stopAppUpdateService();
		finish();
	}

	@Override
	protected void onDestroy()
	{
		if (m_intentService != null && m_b32IsConnection)
		{
			unbindService(m_serviceConnection);
		}

		super.onDestroy();
	}

	@Override
	public void finish()
	{
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
		super.finish();
	}

	@Override
	protected void onResume()
	{
		// MaApplication keeps a shared foreground flag; only the first resume while it is false
		// and the screen is unlocked sets up NetProcess, so later activities skip the setup.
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
		// NetProcess is torn down only when the flag is set and MaApplication no longer reports
		// the app in the foreground, so moving between the app's own activities keeps it running.
		if (MaApplication.isAppForeground() && !MaApplication.isAppOnForeground())
		{
			MaApplication.setIsAppForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {  
        boolean b32IsHide = false;

        // If a view has focus, the touch hides the soft keyboard and returns whether it was
        // hidden; otherwise the default handling decides.
        if(getCurrentFocus() != null)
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

}
