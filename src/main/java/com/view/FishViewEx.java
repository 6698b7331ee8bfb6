/*
 * Hosts a fisheye video player. It inflates a layout with four panel containers and a bottom row,
 * opens a native playback handle through NetCore, and attaches ScreenShow surfaces to that handle
 * according to a display mode. Each mode change first unregisters and closes the existing screens,
 * then builds new ones. The playback, audio and recording methods skip the native call when the
 * handle is zero. The native side reports back through VDCallBack, and type-1 values go through a
 * Handler to update an elapsed-time label. destroy releases the screens and closes the handle on a
 * worker thread.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.R;
import com.seldeto.api.NetCore;
import com.struct.StructNetInfo;
import com.util.FileUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FishViewEx extends VideoBaseView {

    /**
     * Four panel containers from view_fish_eye; each mode decides which of them are visible and
     * which receive a ScreenShow.
     */
    private LinearLayout m_layoutOne;
    private LinearLayout m_layoutTwo;
    private LinearLayout m_layoutThree;
    private LinearLayout m_layoutFour;

    private LinearLayout m_layoutTop;
    private LinearLayout m_layoutBottom;

    /**
     * Current display mode; it is not assigned before the constructor reads it, so it starts at 0,
     * and changeMode updates it only after the layout has been rebuilt.
     */
    private int m_s32Mode;
    private Context m_context;
    /**
     * Native playback handle from NetCore.VDOpenHandle; destroy sets it to zero, and the guarded
     * methods treat zero as having no handle.
     */
    private long m_s64Handle;
    private TextView m_tvTime;

    /**
     * Surfaces for the four panels; each is non-null only while the current mode has it registered
     * on the handle, and clearSubView resets all of them.
     */
    private ScreenShow m_screenShowOne;
    private ScreenShow m_screenShowTwo;
    private ScreenShow m_screenShowThree;
    private ScreenShow m_screenShowFour;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * view; setLabel posts here, so the label is set on that thread rather than on the caller's
     * thread.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Splits total seconds into hours, minutes and seconds: 3725 gives 1, (3725 -
                    // 3600) / 60 = 2 and 3725 % 60 = 5, shown as 01:02:05. Hours are not wrapped,
                    // so 360000 seconds shows 100:00:00.
                    int s32Hour = msg.arg1 / 3600;
                    int s32Min = (msg.arg1 - s32Hour * 3600) / 60;
                    int s32Sec = msg.arg1 % 60;
                    m_tvTime.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
                    break;
            }

        }
    };

    public FishViewEx(Context context) {
        super(context);
        m_context = context;
        LayoutInflater inflater = LayoutInflater.from(m_context);
        View view = inflater.inflate(R.layout.view_fish_eye, (ViewGroup) null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        m_layoutOne = (LinearLayout) findViewById(R.id.layout_one);
        m_layoutTwo = (LinearLayout) findViewById(R.id.layout_two);
        m_layoutThree = (LinearLayout) findViewById(R.id.layout_three);
        m_layoutFour = (LinearLayout) findViewById(R.id.layout_four);
        m_layoutTop = (LinearLayout) findViewById(R.id.layout_top);
        m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);

        // 播放时间
        m_tvTime = new TextView(m_context);
        m_tvTime.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lpLabel = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_tvTime.setLayoutParams(lpLabel);
        // The label fills the view and is added after the inflated layout, so it draws over the
        // video panels, with its text pinned to the bottom-left corner.
        m_tvTime.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        m_tvTime.setPadding(ViewUtil.dp2px(3), 0, 0, 0);
        addView(m_tvTime);

        // The handle must exist before any mode method runs, because each mode registers its
        // screens with it through VDAddScreen; registering this view as the callback lets the
        // native side call VDCallBack.
        m_s64Handle = NetCore.VDOpenHandle();
        NetCore.VDSetCallBack(m_s64Handle, this);
        // m_s32Mode is still 0 at this point, so the case 0 branch runs here.
        switch (m_s32Mode) {
            case 0:
                changeMode0();
                break;

            case 1:
                changeMode1();
                break;

            case 2:
                changeMode2();
                break;

            case 3:
                changeMode3();
                break;

            default:
                changeMode0();
                break;
        }
    }

    /**
     * Serialises the connection info to bytes and passes them with their length to the handle; if
     * serialising throws an IOException, the trace is printed and nothing is sent.
     */
    public void setNetInfo(StructNetInfo stNetInfo) {
        try {
            ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
            if (m_s64Handle != 0) {
                NetCore.VDSetNetInfo(m_s64Handle, baos.toByteArray(), baos.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setNetManage(long s64Manage) {
        if (m_s64Handle != 0) {
            NetCore.VDSetNetManage(m_s64Handle, s64Manage);
        }
    }

    // 所有界面并发控制
    public void setNetManageAll(long s64ManageAll) {
        if (m_s64Handle != 0) {
            NetCore.VDSetNetManageAll(m_s64Handle, s64ManageAll);
        }
    }

    public void setShowBorder(boolean bIsFlag) {

    }

    // 模式0:鱼眼模式 1:360 2:4分模式 3:链接模式
    public void changeMode(int s32Mode) {
        // Does nothing when the mode already matches, so changeMode(0) right after construction
        // leaves the initial layout as it is. Modes 0 to 3 rebuild the screens, while mode 4 only
        // switches the existing first screen and keeps the panels. The mode is stored after the
        // layout change, and the time label is raised above the new panels.
        if (m_s32Mode != s32Mode) {
            if (s32Mode == 0) {
                changeMode0();
            } else if (s32Mode == 1) {
                changeMode1();
            } else if (s32Mode == 2) {
                changeMode2();
            } else if (s32Mode == 3) {
                changeMode3();
            } else if (s32Mode == 4) {
                changeMode4();
            }
            m_s32Mode = s32Mode;
            m_tvTime.bringToFront();
        }
    }

    // 鱼眼模式下单画面
    public void changeMode0() {
        // Single view: only panel one is visible, and it holds one screen in initMode(0).
        clearSubView();
        m_layoutOne.setVisibility(VISIBLE);
        m_layoutTwo.setVisibility(GONE);
        m_layoutThree.setVisibility(GONE);
        m_layoutFour.setVisibility(GONE);
        m_layoutBottom.setVisibility(GONE);

        m_screenShowOne = new ScreenShow(m_context);
        m_screenShowOne.initMode(0);
        m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
    }

    // 鱼眼360
    public void changeMode1() {
        // Panels one and three and the bottom row are visible; each panel gets its own screen in
        // initMode(1), both registered on the same handle.
        clearSubView();
        m_layoutOne.setVisibility(VISIBLE);
        m_layoutTwo.setVisibility(GONE);
        m_layoutThree.setVisibility(VISIBLE);
        m_layoutFour.setVisibility(GONE);
        m_layoutBottom.setVisibility(VISIBLE);

        m_screenShowOne = new ScreenShow(m_context);
        m_screenShowOne.initMode(1);
        m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());

        m_screenShowThree = new ScreenShow(m_context);
        m_screenShowThree.initMode(1);
        m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowThree.getHandle());
    }

    // 鱼眼四分模式
    public void changeMode2() {
        // All four panels and the bottom row are visible.
        clearSubView();
        m_layoutOne.setVisibility(VISIBLE);
        m_layoutTwo.setVisibility(VISIBLE);
        m_layoutThree.setVisibility(VISIBLE);
        m_layoutFour.setVisibility(VISIBLE);
        m_layoutBottom.setVisibility(VISIBLE);

        m_screenShowOne = new ScreenShow(m_context);
        // The four screens get the same first two arguments and a third that steps by 90 (0, 90,
        // 180, 270); all of them use initMode(0).
        m_screenShowOne.initPositionAndRotate(0.0f, 360.0f, 0.0f);
        m_screenShowOne.initMode(0);
        m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());

        m_screenShowTwo = new ScreenShow(m_context);
        m_screenShowTwo.initPositionAndRotate(0.0f, 360.0f, 90.0f);
        m_screenShowTwo.initMode(0);
        m_layoutTwo.addView(m_screenShowTwo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowTwo.getHandle());

        m_screenShowThree = new ScreenShow(m_context);
        m_screenShowThree.initPositionAndRotate(0.0f, 360.0f, 180.0f);
        m_screenShowThree.initMode(0);
        m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowThree.getHandle());

        m_screenShowFour = new ScreenShow(m_context);
        m_screenShowFour.initPositionAndRotate(0.0f, 360.0f, 270.0f);
        m_screenShowFour.initMode(0);
        m_layoutFour.addView(m_screenShowFour, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowFour.getHandle());
    }

    // 设备链接模式
    public void changeMode3() {
        // Same panel layout as mode 0, but the single screen uses initMode(2).
        clearSubView();
        m_layoutOne.setVisibility(VISIBLE);
        m_layoutTwo.setVisibility(GONE);
        m_layoutThree.setVisibility(GONE);
        m_layoutFour.setVisibility(GONE);
        m_layoutBottom.setVisibility(GONE);

        m_screenShowOne = new ScreenShow(m_context);
        m_screenShowOne.initMode(2);
        m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
    }

    /**
     * Needs m_screenShowOne to exist from an earlier mode; it changes that screen's mode in place
     * and leaves the panels and the handle registration as they are.
     */
    public void changeMode4() {
        m_screenShowOne.initMode(3);
    }

    /**
     * True means the start request was sent, not that the native side confirmed it; the result is
     * false only when the handle is zero.
     */
    public boolean openAudio() {
        boolean bIsSuc = false;
        if (m_s64Handle != 0) {
            NetCore.VDStartAudio(m_s64Handle);
            bIsSuc = true;
        }

        return bIsSuc;
    }

    /**
     * Same contract as openAudio: true whenever the stop request could be sent.
     */
    public boolean closeAudio() {
        boolean bIsSuc = false;
        if (m_s64Handle != 0) {
            NetCore.VDStopAudio(m_s64Handle);
            bIsSuc = true;
        }

        return bIsSuc;
    }

    public void stopPlayReal() {
        if (m_s64Handle != 0) {
            NetCore.VDStopPlayReal(m_s64Handle);
        }
    }

    /**
     * False when there is no handle; otherwise the result is whatever VDIsPlay reports.
     */
    public boolean isPlay() {
        boolean bIsFlag = false;
        if (m_s64Handle != 0) {
            bIsFlag = NetCore.VDIsPlay(m_s64Handle);
        }

        return bIsFlag;
    }

    public void setPtzCtrl(boolean isFlag) {

    }

    // 清空分屏上所有的画面
    public void clearSubView() {
        // Each existing screen is unregistered from the handle first and then closed.
        if (m_screenShowOne != null) {
            NetCore.VDDelScreen(m_s64Handle, m_screenShowOne.getHandle());
            m_screenShowOne.finalClose();
        }

        if (m_screenShowTwo != null) {
            NetCore.VDDelScreen(m_s64Handle, m_screenShowTwo.getHandle());
            m_screenShowTwo.finalClose();
        }

        if (m_screenShowThree != null) {
            NetCore.VDDelScreen(m_s64Handle, m_screenShowThree.getHandle());
            m_screenShowThree.finalClose();
        }

        if (m_screenShowFour != null) {
            NetCore.VDDelScreen(m_s64Handle, m_screenShowFour.getHandle());
            m_screenShowFour.finalClose();
        }

        // Views are removed from all four panels, whichever of them the previous mode used.
        m_layoutOne.removeAllViews();
        m_layoutTwo.removeAllViews();
        m_layoutThree.removeAllViews();
        m_layoutFour.removeAllViews();

        // Nulling the fields makes a repeated call skip the native calls and lets the next mode
        // start from empty.
        m_screenShowOne = null;
        m_screenShowTwo = null;
        m_screenShowThree = null;
        m_screenShowFour = null;
    }

    // 播放实时视频
    public void startRealPlay() {
        if (m_s64Handle != 0) {
            NetCore.VDStartPlayReal(m_s64Handle);
        }
    }

    public void startRealPlayMain() {
        if (m_s64Handle != 0) {
            NetCore.VDStartPlayRealMain(m_s64Handle);
        }
    }

    @Override
    public void stopReplay() {

    }

    @Override
    public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordTime, short s16Year, byte s8Mon, byte s8Day, int s32TimeSec) {

    }

    @Override
    public void pausePlayback() {

    }

    @Override
    public int startRecordVideo() {
        // Returns -1 when there is no handle; otherwise it returns the native result, and only 0
        // counts as success and shows the toast.
        int s32Err = -1;
        if (m_s64Handle != 0) {
            s32Err = NetCore.VDStartRecordVideo(m_s64Handle, FileUtil.getLocalVideoPath());
            if (s32Err == 0) {
                ToastUtil.showTips(R.string.video_take_video_success);
            }
        }

        return s32Err;
    }

    @Override
    public void stopRecordVideo() {
        if (m_s64Handle != 0) {
            NetCore.VDStopRecordVideo(m_s64Handle);
            ToastUtil.showTips(R.string.video_take_video_finish);
        }
    }

    @Override
    public void shotScreen() {
        // The failure tip also shows when the handle is zero, because the condition short-circuits
        // before any snapshot is taken.
        if (m_s64Handle != 0 && NetCore.VDShotScreenJpeg(m_s64Handle, FileUtil.getPicPath()) == 0) {
            ToastUtil.showTips(R.string.video_shot_screen_success);
        } else {
            ToastUtil.showTips(R.string.video_shot_screen_fail);
        }
    }

    @Override
    public boolean isRecord() {
        return m_s64Handle == 0 ? false : NetCore.VDIsRecord(m_s64Handle);
    }

    // 下层控件回调
    public void VDCallBack(int s32Type, int s32Arg) {
        // Only type 1 is forwarded, and the Handler formats its value as seconds; other types are
        // ignored.
        if (s32Type == 1) {
            setLabel(s32Type, s32Arg);
        }
    }

    // 设置播放时间
    public void setLabel(int s32What, int s32Num) {
        // The message's what must be 1 for handleMessage to change the label.
        Message message = m_handler.obtainMessage();
        message.what = s32What;
        message.arg1 = s32Num;
        message.sendToTarget();
    }

    public void destroy() {
        // Screens are cleared while the handle is still set, so VDDelScreen still receives the
        // live handle.
        clearSubView();
        if (m_s64Handle != 0) {
            // The handle is copied before the field is zeroed and is closed on its own thread, so
            // the caller does not wait for VDCloseHandle; afterwards every guarded method sees
            // zero and skips its native call.
            long s64Handle = m_s64Handle;
            new ThreadDestroy(s64Handle).start();
        }
        m_s64Handle = 0;
    }

    /**
     * Keeps its own copy of the handle, because destroy has already reset the view's field by the
     * time run executes.
     */
    class ThreadDestroy extends Thread {
        long s_s64Handle = 0;

        public ThreadDestroy(long s64Handle) {
            s_s64Handle = s64Handle;
        }

        @Override
        public void run() {
            if (s_s64Handle != 0) {
                NetCore.VDCloseHandle(s_s64Handle);

            }
        }
    }
}
