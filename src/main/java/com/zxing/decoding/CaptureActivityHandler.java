/*
 * Runs the scan loop between the main thread and a decode thread. The constructor builds zxing
 * hints (QR only when no formats are given), starts a HandlerThread with a DecodeHandler, starts
 * the preview and enters PREVIEW through restartPreviewAndDecode, which asks CameraManager for a
 * frame addressed to the decode thread and a focus addressed here. DecodeHandler turns each frame
 * into MSG_DECODE_SUCCEEDED or MSG_DECODE_FAILED back on the main thread; a failure requests the
 * next frame, a success moves to SUCCESS and hands the result to the activity. The state gates
 * every message, so outside PREVIEW the frame and focus loops stop by themselves.
 * CameraManager.init and openDriver must have run before construction.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.activity.defense.MaCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.util.LogUtil;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描界面的消息处理：在解码线程里解码预览帧，把结果交给MaCaptureActivity.handleDecode。
 * Made after the camera driver is open: it starts the preview and asks for the first frame. Each
 * frame that yields no code asks for the next one; a decoded code stops the loop until
 * restartPreviewAndDecode().
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * The first three codes are handled on the main thread, the next two by DecodeHandler; each
	 * switch ignores the others.
	 */
	public static final int MSG_AUTO_FOCUS = 0x5101;
	public static final int MSG_DECODE_SUCCEEDED = 0x5102;
	public static final int MSG_DECODE_FAILED = 0x5103;
	// 以下两个发给解码线程
	public static final int MSG_DECODE = 0x5104;
	public static final int MSG_QUIT = 0x5105;

	/**
	 * 解码成功时随结果带回的二维码图像
	 */
	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private static final long QUIT_WAIT_MS = 500L;

	private enum State {
		PREVIEW,
		SUCCESS,
		DONE
	}

	private final MaCaptureActivity m_activity;
	private final HandlerThread m_threadDecode;
	private final DecodeHandler m_handlerDecode;
	/**
	 * PREVIEW while frames and focus are requested, SUCCESS from a result until restart, DONE
	 * after quitSynchronously.
	 */
	private State m_state;

	/**
	 * @param activity 接收扫描结果的界面
	 * @param vecDecodeFormats 要识别的格式，null或空时只识别二维码
	 * @param strCharacterSet 二维码内容的字符编码，null时由zxing判断
	 */
	public CaptureActivityHandler(MaCaptureActivity activity,
			Vector<BarcodeFormat> vecDecodeFormats, String strCharacterSet) {
		// Bound to the main looper whatever thread constructs it, so handleMessage and the
		// activity calls run on the UI thread.
		super(Looper.getMainLooper());
		m_activity = activity;

		Map<DecodeHintType, Object> hmHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		Vector<BarcodeFormat> vecFormats = vecDecodeFormats;
		if (vecFormats == null || vecFormats.isEmpty()) {
			vecFormats = new Vector<BarcodeFormat>();
			vecFormats.add(BarcodeFormat.QR_CODE);
		}
		hmHints.put(DecodeHintType.POSSIBLE_FORMATS, vecFormats);
		if (strCharacterSet != null) {
			hmHints.put(DecodeHintType.CHARACTER_SET, strCharacterSet);
		}

		m_threadDecode = new HandlerThread("DecodeThread");
		m_threadDecode.start();
		m_handlerDecode = new DecodeHandler(m_threadDecode.getLooper(), this, hmHints);

		// Starting in SUCCESS lets the restart below pass its check.
		m_state = State.SUCCESS;
		// The preview must be running first, because requestPreviewFrame and requestAutoFocus do
		// nothing otherwise.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case MSG_AUTO_FOCUS:
			// 对焦一直循环，直到解码成功或退出
			if (m_state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
			}
			break;
		case MSG_DECODE_SUCCEEDED:
			// A result arriving after an earlier success or after quit is dropped.
			if (m_state != State.PREVIEW) {
				break;
			}
			m_state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
			m_activity.handleDecode((Result) message.obj, barcode);
			break;
		case MSG_DECODE_FAILED:
			// 没有识别出来，马上取下一帧
			if (m_state == State.PREVIEW) {
				// The request is addressed to the decode thread, which answers with success or
				// failure again.
				CameraManager.get().requestPreviewFrame(m_handlerDecode, MSG_DECODE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 停止预览和解码线程，等解码线程结束后返回；之后这个handler不再使用
	 */
	public void quitSynchronously() {
		// Set first, so any message already queued finds a state that ignores it.
		m_state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(m_handlerDecode, MSG_QUIT).sendToTarget();
		try {
			// Waits at most 500 ms; if a decode is still running, the method returns anyway.
			m_threadDecode.join(QUIT_WAIT_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// 解码线程可能在退出前发来了结果，丢掉
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
		// Focus results are posted with a delay, so one can still be waiting in the queue.
		removeMessages(MSG_AUTO_FOCUS);
	}

	/**
	 * 上一次解码成功后重新开始取帧和对焦，并清除扫描框上的结果
	 */
	public void restartPreviewAndDecode() {
		// Does nothing while PREVIEW is already looping or after DONE.
		if (m_state == State.SUCCESS) {
			m_state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(m_handlerDecode, MSG_DECODE);
			CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
			m_activity.drawViewfinder();
		}
	}

	/**
	 * 解码线程上的handler：每次收到一帧就用zxing解码一次，结果发回CaptureActivityHandler
	 */
	private static final class DecodeHandler extends Handler {

		private final CaptureActivityHandler m_handlerCapture;
		private final MultiFormatReader m_multiFormatReader;

		DecodeHandler(Looper looper, CaptureActivityHandler handlerCapture,
				Map<DecodeHintType, Object> hmHints) {
			super(looper);
			m_handlerCapture = handlerCapture;
			// One reader per decode thread, reused for every frame.
			m_multiFormatReader = new MultiFormatReader();
			m_multiFormatReader.setHints(hmHints);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_DECODE:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case MSG_QUIT:
				// Ending the looper lets the thread finish, which the join in quitSynchronously
				// waits for.
				getLooper().quit();
				break;
			default:
				break;
			}
		}

		/**
		 * @param data 预览数据
		 * @param s32Width 预览宽度
		 * @param s32Height 预览高度
		 */
		private void decode(byte[] data, int s32Width, int s32Height) {
			Result rawResult = null;
			CameraManager cameraManager = CameraManager.get();
			// With no manager or no usable crop there is no source, and the frame is reported as
			// failed.
			PlanarYUVLuminanceSource source = cameraManager == null ? null
					: cameraManager.buildLuminanceSource(data, s32Width, s32Height);
			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					rawResult = m_multiFormatReader.decodeWithState(bitmap);
				} catch (ReaderException e) {
					// 这一帧里没有可识别的码
				} finally {
					// Runs after success and failure alike, so each frame starts from a fresh
					// reader state.
					m_multiFormatReader.reset();
				}
			}

			if (rawResult != null) {
				LogUtil.d("decoded " + rawResult.getBarcodeFormat());
				Message message = Message.obtain(m_handlerCapture, MSG_DECODE_SUCCEEDED, rawResult);
				Bundle bundle = new Bundle();
				// The bitmap is a reduced image of the cropped frame area, sent with the result.
				bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
						source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
				message.setData(bundle);
				message.sendToTarget();
			} else {
				// Failure is also reported when no source was built, so the main thread still asks
				// for another frame.
				Message.obtain(m_handlerCapture, MSG_DECODE_FAILED).sendToTarget();
			}
		}
	}
}
