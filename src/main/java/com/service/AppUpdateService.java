package com.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.activity.defense.MaAppUpdateDialogActivity;
import com.melvenia.AppDef;
import com.zendevel.MaApplication;
import com.util.LogUtil;
import com.util.XmlDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Checks for and downloads a new version of the app for MaAppUpdateDialogActivity, which binds to
 * it. The version file at m_strUpdateUrl (AppDef.APP_UPDATE_URL unless a run sets another) is a
 * small XML document:
 * {@code <update><version>versionCode</version><name>apk name</name><url>apk address</url></update>}.
 * When its version is higher than the installed versionCode, the apk name is kept in
 * MaApplication.setApkUpdateName and the apk is saved as download/NAME.apk on external storage,
 * where the dialog installs it from. Results reach the listeners on the main thread.
 */
public class AppUpdateService extends Service
{
	/** The notice mode of MaAppUpdateDialogActivity ("DIALOG_MODE"). */
	private static final int DIALOG_NOTICE = 2;
	private static final int TIMEOUT = 10 * 1000;

	/** Where the version file is read; a setting, so a run can point it at another server. */
	public static String m_strUpdateUrl = AppDef.APP_UPDATE_URL;

	private final MsgBinder m_msgBinder = new MsgBinder();
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	private OnDialogWaitListener m_onDialogWaitListener;
	private OnProgressListener m_onProgressListener;
	private OnDialogDownloadListener m_onDialogDownloadListener;

	private String m_strApkUrl;
	private volatile boolean m_bIsCancelUpdate = false;
	private boolean m_bIsDownloading = false;

	public interface OnDialogWaitListener
	{
		void onDialogStatus(boolean bIsHaveNewVersion);
	}

	public interface OnProgressListener
	{
		void onProgress(int progress);
	}

	public interface OnDialogDownloadListener
	{
		void onDownloadFinish(Boolean bStatus);
	}

	public class MsgBinder extends Binder
	{
		public AppUpdateService getService()
		{
			return AppUpdateService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return m_msgBinder;
	}

	public void setOnDialogWaitListener(OnDialogWaitListener listener)
	{
		m_onDialogWaitListener = listener;
	}

	public void setOnProgressListener(OnProgressListener listener)
	{
		m_onProgressListener = listener;
	}

	public void setOnDialogDownloadListener(OnDialogDownloadListener listener)
	{
		m_onDialogDownloadListener = listener;
	}

	/**
	 * A download that is running stops at its next block, deletes the part file and reports
	 * failure.
	 */
	public void setCancelUpdate(boolean bIsCancel)
	{
		m_bIsCancelUpdate = bIsCancel;
	}

