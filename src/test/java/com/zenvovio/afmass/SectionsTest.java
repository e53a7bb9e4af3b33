/*
 * Tests the sections grid and the behaviour the five list screens share, through Robolectric and
 * helpers inherited from AppHarness. The shared behaviour covered is loading, the offline snackbar
 * with its settings action, falling back to a cached answer when the event service is stopped,
 * stopping the spinner when nothing is cached, emptying a list on an empty refresh answer, freeing
 * request threads when a screen is destroyed, and an offline first load. Some tests stop or
 * replace the service, or clear the network. Each of those puts the service or the saved
 * NetworkInfo back, in a finally block or before the test ends, so later tests start online
 * against the usual service.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvovio.afmass.activity.ExhibitorsActivity;
import com.zenvovio.afmass.activity.ProductsActivity;
import com.zenvovio.afmass.activity.ProgramActivity;
import com.zenvovio.afmass.activity.SectionsActivity;
import com.zenvovio.afmass.activity.SpeakersActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Sections grid; the lists' shared offline path (snackbar with a settings action, refresh when back). */
public class SectionsTest extends AppHarness {

    /** The text view showing exactly this text in the view tree, or null. */
    static TextView find(View view, String text) {
        // Searches depth-first, checking the view itself before its children, and returns the
        // first TextView whose whole text equals the given string. A partial match does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when nothing in the subtree matches, which lets callers assert that a message has
        // gone.
        return null;
    }

    private static RecyclerView grid(Activity activity) {
        // A RecyclerView has child views only for rows it has laid out. Laying it out at a fixed
        // 1080 by 4000 first gives find row views to search.
        return layOut((RecyclerView) activity.findViewById(R.id.rv_sections), 1080, 4000);
    }

    @Test
    public void sectionsLoadIntoTheGrid() throws Exception {
        final SectionsActivity activity = start(SectionsActivity.class, null);
        // The grid fills asynchronously, so the test waits for three rows and then asserts the
        // same count, which is what reports a mismatch.
        idleUntil(() -> grid(activity).getAdapter().getItemCount() == 3);
        RecyclerView rv = grid(activity);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertNotNull(find(rv, "Coffee Shops and Equipment"));
        assertNotNull(find(rv, "Services"));
        // An empty message view after a good load means no error or empty-list text is shown.
        assertEquals("", text(activity, R.id.tv_message));
    }

