/*
 * Exercises ChokoaActivity's handling of scanned codes after a signed-in start. A code arrives
 * either as the result of QRCodeReaderActivity or typed into ChokoaDialog, and its prefix picks
 * the outcome. A code the server knows opens a "code found" alert whose OK opens an options list;
 * each option leads to a contact insert, a calendar insert or a share, and each such scan is added
 * to chokoa/1001/history. Other codes check in and out, print a badge, join Wi-Fi or toast the
 * server's text. The helpers are meant to run in order: type opens the dialog, options clears
 * dialogs and waits for the alert, confirm taps OK and pick taps a row.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.zenvovio.afmass.activity.ChokoaActivity;
import com.zenvovio.afmass.activity.QRCodeReaderActivity;
import com.zenvovio.afmass.dialog.CheckInDialog;
import com.zenvovio.afmass.dialog.ChokoaDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** ChokoaActivity's scans: the reader's result or a typed code, handled by the code's prefix. */
public class ChokoaScanTest extends AppHarness {

    /** The intent Android starts to ask the user for a permission. */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * The screen under test, started signed in before each test; the autoprint test replaces it
     * with one from launch so that it can destroy it.
     */
    private ChokoaActivity activity;

    /**
     * Runs before each test; signIn comes first so the screen opens with a user already signed in.
     */
    @Before
    public void open() throws Exception {
        signIn();
        activity = start(ChokoaActivity.class, null);
    }

    @Test
    public void scannedProductIsSharedAndKeptInHistory() throws Exception {
        // Camera and storage are both granted up front, so neither the scan nor the later share
        // stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_scan_code).performClick();
        idle();
        // The reader is started for a result, which is what lets its answer come back to the
        // screen through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRCodeReaderActivity.class.getName(), request.intent.getComponent().getClassName());

        // The reader, started with the caller's intent, hands the code it reads back as its result.
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, request.intent)
                .setup().get();
        reader.onQRCodeRead("P401", null);
        assertTrue(reader.isFinishing());
        // The reader answers RESULT_OK with the code under bundle_code inside extra_bundle, the
        // shape ChokoaActivity reads back.
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        Intent result = shadowOf(reader).getResultIntent();
        assertEquals("P401", result.getBundleExtra("extra_bundle").getString("bundle_code"));
        // Handing the reader's own result intent back to the screen completes the round trip
        // without a real camera.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);

