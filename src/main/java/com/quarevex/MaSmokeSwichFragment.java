/*
 * Lets the user switch on a smoke device with a press-and-hold gesture. Pressing the control area
 * starts a countdown on a circular seek bar, driven by m_seekBarHandler and the shared counter
 * m_s32SeekBarCurrentTime. Releasing early hides the bar and cancels the countdown. Letting it run
 * out opens two confirmation dialogs in turn. Accepting both sends the control request, shows a
 * loading dialog, and m_handler closes that dialog and reports the reply.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.defense.MaFishEyeExActivity;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.CircularSeekBar;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 
 * @Description: 相应控制器的开关控制
 */
public class MaSmokeSwichFragment extends MaBaseFragment implements View.OnClickListener {

	/**
	 * Message codes for the countdown: START arms it, MORE is the repeating tick, STOP aborts it
	 * on release, and FINISH fires when the count reaches zero.
	 */
	private final int			SEEK_BAR_START			= 0x01;
	private final int			SEEK_BAR_MORE			= 0x02;
	private final int			SEEK_BAR_STOP			= 0x03;
	private final int			SEEK_BAR_FINISH			= 0x04;

	/**
	 * Progress falls by SEEK_BAR_DELAY_TIME on each tick, and ticks are SEEK_BAR_DELAY_TIME ms
	 * apart. So 1000 / 50 = 20 ticks bring it to zero, and the 21st tick, about 1050 ms after the
	 * press, sends FINISH.
	 */
	private final int			SEEK_BAR_TOTAL_TIME		= 1000;
	private final int			SEEK_BAR_DELAY_TIME		= 50;

	/**
	 * Remaining progress, shared between ticks. START resets it to the total, so an aborted
	 * countdown never carries over into the next press.
	 */
	private int					m_s32SeekBarCurrentTime	= 0;

