/*
 * Shows each speaker as a card with avatar, name and designation, and opens SpeakerActivity for
 * the tapped speaker. RecyclerView calls getItemCount to size the list, onCreateViewHolder to
 * inflate a row and look up its views once, and onBindViewHolder to fill that row for a position.
 * Avatars are tried from Picasso's cache first and fetched over the network only if that fails.
 * The adapter keeps the caller's list, so changes to it appear only after the caller notifies the
 * adapter.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.activity.SpeakerActivity;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Speaker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Recycler Adapter for the speakers list.
 */
public class SpeakersRecyclerAdapter extends RecyclerView.Adapter<SpeakersRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Speaker> speakers;

    public SpeakersRecyclerAdapter(final Context context, final List<Speaker> speakers) {
        this.context = context;
        this.speakers = speakers;
    }

    @Override
    public SpeakersRecyclerAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_speakers, parent, false);
        return new SpeakersRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SpeakersRecyclerAdapter.ViewHolder holder, final int position) {
        final Speaker speaker = speakers.get(position);
        // A null avatar skips the two-step load and shows the bundled placeholder image.
        if (speaker.getAvatar() != null) {
            Picasso.with(context).load(speaker.getAvatar()).placeholder(R.drawable.img_avatar)
                    .networkPolicy(NetworkPolicy.OFFLINE).centerCrop().fit().into(holder.ivAvatar, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    Picasso.with(context).load(speaker.getAvatar())
                            .placeholder(R.drawable.img_avatar).centerCrop().fit().into(holder.ivAvatar);
                }
            });
        } else {
            Picasso.with(context).load(R.drawable.img_avatar).centerCrop().fit().into(holder.ivAvatar);
        }
        holder.tvName.setText(speaker.getName());
        holder.tvDesignation.setText(speaker.getDesignation());

        // A new listener is set on every bind, so a recycled row opens the speaker now bound to it
        // rather than the one it showed before.
        holder.llSpeakers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Bundle bundle = new Bundle();
                // The speaker goes into a Bundle under Keys.BUNDLE_SPEAKER and that Bundle goes
                // under Keys.EXTRA_BUNDLE, so the receiving activity must unwrap both levels.
                bundle.putParcelable(Keys.BUNDLE_SPEAKER, speaker);
                Intent intent = new Intent(context, SpeakerActivity.class);
                intent.putExtra(Keys.EXTRA_BUNDLE, bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cvSpeakers;
        private LinearLayout llSpeakers;
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvDesignation;

        public ViewHolder(final View view) {
            super(view);
            cvSpeakers = (CardView) view.findViewById(R.id.cv_speakers);
            llSpeakers = (LinearLayout) view.findViewById(R.id.rl_speakers);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDesignation = (TextView) view.findViewById(R.id.tv_designation);
        }
    }
}
