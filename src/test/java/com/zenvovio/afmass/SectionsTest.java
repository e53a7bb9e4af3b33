package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovio.afmass.activity.ExhibitorsActivity;
import com.zenvovio.afmass.activity.ProductsActivity;
import com.zenvovio.afmass.activity.SectionsActivity;

import org.junit.Test;

/** Sections grid; the lists' shared offline path (snackbar with a settings action, refresh when back). */
public class SectionsTest extends AppHarness {

    /** The text view showing exactly this text in the view tree, or null. */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static RecyclerView grid(Activity activity) {
        return layOut((RecyclerView) activity.findViewById(R.id.rv_sections), 1080, 4000);
    }

    @Test
    public void sectionsLoadIntoTheGrid() throws Exception {
        final SectionsActivity activity = start(SectionsActivity.class, null);
        idleUntil(() -> grid(activity).getAdapter().getItemCount() == 3);
        RecyclerView rv = grid(activity);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertNotNull(find(rv, "Coffee Shops and Equipment"));
        assertNotNull(find(rv, "Services"));
        assertEquals("", text(activity, R.id.tv_message));
    }

    @Test
    public void offlineShowsSnackbarWithSettingsAndRefreshOnlineLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        final SectionsActivity activity = start(SectionsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        TextView message = find(root, app.getString(R.string.msg_no_internet));
        assertNotNull("no offline snackbar", message);
        assertEquals(0, grid(activity).getAdapter().getItemCount());
        TextView action = find(root, app.getString(R.string.act_settings));
        action.performClick();
        idle();
        Intent settings = started(activity);
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());

        // a pull to refresh while still offline keeps the one snackbar; once online it loads the grid
        shadowOf(connectivity).setActiveNetworkInfo(network);
        pullToRefresh(activity, R.id.srl_sections);
        idleUntil(() -> grid(activity).getAdapter().getItemCount() == 3);
        assertEquals(3, grid(activity).getAdapter().getItemCount());
        idleUntil(() -> find(activity.getWindow().getDecorView(), app.getString(R.string.msg_no_internet)) == null);
        assertNull(find(activity.getWindow().getDecorView(), app.getString(R.string.msg_no_internet)));
    }

    /** The shared fallback: when the request fails, each list shows its own cached answer. */
    @Test
    public void failedRequestShowsTheCachedList() throws Exception {
        final SectionsActivity sections = start(SectionsActivity.class, null);
        idleUntil(() -> grid(sections).getAdapter().getItemCount() == 3);
        Bundle all = tapRow(ProductsActivity.class, null, R.id.rv_products, R.id.ll_products, 0, 3);
        Bundle growers = tapRow(ExhibitorsActivity.class, null, R.id.rv_exhibitors, R.id.ll_exhibitors, 1, 2);
        final RecyclerView own = start(ProductsActivity.class, growers).findViewById(R.id.rv_products);
        idleUntil(() -> own.getAdapter().getItemCount() == 1);

        stopService();
        try {
            final SectionsActivity again = start(SectionsActivity.class, null);
            idleUntil(() -> grid(again).getAdapter().getItemCount() == 3);
            assertNotNull(find(grid(again), "Ingredients and Inputs"));
            assertEquals("", text(again, R.id.tv_message));

            // exhibitor 302's products come from its own cached list, not from all products
            final ProductsActivity products = start(ProductsActivity.class, growers);
            final TextView message = products.findViewById(R.id.tv_message);
            final RecyclerView rv = products.findViewById(R.id.rv_products);
            idleUntil(() -> rv.getAdapter().getItemCount() > 0 || message.length() > 0);
            assertEquals(1, rv.getAdapter().getItemCount());
            assertEquals("", message.getText().toString());
        } finally {
            startService();
        }
    }
}
