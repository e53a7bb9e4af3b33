/*
 * Lists events as rows with an optional background color, a day, a title and a time range, with no
 * click handling. Views are inflated and looked up once per row in onCreateViewHolder, then
 * onBindViewHolder fills them from the Event at each position.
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
 * Recycler Adapter for the women in coffee list.
 */
public class WomenInCoffeeRecyclerAdapter extends RecyclerView.Adapter<WomenInCoffeeRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Event> events;

    public WomenInCoffeeRecyclerAdapter(final Context context, final List<Event> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_women_in_coffee, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Event event = events.get(position);
        // Zero is never a valid resource id, so an Event with background 0 leaves the view's
        // background untouched instead of passing 0 to getColor, which would throw.
        if (event.getBackground() != 0) {
            holder.ivBackground.setBackgroundColor(ContextCompat.getColor(context, event.getBackground()));
        }
        holder.tvDay.setText(event.getDay());
        holder.tvTitle.setText(event.getTitle());
        // The leading tab indents the range; a start of "14:00" and an end of "15:30" give a tab
        // followed by "14:00 - 15:30", and a null time would make concat throw.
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

        /**
         * Each lookup runs once when a row is created, so rebinding a recycled row costs only the
         * text and color calls.
         */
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
