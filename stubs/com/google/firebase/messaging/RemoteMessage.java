/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), served
 * only as an AAR that needs the Play services app: one push message and its data pairs. No
 * message arrives by itself; a run builds one and hands it to the service's onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
	private final Map<String, String> m_mapData;

	public RemoteMessage(Map<String, String> mapData) {
		m_mapData = mapData == null ? new HashMap<String, String>() : new HashMap<String, String>(mapData);
	}

	/** The message's data pairs; empty when it has none. */
	public Map<String, String> getData() {
		return Collections.unmodifiableMap(m_mapData);
	}
}
