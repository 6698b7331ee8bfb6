/*
 * Sends preset SMS commands to one stored device and logs each send. onCreate reads the device id
 * from the SEND_ID extra, checks the SIM once, and builds three grid pages inside a ViewPager:
 * alarm commands, then two pages of numbered switch commands. A tap sends only when a SIM was
 * ready and the enable slip button is on. The command text comes from m_cursor, which onResume
 * reloads for m_nId and onDestroy closes. Each text is passed to sendMessage and recorded through
 * insertLogData with LOG_SEND.
 */
package com.activity.defense;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterSendAlarm;
import com.adapter.AdapterSendSwitch1;
import com.adapter.AdapterSendSwitch2;
import com.zendevel.R;
import com.database.MaMsmDataBase;
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

/**
 * function: to send sms
 */
public class MaSendActivity extends MaBaseActivity {

	/**
	 * The edit button opens MaEditActivity for the same device id, and onResume reloads the row
	 * when this screen comes back to the front.
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//edit
			case R.id.btn_right:
				Intent intent = new Intent(MaSendActivity.this, MaEditActivity.class);
				intent.putExtra("SEND_ID" , m_nId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	private AdapterViewPager m_adapterViewPager;
	private List<View> m_listViews;
	private ViewPager m_ViewPager;
	private TextView m_tvNotice, m_tvTitle;
	private SlipButton m_sbtnEnable;
	private ImageView[] m_ivDot;
	/**
	 * m_nPage is the page whose dot is highlighted, starting on page 0; m_nId is the device row
	 * id.
	 */
	private int m_nPage = 0, m_nId;
	private Cursor m_cursor;
	private MaMsmDataBase m_DataBase;
	/**
	 * Both start false, and a tap sends only when both are true.
	 */
	private boolean m_bIsEnable = false, m_bIsHaveSim = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_send);

		setBackButton();

		m_DataBase = new MaMsmDataBase(this);
		initView();
		// A missing extra gives id 0.
		m_nId = getIntent().getIntExtra("SEND_ID", 0);
		TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		// Checked only once here: only a ready SIM enables sending, and a later change of SIM
		// state is not seen while the screen lives.
		if(tManager.getSimState() == TelephonyManager.SIM_STATE_READY ){
			m_bIsHaveSim = true;
		}
		else if(tManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
			m_bIsHaveSim = false;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View viewAlarm = inflater.inflate(R.layout.view_send_alarm, null);

		//listener of item click in layout view_send_alarm
		GridView gvAlarm = (GridView) viewAlarm.findViewById(R.id.gv_alarm);
		gvAlarm.setAdapter(new AdapterSendAlarm(this));
		gvAlarm.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the name, number and command from the cursor row loaded in onResume.
				if (m_bIsHaveSim) {
					if (m_bIsEnable) {
						String strName = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String strTel = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String strContent = null;

						// Grid positions 0 to 5 each select one stored command column.
						if (position == 0) {
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_ARM));
						}
						else if (position == 1) {
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_DISARM));
						}
						else if (position == 2){
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STAY));
						}
						else if (position == 3) {
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STATUS));
						}
						else if (position == 4){
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CLEAR));
						}
						else if (position == 5){
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CUSTOM));
						}
						sendMessage(strTel, strContent);

						// When the text has exactly two lines, only the second is logged; for
						// example "X\nArm" logs "Arm". Otherwise the whole text is logged.
						String[] arrayContent = strContent.split("\n");

						if (arrayContent.length == 2) {
							m_DataBase.insertLogData(strName, strTel, arrayContent[1], MaMsmDataBase.LOG_SEND);
						}
						else {
							m_DataBase.insertLogData(strName, strTel, strContent, MaMsmDataBase.LOG_SEND);
						}
					}
					else {
						Toast.makeText(MaSendActivity.this, getString(R.string.sms_send_open_switch), Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(MaSendActivity.this, getString(R.string.sms_send_no_sim) , Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
	    //listener of item click in the second page
		View viewSwitch1 = inflater.inflate(R.layout.view_send_switch, null);
		GridView gvSwitch1 = (GridView) viewSwitch1.findViewById(R.id.gv_switch);
		gvSwitch1.setAdapter(new AdapterSendSwitch1(this));
		gvSwitch1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvSwitch1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (m_bIsHaveSim) {
					if (m_bIsEnable) {
						String strName = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String strTel = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String strContent = null;

						// Positions 0 to 3 append switch numbers 1 to 4 to the on command. From
						// position 4 the off command gets position minus 3, so 4 gives 1 and 5
						// gives 2.
						if (position < 4) {
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_ON)) + (position + 1);
						}
						else {
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_OFF)) + (position - 3);
						}

						sendMessage(strTel, strContent);

						// Uses the same log rule as the alarm page: a two-line text logs only its
						// second line.
						String[] arrayContent = strContent.split("\n");

						if (arrayContent.length == 2) {
							m_DataBase.insertLogData(strName, strTel, arrayContent[1], MaMsmDataBase.LOG_SEND);
						}
						else {
							m_DataBase.insertLogData(strName, strTel, strContent, MaMsmDataBase.LOG_SEND);
						}
					}
					else {
						Toast.makeText(MaSendActivity.this, getString(R.string.sms_send_open_switch), Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(MaSendActivity.this, getString(R.string.sms_send_no_sim), Toast.LENGTH_SHORT).show();
				}
			}
		});


		//the send message of the third page of Viewpage
		View viewSwitch2 = inflater.inflate(R.layout.view_send_switch, null);
		GridView gvSwitch2 = (GridView) viewSwitch2.findViewById(R.id.gv_switch);
		gvSwitch2.setAdapter(new AdapterSendSwitch2(this));
		gvSwitch2.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gvSwitch2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (m_bIsHaveSim) {
					if (m_bIsEnable) {
						String strName = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String strTel = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String strContent = null;

						// This page numbers from 5. Positions 0 to 3 give on commands 5 to 8,
						// while position 4 gives off 5 and position 5 gives off 6.
						if (position < 4) {
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_ON))
							+ (position + 5);
						}
						else {
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_OFF))
							+ (position + 1);
						}

						sendMessage(strTel, strContent);

						String[] arrayContent = strContent.split("\n");

						if (arrayContent.length == 2) {
							m_DataBase.insertLogData(strName, strTel, arrayContent[1], MaMsmDataBase.LOG_SEND);
						}
						else {
							m_DataBase.insertLogData(strName, strTel, strContent, MaMsmDataBase.LOG_SEND);
						}
					}
					else {
						Toast.makeText(MaSendActivity.this, getString(R.string.sms_send_open_switch), Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(MaSendActivity.this, getString(R.string.sms_send_no_sim), Toast.LENGTH_SHORT).show();
				}
			}
		});

		LinearLayout layoutContent = (LinearLayout) findViewById(R.id.layout_content);

		m_listViews = new ArrayList<View>();
		// The pager is created in code and added to layout_content at full size.
		m_ViewPager = new ViewPager(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		m_ViewPager.setLayoutParams(layoutParams);
		m_adapterViewPager = new AdapterViewPager();
		layoutContent.addView(m_ViewPager);
		m_listViews.add(viewAlarm);
		m_listViews.add(viewSwitch1);
		m_listViews.add(viewSwitch2);
		m_ViewPager.setAdapter(m_adapterViewPager);
		// There is one dot per page, and the three ids below must match the three pages added
		// above.
		m_ivDot = new ImageView[m_listViews.size()];
		m_ivDot[0] = (ImageView) findViewById(R.id.iv_page0);
		m_ivDot[1] = (ImageView) findViewById(R.id.iv_page1);
		m_ivDot[2] = (ImageView) findViewById(R.id.iv_page2);

		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int nPage) {
				// Resets the old dot before moving m_nPage, so only the selected page's dot shows
				// send_page_now.
				m_ivDot[m_nPage].setImageResource(R.drawable.send_page);
				m_nPage = nPage;
				m_ivDot[m_nPage].setImageResource(R.drawable.send_page_now);
			}
		});

		new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(View v, boolean bIsEnable) {
				m_bIsEnable = bIsEnable;
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any earlier cursor is closed before the row is fetched again, so the title and commands
		// follow the row as it is stored now.
		if (m_cursor != null) {
			m_cursor.close();
		}
		m_cursor = m_DataBase.fetchDeviceData(m_nId);
		m_tvTitle.setText(m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME)));
	}

	@Override
	protected void onDestroy() {
		if (m_cursor != null) {
			m_cursor.close();
		}
		super.onDestroy();
	}

	private void initView() {
		//find view
		m_tvNotice = (TextView) findViewById(R.id.tv_notice);
		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_sbtnEnable = (SlipButton) findViewById(R.id.sbtn_enable);
		// This listener sets m_bIsEnable, which gates every send.
		m_sbtnEnable.setOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(View v, boolean bIsEnable) {
				m_bIsEnable = bIsEnable;
			}
		});

		//set listener
		Button btnRight = (Button) findViewById(R.id.btn_right);

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(getString(R.string.all_edit));
		btnRight.setOnClickListener(m_onClickListener);
	}


	
	/**
	 * Serves the three prebuilt views from m_listViews, using each view itself as its page key.
	 */
	private class AdapterViewPager extends PagerAdapter {

		/**
		 * Removes the page view from the pager; the view stays in m_listViews so it can be added
		 * again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_listViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return m_listViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_listViews.get(position), 0);
			// The view is returned as the key, which isViewFromObject matches by identity.
			return m_listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);//判断对象是否相等
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private void sendMessage(String strNumber, String strMessage) {
		// Sends through the default SmsManager with no service center and no sent or delivery
		// intents, so no outcome is reported back here.
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(strNumber, null, strMessage, null, null);
	}
}
