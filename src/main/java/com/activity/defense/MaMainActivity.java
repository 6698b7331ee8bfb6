/*
 * Hosts the main screen: a four-page ViewPager of fragments, a tab row above it, an indicator line
 * under the tabs, and a left sliding menu. onCreate must run initView before initData, because
 * initData attaches the adapter and the page listener to the pager that initView looks up.
 * initTabLineWidth runs last and sizes the line to one tab slot. Swipes and tab taps share
 * m_s32CurrentIndex: the page listener moves the line and recolours tabs from it, and onClick
 * reads it to skip reselecting the page already shown. The scan icon starts another activity
 * instead of changing page.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.quarevex.FragmentAdapter;
import com.quarevex.LiveHealthFragment;
import com.quarevex.MaMenuHelpsFragment;
import com.quarevex.MyCarFragment;
import com.quarevex.MyHomeFragment;
import com.quarevex.MyShopFragment;
import com.tech.custom.slidingmenu.SlidingFragmentActivity;
import com.tech.custom.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 主页
 */
public class MaMainActivity extends SlidingFragmentActivity implements OnClickListener {

    /**
     * Page indices follow the order the fragments are added in initData. PAGE_TOTAL is the number
     * of pages and tab slots, so each slot is screen width / PAGE_TOTAL pixels wide.
     */
    private final int PAGE_MY_HOME = 0;
    private final int PAGE_MY_SHOP = 1;
    private final int PAGE_MY_CAR = 2;
    private final int PAGE_LIVE_HEALTH = 3;
    private final int PAGE_TOTAL = 4;

    private TextView m_tvTabMyHome, m_tvTabMyShop, m_tvTabMyCar, m_tvTabLiveHealth;
    private ViewPager m_vpPage;
    private ImageView m_ivTabLine;
    private List<Fragment> m_listFragment;

    /* Fragment */
    private MyHomeFragment m_fmMyHome;
    private MyShopFragment m_fmMyShop;
    private MyCarFragment m_fmMyCar;
    private LiveHealthFragment m_fmLiveHealth;
    private FragmentAdapter m_adapterFragment;

