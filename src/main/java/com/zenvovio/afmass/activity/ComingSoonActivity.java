/*
 * Shows the activity_coming_soon layout and nothing else. It reads no extras, binds no views and
 * adds no menu handling.
 */
package com.zenvovio.afmass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zenvovio.afmass.R;

public class ComingSoonActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);
    }
}
