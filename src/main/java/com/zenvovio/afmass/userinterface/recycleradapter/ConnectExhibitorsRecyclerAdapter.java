/*
 * Lists Exhibitor items in rows with alternating backgrounds, a logo, a name and profile text.
 * Tapping a row opens ChatActivity for that exhibitor. Each logo is first requested from Picasso's
 * offline cache and is fetched over the network only if that fails.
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

public class ConnectExhibitorsRecyclerAdapter extends RecyclerView.Adapter<ConnectExhibitorsRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Exhibitor> exhibitors;

    public ConnectExhibitorsRecyclerAdapter(Context context, List<Exhibitor> exhibitors) {
        this.context = context;
        this.exhibitors = exhibitors;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_connect_exhibitors, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Even positions use alternate_1 and odd ones alternate_2, so positions 0, 1 and 2 give 1,
        // 2 and 1. The colour is set on each bind because a recycled row keeps its previous
        // colour.
        if(position % 2 == 0) {
            holder.llConnect.setBackgroundColor(ContextCompat.getColor(context, R.color.color_list_background_alternate_1));
        } else {
            holder.llConnect.setBackgroundColor(ContextCompat.getColor(context, R.color.color_list_background_alternate_2));
        }

        final Exhibitor exhibitor = exhibitors.get(position);

        Picasso picasso = Picasso.with(context);
        // NetworkPolicy.OFFLINE limits this first request to the cache, so a logo seen before
        // shows without network traffic.
        picasso.load(exhibitor.getLogo()).networkPolicy(NetworkPolicy.OFFLINE).into(holder.ivLogo, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // On a cache miss or failure, the same address is requested again with Picasso's
                // default network policy. A failure of this second load is ignored, and the view
                // keeps whatever it held.
                Picasso.with(context).load(exhibitor.getLogo()).into(holder.ivLogo, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });

        holder.tvName.setText(exhibitor.getName());
        holder.tvProfile.setText(exhibitor.getProfile());

        // The exhibitor goes into a Bundle under Keys.BUNDLE_EXHIBITOR, and that Bundle goes into
        // the Intent under Keys.EXTRA_BUNDLE, so ChatActivity must read both keys in that order.
        // Exhibitor must be Parcelable for this to work.
        holder.llConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(Keys.BUNDLE_EXHIBITOR, exhibitor);

                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra(Keys.EXTRA_BUNDLE, bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return exhibitors.size();
    }

    /**
     * Caches the row's views so that binding needs no repeated lookups.
     */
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
