/*
 * Receives incoming Firebase Cloud Messaging messages and hands each one to the base class with no
 * handling of its own.
 */
package com.zenvovio.afmass.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class EventDemoFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage notification) {
        super.onMessageReceived(notification);
    }
}
