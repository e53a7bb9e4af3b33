/*
 * When Firebase issues a new instance token, stores it in the Realtime Database at users/<current
 * user id>/token. If no user is stored locally through DataManager, the new token is not written
 * anywhere.
 */
package com.zenvovio.afmass.service;

import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.model.User;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class EventDemoFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        DataManager manager = new DataManager(this);
        User user = manager.getCurrentUser();
        if(user != null) {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            String firebaseInstanceToken = FirebaseInstanceId.getInstance().getToken();
            firebaseDatabase.getReference("users").child(user.getId()).child("token").setValue(firebaseInstanceToken);
        }
    }
}
