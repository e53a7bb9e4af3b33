// Stand-in for the Uber SDK's RideRequestButton: a button that takes the request behaviour, the
// ride parameters and the session; a tap asks for the ride through the behaviour. No Uber service
// here, so loadRideInformation shows the destination instead of price and time estimates.
// Written from the app's caller (InfoBoothActivity).
package com.uber.sdk.android.rides;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.uber.sdk.rides.client.ServerTokenSession;

public class RideRequestButton extends Button {

    private RequestDeeplinkBehavior behavior;
    private RideParameters rideParameters;
    private ServerTokenSession session;

    public RideRequestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Ride there with Uber");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (behavior != null) behavior.requestRide(getContext(), rideParameters);
            }
        });
    }

    public void setRequestBehavior(RequestDeeplinkBehavior behavior) {
        this.behavior = behavior;
    }

    public void setRideParameters(RideParameters rideParameters) {
        this.rideParameters = rideParameters;
    }

    public void setSession(ServerTokenSession session) {
        this.session = session;
    }

    public void loadRideInformation() {
        if (rideParameters != null && rideParameters.dropoff != null) {
            setText("Ride to " + rideParameters.dropoff.nickname + " with Uber");
        }
    }
}
