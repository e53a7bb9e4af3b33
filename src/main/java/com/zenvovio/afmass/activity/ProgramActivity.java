/*
 * Lists the event program and lets the user download a program document. onPostCreate sets up the
 * list and views, then starts the first load; a swipe refresh reloads. Each load posts the event
 * id to the program URL through one Volley queue with caching on, parses the JSON array into the
 * events list and redraws the recycler. When the device is offline at start, or the request fails,
 * the cached response for that URL is parsed instead. The download menu item asks for storage
 * permission where needed and hands the document URL from Remote Config to the system
 * DownloadManager.
 */
package com.zenvovio.afmass.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zenvovio.afmass.data.model.Event;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.zenvovio.afmass.userinterface.recycleradapter.ProgramRecyclerAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ProgramActivity
        extends AppCompatActivity
{
    /**
     * Request code passed with the storage permission request in download.
     */
    private static final int REQUEST_WRITE_STORAGE = 0;

    private DataManager manager;
    /**
     * Created lazily by the first load and reused; its cache holds the responses that
     * getProgramFromCache reads back.
     */
    private RequestQueue queue;
    /**
     * The list given to the adapter in setUI; the parser mutates it and then notifies the adapter.
     */
    private List<Event> events;

    private Toolbar tbProgram;
    private SwipeRefreshLayout srlProgram;
    private RecyclerView rvProgram;
    private TextView tvMessage;
    /**
     * Held so that offline notices are not stacked and so that a later online load can dismiss the
     * current one.
     */
    private Snackbar snackbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        setData();
        setUI();
        setFunctionality();
        // true, true lets an offline start show the cached program and replaces whatever the list
        // holds.
        setProgram(true, true);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the dispatch threads of the queue made by the first load.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_program, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Starts the document download, which may first ask for the storage permission.
            case R.id.act_download:
                download();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    private void setData()
    {
        manager = new DataManager(this);
        events = new ArrayList<>();
    }

    private void setUI()
    {
        tbProgram = (Toolbar)findViewById(R.id.tb_program);
        srlProgram = (SwipeRefreshLayout)findViewById(R.id.srl_program);
        rvProgram = (RecyclerView)findViewById(R.id.rv_program);
        tvMessage = (TextView)findViewById(R.id.tv_message);

        setSupportActionBar(tbProgram);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        srlProgram.setColorSchemeResources(
                R.color.color_exhibitors,
                R.color.color_products,
                R.color.color_speakers,
                R.color.color_chokoa,
                R.color.color_program);

        rvProgram.setLayoutManager(new LinearLayoutManager(this));
        rvProgram.setAdapter(new ProgramRecyclerAdapter(this, events));
    }

    private void setFunctionality()
    {
        srlProgram.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A manual refresh ignores the cache-first path, so when offline it only shows the
                // no-internet notice.
                setProgram(false, true);
            }
        });
    }

    private void setProgram
            (
                    final boolean useCache,
                    final boolean clearDataSet
            )
    {
        // One queue serves every load and refresh; it is stopped in onDestroy.
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        // Cache first only on the opening load and only when offline; a hit ends the call, while a
        // miss reaches the offline branch below.
        if (useCache && !Internet.isNetworkAvailable(this) && getProgramFromCache(queue, clearDataSet))
            return;

        if (Internet.isNetworkAvailable(this))
        {
            connectedOrIsConnecting();
            // The spinner stays on until the response or error handler turns it off.
            srlProgram.setRefreshing(true);

            StringRequest request = new StringRequest(URLs.URL_PROGRAM, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    setProgram(response, clearDataSet);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Falls back to the last cached program; the no-program message shows only
                    // when nothing is cached.
                    if (!getProgramFromCache(queue, clearDataSet))
                    {
                        tvMessage.setText(R.string.msg_no_program);
                        srlProgram.setRefreshing(false);
                    }
                }
            })
            {
                @Override
                public int getMethod()
                {
                    // Overridden to POST so the eventid parameter goes in the body.
                    return Method.POST;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String> params = new HashMap<>();
                    // The event id is read from Remote Config under config_event_id at the moment
                    // the request is sent.
                    params.put("eventid", FirebaseRemoteConfig.getInstance().getString("config_event_id"));
                    return params;
                }
            };

            // 10 s initial timeout and Volley's default single retry: 10 s, then 20 s.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Storing this response is what makes the offline fallback in getProgramFromCache
            // possible.
            request.setShouldCache(true);
            queue.add(request);
        }
        else
            disconnected();
    }

    private void setProgram(String response, boolean clearDataSet)
    {
        try
        {
            // Invalid JSON throws before the list is cleared, leaving the old events and showing
            // the no-program message.
            JSONArray jsonArray = new JSONArray(response);
            if (clearDataSet)
            {
                events.clear();
                rvProgram.getAdapter().notifyDataSetChanged();
            }

            // Checked after clearing, so an empty array wipes the list and then shows the message.
            if (jsonArray.length() <= 0)
                throw new Exception();

            for (int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    // A bad element is dropped by the inner catch and the loop goes on; with five
                    // elements and two bad ones, three events are added.
                    events.add(manager.getEvent(jsonArray.getJSONObject(i)));
                    rvProgram.getAdapter().notifyDataSetChanged();
                    srlProgram.setRefreshing(false);
                }
                catch (Exception e)
                {
                }
            }

            // Throws only if the list is empty after parsing, so one good event is enough to hide
            // the message.
            if (events.size() == 0)
                throw new Exception();

            tvMessage.setText(R.string.misc_empty);
        }
        catch (Exception e)
        {
            tvMessage.setText(R.string.msg_no_program);
        }
        finally
        {
            // Always turns the spinner off, whichever path parsing took.
            srlProgram.setRefreshing(false);
        }
    }

    private boolean getProgramFromCache
            (
                    RequestQueue queue,
                    boolean clearDataSet
            )
    {
        if (queue == null)
            return false;

        try
        {
            // A new queue reads its cache in from disk on its own thread; reading it in here first
            // keeps the lookup from missing.
            queue.getCache().initialize();
            // The key is the POST method number, a dash and URL_PROGRAM, the same URL the request
            // used; the two must change together.
            Cache.Entry cache = queue.getCache().get(StringRequest.Method.POST + "-" + URLs.URL_PROGRAM);

            if (cache != null)
            {
                // Cached bytes are decoded as UTF-8 and sent through the same parser as a live
                // response.
                setProgram(new String(cache.data, "UTF-8"), clearDataSet);
                return true;
            }
        }
        catch (Exception e)
        {
        }

        // Exceptions while reading the cache are swallowed and count as a miss.
        return false;
    }

    private void connectedOrIsConnecting()
    {
        // Dismisses a leftover offline notice when a network load begins.
        if (snackbar != null && snackbar.isShownOrQueued())
            snackbar.dismiss();
    }

    private void disconnected()
    {
        // No new snackbar while one is shown or queued.
        if (snackbar != null && snackbar.isShownOrQueued())
            return;

        snackbar = Snackbar.make(rvProgram, R.string.msg_no_internet, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.act_settings, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The action opens the system settings screen so a connection can be turned on.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        snackbar.show();
        srlProgram.setRefreshing(false);
        // Clears the message, so a program already listed stays visible with no error text.
        tvMessage.setText(R.string.misc_empty);
    }

    private void download()
    {
        // On API 23 and later the storage permission is checked at run time; if it is missing, the
        // request is made and nothing is downloaded on this tap. Older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        else
        {
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            // The document URL comes from Remote Config under config_program_documentation_url.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getString("config_program_documentation_url")));

            request.setTitle("AFMASS Kenya Program");
            request.allowScanningByMediaScanner();
            // The system shows a notification during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saves into the public Downloads folder under a fixed file name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AFMASS Kenya Program");
            DownloadManager manager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

            // getSystemService can return null; then a toast reports that the download could not
            // complete.
            if (manager != null)
                manager.enqueue(request);
            else
                Toast.makeText(this, R.string.msg_download_could_not_complete, Toast.LENGTH_SHORT).show();
        }
    }
}
