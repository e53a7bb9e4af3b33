/*
 * Robolectric checks of the path from the exhibitors list to one exhibitor's screen and the
 * intents its buttons start. exhibitor() opens a seeded row through tapRow and starts the detail
 * screen with the bundle that tap produced. click() and option() press a button or a dialog entry,
 * run the main looper and return the last started intent. Row 0 has every field filled and row 1
 * lacks several, which drives the unavailable-toast and omitted-extra cases.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zenvovio.afmass.activity.ExhibitorActivity;
import com.zenvovio.afmass.activity.ExhibitorsActivity;
import com.zenvovio.afmass.activity.ProductsActivity;
import com.zenvovio.afmass.data.model.Exhibitor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Exhibitors list -> exhibitor screen: links, call, mail, products, contact, calendar, share. */
public class ExhibitorsTest extends AppHarness {

    private ExhibitorActivity exhibitor(int row) throws Exception {
        // The bundle tapRow returns is passed unchanged to the detail screen, so it shows the
        // exhibitor of that row.
        Bundle bundle = tapRow(ExhibitorsActivity.class, null, R.id.rv_exhibitors, R.id.ll_exhibitors, row, 2);
        return start(ExhibitorActivity.class, bundle);
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle() runs pending main-thread work before reading, so an intent started by the click
        // is already recorded.
        idle();
        return started(activity);
    }

    /** Picks an entry of the options dialog (contact, calendar, share) behind the Chokoa button. */
    private static Intent option(ExhibitorActivity activity, int which) {
        activity.findViewById(R.id.btn_chokoa).performClick();
        idle();
        // a support-library AlertDialog: ShadowDialog (not ShadowAlertDialog) keeps it
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, which the adapter builds for the index; which serves
        // as both position and id.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
        return started(activity);
    }

    @Test
    public void listRowOpensExhibitorWhoseLinksCallMailAndProductsWork() throws Exception {
        ExhibitorActivity activity = exhibitor(0);
        assertEquals("Kampala Roasters Ltd", text(activity, R.id.tv_exhibitor));
        assertTrue(text(activity, R.id.tv_profile).startsWith("Roasters of"));

        Intent web = click(activity, R.id.btn_website);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://roasters.example.com", web.getDataString());
        assertEquals("http://facebook.example.com/kampalaroasters", click(activity, R.id.btn_facebook).getDataString());
        assertEquals("http://twitter.example.com/kampalaroasters", click(activity, R.id.btn_twitter).getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, the call goes out directly as ACTION_CALL on a tel: address.
        Intent call = click(activity, R.id.btn_call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+256700000301", call.getDataString());

        Intent chooser = click(activity, R.id.btn_email);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@roasters.example.com", mail.getData().getSchemeSpecificPart());

        Intent products = click(activity, R.id.btn_products);
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        // The whole parcelable exhibitor is forwarded under extra_bundle and bundle_exhibitor, and
        // it is checked here by its id.
        Exhibitor sent = products.getBundleExtra("extra_bundle").getParcelable("bundle_exhibitor");
        assertEquals("301", sent.getId());
    }

    @Test
    public void contactCalendarAndShareCarryTheProfile() throws Exception {
        ExhibitorActivity activity = exhibitor(0);

        Intent contact = option(activity, 0);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, contact.getType());
        assertEquals("Kampala Roasters Ltd", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+256700000301", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("info@roasters.example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // Option 1 inserts a calendar event whose title is Visit followed by the exhibitor name.
        Intent calendar = option(activity, 1);
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Visit Kampala Roasters Ltd", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // the shared picture is the logo once it has loaded
        final android.widget.ImageView logo = activity.findViewById(R.id.iv_logo);
        // idleUntil keeps running the looper until the condition holds.
        idleUntil(() -> logo.getDrawable() != null);
        // The picture goes in as the first media-store insert, so its stream address ends in /1.
        Intent share = share(activity, () -> option(activity, 2));
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Kampala Roasters Ltd", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text sections are separated by blank lines: the name, the exhibiting line, the
        // profile, then the contact lines, one per line.
        assertTrue(text, text.startsWith("Exhibitor: Kampala Roasters Ltd\n\nExhibiting at "));
        assertTrue(text, text.contains("\n\nRoasters of single-origin Ugandan arabica"));
        assertTrue(text, text.contains("\n\nPhone: +256700000301\nEmail: info@roasters.example.com\nWebsite: http://roasters.example.com"));

        // a second picture finds no stream in the media store: the text is shared alone
        assertEquals("text/plain", option(activity, 2).getType());
    }

    @Test
    public void fieldsTheExhibitorLacksShowUnavailableAndStayOutOfContactAndShare() throws Exception {
        ExhibitorActivity activity = exhibitor(1);
        assertEquals("Mount Elgon Growers", text(activity, R.id.tv_exhibitor));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        // Each pair is a button and the toast it must show when that field is missing. A null
        // started intent shows that nothing was launched.
        int[][] cases = {{R.id.btn_website, R.string.msg_exhibitor_website_unavailable},
                {R.id.btn_facebook, R.string.msg_exhibitor_facebook_unavailable},
                {R.id.btn_twitter, R.string.msg_exhibitor_twitter_unavailable},
                {R.id.btn_call, R.string.msg_exhibitor_call_unavailable}};
        for (int[] c : cases) {
            assertNull(click(activity, c[0]));
            assertEquals(app.getString(c[1]), ShadowToast.getTextOfLatestToast());
        }

        Intent contact = option(activity, 0);
        // A missing phone is left out of the contact insert entirely, not filled with a
        // placeholder.
        assertFalse(contact.hasExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("growers@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        Intent share = share(activity, () -> option(activity, 2));
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Email: growers@example.com"));
        // The shared text may hold no label for a missing field and no placeholder text starting
        // with No.
        assertFalse(text, text.contains("Phone:") || text.contains("Website:") || text.contains("Facebook:")
                || text.contains("Twitter:") || text.contains("No "));
    }
}
