// Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the in-memory
// database of FirebaseDatabase (see there).
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    // Keys joined by "/"; empty for the root.
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(key);
            }
        }
        return new DatabaseReference(database, childPath.toString());
    }

    /**
     * A child with a new unique key; keys made later sort after it.
     */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /**
     * The last key of the path; null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Replaces the node with the value (a bean, a map, a string, a number, a boolean or
     * ServerValue.TIMESTAMP); null removes it.
     */
    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.write(path, Values.toTree(value), listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    /**
     * The whole database is in memory here, so there is nothing to keep synced.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }
}