    /**
     * Index of the page last reported by onPageSelected, starting at home. onPageScrolled uses it
     * to tell a forward drag from a backward one, and onClick uses it to skip the page already
     * shown.
     */
    private int m_s32CurrentIndex = 0;
    /**
     * Screen width in pixels, set once by initTabLineWidth and used for both the line's width and
     * its left margin.
     */
    private int m_s32ScreenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ma_main);
        initView();
        initMenu();
        initData();
        initTabLineWidth();
    }

    /**
     * The behind layout is set first so that the id_left_menu_frame container exists when the menu
     * fragment is placed into it. The menu's shadow, offset and fade are then configured from
     * resources.
     */
    private void initMenu() {

        Fragment leftMenuFragment = new MaMenuHelpsFragment();
        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, leftMenuFragment).commit();

        SlidingMenu m = getSlidingMenu();
        m.setTouchModeAbove(0);
        m.setShadowWidthRes(R.dimen.shadow_width);
        m.setShadowDrawable(R.drawable.shadow);
        m.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        m.setFadeDegree(0.35f);
    }

    /**
     * Opens the left sliding menu; the view argument is not read.
     */
    public void showLeftMenu(View view) {
        getSlidingMenu().showMenu();
    }

    /**
     * Routes clicks on the four tab containers and on the scan icon to this activity's onClick.
     */
    private void initView() {
        m_tvTabMyHome = (TextView) findViewById(R.id.tv_my_home);
        m_tvTabMyShop = (TextView) findViewById(R.id.tv_my_shop);
        m_tvTabMyCar = (TextView) findViewById(R.id.tv_my_car);
        m_tvTabLiveHealth = (TextView) findViewById(R.id.tv_live_health);
        m_ivTabLine = (ImageView) findViewById(R.id.id_tab_line_iv);
        m_vpPage = (ViewPager) findViewById(R.id.vp_page);

        findViewById(R.id.ll_my_home).setOnClickListener(this);
        findViewById(R.id.ll_my_shop).setOnClickListener(this);
        findViewById(R.id.ll_my_car).setOnClickListener(this);
        findViewById(R.id.ll_live_health).setOnClickListener(this);
        findViewById(R.id.iv_scan).setOnClickListener(this);
    }

    /**
     * Creates one fragment per page in PAGE_* order and starts on the home page. The listener is
     * added after setCurrentItem, so that first selection reaches no listener.
     */
    private void initData() {
        m_listFragment = new ArrayList<>();

        m_fmMyHome = new MyHomeFragment();
        m_fmMyShop = new MyShopFragment();
        m_fmMyCar = new MyCarFragment();
        m_fmLiveHealth = new LiveHealthFragment();

        m_listFragment.add(m_fmMyHome);
        m_listFragment.add(m_fmMyShop);
        m_listFragment.add(m_fmMyCar);
        m_listFragment.add(m_fmLiveHealth);

        m_adapterFragment = new FragmentAdapter(getSupportFragmentManager(), m_listFragment);
        m_vpPage.setAdapter(m_adapterFragment);
        m_vpPage.setCurrentItem(PAGE_MY_HOME);

        m_vpPage.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int offset) {
                // Moves the line with the finger. On a forward drag, position equals the current
                // index and the margin is the current slot start plus offset × slot width. On a
                // backward drag, position is one less and the margin is the slot start minus (1 −
                // offset) × slot width. Example with width 1080 (slot 270) on page 1: forward at
                // offset 0.5 gives 270 + 135 = 405; backward at offset 0.75 gives 270 − 67.5,
                // truncated to 202. Pairs not listed leave the margin as it was.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_ivTabLine.getLayoutParams();
                if (m_s32CurrentIndex == PAGE_MY_HOME && position == PAGE_MY_HOME) {
                    layoutParams.leftMargin = (int) (positionOffset * (m_s32ScreenWidth * 1.0 / PAGE_TOTAL) + m_s32CurrentIndex * (m_s32ScreenWidth / PAGE_TOTAL));
                } else if (m_s32CurrentIndex == PAGE_MY_SHOP && position == PAGE_MY_HOME) {
                    layoutParams.leftMargin = (int) (-(1 - positionOffset) * (m_s32ScreenWidth * 1.0 / PAGE_TOTAL) + m_s32CurrentIndex * (m_s32ScreenWidth / PAGE_TOTAL));
                } else if (m_s32CurrentIndex == PAGE_MY_SHOP && position == PAGE_MY_SHOP) {
                    layoutParams.leftMargin = (int) (positionOffset * (m_s32ScreenWidth * 1.0 / PAGE_TOTAL) + m_s32CurrentIndex * (m_s32ScreenWidth / PAGE_TOTAL));
                } else if (m_s32CurrentIndex == PAGE_MY_CAR && position == PAGE_MY_SHOP) {
                    layoutParams.leftMargin = (int) (-(1 - positionOffset) * (m_s32ScreenWidth * 1.0 / PAGE_TOTAL) + m_s32CurrentIndex * (m_s32ScreenWidth / PAGE_TOTAL));
                } else if (m_s32CurrentIndex == PAGE_MY_CAR && position == PAGE_MY_CAR) {
                    layoutParams.leftMargin = (int) (positionOffset * (m_s32ScreenWidth * 1.0 / PAGE_TOTAL) + m_s32CurrentIndex * (m_s32ScreenWidth / PAGE_TOTAL));
                } else if (m_s32CurrentIndex == PAGE_LIVE_HEALTH && position == PAGE_MY_CAR) {
                    layoutParams.leftMargin = (int) (-(1 - positionOffset) * (m_s32ScreenWidth * 1.0 / PAGE_TOTAL) + m_s32CurrentIndex * (m_s32ScreenWidth / PAGE_TOTAL));
                }
                // Setting the params again is what applies the new margin to the line.
                m_ivTabLine.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // The old tab is reset while m_s32CurrentIndex still names the previous page; the
                // index is overwritten only at the end, after the new tab has turned red.
                switch (m_s32CurrentIndex) {
                    case PAGE_MY_HOME:
                        m_tvTabMyHome.setTextColor(getResources().getColor(R.color.black_5C));
                        break;
                    case PAGE_MY_SHOP:
                        m_tvTabMyShop.setTextColor(getResources().getColor(R.color.black_5C));
                        break;
                    case PAGE_MY_CAR:
                        m_tvTabMyCar.setTextColor(getResources().getColor(R.color.black_5C));
                        break;
                    case PAGE_LIVE_HEALTH:
                        m_tvTabLiveHealth.setTextColor(getResources().getColor(R.color.black_5C));
                        break;
                    default:
                        break;
                }

                switch (position) {
                    case PAGE_MY_HOME:
                        m_tvTabMyHome.setTextColor(Color.RED);
                        break;
                    case PAGE_MY_SHOP:
                        m_tvTabMyShop.setTextColor(Color.RED);
                        break;
                    case PAGE_MY_CAR:
                        m_tvTabMyCar.setTextColor(Color.RED);
                        break;
                    case PAGE_LIVE_HEALTH:
                        m_tvTabLiveHealth.setTextColor(Color.RED);
                        break;
                    default:
                        break;
                }
                m_s32CurrentIndex = position;
            }
        });
    }

    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        m_s32ScreenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_ivTabLine.getLayoutParams();
        params.width = m_s32ScreenWidth / PAGE_TOTAL;
        m_ivTabLine.setLayoutParams(params);
    }

    /**
     * The scan icon opens the add-device screen when MaApplication reports auto-login, and the
     * login screen otherwise. Like any unknown id, it then targets the home page.
     */
    @Override
    public void onClick(View v) {
        int s32Page;
        switch (v.getId()) {
            case R.id.ll_my_home:
                s32Page = PAGE_MY_HOME;
                break;
            case R.id.ll_my_shop:
                s32Page = PAGE_MY_SHOP;
                break;
            case R.id.ll_my_car:
                s32Page = PAGE_MY_CAR;
                break;
            case R.id.ll_live_health:
                s32Page = PAGE_LIVE_HEALTH;
                break;
            case R.id.iv_scan:
                if (MaApplication.isAutoLogin()) {
                    gotoClass(MaAddDevActivity.class);
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                s32Page = PAGE_MY_HOME;
                break;
            default:
                s32Page = PAGE_MY_HOME;
                break;
        }
        // Selecting a different page makes the pager call onPageSelected, which updates the
        // colours and the current index. Tapping the tab already shown does nothing.
        if (m_s32CurrentIndex != s32Page) {
            m_vpPage.setCurrentItem(s32Page);
        }
    }

    /**
     * Starts the given activity with an explicit intent and no extras; this activity is not
     * finished.
     */
    public void gotoClass(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

}
