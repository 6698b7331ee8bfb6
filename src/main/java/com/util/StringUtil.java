package com.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 * Checks of edited parameter text and the conversions between text and the hex form the devices
 * use for GBA and UTF values.
 */
public class StringUtil {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private static final Pattern PATTERN_IPV4 = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * MAC text as the edit screens take it: six hex pairs joined by '-', e.g. "00-1A-2B-3C-4D-5E".
	 */
	private static final Pattern PATTERN_MAC = Pattern.compile("^([0-9A-Fa-f]{2}-){5}[0-9A-Fa-f]{2}$");

	private static final Pattern PATTERN_DIGITS = Pattern.compile("^\\d+$");

	private static final Pattern PATTERN_INTEGER = Pattern.compile("^[-+]?\\d+$");

	/**
	 * A wireless code is nine digits, three groups of three, each group a byte value 0 to 255.
	 */
	private static final Pattern PATTERN_WIRELESS_CODE = Pattern.compile("^\\d{9}$");

	private StringUtil() {
	}

	/**
	 * 判断是否为IP地址
	 */
	public static boolean isIp(String strIp) {
		return isIpV4Addr(strIp);
	}

	/**
	 * Dotted decimal IPv4, four parts of 0 to 255 without leading zeros, e.g. "192.168.1.10".
	 */
	public static boolean isIpV4Addr(String strIp) {
		if (strIp == null) {
			return false;
		}
		return PATTERN_IPV4.matcher(strIp).matches();
	}

	/**
	 * 判断是否为MAC地址
	 */
	public static boolean isMac(String strMac) {
		if (strMac == null) {
			return false;
		}
		return PATTERN_MAC.matcher(strMac).matches();
	}

	/**
	 * True when the text is one or more digits 0-9 and nothing else.
	 */
	public static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		return PATTERN_DIGITS.matcher(str).matches();
	}

	/**
	 * Digits only, with a count of digits from s32MinLen to s32MaxLen inclusive.
	 */
	public static boolean isRegNumLen(String str, int s32MinLen, int s32MaxLen) {
		if (!isNumeric(str)) {
			return false;
		}
		int s32Len = str.length();
		return s32Len >= s32MinLen && s32Len <= s32MaxLen;
	}

	/**
	 * An integer, optionally signed, whose value lies from s32Min to s32Max inclusive. Text too
	 * long for a long is out of range.
	 */
	public static boolean isRegNumVal(String str, int s32Min, int s32Max) {
		if (str == null || !PATTERN_INTEGER.matcher(str).matches()) {
			return false;
		}
		long s64Val;
		try {
			s64Val = Long.parseLong(str.startsWith("+") ? str.substring(1) : str);
		} catch (NumberFormatException e) {
			return false;
		}
		return s64Val >= s32Min && s64Val <= s32Max;
	}

	/**
	 * An empty code clears the slot and is accepted. Otherwise nine digits whose three groups of
	 * three are each at most 255.
	 */
	public static boolean isWirelessCodeCorrect(String strCode) {
		if (strCode == null) {
			return false;
		}
		if (strCode.length() == 0) {
			return true;
		}
		if (!PATTERN_WIRELESS_CODE.matcher(strCode).matches()) {
			return false;
		}
		for (int i = 0; i < 9; i += 3) {
			if (Integer.parseInt(strCode.substring(i, i + 3)) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Upper-case hex of the bytes, two digits each, no separator. A null array gives "".
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX_DIGITS[(b >> 4) & 0x0F]);
			sb.append(HEX_DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Text to the hex of its bytes in the named charset, e.g. "ab" in "UTF-8" gives "6162". An
	 * unknown charset or null text gives "".
	 */
	public static String toCodeFormatHexStr(String str, String strCharset) {
		if (str == null) {
			return "";
		}
		try {
			return bytesToHexString(str.getBytes(strCharset));
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("Unsupported charset " + strCharset);
			return "";
		}
	}

	/**
	 * Hex of bytes back to text in the named charset, e.g. "6162" gives "ab". Padding NUL bytes at
	 * the end are dropped. Text that is not an even count of hex digits, or an unknown charset,
	 * gives "".
	 */
	public static String HexStringToFormatCode(String strHex, String strCharset) {
		if (strHex == null) {
			return "";
		}
		String strTrim = strHex.trim();
		if (strTrim.length() % 2 != 0) {
			return "";
		}
		byte[] bytes = new byte[strTrim.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int s32High = Character.digit(strTrim.charAt(i * 2), 16);
			int s32Low = Character.digit(strTrim.charAt(i * 2 + 1), 16);
			if (s32High < 0 || s32Low < 0) {
				return "";
			}
			bytes[i] = (byte) ((s32High << 4) | s32Low);
		}
		int s32Len = bytes.length;
		while (s32Len > 0 && bytes[s32Len - 1] == 0) {
			s32Len--;
		}
		try {
			return new String(bytes, 0, s32Len, strCharset);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("Unsupported charset " + strCharset);
			return "";
		}
	}

	/**
	 * Device time "yyyy.MM.dd.HH.mm.ss" (the DTA form) shown as "yyyy-MM-dd HH:mm:ss". A date
	 * alone, "yyyy.MM.dd", gives "yyyy-MM-dd". Any other text is returned as it is, null as "".
	 */
	public static String formatDateTime(String strTime) {
		if (strTime == null) {
			return "";
		}
		String[] arrayPart = strTime.trim().split("\\.");
		if (arrayPart.length == 6) {
			return arrayPart[0] + "-" + arrayPart[1] + "-" + arrayPart[2] + " "
					+ arrayPart[3] + ":" + arrayPart[4] + ":" + arrayPart[5];
		} else if (arrayPart.length == 3) {
			return arrayPart[0] + "-" + arrayPart[1] + "-" + arrayPart[2];
		}
		return strTime;
	}

	/**
	 * Maps each name the device reports to its local display name: a name found at index i of
	 * arrayShort becomes arrayLocal[i]; a name not found, or past the end of arrayLocal, is kept.
	 * The result has one entry per device name, in the same order.
	 */
	public static List<String> matchLocalStr(List<String> listDevStr, String[] arrayShort, String[] arrayLocal) {
		List<String> listStr = new ArrayList<String>();
		if (listDevStr == null) {
			return listStr;
		}
		for (String strDev : listDevStr) {
			String strLocal = strDev;
			if (strDev != null && arrayShort != null && arrayLocal != null) {
				for (int i = 0; i < arrayShort.length; i++) {
					if (strDev.trim().equals(arrayShort[i]) && i < arrayLocal.length) {
						strLocal = arrayLocal[i];
						break;
					}
				}
			}
			listStr.add(strLocal);
		}
		return listStr;
	}
}
