/*
 * Shows five mode buttons, highlights the chosen one and passes its index, 0 to 4, to the fish
 * view. A click maps the button id to an index and calls setModeSelect, which gives that button
 * the gray background and the others a transparent one. It then calls changeMode on the view given
 * through setFishView. setFishView must run before the first click, because m_fishView starts as
 * null.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zendevel.R;
import com.util.ViewUtil;
import com.view.FishViewEx;

public class MaScreenModeFragment extends MaBaseFragment implements View.OnClickListener {

    ImageButton             m_viewMode1;
    ImageButton             m_viewMode2;
    ImageButton             m_viewMode3;
    ImageButton             m_viewMode4;
    ImageButton             m_viewMode5;
    /**
     * Set only through setFishView; onCreateView never assigns it.
     */
    FishViewEx              m_fishView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化
        View modifyView = inflater.inflate(R.layout.fragment_ma_screen_mode, container, false);
        // The returned views are cast to ImageButton and kept so setModeSelect can change their
        // backgrounds.
        m_viewMode1 = (ImageButton)ViewUtil.setViewListener(modifyView, R.id.btn_mode1, this);
        m_viewMode2 = (ImageButton)ViewUtil.setViewListener(modifyView, R.id.btn_mode2, this);
        m_viewMode3 = (ImageButton)ViewUtil.setViewListener(modifyView, R.id.btn_mode3, this);
        m_viewMode4 = (ImageButton)ViewUtil.setViewListener(modifyView, R.id.btn_mode4, this);
        m_viewMode5 = (ImageButton)ViewUtil.setViewListener(modifyView, R.id.btn_mode5, this);
        // Only the highlight is set here; the fish view's mode does not change until a button is
        // clicked.
        setModeSelect(0);
        return modifyView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An id that matches none of the five buttons leaves the index at 0.
        int modeSelect = 0;
        switch (id) {
            case R.id.btn_mode1:
                modeSelect = 0;
                break;
            case R.id.btn_mode2:
                modeSelect = 1;
                break;
            case R.id.btn_mode3:
                modeSelect = 2;
                break;
            case R.id.btn_mode4:
                modeSelect = 3;
                break;
            case R.id.btn_mode5:
                modeSelect = 4;
                break;
        }
        setModeSelect(modeSelect);
        m_fishView.changeMode(modeSelect);
    }

    /**
     * Afterwards exactly one button is gray. An index outside 0 to 4 highlights the first button,
     * the same as mode 0. This method never touches the fish view, so calling it only syncs the
     * highlight.
     */
    public void setModeSelect(int modeSelect) {
        switch (modeSelect) {
            case 0:
                m_viewMode1.setBackgroundResource(R.color.base_gray);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
            case 1:
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.base_gray);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
            case 2:
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.base_gray);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
            case 3:
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.base_gray);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
            case 4:
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.base_gray);
                break;
            default:
                m_viewMode1.setBackgroundResource(R.color.base_gray);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
        }
    }

    public void setFishView(FishViewEx fishView) {
        m_fishView = fishView;
    }

}
