/*
 * Displays the eastern trip itinerary. After the view is created, each text view is filled from a
 * Firebase Remote Config string whose key starts with config_eastern_. The values are read once
 * from the config active at that moment, so a later fetch and activation does not change a screen
 * already shown. Unlike the western screen, it also shows optional activities for day one.
 */
package com.zenvovio.afmass.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class EasternFragment extends Fragment {
    private FirebaseRemoteConfig config;

    private TextView tvDay1;
    private TextView tvOptionalActivities;
    private TextView tvDay2;
    private TextView tvDay3;
    private TextView tvTotalTripCost;
    private TextView tvCostInclusions;
    private TextView tvExcludedAre;
    private TextView tvTransportation;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because setUI finds its views through it; it is set only here, so setUI
        // must not run before onCreateView.
        rootView = inflater.inflate(R.layout.fragment_eastern, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setData must run first, since setUI reads from the config it sets.
        setData();
        setUI();
        setFunctionality();
    }

    private void setData() {
        config = FirebaseRemoteConfig.getInstance();
    }

    private void setUI() {
        tvDay1 = (TextView) rootView.findViewById(R.id.tv_day_1);
        tvOptionalActivities = (TextView) rootView.findViewById(R.id.tv_optional_activities);
        tvDay2 = (TextView) rootView.findViewById(R.id.tv_day_2);
        tvDay3 = (TextView) rootView.findViewById(R.id.tv_day_3);
        tvTotalTripCost = (TextView) rootView.findViewById(R.id.tv_total_trip_cost);
        tvCostInclusions = (TextView) rootView.findViewById(R.id.tv_cost_inclusions);
        tvExcludedAre = (TextView) rootView.findViewById(R.id.tv_excluded_are);
        tvTransportation = (TextView) rootView.findViewById(R.id.tv_transportation);

        // A key with no value in the active config gives the library's default string, so the view
        // shows that instead of failing.
        tvDay1.setText(config.getString("config_eastern_day_1"));
        tvOptionalActivities.setText(config.getString("config_eastern_day_1_optional_activities"));
        tvDay2.setText(config.getString("config_eastern_day_2"));
        tvDay3.setText(config.getString("config_eastern_day_3"));
        tvTotalTripCost.setText(config.getString("config_eastern_total_trip_cost"));
        tvCostInclusions.setText(config.getString("config_eastern_cost_inclusions"));
        tvExcludedAre.setText(config.getString("config_eastern_excluded_are"));
        tvTransportation.setText(config.getString("config_eastern_transportation"));
    }

    private void setFunctionality() {
    }
}
