/*
 * Lists sponsorship opportunities as rows that show a name and an amount, with no click handling.
 * RecyclerView asks getItemCount for the size, onCreateViewHolder inflates a row and keeps its two
 * text views, and onBindViewHolder copies the Sponsorship at that position into them.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Sponsorship;

import java.util.List;

/**
 * Recycler Adapter for the sponsorship opportunities list.
 */
public class SponsorshipOpportunitiesRecyclerAdapter extends RecyclerView.Adapter<SponsorshipOpportunitiesRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Sponsorship> sponsorships;

    public SponsorshipOpportunitiesRecyclerAdapter(final Context context, final List<Sponsorship> sponsorships) {
        this.context = context;
        this.sponsorships = sponsorships;
    }

    @Override
    public SponsorshipOpportunitiesRecyclerAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.recycler_adapter_sponsorship_opportunities, parent, false);
        return new SponsorshipOpportunitiesRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SponsorshipOpportunitiesRecyclerAdapter.ViewHolder holder, final int position) {
        // RecyclerView passes positions below getItemCount, so this lookup stays in range as long
        // as the list is not changed without notifying the adapter.
        final Sponsorship sponsorship = sponsorships.get(position);
        holder.tvName.setText(sponsorship.getName());
        holder.tvAmount.setText(sponsorship.getAmount());
    }

    @Override
    public int getItemCount() {
        return sponsorships.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvAmount;

        /**
         * Views are looked up once per row here, so binding, which runs again on every scroll,
         * only sets text.
         */
        public ViewHolder(final View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvAmount = (TextView) view.findViewById(R.id.tv_amount);
        }
    }
}
