// Stand-in for the Firebase Realtime Database's DatabaseError. The in-memory database (see
// FirebaseDatabase) refuses no read or write, so it never makes one: listeners get null.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
