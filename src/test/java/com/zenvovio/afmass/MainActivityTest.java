/*
 * Robolectric tests for the home screen: its tile grid, sponsor advert, options menu and profile
 * header. Each test clicks a view, then checks the intent the activity started, the latest toast
 * or a shown text. Tests that need a user call signIn before starting the activity. The SMS test
 * installs SmsInbox as the "sms" content provider, so the screen can find a log-in code in an
 * inbox the test controls. The tile helper lays out the RecyclerView before searching it, so that
 * rows exist as children.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvovio.afmass.activity.ChokoaLogInActivity;
import com.zenvovio.afmass.activity.MainActivity;
import com.zenvovio.afmass.activity.ProfileActivity;
import com.zenvovio.afmass.activity.ProgramActivity;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.model.User;
import com.zenvovio.afmass.dialog.AboutDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppHarness {

    /** The SMS inbox: one Chokoa log-in message from the remote-config sender. */
    public static class SmsInbox extends ContentProvider {
        /**
         * There is nothing to set up; returning true reports the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always has the address, body and date columns and stays empty unless the
            // request matches, so any other URI, selection or sender sees an empty inbox.
            MatrixCursor cursor = new MatrixCursor(new String[]{"address", "body", "date"});
            // Because && short-circuits, args[0] is read only once the selection is address=?, so
            // other queries with null args do not throw.
            if ("inbox".equals(uri.getLastPathSegment()) && "address=?".equals(selection) && "DIJITO".equals(args[0])) {
                // The first line of the body holds the code after "Chokoa : ", which
                // smsCodeInInboxSignsIn later expects as M1001 in the header.
                cursor.addRow(new Object[]{"DIJITO", "Chokoa : M1001\nWelcome to the fair", 1530000000000L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes and type lookups are not used by these tests, so they return null or zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void tilesFromMenuNodeShowAndProgrammeTileOpensProgramme() {
        MainActivity activity = start(MainActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv_main);
        // Eleven tiles are expected from the menu node the screen follows.
        assertEquals(11, rv.getAdapter().getItemCount());
        tile(rv, "Programme").performClick();
        assertEquals(ProgramActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void closedHomeFollowsTheMenuNodeNoMore() {
        // launch keeps the controller so the activity can be taken through pause, stop and destroy
        // step by step.
        ActivityController<MainActivity> home = launch(MainActivity.class, null);
        RecyclerView rv = home.get().findViewById(R.id.rv_main);
        home.pause().stop().destroy();
        // Clearing the menu node after destroy must not reach the adapter; a count still at 11
        // shows the screen stopped listening when it closed.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("menu").setValue(null);
        // Lets pending database callbacks run before the count is read.
        idle();
        assertEquals(11, rv.getAdapter().getItemCount());
    }

    @Test
    public void tilesRouteToWebPageAndLogInWhenLoggedOut() {
        MainActivity activity = start(MainActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv_main);

        tile(rv, "Register to attend").performClick();
        Intent web = started(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://coffeefair.example/register/attend", web.getDataString());

        tile(rv, "Chokoa").performClick();
        Intent logIn = started(activity);
        assertEquals(ChokoaLogInActivity.class.getName(), logIn.getComponent().getClassName());
        // bundle_intent tells the log-in screen which entry sent the user: 1 for this tile, 3 for
        // Connect and 2 for the profile header's home button.
        assertEquals(1, logIn.getBundleExtra("extra_bundle").getInt("bundle_intent"));

        // Connect needs a log-in too: the user is told so.
        tile(rv, "Connect").performClick();
        Intent connect = started(activity);
        assertEquals(ChokoaLogInActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(3, connect.getBundleExtra("extra_bundle").getInt("bundle_intent"));
        assertEquals(app.getString(R.string.msg_must_log_in_to_chokoa), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sponsorAdvertOpensItsPage() {
        MainActivity activity = start(MainActivity.class, null);
        activity.findViewById(R.id.iv_advert_basf).performClick();
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.basf.com", intent.getDataString());
    }

    @Test
    public void optionsMenuShowsNotificationsAndAbout() {
        MainActivity activity = start(MainActivity.class, null);
        shadowOf(activity).clickMenuItem(R.id.act_notifications);
        assertEquals("No notifications received", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.act_about);
        // The dialog appears only once the main looper runs, so the test idles before reading the
        // latest dialog.
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileWhenLoggedOutAsksToLogIn() {
        MainActivity activity = start(MainActivity.class, null);
        assertEquals(app.getString(R.string.tv_my_profile), text(activity, R.id.tv_name));
        assertEquals(app.getString(R.string.tv_log_in), text(activity, R.id.tv_qr_code));
        // The toolbar's home button is simulated with a menu item carrying android.R.id.home.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(app.getString(R.string.msg_must_log_in_to_chokoa), ShadowToast.getTextOfLatestToast());
        Intent intent = started(activity);
        assertEquals(ChokoaLogInActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getBundleExtra("extra_bundle").getInt("bundle_intent"));
    }

    @Test
    public void profileHeaderShowsSignedInUserAndOpensProfile() throws Exception {
        signIn();
        MainActivity activity = start(MainActivity.class, null);
        assertEquals("Ann Visitor", text(activity, R.id.tv_name));
        assertEquals("M1001", text(activity, R.id.tv_qr_code));
        activity.findViewById(R.id.ll_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void localUserWithoutFirebaseSessionIsLoggedOut() throws Exception {
        // A user stored only locally, with no Firebase session, must be dropped on start: the
        // header shows the logged-out text and the stored user is cleared.
        new DataManager(app).logIn(new JSONObject(VISITOR));
        MainActivity activity = start(MainActivity.class, null);
        assertEquals(app.getString(R.string.tv_my_profile), text(activity, R.id.tv_name));
        assertNull(new DataManager(app).getCurrentUser());
    }

    @Test
    public void smsCodeInInboxSignsIn() throws Exception {
        // Without READ_SMS the screen could not read the inbox provider installed below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class, null)).setup();
        final DataManager manager = new DataManager(app);
        // Sign-in from the SMS code finishes asynchronously, so the test waits for the stored user
        // to appear instead of idling once.
        idleUntil(() -> manager.getCurrentUser() != null);

        // The sign-in must also write the user to the database under users/1001 with the name and
        // code.
        User written = read("users/1001").getValue(User.class);
        assertNotNull(written);
        assertEquals("Ann Visitor", written.getName());
        assertEquals("M1001", written.getChokoaCode());

        // Pausing and resuming makes the header pick up the user who signed in after the screen
        // was created.
        controller.pause().resume();
        idle();
        assertEquals("Ann Visitor", text(controller.get(), R.id.tv_name));
        assertEquals("M1001", text(controller.get(), R.id.tv_qr_code));
    }

    private static View tile(RecyclerView rv, String title) {
        // A tall layout lets the RecyclerView bind rows as children; without a layout,
        // getChildCount would be zero and no tile would be found.
        layOut(rv, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (title.equals(text(row.findViewById(R.id.tv_title)))) {
                // Clicks go to the cv_main card inside the row, not to the row itself.
                return row.findViewById(R.id.cv_main);
            }
        }
        // Fails the test with the missing title.
        throw new AssertionError("no tile " + title);
    }
}
