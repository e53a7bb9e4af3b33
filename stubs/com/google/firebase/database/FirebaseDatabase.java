// Stand-in for the Firebase Realtime Database client, with the server replaced by a small working
// database: a JSON-like tree held in memory for the process (FirebaseApp), loaded from a seed file
// (system property firebase.database.seed, default stubs/firebase/database-seed.json). Writes
// replace nodes; value listeners get the current value at once and again after every write at,
// under or above their path, until removed. Listeners and completion callbacks run on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static int pushCount;

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    // The tree: TreeMaps (children in key order), String, Long, Double, Boolean; null when empty.
    // Nodes are never changed once built: a write copies the maps along its path.
    private Object root;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        root = loadSeed(new File(System.getProperty("firebase.database.seed", "stubs/firebase/database-seed.json")));
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Every write is accepted, and completion always reports no error; the real database checks
     * each write against its security rules and can pass a DatabaseError.
     */
    synchronized void write(String path, Object value, Runnable onComplete) {
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
        // Listeners at, under or above the path get a new snapshot after every write, even when
        // their value is unchanged; Firebase raises value events only when the data changes.
        for (Registration registration : registrations) {
            if (isAtOrUnder(path, registration.path) || isAtOrUnder(registration.path, path)) {
                deliver(registration.path, registration.listener);
            }
        }
        if (onComplete != null) {
            handler.post(onComplete);
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean keep) {
        if (keep) {
            registrations.add(new Registration(path, listener));
        }
        deliver(path, listener);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (Iterator<Registration> i = registrations.iterator(); i.hasNext(); ) {
            Registration registration = i.next();
            if (registration.path.equals(path) && registration.listener == listener) {
                i.remove();
            }
        }
    }

    private void deliver(String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1),
                DataSnapshot.find(root, path));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean isAtOrUnder(String path, String parent) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        Map<String, Object> map = Values.newNode();
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            map.remove(keys[index]);
        } else {
            map.put(keys[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * A key of 20 characters that sorts after every key made before it: 8 for the time in
     * milliseconds, 4 for a count within the same millisecond, 8 random.
     */
    static synchronized String pushKey() {
        // Firebase push ids follow the 8 time characters with 12 random ones, which are bumped by
        // one within the same millisecond; here 4 characters hold a count and 8 are random.
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            key.append(PUSH_CHARS.charAt((int) (now >>> (6 * i)) & 63));
        }
        for (int i = 3; i >= 0; i--) {
            key.append(PUSH_CHARS.charAt((pushCount >>> (6 * i)) & 63));
        }
        for (int i = 0; i < 8; i++) {
            key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        }
        return key.toString();
    }

    private static Object loadSeed(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Cannot read the database seed " + file, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = Values.newNode();
            Iterator<String> keys = ((JSONObject) json).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object child = fromJson(((JSONObject) json).get(key));
                if (child != null) {
                    map.put(key, child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            Map<String, Object> map = Values.newNode();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                Object child = fromJson(((JSONArray) json).get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        return json == JSONObject.NULL ? null : Values.toTree(json);
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
