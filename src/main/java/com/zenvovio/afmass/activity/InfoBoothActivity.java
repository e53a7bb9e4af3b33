/*
 * Shows one event's info booth. Event text, the venue map marker, contact targets, Uber drop-off
 * details and the invite message are all read from Firebase Remote Config. onCreate must run
 * setData, setUI and setFunctionality in that order, because each step uses fields the step before
 * assigned. Phone calls and location updates that lack a runtime permission ask for it first, and
 * onRequestPermissionsResult resumes them by request code. The location listener field is shared
 * by loadRideInformation and the lifecycle methods, which remove its updates on pause and stop and
 * request them again on resume.
 */
package com.zenvovio.afmass.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Link;
import com.zenvovio.afmass.data.model.User;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.uber.sdk.android.core.UberSdk;
import com.uber.sdk.android.rides.RequestDeeplinkBehavior;
import com.uber.sdk.android.rides.RideParameters;
import com.uber.sdk.android.rides.RideRequestButton;
import com.uber.sdk.core.auth.Scope;
import com.uber.sdk.rides.client.ServerTokenSession;
import com.uber.sdk.rides.client.SessionConfiguration;

import java.util.Arrays;

/**
 * Implements OnMapReadyCallback so that mapFragment.getMapAsync(this) delivers the map to
 * onMapReady once it is ready.
 */
