/*
 * A Dialog whose nested Builder collects a content view and an optional cancel listener. create()
 * then builds the dialog with the BaseDialogStyle theme, installs the view and hooks up the
 * listener.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zendevel.R;

/**
 * 扫描结果设备对话框
 */
public class ScanResultDeviceDialog extends Dialog{

	public ScanResultDeviceDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	

	public ScanResultDeviceDialog(Context context)
	{
		super(context);
	}

	/**
	 * 建造者
	 */
	public static class Builder {
		/** 上下文 **/
		private Context context;
		/** 内容视图 **/
		private View contentView;

		private OnCancelListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;

			return this;
		}

		public Builder setOnCancelListener(OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;

			return this;
		}

		/**
		 * 创建自定义对话框
		 * 
		 * @return 对话框
		 */
		public ScanResultDeviceDialog create() {
			ScanResultDeviceDialog dialog = new ScanResultDeviceDialog(context, R.style.BaseDialogStyle);
			dialog.setContentView(contentView);

			if (cancelListener != null) {
				// The wrapper reads the Builder's field when the cancel happens, not when create
				// runs, so it calls whichever listener the Builder holds at that moment.
				dialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancelListener.onCancel(dialog);
					}
				});
			}
			return dialog;
		}
	}

}
