/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService),
 * whose delivery needs Google Play services and Google's servers. A plain Service: a test hands a
 * RemoteMessage to onMessageReceived, or a token to onNewToken, the way the push channel would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		// This gives null, unlike the real service, which hands back a binder.
		return null;
	}

	public void onNewToken(String token)
	{
	}

	public void onMessageReceived(RemoteMessage message)
	{
	}
}
