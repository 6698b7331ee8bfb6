/*
 * Drives a screen with arm, stay, disarm and clear buttons for one device id. A tap starts a
 * waiting animation and sends a SetAlarmState request through NetManage, remembering the state the
 * screen should show afterwards. The handler stops the animation when the matching reply arrives
 * and applies that state only on success. setAlarmState stores the current state and redraws the
 * status text and icons, so it can be called before or after the view exists. The id given to
 * setDevId goes into every request.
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
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaArmFishFragment extends MaBaseFragment {
    /**
     * Arguments for setAnimState; any other value is ignored.
     */
    private final int ANIM_STATE_START_WAITING = 1;
    private final int ANIM_STATE_STOP_WAITING = 2;

    private String m_strDevId;
    private TextView m_tvStatus;
    /**
     * Last state drawn or given to the constructor; the stay button reads it and refuses stay
     * while it is 3.
     */
    private int m_s32AlarmState;
    /**
     * State the handler applies after a successful SetAlarmState reply; each tap that sends a
     * request sets it.
     */
    private int m_s32PendingState;
    private ImageView m_ivArm;
    private ImageView m_ivDisarm;
    private ImageView m_ivStay;

    private ImageView m_ivWaiting;
    private AnimationDrawable m_animWaiting;

    /**
     * The given state is only stored here; onCreateView draws it once the views exist.
     */
    public MaArmFishFragment(int s32AlarmState) {
        m_s32AlarmState = s32AlarmState;
    }

    /**
     * Leaves the state at 0, which setAlarmState draws with the unknown-state text and no enlarged
     * icon.
     */
    public MaArmFishFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ma_fish_eye_arm,
                container, false);

        m_tvStatus = (TextView) view.findViewById(R.id.tv_status);
        m_ivArm = (ImageView) view.findViewById(R.id.iv_arm);
        m_ivDisarm = (ImageView) view.findViewById(R.id.iv_disarm);
        m_ivStay = (ImageView) view.findViewById(R.id.iv_stay);

        m_ivWaiting = (ImageView) view.findViewById(R.id.iv_waiting);
        m_ivWaiting.setBackgroundResource(R.drawable.loading_anim);  // 选择帧动画
        // The frame animation is the view's background, so the drawable is read back and cast in
        // order to start and stop it later.
        m_animWaiting = (AnimationDrawable) m_ivWaiting.getBackground();

        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListener);

        // setAlarmState draws nothing before the views exist, so the initial state is drawn here.
        setAlarmState(m_s32AlarmState);

        return view;
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // -1 marks a tap that sends nothing; the check below skips the request for any id
            // outside the four buttons.
            int s32SendAlarmState = -1;

            // Sent codes and displayed states use different numbers: arm sends 0 and expects 3,
            // stay sends 1 and expects 2, disarm sends 2 and expects 1.
            switch (view.getId()) {

                case R.id.ll_arm:
                    s32SendAlarmState = 0;
                    // The target state is held as pending. The field and the screen follow only
                    // when the reply reports success.
                    m_s32PendingState = 3;
                    break;
                case R.id.ll_stay:
                    // Stay is refused locally while the state is 3, with the failure toast and no
                    // request.
                    if (m_s32AlarmState == 3) {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        return;
                    }
                    s32SendAlarmState = 1;
                    m_s32PendingState = 2;
                    break;
                case R.id.ll_disarm:
                    s32SendAlarmState = 2;
                    m_s32PendingState = 1;
                    break;
                case R.id.ll_clear:
                    s32SendAlarmState = 3;
                    // Clear keeps the current state as the target, so a successful reply redraws
                    // that same state.
                    m_s32PendingState = m_s32AlarmState;
                    break;
                default:
                    break;
            }
            if (s32SendAlarmState != -1) {
                // Started before the request is sent and stopped only by the SetAlarmState reply
                // branch in the handler.
                setAnimState(ANIM_STATE_START_WAITING);

                HashMap<String, String> editMapLabel = new HashMap<String, String>();
                editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
                // Area is always 0, and State carries the sent code rather than the displayed
                // state.
                editMapLabel.put("Area", XmlDevice.setS32Value(0));
                editMapLabel.put("State", XmlDevice.setS32Value(s32SendAlarmState));

                byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetAlarmState", editMapLabel, null);
                // Replies are delivered to m_handler, whose callback below handles them.
                NetManage.getSingleton().reqTap(m_handler, bytesXml, 3850);
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg_t) {
            if (msg_t.what == NetManage.MSG_XML) {// 主控与网络消息交互
                StructDocument stDocument = (StructDocument) msg_t.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();// 获取请求标签
                // The last label names the request; only SetAlarmState replies are handled here,
                // and others pass through untouched.
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                if ("SetAlarmState".equals(lastLabel)) {
                    setAnimState(ANIM_STATE_STOP_WAITING);
                    if (XmlDevice.parseReqIsSuccess(document)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // On success the pending state goes through setAlarmState, which stores it
                        // and redraws; on failure the stored state and the icons stay as they
                        // were.
                        setAlarmState(m_s32PendingState);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    public void setDevId(String strDevId) {
        m_strDevId = strDevId;
    }

    /**
     * Draws the given state and enlarges the icon of the active mode: 1 disarm, 2 stay, 3 arm. For
     * 9 (offline) and any other value, no icon is enlarged. The state is kept; calls made before
     * the view exists draw nothing.
     */
    public void setAlarmState(int s32AlarmState) {
        m_s32AlarmState = s32AlarmState;
        // m_tvStatus is null until onCreateView, and the other views are found there too, so this
        // single check covers them all.
        if (m_tvStatus != null) {
            switch (s32AlarmState) {
                case 1:
                    m_tvStatus.setText(R.string.all_system_disarm);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;
                case 9:
                    m_tvStatus.setText(R.string.all_dev_offline);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;
                case 3:
                    m_tvStatus.setText(R.string.all_system_arm);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense_big);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay);
                    break;
                case 2:
                    m_tvStatus.setText(R.string.all_system_stay);
                    m_ivArm.setImageResource(R.drawable.index_safety_defense);
                    m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                    m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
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
     * Uses m_ivWaiting and m_animWaiting, so it works only after onCreateView has run.
     */
    private void setAnimState(int s32State) {
        switch (s32State) {
            case ANIM_STATE_START_WAITING:
                m_ivWaiting.setVisibility(View.VISIBLE);
                m_animWaiting.start();
                break;
            case ANIM_STATE_STOP_WAITING:
                m_animWaiting.stop();
                m_ivWaiting.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }
}
