package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限工具类
 * Talkback records from the microphone, so the check is for the record-audio permission.
 */
public class PermissionUtil {

	private PermissionUtil() {
	}

	/**
	 * True when this app holds RECORD_AUDIO.
	 */
	public static boolean isHasPermission(Context context) {
		if (context == null) {
			return false;
		}
		int s32Result = context.checkPermission(Manifest.permission.RECORD_AUDIO,
				Process.myPid(), Process.myUid());
		boolean bIsGranted = (s32Result == PackageManager.PERMISSION_GRANTED);
		if (!bIsGranted) {
			LogUtil.d("RECORD_AUDIO not granted");
		}
		return bIsGranted;
	}
}
