/*
 * Lists the event's exhibitors, fetched by a POST to URLs.URL_EXHIBITORS carrying the
 * remote-config event id, and lets a swipe refresh reload them. The first load tries Volley's disk
 * cache when offline; otherwise it asks the network and falls back to the cached response on
 * error. Both paths feed the raw JSON array text into setExhibitors(String, boolean), which turns
 * each element into an Exhibitor through DataManager and adds it to the list shared with the
 * RecyclerView adapter. One RequestQueue is created lazily and stopped in onDestroy, and a
 * snackbar reports when no network is available.
 */
package com.zenvovio.afmass.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.zenvovio.afmass.userinterface.recycleradapter.ExhibitorsRecyclerAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ExhibitorsActivity extends AppCompatActivity
{
    /**
     * Bundle.
     */
    private Bundle data;

    /**
     * List of exhibitors.
     */
    private List<Exhibitor> exhibitors;

    /**
     * Toolbar.
     */
    private Toolbar tbExhibitors;

    /**
     * Text view.
     */
    private TextView tvExhibitors;
    /**
     * Holds either the no-exhibitors message or the misc_empty text once exhibitors load or the
     * offline snackbar is shown.
     */
    private TextView tvMessage;

    /**
     * Swipe refresh layout.
     */
    private SwipeRefreshLayout srlExhibitors;

    /**
     * Recycler view.
     */
    private RecyclerView rvExhibitors;

    /**
     * Data manager.
     */
    private DataManager manager;

    /**
     * Request queue.
     */
    private RequestQueue queue;

    /**
     * Snackbar.
     */
    private Snackbar snackbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        setData();
        setUI();
        setFunctionality();
        // The first load may use the cache and replaces the list; swipe refresh passes false for
        // the cache, so it goes to the network when one is available and otherwise shows the
        // offline snackbar.
        setExhibitors(true, true);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the queue's dispatcher threads when the screen closes.
        queue.stop();
        super.onDestroy();
    }

    /**
     * Override method for selecting an item from a menu.
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return false;
        }
    }

    /**
     * Sets the data.
     */
    private void setData()
    {
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);

        manager = new DataManager(this);

        // Created before setUI because the adapter receives this same list object; later changes
        // reach the screen through notifyDataSetChanged, not a new adapter.
        exhibitors = new ArrayList<>();
    }

    /**
     * Sets the UI.
     */
    private void setUI()
    {
        tbExhibitors = (Toolbar) findViewById(R.id.tb_exhibitors);
        tvExhibitors = (TextView) findViewById(R.id.tv_exhibitors);
        srlExhibitors = (SwipeRefreshLayout) findViewById(R.id.srl_exhibitors);
        rvExhibitors = (RecyclerView) findViewById(R.id.rv_exhibitors);
        tvMessage = (TextView) findViewById(R.id.tv_message);

        setSupportActionBar(tbExhibitors);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tvExhibitors.setText(R.string.tb_exhibitors);
        srlExhibitors.setColorSchemeResources(R.color.color_exhibitors, R.color.color_products, R.color.color_speakers, R.color.color_chokoa, R.color.color_program);
        rvExhibitors.setLayoutManager(new LinearLayoutManager(this));
        rvExhibitors.setAdapter(new ExhibitorsRecyclerAdapter(this, exhibitors));
    }

    /**
     * Sets the functionality.
     */
    private void setFunctionality()
    {
        srlExhibitors.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                setExhibitors(false, true);
            }
        });
    }

    /**
     * Sets the exhibitors.
     */
    private void setExhibitors(boolean retrieveFromCache, final boolean clearDataSet)
    {
        // One queue serves every load and refresh; it is stopped in onDestroy.
        if (queue == null)
        {
            queue = Volley.newRequestQueue(this);
        }

        // The cache is tried first only when asked for and offline: a hit ends the load, while a
        // miss falls through to the network check, which then shows the offline snackbar.
        if (retrieveFromCache && !Internet.isNetworkAvailable(this))
        {
            if (getExhibitorsFromCache(queue, clearDataSet))
            {
                return;
            }
        }

        if (Internet.isNetworkAvailable(this))
        {
            connectedOrIsConnecting();
            // The spinner stays on until setExhibitors(String, boolean) or the error handler turns
            // it off.
            srlExhibitors.setRefreshing(true);

            StringRequest stringRequest = new StringRequest(URLs.URL_EXHIBITORS,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            setExhibitors(response, clearDataSet);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // If there's an error in getting a response, check to see whether there is a response / data cached
                            if (!getExhibitorsFromCache(queue, clearDataSet))
                            {
                                tvMessage.setText(R.string.msg_no_exhibitors);
                                srlExhibitors.setRefreshing(false);
                            }
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String> parameters = new HashMap<>();
                    // The event id is read from remote config when Volley builds the request body.
                    parameters.put("eventid", FirebaseRemoteConfig.getInstance().getString("config_event_id"));

                    return parameters;
                }

                @Override
                public int getMethod()
                {
                    // Overriding getMethod makes the request a POST so getParams is sent as a form
                    // body; getExhibitorsFromCache builds its cache key from Method.POST and the
                    // same URL.
                    return Method.POST;
                }
            };

            // 10-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Asks Volley to keep the response in its cache so getExhibitorsFromCache can serve it
            // later.
            stringRequest.setShouldCache(true);
            queue.add(stringRequest);
        }
        else
        {
            disconnected();
        }
    }

    /**
     * Sets the exhibitors.
     *
     * @param response
     */
    private void setExhibitors(String response, boolean clearDataSet)
    {
        try
        {
            // A response that is not a JSON array throws here, before the list is cleared, so the
            // rows already shown stay and the no-exhibitors message appears.
            JSONArray exhibitorsArray = new JSONArray(response);

            if (clearDataSet)
            {
                // Notifying right after clearing keeps the adapter in step with the emptied list
                // before new items arrive.
                exhibitors.clear();
                rvExhibitors.getAdapter().notifyDataSetChanged();
            }

            if (exhibitorsArray.length() > 0)
            {
                for (int i = 0; i < exhibitorsArray.length(); i++)
                {
                    // An element that fails to convert is skipped; the remaining elements still
                    // load.
                    try
                    {
                        exhibitors.add(manager.getExhibitor(exhibitorsArray.getJSONObject(i)));
                        rvExhibitors.getAdapter().notifyDataSetChanged();
                        srlExhibitors.setRefreshing(false);
                    }
                    catch (Exception exs)
                    {

                    }
                }

                // If every element failed, say three elements all rejected by DataManager, the
                // list is empty and the thrown exception routes to the no-exhibitors message.
                if (exhibitors.size() == 0)
                {
                    throw new Exception();
                }
                tvMessage.setText(R.string.misc_empty);
            }
            else
            {
                // An empty array counts as no exhibitors as well.
                throw new Exception();
            }
        }
        catch (Exception exception)
        {
            tvMessage.setText(R.string.msg_no_exhibitors);
        }
        finally
        {
            // Runs on every path, so the spinner stops even after a parse failure.
            srlExhibitors.setRefreshing(false);
        }
    }

    /**
     * Sets the exhibitors from a cached version (if there is one).
     *
     * @param queue
     * @param clearDataSet
     * @return true or false if there is a cached version
     */
    private boolean getExhibitorsFromCache(RequestQueue queue, boolean clearDataSet)
    {
        // Without a queue there is no cache to read, so callers fall back as on a miss.
        if (queue == null)
        {
            return false;
        }

        try
        {
            Cache cache = queue.getCache();
            // A new queue reads its cache in from disk on its own thread; reading it in here first
            // keeps the lookup from missing.
            cache.initialize();
            // The key joins the POST method value and the URL with a hyphen; with Volley's
            // Method.POST of 1 it reads "1-" followed by URLs.URL_EXHIBITORS.
            Cache.Entry cachedData = cache.get(StringRequest.Method.POST + "-" + URLs.URL_EXHIBITORS);

            if (cachedData != null)
            {
                // Cached bytes are decoded as UTF-8 into the same JSON text a live response would
                // give.
                String response = new String(cachedData.data, "UTF-8");

                setExhibitors(response, clearDataSet);
                // Reports a hit even if the cached text fails to parse, since
                // setExhibitors(String, boolean) shows the no-exhibitors message itself in that
                // case.
                return true;
            }
        }
        catch (Exception e)
        {

        }
        // A null entry or any exception reports no cache, and the caller then tries the network or
        // shows the message.
        return false;
    }

    /**
     * Connected, or is/will be connecting.
     */
    private void connectedOrIsConnecting()
    {
        // Hides the offline snackbar once a network request is about to start.
        if (snackbar != null && snackbar.isShownOrQueued())
        {
            snackbar.dismiss();
        }
    }

    /**
     * Disconnected.
     */
    private void disconnected()
    {
        // Keeps a second snackbar from stacking while one is already shown or queued.
        if (snackbar != null && snackbar.isShownOrQueued())
        {
            return;
        }

        // LENGTH_INDEFINITE keeps the notice up with no timeout until connectedOrIsConnecting
        // dismisses it; its action opens the system settings screen.
        snackbar = Snackbar.make(rvExhibitors, R.string.msg_no_internet, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.act_settings, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        snackbar.show();

        srlExhibitors.setRefreshing(false);
        // Clears the message text so the snackbar is the only notice while offline.
        tvMessage.setText(R.string.misc_empty);
    }
}
