/*
 * Owns one camera for scanning and the geometry that ties screen pixels to preview pixels. init()
 * builds a single instance per application context; openDriver() opens the camera, points its
 * preview at a surface and picks a preview size; startPreview/stopPreview and closeDriver bracket
 * the preview. requestPreviewFrame and requestAutoFocus each store a handler and a message code,
 * and the matching callback clears that handler before posting, so each request yields at most one
 * message and stopPreview drops any still pending. The framing square is computed once from the
 * screen size, then mapped into preview pixels that buildLuminanceSource uses to crop each frame,
 * rotating it first on a portrait screen.
 */
package com.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.util.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理类，封装android.hardware.Camera的打开、预览、取帧和自动对焦。
 * One instance per process: init() makes it, get() hands it out. The framing rectangle (the
 * square the user aims the code into) is in screen pixels; the same area in preview pixels is
 * what the decoder crops.
 */
public final class CameraManager {

	/**
	 * 扫描框的边长占屏幕短边的比例
	 */
	private static final float FRAME_RATIO = 0.6f;
	/**
	 * Lower bound for the frame side in pixels; getFramingRect caps it at the screen's short side,
	 * so the square always fits.
	 */
	private static final int MIN_FRAME_SIZE = 120;

	/**
	 * 两次自动对焦的间隔，单位毫秒
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * Replaced only when init() sees a different application context object.
	 */
	private static CameraManager s_cameraManager;

	private final Context m_contextApp;
	// 屏幕分辨率
	private final Point m_pointScreen;
	// 预览分辨率，相机传感器方向（横向）
	private Point m_pointPreview;
	// Preview frames arrive in the sensor's landscape order; on a portrait screen they are turned
	// by 90 degrees, both on the display and before decoding.
	private boolean m_bIsPortrait;

	private Camera m_camera;
	private Rect m_rectFraming;
	private Rect m_rectFramingInPreview;
	private boolean m_bIsPreviewing;

	// 取到一帧后把数据发给这个handler
	private Handler m_handlerPreview;
	private int m_s32PreviewMessage;
	// 对焦结束后通知这个handler
	private Handler m_handlerAutoFocus;
	private int m_s32AutoFocusMessage;

	/**
	 * 第一次调用时创建实例；同一个应用再次调用时沿用原来的实例
	 */
	public static void init(Context context) {
		Context contextApp = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		// The comparison is by identity, so calls from any activity of the same application reuse
		// the instance.
		if (s_cameraManager == null || s_cameraManager.m_contextApp != contextApp) {
			s_cameraManager = new CameraManager(contextApp);
		}
	}

	/**
	 * @return init()创建的实例，未初始化时为null
	 */
	public static CameraManager get() {
		return s_cameraManager;
	}

	private CameraManager(Context context) {
		m_contextApp = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		m_pointScreen = new Point(metrics.widthPixels, metrics.heightPixels);
		// A square screen counts as landscape, so its preview is not rotated.
		m_bIsPortrait = m_pointScreen.y > m_pointScreen.x;
	}

	/**
	 * 打开相机并把预览输出到surfaceHolder，同时把layoutCamera放到扫描框的正下方。
	 * A camera that cannot be connected throws RuntimeException (Camera.open), which callers
	 * read as missing permission; a device without a back camera throws IOException.
	 *
	 * @param holder 预览用的SurfaceHolder
	 * @param layoutCamera 扫描界面上附加控件的布局，可以为null
	 */
	public void openDriver(SurfaceHolder holder, View layoutCamera) throws IOException {
		if (m_camera == null) {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when the device has none.
			Camera camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
			m_camera = camera;
			// If the display or parameters cannot be set, the camera is released and cleared, so a
			// later openDriver can try again.
			try {
				m_camera.setPreviewDisplay(holder);
				setCameraParameters();
			} catch (IOException e) {
				m_camera.release();
				m_camera = null;
				throw e;
			}
		}
		// The layout is moved on every call, even when the camera was already open.
		Rect rectFrame = getFramingRect();
		if (layoutCamera != null && rectFrame != null) {
			layoutCamera.setY(rectFrame.bottom);
		}
	}

	/**
	 * 释放相机；下次openDriver重新打开
	 */
	public void closeDriver() {
		if (m_camera != null) {
			if (m_bIsPreviewing) {
				stopPreview();
			}
			m_camera.release();
			m_camera = null;
			// The preview rectangle depends on this camera's preview size, so it is dropped and
			// rebuilt after the next open.
			m_rectFramingInPreview = null;
		}
	}

