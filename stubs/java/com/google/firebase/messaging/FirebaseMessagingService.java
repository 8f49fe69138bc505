// Stand-in for Firebase Cloud Messaging (firebase-messaging needs a configured app and Google's servers):
// a service that is handed messages through onMessageReceived; nothing delivers any here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
