/*
 * Tests a packed device-type number by shifting and masking. The value shifted right by 24 is
 * compared with the DEV_TYPE constants, bits 8 to 15 are compared with 1 or 2, and flag bits 16
 * and 18 are tested on their own. The checks are independent, except that checkIsIpc reuses
 * checkOneKeySetting. The class also maps numeric command-result code strings to localized texts.
 */
package com.util;

import android.content.Context;

import com.zendevel.MaApplication;
import com.zendevel.R;

/**
 * Device type judges tool class
 */
public class DeviceUtil {

	/**
	 * Every constant is compared with the device-type value shifted right by 24, so each stands
	 * for the value of bit 24 upward.
	 */
	public static final int DEV_TYPE_ON_BOARD_A 	= 0x10; //16
	public static final int DEV_TYPE_ON_BOARD_B 	= 0x12; //18
	public static final int DEV_TYPE_SMART_GATEWAY 	= 0x20; //32
	public static final int DEV_TYPE_GSM_EX 		= 0x30; //48
	public static final int DEV_TYPE_SMART_REMOTE 	= 0x32; //50
	public static final int DEV_TYPE_FISH_EYE 		= 0x40; //64
	public static final int DEV_TYPE_SMART_ACCESS 	= 0x83; //131
	public static final int DEV_TYPE_IPC          	= 0x58; //88
	public static final int DEV_TYPE_GSM          	= 0x60; //96
	public static final int DEV_TYPE_FISH_EYE_SOFT	= 0x5f; //95
	public static final int DEV_TYPE_GSM_WIFI    	= 0x62; //98
	public static final int DEV_TYPE_GSM_MAX    	= 0x63; //99
	
	public static boolean checkOneKeySetting(long s64DevType){
		
		boolean bRet = false;
		
		// Tests bit 16 alone: 0x00010000 gives true, 0x00020000 gives false, whatever the other
		// bits hold.
		long s32Temp = s64DevType >> 16;
		
		if((s32Temp & 0x1) == 1){
			bRet = true;
		}

		return bRet;
	}
	
