// Stand-in for the Uber SDK's RideParameters: the pickup and dropoff of a ride request. Written
// from the app's caller (InfoBoothActivity).
package com.uber.sdk.android.rides;

/**
 * Holds only the pickup and dropoff and has no getters. The Uber SDK's RideParameters also carries
 * a product id and exposes its values.
 */
public class RideParameters {

    final Place pickup;
    final Place dropoff;

    private RideParameters(Builder builder) {
        pickup = builder.pickup;
        dropoff = builder.dropoff;
    }

    static class Place {
        final double latitude;
        final double longitude;
        final String nickname;
        final String address;

        Place(double latitude, double longitude, String nickname, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.nickname = nickname;
            this.address = address;
        }
    }

    public static class Builder {

        private Place pickup;
        private Place dropoff;

        public Builder setPickupLocation(double latitude, double longitude, String nickname, String address) {
            pickup = new Place(latitude, longitude, nickname, address);
            return this;
        }

        public Builder setDropoffLocation(double latitude, double longitude, String nickname, String address) {
            dropoff = new Place(latitude, longitude, nickname, address);
            return this;
        }

        public RideParameters build() {
            return new RideParameters(this);
        }
    }
}
