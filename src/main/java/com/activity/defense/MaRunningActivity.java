/*
 * Shows live step count, distance, calories and progress toward a step goal for a band reached
 * over a shared BLE connection held by MaApplication. onCreate registers a step listener on that
 * connection. Each step event stores its figures back into MaApplication and posts widget updates,
 * so onResume can redraw the last known values before new events arrive. onResume also asks the
 * band for its goal, which arrives later in a callback. The goal dialog lets the user pick a new
 * goal, which is sent to the band and used to recompute the progress percent through div.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.conn.bean.CRPStepInfo;
import com.crrepa.ble.conn.callback.CRPDeviceGoalStepCallback;
import com.crrepa.ble.conn.listener.CRPStepChangeListener;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.ViewUtil;
import com.view.PickerView;
import com.view.RoundProgressBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * function: running
 */
public class MaRunningActivity extends MaBaseActivity {

	private RoundProgressBar m_roundProgressBar;
	private TextView m_tvStepNumber, m_tvDistance, m_tvCalorie;
	private TextView m_tvTargetTheyCount;
	private AlertDialog m_dialog;
	private PickerView m_secondPv;
	/**
	 * Holds the goal from the band or the dialog, and the last step count from the band. Both feed
	 * div, and a goal of 0 before the query answers gives 0 percent.
	 */
	private int m_s32GoalStep, m_s32HasStep;
	/**
	 * Holds the last value chosen in the picker, as digit text such as "6000". It is read when the
	 * dialog's confirm button is pressed.
	 */
	private String m_strSelectGoalStep;
	/**
	 * This layout is shown only when progress is above 100 percent.
	 */
	private LinearLayout m_llTarget;

	private CRPBleClient m_BleClient; //蓝牙相关
	private CRPBleConnection m_BleConnection;  //  获取蓝牙连接
	private BluetoothAdapter m_BluetoothAdapter;


	private SharedPreferences m_sharedPreferences;

	private TextView m_tvConnectionStatus;
	private int m_s32ConnectionState;

	private CRPBleDevice m_BleDevice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_running);
		setTitle(R.string.live_health_running);
		setBackButton();
		initView();
		m_BleConnection = MaApplication.getCRPBleConnection();
		// The listener is set before the first step event can arrive and cleared in onDestroy,
		// since the connection belongs to MaApplication rather than this screen.
		m_BleConnection.setStepChangeListener(m_StepChangeListener);   //步数改变时执行监听
		m_BleConnection.getConnectionState();
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		m_sharedPreferences = getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE);

	}


	@Override
	protected void onResume() {
		super.onResume();
		//恢复显示当前跑步信息

		m_BleClient = MaApplication.getRxBleClient(this);
		// An empty default means no band was saved, and then no device lookup is made.
		String macAddr = m_sharedPreferences.getString("macAddress", "");

		if (!macAddr.equals(""))
			m_BleDevice = m_BleClient.getBleDevice(macAddr);

		// The goal arrives later through this callback. The label is changed through
		// updateTextView so the update runs on the UI thread.
		CRPDeviceGoalStepCallback goalStepCallback = new CRPDeviceGoalStepCallback() {
			@Override
			public void onGoalStep(int step) {
				m_s32GoalStep = step;
				updateTextView(m_tvTargetTheyCount,
						String.format(getString(R.string.live_health_aims), step));
				}
		};
		m_BleConnection.queryGoalStep(goalStepCallback);  //获得手环中定义的步数

		// These are the values stored by the step listener, so a returning user sees the last
		// figures before the next step event.
		int m_Step =  MaApplication.getRunningStep();    //生成当前时间下的步数
		int m_Distance = MaApplication.getRunningDistance();
		int m_Calories = MaApplication.getRunningCalories();
		int m_s32StepPercentile = MaApplication.getRunningStepPercentile();
		m_tvStepNumber.setText( "" + m_Step );
		m_tvDistance.setText( "" + m_Distance );
		m_tvCalorie.setText( "" + m_Calories );
		m_roundProgressBar.setProgress(m_s32StepPercentile);

		int m_s32ConnectionState = m_BleConnection.getConnectionState();  //蓝牙连接状态
		// State 2 shows the connected text and 0 shows the disconnected text; any other value
		// leaves the label as it was.
		if (m_s32ConnectionState == 2) {
			m_tvConnectionStatus.setText(getString(R.string.live_health_connected));
		} else if (m_s32ConnectionState == 0) {
			m_tvConnectionStatus.setText(getString(R.string.live_health_disconnect_connected));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Without this, the shared connection would keep calling a listener that touches this
		// screen's views after it is gone.
		m_BleConnection.setStepChangeListener(null);
		super.onDestroy();
	}

	//当健康界面中运动模式下的步进值变化时执行
	private CRPStepChangeListener m_StepChangeListener = new CRPStepChangeListener() {
		@Override
		public void onStepChange(CRPStepInfo stepInfo) {

			// The step count is kept so the confirm handler can recompute progress for a new goal
			// without waiting for another event.
			m_s32HasStep = stepInfo.getSteps();   //获取运动步数和更新UI
			final int s32StepPercentile = div(m_s32HasStep, m_s32GoalStep);   //获取完成目标百分比
			// Widgets are changed only through runOnUiThread. For example, 5100 steps against a
			// goal of 5000 gives 102 and shows the target layout, while exactly 5000 gives 100 and
			// keeps it hidden.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (s32StepPercentile > 100) {
						m_llTarget.setVisibility(View.VISIBLE);
					} else {
						m_llTarget.setVisibility(View.INVISIBLE);
					}
					MaApplication.setRunningStepPercentile(s32StepPercentile);
					m_roundProgressBar.setProgress(s32StepPercentile);
				}
			});

			// The figures are stored for onResume before the text widgets are updated.
			MaApplication.setRunningStep(stepInfo.getSteps());
			MaApplication.setRunningDistance(stepInfo.getDistance());
			MaApplication.setRunningCalories(stepInfo.getCalories());
			updateStepInfo(stepInfo.getSteps(), stepInfo.getDistance(), stepInfo.getCalories());
		}

		@Override
		public void onPastStepChange(int historyType, CRPStepInfo stepInfo) {
			LogUtil.e("onPastStepChange====2: " +stepInfo.getSteps());
		}
	};


