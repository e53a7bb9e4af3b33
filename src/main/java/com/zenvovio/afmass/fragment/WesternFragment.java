/*
 * Displays the western trip itinerary. Once the view exists, seven text views are filled from
 * Firebase Remote Config strings whose keys start with config_western_, covering three days, cost,
 * inclusions, exclusions and transport. Each value is read once, so config changes activated later
 * appear only when the view is created again.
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

public class WesternFragment extends Fragment {
    private FirebaseRemoteConfig config;

    private TextView tvDay1;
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
        // setUI looks views up through this field, so it must be set before onViewCreated runs.
        rootView = inflater.inflate(R.layout.fragment_western, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: setUI uses the config that setData fetches.
        setData();
        setUI();
        setFunctionality();
    }

    private void setData() {
        config = FirebaseRemoteConfig.getInstance();
    }

    private void setUI() {
        tvDay1 = (TextView) rootView.findViewById(R.id.tv_day_1);
        tvDay2 = (TextView) rootView.findViewById(R.id.tv_day_2);
        tvDay3 = (TextView) rootView.findViewById(R.id.tv_day_3);
        tvTotalTripCost = (TextView) rootView.findViewById(R.id.tv_total_trip_cost);
        tvCostInclusions = (TextView) rootView.findViewById(R.id.tv_cost_inclusions);
        tvExcludedAre = (TextView) rootView.findViewById(R.id.tv_excluded_are);
        tvTransportation = (TextView) rootView.findViewById(R.id.tv_transportation);

        // Keys missing from the active config give the library's default string rather than an
        // error.
        tvDay1.setText(config.getString("config_western_day_1"));
        tvDay2.setText(config.getString("config_western_day_2"));
        tvDay3.setText(config.getString("config_western_day_3"));
        tvTotalTripCost.setText(config.getString("config_western_total_trip_cost"));
        tvCostInclusions.setText(config.getString("config_western_cost_inclusions"));
        tvExcludedAre.setText(config.getString("config_western_excluded_are"));
        tvTransportation.setText(config.getString("config_western_transportation"));
    }

    private void setFunctionality() {
    }
}
