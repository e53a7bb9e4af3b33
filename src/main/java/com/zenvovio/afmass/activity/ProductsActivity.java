/*
 * Shows a list of products, either for one exhibitor passed in the launching intent or for the
 * whole event when no exhibitor is passed. onPostCreate reads the intent, binds the views and
 * starts the first load, and a swipe refresh starts another. Each load posts to the server through
 * one Volley queue with response caching on, parses the returned JSON array into the products list
 * and redraws the recycler. When the device is offline at start, or the request fails, the cached
 * response for the same URL is parsed instead. A persistent snackbar reports lost connectivity and
 * links to system settings.
 */
package com.zenvovio.afmass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.data.model.Product;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.internet.URLs;
import com.zenvovio.afmass.userinterface.recycleradapter.ProductsRecyclerAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ProductsActivity
        extends AppCompatActivity
{
    /**
     * Extras bundle of the launching intent; setData reads from it directly, so the activity must
     * be started with Keys.EXTRA_BUNDLE set.
     */
    private Bundle data;
    private DataManager manager;
    private RequestQueue queue;
    /**
     * The list handed to the adapter in setUI; the parser mutates it and then calls
     * notifyDataSetChanged.
     */
    private List<Product> products;
    /**
     * Null means all products of the event; otherwise its id picks the URL, the cache key and the
     * exhibitorid parameter.
     */
    private Exhibitor exhibitor;

    private Toolbar tbProducts;
    private SwipeRefreshLayout srlProducts;
    private RecyclerView rvProducts;
    private TextView tvMessage;
    /**
     * Kept so that a second offline notice is not stacked on one already showing, and so that the
     * next online load can dismiss it.
     */
    private Snackbar snackbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Order matters: setUI needs the list made in setData for its adapter, and the first load
        // needs the views.
        setData();
        setUI();
        setFunctionality();
        setProducts(true, true);
    }

    @Override
    protected void onDestroy()
    {
        queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in setUI acts like the back button; any other item is reported
            // as unhandled.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    private void setData()
    {
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);
        manager = new DataManager(this);
        products = new ArrayList<>();
        exhibitor = data.getParcelable(Keys.BUNDLE_EXHIBITOR);
    }

    private void setUI()
    {
        tbProducts = (Toolbar)findViewById(R.id.tb_products);
        srlProducts = (SwipeRefreshLayout)findViewById(R.id.srl_products);
        rvProducts = (RecyclerView)findViewById(R.id.rv_products);
        tvMessage = (TextView)findViewById(R.id.tv_message);

        setSupportActionBar(tbProducts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        srlProducts.setColorSchemeResources(
                R.color.color_exhibitors,
                R.color.color_products,
                R.color.color_speakers,
                R.color.color_chokoa,
                R.color.color_program);

        rvProducts.setLayoutManager(new LinearLayoutManager(this));
        rvProducts.setAdapter(new ProductsRecyclerAdapter(this, products));
    }

    private void setFunctionality()
    {
        srlProducts.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A manual refresh skips the cache-first path, so when offline it goes straight to
                // the no-internet snackbar.
                setProducts(false, true);
            }
        });
    }

    private void setProducts
            (
                    final boolean useCache,
                    final boolean clearDataSet
            )
    {
        // One queue serves every load and refresh; it is stopped in onDestroy.
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        // Cache first only on the opening load and only when offline; a hit ends the call, while a
        // miss falls through to the offline branch below.
        if (useCache && !Internet.isNetworkAvailable(this) && getProductsFromCache(queue, clearDataSet))
            return;

        if (Internet.isNetworkAvailable(this))
        {
            connectedOrIsConnecting();
            srlProducts.setRefreshing(true);

            // The exhibitor id in the URL keys the cached response to that exhibitor's list.
            final String URL = exhibitor == null ? URLs.URL_ALL_PRODUCTS : URLs.URL_PRODUCTS.concat("?exhibitorid=").concat(exhibitor.getId());

            StringRequest request = new StringRequest(URL, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // Volley delivers results on the main thread, so the list and views can be
                    // changed here directly.
                    setProducts(response, clearDataSet);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On failure an earlier cached response is shown instead; the no-products
                    // message appears only when there is none.
                    if (!getProductsFromCache(queue, clearDataSet))
                    {
                        tvMessage.setText(R.string.msg_no_products);
                        srlProducts.setRefreshing(false);
                    }
                }
            })
            {
                @Override
                public int getMethod()
                {
                    // Forces POST, so the form parameters from getParams are sent in the request
                    // body.
                    return Method.POST;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("eventid",
                            FirebaseRemoteConfig.getInstance().getString("config_event_id"));

                    if (exhibitor != null)
                        params.put("exhibitorid", exhibitor.getId());
                    return params;
                }
            };

            // 10 s initial timeout and Volley's default single retry: 10 s, then 20 s.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Storing the response is what lets getProductsFromCache find it later.
            request.setShouldCache(true);
            queue.add(request);
        }
        else
            disconnected();
    }

    private void setProducts(String response, boolean clearDataSet)
    {
        try
        {
            // A body that is not a JSON array throws here, before the list is touched, so the old
            // items stay and the no-products message shows.
            JSONArray jsonArray = new JSONArray(response);
            // Clearing comes before the emptiness check, so an empty array [] empties the list and
            // then shows the message.
            if (clearDataSet)
            {
                products.clear();
                rvProducts.getAdapter().notifyDataSetChanged();
            }

            if (jsonArray.length() <= 0)
                throw new Exception();

            for (int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    // A malformed element is skipped by the inner catch while the rest still load;
                    // an array of three with one bad object adds two products.
                    products.add(manager.getProduct(jsonArray.getJSONObject(i)));
                    rvProducts.getAdapter().notifyDataSetChanged();
                    srlProducts.setRefreshing(false);
                }
                catch (Exception e)
                {
                }
            }

            // Counts the whole list, so the message shows only when the list ends up with nothing
            // in it.
            if (products.size() == 0)
                throw new Exception();

            tvMessage.setText(R.string.misc_empty);
        }
        catch (Exception e)
        {
            tvMessage.setText(R.string.msg_no_products);
        }
        finally
        {
            // Runs on every path, so the spinner is off once parsing ends.
            srlProducts.setRefreshing(false);
        }
    }

    private boolean getProductsFromCache
            (
                    RequestQueue queue,
                    boolean clearDataSet
            )
    {
        if (queue == null)
            return false;

        try
        {
            // A new queue reads its cache in from disk on its own thread; reading it in here first
            // keeps the lookup from missing.
            queue.getCache().initialize();
            // The key is the POST method number, a dash and the URL. It must match the URL built
            // in setProducts, because changing one without the other makes every lookup miss.
            Cache.Entry cache = queue.getCache().get(StringRequest.Method.POST + "-" + (exhibitor == null ? URLs.URL_ALL_PRODUCTS : URLs.URL_PRODUCTS.concat("?exhibitorid=").concat(exhibitor.getId())));

            if (cache != null)
            {
                setProducts(new String(cache.data, "UTF-8"), clearDataSet);
                // True means a cached entry was found and parsed, even if it held no usable
                // products.
                return true;
            }
        }
        catch (Exception e)
        {
        }

        // Any exception while reading the cache counts as a miss.
        return false;
    }

    private void connectedOrIsConnecting()
    {
        if (snackbar != null && snackbar.isShownOrQueued())
            snackbar.dismiss();
    }

    private void disconnected()
    {
        // Returns early if a notice is already showing, so repeated offline refreshes do not stack
        // notices.
        if (snackbar != null && snackbar.isShownOrQueued())
            return;

        // LENGTH_INDEFINITE keeps the snackbar up until the next online load dismisses it.
        snackbar = Snackbar.make(rvProducts, R.string.msg_no_internet, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.act_settings, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        snackbar.show();
        srlProducts.setRefreshing(false);
        // Clears the message, so any list already loaded stays on screen without error text.
        tvMessage.setText(R.string.misc_empty);
    }
}
