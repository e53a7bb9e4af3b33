// Stand-in for Firebase Authentication's FirebaseUser: the signed-in user, made with a new user
// id by FirebaseAuth.signInAnonymously. The app only checks whether there is one.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }
}
