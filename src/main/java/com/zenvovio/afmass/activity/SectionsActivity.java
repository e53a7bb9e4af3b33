/*
 * Shows the event's sections in a two-column grid, loaded by a POST to URLs.URL_SECTIONS that
 * sends the event id from Firebase Remote Config. onPostCreate sets up the list, the views and the
 * refresh listener, then starts a load. That load reads Volley's disk cache first only when the
 * device is offline, while a swipe refresh always goes to the network. Both a network reply and a
 * cache hit end in the string overload of setSections, which turns a JSON array into Section
 * objects through DataManager, fills the list and sets the message text. A failed request falls
 * back to the cached reply, and a missing network shows a snackbar that links to system settings.
 */
package com.zenvovio.afmass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.zenvovio.afmass.data.model.Section;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.zenvovio.afmass.userinterface.GridSpacingItemDecoration;
import com.zenvovio.afmass.userinterface.recycleradapter.SectionsRecyclerAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SectionsActivity extends AppCompatActivity {

    private Toolbar tbSections;
    private SwipeRefreshLayout srlSections;
    private RecyclerView rvSections;
    private TextView tvMessage;

    /**
     * Kept so that disconnected shows at most one no-internet bar and connectedOrIsConnecting can
     * dismiss it later.
     */
    private Snackbar snackbar;

    private DataManager manager;
    /**
     * The list handed to the adapter in setUI; every change below is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    private List<Section> sections;

    /**
     * Created lazily on the first load in setSections, so onDestroy depends on onPostCreate having
     * run that load.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sections);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // setData must run before setUI, which hands the new list to the adapter. setUI must run
        // before setFunctionality and the load, which use the views it looks up.
        setData();
        setUI();
        setFunctionality();
        // First load: isFromCache true lets an offline device show the cached reply, and
        // clearDataSet true replaces any items already listed.
        setSections(true, true);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads so no queued request is processed after the activity
        // ends.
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
        manager = new DataManager(this);
        sections = new ArrayList<>();
    }

    private void setUI() {
        tbSections = findViewById(R.id.tb_sections);
        srlSections = findViewById(R.id.srl_sections);
        rvSections = findViewById(R.id.rv_sections);
        tvMessage = findViewById(R.id.tv_message);

        setSupportActionBar(tbSections);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        srlSections.setColorSchemeResources(R.color.color_exhibitors, R.color.color_products, R.color.color_speakers, R.color.color_chokoa, R.color.color_program);
        rvSections.setLayoutManager(new GridLayoutManager(this, 2));
        // The decoration's span count has to match the layout manager's two columns; the gap is 4
        // dp converted to pixels.
        rvSections.addItemDecoration(new GridSpacingItemDecoration(2, GridSpacingItemDecoration.dpToPx(this, 4), true));
        rvSections.setItemAnimator(new DefaultItemAnimator());
        rvSections.setAdapter(new SectionsRecyclerAdapter(this, sections));
    }

    private void setFunctionality() {
        srlSections.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull passes false, so it skips the offline cache read and always asks the
                // network, then replaces the list.
                setSections(false, true);
            }
        });
    }

    /**
     * Starts a load. With isFromCache set and no network, a cached reply is shown and the method
     * returns. With no cached reply it falls through, finds no network again and shows the
     * disconnected state. With a network the request goes out whatever isFromCache says.
     */
    private void setSections(boolean isFromCache, final boolean clearDataSet) {

        // One queue serves every load and refresh; it is stopped in onDestroy.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        if (isFromCache && !Internet.isNetworkAvailable(this)) {
            if (getSectionsFromCache(queue, clearDataSet)) {
                return;
            }
        }

        if (Internet.isNetworkAvailable(this)) {
            // Dismisses any no-internet snackbar left from an earlier offline attempt.
            connectedOrIsConnecting();

            srlSections.setRefreshing(true);

            StringRequest request = new StringRequest(URLs.URL_SECTIONS, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    setSections(response, clearDataSet);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A cache hit is handed to the parser, whose finally block stops the spinner,
                    // so the spinner is stopped here only when no cached reply exists.
                    if (!getSectionsFromCache(queue, clearDataSet)) {
                        tvMessage.setText(R.string.msg_no_exhibitors);
                        srlSections.setRefreshing(false);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    // The body carries a single eventid field taken from Remote Config's
                    // config_event_id key; Volley sends getParams as the body because getMethod
                    // returns POST.
                    map.put("eventid", firebaseRemoteConfig.getString("config_event_id"));
                    return map;
                }

                @Override
                public int getMethod() {
                    return Method.POST;
                }
            };

            // The first timeout is 10 s, with Volley's default single retry at 20 s.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching the reply gives getSectionsFromCache an entry to read on a later offline
            // start or failed request.
            request.setShouldCache(true);

            queue.add(request);
        } else {
            disconnected();
        }
    }

    /**
     * Parses a JSON array reply. Bad JSON, an empty array or no parsable entry ends in
     * R.string.msg_no_exhibitors, and the finally block stops the spinner in every case. Example:
     * the reply [] with clearDataSet true empties the grid, then the length check throws and the
     * message shows.
     */
    private void setSections(String response, boolean clearDataSet) {
        try {
            JSONArray jsonArray = new JSONArray(response);

            // Runs only after the reply has parsed as an array, so bad JSON leaves the old items
            // in place, while an empty array still clears them.
            if (clearDataSet) {
                sections.clear();
                rvSections.getAdapter().notifyDataSetChanged();
            }

            if (jsonArray.length() <= 0) {
                throw new Exception();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // An entry that DataManager cannot turn into a Section is skipped, and the
                    // remaining entries still load.
                    sections.add(manager.getSection(jsonArray.getJSONObject(i)));
                    rvSections.getAdapter().notifyDataSetChanged();
                    srlSections.setRefreshing(false);
                } catch (Exception ignored) {

                }
            }

            // Reached when every entry failed. With clearDataSet false, items kept from before
            // would also count here.
            if (sections.size() == 0) {
                throw new Exception();
            }

            // On success, R.string.misc_empty replaces any earlier failure message.
            tvMessage.setText(R.string.misc_empty);
        } catch (Exception e) {
            tvMessage.setText(R.string.msg_no_exhibitors);
        } finally {
            srlSections.setRefreshing(false);
        }
    }

    /**
     * Returns true only when a cached reply was found and passed to the parser, which then updates
     * the UI. It returns false when there is no queue, no entry or a read error, leaving the
     * caller to show its own state.
     */
    private boolean getSectionsFromCache(RequestQueue queue, boolean clearDataSet) {
        if (queue == null) {
            return false;
        }
        try {
            // A new queue reads its cache in from disk on its own thread; reading it in here first
            // keeps the lookup from missing.
            queue.getCache().initialize();
            // The key is POST's method code, a dash and the URL; Method.POST is 1, so the key is
            // 1- followed by the URL. It has to match the key the cached POST reply was stored
            // under.
            Cache.Entry cache = queue.getCache().get(StringRequest.Method.POST + "-" + URLs.URL_SECTIONS);
            if (cache != null) {
                // Cache entries hold raw bytes, so the reply is decoded as UTF-8 before it is
                // parsed.
                String json_string = new String(cache.data, "UTF-8");
                setSections(json_string, clearDataSet);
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

    /**
     * Returns early when a bar is already up, so repeated offline attempts do not stack bars.
     */
    private void disconnected() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            return;
        }

        // LENGTH_INDEFINITE keeps the bar up until connectedOrIsConnecting dismisses it.
        snackbar = Snackbar.make(rvSections, R.string.msg_no_internet, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.act_settings, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        snackbar.show();

        // Stops the spinner a pull may have started, since no request will finish to stop it.
        srlSections.setRefreshing(false);

        tvMessage.setText(R.string.misc_empty);
    }
}
