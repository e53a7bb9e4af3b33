/*
 * Lists Chat messages, using one layout for messages whose sender equals the signed-in user's id
 * and another for the rest. getItemViewType decides the type for each position, and RecyclerView
 * passes it to onCreateViewHolder. onBindViewHolder then fills the same two text views in either
 * layout.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.model.Chat;
import com.zenvovio.afmass.data.model.User;

import java.util.List;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatRecyclerAdapter.ViewHolder> {

    private static final int VIEW_TYPE_SEND = 0;
    private static final int VIEW_TYPE_RECEIVE = 1;

    private Context context;
    private List<Chat> chats;
    private String currentUserId;

    public ChatRecyclerAdapter(Context context, List<Chat> chats) {
        this.context = context;
        this.chats = chats;

        // The current user id is read once here. getCurrentUser must return a user, or the
        // constructor fails with a NullPointerException, and a later change of user is not seen by
        // this adapter.
        DataManager manager = new DataManager(context);
        User currentUser = manager.getCurrentUser();
        currentUserId = currentUser.getId();
    }

    @Override
    public ChatRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType == VIEW_TYPE_SEND) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_chat_send, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_chat_receive, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatRecyclerAdapter.ViewHolder holder, int position) {
        Chat chat = chats.get(position);
        // Both layouts must define tv_message and tv_created_at, since one ViewHolder class serves
        // both view types.
        holder.tvMessage.setText(chat.getMessage());
        holder.tvCreatedAt.setText(chat.getCreatedAtFormatted());
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    @Override
    public int getItemViewType(int position) {
        Chat chat = chats.get(position);

        // Because equals is called on the stored id, a chat with a null sender is treated as
        // received.
        if(currentUserId.equals(chat.getSender())) {
            return VIEW_TYPE_SEND;
        } else {
            return VIEW_TYPE_RECEIVE;
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvMessage, tvCreatedAt;

        private ViewHolder(View view) {
            super(view);

            tvMessage = (TextView) view.findViewById(R.id.tv_message);
            tvCreatedAt = (TextView) view.findViewById(R.id.tv_created_at);
        }
    }
}
