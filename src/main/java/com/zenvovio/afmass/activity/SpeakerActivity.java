/*
 * Shows one speaker that arrives through the starting intent's bundle: the avatar, name, company,
 * designation, a linkified HTML biography and four social-link buttons. onPostCreate reads the
 * Speaker, looks up the views, wires the buttons and then fills the views, so the Speaker is set
 * before any listener or view reads it. The share menu item builds a plain-text send intent. When
 * the avatar is showing, share saves it to the media store and attaches it as an image. On Android
 * M and later, share first asks for permission to write to storage and runs again from
 * onRequestPermissionsResult once that is granted.
 */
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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Link;
import com.zenvovio.afmass.data.model.Speaker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class SpeakerActivity extends AppCompatActivity {

    /**
     * The request code that onRequestPermissionsResult matches in order to resume share after the
     * storage permission prompt.
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;

    private Toolbar tbSpeaker;
    private TextView tvSpeaker;
    private TextView tvSpeakerAvatar;
    private ImageView ivAvatar;
    private View vName;
    private TextView tvName;
    private TextView tvCompany;
    private TextView tvDesignation;
    private TextView tvBiography;
    private ImageButton btnFacebook;
    private ImageButton btnTwitter;
    private ImageButton btnInstagram;
    private ImageButton btnLinkedIn;

    private Bundle data;
    /**
     * Read once in setData from the intent bundle; every later method and listener reads its
     * fields.
     */
    private Speaker speaker;

    private DataManager manager;

    private RequestQueue queue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // setData must run first because the click listeners and setSpeaker read the Speaker.
        // setUI must run before setFunctionality and setSpeaker, which use the views it looks up.
        setData();
        setUI();
        setFunctionality();
        setSpeaker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_speaker, menu);
        // Returning true shows the inflated menu, which holds the share action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.act_share:
                share();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
                // Shares only when the one requested permission was granted. A denial, or a
                // cancelled prompt that can give an empty array, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                }
        }
    }

    private void setData() {
        // Expects the starting intent to carry a bundle under Keys.EXTRA_BUNDLE, with the Speaker
        // under Keys.BUNDLE_SPEAKER. Without the bundle, the next line fails on null.
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);

        speaker = data.getParcelable(Keys.BUNDLE_SPEAKER);

        manager = new DataManager(this);
    }

    private void setUI() {
        tbSpeaker = findViewById(R.id.tb_speaker);
        tvSpeaker = findViewById(R.id.tv_speaker);
        tvSpeakerAvatar = findViewById(R.id.tv_speaker_avatar);
        ivAvatar = findViewById(R.id.iv_avatar);
        vName = findViewById(R.id.v_name);
        tvName = findViewById(R.id.tv_name);
        tvCompany = findViewById(R.id.tv_company);
        tvDesignation = findViewById(R.id.tv_designation);
        tvBiography = findViewById(R.id.tv_biography);
        btnFacebook = findViewById(R.id.btn_facebook);
        btnTwitter = findViewById(R.id.btn_twitter);
        btnInstagram = findViewById(R.id.btn_instagram);
        btnLinkedIn = findViewById(R.id.btn_linkedin);

        setSupportActionBar(tbSpeaker);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setFunctionality() {

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DataManager stores a placeholder text for a missing link, so that text counts as
                // missing. Any other link goes to connect, which drops any launch failure.
                if (speaker.getFacebook().equals(getString(R.string.msg_no_facebook))) {
                    Toast.makeText(SpeakerActivity.this, R.string.msg_speaker_facebook_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    connect(new Link(Link.Type.URL, speaker.getFacebook()));
                }
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same placeholder check as Facebook, this time against the Twitter
                // placeholder string.
                if (speaker.getTwitter().equals(getString(R.string.msg_no_twitter))) {
                    Toast.makeText(SpeakerActivity.this, R.string.msg_speaker_twitter_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    connect(new Link(Link.Type.URL, speaker.getTwitter()));
                }
            }
        });

        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speaker.getInstagram().equals(getString(R.string.msg_no_instagram))) {
                    Toast.makeText(SpeakerActivity.this, R.string.msg_speaker_instagram_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    connect(new Link(Link.Type.URL, speaker.getInstagram()));
                }
            }
        });

        btnLinkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speaker.getLinkedIn().equals(getString(R.string.msg_no_linked_in))) {
                    Toast.makeText(SpeakerActivity.this, R.string.msg_speaker_linkedin_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    connect(new Link(Link.Type.URL, speaker.getLinkedIn()));
                }
            }
        });
    }

    private void setSpeaker() {
        // tvSpeakerAvatar shows the name until an image loads; a null name shows
        // R.string.misc_empty instead.
        tvSpeakerAvatar.setText(speaker.getName() == null ? getString(R.string.misc_empty) : speaker.getName());
        // With no avatar URL, nothing is loaded and the name text stays.
        if (speaker.getAvatar() != null) {
            // Try the offline cache first, then fall back to the network
            Picasso.with(this).load(speaker.getAvatar()).networkPolicy(NetworkPolicy.OFFLINE).centerCrop().fit().into(ivAvatar, new Callback() {
                @Override
                public void onSuccess() {
                    // Clears the name text once the picture is in place.
                    tvSpeakerAvatar.setText(null);
                }

                @Override
                public void onError() {
                    // On a cache miss or a failed cache read, the image is loaded again, this time
                    // with the network allowed.
                    Picasso.with(SpeakerActivity.this).load(speaker.getAvatar()).centerCrop().fit().into(ivAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            tvSpeakerAvatar.setText(null);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            });
        }

        tvName.setText(speaker.getName());
        tvCompany.setText(speaker.getCompany());
        tvDesignation.setText(speaker.getDesignation());
        // The biography is HTML. Linkify then adds links for web, email, phone and map text, and
        // LinkMovementMethod makes every link span respond to taps.
        tvBiography.setText(Html.fromHtml(speaker.getBiography()));
        Linkify.addLinks(tvBiography, Linkify.ALL);
        tvBiography.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void share() {
        // Below M the permission is granted at install, so only M and later ask for it at run
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                // Stops here; onRequestPermissionsResult calls share again if the user allows the
                // permission.
                return;
            }
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The subject is Speaker alone, or Speaker followed by the name, for example Speaker Ada.
        intent.putExtra(Intent.EXTRA_SUBJECT, speaker.getName() == null ? "Speaker" : "Speaker ".concat(speaker.getName()));
        // Example: name Ada, designation CTO and biography Hi give Speaker Ada, CTO, then a blank
        // line, then Hi. Each null part is left out, and the biography goes in as its raw HTML.
        StringBuilder shareText = new StringBuilder("Speaker");
        if (speaker.getName() != null) {
            shareText.append(" ").append(speaker.getName());
        }
        if (speaker.getDesignation() != null) {
            shareText.append(", ").append(speaker.getDesignation());
        }
        if (speaker.getBiography() != null) {
            shareText.append("\n\n").append(speaker.getBiography());
        }
        intent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
        intent.setType("text/plain");
        // Only an avatar already drawn in ivAvatar is attached, and its drawable is taken to be a
        // BitmapDrawable.
        if (ivAvatar.getDrawable() != null) {
            // insertImage gives null when the media store takes no picture; the text goes alone then.
            String avatar = MediaStore.Images.Media.insertImage(getContentResolver(), ((BitmapDrawable) ivAvatar.getDrawable()).getBitmap(), null, null);
            if (avatar != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(avatar));
                intent.setType("image/*");
            }
        }
        startActivity(intent);
    }

    /**
     * Opens a link. A URL goes out as a view intent, and any failure to launch it, such as no app
     * to handle it, is dropped. An EMAIL link goes out as a mailto send through a chooser titled
     * Mail, with no catch.
     */
    private void connect(Link link) {

        switch (link.getType()) {

            case URL:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link.getLink()));
                    startActivity(intent);
                } catch (Exception ignored) {

                }
                break;

            case EMAIL:
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", link.getLink(), null));
                // The address is placed both in the mailto URI and in EXTRA_EMAIL.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{link.getLink()});
                startActivity(Intent.createChooser(intent, "Mail"));
                break;
        }
    }
}
