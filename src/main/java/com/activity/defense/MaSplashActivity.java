/*
 * A launch screen that goes straight to the main screen when auto-login is set, and otherwise
 * shows the splash layout and moves on after two seconds. The auto-login path loads the stored
 * server address and port into the NetManage singleton and copies the area and device lists from
 * the local database into the application. It then starts the push service before opening the main
 * screen. Both paths use a full-screen portrait window with translucent bars, and finish plays a
 * slide animation.
 */
package com.activity.defense;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.struct.StructNetInfo;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;

/**
 * 欢迎界面
 * */
public class MaSplashActivity extends FinalActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before any content view is set, which happens only
		// later in the else branch.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		/** 判断是否设置自动登录*/
		if (MaApplication.isAutoLogin()) 
		{
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDomain(MaApplication.getRegAddress());
			stNetInfo.setPort(MaApplication.getRegPort());
			// Network info is set before the main screen starts, so its requests go to the stored
			// address and port.
			NetManage.getSingleton().setNetInfo(stNetInfo);
			
			// 如果设置自动登录，获取配置信息，跳转至主界面，结束当前Activity
			MaDataBase dataBase = new MaDataBase(this);
			List<HashMap<String, Object>> listMapMainArea = dataBase.fetchAreaAllData();
			List<HashMap<String, Object>> listMapMainDevice = dataBase.fetchDeviceAllData();
			MaApplication.setMainAreaList(listMapMainArea);
			MaApplication.setMainDevList(listMapMainDevice);
			Intent intent = new Intent(MaSplashActivity.this, MaMainActivity.class);
			MaApplication.setupPushService();
			startActivity(intent);
			// Finishing removes the splash from the back stack, so Back on the main screen does
			// not return here.
			finish();
		} else 
		{
			// 如果没有设置自动登录，停留在欢迎界面
			setContentView(R.layout.activity_ma_splash);
			// 延时跳转至主界面
			m_handler.postDelayed(m_runnable, 2000);
		}
	}
	
	/**
	 * Created during construction on the UI thread, so the delayed runnable also runs on the UI
	 * thread.
	 */
	private Handler m_handler = new Handler();
	
	@Override
	protected void onDestroy() 
	{
		// Drops the pending jump if the screen is destroyed within the two seconds, so the main
		// screen is not opened afterwards; on the auto-login path nothing is queued.
		m_handler.removeCallbacks(m_runnable);
		super.onDestroy();
	}
	
	// 当前Activity要finish（）的时候调用
	@Override
	public void finish() 
	{
		super.finish();
		// 设置界面跳转的时候的动画
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}
	
	Runnable m_runnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			// This path opens the main screen without the database loading and push setup done on
			// the auto-login path.
			openActivity(MaMainActivity.class);
			finish();
		}
	};
}
