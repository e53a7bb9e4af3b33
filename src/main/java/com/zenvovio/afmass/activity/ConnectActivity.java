/*
 * Shows the signed-in user's recent chat threads, kept live from Firebase, and a list of
 * exhibitors fetched from the server by POST, with Volley's disk cache as the offline fallback.
 * onPostCreate runs setup in a fixed order: setData builds the lists and the database handle,
 * setUI hands those same lists to the adapters, and only then are the Firebase listener and the
 * first exhibitor load started, since both fill the lists and notify the adapters. Pull-to-refresh
 * reloads exhibitors only. The single RequestQueue and the Firebase listener are shared across
 * loads and released in onDestroy.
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
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.data.model.Thread;
import com.zenvovio.afmass.data.model.User;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.zenvovio.afmass.userinterface.recycleradapter.ConnectExhibitorsRecyclerAdapter;
import com.zenvovio.afmass.userinterface.recycleradapter.ConnectRecentRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ConnectActivity extends AppCompatActivity
{
    private Toolbar tbConnect;
    private SwipeRefreshLayout srlConnect;
    private TextView tvRecent, tvExhibitors, tvMessage;
    private RecyclerView rvConnectRecent, rvConnectExhibitors;
    private Bundle data;
    private DataManager manager;
    private User currentUser;
    /**
     * Kept as the same instances given to the adapters in setUI; they are cleared and refilled in
     * place, and each change is followed by notifyDataSetChanged.
     */
    private List<Thread> recent;
    private List<Exhibitor> exhibitors;
    private RequestQueue queue;
    private Snackbar snackbar;
    private FirebaseDatabase database;
    // Removed in onDestroy, so the closed screen gets no more updates.
    private ValueEventListener recentListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        setData();
        setUI();
        setFunctionality();
        setConnectRecent();
        setConnectExhibitors(true, true);
    }

    @Override
    protected void onDestroy()
    {
        // queue is set by now because onPostCreate always calls setConnectExhibitors, which
        // creates it first. The listener is then removed from the same threads/<user id> reference
        // it was added to.
        queue.stop();
        database.getReference("threads").child(currentUser.getId()).removeEventListener(recentListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up arrow behaves as Back; any other item returns false so it stays unhandled here.
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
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

        manager = new DataManager(this);

        // The user's id is used both for the Firebase path and to drop the user's own exhibitor
        // entry, so both steps rely on this being non-null.
        currentUser = manager.getCurrentUser();

        recent = new ArrayList<>();

        exhibitors = new ArrayList<>();

        database = FirebaseDatabase.getInstance();
    }

    private void setUI()
    {
        tbConnect = (Toolbar) findViewById(R.id.tb_connect);

        srlConnect = (SwipeRefreshLayout) findViewById(R.id.srl_connect);

        tvRecent = (TextView) findViewById(R.id.tv_recent);

        rvConnectRecent = (RecyclerView) findViewById(R.id.rv_connect_recent);

        tvExhibitors = (TextView) findViewById(R.id.tv_exhibitors);

        rvConnectExhibitors = (RecyclerView) findViewById(R.id.rv_connect_exhibitors);

        tvMessage = (TextView) findViewById(R.id.tv_message);

        setSupportActionBar(tbConnect);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        srlConnect.setColorSchemeResources(R.color.color_exhibitors, R.color.color_products,
                R.color.color_speakers, R.color.color_chokoa, R.color.color_program);

        rvConnectRecent.setLayoutManager(new LinearLayoutManager(this));

        rvConnectRecent.setAdapter(new ConnectRecentRecyclerAdapter(this, recent));

        rvConnectExhibitors.setLayoutManager(new LinearLayoutManager(this));

        rvConnectExhibitors.setAdapter(new ConnectExhibitorsRecyclerAdapter(this, exhibitors));
    }

    private void setFunctionality()
    {
        // A swipe reloads exhibitors from the network (isCacheFirst false) and replaces the list
        // (clearDataSet true); recent threads need no refresh since their listener is live.
        srlConnect.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                setConnectExhibitors(false, true);
            }
        });
    }

    private void setConnectRecent()
    {
        // Listens on threads/<user id> while the activity lives; Firebase calls onDataChange once
        // with the current data and again on each change, and every call rebuilds recent from
        // scratch.
        recentListener = database.getReference("threads").child(currentUser.getId()).addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (!(dataSnapshot.getChildrenCount() == 0))
                {
                    tvRecent.setVisibility(View.VISIBLE);

                    // Clearing first makes each snapshot a full replacement, so deleted threads
                    // drop out and none appear twice.
                    recent.clear();

                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        Thread thread = ds.getValue(Thread.class);
                        if (thread != null)
                        {
                            // Threads lacking a peer id or peer name are skipped, and the snapshot
                            // key becomes the thread id. Example: children a, b, c where b has no
                            // peerName give recent = [a, c].
                            if (!(thread.getPeerId() == null || thread.getPeerName() == null))
                            {
                                thread.setId(ds.getKey());

                                recent.add(thread);

                                tvRecent.setVisibility(View.VISIBLE);

                                rvConnectRecent.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }

                    rvConnectRecent.getAdapter().notifyDataSetChanged();
                }
                else
                {
                    // An empty node hides the header and empties the list.
                    tvRecent.setVisibility(View.GONE);

                    recent.clear();

                    rvConnectRecent.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                // A cancelled listener, such as one refused read access, is shown as having no
                // recent threads.
                tvRecent.setVisibility(View.GONE);

                recent.clear();

                rvConnectRecent.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * isCacheFirst only matters offline: a cached reply is then shown and nothing more happens,
     * while a cache miss falls through to the offline snackbar. Online, the network is always used
     * and a failure falls back to the cache. clearDataSet is passed on so the parser replaces
     * rather than appends. onPostCreate calls this with (true, true), a refresh with (false,
     * true).
     */
    private void setConnectExhibitors(boolean isCacheFirst, final boolean clearDataSet)
    {
        // One queue serves every load and refresh; it is stopped in onDestroy.
        if (queue == null)
        {
            queue = Volley.newRequestQueue(this);
        }

        if (isCacheFirst && !Internet.isNetworkAvailable(this))
        {
            if (getConnectFromCache(queue, clearDataSet))
            {
                return;
            }
        }

        if (Internet.isNetworkAvailable(this))
        {
            // Dismisses any offline snackbar and starts the spinner; the spinner is stopped in the
            // parser's finally block, in the error path, or in disconnected.
            connectedOrIsConnecting();

            srlConnect.setRefreshing(true);

            StringRequest request = new StringRequest(URLs.URL_EXHIBITORS, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // Hands the raw reply to the String overload, which parses it.
                    setConnectExhibitors(response, clearDataSet);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On failure a cached copy is shown if one exists; only when none does is the
                    // no-exhibitors message set and the spinner stopped here, as the parser stops
                    // it otherwise.
                    if (!getConnectFromCache(queue, clearDataSet))
                    {
                        tvMessage.setText(R.string.msg_no_exhibitors);

                        srlConnect.setRefreshing(false);
                    }
                }
            })
            {
                // The request is built with the constructor that has no method argument, so
                // getMethod is overridden to send POST; the cache lookup in getConnectFromCache
                // builds its key with this same method.
                @Override
                public int getMethod()
                {
                    return Method.POST;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String> params = new HashMap<>();
                    // The event id comes from the Remote Config key config_event_id.
                    params.put("eventid", FirebaseRemoteConfig.getInstance().getString("config_event_id"));
                    return params;
                }
            };

            // Volley times out after 10 s and retries once by default, at 20 s.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Asks Volley to keep the reply in its disk cache, which getConnectFromCache reads
            // later.
            request.setShouldCache(true);

            queue.add(request);
        }
        else
        {
            disconnected();
        }
    }

    /**
     * Entries are converted by manager.getExhibitor; any entry that throws is skipped, and the
     * entry whose registration id equals the user's id is left out. An empty array, or nothing
     * left after filtering, shows the no-exhibitors message; otherwise the message is set to
     * misc_empty. Example: [self, broken, A] shows only A. Text that is not a JSON array ends in
     * the same catch as an empty list.
     */
    private void setConnectExhibitors(String response, boolean clearDataSet)
    {
        try
        {
            JSONArray array = new JSONArray(response);

            // Clearing here, after the JSON has parsed, keeps the old list on screen when the
            // reply cannot be parsed.
            if (clearDataSet)
            {
                exhibitors.clear();
                rvConnectExhibitors.getAdapter().notifyDataSetChanged();
            }

            if (array.length() > 0)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    try
                    {
                        Exhibitor exhibitor = manager.getExhibitor(array.getJSONObject(i));

                        // A null registration id throws here and the inner catch skips that entry.
                        if (!exhibitor.getRegistrationId().equals(currentUser.getId()))
                        {
                            exhibitors.add(exhibitor);

                            tvExhibitors.setVisibility(View.VISIBLE);

                            rvConnectExhibitors.getAdapter().notifyDataSetChanged();

                            srlConnect.setRefreshing(false);
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }

                if (exhibitors.size() == 0)
                {
                    // Throwing reuses the outer catch to show the no-exhibitors message.
                    throw new Exception();
                }

                tvMessage.setText(R.string.misc_empty);
            }
            else
            {
                throw new Exception();
            }
        }
        catch (Exception e)
        {
            tvMessage.setText(R.string.msg_no_exhibitors);
        }
        finally
        {
            // Runs on every path, including the cache path where the spinner may never have
            // started.
            srlConnect.setRefreshing(false);
        }
    }

    /**
     * True means a cached entry existed and went to the parser, even if the parse then showed the
     * no-exhibitors message; a null queue, a miss or any exception gives false so the caller can
     * fall back.
     */
    private boolean getConnectFromCache(RequestQueue queue, boolean clearDataSet)
    {
        if (queue == null)
        {
            return false;
        }

        try
        {
            // A new queue reads its cache in from disk on its own thread; reading it in here first
            // keeps the lookup from missing.
            queue.getCache().initialize();
            // The key is the POST method number, a dash and the URL, so it must match the key the
            // cached request was stored under; a change to the URL or method in
            // setConnectExhibitors needs the same change here.
            Cache.Entry entry = queue.getCache().get(StringRequest.Method.POST + "-" + URLs.URL_EXHIBITORS);
            if (entry != null)
            {
                String response = new String(entry.data, "UTF-8");
                setConnectExhibitors(response, clearDataSet);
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
     * Called before an online load; hides the offline snackbar if it is showing.
     */
    private void connectedOrIsConnecting()
    {
        if (snackbar != null)
        {
            if (snackbar.isShownOrQueued())
            {
                snackbar.dismiss();
            }
        }
    }

    private void disconnected()
    {
        // Returning while a snackbar is shown or queued keeps repeated offline refreshes from
        // stacking snackbars.
        if (snackbar != null)
        {
            if (snackbar.isShownOrQueued())
            {
                return;
            }
        }

        // Stays until dismissed or until connectedOrIsConnecting runs on a later online load; its
        // action opens the system Settings screen.
        snackbar = Snackbar.make(rvConnectExhibitors, R.string.msg_no_internet, Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(R.string.act_settings, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);

                startActivity(settingsIntent);
            }
        });

        snackbar.show();

        // Stops any spinner a refresh swipe started and sets the message to misc_empty.
        srlConnect.setRefreshing(false);

        tvMessage.setText(R.string.misc_empty);
    }
}