	/**
	 * A self-rescheduling state machine: each MORE tick posts the next one. The chain ends only
	 * when STOP removes the pending tick or the count reaches zero.
	 */
	private Handler				m_seekBarHandler		= new Handler(new Handler.Callback() {

															@Override
															public boolean handleMessage(Message msg) {
																switch (msg.what) {
																case SEEK_BAR_START:
																	m_circularSeekBar.setVisibility(View.VISIBLE);
																	m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
																	m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
																	m_seekBarHandler.sendEmptyMessageDelayed(
																			SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
																	break;
																case SEEK_BAR_MORE:

																	// Trace: the 20th tick turns 50 into 0 and still
																	// posts another tick. That next tick sees 0 and
																	// sends FINISH instead.
																	if (m_s32SeekBarCurrentTime > 0) {
																		m_s32SeekBarCurrentTime = m_s32SeekBarCurrentTime
																				- SEEK_BAR_DELAY_TIME;
																		m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
																		m_seekBarHandler.sendEmptyMessageDelayed(
																				SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
																	} else {
																		m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
																	}
																	break;
																case SEEK_BAR_STOP:
																	m_circularSeekBar.setVisibility(View.INVISIBLE);
																	// Removing pending MORE messages breaks the tick
																	// chain, so a release before time runs out never
																	// reaches FINISH or the dialog.
																	m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
																	break;
																case SEEK_BAR_FINISH:
																	m_circularSeekBar.setVisibility(View.INVISIBLE);
																	// A full hold opens only the first of two
																	// confirmations. Nothing is sent until both are
																	// accepted.
																	confirmDialog();
																	break;
																default:
																	break;
																}
																return false;
															}
														});

	private MaFishEyeExActivity	m_fishEyeActivity;

	private LinearLayout		m_llCtrl;
	private CircularSeekBar		m_circularSeekBar;

	private LoadingDialog		m_loadingDialog;

	public static MaSmokeSwichFragment newInstance() {
		MaSmokeSwichFragment maSmokeSwichFragment = new MaSmokeSwichFragment();
		return maSmokeSwichFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_fishEyeActivity = (MaFishEyeExActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_ma_smoke_swich, container, false);
		m_llCtrl = (LinearLayout) ViewUtil.setViewListener(view, R.id.ll_ctrl, this);
		m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
		m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);
		m_loadingDialog = new LoadingDialog(m_fishEyeActivity);
		m_llCtrl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press starts the countdown only when the host activity allows smoke
					// control. Otherwise it shows a tip and no countdown runs.
					if (m_fishEyeActivity.isCtrlSmokeSwich()) {
						m_circularSeekBar.setVisibility(View.GONE);
						m_seekBarHandler.sendEmptyMessage(SEEK_BAR_START);
					}else{
						ToastUtil.showTips("烟雾器");
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Release and cancel are treated the same: either one aborts a countdown in
					// progress.
					if (m_fishEyeActivity.isCtrlSmokeSwich()) {
						m_seekBarHandler.sendEmptyMessage(SEEK_BAR_STOP);
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the view's own touch handling.
				return false;
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
	}

	// 提示
	private void confirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_fishEyeActivity);
		builder.setMessage("是否打开烟雾器?");
		builder.setTitle(R.string.all_tips);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32Which) {
				showCtrlDialog();
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int s32Which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private void showCtrlDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_fishEyeActivity);
		builder.setMessage(R.string.setting_smoke_switch_open_sure);
		builder.setTitle(R.string.all_tips);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32Which) {

				// GSM devices use NetManage's smoke call, whose reply arrives as MSG_SMOKE_CTRL.
				// Other devices get an XML CtrlDev request, answered as MSG_XML. Both replies
				// reach m_handler.
				if (m_fishEyeActivity.isGSM()) {
					NetManage.getSingleton().reqCtrlSmoke(m_handler, m_fishEyeActivity.getDevNo(), 1);
				} else {
					reqCtrlSmokeSwich(m_fishEyeActivity.getDevNo());
				}
				// This toast appears as soon as the request is issued, before any reply. The
				// loading dialog stays up until m_handler cancels it.
				ToastUtil.showTips(R.string.all_send_success);
				m_loadingDialog.show();
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int s32Which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Receives replies for both request paths. Each handled reply cancels the loading dialog
	 * opened in showCtrlDialog.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			int s32Cmd = message.what;
			if (s32Cmd == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) message.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the reply type. The dialog is cancelled for any XML reply,
				// but only a CtrlDev reply produces the result toast.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				m_loadingDialog.cancel();

				if ("CtrlDev".equals(lastLabel)) {
					XmlDevice.showXmlResultToastTips(document);
				} else {
					LogUtil.d("lastLabel=" + lastLabel);
				}
			} else if (s32Cmd == NetManage.MSG_SMOKE_CTRL) {
				m_loadingDialog.cancel();
				// For the GSM path, arg1 carries the result: 0 means success and any other value
				// means failure.
				if (message.arg1 == 0) {
					ToastUtil.showTips(R.string.all_ctrl_success);
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			} else {
				LogUtil.d("message.what=" + s32Cmd);
			}
			return false;
		}
	});

	@Override
	public void onDestroy() {
		// Clears pending countdown messages so that a queued FINISH cannot open a dialog on a
		// destroyed fragment.
		m_seekBarHandler.removeCallbacksAndMessages(null);
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Builds a CtrlDev request under "Home" for the host's device ID. OnOffStatus 1 asks for on,
	 * and Index is 0. The request is sent through reqTap, with m_handler receiving the MSG_XML
	 * reply.
	 */
	private void reqCtrlSmokeSwich(int s32DevNo) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
		editMapLabel.put("OnOffStatus", XmlDevice.setS32Value(1));
		editMapLabel.put("Index", XmlDevice.setS32Value(0));
		byte[] bytesXml = XmlDevice.setSimplePara(m_fishEyeActivity.getDevId(), "Home", "CtrlDev", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
}
