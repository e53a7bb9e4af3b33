/*
 * Lists recent conversation threads in rows with alternating backgrounds, showing the peer's logo,
 * name and last message. Logos come from Picasso's offline cache first and from the network only
 * if that fails. Tapping a row builds an Exhibitor that carries just the peer's id and name, then
 * opens ChatActivity with it. It uses the same Bundle keys as ConnectExhibitorsRecyclerAdapter.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.activity.ChatActivity;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConnectRecentRecyclerAdapter extends RecyclerView.Adapter<ConnectRecentRecyclerAdapter.ViewHolder> {

    private Context context;
    /**
     * The model's Thread is named in full because the simple name would mean java.lang.Thread
     * here.
     */
    private List<com.zenvovio.afmass.data.model.Thread> threads;

    public ConnectRecentRecyclerAdapter(Context context, List<com.zenvovio.afmass.data.model.Thread> threads) {
        this.context = context;
        this.threads = threads;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_connect_recent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Parity picks the colour, so positions 0, 1 and 2 get alternate_1, alternate_2 and
        // alternate_1. The colour is set on every bind so recycled rows don't keep an old colour.
        if(position % 2 == 0) {
            holder.llConnect.setBackgroundColor(ContextCompat.getColor(context, R.color.color_list_background_alternate_1));
        } else {
            holder.llConnect.setBackgroundColor(ContextCompat.getColor(context, R.color.color_list_background_alternate_2));
        }

        final com.zenvovio.afmass.data.model.Thread thread = threads.get(position);

        Picasso picasso = Picasso.with(context);
        // The first request reads only the cache. onError repeats it with network access, and a
        // second failure leaves the view unchanged.
        picasso.load(thread.getPeerLogo()).networkPolicy(NetworkPolicy.OFFLINE).into(holder.ivLogo, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                Picasso.with(context).load(thread.getPeerLogo()).into(holder.ivLogo, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });

        holder.tvName.setText(thread.getPeerName());
        // The profile view shows the peer's last message here, not exhibitor profile text.
        holder.tvProfile.setText(thread.getPeerLastMessage());

        holder.llConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();

                // Only the registration id, taken from the peer id, and the name are set here.
                // Every other field is left as the Exhibitor constructor sets it.
                Exhibitor exhibitor = new Exhibitor();
                exhibitor.setRegistrationId(thread.getPeerId());
                exhibitor.setName(thread.getPeerName());

                // Uses the same keys as opening a chat from the exhibitor list:
                // Keys.BUNDLE_EXHIBITOR inside the bundle and Keys.EXTRA_BUNDLE on the Intent.
                bundle.putParcelable(Keys.BUNDLE_EXHIBITOR, exhibitor);

                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra(Keys.EXTRA_BUNDLE, bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llConnect;
        private ImageView ivLogo;
        private TextView tvName, tvProfile;

        public ViewHolder(View view) {
            super(view);

            llConnect = (LinearLayout) view.findViewById(R.id.ll_connect);
            ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvProfile = (TextView) view.findViewById(R.id.tv_profile);
        }
    }
}
