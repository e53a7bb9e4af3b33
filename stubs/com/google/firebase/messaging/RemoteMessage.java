// Stand-in for Firebase Cloud Messaging's RemoteMessage: a pushed message, made from the extras
// of the intent that started FirebaseMessagingService. The app reads nothing from it.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle data;

    RemoteMessage(Bundle data) {
        this.data = data;
    }
}
