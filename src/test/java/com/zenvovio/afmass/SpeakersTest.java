/*
 * Walks from the speakers list to a speaker screen and checks what it shows against the service's
 * answer. It taps row 0 for one speaker and row 1 for another, then starts SpeakerActivity with
 * the Bundle from that tap. One test checks the name, company, designation, link buttons and the
 * share intent. The other checks that a speaker without links only gets toasts.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenvovio.afmass.activity.SpeakerActivity;
import com.zenvovio.afmass.activity.SpeakersActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Speakers list -> speaker screen: links, share. */
public class SpeakersTest extends AppHarness {

    @Test
    public void speakerRowOpensSpeakerWhoseLinksOpenAndShareCarriesTheBiography() throws Exception {
        // Row 0 of two is Grace Nakato. The Bundle is what opens her speaker screen.
        Bundle bundle = tapRow(SpeakersActivity.class, null, R.id.rv_speakers, R.id.rl_speakers, 0, 2);
        final SpeakerActivity activity = start(SpeakerActivity.class, bundle);
        assertEquals("Grace Nakato", text(activity, R.id.tv_name));
        assertEquals("East Africa Coffee Board", text(activity, R.id.tv_company));
        assertEquals("Director of Research", text(activity, R.id.tv_designation));

        int[] buttons = {R.id.btn_facebook, R.id.btn_twitter, R.id.btn_linkedin};
        // Matched to buttons by index. Each click must start ACTION_VIEW with the URL at the same
        // position.
        String[] links = {"http://facebook.example.com/gracenakato", "http://twitter.example.com/gracenakato",
                "http://linkedin.example.com/gracenakato"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            idle();
            Intent view = started(activity);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }

        // her Instagram is missing
        activity.findViewById(R.id.btn_instagram).performClick();
        idle();
        // A missing link starts nothing and leaves a toast instead.
        assertNull(started(activity));
        assertEquals(app.getString(R.string.msg_speaker_instagram_unavailable), ShadowToast.getTextOfLatestToast());

        final ImageView avatar = activity.findViewById(R.id.iv_avatar);
        idleUntil(() -> avatar.getDrawable() != null);
        Intent share = share(activity, () -> select(activity, R.id.act_share));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("Speaker Grace Nakato", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is built as "Speaker " + name + ", " + designation, then a blank line, then the
        // biography.
        assertEquals("Speaker Grace Nakato, Director of Research\n\nGrace leads research on climate-resilient coffee varieties.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void speakerWithoutLinksShowsTheUnavailableMessages() throws Exception {
        Bundle bundle = tapRow(SpeakersActivity.class, null, R.id.rv_speakers, R.id.rl_speakers, 1, 2);
        SpeakerActivity activity = start(SpeakerActivity.class, bundle);
        assertEquals("Peter Okello", text(activity, R.id.tv_name));
        // Each pair is a button id and the string id of the toast it should show.
        int[][] cases = {{R.id.btn_facebook, R.string.msg_speaker_facebook_unavailable},
                {R.id.btn_twitter, R.string.msg_speaker_twitter_unavailable},
                {R.id.btn_instagram, R.string.msg_speaker_instagram_unavailable},
                {R.id.btn_linkedin, R.string.msg_speaker_linkedin_unavailable}};
        for (int[] c : cases) {
            activity.findViewById(c[0]).performClick();
            idle();
            assertNull(started(activity));
            assertEquals(app.getString(c[1]), ShadowToast.getTextOfLatestToast());
        }
    }
}
