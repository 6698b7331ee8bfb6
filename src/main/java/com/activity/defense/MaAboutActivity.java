package com.activity.defense;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendevel.R;
import com.util.LogUtil;
import com.util.ViewUtil;

/**
 * About screen opened from the menu: shows the app's name and the versionName of the installed
 * package, and checks for a newer version.
 */
public class MaAboutActivity extends MaBaseActivity {

	private TextView m_tvAppName;
	private TextView m_tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_about);
		setBackButton();
		setTitle(R.string.about_title);
		initView();
	}

	private void initView() {
		m_tvAppName = (TextView) findViewById(R.id.tv_app_name);
		m_tvVersion = (TextView) findViewById(R.id.tv_version);
		m_tvAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
		m_tvVersion.setText(getString(R.string.about_version, getVersionName()));
		// The update dialog waits (mode 1) while the version file is read, and a newer version
		// brings up its notice.
		ViewUtil.setViewListener(this, R.id.tv_check_update, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaAboutActivity.this, MaAppUpdateDialogActivity.class);
				intent.putExtra("DIALOG_MODE", 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns an empty string when the package info cannot be read.
	 */
	private String getVersionName() {
		String strVersionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (packageInfo.versionName != null) {
				strVersionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("getVersionName: " + e.getMessage());
		}
		return strVersionName;
	}
}
