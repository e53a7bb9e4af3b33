// Stand-in for the Firebase Realtime Database's ServerValue: TIMESTAMP, written as the database's
// current time in milliseconds (see Values.toTree).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