public class InfoBoothActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request codes that tell onRequestPermissionsResult which dialog answered; they only need to
     * differ from each other.
     */
    private static final int REQUEST_PERMISSIONS_CALL_PHONE = 1;
    private static final int REQUEST_PERMISSIONS_ACCESS_LOCATION = 3;

    private Bundle data;

    private Toolbar tbInfoBooth;
    private SupportMapFragment mapFragment;

    private TextView tvEvent;
    private TextView tvVenue;
    private TextView tvDescription;

    private View btnPhone;
    private View btnEmail;
    private View btnFacebook;
    private View btnTwitter;
    private View btnInstagram;
    private View btnLinkedIn;
    private View btnYouTube;

    private RideRequestButton btnUber;
    private TextView tvUber;
    private View btnSendInvite;

    private DataManager manager;
    private FirebaseRemoteConfig config;
    private User currentUser;

    /**
     * Number of the most recent call attempt, kept so a call refused for lack of CALL_PHONE can be
     * placed after the permission is granted.
     */
    private String phoneNumber;
    /**
     * Assigned in setData so the lifecycle null checks can pass. It is fetched again on each
     * granted loadRideInformation.
     */
    private LocationManager locationManager;
    /**
     * Stays null until location permission is held and loadRideInformation has run, which keeps
     * onResume, onPause and onStop from touching location updates before then.
     */
    private LocationListener listener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_booth);

        // Order matters here: setData assigns config before setUI reads it, and setUI finds the
        // views before setFunctionality attaches listeners to them; swapping them gives a
        // NullPointerException.
        setData();
        setUI();
        setFunctionality();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow, enabled in setUI, acts as back. Any other item returns false and is
            // left to default handling.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the updates that onPause and onStop removed. Location is asked for once, from
        // onCreate, so a refusal is not asked again on every resume.
        if (locationManager != null && listener != null) {
            loadRideInformation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops fixes reaching btnUber while the screen is not in the foreground; onResume
        // requests them again.
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            case REQUEST_PERMISSIONS_CALL_PHONE:
                // grantResults is empty when the dialog is dismissed without an answer, so the
                // length check guards the index.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call(phoneNumber);
                }
                break;
            case REQUEST_PERMISSIONS_ACCESS_LOCATION:
                // Only the first result is checked, which for this request is coarse location, as
                // ordered in loadRideInformation. If coarse is granted and fine denied, loading
                // continues with the network provider.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadRideInformation();
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Reads the venue coordinates as doubles, while uberSetup parses the same keys from
        // strings.
        LatLng venueLocation = new LatLng(config.getDouble("config_event_venue_latitude"), config.getDouble("config_event_venue_longitude"));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(venueLocation);
        markerOptions.title(config.getString("config_event_name"));
        markerOptions.snippet(config.getString("config_event_venue"));

        googleMap.addMarker(markerOptions);
        // Zoom 16 shows the venue at street level; moveCamera jumps without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(venueLocation, 16));
    }

    private void setData() {
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);
        manager = new DataManager(this);
        // The current user is loaded from DataManager, which is built on this activity.
        currentUser = manager.getCurrentUser();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Shared Remote Config instance; this activity only reads values from it.
        config = FirebaseRemoteConfig.getInstance();
    }

    private void setUI() {
        tbInfoBooth = (Toolbar) findViewById(R.id.tb_info_booth);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);

        tvEvent = (TextView) findViewById(R.id.tv_event);
        tvVenue = (TextView) findViewById(R.id.tv_venue);
        tvDescription = (TextView) findViewById(R.id.tv_description);

        btnPhone = findViewById(R.id.btn_phone);
        btnEmail = findViewById(R.id.btn_email);
        btnFacebook = findViewById(R.id.btn_facebook);
        btnTwitter = findViewById(R.id.btn_twitter);
        btnInstagram = findViewById(R.id.btn_instagram);
        btnLinkedIn = findViewById(R.id.btn_linkedin);
        btnYouTube = findViewById(R.id.btn_youtube);

        btnUber = (RideRequestButton) findViewById(R.id.btn_uber);
        tvUber = (TextView) findViewById(R.id.tv_uber);
        btnSendInvite = findViewById(R.id.btn_send_invite);

        setSupportActionBar(tbInfoBooth);
        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tvEvent.setText(config.getString("config_event_name"));
        tvVenue.setText(config.getString("config_event_venue"));
        tvDescription.setText(config.getString("config_event_description"));
    }

    private void setFunctionality() {
        // The map arrives later, in onMapReady, so the marker is not drawn during onCreate.
        mapFragment.getMapAsync(this);

        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds its Link from config when tapped, not when the listener is
                // attached.
                connect(new Link(Link.Type.PHONE, config.getString("config_event_phone")));
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(new Link(Link.Type.EMAIL, config.getString("config_event_email")));
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(new Link(Link.Type.URL, config.getString("config_event_facebook")));
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(new Link(Link.Type.URL, config.getString("config_event_twitter")));
            }
        });

        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(new Link(Link.Type.URL, config.getString("config_event_instagram")));
            }
        });

        btnLinkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(new Link(Link.Type.URL, config.getString("config_event_linkedin")));
            }
        });

        btnYouTube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(new Link(Link.Type.URL, config.getString("config_event_youtube")));
            }
        });

        // Runs after setUI so btnUber exists, and after setData so the Remote Config field is set.
        uberSetup();

        btnSendInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInvite();
            }
        });
    }

    private void connect(Link link) {
        switch (link.getType()) {
            // A phone link goes through call, which may first detour through a permission request.
            case PHONE:
                call(link.getLink());
                break;
            case EMAIL:
                // The address is the scheme-specific part of a mailto URI and is also passed as
                // EXTRA_EMAIL. The chooser is titled, for example, "Mail " followed by the event
                // name.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", link.getLink(), null));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {link.getLink()});
                startActivity(Intent.createChooser(emailIntent, "Mail " + config.getString("config_event_name")));
                break;
            case URL:
                // If no app can open the URI, or it fails to parse, the exception is caught and
                // the tap does nothing.
                try {
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                    urlIntent.setData(Uri.parse(link.getLink()));
                    startActivity(urlIntent);
                } catch (Exception e) {}
                break;
        }
    }

    private void call(String phoneNumber) {
        // Stored before the permission check so onRequestPermissionsResult can retry the same
        // number.
        this.phoneNumber = phoneNumber;

        // Before Android M, permissions are granted at install, so the check is skipped.
        // ACTION_CALL places the call directly instead of opening the dialer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, REQUEST_PERMISSIONS_CALL_PHONE);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }

    private void uberSetup() {

        // This local config shadows the Remote Config field, which is why the reads inside use
        // this.config.
        final SessionConfiguration config = new SessionConfiguration.Builder()
                .setClientId(this.config.getString("config_uber_client_id"))
                .setServerToken(this.config.getString("config_uber_server_token"))
                .setScopes(Arrays.asList(Scope.RIDE_WIDGETS))
                .setEnvironment(SessionConfiguration.Environment.SANDBOX)
                .build();

        // The SDK is initialised before the button's request behaviour and session are built from
        // the same configuration.
        UberSdk.initialize(config);
        btnUber.setRequestBehavior(new RequestDeeplinkBehavior(config));
        // The first parameters carry only the drop-off; the pickup is added once a location is
        // known. Double.parseDouble throws NumberFormatException if either config string is not a
        // number.
        btnUber.setRideParameters(new RideParameters.Builder()
                .setDropoffLocation(
                        Double.parseDouble(this.config.getString("config_event_venue_latitude")),
                        Double.parseDouble(this.config.getString("config_event_venue_longitude")),
                        this.config.getString("config_event_name"),
                        this.config.getString("config_event_venue")
                )
                .build());
        // A server-token session lets the button fetch ride estimates without a user sign-in.
        btnUber.setSession(new ServerTokenSession(config));
        // The first location load, which may also raise the permission dialog.
        loadRideInformation();
    }

    private void loadRideInformation() {
        // Asks only when both fine and coarse location are missing; holding either one is enough
        // to continue into the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both are asked for in one dialog. The answer comes back under
            // REQUEST_PERMISSIONS_ACCESS_LOCATION and re-enters this method.
            requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_ACCESS_LOCATION);
        } else {
            // Each call replaces this field, so the listener of the call before is removed first;
            // onPause and onStop remove the listener from the most recent call.
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }

            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    loadRideInformation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}

                @Override
                public void onProviderEnabled(String provider) {}

                @Override
                public void onProviderDisabled(String provider) {}
            };

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // GPS needs fine location; with coarse location alone the network gives the fix.
            String provider = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Asks for a single fix delivered on the main looper, so the callback may update
            // btnUber directly without switching threads.
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());

            // Shows an estimate at once from the provider's last recorded fix; the single update
            // above replaces the pickup when a fresh fix arrives. With no recorded fix this returns
            // null and the button waits for the update.
            if (locationManager.getLastKnownLocation(provider) != null) {
                loadRideInformation(locationManager.getLastKnownLocation(provider));
            }
        }
    }

    private void loadRideInformation(Location location) {
        // Builds a full new parameter set each time, so the drop-off is repeated;
        // setRideParameters replaces the earlier parameters, including the drop-off-only set from
        // uberSetup. The pickup labels are fixed strings.
        btnUber.setRideParameters(new RideParameters.Builder()
                .setPickupLocation(location.getLatitude(), location.getLongitude(), "My Location", "My current Location")
                .setDropoffLocation(
                        Double.parseDouble(config.getString("config_event_venue_latitude")),
                        Double.parseDouble(config.getString("config_event_venue_longitude")),
                        config.getString("config_event_name"),
                        config.getString("config_event_venue")
                )
                .build());
        // Asks the button to fetch ride information for the parameters just set.
        btnUber.loadRideInformation();
    }

    /**
     * Shares a plain-text invite through ACTION_SEND. With name N, dates S and E and venue V, the
     * text starts "N is happening on S to E in V", followed by the description, a CONTACTS block
     * of seven labelled lines and a closing line.
     */
    private void sendInvite() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, config.getString("config_event_name"));
        sendIntent.putExtra(Intent.EXTRA_TEXT, config.getString("config_event_name")
                + " is happening on " + config.getString("config_event_start_date") + " to " + config.getString("config_event_end_date")
                + " in " + config.getString("config_event_venue") + "\n\n"
                + config.getString("config_event_description") + "\n\n"
                + "CONTACTS\n"
                + "Phone: " + config.getString("config_event_phone") + "\n"
                + "Email: " + config.getString("config_event_email") + "\n"
                + "Facebook: " + config.getString("config_event_facebook") + "\n"
                + "Twitter: " + config.getString("config_event_twitter") + "\n"
                + "Instagram: " + config.getString("config_event_instagram") + "\n"
                + "LinkedIn: " + config.getString("config_event_linkedin") + "\n"
                + "YouTube: " + config.getString("config_event_youtube") + "\n\n"
        + "See you there!");
        // The text/plain type limits the targets to apps that accept plain text.
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
}
