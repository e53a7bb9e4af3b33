/*
 * Shows one exhibitor passed in through the launching intent's bundle and offers ways to reach it.
 * onPostCreate runs setData, setUI, setFunctionality and setExhibitor in that order, so the
 * exhibitor and the views exist before listeners or text use them. Each contact button compares
 * one exhibitor field with a placeholder string resource. It either toasts that the detail is
 * missing or hands a Link to connect, which opens a browser, places a call or composes mail.
 * Calling and sharing ask for runtime permissions on Android M and later, and the request codes
 * and the saved phoneNumber let onRequestPermissionsResult repeat the action once it is granted.
 */
package com.zenvovio.afmass.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.data.model.Link;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ExhibitorActivity extends AppCompatActivity
{
    /**
     * Request code.
     */
    private static final int REQUEST_PERMISSIONS_CALL_PHONE = 1;
    /**
     * Distinct from the call-phone code so onRequestPermissionsResult can tell a storage grant,
     * which reruns share, from a phone grant, which reruns call.
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Phone number.
     */
    private String phoneNumber;

    /**
     * Bundle.
     */
    private Bundle data;

    /**
     * Exhibitor, working exhibitor, current exhibitor.
     */
    private Exhibitor exhibitor;

    /**
     * Firebase remote config.
     */
    private FirebaseRemoteConfig config;

    /**
     * Toolbar.
     */
    private Toolbar tbExhibitor;

    /**
     * Text view.
     */
    private TextView tvExhibitor;
    /**
     * Shows the exhibitor name where the logo goes until Picasso loads the image; setExhibitor
     * then clears it.
     */
    private TextView tvExhibitorLogo;
    private TextView tvProfile;

    /**
     * Image view.
     */
    private ImageView ivLogo;

    /**
     * Buttons.
     */
    private Button btnCall;
    private Button btnChat;
    private Button btnEmail;

    /**
     * Views.
     */
    private View btnProducts;
    /**
     * Opens the options dialog built in chokoa.
     */
    private View btnChokoa;
    private View btnWebsite;
    private View btnFacebook;
    private View btnTwitter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only inflates the layout; view lookup and data binding wait for onPostCreate.
        setContentView(R.layout.activity_exhibitor);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // setData must come first because the listeners and setExhibitor read exhibitor and
        // config, and setUI must precede setFunctionality and setExhibitor, which use the views it
        // looks up.
        setData();
        setUI();
        setFunctionality();
        setExhibitor();
    }

    /**
     * Override method for retrieving a menu.
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The inflated menu supplies the act_share item that onOptionsItemSelected turns into
        // share.
        getMenuInflater().inflate(R.menu.menu_exhibitor, menu);
        return true;

    }

    /**
     * Override method for selecting an item from a menu.
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow, enabled in setUI, arrives as android.R.id.home and acts as back;
        // returning false for other items leaves them to the framework.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.act_share:
                share();
                return true;

            default:
                return false;
        }
    }

    /**
     * Callback method for permissions.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each request in this class asks for a single permission, so only the first result is
        // checked; an empty result or a denial does nothing.
        switch (requestCode)
        {
            // The result carries no number, so the call is repeated with the number that call
            // saved before asking.
            case REQUEST_PERMISSIONS_CALL_PHONE:

                // Check whether the permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Granted
                    call(phoneNumber);
                }
                break;

            // Reruns share, which this time finds the permission granted and builds the share
            // intent.
            case REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE:

                // Check whether the permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Granted
                    share();
                }
                break;
        }
    }

    /**
     * Sets the data.
     */
    private void setData()
    {
        // The launching intent must carry a bundle under Keys.EXTRA_BUNDLE holding the exhibitor
        // as a Parcelable; the bundle is kept so the products button can forward it.
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);

        exhibitor = data.getParcelable(Keys.BUNDLE_EXHIBITOR);

        // Remote config supplies the config_event_name value used in the calendar description and
        // the share text.
        config = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Sets the UI.
     */
    private void setUI()
    {
        tbExhibitor = (Toolbar) findViewById(R.id.tb_exhibitor);
        tvExhibitor = (TextView) findViewById(R.id.tv_exhibitor);
        tvExhibitorLogo = (TextView) findViewById(R.id.tv_exhibitor_logo);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvProfile = (TextView) findViewById(R.id.tv_profile);
        btnProducts = findViewById(R.id.btn_products);
        btnChokoa = findViewById(R.id.btn_chokoa);
        btnWebsite = findViewById(R.id.btn_website);
        btnFacebook = findViewById(R.id.btn_facebook);
        btnTwitter = findViewById(R.id.btn_twitter);
        btnCall = (Button) findViewById(R.id.btn_call);
        btnChat = (Button) findViewById(R.id.btn_chat);
        btnEmail = (Button) findViewById(R.id.btn_email);

        setSupportActionBar(tbExhibitor);
        // Shows the up arrow that onOptionsItemSelected maps to back, and hides the default title
        // since setExhibitor writes the name into tvExhibitor.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Sets the functionality.
     */
    private void setFunctionality()
    {
        btnProducts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The exhibitor is put back into the same bundle under the same key before
                // forwarding, so ProductsActivity reads it the way setData does.
                data.putParcelable(Keys.BUNDLE_EXHIBITOR, exhibitor);

                Intent intent = new Intent(ExhibitorActivity.this, ProductsActivity.class);
                intent.putExtra(Keys.EXTRA_BUNDLE, data);
                startActivity(intent);
            }
        });

        btnChokoa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                chokoa();
            }
        });

        btnWebsite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A website equal to the msg_no_website text, ignoring case, counts as absent and
                // gets a toast instead of a browser; the Facebook, Twitter, call and email buttons
                // apply the same test with their own placeholders.
                if (exhibitor.getWebsite().equalsIgnoreCase(getString(R.string.msg_no_website)))
                {
                    Toast.makeText(ExhibitorActivity.this, R.string.msg_exhibitor_website_unavailable, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    connect(new Link(Link.Type.URL, exhibitor.getWebsite()));
                }
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (exhibitor.getFacebook().equalsIgnoreCase(getString(R.string.msg_no_facebook)))
                {
                    Toast.makeText(ExhibitorActivity.this, R.string.msg_exhibitor_facebook_unavailable, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    connect(new Link(Link.Type.URL, exhibitor.getFacebook()));
                }
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (exhibitor.getTwitter().equalsIgnoreCase(getString(R.string.msg_no_twitter)))
                {
                    Toast.makeText(ExhibitorActivity.this, R.string.msg_exhibitor_twitter_unavailable, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    connect(new Link(Link.Type.URL, exhibitor.getTwitter()));
                }
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (exhibitor.getMobile().equalsIgnoreCase(getString(R.string.msg_no_mobile)))
                {
                    Toast.makeText(ExhibitorActivity.this, R.string.msg_exhibitor_call_unavailable, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Phone links go through connect to call, which may first ask for the
                    // CALL_PHONE permission.
                    connect(new Link(Link.Type.PHONE, exhibitor.getMobile()));
                }
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (exhibitor.getEmail().equalsIgnoreCase(getString(R.string.msg_no_email)))
                {
                    Toast.makeText(ExhibitorActivity.this, R.string.msg_exhibitor_email_unavailable, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    connect(new Link(Link.Type.EMAIL, exhibitor.getEmail()));
                }
            }
        });
    }

    /**
     * Sets the exhibitor.
     */
    private void setExhibitor()
    {
        tvExhibitor.setText(exhibitor.getName());

        tvExhibitorLogo.setText(exhibitor.getName());
        // The first load reads only from Picasso's caches (NetworkPolicy.OFFLINE), so a cached
        // logo shows without a network request; on a miss onError retries with the default policy.
        Picasso.with(this)
                .load(exhibitor.getLogo())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(ivLogo, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Clearing the name text leaves only the image once the logo has loaded.
                        tvExhibitorLogo.setText(null);
                    }

                    @Override
                    public void onError()
                    {
                        // Second attempt with the default network policy; if it also fails, the
                        // name stays in place of the logo.
                        Picasso.with(ExhibitorActivity.this)
                                .load(exhibitor.getLogo())
                                .into(ivLogo, new Callback()
                                {
                                    @Override
                                    public void onSuccess()
                                    {
                                        tvExhibitorLogo.setText(null);
                                    }

                                    @Override
                                    public void onError()
                                    {

                                    }
                                });
                    }
                });

        tvProfile.setText(exhibitor.getProfile());
        // Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the profile
        // into link spans, and LinkMovementMethod makes those spans respond to taps.
        Linkify.addLinks(tvProfile, Linkify.ALL);
        tvProfile.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Chokoa.
     */
    private void chokoa()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_title_options);

        // The handler below maps positions 0, 1 and 2 to contact, calendar and share, so the order
        // of arr_exhibitor_options must match those cases.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.arr_exhibitor_options));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        addToContact();
                        break;

                    case 1:
                        addToCalendar();
                        break;

                    case 2:
                        share();
                        break;
                }
                // Dismissed after the chosen action starts; any other position only closes the
                // dialog.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Adds the exhibitor to contact.
     */
    private void addToContact()
    {
        // ACTION_INSERT with the raw-contact type opens a contacts app's new-contact editor
        // prefilled with the extras below.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        // Each field is added only when it differs from its placeholder text, so a missing name,
        // email, phone or profile leaves that editor field blank instead of showing the
        // placeholder.
        if (!exhibitor.getName().equalsIgnoreCase(getString(R.string.msg_no_name)))
        {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, exhibitor.getName());
        }

        if (!exhibitor.getEmail().equalsIgnoreCase(getString(R.string.msg_no_email)))
        {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, exhibitor.getEmail());
            // Email and phone are both tagged as work entries.
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        if (!exhibitor.getMobile().equalsIgnoreCase(getString(R.string.msg_no_mobile)))
        {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, exhibitor.getMobile());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }

        if (!exhibitor.getProfile().equalsIgnoreCase(getString(R.string.msg_no_profile)))
        {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, exhibitor.getProfile());
        }

        startActivity(intent);
    }

    /**
     * Adds the exhibitor to a calendar.
     */
    private void addToCalendar()
    {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // Inserting into CalendarContract.Events opens a calendar app's new-event screen; no begin
        // or end time is put in the extras.
        intent.setData(CalendarContract.Events.CONTENT_URI);

        if (!exhibitor.getName().equalsIgnoreCase(getString(R.string.msg_no_name)))
        {
            // For a name Acme and event name Expo, the title reads "Visit Acme" and the
            // description "Visit Acme from Expo"; with the name placeholder neither extra is set.
            intent.putExtra(CalendarContract.Events.TITLE, "Visit ".concat(exhibitor.getName()));
            intent.putExtra(CalendarContract.Events.DESCRIPTION, "Visit ".concat(exhibitor.getName()).concat(" from ").concat(config.getString("config_event_name")));
        }

        // Marks the visit as busy time in the calendar.
        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        if (!exhibitor.getEmail().equalsIgnoreCase(getString(R.string.msg_no_email)))
        {
            intent.putExtra(Intent.EXTRA_EMAIL, exhibitor.getEmail());
        }

        startActivity(intent);
    }

    /**
     * Connect with an exhibitor.
     *
     * @param link
     */
    private void connect(Link link)
    {
        switch (link.getType())
        {
            case URL:
                // Uri.parse accepts any text, and startActivity throws when no app handles the
                // URI; the catch turns such a link into a no-op instead of a crash, and both
                // branches break so nothing falls into PHONE.
                try
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(link.getLink()));
                    startActivity(browserIntent);
                    break;
                }
                catch (Exception exception)
                {
                    break;
                }

            case PHONE:
                call(link.getLink());
                break;

            case EMAIL:
                // ACTION_SENDTO with a mailto URI limits handlers to mail apps; the address also
                // goes into EXTRA_EMAIL as a String array, the form that extra takes.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", link.getLink(), null));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{link.getLink()});
                startActivity(Intent.createChooser(emailIntent, "Mail " + exhibitor.getName()));
                break;
        }
    }

    /**
     * Share the exhibitor's details.
     */
    private void share()
    {
        // Writing the logo into MediaStore below needs WRITE_EXTERNAL_STORAGE on Android M and
        // later; without it the share waits for the request, whose grant reruns share and whose
        // denial ends it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
        else
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, exhibitor.getName());

            StringBuilder text = new StringBuilder();
            // With only profile and phone present the text reads "Exhibitor: name", a blank line,
            // "Exhibiting at event", a blank line, the profile, a blank line, "Phone: number";
            // email, website, Facebook and Twitter lines would follow on single newlines.
            text.append("Exhibitor: ").append(exhibitor.getName());
            text.append("\n\nExhibiting at ").append(config.getString("config_event_name"));

            if (!exhibitor.getProfile().equalsIgnoreCase(getString(R.string.msg_no_profile)))
            {
                text.append("\n\n").append(exhibitor.getProfile());
            }

            if (!exhibitor.getMobile().equalsIgnoreCase(getString(R.string.msg_no_mobile)))
            {
                text.append("\n\nPhone: ").append(exhibitor.getMobile());
            }

            if (!exhibitor.getEmail().equalsIgnoreCase(getString(R.string.msg_no_email)))
            {
                text.append("\nEmail: ").append(exhibitor.getEmail());
            }

            if (!exhibitor.getWebsite().equalsIgnoreCase(getString(R.string.msg_no_website)))
            {
                text.append("\nWebsite: ").append(exhibitor.getWebsite());
            }

            if (!exhibitor.getFacebook().equalsIgnoreCase(getString(R.string.msg_no_facebook)))
            {
                text.append("\nFacebook: ").append(exhibitor.getFacebook());
            }

            if (!exhibitor.getTwitter().equalsIgnoreCase(getString(R.string.msg_no_twitter)))
            {
                text.append("\nTwitter: ").append(exhibitor.getTwitter());
            }

            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            intent.setType("text/plain");

            // The logo is shared only when the view holds a drawable; the cast expects the
            // bitmap-backed drawable Picasso set, and with no logo loaded only the text is sent.
            if (ivLogo.getDrawable() != null)
            {
                // insertImage gives null when the media store takes no picture; the text goes alone then.
                String logo = MediaStore.Images.Media.insertImage(getContentResolver(), ((BitmapDrawable) ivLogo.getDrawable()).getBitmap(), null, null);
                if (logo != null)
                {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(logo));
                    intent.setType("image/*");
                }
            }

            startActivity(intent);
        }
    }

    /**
     * Calls an exhibitor.
     *
     * @param phoneNumber
     */
    private void call(String phoneNumber)
    {
        // Saved before the permission check so onRequestPermissionsResult can place the same call
        // after the grant.
        this.phoneNumber = phoneNumber;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_CALL_PHONE);
        }
        else
        {
            // ACTION_CALL places the call without a dialer step, which is why CALL_PHONE is
            // requested; the number is appended to "tel:" as given.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:".concat(phoneNumber)));
            startActivity(intent);
        }
    }
}
