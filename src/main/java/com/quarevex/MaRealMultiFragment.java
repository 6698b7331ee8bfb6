/*
 * Shows the channel video views four to a page in a swipeable pager. It plays the selected channel
 * and stops the other channels on a page when the user swipes away from it. setReal must run
 * before onActivityCreated: it stores the views, works out the page counts and detaches the views,
 * and onActivityCreated then puts each view into a slot of a four-slot page. A background
 * ThreadAdd collects the pages and then messages m_handler, which attaches the adapter and jumps
 * to the page of any selection made in the meantime. m_s32FirstSelect holds that pending selection
 * and tells the page listener whether a page change came from that jump or from a swipe.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.zendevel.R;
import com.view.FixedSpeedScroller;
import com.view.VideoBaseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class MaRealMultiFragment extends Fragment{
    private LayoutInflater m_inflater;
    private int m_s32Chs     = 0;
    private int m_s32PageFold = 0;           // 满4路的页面数量
    private int m_s32PageNums = 0;           // 最后一页剩余画面个数
    private int m_s32Page     = 0;           // 当前页
    /**
     * Index of the selected channel, the only one with a border; onDestroyView resets it to 0, so
     * the next setReal borders channel 0.
     */
    private int m_s32ChSelect = 0;
    /**
     * -1 means no jump is pending; any other value is a channel index whose page the handler shows
     * once the adapter is attached, and it makes the next onPageSelected skip stopping channels.
     */
    private int m_s32FirstSelect = -1;

    private MaChFragment m_chFragment;

    private LinearLayout m_layoutVideo;
    private View[] m_viewReal;
    private AdapterViewPager m_adapterViewPager;
    private VideoBaseView[] m_arrayRealView;
    /**
     * One slot container per channel, indexed by channel number, so channel 9 sits at index 9, on
     * page 2.
     */
    private LinearLayout[] m_layoutReal;
    /**
     * Pages handed to the adapter; ThreadAdd fills it before the adapter is attached.
     */
    private List<View> m_listViews;
    private ViewPager m_viewPager;
    private FixedSpeedScroller m_fixedSpeedScroller;

    /**
     * One flag per slot position 0 to 3; TimeTast sets a flag back to true.
     */
    private boolean[] m_bIsCanOpenVideo;

    // 静态构造函数
    public static MaRealMultiFragment newInstance() {
        MaRealMultiFragment fragment = new MaRealMultiFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_inflater = inflater;
        // 初始化
        View modifyView = inflater.inflate(R.layout.fregment_ma_real, container, false);
        m_layoutVideo = (LinearLayout) modifyView.findViewById(R.id.layout_video);
        return modifyView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_bIsCanOpenVideo = new boolean[4];
        m_bIsCanOpenVideo[0] = true;
        m_bIsCanOpenVideo[1] = true;
        m_bIsCanOpenVideo[2] = true;
        m_bIsCanOpenVideo[3] = true;
        m_listViews = new ArrayList<View>();
        m_viewPager = new ViewPager(getActivity()) ;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                                LinearLayout.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(layoutParams);
        m_adapterViewPager = new AdapterViewPager();
        m_layoutVideo.addView(m_viewPager);
        // If the field lookup or assignment fails, the trace is printed and the pager keeps its
        // default scroller and paging speed.
        try {
            // 替换ViewPager的滚动器以控制翻页速度
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(),
                                                            new AccelerateInterpolator());
            mField.set(m_viewPager, m_fixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int s32Page) {
                // m_s32Page still holds the page being left at this point, so setStop stops the
                // other channels of that page. For the handler's own jump m_s32FirstSelect is not
                // -1, so nothing is stopped and the value is cleared instead.
                if(m_s32FirstSelect == -1){
                    setStop();
                    m_bIsCanOpenVideo[0] = true;
                    m_bIsCanOpenVideo[1] = true;
                    m_bIsCanOpenVideo[2] = true;
                    m_bIsCanOpenVideo[3] = true;

                } else {
                    m_s32FirstSelect = -1;
                }
                m_s32Page = s32Page;
            }

            public void onPageScrollStateChanged(int state) {     }
            public void onPageScrolled(int position, float postionOffset, int positionOffsetPixels) { }
        });
        // 映射
        Map<Integer, Integer> layoutId = new HashMap<Integer , Integer>();
        layoutId.put(0, R.id.layout_video1);
        layoutId.put(1, R.id.layout_video2);
        layoutId.put(2, R.id.layout_video3);
        layoutId.put(3, R.id.layout_video4);

        // Example: 10 channels give m_s32PageFold 2 and m_s32PageNums 2, so three pages are built.
        if (m_s32PageNums == 0) {
            m_viewReal = new View[m_s32PageFold];
        } else {
            m_viewReal = new View[m_s32PageFold + 1]; // 有多余的单独页面
        }
        m_layoutReal = new LinearLayout[m_s32Chs];
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.MATCH_PARENT);
        // j always equals i * 4 plus the slot, so each full page takes the next four channels in
        // order.
        for (int i = 0, j = 0; i < m_s32PageFold; i++)
        {
            m_viewReal[i] = m_inflater.inflate(R.layout.view_video_four, null);
            m_layoutReal[i * 4 + 0] = (LinearLayout) m_viewReal[i].findViewById(layoutId.get(0));
            m_layoutReal[i * 4 + 1] = (LinearLayout) m_viewReal[i].findViewById(layoutId.get(1));
            m_layoutReal[i * 4 + 2] = (LinearLayout) m_viewReal[i].findViewById(layoutId.get(2));
            m_layoutReal[i * 4 + 3] = (LinearLayout) m_viewReal[i].findViewById(layoutId.get(3));
            m_layoutReal[i * 4 + 0].addView(m_arrayRealView[j++], linearParams);
            m_layoutReal[i * 4 + 1].addView(m_arrayRealView[j++], linearParams);
            m_layoutReal[i * 4 + 2].addView(m_arrayRealView[j++], linearParams);
            m_layoutReal[i * 4 + 3].addView(m_arrayRealView[j++], linearParams);
        }
        // The last page reuses the four-slot layout but fills only the slots that are left: with
        // 10 channels it holds channels 8 and 9 in slots 0 and 1, and slots 2 and 3 stay empty.
        if (m_s32PageNums != 0) {
            m_viewReal[m_s32PageFold] = m_inflater.inflate(R.layout.view_video_four, null);
            for (int i = m_s32PageFold * 4; i < m_arrayRealView.length; i++)
            {
                m_layoutReal[i] = (LinearLayout) m_viewReal[m_s32PageFold].findViewById(layoutId.get(i % 4));
                m_layoutReal[i].addView(m_arrayRealView[i], linearParams);
            }
        }

        // The pages are added to m_listViews off the main thread, and the adapter is attached
        // later in m_handler.
        ThreadAdd threadAdd = new ThreadAdd();
        threadAdd.start();
    }

    // Set数据
    public void setReal(VideoBaseView[] real)
    {
        // The page counts come from the length, e.g. 7 channels give one full page plus 3 on a
        // second page. Each view is detached from any earlier parent so onActivityCreated can add
        // it to a slot, and only the view at m_s32ChSelect gets a border. An empty array leaves
        // the counts at zero and builds no pages.
        m_arrayRealView = real;
        m_s32Chs     = m_arrayRealView.length;
        m_s32PageFold = m_s32Chs / 4;
        m_s32PageNums = m_s32Chs % 4;
        // 处理border

        if (m_s32Chs > 0) {
            for (int i = 0; i < m_s32Chs; i++)
            {
                if (i == m_s32ChSelect) {
                    m_arrayRealView[i].setShowBorder(true);
                } else {
                    m_arrayRealView[i].setShowBorder(false);
                }

                if (m_arrayRealView[i].getParent() != null)
                {
                    ViewGroup parent = (ViewGroup) m_arrayRealView[i].getParent();
                    if (parent != null) {
                        parent.removeView(m_arrayRealView[i]);
                    }
                }
            }
        }
    }

    /**
     * The handler is created with the fragment, so it runs on that thread's looper, after
     * ThreadAdd has filled m_listViews. The pages become visible only when it attaches the
     * adapter.
     */
    @SuppressLint("HandlerLeak")
    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            m_viewPager.setAdapter(m_adapterViewPager);
            // 跳转
            if (m_s32FirstSelect < 4) {
                // A pending selection below 4 is on page 0, which the pager already shows, so it
                // is cleared here. -1 also takes this branch.
                m_s32FirstSelect = -1;
            } else {
                // Integer division gives the page, e.g. channel 9 goes to page 2; the page
                // listener then clears m_s32FirstSelect.
                m_viewPager.setCurrentItem(m_s32FirstSelect / 4);
            }
        }
    };


    /**
     * Serves the pages in m_listViews and uses each page view itself as the key object, which is
     * why isViewFromObject compares by identity. saveState returns null and restoreState does
     * nothing, so no pager state is kept.
     */
    private class AdapterViewPager extends PagerAdapter {
        @Override
        public int getCount() {
            return m_listViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(m_listViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(m_listViews.get(position));
            return m_listViews.get(position);
        }

        public void startUpdate(View arg0) { }
        public void finishUpdate(View arg0) { }
        public void restoreState(Parcelable arg0, ClassLoader arg1) { }
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Counts pages as channels / 4, plus one for a partial page, which matches the length of
     * m_viewReal, and posts to m_handler once all pages are in m_listViews.
     */
    class ThreadAdd extends Thread {
        public void run() {
            int s32Result = m_arrayRealView.length % 4;
            int pageIndex = m_arrayRealView.length / 4;
            if (s32Result != 0) {
                pageIndex++;
            }
            for (int i = 0; i < pageIndex; i++) {
                m_listViews.add(m_viewReal[i]);
            }
            m_handler.sendMessage(new Message());
        }
    }


    /**
     * Ignored when there are no channels. Moves the border from the old selection to the new one
     * and starts it playing. Until the pager has its adapter, the value is also kept in
     * m_s32FirstSelect so the pending page jump goes to this channel.
     */
    public void setSelect(int s32ChSelect) {
        if (m_s32Chs > 0) {
            m_s32FirstSelect = s32ChSelect;
            // The border is cleared on the old index before m_s32ChSelect is overwritten.
            m_arrayRealView[m_s32ChSelect].setShowBorder(false);
            m_s32ChSelect = m_s32FirstSelect;
            m_arrayRealView[m_s32ChSelect].setShowBorder(true);

            playRealView(m_s32ChSelect);
            // With the adapter already attached, no jump is pending, so the value is cleared; if
            // it stayed set, the next swipe would skip stopping channels.
            if (m_viewPager != null && m_viewPager.getAdapter() != null) {
                m_s32FirstSelect = -1;
            }
        }
    }

    /**
     * Stops each playing channel on page m_s32Page except the selected one and returns the
     * selected index. On the last partial page only m_s32PageNums channels are checked, e.g. page
     * 2 of 10 channels covers channels 8 and 9. With no channels nothing is stopped.
     */
    public int setStop() {
        int s32PageNum   = 4;
        int s32StartChid = 0;
        if (m_arrayRealView.length != 0) {
            if (m_s32Page == m_s32PageFold) {
                s32PageNum = m_s32PageNums;
            }
            s32StartChid = m_s32Page * 4;
            for (int chid = 0; chid < s32PageNum; chid++) {
                if (s32StartChid + chid != m_s32ChSelect
                    && m_arrayRealView[s32StartChid + chid] != null) {
                    if (m_arrayRealView[s32StartChid + chid].isPlay()) {
                        m_arrayRealView[s32StartChid + chid].stopPlayReal();
                    }
                }
            }
        }
        return m_s32ChSelect;
    }

    /**
     * Unlike setStop, this checks every channel on every page.
     */
    public void stopOtherReal(int s32Select) {
        for (int chid = 0; chid < m_arrayRealView.length; chid++) {
            if (chid != s32Select && m_arrayRealView[chid] != null && m_arrayRealView[chid].isPlay()) {
                m_arrayRealView[chid].stopPlayReal();
            }
        }
    }

    public void setChFragment(MaChFragment chFragment) {
        m_chFragment = chFragment;
    }

    /**
     * Runs on the timer thread; the channel number modulo 4 picks its slot flag, so channel 9 sets
     * the flag for slot 1.
     */
    public class TimeTast extends TimerTask {
        int m_s32Num = 0;
        public TimeTast(int s32Num ) {
            m_s32Num = s32Num;
        }
        @Override
        public void run()
        {
            m_bIsCanOpenVideo[m_s32Num % 4] = true;
        }
    }

    /**
     * Starts the channel only if it is not already playing. It tells the channel fragment about
     * the selection even when the view entry is null.
     */
    public void playRealView(int s32Select) {
        if (m_arrayRealView[s32Select] != null) {
            if (!m_arrayRealView[s32Select].isPlay()) {
                m_arrayRealView[s32Select].startRealPlay();
            }
        }
        if (m_chFragment != null) {
            m_chFragment.setSelectChView(s32Select);
        }
    }

    @Override
    public void onDestroyView() {
        // Emptying each slot detaches the channel views so they can be put into another layout
        // later.
        for (int i = 0; i < m_arrayRealView.length; i++)
        {
            m_layoutReal[i].removeAllViews();
        }
        m_s32ChSelect = 0;
        super.onDestroyView();
    }
}
