/*
 * A ListView with a footer row holding a loading icon and a status text, which loads more data
 * when scrolled to the bottom. Every scroll change runs checkLoad. If the last row is in view, a
 * listener is set, the state is not LOADING and not everything is loaded, the view switches to
 * LOADING and calls the listener. The listener's side must then call changeState with FINISH or
 * INIT, or finishAllLoading. Until it does, the view stays LOADING and no further onLoad calls
 * fire.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.R;

/**
 * 继自ListView的自定义上拉加载更多ListView
 */
public class PullableLoadMoreListView extends ListView
{
    /**
     * Only these four values change the footer; any other value passed to changeState is stored
     * but updates nothing in the view.
     */
    public static final int INIT = 0; // 初始状态
    public static final int LOADING = 1; // 加载中
    public static final int FINISH = 2; // 加载完毕
    public static final int FINISH_ALL = 3; // 全部加载完毕

    private View m_viewLoadMore; // 加载更多的视图
    private ImageView m_ivLoading; // 正在加载中的图标;
    private TextView m_tvState; // 实时刷新状态;
    private OnLoadListener m_onLoadListener; // 加载更多的监听回调

    /**
     * Starts as INIT. Because changeState ignores a call with the current state, a first
     * changeState(INIT) does nothing, and the footer shows whatever the layout defines.
     */
    private int m_s32State; // 标识当前状态;
    private AnimationDrawable m_loadAnim; // 正在加载时的动画效果;
    /**
     * Set only by FINISH_ALL and cleared only by INIT. FINISH leaves it untouched, so after
     * FINISH_ALL followed by FINISH, loads stay blocked.
     */
    private boolean m_bFinishAllLoading; // 固定无需继续加载的标记;

    public PullableLoadMoreListView(Context context)
    {
        super(context);
        init(context);
    }

    public PullableLoadMoreListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PullableLoadMoreListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
        
    }

    /**
     * Shared by all three constructors, so the footer exists before any adapter is set.
     */
    private void init(Context context)
    {
        // 将布局文件转换成视图
        m_viewLoadMore = LayoutInflater.from(context).inflate(R.layout.layout_load_more, (ViewGroup)null);
        m_ivLoading = (ImageView)m_viewLoadMore.findViewById(R.id.loading_icon);
        m_tvState = (TextView)m_viewLoadMore.findViewById(R.id.loadstate_tv);

        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        // The cast requires loading_anim to be an animation drawable; start and stop in
        // changeState drive its frames.
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();

        // 将视图添加到ListView视图的底部
        addFooterView(m_viewLoadMore, null, false);

        m_s32State = INIT;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // The state becomes LOADING before onLoad runs, so scroll events that arrive while loading
        // do not trigger a second call.
        checkLoad();
    }

    private void checkLoad()
    {
        // 达到底部且已注册回调且非加载中状态且未全部加载完毕
        if ((reachBottom() && null != m_onLoadListener && LOADING != m_s32State) && !m_bFinishAllLoading)
        {
            changeState(LOADING);
            m_onLoadListener.onLoad(this);
        }
    }

    /**
     * Returns at once when the state is unchanged, so repeated calls with the same state do not
     * restart the animation or reset the text.
     */
    public void changeState(int state)
    {
        if (m_s32State != state)
        {
            m_s32State = state;
            switch (state)
            {

            case INIT:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_tvState.setText("");
                // Clearing the flag here is the only way to re-enable loading after FINISH_ALL.
                m_bFinishAllLoading = false;
                break;
            case LOADING:
                m_loadAnim.start();
                m_ivLoading.setVisibility(View.VISIBLE);
                m_tvState.setText(R.string.all_loading);
                break;
            case FINISH:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_tvState.setText("");
                break;
            case FINISH_ALL:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_tvState.setText(R.string.all_finish);
                m_bFinishAllLoading = true;
                break;
            }
        }
    }

    public Boolean getFinishAllLoadingFlag()
    {
        return m_bFinishAllLoading;
    }

    /**
     * && binds tighter than ||, so an empty list counts as the bottom by itself. Otherwise the
     * last position must be visible, and its child must start above the view's bottom edge.
     * Example: count 10, first visible 6, last visible 9 gives child index 3; if its top is 700
     * and the measured height is 800, the result is true.
     */
    public boolean reachBottom()
    {
        return getCount() == 0 || getLastVisiblePosition() == (getCount() - 1) && null != getChildAt((getLastVisiblePosition() - getFirstVisiblePosition())) && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTop() < getMeasuredHeight();
    }

    /**
     * Passing null stops checkLoad from firing.
     */
    public void setOnLoadListener(OnLoadListener listener)
    {
        this.m_onLoadListener = listener;
    }

    public interface OnLoadListener
    {
        void onLoad(PullableLoadMoreListView pullable);
    }

    public void finishAllLoading()
    {
        changeState(FINISH_ALL);
    }
}
