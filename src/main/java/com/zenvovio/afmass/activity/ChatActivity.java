/*
 * Runs a one-to-one chat between the current user and an exhibitor passed in the intent bundle,
 * stored in two Firebase nodes. Under "threads/<userId>/<threadId>" each side keeps a summary
 * (peerId, peerName, peerLastMessage, peerLogo), and both sides use the same thread key. The
 * messages live under "chats/<threadId>". setChat finds the thread whose peerId equals the
 * exhibitor's registration id and listens live to its messages. send finds or creates that thread,
 * updates both summaries and pushes a Chat. currentThreadId and chatsListener are shared by
 * setChat, send and onDestroy.
 */
package com.zenvovio.afmass.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Chat;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.data.model.User;
import com.zenvovio.afmass.userinterface.recycleradapter.ChatRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends AppCompatActivity
{
    private Toolbar tbChat;
    private TextView tvChat;
    private RecyclerView rvChat;
    private EditText etCompose;
    private ImageButton btnSend;

    /**
     * Supplies the signed-in user, whose id keys that user's "threads" node.
     */
    private DataManager manager;
    private List<Chat> chats;
    private Exhibitor exhibitor;
    private User currentUser;

    private FirebaseDatabase database;
    // The thread once found or made; its chats listener is removed in onDestroy.
    private String currentThreadId;
    private ValueEventListener chatsListener;

    /**
     * Kept so info() can pass the same bundle on to ExhibitorActivity.
     */
    private Bundle data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // setData must run first: the exhibitor, the current user, the chats list and the database
        // handle it sets are used by every later step.
        setData();
        setUI();
        setFunctionality();
        setChat();
    }

    @Override
    protected void onDestroy()
    {
        // chatsListener stays null while no thread has been found, and currentThreadId may then be
        // null too, so there is nothing to remove.
        if(chatsListener != null)
        {
            database.getReference("chats").child(currentThreadId).removeEventListener(chatsListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow acts as Back, and the info action opens the exhibitor's details. Other
        // items return false so the framework can handle them.
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.act_info:
                info();
                return true;
        }

        return false;
    }

    private void setData()
    {
        // The caller must put a bundle under EXTRA_BUNDLE that holds the exhibitor as a
        // Parcelable.
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);
        exhibitor = data.getParcelable(Keys.BUNDLE_EXHIBITOR);
        manager = new DataManager(this);
        currentUser = manager.getCurrentUser();
        chats = new ArrayList<>();
        database = FirebaseDatabase.getInstance();
    }

    private void setUI()
    {
        tbChat = (Toolbar)findViewById(R.id.tb_chat);
        tvChat = (TextView)findViewById(R.id.tv_chat);
        rvChat = (RecyclerView)findViewById(R.id.rv_chat);
        etCompose = (EditText)findViewById(R.id.et_compose);
        btnSend = (ImageButton)findViewById(R.id.btn_send);

        setSupportActionBar(tbChat);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        rvChat.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads the chats list by reference, so changes made by the listener appear
        // after notifyDataSetChanged.
        rvChat.setAdapter(new ChatRecyclerAdapter(this, chats));
    }

    private void setFunctionality()
    {
        btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The raw text is passed on; send trims it and ignores it if blank.
                send(etCompose.getText().toString());
            }
        });
    }

    private void setChat()
    {
        tvChat.setText(exhibitor.getName());

        String currentUserId = manager.getCurrentUser().getId();
        DatabaseReference dbReference = database.getReference("threads").child(currentUserId);

        // A one-time read is enough here, because it only has to find the thread id once.
        dbReference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // No threads yet means no messages to show. The chats listener is attached here,
                // when a matching thread exists; send() calls this again once it makes the thread.
                if(dataSnapshot.getChildrenCount() == 0)
                {
                    return;
                }

                com.zenvovio.afmass.data.model.Thread thread = null;

                // If several threads match the exhibitor's registration id, the last one read
                // wins.
                for(DataSnapshot dsThread : dataSnapshot.getChildren())
                {
                    if(dsThread.child("peerId").getValue(String.class).equals(exhibitor.getRegistrationId()))
                    {
                        thread = dsThread.getValue(com.zenvovio.afmass.data.model.Thread.class);

                        if(thread != null)
                        {
                            thread.setId(dsThread.getKey());
                        }
                    }
                }

                if(thread == null)
                {
                    return;
                }

                currentThreadId = thread.getId();
                DatabaseReference dbReference = database.getReference("chats").child(thread.getId());
                // Keeps this thread's messages cached locally and in sync even while no listener
                // is attached.
                dbReference.keepSynced(true);
                // Fires with the current messages and again on each change. The listener is stored
                // so onDestroy can detach it.
                chatsListener = dbReference.addValueEventListener(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        // An empty snapshot leaves the list as it is, and a non-empty one replaces
                        // it completely.
                        if(dataSnapshot.getChildrenCount() != 0L)
                        {
                            chats.clear();
                        }

                        for(DataSnapshot dsChat : dataSnapshot.getChildren())
                        {
                            Chat chat = dsChat.getValue(Chat.class);

                            // Entries missing the message, the timestamp or the sender are skipped
                            // and never reach the adapter.
                            if(chat == null || chat.getMessage() == null || chat.getCreatedAt() == null || chat.getSender() == null)
                            {
                                continue;
                            }

                            chat.setId(dsChat.getKey());
                            chats.add(chat);

                            rvChat.getAdapter().notifyDataSetChanged();
                            // Keeps the newest message in view. Here size is at least 1, because a
                            // chat has just been added.
                            rvChat.scrollToPosition(chats.size() - 1);
                        }

                        // This final notify also covers the case where the list was cleared and
                        // every entry was then skipped.
                        rvChat.getAdapter().notifyDataSetChanged();

                        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        // Clears all of this app's notifications whenever messages load while the
                        // chat is open.
                        manager.cancelAll();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        Toast.makeText(ChatActivity.this, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                Toast.makeText(ChatActivity.this, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void send(final String message)
    {
        // Empty and whitespace-only text is ignored.
        if(message.trim().length() == 0)
        {
            return;
        }

        DatabaseReference dbReference = database.getReference("threads").child(currentUser.getId());

        dbReference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // A thread made by an earlier tap counts even when this snapshot predates it.
                String threadId = currentThreadId;

                // A match in the snapshot overrides currentThreadId, and the last match wins.
                for(DataSnapshot dsThread : dataSnapshot.getChildren())
                {
                    if(dsThread.child("peerId").getValue(String.class).equals(exhibitor.getRegistrationId()))
                    {
                        threadId = dsThread.getKey();
                    }
                }

                if(threadId == null)
                {
                    // push().getKey() makes a unique key locally without writing anything. The
                    // same key is used under both users' nodes, so both summaries point to the
                    // same "chats" child.
                    threadId = database.getReference("threads").child(currentUser.getId()).push().getKey();
                    currentThreadId = threadId;

                    Map<String, String> peer = new HashMap<>();
                    peer.put("peerId", exhibitor.getRegistrationId());
                    peer.put("peerName", exhibitor.getName());
                    peer.put("peerLastMessage", message.trim());
                    peer.put("peerLogo", exhibitor.getLogo());

                    // The user's own summary describes the exhibitor as the peer.
                    database.getReference("threads").child(currentUser.getId()).child(threadId).setValue(peer);

                    // The same map is filled with the current user's details to write the
                    // exhibitor's summary, so each side sees the other as the peer.
                    peer.put("peerId", currentUser.getId());
                    peer.put("peerName", currentUser.getName());
                    peer.put("peerLastMessage", message.trim());
                    peer.put("peerLogo", currentUser.getAvatar());

                    database.getReference("threads").child(exhibitor.getRegistrationId()).child(threadId).setValue(peer);

                    // The new thread is found now, so its messages are listened to from here on.
                    setChat();
                }
                else
                {
                    // For an existing thread, only the last-message preview is updated on both
                    // sides.
                    database.getReference("threads").child(currentUser.getId()).child(threadId).child("peerLastMessage").setValue(message.trim());
                    database.getReference("threads").child(exhibitor.getRegistrationId()).child(threadId).child("peerLastMessage").setValue(message.trim());
                }

                Chat chat = new Chat();
                chat.setSender(currentUser.getId());
                chat.setRecipient(exhibitor.getRegistrationId());
                chat.setMessage(message.trim());
                // A placeholder that the server replaces with its own write time in milliseconds,
                // so clock skew between devices does not matter.
                chat.setCreatedAt(ServerValue.TIMESTAMP);

                // The box is cleared as soon as the send goes out, so the same text cannot be sent
                // twice by accident.
                etCompose.setText(null);
                // push() adds the message under a new key that sorts after earlier ones, and the
                // chats listener then shows it.
                database.getReference("chats").child(threadId).push().setValue(chat);
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });
    }

    private void info()
    {
        // Opens the exhibitor's details with the same bundle this screen received.
        Intent intent = new Intent(this, ExhibitorActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }
}
