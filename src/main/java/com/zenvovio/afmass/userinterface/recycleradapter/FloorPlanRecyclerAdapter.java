/*
 * Shows each booth of the floor plan as a row of its number and name. The booths list is kept as
 * given, so the rows follow it once the adapter is notified of changes. Rows have no click
 * handling.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Booth;

import java.util.List;

/**
 * Lists the booths of the floor plan: number and exhibitor name.
 */
public class FloorPlanRecyclerAdapter extends RecyclerView.Adapter<FloorPlanRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Booth> booths;

    public FloorPlanRecyclerAdapter(Context context, List<Booth> booths) {
        this.context = context;
        this.booths = booths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_floor_plan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null number or name leaves its text view empty, because TextView shows null as no
        // text.
        Booth booth = booths.get(position);
        holder.tvNumber.setText(booth.getNumber());
        holder.tvName.setText(booth.getName());
    }

    @Override
    public int getItemCount() {
        return booths.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNumber, tvName;

        /**
         * Both text views are found once for each row view and reused on every bind.
         */
        public ViewHolder(View view) {
            super(view);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
