/*
 * Checks that a token refresh stores the Firebase instance ID token under the signed-in user's
 * node, and that nothing is written under users when nobody is signed in. startService builds the
 * service with the refresh action, runs create and one start command, then idles so database
 * writes land before they are read.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Service;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenvovio.afmass.service.EventDemoFirebaseInstanceIdService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushServicesTest extends AppHarness {

    @Test
    public void tokenRefreshSavesTokenForSignedInUser() throws Exception {
        signIn();
        startService(EventDemoFirebaseInstanceIdService.class, "com.google.firebase.INSTANCE_ID_EVENT");
        String token = read("users/1001/token").getValue(String.class);
        assertNotNull(token);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
    }

    @Test
    public void tokenRefreshWritesNothingWhenSignedOut() {
        startService(EventDemoFirebaseInstanceIdService.class, "com.google.firebase.INSTANCE_ID_EVENT");
        assertFalse(read("users").getChildren().iterator().hasNext());
    }

    private <T extends Service> void startService(Class<T> type, String action) {
        Intent intent = new Intent(action).setClass(app, type);
        // Flags 0 and startId 1 stand for a first plain start of the service.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        idle();
    }
}
