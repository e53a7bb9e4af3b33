/*
 * Robolectric tests for the product list, the product detail screen and its share action. Each
 * test gets the bundle a tapped list row sends and starts the detail screen with it. Because the
 * exhibitor loads separately, each test then waits with idleUntil for the exhibitor button, and
 * for the logo where there is one. The share text is checked for a product with every field and
 * for one lacking description, special price and logo. The last test caches two exhibitors online,
 * cuts the network, and checks both the cached exhibitor and that the screen's request-queue
 * threads end when the screen is destroyed.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zenvovio.afmass.activity.ExhibitorActivity;
import com.zenvovio.afmass.activity.ExhibitorsActivity;
import com.zenvovio.afmass.activity.ProductActivity;
import com.zenvovio.afmass.activity.ProductsActivity;
import com.zenvovio.afmass.data.model.Exhibitor;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Products, all or one exhibitor's -> product screen: view exhibitor, share. */
public class ProductsTest extends AppHarness {

    @Test
    public void productRowShowsProductWhoseExhibitorLoadsAndOpensAndShareNamesIt() throws Exception {
        Bundle bundle = tapRow(ProductsActivity.class, null, R.id.rv_products, R.id.ll_products, 0, 3);
        final ProductActivity activity = start(ProductActivity.class, bundle);
        assertEquals("Espresso Blend 1kg", text(activity, R.id.tv_product));
        assertEquals("UGX 45,000", text(activity, R.id.tv_price));
        assertEquals("UGX 40,000", text(activity, R.id.tv_special_price));

        // the exhibitor comes from exhibitorprofile.php; only then is the button shown
        final View view = activity.findViewById(R.id.btn_view_exhibitor);
        final ImageView logo = activity.findViewById(R.id.iv_logo);
        idleUntil(() -> view.getVisibility() == View.VISIBLE && logo.getDrawable() != null);
        view.performClick();
        idle();
        Intent exhibitor = started(activity);
        assertEquals(ExhibitorActivity.class.getName(), exhibitor.getComponent().getClassName());
        // The exhibitor reaches the next screen as a parcelable in the same extra_bundle wrapper
        // the lists use.
        Exhibitor loaded = exhibitor.getBundleExtra("extra_bundle").getParcelable("bundle_exhibitor");
        assertEquals("301", loaded.getId());
        assertEquals("Kampala Roasters Ltd", loaded.getName());

        Intent share = share(activity, () -> select(activity, R.id.act_share));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The share text joins the product line, description and prices with blank lines between
        // them.
        assertEquals("Product Espresso Blend 1kg on exhibition at African Coffee and Food Trade Fair 2018 by Kampala Roasters Ltd"
                        + "\n\nA dark roast of arabica and robusta for espresso.\n\nPrice: UGX 45,000\nSpecial price: UGX 40,000",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exhibitorsProductsListOnlyItsOwnAndShareLeavesOutWhatAProductLacks() throws Exception {
        Bundle exhibitor = tapRow(ExhibitorsActivity.class, null, R.id.rv_exhibitors, R.id.ll_exhibitors, 0, 2);
        ExhibitorActivity screen = start(ExhibitorActivity.class, exhibitor);
        // The exhibitor screen's products button sends the bundle that limits the list to that
        // exhibitor.
        screen.findViewById(R.id.btn_products).performClick();
        idle();
        Bundle sent = started(screen).getBundleExtra("extra_bundle");

        ProductsActivity products = start(ProductsActivity.class, sent);
        final RecyclerView rv = products.findViewById(R.id.rv_products);
        // The test waits until at least two rows arrive, then idles once more so any late extra
        // row would show up and fail the exact count of 2.
        idleUntil(() -> rv.getAdapter().getItemCount() >= 2);
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());

        // P403 of exhibitor 301: no description, no special price, no logo
        Bundle bundle = tapRow(ProductsActivity.class, sent, R.id.rv_products, R.id.ll_products, 1, 2);
        final ProductActivity activity = start(ProductActivity.class, bundle);
        assertEquals("Hand Grinder", text(activity, R.id.tv_product));
        final View view = activity.findViewById(R.id.btn_view_exhibitor);
        // No logo wait here: this product has none, so the drawable would never appear.
        idleUntil(() -> view.getVisibility() == View.VISIBLE);
        Intent share = share(activity, () -> select(activity, R.id.act_share));
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Product Hand Grinder on exhibition at African Coffee and Food Trade Fair 2018 by Kampala Roasters Ltd"));
        assertTrue(text, text.endsWith("\n\nPrice: UGX 120,000"));
        // A missing field drops its whole line; no placeholder text is put in its place.
        assertFalse(text, text.contains("Special price") || text.contains("No description"));
    }

    @Test
    public void offlineProductShowsItsOwnCachedExhibitorAndShareKeepsTheTextWhenTheStoreTakesNoPicture() throws Exception {
        // both products' exhibitors (301, then 302) are fetched online and cached
        Bundle espresso = tapRow(ProductsActivity.class, null, R.id.rv_products, R.id.ll_products, 0, 3);
        Bundle beans = tapRow(ProductsActivity.class, null, R.id.rv_products, R.id.ll_products, 1, 3);
        // The loop leaves online holding the second product's screen, so the share below names
        // that product's exhibitor.
        ProductActivity online = null;
        for (Bundle product : new Bundle[]{espresso, beans}) {
            online = start(ProductActivity.class, product);
            final View view = online.findViewById(R.id.btn_view_exhibitor);
            final ImageView logo = online.findViewById(R.id.iv_logo);
            idleUntil(() -> view.getVisibility() == View.VISIBLE && logo.getDrawable() != null);
        }
        // the media store takes no picture (no stream for its insert): the text is shared alone
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent text = select(online, R.id.act_share);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(" by Mount Elgon Growers"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection, so the espresso screen must take
        // exhibitor 301 from the cache filled above.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The thread count is taken before the offline screen opens, so the count after destroy
        // can show its queue's threads are gone.
        long before = volleyThreads();
        ActivityController<ProductActivity> offline = launch(ProductActivity.class, espresso);
        String shared = select(offline.get(), R.id.act_share).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(" by Kampala Roasters Ltd"));
        // the screen's request queue stops with it
        offline.pause().stop().destroy();
        assertTrue(volleyThreadsAfterStop(before) <= before);
    }
}
