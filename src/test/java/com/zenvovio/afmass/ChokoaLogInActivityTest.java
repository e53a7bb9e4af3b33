/*
 * Drives the Chokoa sign-in screen through each outcome and checks what follows: toasts, the
 * progress overlay, the intent it starts, the locally kept user, Firebase Auth, and records read
 * back from the database. Most tests go through type, which fills the code field, taps log-in and
 * idles once. Answers that depend on the network are waited for with idleUntil and a condition
 * rather than a single idle. Two tests take a thread count with volleyThreads before the screen
 * starts and compare it afterwards, to show the screen's request queue has ended.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zenvovio.afmass.activity.ChokoaActivity;
import com.zenvovio.afmass.activity.ChokoaLogInActivity;
import com.zenvovio.afmass.activity.ConnectActivity;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.storage.PreferenceManager;
import com.zenvovio.afmass.data.model.User;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChokoaLogInActivityTest extends AppHarness {

    @Test
    public void typedCodeSignsInAndOpensTheScreenAskedFor() throws Exception {
        Bundle bundle = new Bundle();
        // The value 3 under bundle_intent must be handed on unchanged: the checks below expect it
        // inside extra_bundle of the intent that opens ConnectActivity.
        bundle.putInt("bundle_intent", 3);
        final ChokoaLogInActivity activity = start(ChokoaLogInActivity.class, bundle);
        type(activity, "M1001");
        // Sign-in finishes asynchronously, so the test waits until the screen finishes itself
        // instead of idling once.
        idleUntil(activity::isFinishing);

        Intent intent = started(activity);
        assertEquals(ConnectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getBundleExtra("extra_bundle").getInt("bundle_intent"));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // A separate DataManager instance still sees the signed-in user, so the user is kept
        // outside the activity's own fields.
        User local = new DataManager(app).getCurrentUser();
        assertEquals("Ann Visitor", local.getName());
        assertFalse(local.isCheckedIn());
        // Sign-in also writes the user record under users/1001, readable as a User, and stores the
        // current instance token beside it.
        User written = read("users/1001").getValue(User.class);
        assertEquals("ann@example.com", written.getEmail());
        assertEquals("Visitor", written.getRole());
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                read("users/1001/token").getValue(String.class));
    }

    @Test
    public void emptyCodeIsAskedFor() {
        ChokoaLogInActivity activity = start(ChokoaLogInActivity.class, null);
        // A code of only spaces counts as missing: the screen toasts the required-code message and
        // leaves the overlay hidden.
        type(activity, "   ");
        assertEquals(app.getString(R.string.msg_code_is_required), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_progress).getVisibility());
    }

    @Test
    public void offlineLogInSaysNoInternet() {
        ChokoaLogInActivity activity = start(ChokoaLogInActivity.class, null);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen gives the no-internet toast and the overlay stays
        // hidden.
        shadowOf(manager).setActiveNetworkInfo(null);
        type(activity, "M1001");
        assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_progress).getVisibility());
    }

    @Test
    public void refusedCodeShowsTheServersMessage() throws Exception {
        // Counted before the screen exists, so any request queue the screen starts shows up as a
        // difference.
        long before = volleyThreads();
        ChokoaLogInActivity activity = start(ChokoaLogInActivity.class, null);
        type(activity, "M9999");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's refusal text as sent, not a fixed app string.
        assertEquals("The Chokoa code M9999 is not registered for this event", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_progress).getVisibility());
        assertFalse(activity.isFinishing());
        // A refused code leaves the screen open and sets neither the local user nor the Firebase
        // Auth user.
        assertNull(new DataManager(app).getCurrentUser());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The tap's request queue ends once answered.
        assertEquals(before, volleyThreadsAfterStop(before));
    }

    @Test
    public void savedCodeSignsInAndItsQueueEnds() throws Exception {
        long before = volleyThreads();
        // A code waiting in this preference, as the SMS check in CommonTest saves it, is used when
        // the screen starts, with no typing.
        PreferenceManager.setStringPreference(app, "pref_pending_chokoa_log_in_code", "M1001");
        start(ChokoaLogInActivity.class, null);
        // The finished sign-in shows as the preference being cleared once the code has been used.
        idleUntil(() -> PreferenceManager.getStringPreference(app, "pref_pending_chokoa_log_in_code", null) == null);
        assertEquals("Ann Visitor", new DataManager(app).getCurrentUser().getName());
        assertEquals(before, volleyThreadsAfterStop(before));
    }

    @Test
    public void signUpLinkOpensEventPage() {
        ChokoaLogInActivity activity = start(ChokoaLogInActivity.class, null);
        // The sign-up button opens the registration page with ACTION_VIEW rather than a screen of
        // the app.
        activity.findViewById(R.id.btn_sign_up).performClick();
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://coffeefair.example/register", intent.getDataString());
    }

    @Test
    public void tutorialVideoLoads() {
        // launch is used instead of start because the test needs the controller to drive the
        // lifecycle afterwards.
        ActivityController<ChokoaLogInActivity> controller = launch(ChokoaLogInActivity.class, null);
        // The player sits in a platform fragment, so it is found through getFragmentManager by its
        // container id.
        View player = controller.get().getFragmentManager().findFragmentById(R.id.ytpf_chokoa_log_in).getView();
        assertTrue(text(player).contains("M7lc1UVf-VE"));
        // Released when the screen goes to the background, the player starts again on return.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        idle();
        assertEquals("YouTube video M7lc1UVf-VE (playing)", text(player));
    }

    @Test
    public void alreadySignedInRoutesAtOnce() throws Exception {
        // With a user already signed in, creating the screen is enough: it finishes, starts
        // ChokoaActivity without input and still writes the current token.
        signIn();
        ChokoaLogInActivity activity = start(ChokoaLogInActivity.class, null);
        assertTrue(activity.isFinishing());
        assertEquals(ChokoaActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                read("users/1001/token").getValue(String.class));
    }

    /**
     * Shared input step: sets the code, taps the log-in button and idles once; callers that need
     * the server's reply wait further with idleUntil.
     */
    private static void type(ChokoaLogInActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_chokoa_code)).setText(code);
        activity.findViewById(R.id.fab_log_in).performClick();
        idle();
    }
}