	/**
	 * Reads the version file off the main thread and reports whether a newer version exists. When
	 * one does, the service starts itself so that it outlives the waiting dialog, and opens the
	 * notice dialog once per run of the app.
	 */
	public void checkUpdate()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final boolean bIsHaveNewVersion = readVersionInfo();
				m_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (bIsHaveNewVersion)
						{
							startService(new Intent(AppUpdateService.this, AppUpdateService.class));
						}
						if (m_onDialogWaitListener != null)
						{
							m_onDialogWaitListener.onDialogStatus(bIsHaveNewVersion);
						}
						if (bIsHaveNewVersion && !MaApplication.isShowUpdateDialog())
						{
							MaApplication.setIsShowUpdateDialog(true);
							Intent intent = new Intent(AppUpdateService.this, MaAppUpdateDialogActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("DIALOG_MODE", DIALOG_NOTICE);
							startActivity(intent);
						}
					}
				});
			}
		}, "AppUpdateCheck").start();
	}

	/**
	 * Downloads the apk named by the version file; a second call while one runs is ignored.
	 */
	public void downloadApk()
	{
		if (m_bIsDownloading)
		{
			return;
		}
		m_bIsDownloading = true;
		m_bIsCancelUpdate = false;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The notice dialog may bind a fresh service that has not read the version file.
				if (m_strApkUrl == null)
				{
					readVersionInfo();
				}
				final boolean bStatus = m_strApkUrl != null && downloadFile(m_strApkUrl);
				m_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						m_bIsDownloading = false;
						if (m_onDialogDownloadListener != null)
						{
							m_onDialogDownloadListener.onDownloadFinish(bStatus);
						}
					}
				});
			}
		}, "AppUpdateDownload").start();
	}

	/**
	 * Returns true when the version file names a higher versionCode than the installed one and
	 * an apk to fetch; the apk's name and address are kept then.
	 */
	private boolean readVersionInfo()
	{
		boolean bIsHaveNewVersion = false;
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection)new URL(m_strUpdateUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				LogUtil.e("AppUpdateService: version file answer " + conn.getResponseCode());
				return false;
			}
			InputStream is = conn.getInputStream();
			Document document = XmlDevice.parseInStreamToDoc(is);
			is.close();
			if (document == null)
			{
				return false;
			}
			String strVersion = getNodeText(document, "version");
			String strName = getNodeText(document, "name");
			String strUrl = getNodeText(document, "url");
			if (strVersion == null || strName == null || strUrl == null)
			{
				LogUtil.e("AppUpdateService: incomplete version file");
				return false;
			}
			long s64NewVersion = Long.parseLong(strVersion.trim());
			long s64CurVersion = getVersionCode();
			LogUtil.d("AppUpdateService: version " + s64CurVersion + " -> " + s64NewVersion);
			if (s64NewVersion > s64CurVersion)
			{
				MaApplication.setApkUpdateName(strName.trim());
				m_strApkUrl = strUrl.trim();
				bIsHaveNewVersion = true;
			}
		}
		catch (IOException e)
		{
			LogUtil.e("AppUpdateService: " + e.getMessage());
		}
		catch (NumberFormatException e)
		{
			LogUtil.e("AppUpdateService: bad version " + e.getMessage());
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		return bIsHaveNewVersion;
	}

	/**
	 * Saves the file as download/NAME.apk on external storage and reports progress in percent
	 * whenever it changes. A failed or cancelled download leaves no file behind.
	 */
	private boolean downloadFile(String strUrl)
	{
		boolean bStatus = false;
		File dir = new File(Environment.getExternalStorageDirectory() + "/", "download");
		File apkFile = new File(dir, MaApplication.getApkUpdateName() + ".apk");
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			if (!dir.exists() && !dir.mkdirs())
			{
				LogUtil.e("AppUpdateService: cannot make " + dir);
				return false;
			}
			conn = (HttpURLConnection)new URL(strUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				LogUtil.e("AppUpdateService: apk answer " + conn.getResponseCode());
				return false;
			}
			long s64Length = conn.getContentLength();
			is = conn.getInputStream();
			fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[8192];
			long s64Count = 0;
			int s32LastProgress = -1;
			int s32Read;
			while (!m_bIsCancelUpdate && (s32Read = is.read(buf)) != -1)
			{
				fos.write(buf, 0, s32Read);
				s64Count += s32Read;
				if (s64Length > 0)
				{
					int s32Progress = (int)(s64Count * 100 / s64Length);
					if (s32Progress != s32LastProgress)
					{
						s32LastProgress = s32Progress;
						postProgress(s32Progress);
					}
				}
			}
			bStatus = !m_bIsCancelUpdate;
		}
		catch (IOException e)
		{
			LogUtil.e("AppUpdateService: download " + e.getMessage());
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException e)
			{
				LogUtil.e("AppUpdateService: close " + e.getMessage());
			}
			if (conn != null)
			{
				conn.disconnect();
			}
			if (!bStatus && apkFile.exists())
			{
				apkFile.delete();
			}
		}
		return bStatus;
	}

	private void postProgress(final int s32Progress)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_onProgressListener != null)
				{
					m_onProgressListener.onProgress(s32Progress);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private long getVersionCode()
	{
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (Build.VERSION.SDK_INT >= 28)
			{
				return packageInfo.getLongVersionCode();
			}
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LogUtil.e("AppUpdateService: " + e.getMessage());
		}
		return 0;
	}

	private static String getNodeText(Document document, String strTag)
	{
		NodeList nodeList = document.getElementsByTagName(strTag);
		if (nodeList.getLength() == 0)
		{
			return null;
		}
		return nodeList.item(0).getTextContent();
	}

	@Override
	public void onDestroy()
	{
		// A download still running stops at its next block.
		m_bIsCancelUpdate = true;
		super.onDestroy();
	}
}
