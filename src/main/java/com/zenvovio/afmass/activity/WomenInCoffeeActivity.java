/*
 * Shows a list of events read from the "women" node of the Firebase Realtime Database, and lets
 * the user download a document whose URL comes from Remote Config. onPostCreate first creates the
 * shared events list and the Firebase handles, then gives that list to the RecyclerView adapter,
 * and finally attaches a database listener that refills the list on every change. onDestroy
 * detaches that listener. The download menu action asks for write-storage permission on API 23 (M)
 * and later, and onRequestPermissionsResult calls download again once the permission is granted.
 */
package com.zenvovio.afmass.activity;

import android.Manifest;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Event;
import com.zenvovio.afmass.userinterface.recycleradapter.WomenInCoffeeRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class WomenInCoffeeActivity extends AppCompatActivity {

    /**
     * Links the requestPermissions call in download() to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Handed to the adapter in setUI and refilled by the database listener, which calls
     * notifyDataSetChanged after each change to it.
     */
    private List<Event> events;
    private FirebaseDatabase database;
    private FirebaseRemoteConfig config;
    private Timer timer;
    // Removed in onDestroy, so the closed screen gets no more updates.
    private ValueEventListener womenListener;

    private Toolbar tbWomenInCoffee;
    private RecyclerView rvWomenInCoffee;
    private TextView tvTicker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_women_in_coffee);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // 1. Prepare the user interface.
        setData();
        // setData must run first: setUI passes the events list to the adapter, and
        // setWomenInCoffee needs both database and the adapter, so either would see null if the
        // order changed.
        setUI();
        setFunctionality();

        // 2. Populate models.
        setWomenInCoffee();
    }

    @Override
    protected void onDestroy() {
        // Detaches from the same "women" reference that setWomenInCoffee attached to, using the
        // listener object it stored.
        database.getReference("women").removeEventListener(womenListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_women_in_coffee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled, and false passes any other item on to the
        // framework.
        switch (item.getItemId()) {
            case R.id.act_download:
                download();
                return true;
            case android.R.id.home:
                // The home item is the up arrow enabled in setUI, and it behaves like Back.
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
                // Only one permission is requested, so only the first result is checked. An empty
                // array, as on an interrupted request, or a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download();
                }
                break;
        }
    }

    private void setData() {
        events = new ArrayList<>();
        database = FirebaseDatabase.getInstance();
        config = FirebaseRemoteConfig.getInstance();
    }

    private void setUI() {
        tbWomenInCoffee = findViewById(R.id.tb_women_in_coffee);
        rvWomenInCoffee = findViewById(R.id.rv_women_in_coffee);
        tvTicker = findViewById(R.id.tv_ticker);

        setSupportActionBar(tbWomenInCoffee);
        // setSupportActionBar has just run, so getSupportActionBar returns this toolbar's bar
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        rvWomenInCoffee.setNestedScrollingEnabled(false);
        rvWomenInCoffee.setLayoutManager(new LinearLayoutManager(this));
        rvWomenInCoffee.setAdapter(new WomenInCoffeeRecyclerAdapter(this, events));

        // A TextView runs a marquee only while it is selected, so this keeps the ticker text able
        // to scroll.
        tvTicker.setSelected(true);
    }

    private void setFunctionality() {

    }

    /**
     * addValueEventListener returns the listener it was given, and it is kept so onDestroy can
     * remove it. onDataChange receives the whole "women" node at first and again after each
     * change, so the list is rebuilt from scratch every time. For example, a node with three
     * children yields three events.
     */
    private void setWomenInCoffee() {
        // Populate models.
        womenListener = database
                .getReference("women")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Clear women in coffee
                        events.clear();
                        // Clearing and notifying first removes stale rows, and an empty node
                        // leaves the list empty.
                        rvWomenInCoffee.getAdapter().notifyDataSetChanged();

                        // Random background
                        int[] colors = {
                                R.color.color_rand_1,
                                R.color.color_rand_2,
                                R.color.color_rand_3,
                                R.color.color_rand_4,
                                R.color.color_rand_5,
                                R.color.color_rand_6,
                                R.color.color_rand_7,
                                R.color.color_rand_8,
                                R.color.color_rand_9
                        };

                        // Append to RecyclerView
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Event event = snapshot.getValue(Event.class);
                            // The id is the child's key, not a field inside the stored value.
                            event.setId(snapshot.getKey());
                            // nextInt(9) gives an index from 0 to 8. A fresh pick happens on every
                            // update, so a row's colour can change whenever the node changes.
                            event.setBackground(colors[new Random().nextInt(colors.length)]);
                            events.add(event);
                            rvWomenInCoffee.getAdapter().notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Below API 23 the permission is granted at install, so the download starts straight away.
     */
    private void download() {
        // Request permission if necessary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                // Stops here, and the permission callback calls download again. On that call the
                // check passes and the download proceeds.
                return;
            }
        }

        // Download.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(
                config.getString("config_barista_program_documentation_url")));
        request.setTitle("Women In Coffee Program");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves the file in the public Downloads folder under this fixed name, which has no
        // extension.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "Women In Coffee Program");
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // getSystemService can return null, and in that case the user gets a toast instead of a
        // download.
        if (manager != null) {
            // enqueue hands the request to the system download service, which shows a notification
            // while it runs and after it completes.
            manager.enqueue(request);
        } else {
            Toast.makeText(this, R.string.msg_download_could_not_complete,
                    Toast.LENGTH_SHORT).show();
        }

    }
}
