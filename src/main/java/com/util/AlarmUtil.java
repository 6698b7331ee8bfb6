/*
 * Turns an alarm code string into a localized description by comparing it with a fixed set of
 * codes, each tied to its own string resource, and falling back to a generic string for anything
 * unlisted. Resources are read through MaApplication.getContext() rather than a Context supplied
 * by the caller, so the method can be called from code that holds no Context.
 */
package com.util;

import android.content.Context;

import com.zendevel.MaApplication;
import com.zendevel.R;

public class AlarmUtil {

	/* maps an alarm code to its description text */
	public static String getAlarmtString(String strCmdCode){
		// The empty initial value never reaches the caller, since every branch below, including
		// the final else, assigns a resource string.
		String strIs  = "";
		
		Context con = MaApplication.getContext();
		
		// Calling equals on the literal rather than on the argument means a null code matches no
		// branch and ends at the fallback instead of throwing. Matching is on the exact whole
		// string, so "1100" matches but " 1100" or "01100" do not. Each code appears once in the
		// chain, so the order of the branches does not change any result.
		if("1100".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1100);
		}else if("1101".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1101);
		}else if("1110".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1110);
		}else if("1113".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1113);
		}else if("1120".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1120);
		}else if("1121".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1121);
		}else if("1131".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1131);
		}else if("1132".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1132);
		}else if("1133".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1133);
		}else if("1134".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1134);
		}else if("1137".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1137);
		}else if("1151".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1151);
		}else if("1301".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1301);
		}else if("1302".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1302);
		}else if("1306".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1306);
		}else if("1321".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1321);
		}else if("1350".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1350);
		}else if("1351".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1351);
		}else if("1370".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1370);
		}else if("1381".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1381);
		}else if("1384".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1384);
		}else if("1401".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1401);
		}else if("1406".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1406);
		}else if("1455".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1455);
		}else if("1570".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1570);
		}else if("1601".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1601);
		}else if("1602".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1602);
		}else if("1901".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_1901);
		}else if("3100".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3100);
		}else if("3110".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3110);
		}else if("3120".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3120);
		}else if("3131".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3131);
		}else if("3132".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3132);
		}else if("3133".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3133);
		}else if("3134".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3134);
		}else if("3137".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3137);
		}else if("3301".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3301);
		}else if("3302".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3302);
		}else if("3321".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3321);
		}else if("3350".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3350);
		}else if("3351".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3351);
		}else if("3370".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3370);
		}else if("3381".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3381);
		}else if("3384".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3384);
		}else if("3401".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3401);
		}else if("3441".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3441);
		}else if("3570".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3570);
		}else if("3901".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3901);
		}else if("3994".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3994);
		}else if("3995".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_3995);
		}else if("9984".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_9984);
		}else if("9988".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_9988);
		}else if("9991".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_9991);
		}else if("9994".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_9994);
		}else if("9995".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_9995);
		}else if("9996".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_9996);
		}else if("9997".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_9997);
		}else if("9999".equals(strCmdCode)){
			strIs = con.getResources().getString(R.string.alarm_9999);
		}else{
			// Any code not listed above, e.g. "1102" or null, gets this generic text without the
			// code itself, unlike the unknown case in DeviceUtil.getCmdResultString, which appends
			// it.
			strIs = con.getResources().getString(R.string.alarm_wrong); 
		}
		
		return strIs;
	}
}
