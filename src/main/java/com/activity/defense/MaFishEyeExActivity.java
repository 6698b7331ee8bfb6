/*
 * Shows live fisheye video for one device, with a push-to-talk channel and a radio group that
 * swaps four control fragments under the video. The device's data arrives as a serialized map in
 * the launch intent, and the screen closes at once without it. The video view and the talkback
 * object are always created and destroyed together, guarded by m_bIsCreateVideo, from onCreate,
 * onResume, onPause, onDestroy and the screen on/off broadcasts. Fragments call back into the
 * public methods for sound, snapshots, recording and the smoke-device state that the message
 * handler collects. Rotation hides or restores the title bar and bottom area.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendevel.R;
import com.quarevex.MaArmFishFragment;
import com.quarevex.MaLocalVideoFragment;
import com.quarevex.MaScreenModeFragment;
import com.quarevex.MaSmokeSwichFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.util.ButtonUtil;
import com.util.FileUtil;
import com.util.LogUtil;
import com.util.SharedPreferencesUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.FishViewEx;
import com.view.SquareLinearLayout;
import com.view.TalkBack;
import com.view.TalkBackDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MaFishEyeExActivity extends MaBaseFragmentActivity {

    /**
     * CtlType value that marks an area list entry as the device whose number is kept in
     * m_s32DevNo; it is compared with equals, so a missing CtlType simply does not match.
     */
    private final String TYPE_GPIO_10 = "10";

    private LinearLayout m_layoutTitleBar;
    private FrameLayout m_flVideo, m_flBottom;
    private SquareLinearLayout m_layoutVideo;
    private RadioGroup m_rgFragmentCtrl;
    private FishViewEx m_fishView;
    private TalkBack m_talkBack;
    private TalkBackDialog m_dialogWait;

    private String m_strDevId;
    /**
     * Time in milliseconds of the tap that opened the current 800 ms window; it starts at zero, so
     * the first tap always opens a new window.
     */
    private long m_s64TapPressedTime;// 双击判断
    /**
     * True from createVideoAndTalk until destroyVideoAndTalk; every lifecycle and broadcast path
     * checks it, so the pair is never created twice or torn down when absent.
     */
    private boolean m_bIsCreateVideo;
    /**
     * Set in onResume and cleared in onPause, so a screen-on broadcast rebuilds video only while
     * this screen is in front.
     */
    private boolean m_bIsResumed;
    private int m_s32TapChannel;
    private ReceiveBroadCast m_receiveBroadCast;
    private boolean m_bIsGSM ;

    /**
     * Current state of the video sound; videoCtrlAudio inverts it, so callers pass this value to
     * toggle.
     */
    public boolean m_bIsOpenAudio;

    private String[] m_arrayFileName;
    private String m_readDir, m_writeDir;
    /**
     * Scratch file handle reused by getImage and saveImage; it holds no state between calls.
     */
    private File m_files;

    private MaArmFishFragment m_armFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private MaLocalVideoFragment m_localVideoFragment;
    private MaScreenModeFragment m_screenModeFragment;
    private MaSmokeSwichFragment m_smokeSwichFragment;

    private FrameLayout m_flTalkback;
    private int m_s32DevNo;

    /**
     * Launch map for the device; the keys read are DevId, DevAlias, Channels, DevType, P2pId,
     * SourceType and AlarmState, each cast to String before use.
     */
    private HashMap<String, Object> m_hmData;
    /**
     * Set only by m_handler when the matching list entry is found, and never cleared afterwards.
     */
    private boolean m_bCtrlSmokeSwichEn;//是否已获取到烟雾器

    /**
     * Shared by the back text, the settings button, the talkback layout and the close views; ids
     * it does not list fall through to default and do nothing.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_right:
                    Intent intent = new Intent(MaFishEyeExActivity.this, MaSettingDevActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    // The settings screen gets channel and device type as numbers converted from
                    // the string values in m_hmData.
                    intent.putExtra("IT_DEV_CH", XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
                    intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                    intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                    startActivity(intent);
                    break;
                case R.id.iv_close:
                case R.id.btn_close:
                    // Hiding the panel also stops talkback, because createTalkBack starts playing
                    // whenever this panel is visible.
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 半透明状态栏

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮

        // This second request replaces the portrait one above, so the final orientation follows
        // the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_ma_fish_eye);

        m_layoutTitleBar = (LinearLayout) findViewById(R.id.title_bar);// 横屏时隐藏标题栏和底部tab

        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_flBottom = (FrameLayout) findViewById(R.id.fl_bottom);
        m_flVideo = (FrameLayout) findViewById(R.id.fl_video);
        m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);

        ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_setting);

        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);//监听对应不同FRAGMENT的切换

        //初始化等待对话框
        m_dialogWait = new TalkBackDialog(this);
        m_dialogWait.setText(R.string.vedio_start_talkback);

        // getSerializableExtra returns null when the extra is absent, which leads to the early
        // finish below.
        m_hmData = (HashMap<String, Object>) getIntent()
                .getSerializableExtra("IT_HMDATA");

        //如果没有传入用于显示的DATA，则直接从此界面返回
        if (m_hmData == null) {
            finish();
            return;
        }

        //获取设备ID
        m_strDevId = (String) m_hmData.get("DevId");
        //获取设备名称
        String m_strDevName = (String) m_hmData.get("DevAlias");
        //设置标题头为设备名字
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(m_strDevName);

        XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));

        // Created here, after the null check because createVideoView reads m_hmData; onResume then
        // sees m_bIsCreateVideo true and skips a second creation.
        createVideoAndTalk();
        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Push-to-talk on hold. The handler returns false, so the click listener on the same
        // layout still gets its events. For example, with sound on at press, videoCtrlAudio(true)
        // closes it and sets the flag false; at release the flag is false, so
        // videoCtrlAudio(false) opens it again.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Without the video pair, m_talkBack is null, so the whole press is
                        // ignored.
                        if (m_bIsCreateVideo) {
                            //静音状态下TALK
                            m_talkBack.setSilent(true);
                            m_dialogWait.show();
                            //对讲时关闭视频声音
                            if (m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                                if (m_talkbackFragment != null) {
                                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                                }
                            }

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Checked first, so the dialog closes on release even if the video pair
                        // was torn down while the finger was down.
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(false);
                            if (!m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                                if (m_talkbackFragment != null) {
                                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Alarm state comes as a string in the map and seeds the arm fragment.
        int s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        //创建布防、撤防、在家Fragment
        m_armFragment = new MaArmFishFragment(s32AlarmState);
        m_armFragment.setDevId(m_strDevId);
        //设置fragmentGroup当前选项被被选中
        ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // Snapshot source and scaled output folders; getImage appends each file name directly to
        // them.
        m_readDir = FileUtil.getPicPath();
        m_writeDir = FileUtil.getZoomPicture();

        // Registered last; onDestroy unregisters only when m_receiveBroadCast is set, which covers
        // the early finish above.
        registerReceiver();

    }

    /**
     * Asks for the device list of area 1 from offset 0 as XML; the reply is expected at m_handler
     * as MSG_XML whose last label is AreaDevList.
     */
    private void reqAreaDevList() {
        HashMap<String, String> hmEditLabel = new HashMap<String, String>();
        hmEditLabel.put("AreaNo", XmlDevice.setS32Value(1));
        hmEditLabel.put("Offset", XmlDevice.setS32Value(0));
        byte[] bufXml = XmlDevice.setSimplePara(m_strDevId, "Home",
                "AreaDevList", hmEditLabel, new String[]{"AreaNo", "Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(m_handler, bufXml,
                41222);
    }
    /**
     * Marks the device as GSM, sets the device on the shared manager, then requests the smoke
     * device group with m_handler as the reply target.
     */
    private void reqAreaDevListStruct() {
        m_bIsGSM = true;
        NetManage.getSingleton().setDeviceInfo(m_strDevId);
        NetManage.getSingleton().reqGetSmokeDevGroup(m_handler);
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // From Android 13 a runtime receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, while system screen on/off
        // broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_receiveBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_receiveBroadCast, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        // Set before the create check so the screen-on broadcast sees the resumed state.
        m_bIsResumed = true;
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing always releases video and talkback; onResume builds a fresh pair.
        m_bIsResumed = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early, before registration.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onDestroy();
    }

    /**
     * 创建视频窗口和对讲对象
     */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    /**
     * 销毁视频窗口和对讲对象
     */
    private void destroyVideoAndTalk() {
        // A running recording is stopped on both the view and the fragment before the view is
        // destroyed; recording can only have started through videoRecord, which needs
        // m_localVideoFragment.
        if ((m_localVideoFragment != null) && (m_fishView.isRecord())) {
            m_fishView.stopRecordVideo();
            m_localVideoFragment.stopRecord();
        }
        removeVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    /**
     * 创建视频窗口
     */
    private void createVideoView() {
        // A new view for every create; the previous one was destroyed and removed by
        // removeVideoView.
        m_fishView = new FishViewEx(MaFishEyeExActivity.this);

        // 传入必要数据
        StructNetInfo info = new StructNetInfo();
        info.setDomain(SharedPreferencesUtil.getRegAddress());
        info.setPort(SharedPreferencesUtil.getRegPort());
        info.setName(SharedPreferencesUtil.getAccount());
        String didStr = (String) m_hmData.get("P2pId");
        //初始化播放对象
        if (SharedPreferencesUtil.isHaveP2p()
                && !TextUtils.isEmpty(didStr)) {
            info.setDid((String) m_hmData.get("P2pId"));
            int type = SharedPreferencesUtil.getConnectionMode(m_strDevId);
            info.setType(type);
        } else {
            info.setType(5);
        }

        info.setId(m_strDevId);
        // Always channel 0 of the device.
        info.setCh(0);
        m_fishView.setNetInfo(info);
        m_fishView.setNetManage(NetManage.getSingleton().getManage());

        // Same test as above, so the P2P manager is attached only when the info carries a DID.
        if (SharedPreferencesUtil.isHaveP2p()
                && !TextUtils.isEmpty(didStr)) {
            m_fishView.setNetManageAll(NetManageAll.getSingleton()
                    .getManageAll());
        }

        // 将录像窗口添加到布局中
        m_fishView.setShowBorder(false);
        LinearLayout.LayoutParams lpVideoView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        m_layoutVideo.addView(m_fishView, lpVideoView);


        // Playback starts as soon as the view is in the layout.
        m_fishView.startRealPlayMain();

    }

    /**
     * Returns true for a second tap on the same channel within 800 ms. Example: tap on channel 2
     * at t=1000 stores the time and returns false; another on channel 2 at t=1500 is within 1800
     * and returns true; one at t=1900 opens a new window and returns false. A tap on another
     * channel inside the window returns false without resetting it.
     */
    public boolean checkDoubleClick(int s32Num) {
        boolean isDoubleClick = false;

        if (System.currentTimeMillis() > m_s64TapPressedTime + 800) {
            m_s64TapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Num;
        } else if ((System.currentTimeMillis() <= m_s64TapPressedTime + 800)
                && (m_s32TapChannel == s32Num)) {
            isDoubleClick = true;
        }
        return isDoubleClick;
    }

    /**
     * 销毁视频窗口
     */
    private void removeVideoView() {
        // Does nothing when no view exists; otherwise playback is stopped before destroy, and the
        // field is nulled so a later create starts clean.
        if (m_fishView != null) {
            if (m_fishView.isPlay()) {
                m_fishView.stopPlayReal();
            }
            m_fishView.destroy();
            m_layoutVideo.removeView(m_fishView);
            m_fishView = null;
        }
    }

    /**
     * 创建对讲对象
     */
    private void createTalkBack() {
        // Talkback uses the same server address, port, account and device id as the video, but no
        // DID or connection type.
        m_talkBack = new TalkBack(MaFishEyeExActivity.this);

        StructNetInfo info = new StructNetInfo();
        info.setDomain(SharedPreferencesUtil.getRegAddress());
        info.setPort(SharedPreferencesUtil.getRegPort());
        info.setName(SharedPreferencesUtil.getAccount());
        info.setId(m_strDevId);
        m_talkBack.setNetInfo(info);
        // A talkback fragment that already exists gets the new instance, so it refers to this one
        // rather than the one destroyed before.
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        // 对讲界面可见时自动开始对讲
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }

    }

    /**
     * 销毁对讲对象
     */
    private void destroyTalkBack() {
        // Stops before destroying; afterwards m_talkBack is null, so callers must check
        // m_bIsCreateVideo first, as the touch handler does.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
    }

    /**
     * The argument is the current state and the method inverts it: false opens sound and sets the
     * flag true, true closes it and sets it false. It uses m_fishView, so it needs the video pair
     * to exist.
     */
    public void videoCtrlAudio(boolean bIsOpenAudio) {
        if (!bIsOpenAudio) {
            m_fishView.openAudio();
            m_bIsOpenAudio = true;
        } else {
            m_fishView.closeAudio();
            m_bIsOpenAudio = false;
        }
    }
    /**
     * 视频进行截屏
     */
    public void videoShotScreen() {
        // Only a playing view is captured; getImage then rescales the snapshot folder.
        if (m_fishView.isPlay()) {
            m_fishView.shotScreen();
            getImage();
        }
    }
    /**
     * 视频进行录像
     */

    public void videoRecord() {
        // Toggles recording on the view and mirrors it on m_localVideoFragment, which exists only
        // after tab index 2 was selected.
        if (m_fishView.isRecord()) {
            m_fishView.stopRecordVideo();
            m_localVideoFragment.stopRecord();
        } else {
            m_fishView.startRecordVideo();
            m_localVideoFragment.startRecord();
        }

    }
    /**
     * 保存截屏文件
     *
     * @param bitmap 截屏文件
     * @param path 保存截屏路径
     */
    private void saveImage(Bitmap bitmap, String path) {
        // An existing output file is left as it is, so files scaled before are not rewritten on
        // the next snapshot; PNG is lossless, so the quality value of 100 does not change the
        // result.
        m_files = new File(path);
        if (!m_files.exists()) {
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(m_files);
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
                    fout.flush();
                    fout.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取截取的屏幕文件并保存缩放后的文件
     */
    private void getImage() {
        // Scans the whole snapshot folder on each call; files already present in the output folder
        // are skipped by saveImage.
        m_files = new File(m_readDir);
        m_arrayFileName = m_files.list();
        for (String strFile : m_arrayFileName) {
            String strReadPath = m_readDir + strFile;

            String strOutPath = m_writeDir + strFile;

            Bitmap bmpScale = scaleImage(strReadPath);
            if (bmpScale != null) {
                saveImage(bmpScale, strOutPath);
            }
        }
    }
    /**
     * 对临时图片进行分辨率处理
     *
     * @param path 图片路径
     */
    private Bitmap scaleImage(String path) {
        // Two decode passes: the first reads only the size, the second decodes with a sample size
        // chosen from it. Example: 1080x1920 gives 1080/270=4 and 1920/480=4, so ratio 4 and a
        // 270x480 bitmap; an image smaller than 270x480 gives 0 and 0, so ratio stays 1.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true; // 不创建实际的图片,给定参数
        BitmapFactory.decodeFile(path, opt);
        int bitmapWidth = opt.outWidth;
        int bitmapHeight = opt.outHeight;
        int widthRadio = bitmapWidth / 270;
        int heightRadio = bitmapHeight / 480;
        int ratio = 1;
        // The larger of the two integer ratios wins, so neither side of the result falls below its
        // target of 270 wide or 480 high.
        if (widthRadio >= heightRadio) {
            if (widthRadio >= 1) {
                ratio = widthRadio;
            }
        } else if (widthRadio < heightRadio) {
            if (heightRadio >= 1) {
                ratio = heightRadio;
            }
        }
        opt.inSampleSize = ratio; // 设置缩放比例
        opt.inJustDecodeBounds = false; // 创建实际的图片,读文件不处理
        Bitmap bm = BitmapFactory.decodeFile(path, opt);
        return bm;
    }

    /**
     * 监听对应不同FRAGMENT的切换
     */
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The button's position in the group, not its id, picks the fragment: 0 arm, 1
            // talkback, 2 local video, 3 screen mode. Fragments are created on first use and
            // reused, and each replace swaps the container's content.
            View tempButton = group
                    .findViewById(checkedId);
            int index = group.indexOfChild(tempButton);
            if (index == 0) {
                // The arm fragment always exists here, since onCreate builds it before checking
                // the first button.
                m_armFragment.setDevId(m_strDevId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_armFragment)
                        .commit();
            } else if (index == 1) {
                if (m_talkbackFragment == null) {
                    m_talkbackFragment = new MaTalkbackFragment();
                }
                // The current talkback object and sound state are handed over on every selection
                // so the fragment matches them; m_talkBack is null while the video pair is torn
                // down.
                m_talkbackFragment.setTalkBack(m_talkBack);
                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_talkbackFragment)
                        .commit();
            } else if (index == 2) {
                if (m_localVideoFragment == null) {
                    m_localVideoFragment = new MaLocalVideoFragment();
                }
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_localVideoFragment)
                        .commit();
            }
            else if (index == 3) {
                if (m_screenModeFragment == null) {
                    m_screenModeFragment = new MaScreenModeFragment();
                }
                // The fish view is handed over when this tab is selected.
                m_screenModeFragment.setFishView(m_fishView);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_screenModeFragment)
                        .commit();
            }
        }

    };
    /**
     * 横屏或竖屏切换时系统自动调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Landscape hides the title bar and bottom area, lets the video fill the screen and sets
        // fullscreen; portrait restores wrap-content height, the bars and the status bar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_layoutTitleBar.setVisibility(View.GONE);
            m_flBottom.setVisibility(View.GONE);
            m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            hideBar();
        } else {
            m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            m_layoutTitleBar.setVisibility(View.VISIBLE);
            m_flBottom.setVisibility(View.VISIBLE);
            showBar();
        }
        super.onConfigurationChanged(newConfig);
    }
    /**
     * 处理解析结构体消息
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //获取防区的设备列表
                case NetManage.MSG_XML:
                    // The last label names the reply; only AreaDevList is handled, and any other
                    // reply is just logged.
                    StructDocument doc = (StructDocument) msg.obj;
                    String[] arrLabelName = doc.getArrayLabels();
                    String endName = arrLabelName[arrLabelName.length - 1];
                    if ("AreaDevList".equals(endName)) {
                        List<HashMap<String, Object>> lnList = (List<HashMap<String, Object>>) XmlDevice
                                .parseLnListNoType(doc.getDocument(),
                                        doc.getArrayLabels()).get("Ln");

                        // The first entry whose CtlType matches supplies DevNo, sets the flag and
                        // returns, so later matches are ignored.
                        for (HashMap<String, Object> temp : lnList) {
                            String ctlType = (String) temp.get("CtlType");
                            if (TYPE_GPIO_10.equals(ctlType)) {
                                m_s32DevNo = XmlDevice.getS32Value((String) temp.get("DevNo"));
                                ToastUtil.showTips("获取烟雾器成功");
                                m_bCtrlSmokeSwichEn = true;
                                return false;
                            }
                        }
                    } else {
                        LogUtil.d("lastLabel=" + endName);
                    }
                    break;

                default:
                    LogUtil.d("message.what=" + msg.what);
                    break;
            }
            return false;
        }
    });

    /**
     * Read by the fragments to address the device found in the area list.
     */
    public int getDevNo() {
        return m_s32DevNo;
    }
    public String getDevId() {
        return m_strDevId;
    }

    public boolean isGSM() {
        return m_bIsGSM;
    }

    private void showBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps the other window flags.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏设置
        getWindow().setAttributes(attrs);
    }

    private void hideBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Sets fullscreen on top of the existing flags.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * 广播接收者(接收设备的状态消息)
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_UPDATE changes the arm state only for this device and only when AlarmStatus
            // is present, with -1 standing for missing. Screen on rebuilds video only while
            // resumed, and screen off tears it down.
            String action = intent.getAction();
            // 接收到设备状态通知
            if (action.equals("ACTION_UPDATE")) {
                String stateDevId = intent.getStringExtra("IT_DEV_ID");
                int alarmState = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(stateDevId) && (alarmState != -1)) {
                    m_armFragment.setAlarmState(alarmState);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (!m_bIsCreateVideo && m_bIsResumed) {
                    createVideoAndTalk();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            }
        }
    }

    /**
     * True once m_handler has found the device in the area list.
     */
    public boolean isCtrlSmokeSwich() {
        return m_bCtrlSmokeSwichEn;
    }
}
