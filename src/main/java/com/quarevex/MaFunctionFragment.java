/*
 * Offers a device-configuration button and a replay button. Each opens an activity with the device
 * id, channel count and type that the setters stored beforehand.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.activity.defense.MaFishEyeReplayActivity;
import com.activity.defense.MaPeripheralDevActivity;
import com.activity.defense.MaReplayActivity;
import com.zendevel.R;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.LogUtil;

/**
 * 功能项
 */
public class MaFunctionFragment extends MaBaseFragment {
    private String m_strDevId;
    private int m_s32DevChs;
    /**
     * Decides, in the replay click, which replay activity opens.
     */
    private long m_s64DevType;

    private Button m_btnDevConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_ma_function, container,
                false);

        // Kept so that hideAddPerDev can hide the button later.
        m_btnDevConfig = ButtonUtil.setButtonListenerEx(view, R.id.btn_devConfig, m_onClickListener);
        ButtonUtil.setButtonListenerEx(view, R.id.btn_replay, m_onClickListener);

        return view;
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons get the same three extras. IT_DEV_ID is null and the numbers are zero
            // if the setters were never called.
            Intent intent = new Intent();
            intent.putExtra("IT_DEV_ID", m_strDevId);
            intent.putExtra("IT_DEV_CH", m_s32DevChs);
            intent.putExtra("IT_DEV_TYPE",m_s64DevType);
            switch (view.getId()) {
                case R.id.btn_devConfig:
                    intent.setClass(getActivity(), MaPeripheralDevActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_replay:
                    // Fish-eye types open the fish-eye replay activity; every other type opens the
                    // standard one.
                    if (DeviceUtil.checkIsFishEye(m_s64DevType)) {
                        intent.setClass(getActivity(), MaFishEyeReplayActivity.class);
                    } else {
                        intent.setClass(getActivity(), MaReplayActivity.class);
                    }
                    startActivity(intent);
                    break;
            }
        }
    };

    public void setDevId(String strDevId) {
        m_strDevId = strDevId;
    }

    public void setChs(int s32Chs) {
        m_s32DevChs = s32Chs;
    }

    public void setDevType(long devType){
        m_s64DevType = devType;
    }

    //隐藏添加外接设备
    public void hideAddPerDev(){
        // Needs onCreateView to have run first, since the button is bound there.
        m_btnDevConfig.setVisibility(View.GONE);
    }
}