	public void startPreview() {
		if (m_camera != null && !m_bIsPreviewing) {
			m_camera.startPreview();
			m_bIsPreviewing = true;
		}
	}

	/**
	 * 停止预览，并丢弃还没有送出的取帧和对焦请求
	 */
	public void stopPreview() {
		if (m_camera != null && m_bIsPreviewing) {
			// Clearing the one-shot callback and both handlers means a frame or focus result
			// arriving after the stop posts nothing.
			m_camera.setOneShotPreviewCallback(null);
			try {
				// cancelAutoFocus can throw on some cameras; the error is logged and the stop goes
				// on.
				m_camera.cancelAutoFocus();
			} catch (RuntimeException e) {
				LogUtil.e("cancelAutoFocus: " + e.getMessage());
			}
			m_camera.stopPreview();
			m_handlerPreview = null;
			m_handlerAutoFocus = null;
			m_bIsPreviewing = false;
		}
	}

	/**
	 * 请求一帧预览数据；取到后向handler发送message，obj为数据，arg1、arg2为预览的宽和高
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (m_camera != null && m_bIsPreviewing) {
			m_handlerPreview = handler;
			m_s32PreviewMessage = message;
			// One-shot: the callback fires for a single frame, so the receiver must call again for
			// each further frame.
			m_camera.setOneShotPreviewCallback(m_previewCallback);
		}
	}

	/**
	 * 请求一次自动对焦；结束后隔AUTO_FOCUS_INTERVAL_MS向handler发送message，arg1为1表示对焦成功
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (m_camera != null && m_bIsPreviewing) {
			m_handlerAutoFocus = handler;
			m_s32AutoFocusMessage = message;
			try {
				// Some cameras throw here; then no focus message is sent for this request.
				m_camera.autoFocus(m_autoFocusCallback);
			} catch (RuntimeException e) {
				// 不支持自动对焦的相机
				LogUtil.e("autoFocus: " + e.getMessage());
			}
		}
	}

	/**
	 * 扫描框：屏幕中间的正方形，单位为屏幕像素
	 */
	public Rect getFramingRect() {
		if (m_rectFraming == null) {
			int s32Short = Math.min(m_pointScreen.x, m_pointScreen.y);
			// Example on a 720x1280 screen: short side 720, 0.6 × 720 = 432, max(432, min(120,
			// 720)) = 432; left (720 − 432) / 2 = 144, top (1280 − 432) / 2 = 424, giving (144,
			// 424, 576, 856).
			int s32Size = Math.max((int) (s32Short * FRAME_RATIO), Math.min(MIN_FRAME_SIZE, s32Short));
			int s32Left = (m_pointScreen.x - s32Size) / 2;
			int s32Top = (m_pointScreen.y - s32Size) / 2;
			m_rectFraming = new Rect(s32Left, s32Top, s32Left + s32Size, s32Top + s32Size);
			LogUtil.d("framing rect: " + m_rectFraming);
		}
		return m_rectFraming;
	}

	/**
	 * 扫描框在（已按屏幕方向转正的）预览图像中的位置；相机未打开时为null
	 */
	public Rect getFramingRectInPreview() {
		if (m_rectFramingInPreview == null) {
			Rect rectFrame = getFramingRect();
			if (rectFrame == null || m_pointPreview == null) {
				return null;
			}
			// On a portrait screen the frame is rotated, so its width is the sensor height.
			int s32PreviewWidth = m_bIsPortrait ? m_pointPreview.y : m_pointPreview.x;
			int s32PreviewHeight = m_bIsPortrait ? m_pointPreview.x : m_pointPreview.y;
			Rect rect = new Rect();
			// Each edge is scaled by preview/screen size. With the frame above and a 1920x1080
			// preview in portrait: width 1080, height 1920; left 144 × 1080 / 720 = 216, right
			// 864, top 424 × 1920 / 1280 = 636, bottom 1284.
			rect.left = rectFrame.left * s32PreviewWidth / m_pointScreen.x;
			rect.right = rectFrame.right * s32PreviewWidth / m_pointScreen.x;
			rect.top = rectFrame.top * s32PreviewHeight / m_pointScreen.y;
			rect.bottom = rectFrame.bottom * s32PreviewHeight / m_pointScreen.y;
			// Clips to the image bounds; buildLuminanceSource checks the right and bottom edges
			// again against the frame it gets.
			rect.intersect(0, 0, s32PreviewWidth, s32PreviewHeight);
			m_rectFramingInPreview = rect;
		}
		return m_rectFramingInPreview;
	}

