// Stand-in for the Uber SDK's ServerTokenSession: a session made from the app's configuration.
// No Uber service here, so nothing is requested with it.
package com.uber.sdk.rides.client;

public class ServerTokenSession {

    private final SessionConfiguration configuration;

    public ServerTokenSession(SessionConfiguration configuration) {
        this.configuration = configuration;
    }
}
