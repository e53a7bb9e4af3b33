package com.zenvovio.afmass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zenvovio.afmass.R;

/**
 * Shows the floor plan image full screen. FloorPlanActivity opens it when its floor plan image is
 * tapped; the image is set in the layout.
 */
public class ViewFloorPlanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_floor_plan);
    }
}