	public static boolean checkIsFishEye(long s64DevType){
				
		// The shift keeps everything from bit 24 upward, not just one byte, so a match also needs
		// the bits above 31 clear. For example, 0x40000000L and 0x5F000000L match, while
		// 0x140000000L shifts to 0x140 and does not. A negative value shifts to a negative number
		// and never matches.
		long  s32Temp = s64DevType >> 24;
		
		if((s32Temp == DEV_TYPE_FISH_EYE) || (s32Temp == DEV_TYPE_FISH_EYE_SOFT)){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean checkIPC(long s64DevType) {
		long s32Temp = s64DevType >> 24;
		
		return s32Temp == DEV_TYPE_IPC;
	}
	
	public static boolean checkIsPanel(long s64DevType){
		
		long  s32Temp = s64DevType >> 24;
		
		// True for any of the four listed types; checkIsWiFiPanel and checkIsMaxPanel each pick
		// out one of them.
		if( ( s32Temp == DEV_TYPE_GSM_WIFI ) ||
			( s32Temp == DEV_TYPE_GSM )	     ||
			( s32Temp == DEV_TYPE_GSM_EX )   ||
			( s32Temp == DEV_TYPE_GSM_MAX )
			){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean checkIsWiFiPanel(long s64DevType){
		
		long  s32Temp = s64DevType >> 24;
		
		return s32Temp == DEV_TYPE_GSM_WIFI;
	}
	
	public static boolean checkIsMaxPanel(long s64DevType){
		
		long  s32Temp = s64DevType >> 24;
		
		return s32Temp == DEV_TYPE_GSM_MAX;
	}
	
	public static boolean checkIsSmartRemote(long s64DevType){
		
		long  s32Temp = s64DevType >> 24;
		
		return s32Temp == DEV_TYPE_SMART_REMOTE;
	}
	
	public static boolean checkIsSmartGateway(long s64DevType){
		
		long  s32Temp = s64DevType >> 24;
		
		return s32Temp == DEV_TYPE_SMART_GATEWAY;
	}
	
	public static boolean checkIsSmartAccess(long s64DevType){
		
		long  s32Temp = s64DevType >> 24;
		
		// The value 0x83 has its top bit set, so it matches only when passed as a positive long
		// such as 0x83000000L; the same bits sign-extended from an int become -125 after the
		// shift.
		return s32Temp == DEV_TYPE_SMART_ACCESS;
	}
	
	public static boolean checkIsSmartOnBoard(long s64DevType){
		
		long  s32Temp = s64DevType >> 24;
		
		// Either of the two on-board constants counts as a match.
		if( ( s32Temp == DEV_TYPE_ON_BOARD_A ) ||
			( s32Temp == DEV_TYPE_ON_BOARD_B )){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean checkIsOneWiFiPanel(long s64DevType){
		
		long  s32Temp = s64DevType >> 8;
		
		// Shift then mask isolates bits 8 to 15: 0x0100 gives 1 and matches here, 0x0200 gives 2
		// and matches checkIsTwoPanel, and 0x0300 matches neither.
		return (s32Temp & 0xff) == 1;
	}

	public static boolean checkIsTwoPanel(long s64DevType){
		
		long  s32Temp = s64DevType >> 8;
		
		return (s32Temp & 0xff) == 2;
	}
	
	public static boolean checkIsIpc(long s64DevType) {
		
		long  s32Temp = s64DevType;
		
		// Unlike checkIPC, which reads bit 24 upward, this tests the lowest byte, which must be
		// exactly 1, and then requires bit 16 clear. So 0x00000001 gives true, while 0x00010001
		// gives false.
		if(( s32Temp & 0xff) != 1){
			return false;
		}else{
			if(checkOneKeySetting(s64DevType)){ //one-key setting
				return false;
			}else{
				return true;
			}
		}
	}

	public static boolean checkIsA106(long s64DevType){
		
		long  s32Temp = s64DevType >> 18;
		
		// Bit 18 alone decides, e.g. 0x00040000 gives true and 0x00020000 gives false.
		return (s32Temp & 0x1) == 1;
	}

	public static String getCmdResultString(String strCmdCode){
		String strResult = "";
		
		Context con = MaApplication.getContext();
		
		int stmp = 0;
		
		try{
			// Integer.parseInt throws NumberFormatException on null, empty, non-digit or
			// out-of-int-range input. The catch then returns the unknown text followed by the raw
			// code instead of throwing. Leading zeros and a plus sign parse, so "07" and "+7" both
			// reach case 7.
			stmp = Integer.parseInt(strCmdCode);
		}catch(Exception e){
			strResult = con.getResources().getString(R.string.cmd_result_Unknown) + strCmdCode;
			return strResult;
		}
		
		
		switch(stmp){
		case 0 : 
			strResult = con.getResources().getString(R.string.cmd_result_00);
			break;
		case 1 : 
			strResult = con.getResources().getString(R.string.cmd_result_01);
			break;
		case 2 : 
			strResult = con.getResources().getString(R.string.cmd_result_02);
			break;
		case 3 : 
			strResult = con.getResources().getString(R.string.cmd_result_03);
			break;
		case 4 : 
			strResult = con.getResources().getString(R.string.cmd_result_04);
			break;
		case 5 : 
			strResult = con.getResources().getString(R.string.cmd_result_05);
			break;
		case 6 : 
			strResult = con.getResources().getString(R.string.cmd_result_06);
			break;
		case 7 : 
			strResult = con.getResources().getString(R.string.cmd_result_07);
			break;
		case 8 : 
			strResult = con.getResources().getString(R.string.cmd_result_08);
			break;
		case 9 : 
			strResult = con.getResources().getString(R.string.cmd_result_09);
			break;
		case 10 : 
			strResult = con.getResources().getString(R.string.cmd_result_10);
			break;
		case 11 : 
			strResult = con.getResources().getString(R.string.cmd_result_11);
			break;
		case 12 : 
			strResult = con.getResources().getString(R.string.cmd_result_12);
			break;
		case 13 : 
			strResult = con.getResources().getString(R.string.cmd_result_13);
			break;
		case 14 : 
			strResult = con.getResources().getString(R.string.cmd_result_14);
			break;
		case 15 : 
			strResult = con.getResources().getString(R.string.cmd_result_15);
			break;
		case 16 : 
			strResult = con.getResources().getString(R.string.cmd_result_16);
			break;
		case 17 : 
			strResult = con.getResources().getString(R.string.cmd_result_17);
			break;
		case 18 : 
			strResult = con.getResources().getString(R.string.cmd_result_18);
			break;
		case 19 : 
			strResult = con.getResources().getString(R.string.cmd_result_19);
			break;
		case 20 : 
			strResult = con.getResources().getString(R.string.cmd_result_20);
			break;
		case 21 : 
			strResult = con.getResources().getString(R.string.cmd_result_21);
			break;
		case 22 : 
			strResult = con.getResources().getString(R.string.cmd_result_22);
			break;
		case 23 : 
			strResult = con.getResources().getString(R.string.cmd_result_23);
			break;
		case 24 : 
			strResult = con.getResources().getString(R.string.cmd_result_24);
			break;
		case 25 : 
			strResult = con.getResources().getString(R.string.cmd_result_25);
			break;
		case 26 : 
			strResult = con.getResources().getString(R.string.cmd_result_26);
			break;
		case 27 : 
			strResult = con.getResources().getString(R.string.cmd_result_27);
			break;
		case 28 : 
			strResult = con.getResources().getString(R.string.cmd_result_28);
			break;
		case 29 : 
			strResult = con.getResources().getString(R.string.cmd_result_29);
			break;
		case 30 : 
			strResult = con.getResources().getString(R.string.cmd_result_30);
			break;
		case 31 : 
			strResult = con.getResources().getString(R.string.cmd_result_31);
			break;
		default:
			// Parsed numbers outside 0 to 31, such as "32" or "-1", get the unknown text with the
			// raw code appended, for example the text followed by "32".
			strResult = con.getResources().getString(R.string.cmd_result_Unknown) + strCmdCode;
			break;
		}
		
		return strResult;
	}
}
