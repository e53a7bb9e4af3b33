/*
 * Tests the visitor code screen under Robolectric. Each test signs the sample visitor in and
 * starts ChokoaActivity, then drives its buttons, the code-entry dialog, the history sheet and the
 * options menu. Typed codes go through the type helper, which opens the dialog, enters the text,
 * taps scan and checks that the dialog closed. Lookups that need the event service or the database
 * wait with the harness's idleUntil or idle. The history test writes to the database directly to
 * see how rows rebind.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvovio.afmass.activity.ChokoaActivity;
import com.zenvovio.afmass.activity.ChokoaLogInActivity;
import com.zenvovio.afmass.activity.ProfileActivity;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.dialog.ChokoaDialog;
import com.zenvovio.afmass.dialog.ChokoaTutorialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ChokoaActivity's screen: own code, the code dialog, history sheet, help, log out, offline. */
public class ChokoaActivityTest extends AppHarness {

    /**
     * Made fresh for each test and started after signIn, so the screen has a logged-in user.
     */
    private ChokoaActivity activity;

    @Before
    public void open() throws Exception {
        signIn();
        activity = start(ChokoaActivity.class, null);
    }

    @Test
    public void showsOwnCodeAsQrAndText() throws Exception {
        // The name and the code are those of the visitor that signIn logs in.
        assertEquals("Ann Visitor", text(activity.findViewById(R.id.tv_name)));
        assertEquals("M1001", text(activity.findViewById(R.id.tv_chokoa_code)));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_chokoa_code))
                .getDrawable()).getBitmap();
        // The QR image is checked by decoding it: its pixels are read into an ARGB array, turned
        // into luminance and binarized, and ZXing's reader must give back the same code that is
        // shown as text.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("M1001", new QRCodeReader().decode(image).getText());

        activity.findViewById(R.id.btn_view_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void typedCodeMustHaveTwoCharacters() {
        ChokoaDialog dialog = openCodeDialog();
        // Both values fall under the two-character minimum, so the toast must name that rule and
        // the dialog must stay open; type is not used here because it expects the dialog to close.
        for (String code : new String[]{"", "M"}) {
            // Cleared on each pass so the check reads this value's toast and not the previous one.
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.et_code)).setText(code);
            dialog.findViewById(R.id.btn_scan).performClick();
            idle();
            assertEquals(app.getString(R.string.msg_code_is_short), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
    }

    @Test
    public void otherCodesOpenTheChokoaWebPage() {
        // Only upper-case M, E, P and S are looked up: "m1001" is a web page like any other code.
        // A W code is no Wi-Fi text either.
        for (String code : new String[]{"X42", "m1001", "W42"}) {
            type(code);
            // started takes the intent off Robolectric's queue, so each pass checks only the page
            // its own code opened.
            Intent web = started(activity);
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(Uri.parse("https://coffeefair.example/chokoa/" + code), web.getData());
        }
    }

    @Test
    public void codesThatAreNotAlphanumericAreIgnored() {
        // A slip of the keyboard, and two spaces (long enough for the dialog).
        for (String code : new String[]{"X-42", "  "}) {
            // Nothing may react: no screen, message, snackbar or visible progress, so the code is
            // dropped before any lookup.
            type(code);
            assertNull(started(activity));
            assertNull(ShadowToast.getLatestToast());
            assertNull(activity.findViewById(R.id.snackbar_text));
            assertEquals(View.GONE, activity.findViewById(R.id.fl_progress).getVisibility());
        }
    }

    @Test
    public void offlineScanShowsSnackbarWithSettings() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the P code, which would
        // otherwise be looked up, stops at the snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type("P401");
        TextView snackbar = activity.findViewById(R.id.snackbar_text);
        assertNotNull(snackbar);
        assertEquals(app.getString(R.string.msg_no_internet), text(snackbar));
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_SETTINGS, started(activity).getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_progress).getVisibility());
    }

    @Test
    public void historySheetListsScansAndReopensTheirOptions() throws Exception {
        // Scanning an exhibitor code adds one entry to the visitor's history; the options dialog
        // it opens is waited for and dismissed so that the history button can be reached.
        type("E2001");
        // idleUntil is needed because the lookup's answer arrives from the event service on a
        // Volley thread.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.btn_my_history).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(app.getString(R.string.tv_history));
        RecyclerView list = sheet.getDialog().findViewById(R.id.rv_chokoa_history);
        assertEquals(1, list.getAdapter().getItemCount());
        // Laying the list out makes it create and bind its row views; 480 by 800 is enough for the
        // one row.
        View row = layOut(list, 480, 800).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Kampala Roasters Ltd", text(row.findViewById(R.id.tv_name)));
        assertEquals("E2001", text(row.findViewById(R.id.tv_chokoa_code)));
        assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getBackground());

        // The row view that showed the exhibitor shows a person with the person's icon.
        DatabaseReference code = FirebaseDatabase.getInstance().getReference("chokoa/1001/history")
                .child(read("chokoa/1001/history").getChildren().iterator().next().getKey()).child("chokoaCode");
        code.setValue("M1002");
        idle();
        View person = layOut(list, 480, 800).findViewHolderForAdapterPosition(0).itemView;
        // The same row view must be reused, so the check proves that binding resets the icon
        // background for a person code rather than the view being rebuilt.
        assertEquals(row, person);
        assertNull(((ImageView) person.findViewById(R.id.iv_icon)).getBackground());
        // The code is restored so that the tap below opens the exhibitor's options again.
        code.setValue("E2001");
        idle();
        row = layOut(list, 480, 800).findViewHolderForAdapterPosition(0).itemView;

        row.findViewById(R.id.ll_chokoa_history).performClick();
        idle();
        // Tapping a row closes the sheet and opens an options list of three entries for that scan.
        assertFalse(sheet.isAdded());
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof AlertDialog && options.isShowing());
        assertEquals(3, ((AlertDialog) options).getListView().getAdapter().getCount());

        // The dismissed sheet no longer follows the history.
        FirebaseDatabase.getInstance().getReference("chokoa/1001/history").setValue(null);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyHistorySaysSo() {
        // With no scans, the button shows a message and adds no sheet.
        activity.findViewById(R.id.btn_my_history).performClick();
        idle();
        assertEquals(app.getString(R.string.msg_no_history), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.tv_history)));
    }

    @Test
    public void helpShowsTheTutorial() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.act_help));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChokoaTutorialDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void logOutClearsTheUserAndOpensLogIn() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.act_log_out));
        idle();
        assertEquals(ChokoaLogInActivity.class.getName(), started(activity).getComponent().getClassName());
        // Log out must also finish this screen and clear both the locally stored user and the
        // Firebase session.
        assertTrue(activity.isFinishing());
        assertNull(new DataManager(app).getCurrentUser());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Opens the code-entry dialog from the type-code button and returns it, failing if it is not
     * showing.
     */
    private ChokoaDialog openCodeDialog() {
        activity.findViewById(R.id.btn_type_code).performClick();
        idle();
        ChokoaDialog dialog = (ChokoaDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Enters the code and taps scan; the dialog must then close, so only codes the dialog accepts
     * can be typed this way.
     */
    private void type(String code) {
        ChokoaDialog dialog = openCodeDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText(code);
        dialog.findViewById(R.id.btn_scan).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
