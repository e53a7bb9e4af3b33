/*
 * Shows one card per Menu with its title and reports taps back to the host through the
 * OnItemSelected callback, passing the menu's id rather than its position. The host supplies the
 * list at construction and registers the callback with setOnItemSelected. The callback field is
 * read when the tap happens, not at bind time, so it can be set or replaced after rows are already
 * shown.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Menu;

import java.util.List;

/**
 * Home screen tiles. A tap hands the tile's database key to the OnItemSelected listener.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> {

    /**
     * Receives the id of the tapped menu; it is the only way a tap leaves the adapter.
     */
    public interface OnItemSelected {
        void onItemSelected(String code);
    }

    /**
     * Held by reference, so any change to the list must be followed by the matching notify call.
     */
    private Context context;
    private List<Menu> menus;
    private OnItemSelected onItemSelected;

    public MainRecyclerAdapter(final Context context, final List<Menu> menus) {
        this.context = context;
        this.menus = menus;
    }

    public void setOnItemSelected(final OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    @Override
    public MainRecyclerAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_main, parent, false);
        return new MainRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MainRecyclerAdapter.ViewHolder holder, final int position) {
        final Menu menu = menus.get(position);
        // Only the title is shown; the id is used just by the tap handler below.
        holder.tvTitle.setText(menu.getTitle());

        holder.cvMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps made before a callback is registered, or after it is set back to null, do
                // nothing.
                if (onItemSelected != null) {
                    onItemSelected.onItemSelected(menu.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cvMain;
        private TextView tvTitle;

        public ViewHolder(final View view) {
            super(view);
            cvMain = (CardView) view.findViewById(R.id.cv_main);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
