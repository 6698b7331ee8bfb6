/*
 * Plays back one day of recorded video from a fish-eye device, with a time bar to move through it.
 * In onCreate it sends a GetDevRdDateTimeInfo request for today. m_handler turns the reply into
 * recording intervals in a StructReplayTimeLine, which the time bar draws. Picking a date in the
 * calendar dialog sends the same request for that day. The FishView that shows the stream is built
 * in onResume, handed to the time bar and torn down in onStop. m_bIsPlay and m_bIsOpenAudio track
 * the player state and pick the button icons, and every path that stops playback also closes
 * audio.
 */
package com.activity.defense;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.struct.StructReplayTimeLine;
import com.util.ButtonUtil;
import com.util.SharedPreferencesUtil;
import com.util.XmlDevice;
import com.view.FishEyeTimeBarScaleView;
import com.view.FishView;
import com.view.LoadingDialog;
import com.view.calendarview.CalendarDialog;
import com.view.calendarview.doim.CustomDate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaFishEyeReplayActivity extends MaBaseActivity {
    /**
     * Also used as the wake lock tag.
     */
    private final String TAG = MaApplication.getAppPackageName() + "_" + getClass().getSimpleName();
    private String m_strDevId;
    /**
     * Sent as RecordType in every request and passed to the time bar's setInfo.
     */
    private int m_s32Type;
    /**
     * True between a play and a stop through ctrlReplay; destroyVideoView clears it.
     */
    private boolean m_bIsPlay;
    /**
     * Keeps createVideoView from adding a second FishView when onResume runs again without an
     * onStop in between.
     */
    private boolean m_bIsVideoViewCreated;
    private boolean m_bIsOpenAudio;

    private LoadingDialog m_dialogWait;
    /**
     * Request parameters reused for each query; the calendar path clears it before refilling it.
     */
    private HashMap<String, String> m_hmEditLabel;
    private int m_s32Year;
    private int m_s32Month;
    private int m_s32Day;

    /**
     * Replaced with a new object for each chosen date, because the handler appends intervals to
     * whatever object this field holds.
     */
    private StructReplayTimeLine m_stReplayTimeLine; //回放录像的时间轴数据 录像回放结构体

    private LinearLayout m_layoutTitleBar;
    private LinearLayout m_layoutVideo;
    private LinearLayout m_layoutCtrl;

    private FrameLayout m_flVideo;

    private ImageView m_ivMore;
    private Button m_btnScale;
    private Button m_btnCtrl;
    private Button m_btnAudio;

    private FishView m_fishView;
    private FishEyeTimeBarScaleView m_timeBarView;
    /**
     * Created in onCreate, acquired in onResume and released in onStop.
     */
    private PowerManager.WakeLock m_wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ma_fish_eye_replay);

        setBackButton();
        setTitle(R.string.vedio_video_replay);

        m_layoutTitleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
        m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);

        m_flVideo = (FrameLayout) findViewById(R.id.fl_video);

        m_ivMore = (ImageView) findViewById(R.id.iv_more);
        m_ivMore.setVisibility(View.VISIBLE);
        m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.select_time));
        m_ivMore.setOnClickListener(m_onClickListener);

        m_hmEditLabel = new HashMap<>();
        // Null if the intent lacks the "IT_DEV_ID" extra.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_btnScale = ButtonUtil.setButtonListenerEx(MaFishEyeReplayActivity.this, R.id.btn_shot, m_onClickListener);
        m_btnCtrl = ButtonUtil.setButtonListenerEx(MaFishEyeReplayActivity.this, R.id.btn_ctrl, m_onClickListener);
        m_btnAudio = ButtonUtil.setButtonListenerEx(MaFishEyeReplayActivity.this, R.id.btn_audio, m_onClickListener);

        m_timeBarView = (FishEyeTimeBarScaleView) findViewById(R.id.tbv_time);

        m_dialogWait = new LoadingDialog(this);

        Calendar ca = Calendar.getInstance();
        m_s32Year = ca.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so the +1 makes January 1, the form used by the request
        // and the time line.
        m_s32Month = ca.get(Calendar.MONTH) + 1;
        m_s32Day = ca.get(Calendar.DAY_OF_MONTH);
        m_hmEditLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        m_hmEditLabel.put("Channel", XmlDevice.setS32Value(0));
        m_hmEditLabel.put("Year", XmlDevice.setS32Value(m_s32Year));
        m_hmEditLabel.put("Month", XmlDevice.setS32Value(m_s32Month));
        m_hmEditLabel.put("Day", XmlDevice.setS32Value(m_s32Day));
        m_hmEditLabel.put("RecordType", XmlDevice.setS32Value(m_s32Type));
        byte[] data = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel);
        // The reply comes back to m_handler as an XML message whose last label is
        // GetDevRdDateTimeInfo.
        NetManage.getSingleton().reqTap(m_handler, data, 0x0F23);

        // m_handler runs on the main thread, so this object is in place before the reply can be
        // handled.
        m_stReplayTimeLine = new StructReplayTimeLine();
        m_stReplayTimeLine.setYear(m_s32Year);
        m_stReplayTimeLine.setMon(m_s32Month);
        m_stReplayTimeLine.setDay(m_s32Day);
        m_timeBarView.setInfo(m_strDevId, 0, m_s32Type); //0是主码流
        m_timeBarView.setVideoTime(m_stReplayTimeLine);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);

        // The time bar calls this when it switches video views; audio is closed so the flag and
        // icon match the player.
        m_timeBarView.setChangeVideoViewListener(new FishEyeTimeBarScaleView.OnChangeVideoView() {
            @Override
            public void changeVideoView() {
                if (m_bIsOpenAudio) {
                    m_fishView.closeAudio();
                    m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
                    m_bIsOpenAudio = false;
                }
            }
        });
    }

    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only XML replies are handled; other message types are ignored.
            if (msg.what == NetManage.MSG_XML) {
                StructDocument stDoc = (StructDocument) msg.obj;
                Document doc = stDoc.getDocument();
                String[] arrLabel = stDoc.getArrayLabels();

                // The last label names the command that this reply answers.
                String strLabelLast = arrLabel[arrLabel.length - 1];

                if ("GetDevRdDateTimeInfo".equals(strLabelLast)) {
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }

                    HashMap<String, Object> hmData = XmlDevice.parseLnList(doc, arrLabel);
                    // The date in the reply overwrites the date set when the request was sent.
                    m_stReplayTimeLine.setYear(XmlDevice.getS32Value((String) hmData.get("Year")));
                    m_stReplayTimeLine.setMon(XmlDevice.getS32Value((String) hmData.get("Month")));
                    m_stReplayTimeLine.setDay(XmlDevice.getS32Value((String) hmData.get("Day")));
                    List<HashMap<String, Object>> lstLn = (List<HashMap<String, Object>>) hmData.get("Ln");
                    // Each Ln entry holds StartTime and EndTime strings, and each pair is added as
                    // one recorded interval.
                    for (int i = 0; i < lstLn.size(); i++) {
                        int s32StartTime = XmlDevice.getS32Value((String) lstLn.get(i).get("StartTime"));
                        int s32EndTime = XmlDevice.getS32Value((String) lstLn.get(i).get("EndTime"));
                        m_stReplayTimeLine.addReplayTimeLine(s32StartTime, s32EndTime);
                    }

                    // With no intervals the bar is reset rather than drawn with an empty list.
                    if (m_stReplayTimeLine.getListTime().size() > 0) {
                        m_timeBarView.setVideoTime(m_stReplayTimeLine);
                    } else {
                        m_timeBarView.reset();
                    }
                    m_timeBarView.setInfo(m_strDevId, 0, m_s32Type); //0是主码流
                }
            }
        }
    };

    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_more:
                    //选择时间
                    createCalendarDialog();
                    break;
                case R.id.btn_shot:
                    //切换时间轴刻度
                    if (m_timeBarView != null) {
                        // The time bar gets the clicked button and switches its scale unit.
                        m_timeBarView.setScaleUnit(view);
                    }
                    break;
                case R.id.btn_ctrl:
                    //控制回放播放与停止
                    ctrlReplay();
                    break;
                case R.id.btn_audio:
                    //控制音频开关
                    ctrlAudio();
                    break;
            }
        }
    };

    /**
     * Toggles playback through the time bar, which drives the FishView it was given in
     * createVideoView. Stopping closes any open audio first, so audio is never left on while the
     * stream is stopped.
     */
    private void ctrlReplay() {
        if (m_bIsPlay) {
            if (m_bIsOpenAudio) {
                m_fishView.closeAudio();
                m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
                m_bIsOpenAudio = false;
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
     * Toggles the FishView's audio and swaps the icon. m_fishView exists only after onResume.
     */
    private void ctrlAudio() {
        if (m_bIsOpenAudio) {
            m_fishView.closeAudio();
            m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
            m_bIsOpenAudio = false;
        } else {
            m_fishView.openAudio();
            m_btnAudio.setBackgroundResource(R.drawable.replay_open_audio);
            m_bIsOpenAudio = true;
        }
    }

    /**
     * Opens a date picker. On confirm with a non-null date it repeats the onCreate query for that
     * day and resets the time bar to an empty time line until the reply fills it.
     */
    private void createCalendarDialog() {
        CalendarDialog calendarDialog = new CalendarDialog(MaFishEyeReplayActivity.this, 0);
        calendarDialog.setCanceledOnTouchOutside(false);
        calendarDialog.setOnCallBackListener(new CalendarDialog.onCallBackListener() {
            @Override
            public void onPositiveButton(CustomDate date, int recordType) {
                if (date != null) {
                    // Cleared so no parameter from the previous request is left in the map.
                    m_hmEditLabel.clear();
                    m_hmEditLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
                    m_hmEditLabel.put("Channel", XmlDevice.setS32Value(0));
                    m_hmEditLabel.put("Year", XmlDevice.setS32Value(date.getYear()));
                    m_hmEditLabel.put("Month", XmlDevice.setS32Value(date.getMonth()));
                    m_hmEditLabel.put("Day", XmlDevice.setS32Value(date.getDay()));
                    m_hmEditLabel.put("RecordType", XmlDevice.setS32Value(m_s32Type));
                    byte[] data = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel);
                    NetManage.getSingleton().reqTap(m_handler, data, 0x0F23);

                    m_stReplayTimeLine = new StructReplayTimeLine();
                    m_stReplayTimeLine.setYear(date.getYear());
                    m_stReplayTimeLine.setMon(date.getMonth());
                    m_stReplayTimeLine.setDay(date.getDay());
                    m_timeBarView.setInfo(m_strDevId, 0, m_s32Type); //0是主码流
                    m_timeBarView.setVideoTime(m_stReplayTimeLine);
                    // If playing, stop now and restart through the time bar 1000 ms later on the
                    // main thread. For example, picking a date while playing gives about one
                    // second of stop, then play against the new time line.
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
        calendarDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) stops the stream and finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_fishView != null) {
                m_fishView.stopPlayReal();
            }
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; the flag check inside makes repeats do nothing.
        createVideoView();
        // The lock is only acquired if it is not already held, so repeated resumes do not stack
        // acquisitions.
        if((m_wakeLock != null)&&(m_wakeLock.isHeld() == false))
        {
            m_wakeLock.acquire();
        }

    }

    /**
     * Builds the FishView with the registered server address and port from SharedPreferencesUtil,
     * login type 5 and the device id. It gives the view the current time line through the time
     * bar, then adds it to fill the video layout.
     */
    private void createVideoView() {
        if (!m_bIsVideoViewCreated) {
            m_fishView = new FishView(MaFishEyeReplayActivity.this);
            m_fishView.setShowBorder(false);
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());   //IP地址
            stNetInfo.setPort(SharedPreferencesUtil.getRegPort());   //端口
            stNetInfo.setType(5);   //登录类型
            stNetInfo.setId(m_strDevId);
            m_fishView.setNetInfo(stNetInfo);
            m_timeBarView.setVideoTime(m_stReplayTimeLine);
            m_timeBarView.setVideoView(m_fishView);
            m_layoutVideo.addView(m_fishView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            m_bIsVideoViewCreated = true;
        }
    }

    /**
     * Stops any running stream, removes and destroys the FishView, and resets the play and audio
     * flags, their icons and the time bar. It clears m_bIsVideoViewCreated so the next onResume
     * builds a new view.
     */
    private void destroyVideoView() {

        if (m_fishView!=null&&m_fishView.isPlay()){
            m_fishView.stopPlayReal();
        }

        // removeView is only called when the layout has children.
        if (m_layoutVideo.getChildCount() > 0) {
            m_layoutVideo.removeView(m_fishView);
        }
        if (m_fishView != null) {
            m_fishView.destroy();
            m_fishView = null;
            m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
        }
        m_bIsPlay = false;
        m_bIsOpenAudio = false;
        m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
        m_timeBarView.reset();
        m_bIsVideoViewCreated = false;
    }

    @Override
    protected void onStop() {
        // The view is torn down before the wake lock is released, so the screen stays on until the
        // stream has stopped.
        destroyVideoView();
        if((m_wakeLock != null)&&(m_wakeLock.isHeld() == true))
        {
            m_wakeLock.release();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Landscape hides the title and control bars, lets the video frame fill the screen and
        // sets full screen; portrait restores the frame to wrap height and shows the bars again.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_layoutTitleBar.setVisibility(View.GONE);
            m_layoutCtrl.setVisibility(View.GONE);
            m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            hideBar();
        } else {
            m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            m_layoutTitleBar.setVisibility(View.VISIBLE);
            m_layoutCtrl.setVisibility(View.VISIBLE);
            showBar();
        }
        super.onConfigurationChanged(config);
    }

    private void showBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the full-screen bit and leaves the other window flags as they are.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    private void hideBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }
}
