/*
 * Stand-in for Firebase Cloud Messaging's registration (a push service, see README): the token is
 * made on this machine and kept until it is deleted; no message arrives through it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	private String m_strToken;

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public synchronized Task<String> getToken() {
		if (m_strToken == null) {
			m_strToken = UUID.randomUUID().toString().replace("-", "");
		}
		return new Task<String>(m_strToken, null);
	}

	public synchronized Task<Void> deleteToken() {
		m_strToken = null;
		return new Task<Void>(null, null);
	}
}
