package com.google;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zendevel.MaApplication;
import com.util.LogUtil;

/**
 * Registers the app with Firebase Cloud Messaging (push mode 3) and keeps the token it gets as
 * the FCM token and as the push token that login sends to the platform. The token arrives later
 * than init returns, so init's callers read the token saved by the run before until it comes.
 * FcmMessagingService reads the context kept here.
 */
public class FcmPush {

	public static Context context = null;

	public static void init(Context ctx) {
		context = ctx;
		LogUtil.d("FcmPush init");
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (!task.isSuccessful() || task.getResult() == null) {
					LogUtil.e("FcmPush getToken failed: " + task.getException());
					return;
				}
				String strToken = task.getResult();
				LogUtil.i("FcmPush token = " + strToken);
				MaApplication.saveFcmToken(strToken);
				MaApplication.savePushToken(strToken);
			}
		});
	}

	/**
	 * Drops the token, so no more messages reach this device until init registers again, and
	 * forgets the saved one.
	 */
	public static void unRegister() {
		LogUtil.d("FcmPush unRegister");
		FirebaseMessaging.getInstance().deleteToken();
		if (context != null) {
			MaApplication.saveFcmToken("");
		}
	}
}
