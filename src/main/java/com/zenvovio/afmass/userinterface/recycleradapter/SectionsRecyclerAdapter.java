/*
 * Binds each Section to a grid cell with its drawable logo and title. The adapter sets no click
 * listeners, so the cells only display. Rows are read from the caller's list by position, and the
 * item count is that list's size.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Section;

import java.util.List;

/**
 * Grid of event sections, each with its bundled logo and title.
 */
public class SectionsRecyclerAdapter extends RecyclerView.Adapter<SectionsRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Section> sections;

    public SectionsRecyclerAdapter(Context context, List<Section> sections) {
        this.context = context;
        this.sections = sections;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself; parent is
        // passed only so the layout's params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_sections, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind sets both views, so a recycled cell never keeps the previous section's logo or
        // title.
        Section section = sections.get(position);
        // The logo is a drawable resource id that DataManager picks by section id.
        holder.ivLogo.setImageResource(section.getLogo());
        holder.tvTitle.setText(section.getTitle());
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivLogo;
        private TextView tvTitle;

        public ViewHolder(View view) {
            super(view);
            ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
