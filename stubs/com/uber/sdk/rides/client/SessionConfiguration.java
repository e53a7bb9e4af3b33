// Stand-in for the Uber SDK's SessionConfiguration: the client id, server token, scopes and
// environment the app configures. Written from the app's caller (InfoBoothActivity).
package com.uber.sdk.rides.client;

import com.uber.sdk.core.auth.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SessionConfiguration {

    public enum Environment {
        /**
         * Only SANDBOX here; the Uber SDK's Environment also has PRODUCTION.
         */
        SANDBOX
    }

    private final String clientId;
    private final String serverToken;
    private final List<Scope> scopes;
    private final Environment environment;

    private SessionConfiguration(Builder builder) {
        clientId = builder.clientId;
        serverToken = builder.serverToken;
        scopes = builder.scopes;
        environment = builder.environment;
    }

    /**
     * The only getter here; the Uber SDK's class also returns the server token, scopes and
     * environment.
     */
    public String getClientId() {
        return clientId;
    }

    public static class Builder {

        private String clientId;
        private String serverToken;
        private List<Scope> scopes = new ArrayList<>();
        private Environment environment;

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setServerToken(String serverToken) {
            this.serverToken = serverToken;
            return this;
        }

        public Builder setScopes(Collection<Scope> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public SessionConfiguration build() {
            return new SessionConfiguration(this);
        }
    }
}
