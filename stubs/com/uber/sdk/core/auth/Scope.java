// Stand-in for the Uber SDK's Scope (com.uber.sdk.core.auth): the scopes the app asks for.
package com.uber.sdk.core.auth;

public enum Scope {
    RIDE_WIDGETS
}
