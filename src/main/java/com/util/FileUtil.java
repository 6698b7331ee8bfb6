/*
 * Builds storage folder paths under one root and creates each folder if missing before returning
 * it. The root is external storage plus "/SmartSystem" when that storage is mounted, otherwise the
 * app's files directory. Every folder getter calls getRootPath first, so the root exists before
 * the subfolder is made.
 */
package com.util;

import android.os.Environment;

import com.zendevel.MaApplication;

import java.io.File;

public class FileUtil {

	public static String getApkDataFilePath() {
		return MaApplication.getContext().getFilesDir().toString();
	}
	
	public static String getRootPath() {

		String strRootPath;
		// The root follows the current mount state, so the same getter can return different paths
		// at different times.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			strRootPath += "/SmartSystem";
		}else{
			strRootPath = getApkDataFilePath();
		}
		
		File fpath = new File(strRootPath);
		if (!fpath.exists()) {
			// The result of mkdirs is not checked, so a returned path may still not exist.
			fpath.mkdirs();
		}
		return strRootPath;
	}

	public static String getLocalVideoPath() {

		String strPicPath = getRootPath() + "/Local";
		File filePath = new File(strPicPath);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		return strPicPath;
	}

	public static String getPicPath() {

		// This path and the zoom path end with a slash and the others do not, so callers must join
		// file names to match.
		String strPicPath = getRootPath() + "/Picture/";
		File fPicPath = new File(strPicPath);
		if (!fPicPath.exists()) {
			fPicPath.mkdirs();
		}
		return strPicPath;
	}

	public static String getZoomPicture() {
		
		String strPicZoomPath = getRootPath() + "/ZoomPicture/";
		File fZoomPath = new File(strPicZoomPath);
		if (!fZoomPath.exists()) {
			fZoomPath.mkdirs();
		}
		return strPicZoomPath;
	}

	public static String getUpLoadPath() {		
		String strPicPath = getRootPath() + "/UpLoad";
		File fPicPath = new File(strPicPath);
		if (!fPicPath.exists()) {
			fPicPath.mkdirs();
		}
		return strPicPath;
	}
}
