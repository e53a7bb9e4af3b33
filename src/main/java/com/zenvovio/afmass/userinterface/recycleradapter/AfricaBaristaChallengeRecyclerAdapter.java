/*
 * Shows a list of Event items as program rows, each with an optional background image, the day,
 * the title, and a start and end time. The list given to the constructor is kept by reference, not
 * copied, so changes to it appear once RecyclerView is notified. Each holder looks up its views
 * once, and every bind only fills them.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Event;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AfricaBaristaChallengeRecyclerAdapter extends RecyclerView.Adapter<AfricaBaristaChallengeRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Event> events;

    public AfricaBaristaChallengeRecyclerAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public AfricaBaristaChallengeRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_africa_barista_challenge, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AfricaBaristaChallengeRecyclerAdapter.ViewHolder holder, int position) {
        Event event = events.get(position);

        // getBackground is loaded as a drawable resource id, where 0 means no background and skips
        // the load, since Picasso rejects a zero resource id.
        if(event.getBackground() != 0) {
            Picasso.with(context).load(event.getBackground()).into(holder.ivBackground);
        }

        holder.tvDay.setText(event.getDay());
        holder.tvTitle.setText(event.getTitle());
        // Each time gets a leading tab and a word, so start "09:00" shows as tab + "From 09:00".
        // String.concat throws on a null argument, so both times must be set.
        holder.tvStartTime.setText("\tFrom ".concat(event.getStartTime()));
        holder.tvEndTime.setText("\tTo ".concat(event.getEndTime()));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llProgram;
        private ImageView ivBackground;
        private TextView tvDay, tvTitle, tvStartTime, tvEndTime;

        public ViewHolder(View view) {
            super(view);

            // Views are looked up once per inflated row and reused on every later bind of that
            // holder.
            llProgram = (LinearLayout) view.findViewById(R.id.ll_program);
            ivBackground = (ImageView) view.findViewById(R.id.iv_background);
            tvDay = (TextView) view.findViewById(R.id.tv_day);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
            tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        }
    }
}
