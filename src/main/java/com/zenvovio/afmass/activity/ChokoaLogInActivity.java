/*
 * Logs a participant in with a typed code, plays a tutorial video, then opens the screen the
 * caller asked for. onCreate reads the incoming bundle, binds views, starts the YouTube fragment
 * and calls Auth.autoLogIn. Tapping the button posts the code with Volley. A reply whose "code" is
 * "1" leads to anonymous Firebase sign-in, a write of the user under "users/<id>",
 * DataManager.logIn, a token write and then navigation. onAuthStateChanged, registered only
 * between onStart and onStop, forwards in the same way once both Firebase and DataManager report a
 * current user. startLoading and stopLoading bracket every request.
 */
package com.zenvovio.afmass.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvovio.afmass.R;
import com.zenvovio.afmass.auth.Auth;
import com.zenvovio.afmass.common.Common;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.User;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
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

public class ChokoaLogInActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener, FirebaseAuth.AuthStateListener {
    /**
     * Values read from the incoming bundle under Keys.BUNDLE_INTENT to pick the screen opened
     * after login. A missing value or any other number falls back to ChokoaActivity.
     */
    public static final int INTENT_CHOKOA = 1;
    public static final int INTENT_PROFILE = 2;
    public static final int INTENT_CONNECT = 3;
    public static final int INTENT_GALLERY = 4;

    /**
     * Passed to the YouTube error dialog so that onActivityResult can tell its result apart and
     * retry player initialization.
     */
    private static final int REQUEST_RECOVERY_DIALOG = 1;
    private static final int REQUEST_PERMISSIONS_CALL_PHONE = 2;

    /**
     * Bundle received under Keys.EXTRA_BUNDLE. It is read for the target screen and handed on
     * unchanged to whichever activity opens next.
     */
    private Bundle data;
    private DataManager manager;
    private YouTubePlayer youTubePlayer;
    private FirebaseAuth auth;
    private FirebaseDatabase database;

