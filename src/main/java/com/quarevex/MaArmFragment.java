/*
 * Shows a device's alarm state with a text, an icon and a time, and sends SetAlarmState requests
 * when the user taps leave, stay, cancel or clear. A click builds the request through XmlDevice,
 * starts the waiting animation and hands the bytes to NetManage with m_handler as the reply
 * target. The handler stops the animation and, on success, applies the display code the click left
 * pending. m_s32AlarmState is shared by the click checks, the handler and setAlarmState. Layout
 * id, state and device id are kept in the fragment arguments so that a re-created fragment can
 * rebuild its view.
 */
package com.quarevex;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaLogAlarmActivity;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class MaArmFragment extends MaBaseFragment {
    private ImageView m_ivDefense;
    private TextView m_tvDefense;
    private TextView m_tvArmStateName;
    private TextView m_tvArmStateTime;
    //等待动画
    private ImageView m_ivWaiting;
    private AnimationDrawable m_animWaiting;

    /**
     * Value sent as the request's State field. Each button sets its own value (leave 0, stay 1,
     * cancel 2, clear 3), and this differs from the display code that the same tap leads to.
     */
    private int m_s32SendAlarmState;
    /**
     * Display code last stored, as setAlarmState draws it: 3 armed, 2 stay, 1 disarmed, 9 offline,
     * and any other value unknown.
     */
    private int m_s32AlarmState;
    /**
     * Display code requested by the last click, applied only after a successful reply.
     */
    private int m_s32PendingAlarmState;

    private String m_strDevId;

    /**
     * Zero means not set yet, in which case onCreateView reloads layout, state and device id from
     * the arguments.
     */
    private int m_s32LayoutId = 0;
    //等待动画开始，停止
    private final int START_WAITING = 0;
    private final int STOP_WAITING = 1;

    /**
     * Takes the layout to inflate and the first display code. The device id is added later through
     * setDevId.
     */
    public  MaArmFragment(int s32LayoutId,int s32AlarmState){
        m_s32LayoutId = s32LayoutId;
        m_s32AlarmState = s32AlarmState;
        // The arguments are saved and given back when the system re-creates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("LayoutId", s32LayoutId);
        bundle.putInt("AlarmState", s32AlarmState);
        setArguments(bundle);
    }

    /**
     * Used by the system to re-create the fragment; onCreateView then reads the values from the
     * arguments.
     */
    public MaArmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("onCreateView()");
        // Only a fragment re-created by the system has no layout id yet.
        if (m_s32LayoutId == 0) {
            // These are the values written by the constructor and setDevId. DevId comes back null
            // if setDevId was never called.
            m_s32LayoutId = getArguments().getInt("LayoutId");
            m_s32AlarmState = getArguments().getInt("AlarmState");
            m_strDevId = getArguments().getString("DevId");
        }
        View view = inflater.inflate(m_s32LayoutId, container, false);

        //初始化显示等待动画
        m_ivWaiting = (ImageView) view.findViewById(R.id.iv_waiting);
        // The loading drawable is set as the background so that getBackground returns it as the
        // AnimationDrawable that setAnimState starts and stops.
        m_ivWaiting.setBackgroundResource(R.drawable.loading_anim);
        m_animWaiting = (AnimationDrawable) m_ivWaiting.getBackground();

        //设置监听
        ViewUtil.setViewListener(view, R.id.ll_leaveDefense, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_stayDefense, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_cancelDefense, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.btn_clear, m_onClickListener);

        //设置时间
        m_tvArmStateName = (TextView)view.findViewById(R.id.tv_cloth_withdrawal_name);
        m_tvArmStateTime = (TextView)view.findViewById(R.id.tv_cloth_withdrawal_time);
        m_ivDefense = (ImageView)view.findViewById(R.id.iv_defense);

        //报警记录
        View btn_alarmLog= view.findViewById(R.id.btn_alarm_log);
        btn_alarmLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the alarm log for this device, passing its id under IT_DEV_ID.
                Intent intent = new Intent(getContext(),MaLogAlarmActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                startActivity(intent);
            }
        });

        m_tvDefense = (TextView) view.findViewById(R.id.tv_defense);
        // Draws the stored state only now, because setAlarmState reads every view bound above
        // without a check.
        setAlarmState(m_s32AlarmState);

        return view;
    }

    //触屏方式(点击)
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int s32Id = view.getId();
            // A fresh map is built for each click. DevId and Area 0 are the same for every button,
            // and State is added after the switch.
            HashMap<String, String> editMapLabel = new HashMap<>();
            editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
            editMapLabel.put("Area", XmlDevice.setS32Value(0));

            switch (s32Id) {
                case R.id.ll_leaveDefense:
                    // The display state is kept pending on click, and is only stored and drawn
                    // once the reply reports success.
                    m_s32SendAlarmState = 0;
                    m_s32PendingAlarmState = 3;
                    break;

                case R.id.ll_stayDefense:
                    // Stay is refused locally while the stored state is armed (3). The failure tip
                    // is shown, no request is sent and the animation never starts.
                    if (m_s32AlarmState == 3) {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        return;
                    }
                    m_s32SendAlarmState = 1;
                    m_s32PendingAlarmState = 2;
                    break;

                case R.id.ll_cancelDefense:
                    m_s32SendAlarmState = 2;
                    m_s32PendingAlarmState = 1;
                    break;

                case R.id.btn_clear:
                    // Clear keeps the current state as pending, so a successful reply just
                    // redraws the current state.
                    m_s32SendAlarmState = 3;
                    m_s32PendingAlarmState = m_s32AlarmState;
                    break;
            }

            //设置等待窗口START
            setAnimState(START_WAITING);
            editMapLabel.put("State",XmlDevice.setS32Value(m_s32SendAlarmState));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat","SetAlarmState", editMapLabel, null);
            // The reply comes back to m_handler as a MSG_XML message carrying a StructDocument.
            NetManage.getSingleton().reqTap(m_handler, bytesXml, 3850);
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Other message kinds, and XML replies whose last label is not SetAlarmState, are
            // ignored and leave the animation running.
            if (msg.what == NetManage.MSG_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                if (arrayLabels[arrayLabels.length - 1].equals("SetAlarmState")) {
                    setAnimState(STOP_WAITING);
                    // Example: tapping cancel sends State 2 and leaves 1 pending. A success stores
                    // 1 and shows the disarm text and icon, while a failure keeps the old state.
                    if (XmlDevice.parseReqIsSuccess(stDocument)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // A detached fragment (screen left, tab changed) keeps the state but is not
                        // redrawn; onCreateView draws it when the view is built again.
                        if (isAdded()) {
                            setAlarmState(m_s32PendingAlarmState);
                        } else {
                            setState(m_s32PendingAlarmState);
                        }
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
        // Also writes the id into the arguments so a re-created fragment gets it back. This needs
        // arguments to exist, as the two-argument constructor ensures.
        getArguments().putString("DevId", strDevId);
    }

    /**
     * Stores the code without touching any view; the next onCreateView draws it.
     */
    public void setState(int s32AlarmState){
        m_s32AlarmState = s32AlarmState;
    }

    /**
     * Stores the code and redraws text, icon and time. The views are read unchecked, so
     * onCreateView must have run first.
     */
    public void setAlarmState(int s32AlarmState){
        m_s32AlarmState = s32AlarmState;
        // The time shown is when this method runs, not when the device changed state. hh is the
        // 12-hour field.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm ");
        Date curDate = new Date(System.currentTimeMillis());
        String  strData = formatter.format(curDate);
        switch (s32AlarmState){
            case 3:
                m_tvDefense.setText(getResources().getString(R.string.all_system_arm));
                m_tvArmStateName.setText(getResources().getString(R.string.all_system_arm_time));
                m_tvArmStateTime.setText(strData);
                m_ivDefense.setImageResource(R.drawable.single_video_alarm_arm_small);
                break;
            case 1:
                m_tvDefense.setText(getResources().getString(R.string.all_system_disarm));
                m_tvArmStateName.setText(getResources().getString(R.string.all_system_disarm_time));
                m_tvArmStateTime.setText(strData);
                m_ivDefense.setImageResource(R.drawable.single_video_alarm_disarm_small);
                break;
            case 2:
                m_tvDefense.setText(getResources().getString(R.string.all_system_stay));
                m_tvArmStateName.setText(getResources().getString(R.string.all_system_stay_time));
                m_tvArmStateTime.setText(strData);
                m_ivDefense.setImageResource(R.drawable.single_video_alarm_home_small);
                break;
            // Offline leaves the icon of the previous state in place.
            case 9:
                m_tvDefense.setText(getResources().getString(R.string.all_dev_offline));
                m_tvArmStateName.setText(getResources().getString(R.string.all_dev_offline));
                m_tvArmStateTime.setText(strData);
                break;
            // Unknown codes set only the main text and the icon. The state name and time keep
            // their earlier text.
            default:
                m_tvDefense.setText(getResources().getString(R.string.all_state_unknow));
                m_ivDefense.setImageResource(R.drawable.single_video_alarm_arm);
                break;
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
