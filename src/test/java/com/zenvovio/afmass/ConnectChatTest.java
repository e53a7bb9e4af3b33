/*
 * Signs in as a visitor, seeds one thread and its first message with seedThreadWithGrowers, then
 * drives ConnectActivity and ChatActivity and reads the realtime database back to check what each
 * screen wrote. A thread is kept twice under one key, under threads/ followed by each side's id,
 * while its messages sit under chats/ followed by that key; the tests check both copies after each
 * send. chatWith builds the Exhibitor parcel ChatActivity takes in its bundle, and send fills the
 * compose field, taps send and idles. One test then logs in with EXHIBITOR to see the same data
 * from the other side.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.zenvovio.afmass.activity.ChatActivity;
import com.zenvovio.afmass.activity.ConnectActivity;
import com.zenvovio.afmass.activity.ExhibitorActivity;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.model.Exhibitor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Connect: the signed-in visitor's recent threads and the exhibitors, and the chat with an
 * exhibitor (read, send, info), over the realtime database stand-in and the event service.
 */
public class ConnectChatTest extends AppHarness {

    /**
     * Login JSON for the exhibitor side, in the shape DataManager.logIn takes; registration id
     * 2001 is the peer the first-message test writes to.
     */
    private static final String EXHIBITOR = "{\"code\":\"1\",\"registrationid\":\"2001\",\"fullname\":\"Ben Roaster\",\"email\":\"ben@roasters.example.com\",\"qrcode\":\"E2001\"}";

