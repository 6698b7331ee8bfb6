/*
 * Scans a QR code and, depending on the ACTIVITY_CLASS extra, turns its JSON text into either a
 * device to register or a peripheral id that is returned to the caller. onResume and the surface
 * callbacks open the camera and create the CaptureActivityHandler, which hands each decoded result
 * to handleDecode. For a device, the user confirms in a dialog and verifyInput sends an AddNewDev
 * request. On success, m_netHandler requests GetDevList, stores the list and finishes. onPause
 * stops and drops the handler before closing the camera driver, so each resume starts a fresh
 * decoding session.
 */
package com.activity.defense;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.LoadingDialog;
import com.view.ScanResultDeviceDialog;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZXing解码界面,主要是调用ZXing二维码识别功能
 */
public class MaCaptureActivity extends MaBaseActivity implements
		SurfaceHolder.Callback {
	/**
	 * Also used as the wake lock tag in onResume.
	 */
	private final String TAG = "SmartSystem_" + getClass().getSimpleName();
	
	/**
	 * Intent extra key whose int value selects how handleDecode treats a result.
	 */
	public static final String ACTIVITY_CLASS = "ACTIVITY_CLASS";
	
	public static final int ACTIVITY_ADD_DEVICE = 1;						// 上一个界面为全屏扫码的activity
	public static final int ACTIVITY_ADD_PERIPHERAL_DEVICE = 2;				// 上一个界面为扫描添加外设的activity

	// 这是预览界面
	private ViewfinderView m_viewfinderView;
	/**
	 * Created by initCamera and set to null in onPause, so it is null whenever no camera session
	 * is open.
	 */
	private CaptureActivityHandler m_handler;
	// 向扫描界面添加控件布局的控件
	private RelativeLayout m_layoutCamera;
	// 加载数据框
	private LoadingDialog m_dialogWait;
	// 字符编码格式
	private String m_strCharacterSet;
	// 扫描结果确认dialog
	private Dialog m_sureDialog;

	/**
	 * Notified on every decode and shut down in onDestroy.
	 */
	private InactivityTimer m_inactivityTimer;
	// 音频播放句柄
	private MediaPlayer m_mediaPlayer;
	// 解码格式集合
	private Vector<BarcodeFormat> m_vecDecodeFormats;

	private SurfaceView m_surfaceView;

	/**
	 * True between surfaceCreated and surfaceDestroyed, which lets onResume open the camera at
	 * once instead of waiting for the callback.
	 */
	private boolean m_bIshasSurface;

	/**
	 * Cleared when the ringer is not in normal mode; both initBeepSound and
	 * playBeepSoundAndVibrate check it.
	 */
	private boolean m_bIsplayBeep;

	private boolean m_bIsVibrate;
	
	/**
	 * Set in onResume; onPause closes the camera driver only when it is set.
	 */
	private boolean m_bIsOk;

	private PowerManager.WakeLock m_wakeLock;
	/**
	 * Read once at creation; the values 8 and 9 select the ReqType sent by verifyInput.
	 */
	private int m_s32UserType;
	private int m_s32ActivityType;
	
	/**
	 * Captured at creation and sent as ReqMark in the GetDevList request that follows a successful
	 * add.
	 */
	private int m_s32ReqMarkMain;

	private ImageView m_ivMore;
	// 设备号
	private String m_strDevId;
	// 设备类型
	private long m_s64DevType;
	// 判断是否有设备类型
	private boolean m_bIsHaveDevType;

	/**
	 * 振动时间长度，单位毫秒
	 */
	public static final long VIBRATE_DURATION = 200L;
	/**
	 * Used for both the left and right channels, on MediaPlayer's 0 to 1 scale.
	 */
	private static final float BEEP_VOLUME = 0.10f;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		//禁止屏幕休眠
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
		setContentView(R.layout.activity_ma_capture);
		setTitle(R.string.title_add_device);
		
		m_s32ReqMarkMain = MaApplication.getMarkMain();
        m_layoutCamera = (RelativeLayout) findViewById(R.id.layout_camera);


		ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);

		m_bIshasSurface = false;
		m_bIsOk = false;
		// 初始化相机
		CameraManager.init(getApplication());
		m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		m_surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		m_inactivityTimer = new InactivityTimer(this);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
        m_s32UserType = MaApplication.getUserType();
		// Defaults to 0 when the extra is absent, which sends every scan to the error branch of
		// handleDecode.
		m_s32ActivityType = getIntent().getIntExtra(ACTIVITY_CLASS, 0);
	}
	
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				// Closing with RESULT_CANCELED tells the caller that nothing was scanned.
				MaCaptureActivity.this.setResult(RESULT_CANCELED);
				MaCaptureActivity.this.finish();
				break;
			// The negative button of the confirmation dialog submits the scanned device. The wait
			// dialog stays up until m_netHandler gets the reply and dismisses it.
			case R.id.btn_negative:
				m_sureDialog.cancel();
				m_dialogWait.show();
				verifyInput();
				break;
			// The positive button discards the scanned id and resumes decoding with the current
			// handler.
			case R.id.btn_positive:
				m_handler.restartPreviewAndDecode();
				m_sureDialog.cancel();
				break;
			}
		}
	};

    /**
     * Builds an AddNewDev XML request from the last scanned id and sends it, and the reply arrives
     * in m_netHandler. The same id is sent as DevId, Psw and Alias.
     */
    private void verifyInput() {
   	 	HashMap<String, String> editMapLabel = new HashMap<String, String>();
   	 	editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
   	 	editMapLabel.put("DevOwnerId", XmlDevice.setStrValue(MaApplication.getAccount()));
   	 	// For any user type other than 8 or 9, no ReqType entry is added at all.
   	 	if(m_s32UserType == 8){  //添加设备到主账户
   	 		editMapLabel.put("ReqType", XmlDevice.setS32Value(3));
   	 	}else if(m_s32UserType == 9){  //添加设备到子账户
   	 		editMapLabel.put("ReqType", XmlDevice.setS32Value(2));
   	 	}
   	 	editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Psw", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Alias", XmlDevice.setStrValue(m_strDevId));
        // DevType is sent only when the scanned code carried a numeric T field.
        if(m_bIsHaveDevType)
            editMapLabel.put("DevType", XmlDevice.setS64Value(m_s64DevType));
   	 	byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AddNewDev", 
   			 			editMapLabel, R.array.AddNewDev);
   	 	NetManage.getSingleton().reqTap(m_netHandler, bytesXml, 242);
   }

	@Override
	protected void onResume() {
		super.onResume();

		// A new wake lock is created on every resume and released in onPause, which keeps the
		// screen bright while scanning.
		m_wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.ON_AFTER_RELEASE |PowerManager.SCREEN_BRIGHT_WAKE_LOCK,TAG);
		if(m_wakeLock != null && !m_wakeLock.isHeld())
			m_wakeLock.acquire();

		SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
		// If the surface survived the pause, the camera is opened now. Otherwise surfaceCreated
		// opens it once the new surface exists.
		if (m_bIshasSurface) {
			// 照相机的初始化操作
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		m_bIsplayBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// 是否为静音模式
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			m_bIsplayBeep = false;
		}
		// The player is created only once, so later resumes reuse it.
		initBeepSound();
		m_bIsVibrate = true;
		m_bIsOk = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the driver closes, so that initCamera builds a
		// new one after the driver is reopened.
		if (m_handler != null) {
			m_handler.quitSynchronously();
			m_handler = null;
		}
		if(m_bIsOk){
			CameraManager.get().closeDriver();
		}
		if(m_wakeLock != null && m_wakeLock.isHeld())
			m_wakeLock.release();

	}

	@Override
	protected void onDestroy() {
		m_inactivityTimer.shutdown();
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 扫描二维码是实现在子线程中然后利用handleDecode 接口回调传递扫描结果。
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Each decode counts as activity for the inactivity timer.
		m_inactivityTimer.onActivity();
		Intent intent = new Intent();
		playBeepSoundAndVibrate();
		JSONObject jsonObj;
		String resultString = result.getText();
		LogUtil.d("resultString = " + resultString);
		switch (m_s32ActivityType) {
		case ACTIVITY_ADD_DEVICE:
			try {
				// First format: "D" holds the id, and an optional "T" holds a decimal type code.
				jsonObj = new JSONObject(resultString);
				m_strDevId = jsonObj.getString("D");
				try {
					int s32DevType = Integer.parseInt(jsonObj.getString("T"));
					// The type code is shifted left by 24 bits, so T "5" gives 5 << 24 = 83886080.
					// A missing or non-numeric T only clears m_bIsHaveDevType and still shows the
					// dialog.
					m_s64DevType = (long) s32DevType << 24;
					m_bIsHaveDevType = true;
				} catch (Exception e) {
					e.printStackTrace();
					m_bIsHaveDevType = false;
				}
				showSureDialog();
			} catch (Exception e) {
				e.printStackTrace();
				// Fallback format, used when the text is not JSON or has no "D" key: the id is
				// read from "DevID". If that also fails, an error toast is shown and the screen
				// closes.
				try {
					jsonObj = new JSONObject(resultString);
					m_strDevId = jsonObj.getString("DevID");
					showSureDialog();
				} catch (Exception e1) {
					e1.printStackTrace();
					ToastUtil.showTips(R.string.add_device_code_error);
					MaCaptureActivity.this.finish();
				}
			}
			break;
		case ACTIVITY_ADD_PERIPHERAL_DEVICE:
			try {
				jsonObj = new JSONObject(resultString);
				// Peripheral scans return the WlId string to the caller with RESULT_OK, with no
				// confirmation and no network request.
				intent.putExtra("WlId", jsonObj.getString("WlId"));
				setResult(RESULT_OK, intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showTips(R.string.add_device_code_error);
				MaCaptureActivity.this.finish();
			}
			break;
		// Reached when ACTIVITY_CLASS was missing or had an unknown value.
		default:
			ToastUtil.showTips(R.string.add_device_code_error);
			MaCaptureActivity.this.finish();
			break;
		}
	}

	/**
	 * 这个方法主要是打开照相机，对传入的surfaceHolder进行初始化操作，控件监控相机的初始化结果。
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {// 打开照相机
			// The camera layout is passed to the camera manager along with the preview surface.
			CameraManager.get().openDriver(surfaceHolder, m_layoutCamera);
		} catch (IOException ioe) {
			// 打开相机失败
			ioe.printStackTrace();
			// An I/O failure returns before the handler is created, so no decoding starts and no
			// message is shown.
			return;
		} catch (RuntimeException e) {
			// Any other runtime failure while opening is treated as a permission problem. The
			// preview turns black and a dialog explains, and both of its buttons only dismiss it.
			e.printStackTrace();
			m_surfaceView.setBackgroundResource(R.color.black);
			m_viewfinderView.setBackgroundResource(R.color.black);
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.capture_camera_permissions_prompt);
			builder.setMessage(R.string.capture_all_permissions_prompt_content);
			builder.setNegativeButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton(R.string.all_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.create().show();
			return;
		}

		// The handler is created only when none exists. Because onPause clears it, each reopened
		// camera gets a new one.
		if (m_handler == null) {
			m_handler = new CaptureActivityHandler(this, m_vecDecodeFormats,
					m_strCharacterSet);
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes sure the camera is opened only once per surface lifetime.
		if (!m_bIshasSurface) {
			m_bIshasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume waits for a new surface rather than using a destroyed
		// one.
		m_bIshasSurface = false;
	}
	/**
	 * 这个方法是对外提供一个只读的ViewfinderView，所以一般调用这个来进行扫描页面的绘制。
	 * 
	 * @return
	 */
	public ViewfinderView getViewfinderView() {
		return m_viewfinderView;
	}

	/**
	 * @return 返回扫描后处理代码的handler。
	 */
	public Handler getHandler() {
		// Returns null before the camera has opened and after onPause.
		return m_handler;
	}
	/**
	 * 这个方法主要是对绘制的扫描界面的回调。
	 */
	public void drawViewfinder() {
		if (m_viewfinderView != null) {
			m_viewfinderView.drawViewfinder();
		}
	}

	private void initBeepSound() {
		// Skipped in silent or vibrate mode, so no player exists then and a decode only vibrates.
		if (m_bIsplayBeep && m_mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				// The offset and length select the beep within the raw resource's file descriptor.
				m_mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				m_mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the player is left null, so playBeepSoundAndVibrate only vibrates.
				m_mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (m_bIsplayBeep && m_mediaPlayer != null) {
			m_mediaPlayer.start();
		}
		if (m_bIsVibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// The 200 ms vibration runs on every decode, whatever the ringer mode.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	
	public void showCameraDialog() {  //摄像头无法打开弹出的dialog
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		dialogBuilder.setTitle(R.string.all_tips);
		dialogBuilder.setMessage(getString(R.string.capture_capture_scan_tips_dialog));
		dialogBuilder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}

	public void showSureDialog() {
		ScanResultDeviceDialog.Builder dialogBuilder = new ScanResultDeviceDialog.Builder(
				this);
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogAdd = factory.inflate(R.layout.dialog_scan_result_device,
				(ViewGroup) null);
		final TextView tvDid = (TextView) dialogAdd.findViewById(R.id.tv_deviceId);
		ButtonUtil.setButtonListener(dialogAdd, R.id.btn_positive, m_onClickListener);
		ButtonUtil.setButtonListener(dialogAdd, R.id.btn_negative, m_onClickListener);
		tvDid.setText(m_strDevId);
		dialogBuilder.setContentView(dialogAdd);
		// Kept in a field so that the button cases in m_onClickListener can cancel it.
		m_sureDialog = dialogBuilder.create();
		m_sureDialog.show();
	}

	public void showWrongDialog() {
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.capture_scan_wrong));
		dialogBuilder.setMessage(getString(R.string.capture_scan_wrong_tips));
		dialogBuilder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the error resumes decoding.
						m_handler.restartPreviewAndDecode();
						dialog.cancel();
					}
				});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	private Handler m_netHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case NetManage.MSG_XML:
					String[] arrayStr;
					m_dialogWait.dismiss();
					StructDocument stDocument = (StructDocument)msg.obj;
					arrayStr = stDocument.getArrayLabels();
					// The last label of the reply names the command it answers.
					String strLabel = arrayStr[arrayStr.length - 1];
					if(strLabel.equals("AddNewDev")){
						HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
						String strErr = XmlDevice.getStrValue(hmData.get("Err"));
						// An Err of "00" leads to a device list refresh, and the screen closes
						// only after that reply arrives. Any other code resumes scanning if a
						// handler exists. Both paths show the text for the code.
						if(strErr.equals("00")){
							reqUpdateDeviceList();
						} else if (m_handler != null) {
							m_handler.restartPreviewAndDecode();
						}
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
					} else if(strLabel.equals("GetDevList")){
						HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(stDocument.getDocument(), stDocument.getArrayLabels());
						int s32Total = XmlDevice.changeStrToS32((String)hmData.get("Total"));
						List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>)hmData.get("Ln");
						// The list is stored in the application and the database only when its
						// size equals Total. The activity finishes either way.
						if(listMap.size() == s32Total){
							MaApplication.setMainDevList(listMap);
	                		MaDataBase dataBase = new MaDataBase(MaCaptureActivity.this);
	                		dataBase.insertDeviceInfo(listMap);
						}
	                	MaCaptureActivity.this.finish();
					}
					break;
				default:
					break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * Called after a successful AddNewDev, using the request mark captured at creation.
	 */
	public void reqUpdateDeviceList() {
		regGetDevList(m_s32ReqMarkMain);
	}

    /**
     * Sends a GetDevList request for the current account and the given mark; the GetDevList branch
     * of m_netHandler handles the reply.
     */
    public void regGetDevList(int s32ReqMark) {
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList",
                editMapLabel, R.array.GetDevList);
        NetManage.getSingleton().reqTap(m_netHandler, bytesXml, 8);
    }
}
