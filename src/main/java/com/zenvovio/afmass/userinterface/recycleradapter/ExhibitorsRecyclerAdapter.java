/*
 * Shows a list of exhibitors, each row with a logo, name and profile, and opens ExhibitorActivity
 * for the exhibitor that is tapped. The adapter keeps the list it is given, not a copy, so its row
 * count follows that list, and the owner must notify the adapter after changing it. Each bind
 * loads the logo with Picasso, fills the texts and sets the row's click handler.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.activity.ExhibitorActivity;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists exhibitors. Tapping a row opens that exhibitor's screen.
 */
public class ExhibitorsRecyclerAdapter extends RecyclerView.Adapter<ExhibitorsRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Exhibitor> exhibitors;

    public ExhibitorsRecyclerAdapter(Context context, List<Exhibitor> exhibitors) {
        this.context = context;
        this.exhibitors = exhibitors;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps its layout params and
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_exhibitors, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Exhibitor exhibitor = exhibitors.get(position);

        // The logo is tried from Picasso's cache first, then over the network.
        Picasso.with(context).load(exhibitor.getLogo()).networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.ivLogo, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // Reached on a cache miss or error: the same address is loaded again with the
                // default policy, which may go to the network.
                Picasso.with(context).load(exhibitor.getLogo()).into(holder.ivLogo);
            }
        });

        holder.tvName.setText(exhibitor.getName());
        holder.tvProfile.setText(exhibitor.getProfile());

        // The handler is set on every bind, so a recycled row opens the exhibitor it now shows,
        // not the one it showed before.
        holder.llExhibitors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ExhibitorActivity reads the exhibitor under "bundle_exhibitor" inside
                // "extra_bundle".
                Bundle bundle = new Bundle();
                bundle.putParcelable(Keys.BUNDLE_EXHIBITOR, exhibitor);

                Intent intent = new Intent(context, ExhibitorActivity.class);
                intent.putExtra(Keys.EXTRA_BUNDLE, bundle);
                // Started from the given context with no new-task flag, so that context needs to
                // be an activity.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so the count follows any changes made by its
        // owner.
        return exhibitors.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llExhibitors;
        private ImageView ivLogo;
        private TextView tvName, tvProfile;

        /**
         * Views are looked up once for each row view here, so binding only sets data.
         */
        public ViewHolder(View view) {
            super(view);
            llExhibitors = (LinearLayout) view.findViewById(R.id.ll_exhibitors);
            ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvProfile = (TextView) view.findViewById(R.id.tv_profile);
        }
    }
}
