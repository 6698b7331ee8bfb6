package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.seldeto.api.NetCore;
import com.util.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 鱼眼分屏画面: one pane of a fish-eye view. It owns a screen handle of the core (NetCore.SS*);
 * FishViewEx adds the handle to its video handle (VDAddScreen), and the core then draws the
 * de-warped picture of that pane into this surface. initMode and initPositionAndRotate choose what
 * the pane shows; they may be called before the surface exists. The core reports a new picture
 * through SSCallBack, which asks for a redraw.
 */
public class ScreenShow extends GLSurfaceView implements GLSurfaceView.Renderer {
	private volatile long m_s64Handle = 0;

	public ScreenShow(Context context) {
		super(context);

		m_s64Handle = NetCore.SSOpenHandle();
		NetCore.SSSetCallBack(m_s64Handle, this);

		// GLES 2, RGBA8888 with a 16-bit depth buffer; these must come before setRenderer.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(this);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// 有新画面时才绘制 (SSCallBack)
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public long getHandle() {
		return m_s64Handle;
	}

	/**
	 * 0: fish-eye pane (the whole circle, or one quarter after initPositionAndRotate), 1: 360
	 * panorama half, 2: device link (the picture as the device sends it), 3: the same pane
	 * re-initialised in the expanded view.
	 */
	public void initMode(int s32Mode) {
		if (m_s64Handle != 0) {
			NetCore.SSInitMode(m_s64Handle, s32Mode);
		}
		requestRender();
	}

	/**
	 * Part of the circle this pane shows: from fStartAngle to fEndAngle (degrees), turned by
	 * fRotate degrees. The four quarter panes use 0..360 turned by 0, 90, 180 and 270.
	 */
	public void initPositionAndRotate(float fStartAngle, float fEndAngle, float fRotate) {
		if (m_s64Handle != 0) {
			NetCore.SSInitPositionAndRotate(m_s64Handle, fStartAngle, fEndAngle, fRotate);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (m_s64Handle != 0) {
			NetCore.SSOnNdkSurfaceCreated(m_s64Handle);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int s32Width, int s32Height) {
		if (m_s64Handle != 0) {
			NetCore.SSOnNdkSurfaceChanged(m_s64Handle, s32Width, s32Height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (m_s64Handle != 0) {
			NetCore.SSOnNdkDrawFrame(m_s64Handle);
		}
	}

	// 底层回调: 类型 1 表示有新画面
	public void SSCallBack(int s32Type, int s32Arg) {
		if (s32Type == 1) {
			requestRender();
		}
	}

	/**
	 * Releases the screen handle on its own thread. The caller removes it from the video handle
	 * (VDDelScreen) first. Afterwards every call does nothing.
	 */
	public void finalClose() {
		if (m_s64Handle != 0) {
			final long s64Handle = m_s64Handle;
			new Thread() {
				@Override
				public void run() {
					NetCore.SSCloseHandle(s64Handle);
				}
			}.start();
			LogUtil.d("ScreenShow finalClose " + s64Handle);
		}
		m_s64Handle = 0;
	}
}
