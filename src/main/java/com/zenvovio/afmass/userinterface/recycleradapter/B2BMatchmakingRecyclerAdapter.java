/*
 * Lists Event items as rows with a day heading, title, description and time range. The text pieces
 * come from string resources and are joined with String.concat, so every event field used here
 * must be non-null.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Event;

import java.util.List;

public class B2BMatchmakingRecyclerAdapter extends RecyclerView.Adapter<B2BMatchmakingRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Event> events;

    public B2BMatchmakingRecyclerAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public B2BMatchmakingRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_b2b_matching, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(B2BMatchmakingRecyclerAdapter.ViewHolder holder, int position) {
        Event event = events.get(position);

        // The day view holds the day and the title joined by the chr_space string, so the title
        // appears both here and in tvTitle.
        holder.tvDay.setText(event.getDay().concat(context.getString(R.string.chr_space)).concat(event.getTitle()));
        holder.tvTitle.setText(event.getTitle());
        holder.tvDescription.setText(event.getDescription());

        // Built in this order: chr_tab, start time, chr_space, chr_hyphen, chr_space, end time.
        // For example, "10:00" and "11:30" become those six pieces in that order as one text.
        String time = context.getString(R.string.chr_tab).concat(event.getStartTime()).concat(context.getString(R.string.chr_space)).concat(context.getString(R.string.chr_hyphen)).concat(context.getString(R.string.chr_space)).concat(event.getEndTime());
        holder.tvTime.setText(time);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Holds the four text views, found once when the row is inflated.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDay, tvTitle, tvDescription, tvTime;

        public ViewHolder(View view) {
            super(view);

            tvDay = (TextView) view.findViewById(R.id.tv_day);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvDescription = (TextView) view.findViewById(R.id.tv_description);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
