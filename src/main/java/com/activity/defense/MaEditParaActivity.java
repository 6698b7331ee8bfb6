/*
 * Lets the user edit one device parameter passed in the PARA extra as "header|value", where the
 * header starts with a type tag and may carry comma-separated limits. onCreate splits that string,
 * chooses the input type, a length filter or a byte-count watcher for the tag, and fills the
 * field, decoding hex text for GBA and UTF. The save listener checks the trimmed text against the
 * same tag, encodes it again and returns it in both PARA and PARA_SAVE with RESULT_OK. m_arrayPara
 * and m_strType are set in onCreate and read on save, and the watcher's m_bIsReachMaxStrLen flag
 * blocks saving while the text is over its byte limit.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.R;
import com.util.ButtonUtil;
import com.util.StringUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class MaEditParaActivity extends MaBaseActivity {

	/**
	 * Intent extra keys: TITLE sets the title, PARA carries input and the returned value,
	 * PARA_SAVE carries the value with a rebuilt header, and PARA_PARA set to PARA_PWD_LIMIT
	 * selects six-digit masked entry.
	 */
	public static String ACTION_TITLE = "TITLE";
	public static String ACTION_EDIT = "PARA";
	public static String ACTION_SAVE = "PARA_SAVE";
	public static String ACTION_PARA = "PARA_PARA";
	public static String PARA_PWD_LIMIT = "PARA_PWD_LIMIT";

	private EditText m_etPara;
	/**
	 * Index 0 holds the header and index 1 the raw value; most save paths send the header back
	 * unchanged.
	 */
	private String[] m_arrayPara;
	private String m_strType;
	/**
	 * Set by setTextChangedListener and compared against the UTF-8 byte count; 0 turns the check
	 * off.
	 */
	private int m_s32MaxStrByteLen;// 字符串可容忍的最大字节数
	/**
	 * Set only for NUM headers with exactly three fields, otherwise left at 0, and passed to
	 * isRegNumLen on save.
	 */
	private int m_s32MinNumLen;// 号码可容忍的最小长度
	private int m_s32MaxNumLen;// 号码可容忍的最大长度

	/**
	 * S32 bounds taken from header fields 1 and 2; they stay 0 when the header does not have
	 * exactly three fields.
	 */
	private int m_s32MinNum;
	private int m_s32MaxNum;

	/**
	 * Written by the watcher after each edit and read on save, where true keeps the activity open.
	 */
	private boolean m_bIsReachMaxStrLen;// 是否达到输入字符串的最大长度

	private LinearLayout m_layoutTips;
	private TextView m_tvTips;
	private Button m_btnSave;
	private String m_strPara;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_edit_para);

		setTitle(R.string.setting_dev_net_basic);

		// btn_right acts as the save button and is handled by m_onClickListener.
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);

		m_layoutTips = (LinearLayout) findViewById(R.id.layout_tips);
		m_tvTips = (TextView) findViewById(R.id.tv_tips);
		m_etPara = (EditText) findViewById(R.id.edt_content);
		ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with an empty intent so the caller changes nothing.
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});

		Intent intent = getIntent();
		setTitle(intent.getStringExtra(ACTION_TITLE));

		String strPara = intent.getStringExtra(ACTION_EDIT);

		m_strPara = intent.getStringExtra(ACTION_PARA);
		if (null != m_strPara) {
			// The delayed runnable runs after onCreate returns, so its numeric input type and
			// six-character filter replace any type or filter the tag branch below sets; an added
			// byte watcher still stays attached.
			if (m_strPara.equals(PARA_PWD_LIMIT)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						m_etPara.setFocusable(true);
						m_etPara.setFocusableInTouchMode(true);
						m_etPara.requestFocus();
						m_etPara.findFocus();

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Shows the soft keyboard after the delay, once the field holds focus.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

						m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);

						m_etPara.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

						m_etPara.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}, 500);

			}
		} else {
			// Without PARA_PARA the field only gets focus and the keyboard; input settings come
			// from the tag alone.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					m_etPara.setFocusable(true);
					m_etPara.setFocusableInTouchMode(true);
					m_etPara.requestFocus();
					m_etPara.findFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);
		}

		if (strPara != null) {
			m_bIsReachMaxStrLen = false;// 初始化
			m_arrayPara = new String[2];

			// The pipe is escaped because split takes a regex; "STR,32|" drops the trailing empty
			// part and gives length 1, and "a|b|c" keeps only "b" as the value.
			String[] arrayStrTemp = strPara.split("\\|");

			if (1 == arrayStrTemp.length) {
				// 原始参数没有内容部分，说明参数为空
				m_arrayPara[0] = arrayStrTemp[0];
				m_arrayPara[1] = "";
			} else {
				m_arrayPara[0] = arrayStrTemp[0];
				m_arrayPara[1] = arrayStrTemp[1];
			}

			if (2 == m_arrayPara.length) {
				// Element 0 is the type tag and later elements are limits, for example "NUM,3,11"
				// gives minimum length 3 and maximum 11.
				String[] arrayType = m_arrayPara[0].split(",");
				m_strType = arrayType[0];// 取出参数类型

				if (m_strType.equals("MAC")) {
					m_etPara.setText(m_arrayPara[1]);

					// An unparsable limit leaves 0, which still shows the tip but never blocks,
					// because isStrLengthReachMax ignores limits of 0 or less.
					if (arrayType[1] != null) {
						int s32MaxLen = 0;
						try {
							s32MaxLen = Integer.parseInt(arrayType[1]);
						} catch (NumberFormatException e) {
						}
						setTextChangedListener(s32MaxLen);
					}

					// 字符切分，输出mac地址
					String[] arrayMAC = m_arrayPara[1].split("\\.");
					if (arrayMAC.length == 6) {
						m_etPara.setText(arrayMAC[0] + "-" + arrayMAC[1] + "-" + arrayMAC[2] + "-" + arrayMAC[3] + "-"
								+ arrayMAC[4] + "-" + arrayMAC[5]);
					}

				} else if (m_strType.equals("IPA")) {

					m_etPara.setText(m_arrayPara[1]);
					// 输入法为数字
					m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);
					// 设置最大长度
					if (arrayType[1] != null) {
						int s32MaxLen = 0;
						try {
							s32MaxLen = Integer.parseInt(arrayType[1]);
						} catch (NumberFormatException e) {
						}
						// This filter caps characters, not bytes, and a limit of 0 or an
						// unparsable one adds no filter.
						if (s32MaxLen > 0) {
							m_etPara.setFilters(new InputFilter[] { new InputFilter.LengthFilter(s32MaxLen) });
						}
					}
				} else if (m_strType.equals("PWD")) {

					m_etPara.setText(m_arrayPara[1]);
					m_etPara.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if (arrayType[1] != null) {
						int s32MaxLen = 0;
						try {
							s32MaxLen = Integer.parseInt(arrayType[1]);
						} catch (NumberFormatException e) {
						}
						setTextChangedListener(s32MaxLen);
					}

				} else if (m_strType.equals("NUM")) {

					m_etPara.setText(m_arrayPara[1]);
					m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
					// The limits are read only when the header has exactly three fields; otherwise
					// both stay at their default of 0.
					if (arrayType.length == 3) {

						try {
							m_s32MinNumLen = Integer.parseInt(arrayType[1]);
						} catch (NumberFormatException e) {
							m_s32MinNumLen = 0;
						}

						// 用户最大号码长度
						try {
							m_s32MaxNumLen = Integer.parseInt(arrayType[2]);
						} catch (NumberFormatException e) {
							m_s32MaxNumLen = 0;
						}

						// 设置最大号码长度
						if (m_s32MaxNumLen > 0) {
							m_etPara.setFilters(new InputFilter[] { new InputFilter.LengthFilter(m_s32MaxNumLen) });
						}
					}

				} else if (m_strType.equals("STR")) {
					m_etPara.setText(m_arrayPara[1]);
					if (arrayType[1] != null) {
						int s32MaxLen = 0;
						try {
							s32MaxLen = Integer.parseInt(arrayType[1]);
						} catch (NumberFormatException e) {
						}
						setTextChangedListener(s32MaxLen);
					}

				} else if (m_strType.equals("GBA")) {

					// The value arrives as a hex string of GB2312 bytes and is decoded for
					// display; saving encodes it with GBK.
					String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GB2312");
					m_etPara.setText(decodeStr);
					if (arrayType[1] != null) {
						int s32MaxLen = 0;
						try {
							s32MaxLen = Integer.parseInt(arrayType[1]);
						} catch (NumberFormatException e) {
						}
						setTextChangedListener(s32MaxLen);
					}

				} else if (m_strType.equals("UTF")) {
					String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
					m_etPara.setText(decodeStr);
					if (arrayType[1] != null) {
						int s32MaxLen = 0;
						try {
							s32MaxLen = Integer.parseInt(arrayType[1]);
						} catch (NumberFormatException e) {
						}
						setTextChangedListener(s32MaxLen);
					}

				} else if (m_strType.equals("S32")) {

					m_etPara.setText(m_arrayPara[1]);
					m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
					if (arrayType.length == 3) {

						try {
							m_s32MinNum = Integer.parseInt(arrayType[1]);
						} catch (NumberFormatException e) {
							m_s32MinNum = 0;
						}

						// 用户最大
						try {
							m_s32MaxNum = Integer.parseInt(arrayType[2]);
						} catch (NumberFormatException e) {
							// An unparsable maximum becomes Integer.MAX_VALUE, so only the minimum
							// applies; an unparsable minimum becomes 0.
							m_s32MaxNum = Integer.MAX_VALUE;
						}
					}

				} else {
					// Unknown tags get no input limits and are returned in the same "header|value"
					// form.
					m_etPara.setText(m_arrayPara[1]);
				}
			}
		}

	}

	/**
	 * Shows the limit tip, stores the limit and attaches a watcher; each call adds one more
	 * watcher.
	 */
	private void setTextChangedListener(int s32MaxLen) {

		// 显示提示语
		m_layoutTips.setVisibility(View.VISIBLE);
		String strTmp = getString(R.string.setting_edit_input_length_tips);
		m_tvTips.setText(String.format(strTmp, s32MaxLen));

		if (m_etPara != null) {
			m_s32MaxStrByteLen = s32MaxLen;// 记录可以输入的最大长度
			m_etPara.addTextChangedListener(new TextWatcher() {
				private String temp;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The text is captured here and judged in afterTextChanged, so the flag always
					// follows the latest edit.
					temp = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (!TextUtils.isEmpty(temp)) {
						// With a limit of 6, "你好世" is 9 UTF-8 bytes, so the flag is set and a
						// toast shows on every edit; deleting back to "你好" (6 bytes) clears it.
						if (isStrLengthReachMax(temp, m_s32MaxStrByteLen)) {
							m_bIsReachMaxStrLen = true;
							ToastUtil.showTips(getString(R.string.setting_edit_max_bytes) + String.valueOf(s32MaxLen));
						} else {
							m_bIsReachMaxStrLen = false;
						}
					} else {
						// Clearing the field always clears the flag, whatever the limit.
						m_bIsReachMaxStrLen = false;
					}
				}
			});
		}
	}

	/**
	 * 是否达到最大输入长度,按utf8编码算，例如1个汉字占3个字节，1个英文占一个字节
	 * 
	 * @param strTemp
	 * @param s32MaxLen
	 * @return
	 */
	private boolean isStrLengthReachMax(String strTemp, int s32MaxLen) {

		boolean bIsReachMax = false;

		// A null string or a limit of 0 or less returns false; the test is strictly greater, so
		// exactly the limit is allowed.
		if (null != strTemp && s32MaxLen > 0) {

			try {
				if (strTemp.getBytes("utf-8").length > s32MaxLen) {
					bIsReachMax = true;
				} else {
					bIsReachMax = false;
				}
			} catch (UnsupportedEncodingException e) {
				// If the encoding lookup throws, the method still returns false and never blocks
				// input.
				e.printStackTrace();
			}
		}

		return bIsReachMax;
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_right:

				// Focus goes back to the field before the keyboard is hidden with the clicked
				// view's window token.
				m_etPara.setFocusable(true);
				m_etPara.setFocusableInTouchMode(true);
				m_etPara.requestFocus();
				m_etPara.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Leading and trailing spaces are removed before any check and are never saved.
				String strPara = m_etPara.getText().toString().trim();

				// While the watcher reports too many bytes, nothing is checked or returned.
				if (!m_bIsReachMaxStrLen) {

					if (m_strType.equals("IPA")) {

						if (!StringUtil.isIpV4Addr(strPara)) {
							ToastUtil.showTips(R.string.all_set_format_err);
							return;
						} else {
							// 点分十进制
							intent.putExtra(ACTION_EDIT, m_arrayPara[0] + "|" + strPara);
							intent.putExtra(ACTION_SAVE, m_arrayPara[0] + "|" + strPara);
						}
					} else if (m_strType.equals("MAC")) {
						if (!StringUtil.isMac(strPara)) {
							ToastUtil.showTips(R.string.all_set_format_err);
							return;
						}

						// 转换为用点分开的格式
						String[] arrayMAC = strPara.split("-");// MAC是用“-”分开的

						String strMac = arrayMAC[0] + "." + arrayMAC[1] + "." + arrayMAC[2] + "." + arrayMAC[3] + "."
								+ arrayMAC[4] + "." + arrayMAC[5];

						intent.putExtra(ACTION_EDIT, m_arrayPara[0] + "|" + strMac);
						intent.putExtra(ACTION_SAVE, m_arrayPara[0] + "|" + strMac);

					} else if (m_strType.equals("PWD")) {
						// PARA keeps the incoming header, but PARA_SAVE rebuilds it with the
						// current length in default-charset bytes, so "abc12" gives "PWD,5|abc12".
						intent.putExtra(ACTION_EDIT, m_arrayPara[0] + "|" + strPara);
						intent.putExtra(ACTION_SAVE,
								"PWD," + strPara.getBytes().length + "|" + strPara);
					} else if (m_strType.equals("NUM")) {

						// An empty field passes, so the number can be cleared; otherwise the
						// length must fit the header limits.
						if (TextUtils.isEmpty(strPara)
								|| StringUtil.isRegNumLen(strPara, m_s32MinNumLen, m_s32MaxNumLen)) {
							intent.putExtra(ACTION_EDIT, m_arrayPara[0] + "|" + strPara);
							intent.putExtra(ACTION_SAVE, m_arrayPara[0] + "|" + strPara);
						} else {
							ToastUtil.showTips(R.string.all_set_format_err);
							return;
						}
					} else if (m_strType.equals("STR")) {
						intent.putExtra(ACTION_EDIT, m_arrayPara[0] + "|" + strPara);
						intent.putExtra(ACTION_SAVE,
								"STR," + strPara.getBytes().length + "|" + strPara);
					} else if (m_strType.equals("GBA")) {
						// The length written into the header counts the bytes of the plain text in
						// GBK, not the bytes of this hex string.
						String strEncode = StringUtil.toCodeFormatHexStr(strPara, "GBK");

						// PARA carries the hex-encoded text under the original header.
						intent.putExtra(ACTION_EDIT, m_arrayPara[0] + "|" + strEncode);
						intent.putExtra(ACTION_SAVE,
								"GBA,"
										+ strPara.getBytes(Charset.forName("GBK")).length + "|" + strEncode);
					} else if (m_strType.equals("UTF")) {
						// The PARA_SAVE length counts default-charset bytes of the plain text, not
						// the hex, so "你好" gives 6 with a UTF-8 default.
						String strEncode = StringUtil.toCodeFormatHexStr(strPara, "UTF-8");

						intent.putExtra(ACTION_EDIT, m_arrayPara[0] + "|" + strEncode);
						intent.putExtra(ACTION_SAVE,
								"UTF,"
										+ strPara.getBytes().length + "|" + strEncode);
					} else if (m_strType.equals("S32")) {

						// An empty field passes; an out-of-range value shows the allowed span,
						// such as "0~100", and keeps the activity open.
						if (strPara.equals("") || StringUtil.isRegNumVal(strPara, m_s32MinNum, m_s32MaxNum)) {
							intent.putExtra(ACTION_EDIT, m_arrayPara[0] + "|" + strPara);
							intent.putExtra(ACTION_SAVE, m_arrayPara[0] + "|" + strPara);
						} else {
							ToastUtil.showTips(getString(R.string.setting_edit_range) + " " + m_s32MinNum + "~" + m_s32MaxNum);
							return;
						}
					} else {
						intent.putExtra(ACTION_EDIT, m_arrayPara[0] + "|" + strPara);
						intent.putExtra(ACTION_SAVE, m_arrayPara[0] + "|" + strPara);
					}

					// 返回参数
					setResult(RESULT_OK, intent);
					// The result set just above is delivered to the caller when the activity
					// finishes.
					finish();
				} else {
					// Only the tip is shown, so the user must shorten the text before saving can
					// succeed.
					ToastUtil.showTips(R.string.all_set_input_reach_max);
				}
				break;
			}
		}
	};
}