    @Test
    public void offlineShowsSnackbarWithSettingsAndRefreshOnlineLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so it can be restored further down. Setting null makes
        // getActiveNetworkInfo return null, the offline state this test needs.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        final SectionsActivity activity = start(SectionsActivity.class, null);
        View root = activity.getWindow().getDecorView();
        // The snackbar is looked up by its text across the whole decor view, not inside the grid.
        TextView message = find(root, app.getString(R.string.msg_no_internet));
        assertNotNull("no offline snackbar", message);
        assertEquals(0, grid(activity).getAdapter().getItemCount());
        TextView action = find(root, app.getString(R.string.act_settings));
        action.performClick();
        idle();
        // Clicking the snackbar's action and idling should have started the system settings
        // screen.
        Intent settings = started(activity);
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());

        // a pull to refresh while still offline keeps the one snackbar; once online it loads the grid
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The saved network is back in place, so this refresh can reach the service.
        pullToRefresh(activity, R.id.srl_sections);
        idleUntil(() -> grid(activity).getAdapter().getItemCount() == 3);
        assertEquals(3, grid(activity).getAdapter().getItemCount());
        // The snackbar can outlive the data by a few frames, so its disappearance gets its own
        // wait.
        idleUntil(() -> find(activity.getWindow().getDecorView(), app.getString(R.string.msg_no_internet)) == null);
        assertNull(find(activity.getWindow().getDecorView(), app.getString(R.string.msg_no_internet)));
    }

    /** The shared fallback: when the request fails, each list shows its own cached answer. */
    @Test
    public void failedRequestShowsTheCachedList() throws Exception {
        final SectionsActivity sections = start(SectionsActivity.class, null);
        // This first pass runs online, so each screen it visits leaves an answer to fall back on
        // later.
        idleUntil(() -> grid(sections).getAdapter().getItemCount() == 3);
        Bundle all = tapRow(ProductsActivity.class, null, R.id.rv_products, R.id.ll_products, 0, 3);
        // Row 1 of the exhibitors is exhibitor 302, whose product list has one row. Its Bundle is
        // reused below as the extras that open that exhibitor's products.
        Bundle growers = tapRow(ExhibitorsActivity.class, null, R.id.rv_exhibitors, R.id.ll_exhibitors, 1, 2);
        final RecyclerView own = start(ProductsActivity.class, growers).findViewById(R.id.rv_products);
        idleUntil(() -> own.getAdapter().getItemCount() == 1);
        // then exhibitor 301's two products, fetched after 302's
        Bundle roasters = tapRow(ExhibitorsActivity.class, null, R.id.rv_exhibitors, R.id.ll_exhibitors, 0, 2);
        final RecyclerView other = start(ProductsActivity.class, roasters).findViewById(R.id.rv_products);
        idleUntil(() -> other.getAdapter().getItemCount() == 2);

        // From here requests fail. The finally block restarts the service for the tests that
        // follow.
        stopService();
        try {
            final SectionsActivity again = start(SectionsActivity.class, null);
            idleUntil(() -> grid(again).getAdapter().getItemCount() == 3);
            assertNotNull(find(grid(again), "Ingredients and Inputs"));
            assertEquals("", text(again, R.id.tv_message));

            // exhibitor 302's products come from its own cached list, not from all products or 301's
            final ProductsActivity products = start(ProductsActivity.class, growers);
            final TextView message = products.findViewById(R.id.tv_message);
            final RecyclerView rv = products.findViewById(R.id.rv_products);
            // The test waits for either outcome, rows or a message, so the asserts tell them
            // apart. One row means 302's own cache was used. Three would be all products, and two
            // would be exhibitor 301's.
            idleUntil(() -> rv.getAdapter().getItemCount() > 0 || message.length() > 0);
            assertEquals(1, rv.getAdapter().getItemCount());
            assertEquals("", message.getText().toString());
        } finally {
            startService();
        }
    }

    /** The list screens over the event service: screen, its list, its refresh layout. */
    private static final Object[][] LISTS = {
            {SectionsActivity.class, R.id.rv_sections, R.id.srl_sections},
            {ExhibitorsActivity.class, R.id.rv_exhibitors, R.id.srl_exhibitors},
            {ProductsActivity.class, R.id.rv_products, R.id.srl_products},
            {SpeakersActivity.class, R.id.rv_speakers, R.id.srl_speakers},
            {ProgramActivity.class, R.id.rv_program, R.id.srl_program}};

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> launchList(Object[] list) throws Exception {
        ActivityController<Activity> controller = launch((Class<Activity>) list[0], null);
        final RecyclerView rv = controller.get().findViewById((Integer) list[1]);
        // The loop waits for at least one row, so the screen has loaded an answer before a test
        // changes the service or network.
        idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        return controller;
    }

    private static RecyclerView list(Activity activity, Object[] list) {
        // Gives any screen in LISTS the same fixed layout as grid.
        return layOut((RecyclerView) activity.findViewById((Integer) list[1]), 1080, 4000);
    }

    @Test
    public void failedRequestWithNothingCachedStopsTheSpinner() throws Exception {
        stopService();
        try {
            for (Object[] list : LISTS) {
                // A fresh launch with the service down. The test waits until a message appears,
                // then checks that the spinner has stopped too.
                final Activity activity = launch((Class<Activity>) list[0], null).get();
                final TextView message = activity.findViewById(R.id.tv_message);
                idleUntil(() -> message.length() > 0);
                // The screen class is passed as the assertion message, to name which screen
                // failed.
                assertTrue(list[0].toString(), message.length() > 0);
                assertFalse(list[0].toString(), ((SwipeRefreshLayout) activity.findViewById((Integer) list[2])).isRefreshing());
            }
        } finally {
            startService();
        }
    }

    @Test
    public void emptyAnswerToARefreshEmptiesTheShownList() throws Exception {
        for (Object[] list : LISTS) {
            Activity activity = launchList(list).get();
            // A one-element array, because the anonymous observer can only capture effectively
            // final locals.
            final boolean[] told = new boolean[1];
            // Only onChanged is overridden. A change reported through notifyItemRangeRemoved or
            // the other range callbacks leaves told false, since their defaults do nothing.
            list(activity, list).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    told[0] = true;
                }
            });
            // The replacement service answers "[]", an empty array, to the refresh that follows.
            HttpServer empty = replaceService("[]");
            try {
                final TextView message = activity.findViewById(R.id.tv_message);
                pullToRefresh(activity, (Integer) list[2]);
                idleUntil(() -> message.length() > 0);
                assertEquals(0, list(activity, list).getAdapter().getItemCount());
                // An item count of zero alone is not enough. Without an onChanged notice the
                // RecyclerView can keep drawing the old rows.
                assertTrue(list[0] + ": the list was emptied behind the view's back", told[0]);
            } finally {
                // The empty server is stopped before startService brings back the usual one.
                empty.stop(0);
                startService();
            }
        }
    }

    @Test
    public void refreshesShareOneQueueThatStopsWithTheScreen() throws Exception {
        // Baseline count of request threads, taken before any screen in this test starts.
        long before = volleyThreads();
        for (Object[] list : LISTS) {
            ActivityController<Activity> controller = launchList(list);
            pullToRefresh(controller.get(), (Integer) list[2]);
            // Two pulls in a row. Repeated refreshes must not leave threads running once the
            // screen is gone.
            pullToRefresh(controller.get(), (Integer) list[2]);
            idleUntil(() -> !((SwipeRefreshLayout) controller.get().findViewById((Integer) list[2])).isRefreshing());
            // Runs the screen through the lifecycle in the order Android does, ending in destroy.
            controller.pause().stop().destroy();
            assertTrue(list[0].toString(), volleyThreadsAfterStop(before) <= before);
        }
    }

    @Test
    public void offlineFirstLoadShowsTheListCachedBefore() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Object[] list : LISTS) {
            // The row count loaded online differs per screen. It is the number the offline launch
            // must reproduce.
            int rows = launchList(list).get().<RecyclerView>findViewById((Integer) list[1]).getAdapter().getItemCount();
            android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            try {
                // A new instance of the same screen, whose first load happens with no network.
                Activity offline = launch((Class<Activity>) list[0], null).get();
                assertEquals(list[0].toString(), rows, list(offline, list).getAdapter().getItemCount());
            } finally {
                shadowOf(connectivity).setActiveNetworkInfo(network);
            }
        }
    }
}
