/*
 * Lists events as rows with a colored background, a day, a title and a time range.
 * onCreateViewHolder inflates a row and keeps its views, and onBindViewHolder fills them from the
 * Event at each position.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Event;

import java.util.List;

/**
 * Recycler Adapter for the taste of harvest list.
 */
public class TasteOfHarvestRecyclerAdapter extends RecyclerView.Adapter<TasteOfHarvestRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Event> events;

    public TasteOfHarvestRecyclerAdapter(final Context context, final List<Event> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_taste_of_harvest, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Event event = events.get(position);
        // getBackground holds a color resource id; zero is never a valid id and marks "no color",
        // so the color lookup is skipped for it.
        if (event.getBackground() != 0) {
            // ContextCompat.getColor resolves the id to an ARGB value through the context's
            // resources.
            holder.ivBackground.setBackgroundColor(ContextCompat.getColor(context, event.getBackground()));
        }
        holder.tvDay.setText(event.getDay());
        holder.tvTitle.setText(event.getTitle());
        // Start and end times must be non-null, since String.concat throws on a null argument; for
        // "09:00" and "10:30" the text becomes a tab followed by "09:00 - 10:30".
        holder.tvTime.setText("\t".concat(event.getStartTime()).concat(" - ")
                .concat(event.getEndTime()));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llProgram;
        private ImageView ivBackground;
        private TextView tvDay;
        private TextView tvTitle;
        private TextView tvTime;

        public ViewHolder(final View view) {
            super(view);
            llProgram = (LinearLayout) view.findViewById(R.id.ll_program);
            ivBackground = (ImageView) view.findViewById(R.id.iv_background);
            tvDay = (TextView) view.findViewById(R.id.tv_day);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
