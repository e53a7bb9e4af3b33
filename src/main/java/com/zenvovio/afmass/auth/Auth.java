package com.zenvovio.afmass.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.User;
import com.zenvovio.afmass.data.storage.PreferenceManager;
import com.zenvovio.afmass.dialog.ProgressDialog;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs a user in from a Chokoa code saved earlier in preferences, via a server check, anonymous
 * Firebase sign-in and a user record in the database.
 */
public class Auth {

    /**
     * Auto log-in user.
     * Uses the pending chokoa log-in code, if any, and validates it on the Chokoa servers.
     * If the code has been validated, the user is logged in anonymously so that the
     * database can be accessed, the users' information is appended to the database
     * and the user is logged into the application.
     *
     * @param context The context of the calling activity.
     */
    public static void autoLogIn(Context context) {
        // 1. Internet is necessary.
        if (!Internet.isNetworkAvailable(context)) {
            // Without network or a code, the method returns before any dialog is shown.
            return;
        }

        // 2. Chokoa log-in code is necessary.
        final String chokoaCode = PreferenceManager.getStringPreference(
                context, Keys.PREF_PENDING_CHOKOA_LOG_IN_CODE, null);
        // An empty code counts as absent.
        if (chokoaCode == null || chokoaCode.length() == 0) {
            return; // terminate auto log-in.
        }

        // 3. Prepare progress dialog.
        final ProgressDialog dialog = new ProgressDialog(context);
        // Every later path, success or failure, ends by dismissing this dialog.
        dialog.show();

        // 4. Chokoa log-in code not null, confirm validity.
        // 5. Send request to the server.
        // The queue serves this one request and is stopped once it is answered.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.URL_LOG_IN_CHOKOA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // logIn throws on a reply that is not JSON or has no "code". The catch
                        // only dismisses the dialog, and the saved code stays for a later attempt.
                        try {
                            // 6. Log-in user.
                            logIn(context, dialog, response);
                        } catch (Exception e) {
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("eventid", FirebaseRemoteConfig.getInstance().getString(
                        "config_event_id"));
                params.put("chokoacode", chokoaCode);
                return params;
            }
        };
        // 10 s first timeout and Volley's default single retry, which doubles it to 20 s.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * User is logged in with this method.
     *
     * @param context     The context of the calling activity.
     * @param dialog      The progress dialog to dismiss when done.
     * @param response    The server response to the log-in code validation.
     * @throws Exception
     */
    private static void logIn(final Context context,
                              final ProgressDialog dialog,
                              final String response) throws Exception {
        // Convert the response string to JSONObject.
        JSONObject object = new JSONObject(response);

        // Confirm validity of log-in code.
        if (object.getString("code").equalsIgnoreCase("1")) {

            // User is logged in anonymously so that database can be accessed.
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            try {
                                // Get User data.
                                final DataManager manager = new DataManager(context);
                                // The same response is parsed again for the user fields. getId
                                // must give a usable child key.
                                final User currentUser = manager.getUser(new JSONObject(response));

                                // Append user data to database.
                                final FirebaseDatabase database = FirebaseDatabase.getInstance();
                                // The user record goes under users/<id>, and the app log-in below
                                // waits until this write has finished.
                                database.getReference("users")
                                        .child(currentUser.getId())
                                        .setValue(currentUser, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError,
                                                                   DatabaseReference databaseReference) {
                                                try {
                                                    // Terminate if no success.
                                                    if (databaseError != null) {
                                                        // Throwing routes a failed write to the same
                                                        // dismiss-only path as the other errors.
                                                        throw new Exception();
                                                    }

                                                    // User is now fully logged in.
                                                    manager.logIn(object);

                                                    // Get FCM token.
                                                    String token = FirebaseInstanceId.getInstance().getToken();

                                                    // Update database with FCM token.
                                                    database.getReference("users")
                                                            .child(currentUser.getId())
                                                            .child("token")
                                                            .setValue(token);

                                                    // Clear pending chokoa log-in code.
                                                    dialog.dismiss();
                                                    // The code is cleared only after the database write
                                                    // succeeded and manager.logIn ran, so any earlier
                                                    // failure leaves it in place for the next auto
                                                    // log-in. The token write above is not awaited and
                                                    // does not affect this.
                                                    PreferenceManager
                                                            .setStringPreference(context,
                                                                    Keys.PREF_PENDING_CHOKOA_LOG_IN_CODE,
                                                                    null);
                                                } catch (Exception ignored) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                            } catch (Exception ignored) {
                                // Exceptions raised before the write, such as from parsing the
                                // user, end here.
                                dialog.dismiss();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed anonymous sign-in also leaves the saved code in place.
                            dialog.dismiss();
                        }
                    });
        } else {
            // Any "code" other than "1", compared ignoring case, ends the attempt and keeps the
            // saved code.
            dialog.dismiss();
        }
    }
}
