// Stand-in for Firebase's FirebaseApp: holds the application context for the other Firebase
// stand-ins. The stand-ins keep their process state (database tree, signed-in user, remote-config
// values, token) per FirebaseApp, so a new Application gets fresh state, as a new process would.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Called by FirebaseInitProvider with the application context.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null || instance.context != context) {
            instance = new FirebaseApp(context);
        }
        return instance;
    }

    /**
     * The app of the running Application. A host that creates no content providers (Robolectric
     * does not) still gets a new app for each new Application.
     */
    public static synchronized FirebaseApp getInstance() {
        Context application = ActivityThread.currentApplication();
        if (instance == null || (application != null && instance.context != application)) {
            if (application == null) {
                throw new IllegalStateException("FirebaseApp is not initialized in this process");
            }
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
