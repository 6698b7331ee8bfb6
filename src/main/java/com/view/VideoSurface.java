/*
 * An OpenGL ES 2 surface that is its own renderer and hands every surface and frame event to a
 * native player handle opened through NetCore in the constructor. The same handle receives this
 * object as its callback target; VPCallBack forwards status codes to the VideoListener. Rendering
 * is on demand, so a frame is drawn only after refresh or a type-1 callback. Most methods skip
 * native calls once the handle is 0. destroy zeroes the handle and closes the old one on a
 * separate thread.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.zendevel.MaApplication;
import com.seldeto.api.NetCore;
import com.struct.StructNetInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurface extends GLSurfaceView implements GLSurfaceView.Renderer{	
    private VideoListener m_videoListener = null;
	/**
	 * Native player handle; 0 means it was never opened or has been destroyed, and the guarded
	 * methods then do nothing.
	 */
	private long			m_s64VideoPlayer = 0;
	public VideoSurface(Context context) {
		super(context);
		
		m_s64VideoPlayer = NetCore.VSOpenHandle();
		// Passes this object to the native player as its callback target.
		NetCore.VSSetCallBack(m_s64VideoPlayer, this);
		
		// Requests an RGBA 8-8-8-8 config with a 16-bit depth buffer and no stencil, on a
		// translucent surface.
		setEGLContextClientVersion(2);
    	setEGLConfigChooser(8, 8, 8, 8, 16, 0); 
    	setRenderer(this);
    	getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
    	// Frames are drawn only when requestRender is called, not continuously.
    	setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if(m_s64VideoPlayer != 0)
			NetCore.VSOnNdkDrawFrame(m_s64VideoPlayer);		
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		if(m_s64VideoPlayer != 0)
			NetCore.VSOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if(m_s64VideoPlayer != 0)
			NetCore.VSOnNdkSurfaceCreated(m_s64VideoPlayer);
	}
	
	public void setVideoListener(VideoListener videoListener){
		m_videoListener = videoListener;
	}
	
	/**
	 * Serializes the struct and passes the bytes with their length. If serializing throws
	 * IOException, the trace is printed and nothing is sent.
	 */
	public void setNetInfo(StructNetInfo stuvasNetInfo){		
		try {
			ByteArrayOutputStream baos = stuvasNetInfo.getByteArrayOutputStream();
			if(m_s64VideoPlayer != 0)
				NetCore.VSSetNetInfo(m_s64VideoPlayer, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	public void setNetManage(long manage) {
		NetCore.VSSetNetManage(m_s64VideoPlayer, manage);
	}
	
	public void setNetManageAll(long manageAll) {
		NetCore.VSSetNetManageAll(m_s64VideoPlayer, manageAll);
	}
	
	public boolean isPlay(){
		// A missing handle counts as not playing, not audio and not recording.
		return (m_s64VideoPlayer == 0?false:NetCore.VSIsPlay(m_s64VideoPlayer));
	}
	
	public boolean isAudio(){
		return (m_s64VideoPlayer == 0?false:NetCore.VSIsAudio(m_s64VideoPlayer));
	}
	
	public boolean isRecord(){
		return (m_s64VideoPlayer == 0?false:NetCore.VSIsRecord(m_s64VideoPlayer));
	}
	
	public void refresh(){
		requestRender();
	}
	
	// 底层播放状态回调，转发给监听者
	public void VPCallBack(int s32Type, int s32Arg){
		if(s32Type == 0){
			if(m_videoListener != null)
				m_videoListener.onVideoCallBack(0, 0);
		}
		else if(s32Type == 1){ //连接成功
			if(m_videoListener != null)
				m_videoListener.onVideoCallBack(1, s32Arg);
			requestRender();
		}else if(s32Type == 3){
			if(m_videoListener != null)
				m_videoListener.onVideoCallBack(3, s32Arg);
		}else if(s32Type == 4){
			if(m_videoListener != null)
				m_videoListener.onVideoCallBack(4, s32Arg);
		}else if(s32Type == 6){
			if(m_videoListener != null)
				m_videoListener.onVideoCallBack(6, s32Arg);
		}else if(s32Type == 7){
			if(m_videoListener != null)
				m_videoListener.onVideoCallBack(7, 0);
		}
	}
	
	/**
	 * The channel argument is not passed to the native call.
	 */
	public void startPlayReal(int s32Ch) {
		if(m_s64VideoPlayer != 0)
			NetCore.VSStartPlayReal(m_s64VideoPlayer);
	}
	
	public void startPlayRealMain(int s32Ch) {
		if(m_s64VideoPlayer != 0)
			NetCore.VSStartPlayRealMain(m_s64VideoPlayer);
	}
	
	public void stopPlayReal(int s32Ch) {
		if(m_s64VideoPlayer != 0)
			NetCore.VSStopPlayReal(m_s64VideoPlayer);
	}
	
	/**
	 * Returns true only when video is playing and audio was off. Audio that is already on, or no
	 * playback, yields false.
	 */
	public boolean openAudio(int s32Ch) {
		boolean isOpened = false;
		if (!isPlay()) {
			return isOpened;
		}
		if (!isAudio()) {
			if(m_s64VideoPlayer != 0)
				NetCore.VSStartAudio(m_s64VideoPlayer);
			isOpened = true;
		}
		return isOpened;
	}
	
	/**
	 * Mirror of openAudio: returns true only when playing with audio on and the stop call is made.
	 */
	public boolean closeAudio(int s32Ch) {
		boolean closeResult = false;

		if (!isPlay()) {
			return closeResult;
		}
		if (isAudio()) {
			if(m_s64VideoPlayer != 0)
				NetCore.VSStopAudio(m_s64VideoPlayer);
			closeResult = true;
		}
		return closeResult;
	}
	
    /**
     * Saves a JPEG screenshot into the application's picture path.
     */
    public void shotScreen() {
    	if(m_s64VideoPlayer != 0)
    		NetCore.VSShotScreenJpeg(m_s64VideoPlayer, MaApplication.getPicPath());
	}
    
    /**
     * Records into the application's local video path.
     */
    public void startRecord(){   	
    	if(m_s64VideoPlayer != 0)
    		NetCore.VSStartRecordVideo(m_s64VideoPlayer, MaApplication.getLocalVideoPath());
    }
    
	public void stopRecord() {
		if(m_s64VideoPlayer != 0)
			NetCore.VSStopRecordVideo(m_s64VideoPlayer);
	}
    
    public void setWaitReplayTime(byte[] waitReplayTime) {
    	if(m_s64VideoPlayer != 0)
    		NetCore.VSReqXmlStartPlayback(m_s64VideoPlayer, waitReplayTime, waitReplayTime.length);
	}
	
	public void pausePlayback(){
    	if(m_s64VideoPlayer != 0)
    		NetCore.VSReqXmlPausePlayback(m_s64VideoPlayer);
	}
	
	public void stopPlayback(){
    	if(m_s64VideoPlayer != 0)
    		NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, null, 0);
	}
	
	public void startPlayLocalFile(String strFilePath){
    	if(m_s64VideoPlayer != 0)
    		NetCore.VSStartPlayLocalFile(m_s64VideoPlayer, strFilePath);
	}
	
	public void stopPlayLocalFile(){
    	if(m_s64VideoPlayer != 0)
    		NetCore.VSStopPlayLocalFile(m_s64VideoPlayer);
	}
	
	public void setPtz(int s32Command){
    	if(m_s64VideoPlayer != 0)
    		NetCore.VSSetPtz(m_s64VideoPlayer, s32Command); 
	}
	
	public void setPtzEx(int s32Action, int s32Step){
    	if(m_s64VideoPlayer != 0)
    		NetCore.VSSetPtzEx(m_s64VideoPlayer, s32Action, s32Step);
	}
	
	/**
	 * Copies the handle before zeroing the field, so later guarded calls become no-ops right away
	 * while the native close runs on its own thread. A second call finds 0 and starts no further
	 * thread.
	 */
	public synchronized void destroy(){
		if(m_s64VideoPlayer != 0){
			final long s64NetManageBase = m_s64VideoPlayer ;
			
			new ThreadDestroy(s64NetManageBase).start();
		}
		
		m_s64VideoPlayer = 0;
	}

	//在线程中释放播放句柄
	class ThreadDestroy extends Thread{
		long m_s64NetManageBase = 0;
		public ThreadDestroy(long s64NetManageBase ){
			m_s64NetManageBase = s64NetManageBase;
		}
		@Override
		public void run() {
			NetCore.VSCloseHandle(m_s64NetManageBase);
		}
		
	}

}
