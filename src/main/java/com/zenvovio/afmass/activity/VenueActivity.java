/*
 * Shows venue details from Remote Config: name, description and directions as text, a map marker
 * at the configured coordinates, an embedded YouTube video, links to the event's social pages, a
 * plain-text share of event details and a downloadable venue document. The activity itself is the
 * callback for both the YouTube fragment and the map fragment. setUI starts the player
 * initialisation and setFunctionality asks for the map; the results arrive in
 * onInitializationSuccess or onInitializationFailure and in onMapReady. setData must run first
 * since every later step reads config. The player is kept in a field so onStop and
 * onSaveInstanceState can release it.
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
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class VenueActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener, OnMapReadyCallback {

    /**
     * The download asks for storage under this code, so a grant resumes it.
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE_DOWNLOAD = 2;
    /**
     * Sent with the YouTube error dialog as its request code when initialisation fails with a
     * recoverable error.
     */
    private static final int REQUEST_RECOVERY_DIALOG = 1;

    private Toolbar tbVenue;
    private TextView tvName;
    private TextView tvAbout;
    private TextView tvGettingThere;
    private SupportMapFragment mapFragment;
    /**
     * Null until initialisation succeeds, hence the null checks before each release.
     */
    private YouTubePlayer youTubePlayer;
    private ImageButton btnFacebook;
    private ImageButton btnTwitter;
    private ImageButton btnYoutube;
    private ImageButton btnShare;

    private FirebaseRemoteConfig config;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setData();
        setUI();
        setFunctionality();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_venue, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
    protected void onSaveInstanceState(Bundle outState) {
        // The player is released before state is saved as well as in onStop, so either path frees
        // it.
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }

        super.onStop();
    }

    /**
     * When restored is true the player has brought back its earlier state, so the video is cued
     * only on a fresh start; cueing loads the video without playing it.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
        this.youTubePlayer = youTubePlayer;

        if (!restored) {
            youTubePlayer.cueVideo(FirebaseRemoteConfig.getInstance().getString("config_venue_about_video"));
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    /**
     * A recoverable error shows the service's own dialog for fixing it; any other error is
     * formatted into a string resource and shown as a long toast.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, REQUEST_RECOVERY_DIALOG).show();
        } else {
            String error = String.format(getString(R.string.msg_youtube_player_error), errorReason.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Coordinates are read as doubles from Remote Config; the camera moves straight to them at
     * zoom 11 without animation, and the marker's snippet is the venue name.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng position = new LatLng(config.getDouble("config_venue_latitude"), config.getDouble("config_venue_longitude"));

        MarkerOptions marker = new MarkerOptions();
        marker.position(position);
        marker.title(getString(R.string.msg_conference_and_exhibition_venue));
        marker.snippet(config.getString("config_venue_name"));
        googleMap.addMarker(marker);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 11));
    }

    /**
     * Only the download request code is handled; on a grant download() runs again and now passes
     * its permission check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE_DOWNLOAD:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    download();
                }
                break;
        }
    }

    private void setData() {
        config = FirebaseRemoteConfig.getInstance();
    }

    private void setUI() {
        tbVenue = (Toolbar) findViewById(R.id.tb_venue);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAbout = (TextView) findViewById(R.id.tv_about);
        tvGettingThere = (TextView) findViewById(R.id.tv_getting_there);
        // The map is found in the support fragment manager and the YouTube player in the framework
        // fragment manager, each matching its fragment class; initialize takes the developer key
        // from Remote Config and reports back to this activity.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
        ((YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.ytpf_venue)).initialize(config.getString("config_developer_key_youtube"), this);
        btnFacebook = (ImageButton) findViewById(R.id.btn_facebook);
        btnTwitter = (ImageButton) findViewById(R.id.btn_twitter);
        btnYoutube = (ImageButton) findViewById(R.id.btn_youtube);
        btnShare = (ImageButton) findViewById(R.id.btn_share);

        setSupportActionBar(tbVenue);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tvName.setText(config.getString("config_venue_name"));
        tvAbout.setText(config.getString("config_venue_about"));
        tvGettingThere.setText(config.getString("config_venue_getting_there"));
    }

    private void setFunctionality() {
        // The map is delivered to onMapReady once ready, which reads the config set in setData.
        mapFragment.getMapAsync(this);

        // The social buttons open the event's pages from Remote Config keys read on each tap.
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_event_facebook"));
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_event_twitter"));
            }
        });

        btnYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(config.getString("config_event_youtube"));
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    private void download() {
        // Before Android M, storage permission comes with the install, so only M and later check
        // and request it at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The download stops here; onRequestPermissionsResult restarts it under this code
                // once access is granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE_DOWNLOAD);
                return;
            }
        }

        // The venue name from config serves both as the notification title and as the file name in
        // the public Downloads folder.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getString("config_venue_documentation_url")));
        request.setTitle(config.getString("config_venue_name"));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, config.getString("config_venue_name"));

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Without a download service the user gets a short toast instead.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        } else {
            Toast.makeText(this, R.string.msg_download_could_not_complete, Toast.LENGTH_SHORT).show();
        }
    }

    private void connect(String url) {
        Intent connect = new Intent(Intent.ACTION_VIEW);
        connect.setData(Uri.parse(url));
        startActivity(connect);
    }

    private void share() {
        // Every part of the text comes from Remote Config; for example, name X, dates D1 and D2
        // and venue V give the first line "X is happening on D1 to D2 in V", followed by a
        // contacts block and a closing line.
        String subject = config.getString("config_event_name");
        String content = config.getString("config_event_name")
                + " is happening on " + config.getString("config_event_start_date")
                + " to " + config.getString("config_event_end_date")
                + " in " + config.getString("config_event_venue")
                + "\n\n"
                + "CONTACTS"
                + "\nWebsite: " + config.getString("config_event_url")
                + "\nPhone: " + config.getString("config_event_phone")
                + "\nEmail: " + config.getString("config_event_email")
                + "\nFacebook: " + config.getString("config_event_facebook")
                + "\nTwitter: " + config.getString("config_event_twitter")
                + "\nYouTube: " + config.getString("config_event_youtube")
                + "\n\n"
                + "See you there!";

        // The plain-text intent is started directly rather than through a chooser.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, content);
        share.setType("text/plain");
        startActivity(share);
    }
}
