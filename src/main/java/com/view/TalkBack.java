package com.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.seldeto.api.NetCore;
import com.struct.StructNetInfo;
import com.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 对讲: sends the phone's microphone to the device set by setNetInfo, through a talk handle of the
 * core (NetCore.TB*). play() opens the talk link and starts recording; stop() closes both;
 * destroy() releases the handle. It works push-to-talk: setSilent(true) while the talk button is
 * held (the phone's side goes quiet and the user speaks), and only then are the recorded frames
 * handed to the core; setSilent(false) holds the microphone back again. Audio is 8 kHz mono
 * 16-bit PCM in 40 ms frames; the core encodes and sends it.
 */
public class TalkBack {
	private static final int SAMPLE_RATE = 8000;
	private static final int FRAME_BYTES = 640;

	private Context m_context;
	private long m_s64Handle;
	private volatile boolean m_bIsPlay = false;
	private volatile boolean m_bIsSilent = false;
	private AudioRecord m_audioRecord;
	private Thread m_threadRecord;

	public TalkBack(Context context) {
		m_context = context;
		m_s64Handle = NetCore.TBOpenHandle();
		LogUtil.d("TalkBack handle = " + m_s64Handle);
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			if (m_s64Handle != 0) {
				NetCore.TBSetNetInfo(m_s64Handle, baos.toByteArray(), baos.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the talk link and starts the microphone. A second call while running does nothing.
	 * Without the record permission the link is opened but nothing is recorded.
	 */
	public synchronized void play() {
		if (m_s64Handle == 0 || m_bIsPlay) {
			return;
		}
		NetCore.TBStartTalk(m_s64Handle);
		m_bIsPlay = true;

		if (m_context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			LogUtil.e("TalkBack: no RECORD_AUDIO permission");
			return;
		}
		try {
			int s32MinBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(s32MinBuffer, FRAME_BYTES * 4));
			if (m_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				LogUtil.e("TalkBack: microphone not available");
				m_audioRecord.release();
				m_audioRecord = null;
				return;
			}
			m_audioRecord.startRecording();
		} catch (Exception e) {
			LogUtil.e("TalkBack: " + e.getMessage());
			m_audioRecord = null;
			return;
		}
		m_threadRecord = new ThreadRecord(m_audioRecord);
		m_threadRecord.start();
	}

	/**
	 * Stops recording and closes the talk link; the handle stays for a later play().
	 */
	public synchronized void stop() {
		if (!m_bIsPlay) {
			return;
		}
		m_bIsPlay = false;
		if (m_audioRecord != null) {
			try {
				m_audioRecord.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		if (m_threadRecord != null) {
			try {
				m_threadRecord.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_threadRecord = null;
		}
		if (m_audioRecord != null) {
			m_audioRecord.release();
			m_audioRecord = null;
		}
		if (m_s64Handle != 0) {
			NetCore.TBStopTalk(m_s64Handle);
		}
	}

	/**
	 * true while the user speaks: the microphone goes to the device. false: it is held back.
	 */
	public void setSilent(boolean bIsSilent) {
		m_bIsSilent = bIsSilent;
	}

	/**
	 * Stops if still running and closes the handle on its own thread. Afterwards every call does
	 * nothing.
	 */
	public synchronized void destroy() {
		stop();
		if (m_s64Handle != 0) {
			final long s64Handle = m_s64Handle;
			new Thread() {
				@Override
				public void run() {
					NetCore.TBCloseHandle(s64Handle);
				}
			}.start();
		}
		m_s64Handle = 0;
	}

	// 录音线程: 按下对讲时把录到的数据交给底层
	private class ThreadRecord extends Thread {
		private AudioRecord m_record;

		ThreadRecord(AudioRecord record) {
			m_record = record;
		}

		@Override
		public void run() {
			byte[] bytesFrame = new byte[FRAME_BYTES];
			long s64StartMs = System.currentTimeMillis();
			long s64TotalBytes = 0;
			while (m_bIsPlay) {
				int s32Read = m_record.read(bytesFrame, 0, bytesFrame.length);
				if (s32Read <= 0) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						break;
					}
					continue;
				}
				// A source that answers faster than real time (no real microphone) is paced to
				// 16000 bytes a second.
				s64TotalBytes += s32Read;
				long s64AheadMs = s64TotalBytes * 1000 / (SAMPLE_RATE * 2)
						- (System.currentTimeMillis() - s64StartMs);
				if (s64AheadMs > 0) {
					try {
						Thread.sleep(s64AheadMs);
					} catch (InterruptedException e) {
						break;
					}
				}
				long s64Handle = m_s64Handle;
				if (m_bIsSilent && m_bIsPlay && s64Handle != 0) {
					NetCore.TBSendAudio(s64Handle, bytesFrame, s32Read);
				}
			}
		}
	}
}
