/*
 * Shows a floor plan image and a list of booths read live from the "floorplan" node of Firebase
 * Realtime Database. onCreate runs setup in a fixed order: setData makes the shared booths list
 * and the database handle, and setUI hands that same list to the recycler adapter. setFloorPlan
 * then attaches a listener that refills the list on each data change and tells the adapter.
 * Tapping the image opens ViewFloorPlanActivity, and onDestroy detaches the listener.
 */
package com.zenvovio.afmass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Booth;
import com.zenvovio.afmass.userinterface.recycleradapter.FloorPlanRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class FloorPlanActivity extends AppCompatActivity {

    private Bundle data;

    private Toolbar tbFloorPlan;
    private ImageView ivFloorPlan;
    private RecyclerView rvFloorPlan;

    // Firebase Database
    private FirebaseDatabase database;

    private List<Booth> booths;
    // Removed in onDestroy, so the closed screen gets no more updates.
    private ValueEventListener floorPlanListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_plan);

        // Order matters here: setUI needs the booths list from setData, and the listener in
        // setFloorPlan calls the adapter that setUI installs.
        setData();
        setUI();
        setFunctionality();
        setFloorPlan();
    }

    @Override
    protected void onDestroy() {
        // Uses the same path string as setFloorPlan, and floorPlanListener is assigned only there,
        // during onCreate.
        database.getReference("floorplan").removeEventListener(floorPlanListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in setUI; any other item returns false so it can
        // be handled elsewhere.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return false;
        }
    }

    private void setData() {
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);

        booths = new ArrayList<>();

        database = FirebaseDatabase.getInstance();
    }

    private void setUI() {
        tbFloorPlan = (Toolbar) findViewById(R.id.tb_floor_plan);
        ivFloorPlan = (ImageView) findViewById(R.id.iv_floor_plan);
        rvFloorPlan = (RecyclerView) findViewById(R.id.rv_floor_plan);

        setSupportActionBar(tbFloorPlan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        rvFloorPlan.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list instance, so the listener's later clear and add calls change
        // what it shows.
        rvFloorPlan.setAdapter(new FloorPlanRecyclerAdapter(this, booths));
    }

    private void setFunctionality() {
        ivFloorPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FloorPlanActivity.this, ViewFloorPlanActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setFloorPlan() {

        // Firebase calls onDataChange once with the current value on attach and again after every
        // change, each time with the whole node.
        floorPlanListener = database.getReference("floorplan").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each update a full replacement, so three children always
                // give three booths, never six after a second update.
                booths.clear();
                rvFloorPlan.getAdapter().notifyDataSetChanged();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    Booth booth = ds.getValue(Booth.class);
                    booths.add(booth);
                    rvFloorPlan.getAdapter().notifyDataSetChanged();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
