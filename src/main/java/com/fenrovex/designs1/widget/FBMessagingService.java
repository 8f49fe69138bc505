/*
 * Receives Firebase Cloud Messaging messages for the app and, only when a message carries a
 * notification part, reads that notification's body text.
 */
package com.fenrovex.designs1.widget;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FBMessagingService extends FirebaseMessagingService  {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
       // A data-only message has no notification part.
       if (remoteMessage.getNotification() != null)
           remoteMessage.getNotification().getBody();
    }
}
