/*
 * Shows one channel view per pager page and plays only the channel on the page in view, stopping
 * the others. The adapter pages are the VideoBaseView array itself, so setReal must supply it
 * before the pager is created in onActivityCreated. A swipe or setCurrentPage goes through
 * playCurrentPage, and the page listener reports m_s32Select to the channel fragment. While PTZ
 * control is on, setPtzCtrl turns swiping off so the pager no longer takes touches from the video
 * view.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zendevel.R;
import com.view.VideoBaseView;

public class MaRealSingleFragment extends Fragment{

    private ScrollViewPager m_viewPager;
    private VideoBaseView[] m_arrayRealView;
    /**
     * -1 until playRealView has accepted a channel.
     */
    private int m_s32Select = -1;
    private LinearLayout m_layoutVideo;
    private AdapterViewPager m_adapterViewPager;

    private MaChFragment m_chFragment;

    // 静态构造函数
    public static MaRealSingleFragment newInstance() {
        MaRealSingleFragment fragment = new MaRealSingleFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 初始化
        View modifyView = inflater.inflate(R.layout.fregment_ma_real, container, false);
        m_layoutVideo = (LinearLayout) modifyView.findViewById(R.id.layout_video);
        return modifyView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_viewPager = new ScrollViewPager(getActivity()) ;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                                LinearLayout.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(layoutParams);
        m_adapterViewPager = new AdapterViewPager();
        // getCount reads m_arrayRealView, so setReal must have been called before this point.
        m_viewPager.setAdapter(m_adapterViewPager);
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int s32Page) {
                // The reported channel is m_s32Select, the page shown.
                playCurrentPage(s32Page);
                if (m_chFragment != null) {
                    m_chFragment.setSelectCh(m_s32Select);
                }
            }

            @Override
            public void onPageScrolled(int position, float postionOffset, int positionOffsetPixels) { }

            public void onPageScrollStateChanged(int state) { }
        });
        m_layoutVideo.addView(m_viewPager);
    }


    /**
     * true turns PTZ control on and swiping off. Returns false while the pager has not been
     * created.
     */
    public boolean setPtzCtrl(boolean bIsFlag) {
        boolean bIsSuc = true;
        if (m_viewPager != null) {
            m_viewPager.setIsCanScroll(!bIsFlag);
        } else {
            bIsSuc = false;
        }
        return bIsSuc;
    }

    /**
     * Forwards the flag to the channel last played; it does nothing before any channel has played.
     */
    public void setPtzCtrlEn(boolean bIsFlag) {
        if (m_s32Select >= 0 && m_arrayRealView[m_s32Select] != null) {
            m_arrayRealView[m_s32Select].setPtzCtrl(bIsFlag);
        }
    }


    /**
     * The other channels are stopped before the new one starts.
     */
    private void playCurrentPage(int s32Page) {
        stopOtherReal(s32Page);
        playRealView(s32Page);
    }

    /**
     * smoothScroll false jumps without animation. If the page changes, onPageSelected also runs
     * playCurrentPage, and the second call starts nothing because the view is already playing. If
     * the page is already current the listener does not fire, so this call is what starts
     * playback.
     */
    public void setCurrentPage(int s32Page) {
        m_viewPager.setCurrentItem(s32Page, false);
        playCurrentPage(s32Page);
    }

    public void setReal(VideoBaseView[] arrayRealView)
    {
        // No view shows a border in this mode. Each view is detached from any earlier parent so
        // the adapter can add it to the pager.
        m_arrayRealView = arrayRealView;
        for (int i = 0; i < m_arrayRealView.length; i++)
        {
            m_arrayRealView[i].setShowBorder(false);
            if (m_arrayRealView[i].getParent() != null)
            {
                ViewGroup parent = (ViewGroup) m_arrayRealView[i].getParent();
                if (parent != null) {
                    parent.removeView(m_arrayRealView[i]);
                }
            }
        }
    }


    private void stopOtherReal(int s32Select) {
        for (int chid = 0; chid < m_arrayRealView.length; chid++) {
            if (chid != s32Select && m_arrayRealView[chid] != null && m_arrayRealView[chid].isPlay()) {
                m_arrayRealView[chid].stopPlayReal();
            }
        }
    }

    /**
     * The channel shown becomes m_s32Select; its playback starts unless it is already playing.
     */
    public void playRealView(int s32Select) {
        if (m_arrayRealView[s32Select] != null) {
            m_s32Select = s32Select;
            if (!m_arrayRealView[s32Select].isPlay()) {
                m_arrayRealView[s32Select].startRealPlay();
            }
        }
    }


    /**
     * The key object for each page is the channel view itself, compared by identity; a null entry
     * adds nothing and yields null.
     */
    private class AdapterViewPager extends PagerAdapter {
        @Override
        public int getCount() {
            return m_arrayRealView.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(m_arrayRealView[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (m_arrayRealView[position] != null) {
                container.addView(m_arrayRealView[position]);
                return m_arrayRealView[position];
            }
            return null;
        }
    }

    // 可禁止滑动的ViewPager
    public class ScrollViewPager extends ViewPager {

        public ScrollViewPager(Context context) {
            super(context);
        }

        public ScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * When false, both touch methods return false, so the pager neither swipes nor intercepts
         * touches meant for its child views.
         */
        private boolean m_bIsCanScroll = true;

        public void setIsCanScroll(boolean bIsCanScroll) {
            m_bIsCanScroll = bIsCanScroll;
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            if (m_bIsCanScroll) {
                return super.onTouchEvent(motionEvent);
            } else {
                return false;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
            if (m_bIsCanScroll) {
                return super.onInterceptTouchEvent(motionEvent);
            } else {
                return false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the channel views from the pager so they can be added elsewhere.
        m_viewPager.removeAllViewsInLayout();
        super.onDestroyView();
    }

    public void setChFragment(MaChFragment chFragment) {
        m_chFragment = chFragment;
    }
}