	/**
	 * 把一帧预览数据（YUV，Y平面在前）裁成扫描框内的亮度图；竖屏时先转90度。
	 *
	 * @param data 预览数据
	 * @param s32Width 预览宽度（传感器方向）
	 * @param s32Height 预览高度（传感器方向）
	 * @return 相机未打开或数据不完整时为null
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int s32Width, int s32Height) {
		Rect rect = getFramingRectInPreview();
		// The buffer must hold at least one luminance byte per pixel; the chroma data after it is
		// not read.
		if (rect == null || rect.isEmpty() || data == null || data.length < s32Width * s32Height) {
			return null;
		}
		byte[] bytesData = data;
		int s32DataWidth = s32Width;
		int s32DataHeight = s32Height;
		if (m_bIsPortrait) {
			// 顺时针转90度：原来的(x, y)变成(height - 1 - y, x)
			bytesData = new byte[s32Width * s32Height];
			for (int y = 0; y < s32Height; y++) {
				for (int x = 0; x < s32Width; x++) {
					// Example with width 4, height 3: the pixel at x = 1, y = 0 (index 1) goes to
					// 1 × 3 + 3 − 1 − 0 = 5, which is row 1, column 2 of the 3-wide rotated image.
					bytesData[x * s32Height + s32Height - 1 - y] = data[y * s32Width + x];
				}
			}
			s32DataWidth = s32Height;
			s32DataHeight = s32Width;
		}
		// The rectangle was built from m_pointPreview, so a frame of another size that it would
		// overrun is rejected.
		if (rect.right > s32DataWidth || rect.bottom > s32DataHeight) {
			return null;
		}
		// The final false means the image is not mirrored horizontally.
		return new PlanarYUVLuminanceSource(bytesData, s32DataWidth, s32DataHeight,
				rect.left, rect.top, rect.width(), rect.height(), false);
	}

	/**
	 * 选择与屏幕最接近的预览尺寸，竖屏时把预览转90度
	 */
	private void setCameraParameters() {
		Camera.Parameters parameters = m_camera.getParameters();
		int s32Long = Math.max(m_pointScreen.x, m_pointScreen.y);
		int s32Short = Math.min(m_pointScreen.x, m_pointScreen.y);
		List<Camera.Size> listSizes = parameters.getSupportedPreviewSizes();
		if (listSizes != null && !listSizes.isEmpty()) {
			Camera.Size sizeBest = null;
			int s32BestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : listSizes) {
				// Sizes are in landscape sensor order, so they are compared with the screen's long
				// and short sides. Example for 1280x720: a 1280x720 size scores 0, a 1920x1080
				// size scores 640 + 360 = 1000.
				int s32Diff = Math.abs(size.width - s32Long) + Math.abs(size.height - s32Short);
				if (s32Diff < s32BestDiff) {
					s32BestDiff = s32Diff;
					sizeBest = size;
				}
			}
			// sizeBest is set, because the list is not empty and any sum of two differences scores
			// below Integer.MAX_VALUE.
			parameters.setPreviewSize(sizeBest.width, sizeBest.height);
		}
		try {
			m_camera.setParameters(parameters);
		} catch (RuntimeException e) {
			// 有的相机不接受所选的尺寸，使用它自己的预览尺寸
			LogUtil.e("setParameters: " + e.getMessage());
		}
		// Read back, so m_pointPreview is the size actually in use whether or not setParameters
		// accepted the choice.
		Camera.Size sizePreview = m_camera.getParameters().getPreviewSize();
		m_pointPreview = new Point(sizePreview.width, sizePreview.height);
		m_rectFramingInPreview = null;
		if (m_bIsPortrait) {
			// This turns only what is displayed; frame bytes stay in sensor order, which is why
			// buildLuminanceSource rotates them itself.
			m_camera.setDisplayOrientation(90);
		}
		LogUtil.d("screen " + m_pointScreen + ", preview " + m_pointPreview);
	}

	private final Camera.PreviewCallback m_previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Read and cleared before posting, so one request produces one message.
			Handler handler = m_handlerPreview;
			m_handlerPreview = null;
			if (handler != null && m_pointPreview != null) {
				Message message = handler.obtainMessage(m_s32PreviewMessage,
						m_pointPreview.x, m_pointPreview.y, data);
				message.sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback m_autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = m_handlerAutoFocus;
			m_handlerAutoFocus = null;
			if (handler != null) {
				Message message = handler.obtainMessage(m_s32AutoFocusMessage, success ? 1 : 0, 0);
				// The delay spaces out focusing, since the receiver asks for the next focus when
				// this message arrives.
				handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};
}
