/*
 * Shows a live list of barista challenge events read from the "barista" node of Firebase Realtime
 * Database, and lets the user download a program document whose address comes from Remote Config.
 * onPostCreate builds the data holders, then the views, then attaches the database listener, so
 * the adapter and the shared events list exist before the first snapshot arrives. Each snapshot
 * rebuilds the events list, which the RecyclerView adapter holds by reference. The download action
 * first checks the storage write permission; if it is missing, it asks for it and resumes from the
 * permission callback.
 */
package com.zenvovio.afmass.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Event;
import com.zenvovio.afmass.userinterface.recycleradapter.AfricaBaristaChallengeRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AfricaBaristaChallengeActivity extends AppCompatActivity {

    /**
     * Request code that ties the permission prompt started in download() to the check in
     * onRequestPermissionsResult, where any other code is ignored.
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;

    // Variables for data
    private List<Event> events;
    private FirebaseDatabase database;
    /**
     * Only read when a download starts, to look up the documentation URL.
     */
    private FirebaseRemoteConfig config;

    // Variables for UI
    private Toolbar tbAfricaBaristaChallenge;
    /**
     * Its adapter is created once in setUI over the same events list, so changes to that list
     * appear only after notifyDataSetChanged.
     */
    private RecyclerView rvAfricaBaristaChallenge;

    // Variables for functionality
    private Timer timer;
    // Removed in onDestroy, so the closed screen gets no more updates.
    private ValueEventListener baristaListener;

    // <editor-fold defaultstate="collapsed" desc="Overridden">

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_africa_barista_challenge);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Order matters: setData must run before setUI because the adapter is built with the
        // events list, and setUI must run before setAfricaBaristaChallenge because the listener
        // calls this RecyclerView's adapter.
        setData();
        setUI();
        setFunctionality();
        setAfricaBaristaChallenge();
    }

    @Override
    protected void onDestroy() {
        // Uses the same "barista" path as setAfricaBaristaChallenge so the removal matches the
        // registered listener.
        database.getReference("barista").removeEventListener(baristaListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_africa_barista_challenge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the toolbar's up arrow enabled in setUI; returning false for other items leaves
        // them to default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.act_download:
                download();
                return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults means the prompt was cancelled; only a grant restarts
            // download(), which then passes its permission check, while a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                download();
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Settings">

    private void setData() {
        events = new ArrayList<>();
        database = FirebaseDatabase.getInstance();
        config = FirebaseRemoteConfig.getInstance();
    }

    private void setUI() {
        tbAfricaBaristaChallenge = (Toolbar) findViewById(R.id.tb_africa_barista_challenge);
        rvAfricaBaristaChallenge = (RecyclerView) findViewById(R.id.rv_africa_barista_challenge);
        setSupportActionBar(tbAfricaBaristaChallenge);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        rvAfricaBaristaChallenge.setNestedScrollingEnabled(false);
        rvAfricaBaristaChallenge.setLayoutManager(new LinearLayoutManager(this));
        rvAfricaBaristaChallenge.setAdapter(new AfricaBaristaChallengeRecyclerAdapter(this, events));
    }

    private void setFunctionality() {

    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Retrieve Data">

    private void setAfricaBaristaChallenge() {
        baristaListener = database.getReference("barista").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The whole node arrives on every change, so the list is emptied first; without
                // this, each update would append duplicates of events already shown.
                events.clear();
                // Notifies right after clearing so the adapter does not keep rows for items no
                // longer in the list.
                rvAfricaBaristaChallenge.getAdapter().notifyDataSetChanged();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Event event = child.getValue(Event.class);
                    // The child key, not a stored field, becomes the event id; for example, a
                    // child under key "004" gets id "004" and then the trophy image.
                    event.setId(child.getKey());
                    // Picks a drawable by id; ids outside "001" to "012" match no case and leave
                    // the background unchanged by this switch.
                    switch (event.getId()) {
                        case "001":
                        case "002":
                            event.setBackground(R.drawable.img_opening);
                            break;
                        case "003":
                        case "008":
                        case "012":
                            event.setBackground(R.drawable.img_luncheon);
                            break;
                        case "004":
                            event.setBackground(R.drawable.img_trophy);
                            break;
                        case "007":
                        case "009":
                        case "011":
                            event.setBackground(R.drawable.img_latte);
                            break;
                        case "005":
                        case "006":
                        case "010":
                            event.setBackground(R.drawable.img_medical);
                            break;
                    }
                    events.add(event);
                    // Runs once per added child, so a snapshot with 12 children triggers 12
                    // refreshes.
                    rvAfricaBaristaChallenge.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Functions">

    private void download() {
        // Runtime permission checks exist only from Android M; on older versions the install-time
        // grant is enough, so the request proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            // Stops without downloading; onRequestPermissionsResult calls download() again if the
            // user grants the permission.
            return;
        }
        // The URL is read at tap time from whatever Remote Config values are active; this activity
        // does no fetch of its own.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getString("config_barista_program_documentation_url")));
        request.setTitle("Africa Barista Challenge Program");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves into the public Downloads directory under a fixed name with no extension, so every
        // download targets the same name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Africa Barista Challenge Program");
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // getSystemService can return null; in that case the user sees a short toast and nothing
        // is enqueued.
        if (manager != null) {
            manager.enqueue(request);
        } else {
            Toast.makeText(this, R.string.msg_download_could_not_complete, Toast.LENGTH_SHORT).show();
        }

    }

    // </editor-fold>
}
