/*
 * Shows a device's alarm state as a status text and three icons, with the current state's icon
 * enlarged. Its arm, stay, disarm and clear buttons send SetAlarmState requests. A click builds
 * the request through XmlDevice, shows the waiting animation and passes the bytes to NetManage
 * with m_handler as the reply target. A successful reply applies the display code that the click
 * left pending. m_s32AlarmState is read by the click checks and written by setAlarmState and
 * setState. Layout id and state come only from the constructor, and the device id only from
 * setDevId.
 */
package com.quarevex;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;

import java.util.HashMap;

public class MaFishEyeArmFragment extends MaBaseFragment {
    private ImageView m_ivArm;
    private ImageView m_ivDisarm;
    private ImageView m_ivStay;
    private TextView m_tvStatus;
    //等待动画
    private ImageView m_ivWaiting;
    private AnimationDrawable m_animWaiting;

    /**
     * Value sent as the request's State: 0 arm, 1 stay, 2 disarm, 3 clear.
     */
    private int m_s32SendAlarmState;
    /**
     * Display code: 3 armed, 1 disarmed, 2 stay, 9 offline, and any other value unknown.
     */
    private int m_s32AlarmState;
    /**
     * Display code requested by the last click, applied only after a successful reply.
     */
    private int m_s32PendingAlarmState;

    private String m_strDevId;

    private int m_s32LayoutId = 0;
    //等待动画开始，停止
    private final int START_WAITING = 0;
    private final int STOP_WAITING = 1;

    /**
     * Takes the layout to inflate and the first display code. The id placed in every request comes
     * from setDevId.
     */
    public MaFishEyeArmFragment(int s32LayoutId,int s32AlarmState){
        m_s32LayoutId = s32LayoutId;
        m_s32AlarmState = s32AlarmState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("onCreateView()");
        // The layout must contain every id looked up below.
        View view = inflater.inflate(m_s32LayoutId, container, false);

        m_tvStatus = (TextView)view.findViewById(R.id.tv_status);
        m_ivArm = (ImageView)view.findViewById(R.id.iv_arm);
        m_ivDisarm = (ImageView)view.findViewById(R.id.iv_disarm);
        m_ivStay = (ImageView)view.findViewById(R.id.iv_stay);

        //初始化显示等待动画
        m_ivWaiting = (ImageView) view.findViewById(R.id.iv_waiting);
        m_ivWaiting.setBackgroundResource(R.drawable.loading_anim);
        // getBackground returns the loading drawable just set, cast so that setAnimState can start
        // and stop it.
        m_animWaiting = (AnimationDrawable) m_ivWaiting.getBackground();

        //设置监听
        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListener);

        // The views are bound by now, so this draws the state given to the constructor.
        setAlarmState(m_s32AlarmState);

        return view;
    }

    //触屏方式(点击)
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int s32Id = view.getId();
            HashMap<String, String> editMapLabel = new HashMap<>();
            // DevId and Area 0 are the same for every button, and State is added after the switch.
            editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
            editMapLabel.put("Area", XmlDevice.setS32Value(0));

            switch (s32Id) {
                case R.id.ll_arm:
                    // The display state is kept pending and stored and drawn only when the reply
                    // reports success.
                    m_s32SendAlarmState = 0;
                    m_s32PendingAlarmState = 3;
                    break;

                case R.id.ll_stay:
                    // Stay is refused locally while the state is armed (3). A failure tip is shown
                    // and no request is sent.
                    if (m_s32AlarmState == 3) {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        return;
                    }
                    m_s32SendAlarmState = 1;
                    m_s32PendingAlarmState = 2;
                    break;

                case R.id.ll_disarm:
                    m_s32SendAlarmState = 2;
                    m_s32PendingAlarmState = 1;
                    break;

                case R.id.ll_clear:
                    // Clear keeps the current state as pending, so a successful reply redraws the
                    // same state.
                    m_s32SendAlarmState = 3;
                    m_s32PendingAlarmState = m_s32AlarmState;
                    break;
            }

            //设置等待窗口START
            setAnimState(START_WAITING);
            editMapLabel.put("State",XmlDevice.setS32Value(m_s32SendAlarmState));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat","SetAlarmState", editMapLabel, null);
            // The reply returns to m_handler as a MSG_XML message holding a StructDocument.
            NetManage.getSingleton().reqTap(m_handler, bytesXml, 3850);
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == NetManage.MSG_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                // Only replies whose last label is SetAlarmState end the wait; other messages pass
                // through untouched.
                if (arrayLabels[arrayLabels.length - 1].equals("SetAlarmState")) {
                    setAnimState(STOP_WAITING);
                    if (XmlDevice.parseReqIsSuccess(stDocument)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // Example: arm sends 0 and leaves 3 pending, so a success enlarges the arm
                        // icon. Drawing is skipped inside setAlarmState when no view is bound.
                        setAlarmState(m_s32PendingAlarmState);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    public void setDevId(String strDevId) {
        m_strDevId = strDevId;
    }

    /**
     * Stores the code only; the next onCreateView draws it.
     */
    public void setState(int s32AlarmState){
        m_s32AlarmState = s32AlarmState;
    }

    public void setAlarmState(int s32AlarmState){
        m_s32AlarmState = s32AlarmState;
        // Draws nothing until onCreateView has bound the views. Offline (9) and unknown states show
        // all three icons small.
        if(m_tvStatus != null){
            switch (s32AlarmState){
                // Each known state enlarges exactly one icon and resets the other two to small, so
                // switching states leaves no big icon behind.
                case 3:
                    m_tvStatus.setText(R.string.all_system_arm);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense_big);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;

                case 1:
                    m_tvStatus.setText(R.string.all_system_disarm);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;

                case 2:
                    m_tvStatus.setText(R.string.all_system_stay);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
                    break;

                case 9:
                    m_tvStatus.setText(R.string.all_dev_offline);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;

                default:
                    m_tvStatus.setText(R.string.all_state_unknow);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;

            }
        }
    }

    /**
     * 设置等待窗口的显示
     *
     * @param s32State START_WAITING 开始显示等待窗口， STOP_WAITING 结束显示等待窗口
     */
    private void setAnimState(int s32State){
        // Values other than the two constants change nothing.
        switch (s32State){
            case START_WAITING:
                m_ivWaiting.setVisibility(View.VISIBLE);
                m_animWaiting.start();
                break;
            case STOP_WAITING:
                m_animWaiting.stop();
                m_ivWaiting.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
}
