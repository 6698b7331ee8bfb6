package com.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log工具类
 * Wraps android.util.Log. The tag is the custom prefix set by the application, then the simple
 * name of the calling class, for example "SmartSystem:MaLoginActivity"; the message is led by the
 * calling method and line, for example "onCreate(L:120): text".
 */
public class LogUtil {

	private static String m_strCustomTagPrefix = "";

	/**
	 * Turns logging off as a whole when false.
	 */
	private static boolean m_bIsEnable = true;

	private LogUtil() {
	}

	/**
	 * The prefix stays until the next call; an empty or null prefix leaves only the class name.
	 */
	public static void setCustomTagPrefix(String strPrefix) {
		m_strCustomTagPrefix = (strPrefix == null) ? "" : strPrefix;
	}

	public static void d(String strContent) {
		if (!m_bIsEnable) {
			return;
		}
		StackTraceElement caller = getCallerStackTraceElement();
		Log.d(generateTag(caller), generateContent(caller, strContent));
	}

	public static void e(String strContent) {
		if (!m_bIsEnable) {
			return;
		}
		StackTraceElement caller = getCallerStackTraceElement();
		Log.e(generateTag(caller), generateContent(caller, strContent));
	}

	public static void i(String strContent) {
		if (!m_bIsEnable) {
			return;
		}
		StackTraceElement caller = getCallerStackTraceElement();
		Log.i(generateTag(caller), generateContent(caller, strContent));
	}

	/**
	 * The first stack element outside this class is the caller; null when there is none.
	 */
	private static StackTraceElement getCallerStackTraceElement() {
		StackTraceElement[] arrayElements = Thread.currentThread().getStackTrace();
		boolean bIsInLogUtil = false;
		for (StackTraceElement element : arrayElements) {
			boolean bIsLogUtil = LogUtil.class.getName().equals(element.getClassName());
			if (bIsLogUtil) {
				bIsInLogUtil = true;
			} else if (bIsInLogUtil) {
				return element;
			}
		}
		return null;
	}

	private static String generateTag(StackTraceElement caller) {
		String strClassName = "";
		if (caller != null) {
			strClassName = caller.getClassName();
			strClassName = strClassName.substring(strClassName.lastIndexOf(".") + 1);
		}
		if (TextUtils.isEmpty(m_strCustomTagPrefix)) {
			return strClassName;
		}
		if (TextUtils.isEmpty(strClassName)) {
			return m_strCustomTagPrefix;
		}
		return m_strCustomTagPrefix + ":" + strClassName;
	}

	private static String generateContent(StackTraceElement caller, String strContent) {
		String strText = (strContent == null) ? "null" : strContent;
		if (caller == null) {
			return strText;
		}
		return caller.getMethodName() + "(L:" + caller.getLineNumber() + "): " + strText;
	}
}
