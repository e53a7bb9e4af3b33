/*
 * Shows the current user's check-in history as a bottom sheet and forwards a tapped person,
 * exhibitor or product to an OnHistorySelected listener. setupDialog builds the sheet, wires a
 * ChokoaHistoryRecyclerAdapter to the shared histories list and subscribes to the user's history
 * node in Firebase Realtime Database. Each database change rebuilds that list in place. onDestroy
 * removes the same subscription. A history with no usable entries, or a read error, dismisses the
 * sheet with a message.
 */
package com.zenvovio.afmass.fragment;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.data.model.History;
import com.zenvovio.afmass.data.model.Person;
import com.zenvovio.afmass.data.model.Product;
import com.zenvovio.afmass.userinterface.recycleradapter.ChokoaHistoryRecyclerAdapter;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ChokoaHistoryFragment extends BottomSheetDialogFragment {
    private View rootView;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place with
     * notifyDataSetChanged and never replaced.
     */
    private List<History> histories;

    private FirebaseDatabase database;

    private RecyclerView rvChokoaHistory;

    private CircularProgressView cpvLoading;

    /**
     * Optional: each adapter callback checks it for null, so taps before setOnHistorySelected do
     * nothing.
     */
    private OnHistorySelected onHistorySelected;

    private DataManager manager;

    // Removed in onDestroy, so a dismissed sheet gets no more updates.
    private ValueEventListener historyListener;

    public ChokoaHistoryFragment() {

    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        //getting layout.
        rootView = View.inflate(getContext(), R.layout.fragment_chokoa_history, null);
        dialog.setContentView(rootView);

        histories = new ArrayList<>();
        database = FirebaseDatabase.getInstance();
        manager = new DataManager(getContext());

        rvChokoaHistory = (RecyclerView) rootView.findViewById(R.id.rv_chokoa_history);
        cpvLoading = (CircularProgressView) rootView.findViewById(R.id.cpv_loading);

        rvChokoaHistory.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter gets the empty list now and sees entries as the database listener adds them.
        ChokoaHistoryRecyclerAdapter adapter = new ChokoaHistoryRecyclerAdapter(getContext(), histories);

        adapter.setOnOptionSelected(
                new ChokoaHistoryRecyclerAdapter.OnOptionSelected() {
                    @Override
                    public void onPersonSelected(Person person) {
                        if (onHistorySelected != null) {
                            onHistorySelected.onPersonSelected(ChokoaHistoryFragment.this, person);
                        }
                    }

                    @Override
                    public void onExhibitorSelected(Exhibitor exhibitor) {
                        if (onHistorySelected != null) {
                            onHistorySelected.onExhibitorSelected(ChokoaHistoryFragment.this, exhibitor);
                        }
                    }

                    @Override
                    public void onProductSelected(Product product) {
                        if (onHistorySelected != null) {
                            onHistorySelected.onProductSelected(ChokoaHistoryFragment.this, product);
                        }
                    }
                }
        );
        rvChokoaHistory.setAdapter(adapter);

        // Reads chokoa/<user id>/history, so getCurrentUser() must not be null here.
        // addValueEventListener keeps listening, so onDataChange runs again on every later change
        // until the sheet is destroyed.
        historyListener = database.getReference("chokoa")
                .child(manager.getCurrentUser().getId())
                .child("history")
                .addValueEventListener(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Each update rebuilds the whole list, so clearing first drops
                                // entries deleted on the server and avoids duplicating the
                                // previous snapshot.
                                histories.clear();
                                rvChokoaHistory.getAdapter().notifyDataSetChanged();
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    try {
                                        History history = snapshot.getValue(History.class);

                                        // Entries that fail to map or lack a title, chokoa code or
                                        // history throw into the empty catch and are skipped; for
                                        // example, 3 children with one missing its title give 2
                                        // rows.
                                        if ((history == null)
                                                || (history.getTitle() == null)
                                                || (history.getChokoaCode() == null)
                                                || (history.getHistory() == null)) {
                                            throw new Exception();
                                        }

                                        // The id comes from the child's key rather than from the
                                        // mapped fields.
                                        history.setId(snapshot.getKey());
                                        histories.add(history);
                                        rvChokoaHistory.getAdapter().notifyDataSetChanged();

                                        // The spinner hides at the first valid entry; if none is
                                        // valid it stays until the dismiss below.
                                        cpvLoading.setVisibility(View.GONE);
                                    } catch (Exception ignored) {
                                    }
                                }

                                // Zero valid children closes the sheet and shows msg_no_history;
                                // this includes a missing node, whose snapshot has no children.
                                if (histories.size() == 0) {
                                    dismiss();
                                    Toast.makeText(getContext(), R.string.msg_no_history, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // getContext() is null once the fragment is detached, so the toast
                                // is skipped then.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();
                                }

                                // dismiss is called only while the sheet is still visible.
                                if (isVisible()) {
                                    dismiss();
                                }
                            }
                        }
                );
    }

    @Override
    public void onDestroy() {
        // Rebuilds the same path as the subscription so removeEventListener detaches
        // historyListener, which again needs getCurrentUser() to return the user.
        database.getReference("chokoa")
                .child(manager.getCurrentUser().getId())
                .child("history")
                .removeEventListener(historyListener);
        super.onDestroy();
    }

    /**
     * Can be set before or after the sheet is shown, since the adapter callbacks read the field
     * only when a row is tapped.
     */
    public void setOnHistorySelected(OnHistorySelected onHistorySelected) {
        this.onHistorySelected = onHistorySelected;
    }

    /**
     * Each callback receives the sheet itself along with the chosen item.
     */
    public interface OnHistorySelected {
        void onPersonSelected(ChokoaHistoryFragment fragment, Person person);

        void onExhibitorSelected(ChokoaHistoryFragment fragment, Exhibitor exhibitor);

        void onProductSelected(ChokoaHistoryFragment fragment, Product product);
    }
}
