// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (no Firebase here): the base of the
// app's messaging service. Firebase would hand it each new token and each received message; here the host
// (a test) does, by calling onNewToken and onMessageReceived on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
