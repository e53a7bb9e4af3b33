/*
 * Lists the "taste" events from the Firebase database, keeping the list in step with every change
 * to that node. Each event gets a background colour drawn at random from nine colour resources.
 * onPostCreate builds the list and database handles, then the toolbar and adapter, then attaches
 * the listener, which onDestroy removes.
 */
package com.zenvovio.afmass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Event;
import com.zenvovio.afmass.userinterface.recycleradapter.TasteOfHarvestRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TasteOfHarvestActivity extends AppCompatActivity {

    private Toolbar tbTasteOfHarvest;
    private RecyclerView rvTasteOfHarvest;

    /**
     * The same list object the adapter receives in setUI; the listener clears and refills it in
     * place, so it must not be reassigned.
     */
    private List<Event> events;

    private FirebaseDatabase database;
    private FirebaseRemoteConfig config;
    // Removed in onDestroy, so the closed screen gets no more updates.
    private ValueEventListener tasteListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taste_of_harvest);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setData();
        setUI();
        setFunctionality();
        setTasteOfHarvest();
    }

    @Override
    protected void onDestroy() {
        database.getReference("taste").removeEventListener(tasteListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Items other than home return false, leaving them unhandled here.
        return false;
    }

    private void setData() {
        events = new ArrayList<>();

        database = FirebaseDatabase.getInstance();
        config = FirebaseRemoteConfig.getInstance();
    }

    private void setUI() {
        tbTasteOfHarvest = (Toolbar) findViewById(R.id.tb_taste_of_harvest);
        rvTasteOfHarvest = (RecyclerView) findViewById(R.id.rv_taste_of_harvest);

        setSupportActionBar(tbTasteOfHarvest);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        rvTasteOfHarvest.setNestedScrollingEnabled(false);
        rvTasteOfHarvest.setLayoutManager(new LinearLayoutManager(this));
        rvTasteOfHarvest.setAdapter(new TasteOfHarvestRecyclerAdapter(this, events));
    }

    private void setFunctionality() {

    }

    private void setTasteOfHarvest() {
        final DatabaseReference reference = database.getReference("taste");
        // The listener fires with the whole "taste" node at once and again after each change
        // beneath it.
        tasteListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clearing first means each update rebuilds the whole list from the snapshot
                // instead of adding to the old rows.
                events.clear();
                rvTasteOfHarvest.getAdapter().notifyDataSetChanged();

                // Entries are colour resource ids, and one of them is stored on each event as its
                // background.
                int[] colors = new int[]{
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

                for (DataSnapshot eventSnapshot : snapshot.getChildren()) {
                    Event event = eventSnapshot.getValue(Event.class);
                    // The child's database key becomes the event id.
                    event.setId(eventSnapshot.getKey());
                    // nextInt(9) returns 0 to 8, so the index always stays inside the array;
                    // because colours are drawn again on every update, an event's colour can
                    // change whenever anything under "taste" changes.
                    event.setBackground(colors[new Random().nextInt(colors.length)]);
                    events.add(event);
                    rvTasteOfHarvest.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
