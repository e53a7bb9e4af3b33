package com.zenvovio.afmass.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Product activity
 */

public class ProductActivity extends AppCompatActivity {

    /**
     * This is the request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;

    private Toolbar tbProduct;
    private TextView tvProduct, tvDescription;
    private TextView tvProductLogo, tvPrice, tvSpecialPrice;
    private ImageView ivLogo;
    private Button btnViewExhibitor;

    private Bundle data;
    private DataManager manager;
    private Product product;
    /**
     * Stays null until the exhibitor profile is read from the network or from the cache. Share and
     * the exhibitor button both check for it.
     */
    private Exhibitor exhibitor;
    private FirebaseRemoteConfig config;
    // Stopped when the screen is destroyed.
    private RequestQueue queue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //Irrespective of API, configure for AppCompat
        super.onCreate(savedInstanceState);

        //Content view
        setContentView(R.layout.activity_product);
    }

    /**
     * setProduct() fills the views at once from the product in the intent. setProduct(true) then
     * fetches the exhibitor in the background.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        //Super
        super.onPostCreate(savedInstanceState);

        //Get data
        setData();

        //Set UI
        setUI();

        //Set functionality
        setFunctionality();

        //Set product
        setProduct();

        //Update product
        setProduct(true);
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate menu resource file
        getMenuInflater().inflate(R.menu.menu_product, menu);

        //Return true to display menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle action bar item click here. The action bar will
        //automatically handle clicks on the Home/Up button, so long
        //as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.onBackPressed();
                return true;
            }

            case R.id.act_share: {
                share();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Super
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Handle permission request results
        if (requestCode == REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                share();
            }
        }
    }

    /**
     * Setup data
     */
    private void setData() {
        //Get extra bundle
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);

        //Product
        product = data.getParcelable(Keys.BUNDLE_PRODUCT);

        //Manager
        manager = new DataManager(this);

        //Remote config
        config = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Setup user interface
     */
    private void setUI() {
        //Main views
        tbProduct = (Toolbar) findViewById(R.id.tb_product);

        tvProduct = (TextView) findViewById(R.id.tv_product);
        tvProductLogo = (TextView) findViewById(R.id.tv_product_logo);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvSpecialPrice = (TextView) findViewById(R.id.tv_special_price);

        btnViewExhibitor = (Button) findViewById(R.id.btn_view_exhibitor);

        //Toolbar
        setSupportActionBar(tbProduct);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //View
        if (exhibitor == null) {
            // setUI runs before any exhibitor is loaded, so the button always starts hidden. Only
            // a successful network response makes it visible.
            btnViewExhibitor.setVisibility(View.GONE);
        }
    }

    /**
     * Setup functionality
     */
    private void setFunctionality() {
        //Set click listener for btnViewExhibitor
        btnViewExhibitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exhibitor != null) {
                    // The incoming bundle is reused, so ExhibitorActivity gets both the product
                    // and the exhibitor under their bundle keys.
                    data.putParcelable(Keys.BUNDLE_EXHIBITOR, exhibitor);

                    Intent intent = new Intent(ProductActivity.this, ExhibitorActivity.class);
                    intent.putExtra(Keys.EXTRA_BUNDLE, data);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Setup product
     */
    private void setProduct() {
        //Product
        tvProduct.setText(product.getName());
        // The product name stands in as text until a logo loads. Either success callback then
        // clears it.
        tvProductLogo.setText(product.getName());

        //Try cached logo first, then fall back to network
        Picasso.with(this)
                .load(product.getLogo())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(ivLogo, new Callback() {
                    @Override
                    public void onSuccess() {
                        tvProductLogo.setText(null);
                    }

                    @Override
                    public void onError() {
                        // The offline-only load missed the cache, so this tries the network. If
                        // this also fails, the name placeholder stays.
                        Picasso.with(ProductActivity.this)
                                .load(product.getLogo())
                                .into(ivLogo, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        tvProductLogo.setText(null);
                                    }

                                    @Override
                                    public void onError() {}
                                });
                    }
                });

        tvDescription.setText(product.getDescription());
        // Linkify.ALL turns web URLs, email addresses, phone numbers and map addresses into links.
        // The movement method below is what makes them clickable.
        Linkify.addLinks(tvDescription, Linkify.ALL);
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

        tvPrice.setText(product.getPrice());
        tvSpecialPrice.setText(product.getSpecialPrice());
    }

    /**
     * Load exhibitor of the product
     *
     * @param network True to use cached data when the network is unavailable
     */
    private void setProduct(boolean isCacheFirst) {
        // When isCacheFirst is true and there is no connection, the cached response is used and
        // no request is made. Otherwise a POST is always sent.
        queue = Volley.newRequestQueue(this);

        if (isCacheFirst && !Internet.isNetworkAvailable(this)) {
            Cache cache = queue.getCache();
            // A new queue reads its cache in from disk on its own thread; reading it in here first
            // keeps the lookup from missing.
            cache.initialize();

            // Looks up the entry stored under this exhibitor's profile URL. If it is missing or
            // cannot be parsed, execution falls through to the network request.
            Cache.Entry entry = cache.get(StringRequest.Method.POST + "-" + URLs.URL_EXHIBITOR_PROFILE.concat("?exhibitorid=").concat(product.getExhibitorId()));

            if (entry != null) {
                try {
                    // The cached body is decoded as UTF-8 before JSON parsing.
                    String json = new String(entry.data, "UTF-8");

                    JSONObject object = new JSONObject(json);

                    setProduct(object);

                    return;
                } catch (Exception ignore) {}
            }
        }

        // The exhibitor id in the URL keys the cached response to this exhibitor.
        StringRequest request = new StringRequest(URLs.URL_EXHIBITOR_PROFILE.concat("?exhibitorid=").concat(product.getExhibitorId()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    setProduct(object);

                    // The button is shown only here. Loading from the cache sets exhibitor but
                    // leaves the button hidden.
                    btnViewExhibitor.setVisibility(View.VISIBLE);
                } catch (Exception ignore) {}
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored. The exhibitor stays null, and the button stays hidden.
            @Override
            public void onErrorResponse(VolleyError error) {}
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Volley sends getParams as a form body for POST requests. That is why getMethod
                // is overridden below.
                params.put("exhibitorid", product.getExhibitorId());

                return params;
            }

            @Override
            public int getMethod() {
                return Method.POST;
            }
        };

        // This gives a 10000 ms initial timeout and Volley's default single retry, at 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Cache response for offline use
        request.setShouldCache(true);

        queue.add(request);
    }

    /**
     * Setup exhibitor of the product
     *
     * @param object The {@link JSONObject} from which to populate the exhibitor
     */
    private void setProduct(JSONObject object) throws Exception {
        // Any exception from parsing reaches the callers, which ignore it and leave exhibitor
        // unchanged.
        exhibitor = manager.getExhibitor(object);
    }

    /**
     * Share product and exhibitor info
     */
    private void share() {
        // From Android M on, insertImage needs the storage permission granted at runtime. A grant
        // calls share() again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            } else {
                //Build intent to share text / image
                Intent shareIntent = new Intent();

                shareIntent.setAction(Intent.ACTION_SEND);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, product.getName());

                StringBuilder text = new StringBuilder();

                // The exhibitor name is added only once the exhibitor has loaded.
                text.append("Product ").append(product.getName()).append(" on exhibition at ").append(config.getString("config_event_name"));

                if (exhibitor != null) {
                    text.append(" by ").append(exhibitor.getName());
                }

                // getDescription, getPrice and getSpecialPrice must not be null here. Each is
                // compared, ignoring case, with the app's "none" placeholder string and left out
                // when it matches.
                if (!product.getDescription().equalsIgnoreCase(getString(R.string.msg_no_description))) {
                    text.append("\n\n").append(product.getDescription());
                }

                if (!product.getPrice().equalsIgnoreCase(getString(R.string.msg_no_price))) {
                    text.append("\n\nPrice: ").append(product.getPrice());
                }

                if(!product.getSpecialPrice().equalsIgnoreCase(getString(R.string.msg_no_special_price))) {
                    text.append("\nSpecial price: ").append(product.getSpecialPrice());
                }

                shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
                shareIntent.setType("text/plain");

                if (ivLogo.getDrawable() != null) {
                    // insertImage copies the logo bitmap into the shared media store and returns a
                    // content URI string for EXTRA_STREAM, or null when the store takes no picture.
                    String photo = MediaStore.Images.Media.insertImage(getContentResolver(), ((BitmapDrawable) ivLogo.getDrawable()).getBitmap(), null, null);

                    if (photo != null) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photo));
                        shareIntent.setType("image/*");
                    }
                }

                // The intent is started with or without a logo. Without one, or when the store
                // takes none, it shares plain text only.
                startActivity(shareIntent);
            }
        } else {
            //Build intent to share text / image
            Intent shareIntent = new Intent();

            // This is the same intent as the M+ branch, without a runtime permission check.
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, product.getName());

            StringBuilder text = new StringBuilder();

            text.append("Product ").append(product.getName()).append(" on exhibition at ").append(config.getString("config_event_name"));

            if (exhibitor != null) {
                text.append(" by ").append(exhibitor.getName());
            }

            if (!product.getDescription().equalsIgnoreCase(getString(R.string.msg_no_description))) {
                text.append("\n\n").append(product.getDescription());
            }

            if (!product.getPrice().equalsIgnoreCase(getString(R.string.msg_no_price))) {
                text.append("\n\nPrice: ").append(product.getPrice());
            }

            if(!product.getSpecialPrice().equalsIgnoreCase(getString(R.string.msg_no_special_price))) {
                text.append("\nSpecial price: ").append(product.getSpecialPrice());
            }

            shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
            shareIntent.setType("text/plain");

            if (ivLogo.getDrawable() != null) {
                String photo = MediaStore.Images.Media.insertImage(getContentResolver(), ((BitmapDrawable) ivLogo.getDrawable()).getBitmap(), null, null);

                if (photo != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photo));
                    shareIntent.setType("image/*");
                }
            }

            startActivity(shareIntent);
        }
    }
}
