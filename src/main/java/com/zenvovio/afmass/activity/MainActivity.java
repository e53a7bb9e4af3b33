/*
 * Runs the app's home screen: a profile header, a two-column grid of menu tiles and a rotating
 * strip of sponsor images. onPostCreate builds everything in a fixed order: data holders, then
 * views and the grid adapter, then click handlers, then the live "menu" listener that fills the
 * grid's list. Each onResume refreshes the header from the signed-in user, or tries an SMS scan
 * and an automatic login, and starts a timer that flips the sponsor strip until onPause cancels
 * it. Tile taps are routed by code to launchers that either start an activity carrying the shared
 * data bundle or open a Remote Config URL. Gated features need both a DataManager user and a
 * Firebase user, and otherwise open the login screen with the caller marked in that bundle.
 */
package com.zenvovio.afmass.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.auth.Auth;
import com.zenvovio.afmass.common.Common;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Menu;
import com.zenvovio.afmass.data.model.User;
import com.zenvovio.afmass.data.storage.PreferenceManager;
import com.zenvovio.afmass.dialog.AboutDialog;
import com.zenvovio.afmass.internet.Internet;
import com.zenvovio.afmass.userinterface.GridSpacingItemDecoration;
import com.zenvovio.afmass.userinterface.recycleradapter.MainRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared extras bundle passed under Keys.EXTRA_BUNDLE with every activity launch from this
     * screen; profile, chat and chokoa write Keys.BUNDLE_INTENT into it before opening the login
     * screen.
     */
    private Bundle data;
    private Toolbar tbMain;
    private LinearLayout llProfile;
    private CircleImageView civAvatar;
    private TextView tvName;
    private TextView tvQrCode;
    private TextView tvConference;
    private RecyclerView rvMain;
    private ViewFlipper vfSponsors;
    /**
     * One image per sponsor slide inside vfSponsors; setFunctionality makes each one open its
     * sponsor's page through goTo.
     */
    private ImageView ivAdvertDsm;
    private ImageView ivAdvertAtlas;
    private ImageView ivAdvertCocacola;
    private ImageView ivAdvertBuhler;
    private ImageView ivAdvertBiomerieux;
    private ImageView ivAdvertBasf;
    private ImageView ivAdvertKwal;
    private ImageView ivAdvertPingle;

    /**
     * The exact list instance handed to MainRecyclerAdapter in setUI; setMain clears and refills
     * it in place, so it must never be reassigned or the grid would stop seeing updates.
     */
    private List<Menu> menus;
    /**
     * Created in setData; onResume and the gated launchers read its current user, so setData must
     * run before the first onResume.
     */
    private DataManager manager;
    private FirebaseDatabase database;
    private FirebaseRemoteConfig config;
    /**
     * A new Timer is created on each onResume and cancelled on each onPause, so at most one
     * flipper timer runs while the screen is visible.
     */
    private Timer timer;
    // Removed in onDestroy, so the closed screen follows the menu node no more.
    private ValueEventListener menuListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Only the layout is inflated here; all view lookups and wiring wait for onPostCreate,
        // which runs after onStart and before the first onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Order matters: setUI needs the menus list from setData, and setMain's listener calls
        // rvMain.getAdapter(), which exists only after setUI.
        setData();
        setUI();
        setFunctionality();
        setMain();
        askPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user counts as signed in only when both the local DataManager record and the Firebase
        // session exist; chat, chokoa and profile use the same check.
        if (manager.getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            User user = manager.getCurrentUser();
            tvName.setText(user.getName());
            tvQrCode.setText(user.getChokoaCode());
            Picasso.with(this)
                    .load(user.getAvatar())
                    .placeholder(R.drawable.img_avatar)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .centerCrop()
                    .fit()
                    .into(civAvatar);
            Picasso.with(this).load(user.getAvatar()).centerCrop().fit().into(civAvatar);
        } else {
            // A local record without a Firebase session is cleared here, so the two sources agree
            // again before the login attempts below.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                manager.logOut();
            }
            tvName.setText(R.string.tv_my_profile);
            tvQrCode.setText(R.string.tv_log_in);
            civAvatar.setImageResource(R.drawable.img_avatar);
            // The preference defaults to true and chokoaSmsLogIn always sets it to false, so the
            // inbox scan happens at most once while that value stays false.
            if (PreferenceManager.getBooleanPreference(this, Keys.PREF_SMS_CHOKOA_LOG_IN, true)) {
                chokoaSmsLogIn();
            }
            Auth.autoLogIn(this);
        }
        // TimerTask runs on the timer's background thread, so the flip is posted to the main
        // looper because views may only be touched from the UI thread.
        TimerTask pageSwitcher = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        vfSponsors.showNext();
                    }
                });
            }
        };
        timer = new Timer();
        // The first flip comes 5000 ms after resume and then every 5000 ms, so each sponsor image
        // shows for about five seconds.
        timer.scheduleAtFixedRate(pageSwitcher, 5000, 5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops all pending flips; the next onResume builds a fresh Timer because a
        // cancelled Timer cannot be scheduled again.
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener registered in setMain so the database stops delivering menu
        // updates to this finished screen.
        database.getReference("menu").removeEventListener(menuListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's home button, which setUI turns into a profile icon;
        // returning false for other items lets the framework handle them.
        switch(item.getItemId()) {
            case android.R.id.home:
                profile();
                return true;
            case R.id.act_notifications:
                notifications();
                return true;
            case R.id.act_about:
                about();
                return true;
        }
        return false;
    }

    private void setData() {
        // The XML defaults answer every getString call until a fetched set is activated.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        // Fetches asynchronously with a 600 second cache expiry, so a cached result younger than
        // ten minutes is reused; only a successful fetch is activated, and a failed one leaves
        // earlier values in place.
        FirebaseRemoteConfig.getInstance().fetch(600).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    FirebaseRemoteConfig.getInstance().activateFetched();
                }
            }
        });
        data = new Bundle();
        manager = new DataManager(this);
        database = FirebaseDatabase.getInstance();
        config = FirebaseRemoteConfig.getInstance();
        menus = new ArrayList<>();
    }

    private void setUI() {
        tbMain = findViewById(R.id.tb_main);
        llProfile = findViewById(R.id.ll_profile);
        civAvatar = findViewById(R.id.civ_avatar);
        tvName = findViewById(R.id.tv_name);
        tvQrCode = findViewById(R.id.tv_qr_code);
        tvConference = findViewById(R.id.tv_conference);
        rvMain = findViewById(R.id.rv_main);
        vfSponsors = findViewById(R.id.vf_sponsors);
        ivAdvertDsm = findViewById(R.id.iv_advert_dsm);
        ivAdvertAtlas = findViewById(R.id.iv_advert_atlas);
        ivAdvertCocacola = findViewById(R.id.iv_advert_cocacola);
        ivAdvertBuhler = findViewById(R.id.iv_advert_buhler);
        ivAdvertBiomerieux = findViewById(R.id.iv_advert_biomerieux);
        ivAdvertBasf = findViewById(R.id.iv_advert_basf);
        ivAdvertKwal = findViewById(R.id.iv_advert_kwal);
        ivAdvertPingle = findViewById(R.id.iv_advert_pingle);

        setSupportActionBar(tbMain);
        // The home button is shown with the profile drawable as its indicator and acts as a second
        // entry to profile() alongside llProfile.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_profile);
        // parseColor turns the hex string into an opaque ARGB int used to tint the toolbar's
        // overflow button.
        Common.setOverflowButtonColor(tbMain, Color.parseColor("#EE1B22"));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Network state is checked only once while the screen is built; the conference text does
        // not change if connectivity changes later.
        if (Internet.isNetworkAvailable(this)) {
            tvConference.setText(R.string.tv_conference);
        } else {
            tvConference.setText(R.string.msg_no_internet);
        }
        // With nested scrolling off, the grid does not take part in nested scroll handling, so
        // scrolling is left to its parent view.
        rvMain.setNestedScrollingEnabled(false);
        rvMain.setLayoutManager(new GridLayoutManager(this, 2));
        int spanCount = 2; // 2 columns
        int spacing = 4; // in dp
        boolean includeEdge = true;
        // The 4 dp gap is converted to pixels by dpToPx before use; includeEdge puts the spacing
        // on the outer edges as well as between the two columns.
        rvMain.addItemDecoration(new GridSpacingItemDecoration(spanCount,
                GridSpacingItemDecoration.dpToPx(this, spacing), includeEdge));
        rvMain.setItemAnimator(new DefaultItemAnimator());
        MainRecyclerAdapter adapter = new MainRecyclerAdapter(this, menus);
        adapter.setOnItemSelected(new MainRecyclerAdapter.OnItemSelected() {
            @Override
            public void onItemSelected(String code) {
                // Codes come from the Menu entries loaded in setMain; a code not listed here is
                // ignored, so the tile does nothing when tapped.
                switch (code) {
                    case "001": // register to attend
                        registerToAttend();
                        break;
                    case "002": // sponsor/exhibit
                        sponsorExhibit();
                        break;
                    case "003": // Venue
                        venue();
                        break;
                    case "004": // programme
                        program();
                        break;
                    case "005": // Speakers
                        speakers();
                        break;
                    case "006": // Exhibitors
                        exhibitors();
                        break;
                    case "007": // Gallery
                        gallery();
                        break;
                    case "008": // e-magazine
                        eMagazine();
                        break;
                    case "009": // Connect
                        chat();
                        break;
                    case "010": // Chokoa
                        chokoa();
                        break;
                    case "011": // Related events
                        relatedEvents();
                        break;
                }
            }
        });
        rvMain.setAdapter(adapter);
    }

    private void setFunctionality() {
        llProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profile();
            }
        });
        ivAdvertDsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo("https://www.facebook.com/dsmcompany");
            }
        });
        ivAdvertAtlas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo("https://www.facebook.com/AtlasCopcoEA/?fref=nf");
            }
        });
        ivAdvertCocacola.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo("https://www.facebook.com/cocacola?WT.cl=1&WT.mn=Facebook&WT.pi=Social%20Media%20Click");
            }
        });
        ivAdvertBuhler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo("http://www.buhlergroup.com/global/en/home.htm#");
            }
        });
        ivAdvertBiomerieux.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo("http://www.facebook.com/biomerieux");
            }
        });
        ivAdvertBasf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo("http://www.basf.com");
            }
        });
        ivAdvertKwal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo("http://www.kwal.co.ke");
            }
        });
        ivAdvertPingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo("http://www.plflourmill.com/");
            }
        });
    }

    private void setMain() {
        // addValueEventListener delivers the whole "menu" node once on attach and again after
        // every change, and its return value is kept so onDestroy can remove it.
        menuListener = database.getReference("menu").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is cleared and the adapter notified before rebuilding, so the grid
                // never shows a mix of old and new entries.
                menus.clear();
                rvMain.getAdapter().notifyDataSetChanged();
                // Children are read in the order the snapshot returns them. For example, children
                // "a" with a title and "b" without one give a list holding only "a", with its id
                // set to "a".
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        Menu menu = snapshot.getValue(Menu.class);
                        if (menu != null && menu.getTitle() != null) {
                            menu.setId(snapshot.getKey());
                            menus.add(menu);
                        } else {
                            // Throwing sends entries without a title to the same catch as entries
                            // that fail to map, so both are skipped and the loop moves to the next
                            // child.
                            throw new Exception();
                        }
                    } catch (Exception e) { /* do nothing */ }
                }
                rvMain.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { /* do nothing */ }
        });
    }

    private void goTo(String urlString) {
        // Opens the URI in whatever app handles ACTION_VIEW for it; startActivity throws
        // ActivityNotFoundException if no installed app can.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        startActivity(intent);
    }

    private void askPermissions() {
        // Runtime permission checks exist only from API 23; below that, manifest permissions are
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }
        }
    }

    /**
     * Opens the Exhibitors activity.
     */
    private void exhibitors() {
        Intent intent = new Intent(this, ExhibitorsActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Products activity.
     */
    private void products() {
        Intent intent = new Intent(this, ProductsActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Info Booth activity.
     */
    private void infoBooth() {
        Intent intent = new Intent(this, InfoBoothActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Floor Plan activity.
     */
    private void floorPlan() {
        Intent intent = new Intent(this, FloorPlanActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Profile activity, or the log in screen if the user is not logged in.
     */
    private void profile() {
        // Same two-source sign-in check as onResume; a signed-in user goes straight to
        // ProfileActivity with the shared bundle.
        if (manager.getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra(Keys.EXTRA_BUNDLE, data);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.msg_must_log_in_to_chokoa, Toast.LENGTH_LONG).show();
            // Tells the login screen it was opened from the profile button. The value stays in
            // the shared bundle and goes with every later launch from this screen until chat or
            // chokoa overwrite it.
            data.putInt(Keys.BUNDLE_INTENT, ChokoaLogInActivity.INTENT_PROFILE);
            Intent intent = new Intent(this, ChokoaLogInActivity.class);
            intent.putExtra(Keys.EXTRA_BUNDLE, data);
            startActivity(intent);
        }
    }

    /**
     * Shows a message that no notifications were received.
     */
    private void notifications() {
        Toast.makeText(this, "No notifications received", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the about dialogue.
     */
    private void about() {
        final AboutDialog dialog = new AboutDialog(this);
        dialog.show();
    }

    /**
     * Evaluates the SMS inbox messages from the remote chokoa phone number for a log in.
     */
    private void chokoaSmsLogIn() {
        // Every exception is swallowed here, and the finally block always clears the preference
        // and closes the cursor. So the scan runs once whether it signs in, finds nothing or fails.
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://sms/inbox");
            String[] projection = new String[]{"address", "body", "date"};
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            // Only inbox messages whose address equals the Remote Config number are returned,
            // newest first because of "date desc"; the date column is requested only for that
            // ordering.
            cursor = getContentResolver()
                    .query(uri, projection, "address=?",
                            new String[]{config.getString("config_event_dijito_phone_number")}, "date desc");
            // moveToFirst returns false for an empty result, so no evaluation happens when the
            // number has sent nothing.
            if (cursor != null && cursor.moveToFirst()) {
                int addressIndex = cursor.getColumnIndex("address");
                int bodyIndex = cursor.getColumnIndex("body");
                do {
                    String address = cursor.getString(addressIndex);
                    String body = cursor.getString(bodyIndex);
                    // Messages are checked newest to oldest until the helper returns true. For
                    // example, with three matching messages, a true result on the second means the
                    // oldest is never read.
                    boolean shouldBreak = Common.evaluateChokoaSmsLogIn(this, address, body);
                    if (shouldBreak) break;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) { /* do nothing */ } finally {
            PreferenceManager.setBooleanPreference(this, Keys.PREF_SMS_CHOKOA_LOG_IN, false);
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Opens the registration site.
     */
    private void registerToAttend() {
        // The URL is read from Remote Config at tap time, so it is the activated fetched value if
        // one exists and the XML default otherwise.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(config.getString("config_event_register_to_attend_url")));
        startActivity(intent);
    }

    /**
     * Opens the register to exhibit site.
     */
    private void sponsorExhibit() {
        // Reads its URL from Remote Config at tap time, the same way registerToAttend does, under
        // the exhibit registration key.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(config.getString("config_event_register_to_exhibit_url")));
        startActivity(intent);
    }

    /**
     * Opens the Venue activity.
     */
    private void venue() {
        Intent intent = new Intent(this, VenueActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Program activity.
     */
    private void program() {
        Intent intent = new Intent(this, ProgramActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Speakers activity.
     */
    private void speakers() {
        Intent intent = new Intent(this, SpeakersActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Coming Soon activity for B-to-B Matchmaking.
     */
    @SuppressWarnings("unused")
    private void b2bMatchmaking() {
        // b2bMatchmaking, womenInIndustry, sponsorshipOpportunities and comingSoon all build the
        // same intent, so ComingSoonActivity receives nothing in it that tells these callers
        // apart.
        Intent intent = new Intent(this, ComingSoonActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Coming Soon activity for Women In Industry.
     */
    @SuppressWarnings("unused")
    private void womenInIndustry() {
        Intent intent = new Intent(this, ComingSoonActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Taste of Harvest activity.
     */
    @SuppressWarnings("unused")
    private void tasteOfHarvest() {
        Intent intent = new Intent(this, TasteOfHarvestActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Africa Barista Challenge activity.
     */
    @SuppressWarnings("unused")
    private void africaBaristaChallenge() {
        Intent intent = new Intent(this, AfricaBaristaChallengeActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Coffee Field Visits activity.
     */
    @SuppressWarnings("unused")
    private void coffeeFieldVisit() {
        Intent intent = new Intent(this, CoffeeFieldVisitActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Coming Soon activity for Sponsorship Opportunities.
     */
    @SuppressWarnings("unused")
    private void sponsorshipOpportunities() {
        Intent intent = new Intent(this, ComingSoonActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Gallery activity.
     */
    private void gallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Opens the Coming Soon activity.
     */
    @SuppressWarnings("unused")
    private void comingSoon() {
        Intent intent = new Intent(this, ComingSoonActivity.class);
        intent.putExtra(Keys.EXTRA_BUNDLE, data);
        startActivity(intent);
    }

    /**
     * Checks if the user is logged in and then opens the Connect activity.
     */
    private void chat() {
        // Signed-in users go to ConnectActivity; everyone else gets the login toast and the login
        // screen, marked as coming from Connect.
        if (manager.getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            Intent intent = new Intent(this, ConnectActivity.class);
            intent.putExtra(Keys.EXTRA_BUNDLE, data);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.msg_must_log_in_to_chokoa, Toast.LENGTH_LONG).show();
            // Marks the login as coming from the Connect tile.
            data.putInt(Keys.BUNDLE_INTENT, ChokoaLogInActivity.INTENT_CONNECT);
            Intent intent = new Intent(this, ChokoaLogInActivity.class);
            intent.putExtra(Keys.EXTRA_BUNDLE, data);
            startActivity(intent);
        }
    }

    /**
     * Checks if the user is logged in and then opens the Chokoa activity.
     */
    private void chokoa() {
        // Signed-in users go to ChokoaActivity; otherwise the shared bundle is marked
        // INTENT_CHOKOA before the login screen opens.
        if (manager.getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            Intent intent = new Intent(this, ChokoaActivity.class);
            intent.putExtra(Keys.EXTRA_BUNDLE, data);
            startActivity(intent);
        } else {
            // Marks the login as coming from the Chokoa tile. Unlike profile and chat, this path
            // shows no toast first.
            data.putInt(Keys.BUNDLE_INTENT, ChokoaLogInActivity.INTENT_CHOKOA);
            Intent intent = new Intent(this, ChokoaLogInActivity.class);
            intent.putExtra(Keys.EXTRA_BUNDLE, data);
            startActivity(intent);
        }
    }

    /**
     * Displays the e-magazine.
     */
    private void eMagazine() {
        // The e-magazine link comes from Remote Config at tap time and opens in an external
        // viewer, not inside this app.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(config.getString("config_e_magazine_url")));
        startActivity(intent);
    }

    /**
     * Displays the related events link.
     */
    private void relatedEvents() {
        // Reads the related events link from Remote Config at tap time and opens it with
        // ACTION_VIEW, like the other link tiles.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(config.getString("config_related_event")));
        startActivity(intent);
    }
}
