/*
 * Shows a month calendar in a dialog and reports the chosen date, plus a channel index when the
 * device has more than one channel. Five calendar pages from CalendarViewBuilder are paged through
 * in a ViewPager, and this dialog is passed to each one as its callback. Through that callback,
 * clickDate records the last picked date and changeDate updates the year and month header. The
 * positive button hands the recorded date and the zero-based spinner position to the registered
 * listener, then closes the dialog.
 */
package com.view.calendarview;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendevel.R;
import com.util.ButtonUtil;
import com.util.ToastUtil;
import com.util.UiUtil;
import com.view.calendarview.doim.CalendarViewBuilder;
import com.view.calendarview.doim.CustomDate;

public class CalendarDialog extends Dialog implements CalendarView.CallBack, View.OnClickListener {
    private View m_view;
    private Context m_context;
    private onCallBackListener mCallBack;

    private ViewPager m_viewPager;
    private Spinner m_spinner;
    private TextView m_tvShowMonth;
    private TextView m_tvShowYear;
    private LinearLayout m_llSelectCh;

    private String[] m_arrayChs;

    private CustomDate m_customDate;
    private CalendarViewBuilder m_calendarViewBuilder;
    private CalendarView[] m_CalendarViews;
    private int m_s32DevChs;
    private int m_s32ChSelect;

    /**
     * The layout is inflated and its views are looked up here, so all fields are ready before show
     * is called.
     */
    public CalendarDialog(Context context,int s32Chs) {
        super(context,R.style.BaseDialogStyle);
        this.m_context=context;
        this.m_s32DevChs=s32Chs;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_calendar, null);
        this.setContentView(m_view);
        findViewbyId();
    }

    private void findViewbyId() {

        m_viewPager = (ViewPager)m_view.findViewById(R.id.viewpager);
        m_tvShowMonth = (TextView)m_view.findViewById(R.id.show_month_view);
        m_tvShowYear = (TextView)m_view.findViewById(R.id.show_year_view);

        m_llSelectCh=(LinearLayout)m_view.findViewById(R.id.ll_select_ch);
        m_spinner=(Spinner)m_view.findViewById(R.id.spinner);

        ButtonUtil.setButtonListener(m_view, R.id.btn_positive, this);
        ButtonUtil.setButtonListener(m_view, R.id.btn_negative, this);

        m_calendarViewBuilder=new CalendarViewBuilder();
        // The dialog itself is the callback for all five views, so their date clicks and page
        // changes come back to clickDate and changeDate.
        m_CalendarViews = m_calendarViewBuilder.createMassCalendarViews(getContext(), 5,this);

        // The spinner is only shown for more than one channel; labels start at "CH1", while the
        // reported index starts at 0. With one channel the row is hidden and m_s32ChSelect stays
        // at its default of 0.
        if (m_s32DevChs>1){
            m_arrayChs=new String[m_s32DevChs];
            for (int i=0;i< m_s32DevChs;i++){
                m_arrayChs[i]="CH"+(i+1);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context,
                    android.R.layout.simple_spinner_item, m_arrayChs);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_spinner.setAdapter(adapter);
            m_s32ChSelect=0;
            m_spinner.setSelection(m_s32ChSelect);
            m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    m_s32ChSelect=position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }else {
            m_llSelectCh.setVisibility(View.GONE);
        }
        setViewPager();
    }

    private void setViewPager() {
        CustomViewPagerAdapter<CalendarView> viewPagerAdapter=new CustomViewPagerAdapter<>(m_CalendarViews);
        m_viewPager.setAdapter(viewPagerAdapter);
        // Starts on CalendarViewPagerLisenter.START_PAGE; page changes are handled by that
        // listener using the same adapter.
        m_viewPager.setCurrentItem(CalendarViewPagerLisenter.START_PAGE);
        m_viewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(viewPagerAdapter));
    }


    /**
     * 设置展示的年月text
     */
    public void setShowDateViewText(int year, int month) {
        // The year is shown with a trailing " -" and the month with a leading space, so the two
        // labels read as one text.
        m_tvShowYear.setText(year +" -");
        m_tvShowMonth.setText(" "+month);
    }

    @Override
    public void clickDate(CustomDate date) {
        // A null date is ignored, so an earlier pick is kept.
        if (date != null) {
            m_customDate=date;
        }
    }

    @Override
    public void changeDate(CustomDate date) {
        setShowDateViewText(date.getYear(),date.getMonth());
    }

    public void setOnCallBackListener(onCallBackListener onCallBackListener) {
        this.mCallBack=onCallBackListener;
    }

    @Override
    public void show() {
        // The size is set after super.show(), once the window exists; 350 by 385 dp is converted
        // to pixels for the current screen.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = UiUtil.dp2px(350);
        lp.height = UiUtil.dp2px(385);
        dialogWindow.setAttributes(lp);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_negative:
                this.dismiss();
                break;
            case R.id.btn_positive:
                // With no date picked, a toast is shown and the dialog stays open; otherwise the
                // listener, if one is set, gets the date and channel before the dialog closes.
                if (m_customDate == null) {
                    ToastUtil.showTips(R.string.dialog_calendar_select_query_date);
                }else {
                    if (mCallBack!=null){
                        mCallBack.onPositiveButton(m_customDate,m_s32ChSelect);
                    }
                    this.dismiss();
                }
                break;
        }
    }

    public interface onCallBackListener{
        public void onPositiveButton(CustomDate customDate,int chSelect);
    }
}
