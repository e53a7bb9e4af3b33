/*
 * Robolectric checks of the screens that each list one node of the realtime database from its
 * seeded data. Each test starts a screen, counts and reads adapter rows, then presses the download
 * menu, advert images and inquire button and inspects what was enqueued or started. Downloads are
 * read back from the DownloadManager shadow, and inquiry mails are unwrapped from a chooser.
 * Helper methods cover the storage grant, closing a screen and counting timer threads.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.zenvovio.afmass.activity.AfricaBaristaChallengeActivity;
import com.zenvovio.afmass.activity.B2BMatchmakingActivity;
import com.zenvovio.afmass.activity.FloorPlanActivity;
import com.zenvovio.afmass.activity.SponsorshipOpportunitiesActivity;
import com.zenvovio.afmass.activity.TasteOfHarvestActivity;
import com.zenvovio.afmass.activity.ViewFloorPlanActivity;
import com.zenvovio.afmass.activity.WomenInCoffeeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens that list a node of the realtime database seed: floor plan, B2B matchmaking, Women in
 * Coffee, Taste of Harvest, Africa Barista Challenge and sponsorship opportunities, with their
 * downloads, advert links and inquiry mails.
 */
public class DatabaseScreensTest extends AppHarness {

    @Test
    public void floorPlanListsBoothsAndImageOpensViewer() {
        FloorPlanActivity activity = start(FloorPlanActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv_floor_plan);
        // Three booths are seeded under floorplan. Row 1 is the second booth, and its text holds
        // both number and name.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 1).contains("A2"));
        assertTrue(rowText(rv, 1).contains("Highland Roasters"));

        activity.findViewById(R.id.iv_floor_plan).performClick();
        Intent next = started(activity);
        assertEquals(ViewFloorPlanActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void floorPlanFollowsDatabaseChanges() {
        FloorPlanActivity activity = start(FloorPlanActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv_floor_plan);
        java.util.Map<String, String> booth = new java.util.HashMap<>();
        booth.put("number", "C9");
        booth.put("name", "Late Booth");
        // The write goes through the same database the screen listens to, and idle() lets the
        // change event reach the listener before the rows are counted.
        FirebaseDatabase.getInstance().getReference("floorplan").child("004").setValue(booth);
        idle();
        // Rebuilt from the whole node, not appended to the first load.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 3).contains("Late Booth"));
    }

    @Test
    public void b2bListsEventsAndOffersDownloadAdvertAndInquiry() {
        // Granting first lets the download run at once instead of asking for permission;
        // downloadWaitsForStoragePermission covers the other path.
        grantStorage();
        B2BMatchmakingActivity activity = start(B2BMatchmakingActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv_b2b_matching);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 0).contains("Buyers meet producers"));
        assertTrue(rowText(rv, 0).contains("Pre-arranged one-to-one meetings"));

        shadowOf(activity).clickMenuItem(R.id.act_download);
        // The enqueued address must equal the configured program URL. The comparison uses toString
        // because downloaded() returns a Uri.
        assertEquals(config("config_b2b_matchmaking_program_url"), downloaded().toString());

        // An advert image opens its configured link through an ACTION_VIEW intent.
        activity.findViewById(R.id.iv_advert_usaid).performClick();
        Intent advert = started(activity);
        assertEquals(Intent.ACTION_VIEW, advert.getAction());
        assertEquals(config("config_url_usaid"), advert.getDataString());

        assertInquiry(activity, "config_b2b_matching_inquiry_email");
    }

