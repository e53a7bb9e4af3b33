/*
 * Lists the event's speakers in a single column, loaded by a POST to URLs.URL_SPEAKERS that sends
 * the event id from Firebase Remote Config. The first load reads Volley's disk cache only when the
 * device is offline, while a swipe refresh always asks the network. Both live and cached replies
 * go to the string overload of setSpeakers, which turns each JSON entry into a Speaker through
 * DataManager, fills the list behind the adapter and sets the message text. A failed request falls
 * back to the cached reply, and no network brings up a snackbar linking to system settings.
 */
package com.zenvovio.afmass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Speaker;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.zenvovio.afmass.userinterface.recycleradapter.SpeakersRecyclerAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SpeakersActivity extends AppCompatActivity {

    private Toolbar tbSpeakers;
    private SwipeRefreshLayout srlSpeakers;
    private RecyclerView rvSpeakers;
    private TextView tvMessage;

    /**
     * Kept so that disconnected shows at most one no-internet bar and connectedOrIsConnecting can
     * dismiss it.
     */
    private Snackbar snackbar;

    private Bundle data;
    private DataManager manager;
    /**
     * The list handed to the adapter in setUI; each change is followed by notifyDataSetChanged so
     * the list redraws.
     */
    private List<Speaker> speakers;

    /**
     * Created lazily by the first setSpeakers call, which onPostCreate makes before onDestroy can
     * stop the queue.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // setData must run before setUI, which passes the new list to the adapter. The views that
        // setUI looks up are needed by the refresh listener and the load.
        setData();
        setUI();
        setFunctionality();
        // isFromCache true lets an offline first start show the cached reply, and clearDataSet
        // true replaces any items already listed.
        setSpeakers(true, true);
    }

    @Override
    protected void onDestroy() {
        // Halts the queue's dispatchers so no queued request is processed once the activity is
        // gone.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    private void setData() {
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);

        manager = new DataManager(this);
        speakers = new ArrayList<>();
    }

    private void setUI() {
        tbSpeakers = findViewById(R.id.tb_speakers);
        srlSpeakers = findViewById(R.id.srl_speakers);
        rvSpeakers = findViewById(R.id.rv_speakers);
        tvMessage = findViewById(R.id.tv_message);

        setSupportActionBar(tbSpeakers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        srlSpeakers.setColorSchemeResources(R.color.color_speakers, R.color.color_products, R.color.color_speakers, R.color.color_chokoa, R.color.color_program);
        rvSpeakers.setNestedScrollingEnabled(false);
        rvSpeakers.setLayoutManager(new LinearLayoutManager(this));
        rvSpeakers.setAdapter(new SpeakersRecyclerAdapter(this, speakers));
    }

    private void setFunctionality() {
        srlSpeakers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull passes false, so it skips the offline cache read and always goes to the
                // network, replacing the list.
                setSpeakers(false, true);
            }
        });
    }

    /**
     * With isFromCache set and no network, a cached reply ends the call. With no cached reply it
     * falls through to the disconnected state. Whenever a network is available, the request goes
     * out whatever isFromCache says.
     */
    private void setSpeakers(boolean isFromCache, final boolean clearDataSet) {
        // One queue serves every load and refresh; it is stopped in onDestroy.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        if (isFromCache && !Internet.isNetworkAvailable(this)) {
            if (getSpeakersFromCache(queue, clearDataSet)) {
                return;
            }
        }

        if (Internet.isNetworkAvailable(this)) {
            // Removes a no-internet bar left from an earlier offline attempt.
            connectedOrIsConnecting();

            srlSpeakers.setRefreshing(true);

            StringRequest request = new StringRequest(URLs.URL_SPEAKERS, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    setSpeakers(response, clearDataSet);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A cache hit is parsed and its finally block stops the spinner, so the
                    // spinner is stopped here only when nothing is cached.
                    if (!getSpeakersFromCache(queue, clearDataSet)) {
                        tvMessage.setText(R.string.msg_no_speakers);
                        srlSpeakers.setRefreshing(false);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    // The single eventid field comes from Remote Config's config_event_id key; it
                    // is sent as the body because the method is POST.
                    map.put("eventid", firebaseRemoteConfig.getString("config_event_id"));
                    return map;
                }

                @Override
                public int getMethod() {
                    return Method.POST;
                }
            };

            // A 10 s timeout with Volley's default single retry at 20 s.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The stored reply is what getSpeakersFromCache reads on a later offline start or
            // failed request.
            request.setShouldCache(true);

            queue.add(request);
        } else {
            disconnected();
        }
    }

    /**
     * Parses a JSON array reply. Bad JSON, an empty array or no usable entry shows
     * R.string.msg_no_speakers, and the finally block always stops the spinner. Example: a reply
     * with two entries where the second is malformed lists one speaker and sets the success text.
     */
    private void setSpeakers(String response, boolean clearDataSet) {
        try {
            JSONArray jsonArray = new JSONArray(response);

            // Happens only after the reply has parsed as an array, so bad JSON keeps the current
            // items, while an empty array still clears them.
            if (clearDataSet) {
                speakers.clear();
                rvSpeakers.getAdapter().notifyDataSetChanged();
            }

            if (jsonArray.length() <= 0) {
                throw new Exception();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    speakers.add(manager.getSpeaker(jsonArray.getJSONObject(i)));
                    rvSpeakers.getAdapter().notifyDataSetChanged();
                    srlSpeakers.setRefreshing(false);
                } catch (Exception e) {
                    // Logs and skips an entry that DataManager cannot turn into a Speaker, so one
                    // bad entry does not drop the rest.
                    e.printStackTrace();
                }
            }

            // Reached when no entry parsed. If clearDataSet were false, items kept from before
            // would also count here.
            if (speakers.size() == 0) {
                throw new Exception();
            }

            // A successful load swaps any earlier failure message for R.string.misc_empty.
            tvMessage.setText(R.string.misc_empty);

        } catch (Exception e) {
            tvMessage.setText(R.string.msg_no_speakers);
        } finally {
            srlSpeakers.setRefreshing(false);
        }
    }

    /**
     * True only when a cached reply was found and handed to the parser, which then updates the UI.
     * False covers no queue, no entry or a read error, and the caller then decides what to show.
     */
    private boolean getSpeakersFromCache(RequestQueue queue, boolean clearDataSet) {
        if (queue == null) {
            return false;
        }
        try {
            // A new queue reads its cache in from disk on its own thread; reading it in here first
            // keeps the lookup from missing.
            queue.getCache().initialize();
            // The key is the POST method code, a dash and the URL, so with Method.POST being 1 it
            // reads 1- followed by the URL. It has to match the key the cached reply was stored
            // under.
            Cache.Entry cache = queue.getCache().get(StringRequest.Method.POST + "-" + URLs.URL_SPEAKERS);
            if (cache != null) {
                // The entry's bytes are decoded as UTF-8 before parsing.
                String json_string = new String(cache.data, "UTF-8");
                setSpeakers(json_string, clearDataSet);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void connectedOrIsConnecting() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    private void disconnected() {
        // Leaves an existing bar in place so repeated offline attempts do not stack bars.
        if (snackbar != null && snackbar.isShownOrQueued()) {
            return;
        }

        // An indefinite bar stays until connectedOrIsConnecting dismisses it on a later load with
        // a network.
        snackbar = Snackbar.make(rvSpeakers, R.string.msg_no_internet, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.act_settings, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        snackbar.show();

        // No request was sent, so the spinner a pull started is stopped here.
        srlSpeakers.setRefreshing(false);

        tvMessage.setText(R.string.misc_empty);
    }
}