    @Test
    public void connectListsRecentThreadsAndExhibitors() throws Exception {
        signIn();
        // The thread exists before the screen opens, so the recent list is checked without
        // waiting.
        seedThreadWithGrowers();
        final ConnectActivity activity = start(ConnectActivity.class, null);

        RecyclerView recent = activity.findViewById(R.id.rv_connect_recent);
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_recent).getVisibility());
        String row = rowText(recent, 0);
        assertTrue(row, row.contains("Mount Elgon Growers"));
        assertTrue(row, row.contains("See you at the booth"));

        final RecyclerView exhibitors = activity.findViewById(R.id.rv_connect_exhibitors);
        // The exhibitor list fills later than the recent list, so its count is waited for.
        idleUntil(() -> exhibitors.getAdapter().getItemCount() == 2);
        assertEquals(2, exhibitors.getAdapter().getItemCount());
        assertTrue(rowText(exhibitors, 0).contains("Kampala Roasters Ltd"));

        // Tapping an exhibitor row opens ChatActivity with that exhibitor as a parcel in
        // extra_bundle.
        row(exhibitors, 0).performClick();
        Intent chat = started(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Exhibitor exhibitor = chat.getBundleExtra("extra_bundle").getParcelable("bundle_exhibitor");
        assertEquals("2001", exhibitor.getRegistrationId());

        // A recent-thread row opens the chat too, with the peer's id and name taken from the
        // thread.
        row(recent, 0).performClick();
        exhibitor = started(activity).getBundleExtra("extra_bundle").getParcelable("bundle_exhibitor");
        assertEquals("2002", exhibitor.getRegistrationId());
        assertEquals("Mount Elgon Growers", exhibitor.getName());
    }

    @Test
    public void chatShowsThreadReplyUpdatesBothSidesAndInfoOpensExhibitor() throws Exception {
        signIn();
        seedThreadWithGrowers();
        ChatActivity activity = chatWith("2002", "Mount Elgon Growers").get();
        assertEquals("Mount Elgon Growers", text(activity, R.id.tv_chat));
        RecyclerView rv = activity.findViewById(R.id.rv_chat);
        assertEquals(1, rv.getAdapter().getItemCount());
        String row = rowText(rv, 0);
        // A row shows the message, a newline, then more text, so it must be longer than the
        // message with two newlines.
        assertTrue(row, row.startsWith("Welcome to our stand\n"));
        assertTrue(row, row.length() > "Welcome to our stand\n\n".length());

        // The trailing space is trimmed: both the list and the database hold the reply without it.
        send(activity, "Thank you ");
        // The open thread shows the reply; own messages use the other row layout.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 1).startsWith("Thank you\n"));
        assertFalse(rv.getAdapter().getItemViewType(0) == rv.getAdapter().getItemViewType(1));
        // The reply updates the last-message field in both copies of thread t1 and adds a second
        // entry under chats/t1.
        assertEquals("Thank you", read("threads/1001/t1/peerLastMessage").getValue(String.class));
        assertEquals("Thank you", read("threads/2002/t1/peerLastMessage").getValue(String.class));
        assertEquals(2, read("chats/t1").getChildrenCount());

        // The info menu item opens ExhibitorActivity for the chat's peer.
        shadowOf(activity).clickMenuItem(R.id.act_info);
        Intent info = started(activity);
        assertEquals(ExhibitorActivity.class.getName(), info.getComponent().getClassName());
        Exhibitor exhibitor = info.getBundleExtra("extra_bundle").getParcelable("bundle_exhibitor");
        assertEquals("2002", exhibitor.getRegistrationId());
    }

    @Test
    public void firstMessageStartsThreadOnBothSides() throws Exception {
        signIn();
        ChatActivity activity = chatWith("2001", "Kampala Roasters Ltd").get();
        EditText compose = activity.findViewById(R.id.et_compose);
        // Spaces around the text are trimmed and the compose field is emptied after sending.
        send(activity, "  Hello, do you ship to Nairobi? ");
        assertEquals("", compose.getText().toString());
        // The open chat shows the message that made the thread.
        RecyclerView rv = activity.findViewById(R.id.rv_chat);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 0).startsWith("Hello, do you ship to Nairobi?\n"));

        // With no thread yet, the first send creates one under a generated key for the sender and
        // mirrors it under the peer's id, with peer id and name swapped.
        DataSnapshot mine = read("threads/1001");
        assertEquals(1, mine.getChildrenCount());
        DataSnapshot thread = mine.getChildren().iterator().next();
        assertEquals("2001", thread.child("peerId").getValue(String.class));
        assertEquals("Kampala Roasters Ltd", thread.child("peerName").getValue(String.class));
        DataSnapshot theirs = read("threads/2001/" + thread.getKey());
        assertEquals("1001", theirs.child("peerId").getValue(String.class));
        assertEquals("Ann Visitor", theirs.child("peerName").getValue(String.class));
        assertEquals("Hello, do you ship to Nairobi?", theirs.child("peerLastMessage").getValue(String.class));

        DataSnapshot chats = read("chats/" + thread.getKey());
        assertEquals(1, chats.getChildrenCount());
        DataSnapshot chat = chats.getChildren().iterator().next();
        assertEquals("1001", chat.child("sender").getValue(String.class));
        assertEquals("2001", chat.child("recipient").getValue(String.class));
        assertEquals("Hello, do you ship to Nairobi?", chat.child("message").getValue(String.class));
        // createdAt is set to a positive time when the message is sent.
        assertTrue(chat.child("createdAt").getValue(Long.class) > 0);

        // The exhibitor, signed in, finds the visitor in the recent threads and not itself among
        // the exhibitors.
        new DataManager(app).logIn(new JSONObject(EXHIBITOR));
        // Same database, other user: the exhibitor's recent list holds the mirrored copy of the
        // thread.
        ConnectActivity connect = start(ConnectActivity.class, null);
        RecyclerView recent = connect.findViewById(R.id.rv_connect_recent);
        assertEquals(1, recent.getAdapter().getItemCount());
        String row = rowText(recent, 0);
        assertTrue(row, row.contains("Ann Visitor"));
        assertTrue(row, row.contains("Hello, do you ship to Nairobi?"));
        final RecyclerView exhibitors = connect.findViewById(R.id.rv_connect_exhibitors);
        idleUntil(() -> exhibitors.getAdapter().getItemCount() > 0);
        // Of the two exhibitors, the signed-in one is left out of the list.
        assertEquals(1, exhibitors.getAdapter().getItemCount());
        assertTrue(rowText(exhibitors, 0).contains("Mount Elgon Growers"));
    }

    /** Mistake: an empty message sends nothing. */
    @Test
    public void emptyMessageIsNotSent() throws Exception {
        signIn();
        ChatActivity activity = chatWith("2001", "Kampala Roasters Ltd").get();
        // An empty text writes neither a thread nor a chat entry.
        send(activity, "");
        assertEquals(0, read("threads/1001").getChildrenCount());
        assertEquals(0, read("chats").getChildrenCount());
    }

    /**
     * Closed chat and connect screens take no more updates and their request queues end; the open
     * connect screen empties its recent list when all threads go.
     */
    @Test
    public void closedScreensStopListeningAndRecentEmptiesWhenThreadsGo() throws Exception {
        signIn();
        seedThreadWithGrowers();
        ActivityController<ChatActivity> chat = chatWith("2002", "Mount Elgon Growers");
        RecyclerView messages = chat.get().findViewById(R.id.rv_chat);
        // The message is changed after destroy; the list keeping the old text shows the closed
        // chat no longer takes updates.
        chat.destroy();
        FirebaseDatabase.getInstance().getReference("chats/t1/-L0seed-chat-0001/message").setValue("Changed");
        idle();
        assertTrue(rowText(messages, 0).startsWith("Welcome to our stand\n"));

        // Counted before the connect screen opens so its request queue can be checked after
        // destroy.
        long before = volleyThreads();
        ActivityController<ConnectActivity> connect = launch(ConnectActivity.class, null);
        final SwipeRefreshLayout refresh = connect.get().findViewById(R.id.srl_connect);
        idleUntil(() -> !refresh.isRefreshing());
        // The first load is waited out, a refresh is pulled by hand and waited out too, so the
        // recent list is counted after both loads.
        pullToRefresh(connect.get(), R.id.srl_connect);
        idleUntil(() -> !refresh.isRefreshing());
        RecyclerView recent = connect.get().findViewById(R.id.rv_connect_recent);
        assertEquals(1, recent.getAdapter().getItemCount());
        // Removing every thread of user 1001 empties the open screen's recent list.
        FirebaseDatabase.getInstance().getReference("threads/1001").setValue(null);
        idle();
        assertEquals(0, recent.getAdapter().getItemCount());
        connect.destroy();
        // Seeding again after destroy leaves the closed screen's list at zero, so it stopped
        // listening.
        seedThreadWithGrowers();
        assertEquals(0, recent.getAdapter().getItemCount());
        assertEquals(before, volleyThreadsAfterStop(before));
    }

    /**
     * Builds the Exhibitor parcel ChatActivity takes under bundle_exhibitor, with only
     * registration id and name set, and returns the controller so a test can destroy the screen.
     */
    private ActivityController<ChatActivity> chatWith(String registrationId, String name) {
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.setRegistrationId(registrationId);
        exhibitor.setName(name);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle_exhibitor", exhibitor);
        return launch(ChatActivity.class, bundle);
    }

    private static void send(ChatActivity activity, String message) {
        ((EditText) activity.findViewById(R.id.et_compose)).setText(message);
        activity.findViewById(R.id.btn_send).performClick();
        idle();
    }

    /**
     * Writes thread t1 of user 1001 with peer 2002 and one welcome message from 2002; only the
     * 1001 copy is written here, so the 2002 copy is made by a later send.
     */
    private static void seedThreadWithGrowers() {
        Map<String, Object> thread = new HashMap<>();
        thread.put("peerId", "2002");
        thread.put("peerName", "Mount Elgon Growers");
        thread.put("peerLastMessage", "See you at the booth");
        thread.put("peerLogo", "http://127.0.0.1:8642/logos/afmass2018/302/logo.png");
        FirebaseDatabase.getInstance().getReference("threads/1001/t1").setValue(thread);
        Map<String, Object> chat = new HashMap<>();
        chat.put("sender", "2002");
        chat.put("recipient", "1001");
        chat.put("message", "Welcome to our stand");
        chat.put("createdAt", 1530080000000L);
        FirebaseDatabase.getInstance().getReference("chats/t1/-L0seed-chat-0001").setValue(chat);
        // Idling lets both writes settle before any screen reads them.
        idle();
    }

}
