// Stand-in for the Uber SDK's RequestDeeplinkBehavior: asks for the ride through an ACTION_VIEW
// intent whose URI carries the client id, the pickup (or the rider's location) and the dropoff.
package com.uber.sdk.android.rides;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.uber.sdk.rides.client.SessionConfiguration;

public class RequestDeeplinkBehavior {

    private final SessionConfiguration configuration;

    public RequestDeeplinkBehavior(SessionConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Package-private here, so only RideRequestButton in this package calls it; in the Uber SDK,
     * requestRide is public.
     */
    void requestRide(Context context, RideParameters parameters) {
        Uri.Builder uri = Uri.parse("https://m.uber.com/ul/").buildUpon()
                .appendQueryParameter("client_id", configuration.getClientId())
                .appendQueryParameter("action", "setPickup");
        if (parameters == null || parameters.pickup == null) {
            uri.appendQueryParameter("pickup", "my_location");
        } else {
            appendPlace(uri, "pickup", parameters.pickup);
        }
        if (parameters != null && parameters.dropoff != null) {
            appendPlace(uri, "dropoff", parameters.dropoff);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        context.startActivity(intent);
    }

    private static void appendPlace(Uri.Builder uri, String name, RideParameters.Place place) {
        uri.appendQueryParameter(name + "[latitude]", String.valueOf(place.latitude))
                .appendQueryParameter(name + "[longitude]", String.valueOf(place.longitude))
                .appendQueryParameter(name + "[nickname]", place.nickname)
                .appendQueryParameter(name + "[formatted_address]", place.address);
    }
}
