/*
 * Tests for screens filled from remote config values: venue, info booth and the coffee field visit
 * tabs. Expected strings are read through config(...) rather than written out, so the tests hold
 * for whatever values are loaded. The map and video fragments are checked through the text their
 * views render. The info booth tests set the location permission and last known location, then
 * check the ride link's pickup and drop-off, that location is requested only once, and that the
 * screen holds one location listener while shown and none after destroy.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zenvovio.afmass.activity.CoffeeFieldVisitActivity;
import com.zenvovio.afmass.activity.InfoBoothActivity;
import com.zenvovio.afmass.activity.VenueActivity;
import com.zenvovio.afmass.fragment.EasternFragment;
import com.zenvovio.afmass.fragment.WesternFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The screens filled from remote config: venue, info booth and the coffee field visit tabs.
 */
public class RemoteConfigScreensTest extends AppHarness {

    @Test
    public void venueShowsTextsAndMapMarker() {
        VenueActivity activity = start(VenueActivity.class, null);
        assertEquals(config("config_venue_name"), text(activity, R.id.tv_name));
        assertEquals(config("config_venue_about"), text(activity, R.id.tv_about));
        assertEquals(config("config_venue_getting_there"), text(activity, R.id.tv_getting_there));
        String map = mapText(activity);
        // The marker title is the venue string, a dash, then the venue name; its position reads
        // latitude, comma, longitude.
        assertTrue(map, map.contains(app.getString(R.string.msg_conference_and_exhibition_venue) + " - " + config("config_venue_name")));
        assertTrue(map, map.contains(config("config_venue_latitude") + ", " + config("config_venue_longitude")));
        // The video player is looked up in the framework fragment manager, unlike the map, which
        // sits in the support one.
        String player = text(activity.getFragmentManager().findFragmentById(R.id.ytpf_venue).getView());
        // The player's text shows the configured video id followed by (cued), so the video was
        // cued rather than played.
        assertTrue(player, player.contains(config("config_venue_about_video") + " (cued)"));
    }

