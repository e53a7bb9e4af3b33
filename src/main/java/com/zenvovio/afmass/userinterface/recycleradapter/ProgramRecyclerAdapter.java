/*
 * Binds each Event to a row showing its day, title and time range, optionally tinting the
 * background image view with a colour resource. A tap opens EventActivity with that event packed
 * in a Bundle under the shared keys. Each row's data is read from the list at bind time and
 * captured by that bind's click listener.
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
import com.zenvovio.afmass.activity.EventActivity;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Event;

import java.util.List;

/**
 * Lists the programme. Tapping a row opens that event's screen.
 */
public class ProgramRecyclerAdapter extends RecyclerView.Adapter<ProgramRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Event> events;

    public ProgramRecyclerAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Event event = events.get(position);
        // The background is a colour resource; 0 means none.
        if (event.getBackground() != 0) {
            // getBackground is a resource id, so ContextCompat.getColor resolves it to an ARGB
            // colour for this context before it reaches setBackgroundColor, which expects a colour
            // value rather than an id.
            holder.ivBackground.setBackgroundColor(ContextCompat.getColor(context, event.getBackground()));
        }
        holder.tvDay.setText(event.getDay());
        holder.tvTitle.setText(event.getTitle());
        // The time line is a tab, then the start and end joined by a dash: a start of 09:00 and an
        // end of 10:30 give a tab followed by 09:00 - 10:30. String.concat throws on a null
        // argument, so both times must be set.
        holder.tvTime.setText("\t".concat(event.getStartTime()).concat(" - ").concat(event.getEndTime()));

        // The whole row layout is the tap target.
        holder.llProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EventActivity reads the event under "bundle_event" inside "extra_bundle".
                Bundle bundle = new Bundle();
                bundle.putParcelable(Keys.BUNDLE_EVENT, event);

                Intent intent = new Intent(context, EventActivity.class);
                intent.putExtra(Keys.EXTRA_BUNDLE, bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llProgram;
        private ImageView ivBackground;
        private TextView tvDay, tvTitle, tvTime;

        public ViewHolder(View view) {
            super(view);
            llProgram = (LinearLayout) view.findViewById(R.id.ll_program);
            ivBackground = (ImageView) view.findViewById(R.id.iv_background);
            tvDay = (TextView) view.findViewById(R.id.tv_day);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