/*********************************init view & listener**********************************/
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.btn_right:
					// Opens the device screen with activity_tag 3 and closes this one.
					gotoClass(MaBleDeviceActivity.class, 3);
					finish();
					break;
				case R.id.tv_set_target:
					//change the goal step
					setTargetDialog();
					break;
				case R.id.btn_confirm:
					m_dialog.dismiss();
					// Parses the picker text, so a selection must have been made before confirm is
					// pressed.
					m_s32GoalStep = Integer.parseInt(m_strSelectGoalStep);  //设置目标步数

					// The new goal goes to the band first. The label and progress are then redrawn
					// directly here, because click handlers run on the UI thread.
					m_BleConnection.sendGoalSteps(m_s32GoalStep); // 将计划步数传递给connection

					updateTextView(m_tvTargetTheyCount,
							String.format(getString(R.string.live_health_aims),
									m_s32GoalStep)); // 完成目标显示

					final int s32StepPercentile = div(m_s32HasStep, m_s32GoalStep);

					if (s32StepPercentile > 100) {
						m_llTarget.setVisibility(View.VISIBLE);
					} else {
						m_llTarget.setVisibility(View.INVISIBLE);
					}
					m_roundProgressBar.setProgress(s32StepPercentile);

					break;
				default:
					break;
			}
		}
	};

	private void initView() {
		//find view


		Button btnRight = (Button) findViewById(R.id.btn_right);

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(getResources().getString(R.string.all_edit));
		btnRight.setOnClickListener(m_OnClickListener);

		m_tvStepNumber = (TextView) findViewById(R.id.tv_step_number);
		m_tvDistance = (TextView) findViewById(R.id.tv_distance);
		m_tvCalorie = (TextView) findViewById(R.id.tv_calorie);
		m_tvTargetTheyCount = (TextView) findViewById(R.id.tv_target_they_count);
		m_roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		//set listener
		ViewUtil.setViewListener(this, R.id.tv_set_target, m_OnClickListener);
		m_llTarget = (LinearLayout) findViewById(R.id.ll_target);
		m_tvConnectionStatus = (TextView) findViewById(R.id.tv_connection_status);
	}

	/**
	 * 两个整数相除
	 * @param v1    被除数
	 * @param v2    除数
	 * @return    两个参数的商乘100
	 */
	public int div(int v1, int v2) {
		double t1 = v1;
		double t2= v2;
		BigDecimal b1 = new BigDecimal(Double.toString(t1));
		BigDecimal b2 = new BigDecimal(Double.toString(t2));
		BigDecimal b3 = new BigDecimal(100);
		// Rounds the quotient half-up to two decimals before scaling, so the result is a whole
		// percent: 1234/5000 = 0.2468 -> 0.25 -> 25, and 7000/6000 -> 1.17 -> 117. No goal yet
		// (0) gives 0.
		if (v2 == 0) {
			return 0;
		}
		BigDecimal divideValue = b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP);
		// The quotient has two decimals, so multiplying by 100 leaves no fraction and intValue
		// drops nothing.
		return divideValue.multiply(b3).intValue();

	}

	/**
	 * 从手环更新最新的步数信息
	 * @param step
	 * @param distance
	 * @param calories
	 */
	private void updateStepInfo(final int step, int distance, final int calories) {
		// Each string is formatted from a resource pattern and applied on the UI thread through
		// updateTextView.
		updateTextView(m_tvStepNumber,
				String.format(getString(R.string.live_health_step_s), step));
		updateTextView(m_tvDistance, String.format(getString(R.string.format), distance));
		updateTextView(m_tvCalorie, String.format(getString(R.string.format), calories));
	}

	/**
	 * TextView的文字更新主线程
	 * @param view
	 * @param con
	 */
	private void updateTextView(final TextView view, final String con) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setText(con);
			}
		});
	}


	private void setTargetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_select_target, null);

		m_secondPv = (PickerView) view.findViewById(R.id.second_pv);
		List<String> seconds = new ArrayList<String>();

		// Offers 19 goals as text, from 2000 to 20000 in steps of 1000.
		for (int i = 2; i <= 20; i++) {
			seconds.add("" + i * 1000);
		}

		m_secondPv.setData(seconds);
		// Only a pick changes m_strSelectGoalStep. The confirm button then reads it in the shared
		// click listener.
		m_secondPv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				m_strSelectGoalStep = text;
			}
		});

		// The confirm button uses the activity's click listener, which dismisses m_dialog, so
		// m_dialog must be assigned before the button is pressed.
		ButtonUtil.setButtonListener(view, R.id.btn_confirm, m_OnClickListener);

		m_dialog = builder.create();
		m_dialog.setView(view, 0, 0, 0, 0);
		m_dialog.show();
	}


	/**
	 * Starts cls with the tag in the activity_tag extra; it does not finish this screen.
	 */
	public void gotoClass(Class<?> cls, int activityTag) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("activity_tag", activityTag);
		startActivity(intent);
	}
}