        AlertDialog found = awaitAlert();
        assertEquals(app.getString(R.string.dlg_message_chokoa), message(found));
        AlertDialog options = confirm(found);
        // A product code offers a single option, share.
        assertEquals(1, options.getListView().getAdapter().getCount());
        Intent share = pick(options, 0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Espresso Blend 1kg", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is built from the product record: a heading line, the description, then
        // price and special price on separate lines.
        assertEquals("Product Espresso Blend 1kg on exhibition at African Coffee and Food Trade Fair 2018"
                        + "\n\nA dark roast of arabica and robusta for espresso.\n\nPrice: UGX 45,000"
                        + "\nSpecial price: UGX 40,000",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // One scan adds one history entry holding the title and the scanned code.
        List<DataSnapshot> history = history();
        assertEquals(1, history.size());
        assertEquals("Espresso Blend 1kg", history.get(0).child("title").getValue(String.class));
        assertEquals("P401", history.get(0).child("chokoaCode").getValue(String.class));
    }

    @Test
    public void cancelledScanDoesNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_scan_code).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request.intent, started(activity));
        // A cancelled result must open no dialog and start nothing further.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(activity));
    }

    @Test
    public void scanAsksForTheCameraFirst() {
        // With the camera denied, the scan button asks for it instead of opening the reader.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_scan_code).performClick();
        idle();
        // Robolectric records the permission request as an activity started for a result with the
        // ASK action.
        assertEquals(ASK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Answering request code 1 with a grant makes the screen open the reader straight away.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(QRCodeReaderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void personGoesToContactsAndCalendar() throws Exception {
        AlertDialog options = options("M1002");
        // A person code offers two options, add to contacts and add a calendar event.
        assertEquals(2, options.getListView().getAdapter().getCount());
        Intent contact = pick(options, 0);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, contact.getType());
        assertEquals("Dr Carl Buyer", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("carl@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        // Carl left no mobile number: the placeholder is not put in as a phone number.
        assertFalse(contact.hasExtra(ContactsContract.Intents.Insert.PHONE));

        // pick resets the dialogs, so the code is typed again to get a fresh options list.
        Intent calendar = pick(options("M1002"), 1);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Meet Dr Carl Buyer", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("carl@example.com", calendar.getStringExtra(Intent.EXTRA_EMAIL));

        // Two typings of the same code give two history entries, so history keeps every scan, not
        // one per code.
        List<DataSnapshot> history = history();
        assertEquals(2, history.size());
        assertEquals("Dr Carl Buyer", history.get(0).child("title").getValue(String.class));
    }

    @Test
    public void exhibitorGoesToContactsCalendarAndShare() throws Exception {
        AlertDialog options = options("E2002");
        // An exhibitor code offers three options; the third, share, is the one that needs storage.
        assertEquals(3, options.getListView().getAdapter().getCount());
        Intent contact = pick(options, 0);
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, contact.getType());
        assertEquals("Mount Elgon Growers", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("growers@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertFalse(contact.hasExtra(ContactsContract.Intents.Insert.PHONE));

        Intent calendar = pick(options("E2002"), 1);
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Visit Mount Elgon Growers", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // Sharing needs storage: without it the app asks, and shares only once it is granted.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping share with storage denied starts the permission request instead of the share.
        shadowOf(options("E2002").getListView()).performItemClick(2);
        idle();
        assertEquals(ASK, started(activity).getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent share = pick(options("E2002"), 2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The exhibitor has no phone, website, Facebook or Twitter: those lines are left out.
        assertEquals("Exhibitor Mount Elgon Growers exhibiting at African Coffee and Food Trade Fair 2018"
                        + "\n\nA cooperative of smallholder farmers on the slopes of Mount Elgon."
                        + "\nEmail: growers@example.com",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The exhibitor code was typed four times in this test, giving four history entries, one
        // per scan.
        assertEquals(4, history().size());
    }

    @Test
    public void checkInTogglesWithEachScan() throws Exception {
        // The first scan of this code checks in and the second checks out, each shown in a
        // CheckInDialog.
        type("S501");
        assertEquals(app.getString(R.string.msg_checked_in), checkInText());
        // Clearing recorded dialogs makes checkInText wait for the second CheckInDialog rather
        // than find the first.
        ShadowDialog.reset();
        type("S501");
        assertEquals(app.getString(R.string.msg_checked_out), checkInText());
        // Check-in scans add nothing to history.
        assertEquals(0, history().size());
    }

    @Test
    public void autoPrintShowsTheServersText() throws Exception {
        long before = volleyThreads();
        // A launched controller replaces the screen from open so this test can destroy it and
        // check its request queue.
        ActivityController<ChokoaActivity> screen = launch(ChokoaActivity.class, null);
        activity = screen.get();
        type("AUTOPRINT");
        // The alert's message is the reply text the server sent for the print.
        assertEquals("Badge for Ann Visitor (registration 1001) sent to the printer.", message(awaitAlert()));
        // The screen's request queue ends with the screen.
        screen.destroy();
        assertEquals(before, volleyThreadsAfterStop(before));
    }

    @Test
    public void wifiCodeJoinsTheNetworkAfterBothGrants() throws Exception {
        // Both Wi-Fi permissions start denied so the two requests can be seen one after the other.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        type("WIFI:S:FairGuest;T:WPA;P:coffee2018;;");
        assertEquals(Manifest.permission.ACCESS_WIFI_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // Granting access under request code 2 makes the screen ask next for change permission; it
        // only tries to join after both grants, so no toast has appeared yet.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_WIFI_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.CHANGE_WIFI_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CHANGE_WIFI_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        // The platform keeps the network name and key of a WifiConfiguration wrapped in double
        // quotes.
        assertEquals("\"FairGuest\"", networks.get(0).SSID);
        assertEquals("\"coffee2018\"", networks.get(0).preSharedKey);
        assertTrue(networks.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The network just added is the one enabled, matched by its network id.
        assertEquals(networks.get(0).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals(app.getString(R.string.msg_connected_to_wifi), ShadowToast.getTextOfLatestToast());

        // A Wi-Fi text without a network name joins nothing and says so.
        type("WIFI:T:WPA;P:coffee2018;;");
        assertEquals(app.getString(R.string.msg_unable_to_connect_wifi), ShadowToast.getTextOfLatestToast());
        // Still one configured network: the failed attempt added none.
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void unknownCodesToastTheServersText() throws Exception {
        type("M9999");
        // Both codes go to the server, so each check waits for a toast; the reset between them
        // stops the second wait from passing on the first toast.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The code M9999 was not found", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type("E9999");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The code E9999 was not found", ShadowToast.getTextOfLatestToast());
        // An unknown code opens no alert, adds no history and leaves the overlay hidden again.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(0, history().size());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_progress).getVisibility());
    }

    @Test
    public void serverDownGivesAnErrorToast() throws Exception {
        // The finally block starts the service again so later tests get it back even if an
        // assertion fails.
        stopService();
        try {
            type("P401");
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            // A failed request gives the app's generic error string, not any server text.
            assertEquals(app.getString(R.string.msg_an_error_occurred), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.fl_progress).getVisibility());
        } finally {
            startService();
        }
    }

    /** Types a code in the Chokoa dialog, as the "type code" button offers. */
    private void type(String code) {
        // The type-code button opens ChokoaDialog; its scan button submits the typed text as a
        // scanned code.
        activity.findViewById(R.id.btn_type_code).performClick();
        idle();
        ChokoaDialog dialog = (ChokoaDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText(code);
        dialog.findViewById(R.id.btn_scan).performClick();
        idle();
    }

    /** Types a code and taps OK on the "code found" dialog: the options list it opens. */
    private AlertDialog options(String code) throws InterruptedException {
        // Clearing recorded dialogs first keeps awaitAlert from returning an alert left by an
        // earlier code.
        ShadowDialog.reset();
        type(code);
        return confirm(awaitAlert());
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog; on failure the assertion message is
     * the latest toast, which shows what the screen said instead.
     */
    private static AlertDialog awaitAlert() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), dialog instanceof AlertDialog);
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog) {
        // Reads the text of the alert's standard message view.
        return text(dialog.findViewById(android.R.id.message));
    }

    /** Taps OK on the "code found" dialog and gives the options list it opens. */
    private static AlertDialog confirm(AlertDialog found) throws InterruptedException {
        Button ok = found.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The options list must be a new dialog, not the found alert still showing.
        assertTrue(options != found && options.isShowing());
        return options;
    }

    /**
     * Taps one option and returns the intent it started, failing if none; dialogs are then reset
     * so the next options call starts clean.
     */
    private Intent pick(AlertDialog options, int position) {
        ListView list = options.getListView();
        shadowOf(list).performItemClick(position);
        idle();
        Intent intent = started(activity);
        assertNotNull(intent);
        ShadowDialog.reset();
        return intent;
    }

    /**
     * Waits for a CheckInDialog and returns the text of its tv_text view.
     */
    private String checkInText() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckInDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CheckInDialog && dialog.isShowing());
        return text(dialog.findViewById(R.id.tv_text));
    }

    /**
     * Copies the history entries of user 1001 into a list, in the order the snapshot gives them,
     * so tests can count and index them.
     */
    private static List<DataSnapshot> history() {
        List<DataSnapshot> children = new ArrayList<>();
        for (DataSnapshot child : read("chokoa/1001/history").getChildren()) children.add(child);
        return children;
    }
}
