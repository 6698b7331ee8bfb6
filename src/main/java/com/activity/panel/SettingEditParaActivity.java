/*
 * Lets the user edit one parameter passed in the "PARA" extra as "TYPE[,args]|value" and returns
 * the edited value in the same form. onCreate splits that string and sets up the EditText for the
 * type: keyboard, character filter, byte-cap watcher or hex decoding. The confirm click handler
 * then checks the trimmed text by the same type and returns it through setResult. A scan button
 * opens a capture screen, and onActivityResult puts the scanned value into the field. The byte-cap
 * watcher sets m_bIsReachMaxStrLen, and the handler checks that flag before any per-type check.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaCaptureActivity;
import com.zendevel.R;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.StringUtil;
import com.util.ToastUtil;

import java.io.UnsupportedEncodingException;

public class SettingEditParaActivity extends MaBaseActivity {

	private EditText m_etPara;
	private Button m_btnSave;
	/**
	 * Holds the "EDITABLE" extra; only the exact value "DISABLE" makes the field read-only.
	 */
	private String m_strEditable;
	/**
	 * Index 0 is the type header such as "NUM,4,8", and index 1 is the current value, or "" when
	 * the extra had no '|'.
	 */
	private String[] m_arrayPara;
	/**
	 * Value bounds for S32 and digit-count bounds for NUM, filled only when the header has exactly
	 * three comma fields; otherwise they keep the int default 0.
	 */
	private int m_s32MinNum;
	private int m_s32MaxNum;
	private int m_s32MinNumLen;
	private int m_s32MaxNumLen;
	private TextView m_tvTips;
	private LinearLayout m_layoutTips;
	private String m_strType;
	/**
	 * Set by the text watcher while the UTF-8 byte count is over the cap; while true, confirming
	 * shows a toast and returns nothing.
	 */
	private boolean m_bIsReachMaxStrLen;
	/**
	 * Counted in UTF-8 bytes, not characters.
	 */
	private int m_s32MaxStrByteLen;// 最大内容长度

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// Only the confirm branch fills this intent, and it is returned only when every check
			// passes.
			switch (v.getId()) {
			case R.id.btn_scan_code:
				Intent intentScan = new Intent(SettingEditParaActivity.this, MaCaptureActivity.class);
				intentScan.putExtra("ACTIVITY_CLASS", 2);
				// The request code is the button id, but onActivityResult does not check it.
				startActivityForResult(intentScan, R.id.btn_scan_code);
				break;
			case R.id.btn_right:
				// 点击确定时把软键盘隐藏
				m_etPara.setFocusable(true);
				m_etPara.setFocusableInTouchMode(true);
				m_etPara.requestFocus();  
				m_etPara.requestFocusFromTouch();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// Every accepted branch puts m_arrayPara[0] back unchanged before the '|', so the
				// caller gets the header it sent. For example, "NUM,4,8" plus "1234" returns
				// "NUM,4,8|1234".
				String strPara = m_etPara.getText().toString().trim();
				if (false == m_bIsReachMaxStrLen) {
					if (m_strType.equals("IPA")) {
						if (false == StringUtil.isIp(strPara)) {
							ToastUtil.showTips(R.string.all_set_format_err);
							break;
						} else {
							intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
						}
					} else if (m_strType.equals("MAC")) {
						if (false == StringUtil.isMac(strPara)) {
							ToastUtil.showTips(R.string.all_set_format_err);
							break;
						} else {
							intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
						}
					} else if (m_strType.equals("PWD")) {
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else if (m_strType.equals("NUM")) {
						// An empty NUM value skips the digit-length check and is saved as empty.
						if (strPara != null && !strPara.equals("")) {
							if (false == StringUtil.isRegNumLen(strPara, m_s32MinNumLen, m_s32MaxNumLen)) {
								ToastUtil.showTips(R.string.all_set_format_err);
								break;
							}
						}
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else if (m_strType.equals("STR")) {
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
						// PARA_SAVE carries the character count, not the byte count: "abc" gives
						// "STR,3|abc".
						intent.putExtra("PARA_SAVE", "STR," + strPara.length() + "|" + strPara);
					} else if (m_strType.equals("GBA")) {
						// GBA and UTF return the hex form of the encoded bytes rather than the
						// text, matching how onCreate decodes them.
						String strEncode = StringUtil.toCodeFormatHexStr(strPara, "GBK");
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
					} else if (m_strType.equals("UTF")) {
						String strEncode = StringUtil.toCodeFormatHexStr(strPara, "UTF-8");
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
					} else if (m_strType.equals("S32")) {
						// An empty S32 value skips the range check. A non-empty value outside the
						// range keeps the screen open, and the toast shows the allowed range, such
						// as "0~100".
						if (!strPara.equals("")) {
							if (false == StringUtil.isRegNumVal(strPara, m_s32MinNum, m_s32MaxNum)) {
								ToastUtil.showTips(getString(R.string.setting_edit_range) + " " + m_s32MinNum + "~" + m_s32MaxNum);
								break;
							}
						}
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else {
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					}
					// This is the only place a result is set; each failed check breaks out earlier
					// and leaves the screen open.
					setResult(RESULT_OK, intent);
					finish();
					break;
				} else {
					ToastUtil.showTips(R.string.all_set_input_reach_max);
					break;
				}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_edit);
		setBackButton();
		
		m_layoutTips = (LinearLayout) findViewById(R.id.layout_tips);
		m_tvTips = (TextView) findViewById(R.id.tv_tips);
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_sure);
		m_btnSave.setOnClickListener(m_onClickListener);
		Button btnScanCode = ButtonUtil.setButtonListener(SettingEditParaActivity.this,
				R.id.btn_scan_code, m_onClickListener);

		m_etPara = (EditText) findViewById(R.id.edt_content);

		Intent intent = getIntent();

		// The scan button is shown only when a "TYPE" extra other than -1 is passed.
		setTitle(intent.getStringExtra("TITLE"));
		String strPara = intent.getStringExtra("PARA");
		int s32DevType = intent.getIntExtra("TYPE", -1);
		if (s32DevType != -1) {
			btnScanCode.setVisibility(View.VISIBLE);
		}
		m_strEditable = intent.getStringExtra("EDITABLE");
		if (m_strEditable != null && m_strEditable.equals("DISABLE")) {
			m_etPara.setEnabled(false);
		} else {
			// For an editable field the confirm button is wired again and relabelled from all_sure
			// to all_save.
			Button btnSave = ButtonUtil.setButtonListener(SettingEditParaActivity.this,
					R.id.btn_right, m_onClickListener);
			btnSave.setVisibility(View.VISIBLE);
			btnSave.setText(R.string.all_save);
		}
		
		m_bIsReachMaxStrLen = false;
		m_arrayPara = new String[2];
		// Only the text before the first '|' and the text between the first and second '|' are
		// kept. An input of "" splits to one empty part, giving an empty header and value.
		String[] strArrayTmp = strPara.split("\\|");
		if (strArrayTmp.length == 1) {
			m_arrayPara[0] = strArrayTmp[0];
			m_arrayPara[1] = "";
		} else {
			m_arrayPara[0] = strArrayTmp[0];
			m_arrayPara[1] = strArrayTmp[1];
		}

		if (m_arrayPara.length == 2) {
			String[] arrayType = m_arrayPara[0].split(",");
			m_strType = arrayType[0];
			LogUtil.d("m_strType = "+m_strType);
			if (m_strType.equals("MAC")) {
				m_etPara.setText(m_arrayPara[1]);
				// For MAC, PWD, STR, GBA and UTF, a number after the first comma becomes a UTF-8
				// byte cap. If it does not parse, the cap stays 0, the tip still shows 0, and no
				// limit applies.
				if (arrayType.length > 1 && arrayType[1] != null) {
					int maxLen = 0;
					try {
						maxLen = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
					}
					setTextChangedListener(maxLen);
				}
			} else if (m_strType.equals("IPA")) {
				m_etPara.setText(m_arrayPara[1]);
				// IPA uses the phone keypad. Its cap is a hard character limit through
				// LengthFilter, applied only when it is above 0.
				m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);
				if (arrayType.length > 1 && arrayType[1] != null) {
					int s32MaxLen = 0;
					try {
						s32MaxLen = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
					}
					if (s32MaxLen > 0) {
						m_etPara.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								s32MaxLen) });
					}
				}
			} else if (m_strType.equals("PWD")) {
				m_etPara.setText(m_arrayPara[1]);
				m_etPara.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				if (arrayType.length > 1 && arrayType[1] != null) {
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

				// NUM bounds are read only from a header with exactly three fields, such as
				// "NUM,4,8". A field that fails to parse becomes 0, and a maximum of 0 adds no
				// filter.
				if (arrayType.length == 3) {
					try {
						m_s32MinNumLen = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
						m_s32MinNumLen = 0;
					}
					try {
						m_s32MaxNumLen = Integer.parseInt(arrayType[2]);
					} catch (NumberFormatException e) {
						m_s32MaxNumLen = 0;
					}
					if(m_s32MaxNumLen > 0){
						m_etPara.setFilters(new InputFilter[] { new InputFilter.LengthFilter( 
								m_s32MaxNumLen) });
					}
				}
				
				// The device tip appears for NUM only when a device type was passed.
				if (s32DevType != -1) {
					m_layoutTips.setVisibility(View.VISIBLE);
					m_tvTips.setText(R.string.setting_dev_tip);
				}				
			} else if (m_strType.equals("STR")) {
				m_etPara.setText(m_arrayPara[1]);
				if (arrayType.length > 1 && arrayType[1] != null) {
					int s32MaxLen = 0;
					try {
						s32MaxLen = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
					}
					setTextChangedListener(s32MaxLen);
				}
			} else if (m_strType.equals("GBA")) {
				// The stored value is hex and is decoded as GB2312 text for display; saving
				// encodes it again with GBK.
				String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GB2312");
				m_etPara.setText(decodeStr);
				if (arrayType.length > 1 && arrayType[1] != null) {
					int maxLen = 0;
					try {
						maxLen = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
					}
					setTextChangedListener(maxLen);
				}
			} else if (m_strType.equals("UTF")) {
				String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
				m_etPara.setText(decodeStr);
				if (arrayType.length > 1 && arrayType[1] != null) {
					int maxLen = 0;
					try {
						maxLen = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
					}
					setTextChangedListener(maxLen);
				}
			} else if (m_strType.equals("S32")) {
				m_etPara.setText(m_arrayPara[1]);
				m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
				if (arrayType.length == 3) {
					try {
						m_s32MinNum = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
						m_s32MinNum = 0;
					}
					try {
						m_s32MaxNum = Integer.parseInt(arrayType[2]);
					} catch (NumberFormatException e) {
						// An unparsable S32 maximum becomes Integer.MAX_VALUE, so only the minimum
						// limits the value. An unparsable minimum becomes 0.
						m_s32MaxNum = Integer.MAX_VALUE;
					}
				}
			} else {
				// Unknown types show the raw value with default input settings and are returned
				// without any checks.
				m_etPara.setText(m_arrayPara[1]);
			}
		}

	}

	
	/**
	 * Shows the cap in the tip line, stores it in the shared field, and adds a watcher that
	 * updates m_bIsReachMaxStrLen after each edit. The text is never cut; only the flag and a
	 * toast react.
	 */
	private void setTextChangedListener(final int maxByteLen) {
		m_layoutTips.setVisibility(View.VISIBLE);
		String strTmp = getString(R.string.setting_edit_input_length_tips);
		m_tvTips.setText(String.format(strTmp, maxByteLen));
	
		if (m_etPara != null) {
			m_s32MaxStrByteLen = maxByteLen;
			m_etPara.addTextChangedListener(new TextWatcher() {
				private String temp;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The whole current text is cached here so afterTextChanged can measure it.
					temp = s.toString();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Empty text always clears the flag. Over the cap, a toast appears on every
					// edit until the text is short enough again.
					if (!TextUtils.isEmpty(temp)) {
						if(isStrLengthReachMax(temp, m_s32MaxStrByteLen)){
							m_bIsReachMaxStrLen = true;
							ToastUtil.showTips(getString(R.string.setting_edit_max_bytes) + String.valueOf(maxByteLen));
						} else{
							m_bIsReachMaxStrLen = false;
						}
					} else {
						m_bIsReachMaxStrLen = false;
					}
				}
			});	
		}
	}
	
	/**
	 * <p>Description: 判断总的字符串长度是否超出最大长度字符串(将中文字符转为3个字节)</p> 
	 */
	private boolean isStrLengthReachMax(String strTemp, int s32MaxLen) {
		// A null string or a cap of 0 or less never counts as reached. For example, "abc中" is 3 +
		// 3 = 6 bytes, which is over a cap of 5.
		if (null != strTemp && s32MaxLen > 0) {
			try {
				if (strTemp.getBytes("utf-8").length > s32MaxLen) {
					return true;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		return false;
	}
	
	/**
	 * <p>Description: 简单判断Edt字符是否为英文字符、数字字符和Unicode编码字符集</p> 
	 */
	private void isAsciiCharset(String strTemp) {
		// Checks characters one at a time and stops at the first one whose UTF-8 encoding is
		// longer than one byte.
		int s32OrignLen = strTemp.length();
		String s;
		int s32Index;
		for (int i = 0; i < s32OrignLen; i++) {
			s = strTemp.substring(i, i + 1);
			try {
				if (s.getBytes("utf-8").length > 1) {
					// Deletes the character just before the cursor, or clears the whole field when
					// the cursor is at 0, then shows a format error.
					s32Index = m_etPara.getSelectionStart();
					if (s32Index > 0) {
						Editable editable = m_etPara.getText();
						editable.delete(s32Index - 1, s32Index);
					} else if(s32Index == 0) {
						m_etPara.setText("");
					}
					
					ToastUtil.showTips(R.string.all_set_format_err);
					// 只处理第一个非单字节字符
					return;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		LogUtil.d("onActivityResult = " + nRequestCode);
		// Any OK result replaces the field text with the "WlId" extra, whatever the request code
		// was.
		if (nResultCode == RESULT_OK) {
			m_etPara.setText(intent.getStringExtra("WlId"));
		}
	}
}