    private CoordinatorLayout clChokoaLogIn;
    private Toolbar tbChokoaLogIn;
    private YouTubePlayerFragment ytpfChokoaLogIn;
    private EditText etChokoaCode;
    private FloatingActionButton fabLogIn;
    private Button btnSignUp;
    private FrameLayout flProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chokoa_log_in);
        setData();
        setUI();
        setFunctionality();
        Auth.autoLogIn(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the recovery dialog's request code leads to a retry. resultCode is not checked, so
        // the player is initialized again whatever the user chose in the dialog.
        if (requestCode == REQUEST_RECOVERY_DIALOG) {
            ytpfChokoaLogIn.initialize(FirebaseRemoteConfig.getInstance().getString("config_developer_key_youtube"), this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The player is released here or in onStop, whichever comes first, and initialized again
        // in onRestart. onInitializationSuccess reports wasRestored and reassigns youTubePlayer.
        if (youTubePlayer != null) youTubePlayer.release();
        youTubePlayer = null;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the player released in onStop, fetching the developer key from Remote Config
        // again.
        ytpfChokoaLogIn.initialize(FirebaseRemoteConfig.getInstance().getString("config_developer_key_youtube"), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Firebase calls an auth state listener right after it is added, so a user already signed
        // in is forwarded as soon as the screen starts.
        FirebaseAuth.getInstance().addAuthStateListener(this);
    }

    @Override
    protected void onStop() {
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        // The null check covers a player already released in onSaveInstanceState or one whose
        // initialization never succeeded.
        if (youTubePlayer != null) youTubePlayer.release();
        youTubePlayer = null;
        super.onStop();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        // When wasRestored is true the player kept its own state, so the video is not reloaded.
        // Otherwise the tutorial video id comes from Remote Config.
        if (!wasRestored) {
            player.loadVideo(FirebaseRemoteConfig.getInstance().getString("config_youtube_video_chokoa_tutorial"));
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // A recoverable error shows a dialog whose result comes back through onActivityResult with
        // REQUEST_RECOVERY_DIALOG. Any other error shows a long toast with the reason formatted
        // into the message.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, REQUEST_RECOVERY_DIALOG).show();
        } else {
            Toast.makeText(this, String.format(getString(R.string.msg_youtube_player_error), errorReason.toString()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth auth) {
        final User currentUser = manager.getCurrentUser();
        // Both a Firebase user and a stored DataManager user are required. If either is null the
        // screen stays open for a manual code login.
        if (auth.getCurrentUser() != null && currentUser != null) {
            String token = FirebaseInstanceId.getInstance().getToken();
            // Writes this device's instance ID token under users/<id>/token before leaving the
            // screen.
            database.getReference("users").child(currentUser.getId()).child("token").setValue(token);
            Intent intent;
            // For example, a bundle holding BUNDLE_INTENT = 3 opens ConnectActivity, while a
            // missing key or a value such as 7 opens ChokoaActivity.
            switch (data.getInt(Keys.BUNDLE_INTENT, INTENT_CHOKOA)) {
                case INTENT_CHOKOA: {
                    intent = new Intent(this, ChokoaActivity.class);
                    break;
                }
                case INTENT_PROFILE: {
                    intent = new Intent(this, ProfileActivity.class);
                    break;
                }
                case INTENT_CONNECT: {
                    intent = new Intent(this, ConnectActivity.class);
                    break;
                }
                case INTENT_GALLERY: {
                    intent = new Intent(this, GalleryActivity.class);
                    break;
                }
                default: {
                    intent = new Intent(this, ChokoaActivity.class);
                    break;
                }
            }
            intent.putExtra(Keys.EXTRA_BUNDLE, data);
            stopLoading();
            startActivity(intent);
            // finish() takes the login screen off the back stack, so Back from the target screen
            // does not return here.
            finish();
        }
    }

    /**
     * Must run before setFunctionality and before any auth callback, because those dereference
     * data, manager, auth and database.
     */
    private void setData() {
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);
        manager = new DataManager(this);
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
    }

    private void setUI() {
        clChokoaLogIn = (CoordinatorLayout) findViewById(R.id.cl_chokoa_log_in);
        tbChokoaLogIn = (Toolbar) findViewById(R.id.tb_chokoa_log_in);
        ytpfChokoaLogIn = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.ytpf_chokoa_log_in);
        etChokoaCode = (EditText) findViewById(R.id.et_chokoa_code);
        fabLogIn = (FloatingActionButton) findViewById(R.id.fab_log_in);
        btnSignUp = (Button) findViewById(R.id.btn_sign_up);
        flProgress = (FrameLayout) findViewById(R.id.fl_progress);
        setSupportActionBar(tbChokoaLogIn);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home and is treated as a back
        // press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setFunctionality() {
        ytpfChokoaLogIn.initialize(FirebaseRemoteConfig.getInstance().getString("config_developer_key_youtube"), this);
        fabLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.hideKeyboard(ChokoaLogInActivity.this);
                logIn();
            }
        });
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    private void logIn() {
        // Without a network nothing is sent and the loading state is never entered; only a toast
        // is shown.
        if (Internet.isNetworkAvailable(this)) {
            // The code is trimmed, so input made only of spaces counts as empty and is rejected
            // before any request.
            final String code = etChokoaCode.getText().toString().trim();
            if (code.length() == 0) {
                Toast.makeText(this, R.string.msg_code_is_required, Toast.LENGTH_SHORT).show();
            } else {
                // Disables the controls before the request. Every later outcome either calls
                // stopLoading or navigates away: network error, rejected code, parse or database
                // failure.
                startLoading();
                // A new queue is created on every tap and stopped once the request is answered.
                final RequestQueue requestQueue = Volley.newRequestQueue(this);
                StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, URLs.URL_LOG_IN_CHOKOA,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                requestQueue.stop();
                                // Any exception from parsing the reply, such as a missing "code"
                                // key, lands here and shows the generic failure toast.
                                try {
                                    logIn(response);
                                } catch (Exception e) {
                                    Toast.makeText(ChokoaLogInActivity.this, R.string.msg_unable_to_log_in, Toast.LENGTH_SHORT).show();
                                    stopLoading();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                requestQueue.stop();
                                error.printStackTrace();
                                Toast.makeText(ChokoaLogInActivity.this, R.string.msg_unable_to_log_in, Toast.LENGTH_SHORT).show();
                                stopLoading();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("eventid", FirebaseRemoteConfig.getInstance().getString("config_event_id"));
                        parameters.put("chokoacode", code);
                        return parameters;
                    }
                };
                // Volley starts with a 10 s timeout and allows its default single retry, which
                // doubles the timeout to 20 000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }
        } else {
            Toast.makeText(this, R.string.msg_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the server reply as JSON and throws on malformed input, which the Volley listener
     * catches. A "code" equal to "1" counts as success. Any other value shows the server's
     * "message" text.
     */
    private void logIn(final String response) throws Exception {
        final JSONObject object = new JSONObject(response);
        if (object.getString("code").equalsIgnoreCase("1")) {
            // Order matters here. First comes the anonymous Firebase sign-in, then the User is
            // built from the same reply and written. Only once that write completes are the login
            // stored and the token written.
            auth.signInAnonymously().addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    try {
                        // The reply is parsed a second time into a User via DataManager. A failure
                        // here is caught by the outer catch below.
                        final User currentUser = manager.getUser(new JSONObject(response));
                        database.getReference("users").child(currentUser.getId()).setValue(currentUser, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                try {
                                    // A database error is turned into an exception so it reaches
                                    // the same failure toast and stopLoading as other errors in
                                    // this block.
                                    if (databaseError != null) throw new Exception();
                                    // DataManager stores the login only after the user record has
                                    // been written successfully.
                                    manager.logIn(object);
                                    String token = FirebaseInstanceId.getInstance().getToken();
                                    database.getReference("users").child(currentUser.getId()).child("token").setValue(token);
                                    Intent intent;
                                    // Picks the target with the same BUNDLE_INTENT mapping and
                                    // fallback as onAuthStateChanged.
                                    switch (data.getInt(Keys.BUNDLE_INTENT, INTENT_CHOKOA)) {
                                        case INTENT_CHOKOA: {
                                            intent = new Intent(ChokoaLogInActivity.this, ChokoaActivity.class);
                                            break;
                                        }
                                        case INTENT_PROFILE: {
                                            intent = new Intent(ChokoaLogInActivity.this, ProfileActivity.class);
                                            break;
                                        }
                                        case INTENT_CONNECT: {
                                            intent = new Intent(ChokoaLogInActivity.this, ConnectActivity.class);
                                            break;
                                        }
                                        case INTENT_GALLERY: {
                                            intent = new Intent(ChokoaLogInActivity.this, GalleryActivity.class);
                                            break;
                                        }
                                        default: {
                                            intent = new Intent(ChokoaLogInActivity.this, ChokoaActivity.class);
                                            break;
                                        }
                                    }
                                    intent.putExtra(Keys.EXTRA_BUNDLE, data);
                                    stopLoading();
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    Toast.makeText(ChokoaLogInActivity.this, R.string.msg_unable_to_log_in, Toast.LENGTH_SHORT).show();
                                    stopLoading();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(ChokoaLogInActivity.this, R.string.msg_unable_to_log_in, Toast.LENGTH_SHORT).show();
                        stopLoading();
                    }
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(ChokoaLogInActivity.this, R.string.msg_unable_to_log_in, Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            });
        } else {
            // The rejection text is shown exactly as the server sent it, and the controls are
            // re-enabled.
            Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
            stopLoading();
        }
    }

    private void signUp() {
        // Opens the sign-up URL held in Remote Config with ACTION_VIEW, leaving this screen in
        // place underneath.
        String url = FirebaseRemoteConfig.getInstance().getString("config_event_url");
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse(url));
        startActivity(browser);
    }

    private void startLoading() {
        flProgress.setVisibility(View.VISIBLE);
        // Only direct children of the coordinator layout are disabled. setEnabled on a parent does
        // not change its nested views.
        for (int i = 0; i < clChokoaLogIn.getChildCount(); i++) {
            clChokoaLogIn.getChildAt(i).setEnabled(false);
        }
    }

    private void stopLoading() {
        // Re-enables every direct child, whatever state each had before startLoading, then hides
        // the progress overlay.
        for (int i = 0; i < clChokoaLogIn.getChildCount(); i++) {
            clChokoaLogIn.getChildAt(i).setEnabled(true);
        }
        flProgress.setVisibility(View.GONE);
    }
}
