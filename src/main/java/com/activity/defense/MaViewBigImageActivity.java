/*
 * Shows one image file from the application's picture directory, named by the "bigPicName" extra,
 * and sizes it from the screen width read at creation. In portrait the image takes the full width
 * with a height of width / 1.3. In landscape the window goes full screen and the image gets the
 * stored width as its height and 1.3 times that as its width.
 */
package com.activity.defense;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendevel.MaApplication;
import com.zendevel.R;

/**
 * 查看大图界面
 * */
public class MaViewBigImageActivity extends MaBaseActivity 
{
	
	private int m_s32ScreenWidth;
	private int m_s32ScreenHeight;
	private Display dp;
	private ImageView ivLocalShotScreen;
	private LinearLayout.LayoutParams params ;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		dp = getWindowManager().getDefaultDisplay();
		m_s32ScreenWidth = dp.getWidth();
		// Read once here, so later orientation changes reuse these values; for example, a
		// 1080-wide portrait start gives 1080×830 in portrait and 1404×1080 in landscape.
		m_s32ScreenHeight = dp.getHeight();
		setContentView(R.layout.activity_view_big_image);
		String strind = getIntent().getStringExtra("bigPicName");
		// decodeFile returns null when the file cannot be decoded, in which case the image view is
		// left empty.
		Bitmap bitmap = BitmapFactory.decodeFile(MaApplication.getPicPath()+ strind);
		ivLocalShotScreen = (ImageView) findViewById(R.id.iv_local_shot_screen);
		// The cast requires the image's parent to be a LinearLayout; this one params object is
		// reused and changed in place by every resize.
		params = (LinearLayout.LayoutParams) ivLocalShotScreen.getLayoutParams();
		setPortraitSize();
		ivLocalShotScreen.setImageBitmap(bitmap);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{//横向
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//无状态栏
			
			/**把高赋值给宽*防止图片黑边*/
			params.height = m_s32ScreenWidth;
			params.width = (int) (m_s32ScreenWidth * 1.3);
			ivLocalShotScreen.setLayoutParams(params);
		}
		else
		{
			setPortraitSize();
			exitFullScreen();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	public void exitFullScreen()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears the full-screen bit set by the landscape branch, so the status bar comes back in
		// portrait.
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	private void setPortraitSize()
	{
		//竖屏
		params.width = m_s32ScreenWidth;
		params.height = (int) (m_s32ScreenWidth / 1.3);
		ivLocalShotScreen.setLayoutParams(params);
	}
}