    @Test
    public void womenInCoffeeListsEventsAndDownloads() {
        grantStorage();
        WomenInCoffeeActivity activity = start(WomenInCoffeeActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv_women_in_coffee);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 0).contains("Women in Coffee breakfast"));
        assertTrue(rowText(rv, 0).contains("07:30"));

        shadowOf(activity).clickMenuItem(R.id.act_download);
        // Only that some download was enqueued is checked here, not which address.
        assertNotNull(downloaded());
    }

    @Test
    public void tasteOfHarvestListsEvents() {
        TasteOfHarvestActivity activity = start(TasteOfHarvestActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv_taste_of_harvest);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 1).contains("Taste of Harvest awards"));
        assertTrue(rowText(rv, 1).contains("Day 3"));
    }

    @Test
    public void baristaChallengeListsEventsAndDownloads() {
        grantStorage();
        AfricaBaristaChallengeActivity activity = start(AfricaBaristaChallengeActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv_africa_barista_challenge);
        // Four events are seeded. Row 2 must show its title and both times, prefixed From and To.
        assertEquals(4, rv.getAdapter().getItemCount());
        String row = rowText(rv, 2);
        // The row text serves as the failure message, so a mismatch shows what was rendered.
        assertTrue(row, row.contains("Final and trophy"));
        assertTrue(row, row.contains("From 15:00"));
        assertTrue(row, row.contains("To 17:00"));

        shadowOf(activity).clickMenuItem(R.id.act_download);
        assertEquals(config("config_barista_program_documentation_url"), downloaded().toString());
    }

    @Test
    public void sponsorshipShowsPlatinumAndGoldAndOffersLinks() {
        grantStorage();
        SponsorshipOpportunitiesActivity activity = start(SponsorshipOpportunitiesActivity.class, null);
        // The platinum tier has its own text view, so the list counts only the three entries of
        // the gold node.
        assertTrue(text(activity, R.id.tv_platinum_sponsorship).startsWith("Platinum sponsor: naming rights"));
        RecyclerView rv = activity.findViewById(R.id.rv_sponsorship_opportunities);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 0).contains("Gala dinner"));
        assertTrue(rowText(rv, 0).contains("USD 15,000"));

        shadowOf(activity).clickMenuItem(R.id.act_download);
        assertEquals(config("config_sponsorship_opportunities_documentation_url"), downloaded().toString());

        activity.findViewById(R.id.iv_advert_etg).performClick();
        assertEquals(config("config_url_etg"), started(activity).getDataString());

        assertInquiry(activity, "config_sponsorship_opportunities_inquiry_email");
    }

    /** Mistake: the storage permission is refused at first; the download waits for the grant. */
    @Test
    public void downloadWaitsForStoragePermission() {
        B2BMatchmakingActivity activity = start(B2BMatchmakingActivity.class, null);
        shadowOf(activity).clickMenuItem(R.id.act_download);
        // Without the grant, the click asks for WRITE_EXTERNAL_STORAGE and enqueues nothing.
        assertNull(downloaded());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Robolectric does not answer the request by itself, so the result is fed to the activity
        // with the request code it used.
        activity.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(downloaded());

        grantStorage();
        // Both the shadow grant and a granted result are in place before the download is expected.
        activity.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(config("config_b2b_matchmaking_program_url"), downloaded().toString());
    }

    /** Leaving: a closed screen follows its node no more, and the advert timers end with it. */
    @Test
    public void closedScreensStopListeningAndFlipping() throws Exception {
        // The count is taken before any screen opens, so the final check sees only timers that the
        // screens left running.
        long timers = timerThreads();
        assertClosedListStays(FloorPlanActivity.class, R.id.rv_floor_plan, "floorplan");
        assertClosedListStays(B2BMatchmakingActivity.class, R.id.rv_b2b_matching, "b2b");
        assertClosedListStays(WomenInCoffeeActivity.class, R.id.rv_women_in_coffee, "women");
        assertClosedListStays(TasteOfHarvestActivity.class, R.id.rv_taste_of_harvest, "taste");
        assertClosedListStays(AfricaBaristaChallengeActivity.class, R.id.rv_africa_barista_challenge, "barista");
        assertClosedListStays(SponsorshipOpportunitiesActivity.class, R.id.rv_sponsorship_opportunities, "sponsorships/gold");
        // The count must return to the value taken before the screens ran.
        assertEquals(timers, threadsAfterStop(DatabaseScreensTest::timerThreads, timers));
    }

    /** Starts the screen, closes it and adds a child to its node: the closed list keeps its rows. */
    private void assertClosedListStays(Class<? extends Activity> screen, int list, String node) {
        // launch returns the controller, so the screen can be taken through its lifecycle by hand.
        ActivityController<? extends Activity> controller = launch(screen, null);
        RecyclerView rv = controller.get().findViewById(list);
        int rows = rv.getAdapter().getItemCount();
        // Full teardown: after it, the adapter must not see the write below.
        controller.pause().stop().destroy();
        // Key 999 is a new child under the node, so a listener still attached would raise the row
        // count.
        FirebaseDatabase.getInstance().getReference(node).child("999").setValue(java.util.Collections.singletonMap("title", "Late"));
        idle();
        // The screen's simple name labels the failure, so the screen that kept listening is named.
        assertEquals(screen.getSimpleName(), rows, rv.getAdapter().getItemCount());
    }

    /** The live threads of java.util.Timer. */
    private static long timerThreads() {
        // java.util.Timer names its threads Timer-N by default, so counting those names counts
        // live timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private void assertInquiry(Activity activity, String key) {
        activity.findViewById(R.id.btn_inquire).performClick();
        // The mail intent arrives wrapped in a chooser, and the real SENDTO intent is its
        // EXTRA_INTENT.
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address is checked twice: in the mailto data and as the first EXTRA_EMAIL entry.
        assertEquals(config(key), mail.getData().getSchemeSpecificPart());
        assertEquals(config(key), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The address of the last download enqueued, or null. */
    private Uri downloaded() {
        // Ids 0 to 9 are probed on the shadow. Each non-null request replaces last, so the highest
        // id found is reported, or null if none is found.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri last = null;
        for (long id = 0; id < 10; id++) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            if (request != null) last = shadowOf(request).getUri();
        }
        return last;
    }
}
