/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging),
 * served only as an AAR that needs the Play services app. A plain Service that binds nothing;
 * subclasses override onMessageReceived, which a run calls with a RemoteMessage it built (no
 * message arrives from outside).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	/** Called for each message that reaches the app; does nothing here. */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
