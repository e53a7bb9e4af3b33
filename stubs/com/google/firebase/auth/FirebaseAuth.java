// Stand-in for Firebase Authentication's FirebaseAuth (a sign-in service): anonymous sign-in
// gives a new user id; the signed-in user lasts as long as the process (FirebaseApp).
// Task results and auth-state callbacks arrive on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * The user is kept only in memory, so a new process starts signed out; Firebase keeps the
     * signed-in user across app restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * This always succeeds with no network; the real call contacts the service, and its task can
     * fail.
     */
    public Task<AuthResult> signInAnonymously() {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
                source.setResult(new AuthResult());
                for (AuthStateListener listener : new ArrayList<>(listeners)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
        for (AuthStateListener listener : listeners) {
            notifyLater(listener);
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyLater(final AuthStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before the main thread gets here is not called.
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
