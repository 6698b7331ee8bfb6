/*
 * Abstract base for video panes, built on FrameLayout. It declares abstract operations for live
 * play, playback timing and pausing, PTZ control mode and border display. Optional features such
 * as recording, audio, screenshots and network settings have default bodies that do nothing or
 * return false or -1. Subclasses therefore override only what they support, and callers can invoke
 * any of them on any pane.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zendevel.MaApplication;
import com.struct.StructNetInfo;

abstract public class VideoBaseView extends FrameLayout{
	/**
	 * Click command codes; the values 1 and 2 match the type values noted on
	 * OnVideoClickListener.setOnClick.
	 */
	public static final int	CMD_PLAY_CLICK = 1;
	public static final int	CMD_LONG_CLICK = 2;
	public static final int CMD_REMOTELY_CLICK = 3;
	public static final int CMD_LOCAL_CLICK = 4;
	
	//播放广播标识
	public static final String BROADCAST_FLAG = MaApplication.getAppPackageName() + ".RealView";
	public static final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY";
	
	/*
	 *播放状态回调
	 */
	public interface ICallBack{
		public void onVideoCallBack(int s32Cmd, int s32Arg);
	}
	/*
	 * 播放窗口内部点击回调
	 */
	public interface  OnVideoClickListener{
		public void setOnClick(int type, int s32Playindex);	 //type = 1 普通点击   type = 2长按点击
	}
	public VideoBaseView(Context context, AttributeSet attributeSet, int s32DefStyle) {
		super(context, attributeSet, s32DefStyle);
	}
	
	public VideoBaseView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public VideoBaseView(Context context) {
		super(context);
	}
	
	public abstract boolean isPlay();
	
	public abstract void setPtzCtrl(boolean bIsLocal);
	/*
	 * 开始播放实时视频
	 */
	public abstract void startRealPlay();
	public abstract void startRealPlayMain();
	/*
	 * 停止播放视频
	 */
	public abstract void stopPlayReal();
	
	/*
	 * 回放关闭
	 */
	public abstract void stopReplay();
	/*
	 * 回放  参数
	 * strVideoPath 回放地址  若视频播放为本地视频 则为本地视频地址
	 * s32Year 年
	 * s32Month 月
	 * s8Day 日
	 * s8Hour 时
	 * s8Min 分
	 * s32Sec 秒
	 */
	public abstract void setWaitReplayTime(String strVideoPath, int s32Year, int s32Month, short s8Day, byte s8Hour,
			byte s8Min, int s32Sec);
	
	
	/*
	 * 设置播放状态回调接口
	 */

	public void setICallBack(ICallBack iCallBack){
		
	} 
	
	/**
	 * Default ignores the listener; panes that report clicks override this.
	 */
	public void setOnVideoClickListener(OnVideoClickListener onClickCallBack, int s32Playindex){
		
	}
	
	public void shotScreen(){
		
	}
	
	/**
	 * Defaults report "not recording" and "audio not changed" for panes without these features.
	 */
	public boolean isRecord(){
		return false;
	}
	
	public void stopRecord(){
		
	}
	
	public void startRecord(){
		
	}
	
	public boolean closeAudio(){
		return false;
	}
	public boolean openAudio(){
		return false;
	}
	public void destroy(){
		
	}
	
	public abstract void pausePlayback();
	public void setNetInfo(StructNetInfo stuvasNetInfo) {
	}
	
	public void setNetManage(long manage) {
	}
	
	public void setNetManageAll(long manageAll) {
	}
	
	public abstract void setShowBorder(boolean isShow);
	
	public void changeMode(int arg) {

	}
	
	/**
	 * Returns -1 by default, so callers can tell that no recording was started.
	 */
	public int startRecordVideo(){
		return -1;
	}
	
	public void stopRecordVideo(){
		
	}
}
