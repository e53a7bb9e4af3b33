/*
 * Shows one event passed in through the launching intent's bundle: day, title, background image,
 * linkified description, location and times, plus a button to the event's speaker when one exists.
 * Speaker details come from a POST to the speaker-profile URL through Volley, or from Volley's
 * disk cache when offline, and the reply fills the speaker button, which opens SpeakerActivity.
 * The menu shares the event as plain text, and a button opens the calendar app's new-event screen
 * prefilled from the event. setEvent reads both the event from setData and the views from setUI,
 * so onPostCreate calls those two first.
 */
package com.zenvovio.afmass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvovio.afmass.R;
import com.zenvovio.afmass.common.Common;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Event;
import com.zenvovio.afmass.data.model.Speaker;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventActivity extends AppCompatActivity
{
    private Toolbar tbEvent;
    private TextView tvEvent, tvEventLogo, tvDescription, tvSpeaker, tvLocation,
            tvStartTime, tvEndTime;
    private ImageView ivLogo;
    private CardView cvSpeaker;
    private View btnSpeaker;
    private Button btnAddToSchedule;
    /**
     * The bundle received from the launcher; it is also reused as the extras bundle when opening
     * SpeakerActivity.
     */
    private Bundle data;
    private Event event;
    private DataManager manager;
    private RequestQueue queue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        setData();
        setUI();
        setFunctionality();
        setEvent();
    }

    @Override
    protected void onDestroy()
    {
        // Events without a speaker never made a queue.
        if (queue != null)
        {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates menu_event, whose act_share item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up acts as Back and act_share shares; anything else returns false so other handlers may
        // take it.
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }

            case R.id.act_share:
            {
                share();
                return true;
            }

            default:
            {
                return false;
            }
        }
    }

    private void setData()
    {
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);

        // Every later method reads event without a null check, so the launcher has to supply it
        // under BUNDLE_EVENT.
        event = data.getParcelable(Keys.BUNDLE_EVENT);

        manager = new DataManager(this);
    }

    private void setUI()
    {
        tbEvent = (Toolbar) findViewById(R.id.tb_event);

        tvEvent = (TextView) findViewById(R.id.tv_event);

        tvEventLogo = (TextView) findViewById(R.id.tv_event_logo);

        ivLogo = (ImageView) findViewById(R.id.iv_logo);

        tvDescription = (TextView) findViewById(R.id.tv_description);

        cvSpeaker = (CardView) findViewById(R.id.cv_speaker);
        btnSpeaker = findViewById(R.id.btn_speaker);
        tvSpeaker = (TextView) findViewById(R.id.tv_speaker);

        tvLocation = (TextView) findViewById(R.id.tv_location);

        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);

        btnAddToSchedule = (Button) findViewById(R.id.btn_add_to_schedule);

        setSupportActionBar(tbEvent);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setFunctionality()
    {
        btnAddToSchedule.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addToSchedule();
            }
        });
    }

    private void setEvent()
    {
        tvEvent.setText(event.getDay());

        tvEventLogo.setText(event.getTitle());

        // A background of 0 means none, and the image view keeps what the layout set.
        if (event.getBackground() != 0)
        {
            // The first attempt uses NetworkPolicy.OFFLINE, so Picasso serves only what it already
            // holds; only its error callback loads again with the default policy. The success
            // callbacks and the final error are empty, so a double failure leaves ivLogo
            // unchanged.
            Picasso.with(this).load(event.getBackground()).networkPolicy(NetworkPolicy.OFFLINE)
                    .into(ivLogo, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {

                        }

                        @Override
                        public void onError()
                        {
                            Picasso.with(EventActivity.this).load(event.getBackground())
                                    .into(ivLogo, new Callback()
                                    {
                                        @Override
                                        public void onSuccess()
                                        {

                                        }

                                        @Override
                                        public void onError()
                                        {

                                        }
                                    });
                        }
                    });
        }

        tvDescription.setText(event.getDescription());
        // Linkify.ALL marks web addresses, emails, phone numbers and map addresses; the
        // LinkMovementMethod is what makes those spans respond to taps.
        Linkify.addLinks(tvDescription, Linkify.ALL);
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

        tvLocation.setText(event.getLocation());

        tvStartTime.setText(event.getStartTime());

        tvEndTime.setText(event.getEndTime());

        // Cache first, so an offline launch can still show a previously fetched speaker.
        setSpeaker(true);
    }

    /**
     * With no speaker it returns before creating the queue. Offline with isCacheFirst, a cached
     * reply is shown; offline without a cache hit nothing is requested and the button keeps its
     * layout visibility. Online, a POST is always sent; its reply goes to setSpeaker(String) and
     * an error hides the button. Each call creates a new queue, and setEvent is the only caller.
     */
    private void setSpeaker(boolean isCacheFirst)
    {
        if (event.getSpeaker() == null)
        {
            return;
        }

        queue = Volley.newRequestQueue(this);

        if (isCacheFirst && !Internet.isNetworkAvailable(this))
        {
            if (getSpeakersFromCache(queue))
            {
                return;
            }
        }

        if (!Internet.isNetworkAvailable(this))
        {
            return;
        }

        // The speaker id appears both in the URL query and in the POST params; the URL with the
        // query also forms the key setSpeakersFromCache rebuilds, so each speaker is cached
        // separately.
        StringRequest request = new StringRequest(URLs.URL_SPEAKER_PROFILE.concat("?speakerid=").concat(event.getSpeaker().getId()),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        setSpeaker(response);
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                btnSpeaker.setVisibility(View.GONE);
            }
        })
        {
            // The constructor used sets no method, so POST is forced here; the cache key in
            // setSpeakersFromCache is built with this same method.
            @Override
            public int getMethod()
            {
                return Method.POST;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                params.put("eventid", FirebaseRemoteConfig.getInstance().getString("config_event_id"));
                params.put("speakerid", event.getSpeaker().getId());
                return params;
            }
        };

        // First timeout of 10 s, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Keeps the reply in Volley's disk cache for setSpeakersFromCache to read offline.
        request.setShouldCache(true);

        queue.add(request);
    }

    /**
     * Used for both network and cached replies. The speaker is built by manager.getSpeaker, the
     * button label is set to the speaker's company, and the button is shown only after its click
     * handler is wired.
     */
    private void setSpeaker(final String response)
    {
        try
        {
            JSONObject json = new JSONObject(response);

            final Speaker speaker = manager.getSpeaker(json);

            btnSpeaker.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Puts the speaker into the same bundle that holds the event, so
                    // SpeakerActivity receives both under EXTRA_BUNDLE; a second click overwrites
                    // the same key.
                    data.putParcelable(Keys.BUNDLE_SPEAKER, speaker);

                    Intent speakerIntent = new Intent(EventActivity.this, SpeakerActivity.class);

                    speakerIntent.putExtra(Keys.EXTRA_BUNDLE, data);

                    startActivity(speakerIntent);
                }
            });

            tvSpeaker.setText(speaker.getCompany());

            btnSpeaker.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            // An answer that cannot be read hides the button, as a failed request does.
            btnSpeaker.setVisibility(View.GONE);
        }
    }

    /**
     * Keyed per speaker: the POST method number, a dash and the speaker-profile URL with
     * ?speakerid=<id>. True only when an entry was found and passed to setSpeaker, even if that
     * parse then hid the button; any exception gives false.
     */
    private boolean getSpeakersFromCache(RequestQueue queue)
    {
        if (queue == null)
        {
            return false;
        }

        try
        {
            // A new queue's cache is read in from disk on its own thread; reading it in here first
            // keeps the lookup from missing.
            queue.getCache().initialize();
            Cache.Entry entry = queue.getCache().get(StringRequest.Method.POST + "-" + URLs.URL_SPEAKER_PROFILE.concat("?speakerid=")
                    .concat(event.getSpeaker().getId()));
            if (entry != null)
            {
                // The cached bytes are decoded as UTF-8 before parsing.
                String response = new String(entry.data, "UTF-8");
                setSpeaker(response);
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Sends the text through ACTION_SEND as text/plain, so the user picks the app. Location, start
     * and end are appended only when non-null. Example: title Keynote, location Hall A, start
     * 10:00, no end time and the placeholder description give "Event Keynote happening at " plus
     * app_full_name plus " at Hall A from 10:00".
     */
    private void share()
    {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());

        StringBuilder message = new StringBuilder();

        message.append("Event ").append(event.getTitle())
                .append(" happening at ").append(getString(R.string.app_full_name));

        if (event.getLocation() != null)
        {
            message.append(" at ").append(event.getLocation());
        }

        if (event.getStartTime() != null)
        {
            message.append(" from ").append(event.getStartTime());
        }

        if (event.getEndTime() != null)
        {
            message.append(" to ").append(event.getEndTime());
        }

        // The description is left out when it equals the no-description placeholder, ignoring
        // case.
        if (!event.getDescription().equalsIgnoreCase(getString(R.string.msg_no_description)))
        {
            message.append("\n\n").append(event.getDescription());
        }

        intent.putExtra(Intent.EXTRA_TEXT, message.toString());

        intent.setType("text/plain");

        startActivity(intent);
    }

    /**
     * ACTION_INSERT on CalendarContract.Events.CONTENT_URI opens the calendar app's editor with
     * these fields filled in; the user saves the entry there.
     */
    private void addToSchedule()
    {
        Intent intent = new Intent(Intent.ACTION_INSERT);

        intent.setData(CalendarContract.Events.CONTENT_URI);

        // Placeholder title, description, start and end times are not passed, so the calendar shows
        // those fields empty. Location is always passed, even when null.
        if (!event.getTitle().equalsIgnoreCase(getString(R.string.msg_no_title)))
        {
            intent.putExtra(CalendarContract.Events.TITLE, event.getTitle());
        }

        if (!event.getDescription().equalsIgnoreCase(getString(R.string.msg_no_description)))
        {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        }

        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());

        if (!event.getStartTime().equalsIgnoreCase(getString(R.string.msg_no_start_time)))
        {
            // Start and end strings are turned into milliseconds by Common.toMillis, the unit
            // DTSTART and DTEND take.
            intent.putExtra(CalendarContract.Events.DTSTART, Common.toMillis(event.getStartTime()));
        }

        if (!event.getEndTime().equalsIgnoreCase(getString(R.string.msg_no_end_time)))
        {
            intent.putExtra(CalendarContract.Events.DTEND, Common.toMillis(event.getEndTime()));
        }

        // Marks the new entry's time as busy.
        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        startActivity(intent);
    }
}
