// Stand-in for the Uber SDK's UberSdk: keeps the configuration the app initializes it with.
package com.uber.sdk.android.core;

import com.uber.sdk.rides.client.SessionConfiguration;

public final class UberSdk {

    private static SessionConfiguration configuration;

    private UberSdk() {
    }

    public static void initialize(SessionConfiguration sessionConfiguration) {
        configuration = sessionConfiguration;
    }
}