    @Test
    public void venueLinksShareAndDownload() {
        VenueActivity activity = start(VenueActivity.class, null);
        activity.findViewById(R.id.btn_youtube).performClick();
        Intent link = started(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(config("config_event_youtube"), link.getDataString());
        activity.findViewById(R.id.btn_facebook).performClick();
        assertEquals(config("config_event_facebook"), started(activity).getDataString());

        activity.findViewById(R.id.btn_share).performClick();
        Intent share = started(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(config("config_event_name"), share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text opens with the event name and start date and carries an Email line
        // further on.
        assertTrue(text, text.startsWith(config("config_event_name") + " is happening on " + config("config_event_start_date")));
        assertTrue(text, text.contains("\nEmail: " + config("config_event_email")));

        // The download item must be present in the toolbar's own menu, not only reachable through
        // clickMenuItem.
        assertNotNull(((Toolbar) activity.findViewById(R.id.tb_venue)).getMenu().findItem(R.id.act_download));
        // The permission is granted first so the click goes straight to a download instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.act_download);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = null;
        // Request ids are not known in advance, so ids 0 to 9 are probed for the one queued
        // request.
        for (long id = 0; request == null && id < 10; id++) request = shadowOf(manager).getRequest(id);
        assertEquals(config("config_venue_documentation_url"), shadowOf(request).getUri().toString());
    }

    @Test
    public void infoBoothShowsMapAndContacts() {
        // With the call permission granted, the phone button can start ACTION_CALL directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        InfoBoothActivity activity = start(InfoBoothActivity.class, null);
        assertEquals(config("config_event_name"), text(activity, R.id.tv_event));
        assertEquals(config("config_event_description"), text(activity, R.id.tv_description));
        String map = mapText(activity);
        assertTrue(map, map.contains(config("config_event_name") + " - " + config("config_event_venue")));
        assertTrue(map, map.contains(config("config_event_venue_latitude") + ", " + config("config_event_venue_longitude")));

        activity.findViewById(R.id.btn_phone).performClick();
        Intent call = started(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + config("config_event_phone"), call.getDataString());

        activity.findViewById(R.id.btn_email).performClick();
        // The email button starts a chooser, so the SENDTO intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart drops the URI scheme and leaves just the address to compare.
        assertEquals(config("config_event_email"), mail.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.btn_linkedin).performClick();
        assertEquals(config("config_event_linkedin"), started(activity).getDataString());
    }

    @Test
    public void infoBoothRideGoesFromHereToVenueAndInviteIsShared() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(0.3476);
        here.setLongitude(32.5825);
        // The location is stored as the GPS provider's last known fix, which the screen reads when
        // it builds the ride link.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        InfoBoothActivity activity = start(InfoBoothActivity.class, null);

        activity.findViewById(R.id.btn_uber).performClick();
        Uri ride = started(activity).getData();
        // Pickup coordinates appear as the decimal strings of the set location.
        assertEquals("0.3476", ride.getQueryParameter("pickup[latitude]"));
        assertEquals("32.5825", ride.getQueryParameter("pickup[longitude]"));
        assertEquals(config("config_event_venue_latitude"), ride.getQueryParameter("dropoff[latitude]"));
        assertEquals(config("config_event_venue_longitude"), ride.getQueryParameter("dropoff[longitude]"));
        assertEquals(config("config_event_name"), ride.getQueryParameter("dropoff[nickname]"));

        activity.findViewById(R.id.btn_send_invite).performClick();
        Intent invite = started(activity);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        String text = invite.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(config("config_event_description")));
        assertTrue(text, text.contains("Instagram: " + config("config_event_instagram")));
    }

    /** Mistake: location refused; the screen asks for it and the ride still goes to the venue. */
    @Test
    public void rideWithoutLocationPermission() {
        // With no location grant, starting the screen requests fine location.
        InfoBoothActivity activity = start(InfoBoothActivity.class, null);
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        activity.findViewById(R.id.btn_uber).performClick();
        Uri ride = started(activity).getData();
        // With no location the link has no pickup, but it still carries the venue as drop-off.
        assertNull(ride.getQueryParameter("pickup[latitude]"));
        assertEquals(config("config_event_venue_latitude"), ride.getQueryParameter("dropoff[latitude]"));
    }

    /**
     * Location is asked once, not again on each resume after a refusal; the screen holds one
     * location listener while shown and none once left; coarse location alone gives the pickup.
     */
    @Test
    public void infoBoothAsksLocationOnceAndHoldsOneListener() {
        ActivityController<InfoBoothActivity> controller = launch(InfoBoothActivity.class, null);
        InfoBoothActivity activity = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        controller.pause();
        // The refusal is delivered while the screen is paused, with two DENIED results.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        controller.resume();
        // assertSame shows that resuming after the refusal made no new permission request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // Only coarse location is granted, with a network-provider fix, to show that it alone is
        // enough for a pickup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(0.3476);
        here.setLongitude(32.5825);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // A fresh screen is launched so that it starts with the coarse grant in place.
        controller = launch(InfoBoothActivity.class, null);
        assertEquals(1, location.getLocationUpdateListeners().size());
        controller.get().findViewById(R.id.btn_uber).performClick();
        assertEquals("0.3476", started(controller.get()).getData().getQueryParameter("pickup[latitude]"));
        controller.pause().resume();
        // A pause and resume must not leave a second listener registered.
        assertEquals(1, location.getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        // Destroying the screen must remove its listener.
        assertEquals(0, location.getLocationUpdateListeners().size());
    }

    @Test
    public void fieldVisitTabsShowEasternAndWesternTexts() {
        CoffeeFieldVisitActivity activity = start(CoffeeFieldVisitActivity.class, null);
        TabLayout tabs = activity.findViewById(R.id.tl_coffee_field_visit);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.tab_eastern), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.tab_western), tabs.getTabAt(1).getText().toString());

        // The eastern fragment is the first tab, so its texts can be read before any tab is
        // selected.
        assertEquals(config("config_eastern_day_1"), fragmentText(activity, EasternFragment.class, R.id.tv_day_1));
        assertEquals(config("config_eastern_day_1_optional_activities"), fragmentText(activity, EasternFragment.class, R.id.tv_optional_activities));
        tabs.getTabAt(1).select();
        // Lets the pager settle and bind the western fragment before its texts are read.
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_coffee_field_visit)).getCurrentItem());
        assertEquals(config("config_western_day_1"), fragmentText(activity, WesternFragment.class, R.id.tv_day_1));
        assertEquals(config("config_western_transportation"), fragmentText(activity, WesternFragment.class, R.id.tv_transportation));
    }

    /**
     * Reads one text view from the first attached support fragment of the given type, or fails the
     * test if no fragment of that type is attached.
     */
    private static String fragmentText(AppCompatActivity activity, Class<? extends Fragment> type, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return text(fragment.getView().findViewById(id));
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    private static String mapText(AppCompatActivity activity) {
        // Looks up the map fragment by its container id in the support manager and returns the
        // text its view renders.
        return text(activity.getSupportFragmentManager().findFragmentById(R.id.google_map).getView());
    }
}
