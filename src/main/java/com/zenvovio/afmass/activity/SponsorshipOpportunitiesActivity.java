/*
 * Shows sponsorship opportunities: a flipper of sponsor adverts that advances every five seconds,
 * a platinum text, and a list of gold sponsorships kept live from the "sponsorships" database
 * node. It also has actions to open sponsor links, email an inquiry and download a summary
 * document. onPostCreate runs setData, setUI, setFunctionality and setSponsorshipOpportunities in
 * that order, because each step uses fields the one before it fills: first the list and Firebase
 * handles, then the views and adapter, then the timer, click listeners and database listener. Link
 * targets, the email address and the document URL all come from Remote Config strings read when
 * the user acts. onDestroy undoes the timer and the database listener set up here.
 */
package com.zenvovio.afmass.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Sponsorship;
import com.zenvovio.afmass.userinterface.recycleradapter.SponsorshipOpportunitiesRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SponsorshipOpportunitiesActivity extends AppCompatActivity {

    /**
     * Sent with the storage permission request so onRequestPermissionsResult can recognise this
     * request and resume the download on a grant.
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;

    private Toolbar tbSponsorshipOpportunities;
    private ViewFlipper vfSponsors;
    private ImageView ivAdvertUtz;
    private ImageView ivAdvertUtb;
    private ImageView ivAdvertUcda;
    private ImageView ivAdvertSuca;
    private ImageView ivAdvertMarco;
    private ImageView ivAdvertFairtrade;
    private ImageView ivAdvertEtg;
    private TextView tvPlatinumSponsorship;
    private RecyclerView rvSponsorshipOpportunities;
    private Button btnInquire;

    /**
     * Rows for the gold list; this instance is handed to the adapter in setUI and refilled in
     * place by the database listener, so reassigning it after setUI would leave the adapter with a
     * list that no longer receives updates.
     */
    private List<Sponsorship> sponsorships;

    private FirebaseDatabase database;
    private FirebaseRemoteConfig config;
    /**
     * Runs the advert rotation on its own background thread; it is created in setFunctionality and
     * cancelled in onDestroy.
     */
    private Timer timer;
    // Removed in onDestroy, so the closed screen gets no more updates.
    private ValueEventListener sponsorshipsListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsorship_opportunities);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setData();
        setUI();
        setFunctionality();
        setSponsorshipOpportunities();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further flip tasks, which would otherwise keep posting showNext to a
        // destroyed screen; both the timer and the listener are set in onPostCreate, so this
        // relies on that having run.
        timer.cancel();
        database.getReference("sponsorships").removeEventListener(sponsorshipsListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sponsorship_opportunities, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, the download action starts the download flow, and any other item returns
        // false so it is left unhandled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.act_download:
                download();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the download's request code is handled; a grant repeats download(), which now
        // passes its permission check, while a denial or an empty result from a cancelled dialog
        // does nothing.
        if (requestCode == REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                download();
            }
        }
    }

    private void setData() {
        // Created before setUI because the adapter is built over this list.
        sponsorships = new ArrayList<>();

        database = FirebaseDatabase.getInstance();
        config = FirebaseRemoteConfig.getInstance();
    }

    private void setUI() {
        tbSponsorshipOpportunities = (Toolbar) findViewById(R.id.tb_sponsorship_opportunities);
        vfSponsors = (ViewFlipper) findViewById(R.id.vf_sponsors);
        ivAdvertUtz = (ImageView) findViewById(R.id.iv_advert_utz);
        ivAdvertUtb = (ImageView) findViewById(R.id.iv_advert_utb);
        ivAdvertUcda = (ImageView) findViewById(R.id.iv_advert_ucda);
        ivAdvertSuca = (ImageView) findViewById(R.id.iv_advert_suca);
        ivAdvertMarco = (ImageView) findViewById(R.id.iv_advert_marco);
        ivAdvertFairtrade = (ImageView) findViewById(R.id.iv_advert_fairtrade);
        ivAdvertEtg = (ImageView) findViewById(R.id.iv_advert_etg);
        tvPlatinumSponsorship = (TextView) findViewById(R.id.tv_platinum_sponsorship);
        rvSponsorshipOpportunities = (RecyclerView) findViewById(R.id.rv_sponsorship_opportunities);
        btnInquire = (Button) findViewById(R.id.btn_inquire);

        setSupportActionBar(tbSponsorshipOpportunities);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Stops the list from taking part in nested scrolling with its parent.
        rvSponsorshipOpportunities.setNestedScrollingEnabled(false);
        rvSponsorshipOpportunities.setLayoutManager(new LinearLayoutManager(this));
        rvSponsorshipOpportunities.setAdapter(new SponsorshipOpportunitiesRecyclerAdapter(this, sponsorships));
    }

    private void setFunctionality() {
        // The task fires on the timer's own thread, but views may only be changed on the main
        // thread, so showNext is posted through runOnUiThread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vfSponsors.showNext();
                    }
                });
            }
        };

        timer = new Timer();
        // The first flip comes after 5000 ms and then one every 5000 ms; showNext wraps from the
        // last advert back to the first.
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);

        // Each advert opens the link stored under its own Remote Config key; the value is read on
        // each tap, not when the listener is set.
        ivAdvertUtz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_url_utz"));
            }
        });

        ivAdvertUtb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_url_utb"));
            }
        });

        ivAdvertUcda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_url_ucda"));
            }
        });

        ivAdvertSuca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_url_suca"));
            }
        });

        ivAdvertMarco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_url_marco"));
            }
        });

        ivAdvertFairtrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_url_fairtrade"));
            }
        });

        ivAdvertEtg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_url_etg"));
            }
        });

        btnInquire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inquire();
            }
        });
    }

    private void setSponsorshipOpportunities() {
        // The listener fires once with the current "sponsorships" node and again on every change
        // below it; the returned listener is stored so onDestroy can remove it.
        sponsorshipsListener = database.getReference("sponsorships").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The "platinum" child is read as a plain string for the heading text.
                tvPlatinumSponsorship.setText(snapshot.child("platinum").getValue(String.class));

                DataSnapshot goldSponsorship = snapshot.child("gold");
                // Emptying the list and telling the adapter before refilling makes each update
                // replace the rows rather than append to the old ones.
                sponsorships.clear();
                rvSponsorshipOpportunities.getAdapter().notifyDataSetChanged();

                // Each child of "gold" becomes one row, in the order the snapshot gives them; for
                // example, two children keyed a and b give two rows whose ids are a and b.
                for (DataSnapshot sponsorshipSnapshot : goldSponsorship.getChildren()) {
                    Sponsorship sponsorship = sponsorshipSnapshot.getValue(Sponsorship.class);
                    // The child's key is stored as the id so each row keeps its database key.
                    sponsorship.setId(sponsorshipSnapshot.getKey());
                    sponsorships.add(sponsorship);

                    rvSponsorshipOpportunities.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void download() {
        // Below Android M, storage permission is granted at install, so the runtime check and
        // request apply only from M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The download stops here and is restarted from onRequestPermissionsResult if the
                // user grants access.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                return;
            }
        }

        // The source URL comes from Remote Config; the file saved in the public Downloads folder
        // gets the same name as the notification title.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getString("config_sponsorship_opportunities_documentation_url")));
        request.setTitle("Sponsorship Opportunities – Summary");
        request.allowScanningByMediaScanner();
        // Keeps a progress notification shown while the download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Sponsorship Opportunities – Summary");

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // If the download service cannot be obtained, a short toast tells the user instead of
        // nothing happening.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        } else {
            Toast.makeText(this, R.string.msg_download_could_not_complete, Toast.LENGTH_SHORT).show();
        }
    }

    private void connect(String url) {
        // Any exception from starting the viewer, such as no app able to open the URL, is caught
        // and ignored, so the tap does nothing.
        try {
            Intent connect = new Intent(Intent.ACTION_VIEW);
            connect.setData(Uri.parse(url));
            startActivity(connect);
        } catch (Exception e) {

        }
    }

    private void inquire() {
        Intent inquire = new Intent(Intent.ACTION_SENDTO);
        // The address goes both into the mailto URI and into EXTRA_EMAIL, so mail apps that read
        // either one get the recipient; the chooser titled "Mail" lets the user pick the app.
        Uri uri = Uri.fromParts("mailto", config.getString("config_sponsorship_opportunities_inquiry_email"), null);
        inquire.setData(uri);
        inquire.putExtra(Intent.EXTRA_EMAIL, new String[]{config.getString("config_sponsorship_opportunities_inquiry_email")});
        startActivity(Intent.createChooser(inquire, "Mail"));
    }
}
