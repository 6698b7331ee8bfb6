package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.struct.StructNetInfo;
import com.util.FileUtil;
import com.util.LogUtil;
import com.util.XmlDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 鱼眼播放画面 for FishView. The stream (live, recording replay, local file, download) goes through
 * a player handle of the core (NetCore.VP*), which draws into this surface. The fish-eye view
 * itself is kept here: shown as the raw circle or expanded (de-warped), turned (pan), tilted and
 * zoomed by the gestures FishView hands over through processCmd; every change is passed to the
 * core with VPSetFishEyeView and redrawn.
 *
 * The core's events (VPCallBack) are turned into FishView's message codes and handed to the
 * ICallBack; they arrive on the core's thread.
 */
public class FishSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
	// FishView 的消息码
	private static final int MSG_PROGRESS_GONE = 1;
	private static final int MSG_PROGRESS_VISIBLE = 2;
	private static final int MSG_VIEW_GONE = 3;
	private static final int MSG_TIME_BAR_OPEN_DOWNLOAD = 8;
	private static final int MSG_DIS_FLOW = 10;
	private static final int MSG_PLAY_FINISH = 12;
	private static final int MSG_TIME_BAR_OPEN = 14;
	private static final int MSG_SET_TIME = 15;
	private static final int MSG_SET_TOTAL_TIME = 16;
	private static final int MSG_SET_PROGRESS = 17;
	private static final int MSG_ALL_FINISH = 18;
	private static final int MSG_VIDEO_FINISH = 25;
	private static final int MSG_VIDEO_NO_SOURCE = 26;
	private static final int MSG_SHOW_PLAY_TIME = 27;

	// 当前播放的内容
	private static final int PLAY_NONE = 0;
	private static final int PLAY_REAL = 1;
	private static final int PLAY_LOCAL = 2;
	private static final int PLAY_REPLAY = 3;
	private static final int PLAY_DOWNLOAD = 4;

	// 播放速度
	private static final int SPEED_NORMAL = 1;
	private static final int SPEED_FAST = 2;

	// 鱼眼视图范围
	private static final float TILT_MAX = 60f;
	private static final float ZOOM_MIN = 1f;
	private static final float ZOOM_MAX = 4f;
	private static final float CIRCLE_SCALE_MIN = 0.8f;
	/** Degrees of tilt per pixel of vertical drag. */
	private static final float TILT_PER_PIXEL = 0.2f;
	private static final float INERTIA_DECAY = 0.92f;
	private static final int INERTIA_FRAME = 16;

	private volatile long m_s64VideoPlayer = 0;
	private VideoBaseView.ICallBack m_iCallBack;

	private volatile int m_s32PlayKind = PLAY_NONE;
	private volatile boolean m_bIsPictureShown = false;
	private boolean m_bIsPause = false;
	private boolean m_bIsSubVideoPause = false;
	private boolean m_bIsFast = false;
	private boolean m_bIsSilentAudio = false;

	private boolean m_bIsCircle = true;
	private float m_fPan = 0f;
	private float m_fTilt = 0f;
	private float m_fZoom = ZOOM_MIN;
	private float m_fCircleScale = 1f;
	private float m_fInertia = 0f;

	public FishSurface(Context context) {
		super(context);

		m_s64VideoPlayer = NetCore.VPOpenHandle(5);
		LogUtil.d("FishSurface m_s64VideoPlayer = " + m_s64VideoPlayer);
		NetCore.VPSetCallBack(m_s64VideoPlayer, this);
		// The shared network manager is the default; setNetManage can replace it.
		NetCore.VPSetNetManage(m_s64VideoPlayer, NetManage.getSingleton().getManage());

		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(this);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		applyFishEye();
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (m_s64VideoPlayer != 0)
			NetCore.VPOnNdkSurfaceCreated(m_s64VideoPlayer);
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int s32Width, int s32Height) {
		if (m_s64VideoPlayer != 0)
			NetCore.VPOnNdkSurfaceChanged(m_s64VideoPlayer, s32Width, s32Height);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if (m_s64VideoPlayer != 0)
			NetCore.VPOnNdkDrawFrame(m_s64VideoPlayer);
	}

	public void setICallBack(VideoBaseView.ICallBack iCallBack) {
		m_iCallBack = iCallBack;
	}

	private void callBack(int s32What, int s32Arg) {
		VideoBaseView.ICallBack iCallBack = m_iCallBack;
		if (iCallBack != null) {
			iCallBack.onVideoCallBack(s32What, s32Arg);
		}
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			if (m_s64VideoPlayer != 0)
				NetCore.VPSetNetInfo(m_s64VideoPlayer, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setNetManage(long s64NetManage) {
		if (m_s64VideoPlayer != 0)
			NetCore.VPSetNetManage(m_s64VideoPlayer, s64NetManage);
	}

	public void setNetManageAll(long s64NetManageAll) {
		if (m_s64VideoPlayer != 0)
			NetCore.VPSetNetManageAll(m_s64VideoPlayer, s64NetManageAll);
	}

	public void refresh() {
		requestRender();
	}

	/**
	 * Core events: 0 connecting, 1 a picture is shown (argument: live, the stream rate in KB/s;
	 * replay, the time played in seconds), 2 no such video, 3 time played (s), 4 total time (s), 6
	 * progress (percent; for a download, the part saved), 7 the stream or file has ended.
	 */
	public void VPCallBack(int s32Type, int s32Arg) {
		int s32Kind = m_s32PlayKind;
		switch (s32Type) {
		case 0:
			callBack(MSG_PROGRESS_VISIBLE, 0);
			break;
		case 1:
			if (!m_bIsPictureShown) {
				m_bIsPictureShown = true;
				callBack(MSG_PROGRESS_GONE, 0);
				callBack(MSG_VIEW_GONE, 0);
			}
			if (s32Kind == PLAY_REAL) {
				callBack(MSG_DIS_FLOW, s32Arg);
			} else if (s32Kind == PLAY_REPLAY) {
				callBack(MSG_SHOW_PLAY_TIME, s32Arg);
			}
			requestRender();
			break;
		case 2:
			callBack(MSG_VIDEO_NO_SOURCE, 0);
			break;
		case 3:
			callBack(MSG_SET_TIME, s32Arg);
			break;
		case 4:
			callBack(MSG_SET_TOTAL_TIME, s32Arg);
			break;
		case 6:
			if (s32Kind == PLAY_DOWNLOAD) {
				callBack(MSG_TIME_BAR_OPEN, s32Arg);
			} else {
				callBack(MSG_SET_PROGRESS, s32Arg);
			}
			break;
		case 7:
			m_s32PlayKind = PLAY_NONE;
			m_bIsPictureShown = false;
			if (s32Kind == PLAY_REAL) {
				callBack(MSG_VIDEO_FINISH, 0);
			} else if (s32Kind == PLAY_DOWNLOAD) {
				callBack(MSG_ALL_FINISH, 0);
			} else {
				callBack(MSG_PLAY_FINISH, 0);
			}
			break;
		default:
			break;
		}
	}

	private void startKind(int s32Kind) {
		m_s32PlayKind = s32Kind;
		m_bIsPictureShown = false;
		m_bIsPause = false;
		m_bIsSubVideoPause = false;
	}

	// ---------- 实时视频 ----------

	public void startPlayReal() {
		if (m_s64VideoPlayer != 0) {
			startKind(PLAY_REAL);
			NetCore.VPStartPlayReal(m_s64VideoPlayer);
		}
	}

	public void startPlayRealMain() {
		if (m_s64VideoPlayer != 0) {
			startKind(PLAY_REAL);
			NetCore.VPStartPlayRealMain(m_s64VideoPlayer);
		}
	}

	public void stopPlayReal() {
		if (m_s64VideoPlayer != 0)
			NetCore.VPStopPlayReal(m_s64VideoPlayer);
		m_s32PlayKind = PLAY_NONE;
		m_bIsSubVideoPause = false;
	}

	/**
	 * Stops the live stream but remembers it, so continueSubVideo can start it again.
	 */
	public void pauseSubVideo() {
		if (m_s64VideoPlayer != 0 && m_s32PlayKind == PLAY_REAL && isPlay()) {
			NetCore.VPStopPlayReal(m_s64VideoPlayer);
			m_bIsSubVideoPause = true;
		}
	}

	public void continueSubVideo() {
		if (m_s64VideoPlayer != 0 && m_bIsSubVideoPause) {
			startKind(PLAY_REAL);
			NetCore.VPStartPlayReal(m_s64VideoPlayer);
		}
	}

	public boolean isPlay() {
		return m_s64VideoPlayer == 0 ? false : NetCore.VPIsPlay(m_s64VideoPlayer);
	}

	public boolean isPause() {
		return m_bIsPause || m_bIsSubVideoPause;
	}

	// ---------- 音频 ----------

	public boolean isAudio() {
		return m_s64VideoPlayer == 0 ? false : NetCore.VPIsAudio(m_s64VideoPlayer);
	}

	/**
	 * True only when playing and the sound was off and is now started.
	 */
	public boolean openAudio(int s32Ch) {
		boolean bIsOpened = false;
		if (isPlay() && !isAudio()) {
			NetCore.VPStartAudio(m_s64VideoPlayer);
			bIsOpened = true;
		}
		m_bIsSilentAudio = false;
		return bIsOpened;
	}

	/**
	 * As openAudio, for a device that reports how many audio channels it has; with none there is
	 * nothing to open.
	 */
	public boolean openAudioEx(int s32Ch, int s32AudioChs) {
		if (s32AudioChs <= 0) {
			LogUtil.d("FishSurface: no audio channel on ch " + s32Ch);
			return false;
		}
		return openAudio(s32Ch);
	}

	public boolean closeAudio(int s32Ch) {
		boolean bIsClosed = false;
		if (isPlay() && isAudio()) {
			NetCore.VPStopAudio(m_s64VideoPlayer);
			bIsClosed = true;
		}
		m_bIsSilentAudio = false;
		return bIsClosed;
	}

	/**
	 * While talking back the picture's sound is turned off; afterwards it comes back only if it
	 * was on before.
	 */
	public void setSilent(boolean bIsSilent) {
		if (m_s64VideoPlayer == 0) {
			return;
		}
		if (bIsSilent) {
			if (isAudio()) {
				NetCore.VPStopAudio(m_s64VideoPlayer);
				m_bIsSilentAudio = true;
			}
		} else if (m_bIsSilentAudio) {
			m_bIsSilentAudio = false;
			if (isPlay() && !isAudio()) {
				NetCore.VPStartAudio(m_s64VideoPlayer);
			}
		}
	}

	// ---------- 录像 抓图 ----------

	/**
	 * 0 when the recording runs, -1 otherwise.
	 */
	public int startRecordVideo() {
		if (m_s64VideoPlayer == 0) {
			return -1;
		}
		NetCore.VPStartRecordVideo(m_s64VideoPlayer, FileUtil.getLocalVideoPath());
		return isRecord() ? 0 : -1;
	}

	public void stopRecordVideo() {
		if (m_s64VideoPlayer != 0)
			NetCore.VPStopRecordVideo(m_s64VideoPlayer);
	}

	public boolean isRecord() {
		return m_s64VideoPlayer == 0 ? false : NetCore.VPIsRecord(m_s64VideoPlayer);
	}

	public void shotScreen() {
		if (m_s64VideoPlayer != 0)
			NetCore.VPShotScreenJpeg(m_s64VideoPlayer, FileUtil.getPicPath());
	}

	// ---------- 本地文件 ----------

	public void startPlayLocalFile(String strFilePath) {
		if (m_s64VideoPlayer != 0) {
			startKind(PLAY_LOCAL);
			NetCore.VPStartPlayLocalFile(m_s64VideoPlayer, strFilePath);
		}
	}

	public void stopPlayLocalFile() {
		if (m_s64VideoPlayer != 0)
			NetCore.VPStopPlayLocalFile(m_s64VideoPlayer);
		m_s32PlayKind = PLAY_NONE;
		m_bIsPause = false;
	}

	/**
	 * Pauses a local file or a replay where it is; continuePlay goes on from there.
	 */
	public void pausePlay() {
		if (m_s64VideoPlayer != 0 && !m_bIsPause) {
			NetCore.VPPausePlay(m_s64VideoPlayer);
			m_bIsPause = true;
		}
	}

	public void continuePlay() {
		if (m_s64VideoPlayer != 0 && m_bIsPause) {
			NetCore.VPContinuePlay(m_s64VideoPlayer);
			m_bIsPause = false;
		}
	}

	// ---------- 回放 ----------

	/**
	 * Opens a recording on the device by file name, from s32Offset.
	 */
	public void startPlayback(String strFileName, int s32Offset) {
		if (m_s64VideoPlayer != 0 && strFileName != null) {
			byte[] bytesXml = XmlDevice.playbackOpen(strFileName, s32Offset);
			startKind(PLAY_REPLAY);
			NetCore.VPReqXmlStartPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
			applySpeed();
		}
	}

	public void stopPlayback() {
		if (m_s64VideoPlayer != 0) {
			byte[] bytesXml = XmlDevice.playbackClose();
			NetCore.VPReqXmlStopPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
		}
		m_s32PlayKind = PLAY_NONE;
		m_bIsPause = false;
	}

	/**
	 * Replay by time from the time bar: the labels (Ctrl Open, RecordType, DateTime, Ch) go to the
	 * device as a Client Playback request.
	 */
	public void setWaitReplayTime(HashMap<String, String> hmLabel) {
		if (m_s64VideoPlayer != 0) {
			byte[] bytesXml = XmlDevice.setSimplePara("Client", "Playback", hmLabel);
			startKind(PLAY_REPLAY);
			NetCore.VPReqXmlStartPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
			applySpeed();
		}
	}

	/**
	 * Replay of a platform recording: bytesXml is the ready request (Pat StartDevReplay).
	 */
	public void setWaitReplayTime(byte[] bytesXml) {
		if (m_s64VideoPlayer != 0) {
			startKind(PLAY_REPLAY);
			NetCore.VPReqXmlStartPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
			applySpeed();
		}
	}

	/**
	 * Closes a replay by time: the labels (Ctrl Close, Ch) go as a Client Playback request.
	 */
	public void stopTimeBarReplay(HashMap<String, String> hmLabel) {
		if (m_s64VideoPlayer != 0) {
			byte[] bytesXml = XmlDevice.setSimplePara("Client", "Playback", hmLabel);
			NetCore.VPReqXmlStopPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
		}
		m_s32PlayKind = PLAY_NONE;
		m_bIsPause = false;
	}

	public void pausePlayback() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPReqXmlPausePlayback(m_s64VideoPlayer);
			m_bIsPause = true;
		}
	}

	public boolean isFast() {
		return m_bIsFast;
	}

	public void setFast() {
		m_bIsFast = true;
		applySpeed();
	}

	public void setNormal() {
		m_bIsFast = false;
		applySpeed();
	}

	private void applySpeed() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPSetPlaySpeed(m_s64VideoPlayer, m_bIsFast ? SPEED_FAST : SPEED_NORMAL);
		}
	}

	// ---------- 下载 ----------

	/**
	 * Saves the device's recording number s32Num under the local video folder; progress arrives
	 * as the time bar's percentage.
	 */
	public void startDownLoadVideoFile(int s32Num) {
		startDownLoad(s32Num, false);
	}

	/**
	 * As startDownLoadVideoFile, for a recording kept on the platform (cloud).
	 */
	public void startDownLoadCloudVideoFile(int s32Num) {
		startDownLoad(s32Num, true);
	}

	private void startDownLoad(int s32Num, boolean bIsCloud) {
		if (m_s64VideoPlayer != 0) {
			startKind(PLAY_DOWNLOAD);
			callBack(MSG_TIME_BAR_OPEN_DOWNLOAD, 0);
			NetCore.VPStartDownLoadFile(m_s64VideoPlayer, s32Num, bIsCloud, FileUtil.getLocalVideoPath());
		}
	}

	public void stopDownLoadVideoFile() {
		if (m_s64VideoPlayer != 0 && m_s32PlayKind == PLAY_DOWNLOAD) {
			NetCore.VPStopDownLoadFile(m_s64VideoPlayer);
			m_s32PlayKind = PLAY_NONE;
		}
	}

	// ---------- 云台 ----------

	public void setPtz(int s32Command) {
		if (m_s64VideoPlayer != 0)
			NetCore.VPSetPtz(m_s64VideoPlayer, s32Command);
	}

	public void setPtzEx(int s32Action, int s32Step) {
		if (m_s64VideoPlayer != 0)
			NetCore.VPSetPtzEx(m_s64VideoPlayer, s32Action, s32Step);
	}

	// ---------- 鱼眼视图 ----------

	public boolean isCircle() {
		return m_bIsCircle;
	}

	/**
	 * Expanded but not zoomed in: a pinch inwards from here goes back to the circle.
	 */
	public boolean isFirstExpand() {
		return !m_bIsCircle && m_fZoom <= ZOOM_MIN + 0.001f;
	}

	/**
	 * Gesture commands from FishView: 0 tap (stops turning), 1 circle to expanded view, 2 back to
	 * the circle, 3 shrink the circle a little (drag down), 4 circle back to full size, 5 turn by
	 * fArg2 degrees, 6 let go while turning at fArg2 degrees a frame (slows down by itself), 7 tilt
	 * by a vertical drag of fArg2 pixels, 8 zoom by the factor fArg2, 9 a pinch ended. s32Arg1 is
	 * not used by these commands.
	 */
	public void processCmd(int s32Cmd, int s32Arg1, float fArg2) {
		switch (s32Cmd) {
		case 0:
			stopInertia();
			break;
		case 1:
			if (m_bIsCircle) {
				stopInertia();
				m_bIsCircle = false;
				m_fZoom = ZOOM_MIN;
				m_fTilt = 0f;
				m_fCircleScale = 1f;
			}
			break;
		case 2:
			if (!m_bIsCircle) {
				stopInertia();
				m_bIsCircle = true;
				m_fZoom = ZOOM_MIN;
				m_fTilt = 0f;
			}
			break;
		case 3:
			if (m_bIsCircle) {
				m_fCircleScale = Math.max(CIRCLE_SCALE_MIN, m_fCircleScale - 0.01f);
			}
			break;
		case 4:
			m_fCircleScale = 1f;
			break;
		case 5:
			stopInertia();
			turn(fArg2);
			break;
		case 6:
			m_fInertia = fArg2;
			removeCallbacks(m_runnableInertia);
			if (Math.abs(m_fInertia) > 0.05f) {
				postDelayed(m_runnableInertia, INERTIA_FRAME);
			}
			break;
		case 7:
			if (!m_bIsCircle) {
				m_fTilt = Math.max(-TILT_MAX, Math.min(TILT_MAX, m_fTilt + fArg2 * TILT_PER_PIXEL));
			}
			break;
		case 8:
			if (!m_bIsCircle && fArg2 > 0) {
				m_fZoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, m_fZoom * fArg2));
			}
			break;
		case 9:
		default:
			return;
		}
		applyFishEye();
	}

	private void turn(float fDegrees) {
		m_fPan = (m_fPan + fDegrees) % 360f;
		if (m_fPan < 0) {
			m_fPan += 360f;
		}
	}

	private void stopInertia() {
		m_fInertia = 0f;
		removeCallbacks(m_runnableInertia);
	}

	private final Runnable m_runnableInertia = new Runnable() {
		@Override
		public void run() {
			turn(m_fInertia);
			applyFishEye();
			m_fInertia *= INERTIA_DECAY;
			if (Math.abs(m_fInertia) > 0.05f) {
				postDelayed(this, INERTIA_FRAME);
			} else {
				m_fInertia = 0f;
			}
		}
	};

	/**
	 * Mode 0 circle (zoom is the circle's scale), 1 expanded (zoom 1..4).
	 */
	private void applyFishEye() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPSetFishEyeView(m_s64VideoPlayer, m_bIsCircle ? 0 : 1, m_fPan, m_fTilt,
					m_bIsCircle ? m_fCircleScale : m_fZoom);
		}
		requestRender();
	}

	/**
	 * Releases the player handle on its own thread. Afterwards every call does nothing.
	 */
	public synchronized void finalClose() {
		stopInertia();
		if (m_s64VideoPlayer != 0) {
			new ThreadDestroy(m_s64VideoPlayer).start();
		}
		m_s64VideoPlayer = 0;
		m_s32PlayKind = PLAY_NONE;
	}

	// 在线程中释放播放句柄
	class ThreadDestroy extends Thread {
		long m_s64Handle = 0;

		public ThreadDestroy(long s64Handle) {
			m_s64Handle = s64Handle;
		}

		@Override
		public void run() {
			NetCore.VPCloseHandle(m_s64Handle);
		}
	}
}
