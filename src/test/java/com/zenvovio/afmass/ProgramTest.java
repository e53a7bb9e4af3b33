/*
 * Tests for the programme list, the event screen it opens and the programme download. The speaker
 * of the first row's event loads asynchronously, so the test waits for its button before clicking.
 * The calendar button must build an insert intent whose start and end equal Common.toMillis of the
 * shown times, and share sends plain text. The second row has no speaker, so its button stays
 * hidden and a click opens nothing. A download first only asks for storage permission; after the
 * grant, one request is queued.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;

import com.zenvovio.afmass.activity.EventActivity;
import com.zenvovio.afmass.activity.ProgramActivity;
import com.zenvovio.afmass.activity.SpeakerActivity;
import com.zenvovio.afmass.common.Common;
import com.zenvovio.afmass.data.model.Speaker;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

/** Programme -> event screen: speaker, share, add to calendar; the programme document download. */
public class ProgramTest extends AppHarness {

    @Test
    public void eventRowOpensEventWhoseSpeakerCalendarAndShareWork() throws Exception {
        Bundle bundle = tapRow(ProgramActivity.class, null, R.id.rv_program, R.id.ll_program, 0, 2);
        final EventActivity activity = start(EventActivity.class, bundle);
        // The start time is shown as month/day/year followed by hour:minute.
        assertEquals("06/27/2018 09:00", text(activity, R.id.tv_start_time));

        final View speaker = activity.findViewById(R.id.btn_speaker);
        idleUntil(() -> speaker.getVisibility() == View.VISIBLE);
        assertEquals("East Africa Coffee Board", text(activity, R.id.tv_speaker));
        speaker.performClick();
        // Lets the speaker screen's start be recorded before it is read back.
        idle();
        Intent opened = started(activity);
        assertEquals(SpeakerActivity.class.getName(), opened.getComponent().getClassName());
        Speaker sent = opened.getBundleExtra("extra_bundle").getParcelable("bundle_speaker");
        assertEquals("701", sent.getId());
        assertEquals("Grace Nakato", sent.getName());

        activity.findViewById(R.id.btn_add_to_schedule).performClick();
        idle();
        Intent calendar = started(activity);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Opening Keynote: The Future of African Coffee", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Welcome address and keynote.", calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
        // Expected times go through the same Common.toMillis parse as the shown text, so the check
        // holds in any time zone of the test machine.
        assertEquals(Common.toMillis("06/27/2018 09:00"), calendar.getLongExtra(CalendarContract.Events.DTSTART, -1));
        assertEquals(Common.toMillis("06/27/2018 10:00"), calendar.getLongExtra(CalendarContract.Events.DTEND, -1));

        // a text-only share needs no storage permission
        Intent share = select(activity, R.id.act_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The venue is read from remote config, so the expected text follows whatever config
        // values are loaded.
        assertEquals("Event Opening Keynote: The Future of African Coffee happening at African Coffee and Food Trade Fair at "
                        + FirebaseRemoteConfig.getInstance().getString("config_event_venue")
                        + " from 06/27/2018 09:00 to 06/27/2018 10:00\n\nWelcome address and keynote.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eventWithoutSpeakerShowsNoSpeakerButton() throws Exception {
        Bundle bundle = tapRow(ProgramActivity.class, null, R.id.rv_program, R.id.ll_program, 1, 2);
        EventActivity activity = start(EventActivity.class, bundle);
        idle();
        View speaker = activity.findViewById(R.id.btn_speaker);
        assertEquals(View.GONE, speaker.getVisibility());
        // Even a click on the hidden button must start nothing.
        speaker.performClick();
        idle();
        assertNull(started(activity));
    }

    @Test
    public void downloadAsksForStorageThenFetchesTheProgrammeDocument() throws Exception {
        ProgramActivity activity = start(ProgramActivity.class, null);
        shadowOf(activity).clickMenuItem(R.id.act_download);
        idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Without the permission, the first click only requests it and queues no download.
        assertEquals(0, shadow.getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.act_download);
        idle();
        assertEquals(1, shadow.getRequestCount());
        assertEquals("https://coffeefair.example/docs/programme.pdf", shadowOf(shadow.getRequest(0)).getUri().toString());
    }
}
