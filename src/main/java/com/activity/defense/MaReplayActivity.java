/*
 * Lets the user replay a device's video for a chosen day and channel. On creation it sends a
 * GetDevRdDateTimeInfo request for today through NetManage. m_handler passes the reply to
 * processGetTimePlay, which fills the shared StructReplayTimeLine and hands it to the time bar.
 * The RealView is built in onResume and torn down in onStop, so the view, play state and time bar
 * are reset on every stop, and the wake lock follows the same pair of callbacks. The calendar
 * dialog repeats the request for a new date and channel, and the buttons toggle play, audio and
 * the time bar scale.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.struct.StructReplayTimeLine;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;
import com.view.RealView;
import com.view.TimeBarScaleView;
import com.view.calendarview.CalendarDialog;
import com.view.calendarview.doim.CustomDate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MaReplayActivity extends MaBaseActivity {
    /**
     * Used as the wake lock tag, so it carries the runtime class name.
     */
    private final String TAG = "SmartSystem_" + this.getClass().getSimpleName();

    private RealView m_realView;
    private TimeBarScaleView m_timeBarView;
    /**
     * Timeline for the selected day; it is replaced on each date change and filled later by
     * processGetTimePlay when the reply arrives.
     */
    private StructReplayTimeLine m_stReplayTimeLine;

    private LinearLayout m_layoutVideo;
    private LinearLayout m_layoutCtrl;
    private ImageView m_ivMore;
    private TextView m_tvSelectCh;
    private int m_s32ChSelect;// 设备选中的通道号（0开始）
    private int m_s32DevChs;
    private Button m_btnScale;
    private Button m_btnCtrl;
    private Button m_btnAudio;

    private int m_s32Year;
    private int m_s32Month;
    private int m_s32Day;
    /**
     * Sent as RecordType in every request and passed to the time bar; no code here assigns it, so
     * it keeps the default 0.
     */
    private int m_s32Type;
    private String m_strDevId;
    /**
     * Request parameter map reused for every request; the calendar callback clears it before
     * refilling it.
     */
    private HashMap<String, String> m_hmEditLabel;

    private LoadingDialog m_dialogWait;
    private PowerManager.WakeLock m_wakeLock;

    /**
     * Play state behind the control button icon; destroyVideoView sets it back to false.
     */
    private boolean m_bIsPlay;
    /**
     * Guards createVideoView so repeated onResume calls add only one RealView until
     * destroyVideoView clears the flag.
     */
    private boolean m_bIsVideoViewCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ma_replay);

        setBackButton();
        setTitle(R.string.vedio_video_replay);

        m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
        m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
        m_ivMore = (ImageView) findViewById(R.id.iv_more);
        m_tvSelectCh = (TextView) findViewById(R.id.tv_select_ch);
        m_ivMore.setVisibility(View.VISIBLE);
        m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.select_time));
        m_ivMore.setOnClickListener(m_onClickListener);

        m_hmEditLabel = new HashMap<String, String>();
        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        // Defaults to 0 when the extra is missing; it is only passed to CalendarDialog.
        m_s32DevChs = it.getIntExtra("IT_DEV_CH", 0);


        m_btnScale = ButtonUtil.setButtonListenerEx(this, R.id.btn_shot, m_onClickListener);
        m_btnCtrl = ButtonUtil.setButtonListenerEx(this, R.id.btn_ctrl, m_onClickListener);
        m_btnAudio = ButtonUtil.setButtonListenerEx(this, R.id.btn_audio, m_onClickListener);
        m_timeBarView = (TimeBarScaleView) findViewById(R.id.tbv_time);

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        Calendar c = Calendar.getInstance();
        m_s32Year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2 and the request carries 3.
        m_s32Month = c.get(Calendar.MONTH) + 1;
        m_s32Day = c.get(Calendar.DAY_OF_MONTH);
        m_hmEditLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // m_s32ChSelect is still 0 here, so the first request is for the first channel, labelled
        // CH1 below.
        m_hmEditLabel.put("Channel", XmlDevice.setS32Value(m_s32ChSelect));
        m_hmEditLabel.put("Year", XmlDevice.setS32Value(m_s32Year));
        m_hmEditLabel.put("Month", XmlDevice.setS32Value(m_s32Month));
        m_hmEditLabel.put("Day", XmlDevice.setS32Value(m_s32Day));
        m_hmEditLabel.put("RecordType", XmlDevice.setS32Value(m_s32Type));
        byte[] byData = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel, null);
        // The reply comes back as a NetManage.MSG_XML message on m_handler; until then the time
        // bar only has the date set.
        NetManage.getSingleton().reqTap(m_handler, byData, 3875);

        // Assigned after the request is sent; the reply is handled on the main thread only after
        // onCreate returns, so processGetTimePlay finds this object.
        m_stReplayTimeLine = new StructReplayTimeLine();
        m_stReplayTimeLine.setYear(m_s32Year);
        m_stReplayTimeLine.setMon(m_s32Month);
        m_stReplayTimeLine.setDay(m_s32Day);

        m_timeBarView.setInfo(m_strDevId, m_s32ChSelect, m_s32Type);
        m_timeBarView.setVideoTime(m_stReplayTimeLine);
        // Channels are stored 0-based and shown 1-based, so channel 0 is labelled CH1.
        m_tvSelectCh.setText(":  CH" + (m_s32ChSelect + 1));

        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but held only between onResume and onStop.
        m_wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);

        // On a video view change reported by the time bar, open audio is closed, and the icon
        // changes only if closing succeeded.
        m_timeBarView.setChangeVideoViewListener(new TimeBarScaleView.OnChangeVideoView() {
            @Override
            public void changeVideoView() {
                LogUtil.d("changeVideoView=" + m_realView.isAudio() );
                if (m_realView.isAudio()) {
                    if (m_realView.closeAudio()) {
                        m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
                    }
                }

            }
        });
    }

    /**
     * Toggles playback through the time bar; stopping closes audio first so the audio icon does
     * not stay in the open state after playback stops.
     */
    private void ctrlReplay() {
        if (m_bIsPlay) {
            if (m_realView.isAudio()) {
                if (m_realView.closeAudio()) {
                    m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
                }
            }
            m_timeBarView.stop();
            m_bIsPlay = false;
            m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
        } else {
            m_timeBarView.play();
            m_bIsPlay = true;
            m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);
        }
    }

    /**
     * The icon changes only when openAudio or closeAudio returns true, so a failed call leaves the
     * icon as it was.
     */
    private void ctrlAudio() {
        if (!m_realView.isAudio()) {
            if (m_realView.openAudio()) {
                m_btnAudio.setBackgroundResource(R.drawable.replay_open_audio);
            }
        } else {
            if (m_realView.closeAudio()) {
                m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
            }
        }
    }

    /**
     * 弹出时间选择框
     */
    private void createCalendarDialog() {
        final CalendarDialog calendar = new CalendarDialog(this, m_s32DevChs);
        calendar.setCanceledOnTouchOutside(false);
        calendar.setOnCallBackListener(new CalendarDialog.onCallBackListener() {

            @Override
            public void onPositiveButton(CustomDate date, int s32ChSelect) {
                // With a null date nothing is changed and no request is sent.
                if (date != null) {
                    m_s32ChSelect = s32ChSelect;
                    m_tvSelectCh.setText(":  CH" + (m_s32ChSelect + 1));
                    // Same keys as in onCreate, but channel and date now come from the dialog.
                    m_hmEditLabel.clear();
                    m_hmEditLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
                    m_hmEditLabel.put("Channel", XmlDevice.setS32Value(m_s32ChSelect));
                    m_hmEditLabel.put("Year", XmlDevice.setS32Value(date.getYear()));
                    m_hmEditLabel.put("Month", XmlDevice.setS32Value(date.getMonth()));
                    m_hmEditLabel.put("Day", XmlDevice.setS32Value(date.getDay()));
                    m_hmEditLabel.put("RecordType", XmlDevice.setS32Value(m_s32Type));
                    byte[] byData = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel, null);
                    NetManage.getSingleton().reqTap(m_handler, byData, 3875);
                    // A fresh timeline replaces the old one, so segments added for the previous
                    // date do not stay in it; the reply to the request above fills this new
                    // object.
                    m_stReplayTimeLine = new StructReplayTimeLine();
                    m_stReplayTimeLine.setYear(date.getYear());
                    m_stReplayTimeLine.setMon(date.getMonth());
                    m_stReplayTimeLine.setDay(date.getDay());
                    m_timeBarView.setInfo(m_strDevId, m_s32ChSelect, m_s32Type);
                    m_timeBarView.setVideoTime(m_stReplayTimeLine);
                    // If playback was running it is stopped and restarted one second later on the
                    // main thread, now against the new date and channel; m_bIsPlay stays true
                    // throughout.
                    if (m_bIsPlay) {
                        m_timeBarView.stop();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                m_timeBarView.play();
                            }
                        }, 1000);
                    }
                }
            }
        });
        calendar.show();
    }

    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_more:
                    createCalendarDialog();
                    break;

                // The scale button passes itself to the time bar, which chooses the new scale
                // unit.
                case R.id.btn_shot:
                    if (m_timeBarView != null) {
                        m_timeBarView.setScaleUnit(v);
                    }
                    break;
                case R.id.btn_ctrl:
                    ctrlReplay();
                    break;
                case R.id.btn_audio:
                    ctrlAudio();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
        // Only the first back press acts: replay stops and the activity finishes. Returning false
        // without calling super skips the default key handling for every key.
        if (s32KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_realView != null)
                m_realView.stopReplay();
            this.finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume; the created flag keeps a second view from being added.
        createVideoView();
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    private void createVideoView() {
        if (!m_bIsVideoViewCreated) {
            m_realView = new RealView(this);
            m_realView.setShowProgressBar(false);
            m_realView.setShowBorder(false);
            m_realView.setOnClick(new RealView.ICallBack() {
                @Override
                public void onClickView(int s32What, int s32Num) {
                    switch (s32What) {
                        // Callback codes 0 and 1 both toggle playback; any other code is ignored.
                        case 0:
                        case 1:
                            ctrlReplay();
                            break;
                    }
                }
            }, m_s32ChSelect);
            StructNetInfo stNetInfo = new StructNetInfo();
            // Server address and port come from MaApplication, and the device id is added for
            // replay.
            stNetInfo.setDomain(MaApplication.getRegAddress());
            stNetInfo.setPort(MaApplication.getRegPort());

            /* 用于回放模式 */
            stNetInfo.setId(m_strDevId);
            m_realView.setNetInfo(stNetInfo);

            // The time bar gets the view before it is attached, so its later play and stop calls
            // go to this RealView.
            m_timeBarView.setVideoView(m_realView);
            m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            m_bIsVideoViewCreated = true;
        }
    }

    /**
     * Stops a running replay, detaches and destroys the view, and resets the play button, the time
     * bar and the created flag, so the next onResume builds a new view in the stopped state.
     */
    private void destroyVideoView() {
        if (m_realView != null) {
            if (m_realView.isPlay()) {
                m_realView.stopReplay();
            }
        }
        if (m_layoutVideo.getChildCount() > 0) {
            m_layoutVideo.removeView(m_realView);
        }
        if (m_realView != null) {
            m_realView.destroy();
            m_realView = null;
            m_bIsPlay = false;
            m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
        }
        m_timeBarView.reset();
        m_bIsVideoViewCreated = false;
    }

    @Override
    protected void onStop() {
        destroyVideoView();

        // Released here to match the acquire in onResume.
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the control bar; any other orientation shows it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_layoutCtrl.setVisibility(View.GONE);
        } else {
            m_layoutCtrl.setVisibility(View.VISIBLE);
        }

        super.onConfigurationChanged(newConfig);
    }

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NetManage.MSG_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] strArray = stDocument.getArrayLabels();
                    // The last label names the reply's command; only GetDevRdDateTimeInfo replies
                    // are handled and any other is ignored.
                    String strMsg = strArray[strArray.length - 1];
                    if (strMsg.equals("GetDevRdDateTimeInfo")) {
                        if (m_dialogWait != null && m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        processGetTimePlay(stDocument);
                    }
                    break;
            }
        }
    };

    @SuppressWarnings("unchecked")
    private void processGetTimePlay(StructDocument stDocument) {
        // Date fields from the reply overwrite the timeline date, then each Ln entry adds one
        // start/end pair, so a reply with two entries adds two segments.
        HashMap<String, Object> hmData = XmlDevice.parseLnList(stDocument.getDocument(), stDocument.getArrayLabels());
        m_stReplayTimeLine.setYear(XmlDevice.getS32Value((String) hmData.get("Year")));
        m_stReplayTimeLine.setMon(XmlDevice.getS32Value((String) hmData.get("Month")));
        m_stReplayTimeLine.setDay(XmlDevice.getS32Value((String) hmData.get("Day")));
        List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>) hmData.get("Ln");
        for (int i = 0; i < listHm.size(); i++) {
            int s32StartTime = XmlDevice.getS32Value((String) listHm.get(i).get("StartTime"));
            int s32EndTime = XmlDevice.getS32Value((String) listHm.get(i).get("EndTime"));
            m_stReplayTimeLine.addReplayTimeLine(s32StartTime, s32EndTime);
        }
        // With no segments the time bar is reset instead of being given the timeline.
        if (m_stReplayTimeLine.getListTime().size() > 0) {
            m_timeBarView.setVideoTime(m_stReplayTimeLine);
        } else {
            m_timeBarView.reset();
        }
        // Device, channel and type are set again after the timeline so the time bar uses the
        // current selection.
        m_timeBarView.setInfo(m_strDevId, m_s32ChSelect, m_s32Type);
    }
}
