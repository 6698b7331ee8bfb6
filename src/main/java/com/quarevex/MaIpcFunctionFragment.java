/*
 * Shows only the replay button of its function layout, which opens the replay activity for the
 * device id and channel set through setDevId and setCh.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activity.defense.MaReplayActivity;
import com.zendevel.R;
import com.util.ButtonUtil;

/**
 * IPC 功能项
 */
public class MaIpcFunctionFragment extends MaBaseFragment {
    private String m_strDevId;
    private int m_s32Ch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fregment_ma_function, container, false);
        // The configuration button in the layout is hidden, leaving replay as the only action.
        view.findViewById(R.id.btn_devConfig).setVisibility(View.GONE);
        ButtonUtil.setButtonListenerEx(view, R.id.btn_replay, m_onClickListener);
        return view;
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int s32Id = view.getId();
            switch (s32Id) {
                case R.id.btn_replay:
                    Intent intent = new Intent(getActivity(),MaReplayActivity.class);
                    intent.putExtra("IT_DEV_ID",m_strDevId);
                    // IT_DEV_CH carries the single channel stored by setCh, or 0 if setCh was
                    // never called.
                    intent.putExtra("IT_DEV_CH", m_s32Ch);
                    startActivity(intent);
                    break;
            }
        }
    };

    public void setDevId(String strDevId) {
        m_strDevId = strDevId;
    }

    public void setCh(int s32Ch) {
        m_s32Ch = s32Ch;
    }
}
