/*
 * Shows a live list of events read from the "b2b" node of Firebase Realtime Database, rotates
 * advert images every five seconds, opens a remote-config URL when an advert is tapped, downloads
 * a program file through DownloadManager and starts an inquiry email. onPostCreate sets things up
 * in a fixed order. setData creates the shared events list and the Firebase handles, setUI binds
 * views and gives that same list to the adapter, setFunctionality starts the timer and click
 * listeners, and setB2BMatching attaches the listener that refills the list. A download that lacks
 * storage permission goes through the runtime permission request and resumes in
 * onRequestPermissionsResult.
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
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Event;
import com.zenvovio.afmass.userinterface.recycleradapter.B2BMatchmakingRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class B2BMatchmakingActivity extends AppCompatActivity
{
    private Toolbar tbB2BMatchmaking;
    private ViewFlipper vfB2BMatching;
    private ImageView ivAdvertUsaid, ivAdvertTih, ivAdvertAfca, ivAdvertUkaid, ivAdvertItc, ivAdvertTaste;
    private RecyclerView rvB2BMatching;
    private Button btnInquire;

    /**
     * The same list instance is handed to the adapter in setUI, so the database listener only has
     * to change its contents and notify the adapter.
     */
    private List<Event> events;
    private FirebaseDatabase database;
    private FirebaseRemoteConfig config;
    private Timer timer;
    // Removed in onDestroy, so the closed screen gets no more updates.
    private ValueEventListener b2bListener;

    /**
     * Tags the storage permission request so onRequestPermissionsResult can recognise it and retry
     * download().
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_matchmaking);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The order matters: setUI passes events to the adapter, so setData must run first, and
        // the listeners and timer need the views bound by setUI. setB2BMatching runs last because
        // its callback notifies the adapter.
        setData();
        setUI();
        setFunctionality();
        setB2BMatching();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the Timer's background thread; otherwise the task would keep posting showNext
        // calls after the screen is gone.
        timer.cancel();
        database.getReference("b2b").removeEventListener(b2bListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_b2b_matchmaking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow enabled in setUI is reported as android.R.id.home and acts like Back.
        // Unhandled items return false so the framework can handle them.
        switch(item.getItemId())
        {
            case R.id.act_download:
                download();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions [], @NonNull int [] grantResults)
    {
        switch(requestCode)
        {
            case REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
                // The array is empty when the request is interrupted. If permission is denied
                // nothing happens, and tapping download again asks once more.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    download();
                }

                break;
        }
    }

    private void setData()
    {
        events = new ArrayList<>();
        database = FirebaseDatabase.getInstance();
        config = FirebaseRemoteConfig.getInstance();
    }

    private void setUI()
    {
        tbB2BMatchmaking = (Toolbar)findViewById(R.id.tb_b2b_matchmaking);
        vfB2BMatching = (ViewFlipper)findViewById(R.id.vf_b2b_matching);
        ivAdvertUsaid = (ImageView)findViewById(R.id.iv_advert_usaid);
        ivAdvertTih = (ImageView)findViewById(R.id.iv_advert_tih);
        ivAdvertAfca = (ImageView)findViewById(R.id.iv_advert_afca);
        ivAdvertUkaid = (ImageView)findViewById(R.id.iv_advert_ukaid);
        ivAdvertItc = (ImageView)findViewById(R.id.iv_advert_itc);
        ivAdvertTaste = (ImageView)findViewById(R.id.iv_advert_taste);
        rvB2BMatching = (RecyclerView)findViewById(R.id.rv_b2b_matching);
        btnInquire = (Button)findViewById(R.id.btn_inquire);

        setSupportActionBar(tbB2BMatchmaking);

        // Not null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Keeps the list from scrolling on its own inside a scrolling parent layout.
        rvB2BMatching.setNestedScrollingEnabled(false);
        rvB2BMatching.setLayoutManager(new LinearLayoutManager(this));
        rvB2BMatching.setAdapter(new B2BMatchmakingRecyclerAdapter(this, events));
    }

    private void setFunctionality()
    {
        // TimerTask runs on the Timer's own thread, and views may only be touched on the main
        // thread, hence the runOnUiThread hop.
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        vfB2BMatching.showNext();
                    }
                });
            }
        };

        timer = new Timer();
        // The first flip comes after 5000 ms, then one every 5000 ms. At a fixed rate, late runs
        // are caught up rather than shifted.
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);

        ivAdvertUsaid.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The URL is read from remote config at tap time, so it is whatever value is
                // active then. connect ignores any failure to open it.
                connect(config.getString("config_url_usaid"));
            }
        });

        ivAdvertTih.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                connect(config.getString("config_url_tih"));
            }
        });

        ivAdvertAfca.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                connect(config.getString("config_url_afca"));
            }
        });

        ivAdvertUkaid.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                connect(config.getString("config_url_ukaid"));
            }
        });

        ivAdvertItc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                connect(config.getString("config_url_itc"));
            }
        });

        ivAdvertTaste.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        btnInquire.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                inquire();
            }
        });
    }

    private void setB2BMatching()
    {
        DatabaseReference reference = database.getReference("b2b");
        // Fires once with the current data and again on every change. The returned listener is
        // kept so onDestroy can remove it.
        b2bListener = reference.addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Clearing first makes each snapshot replace the list instead of appending to it.
                // The early notify lets the adapter see the empty list before it is refilled.
                events.clear();
                rvB2BMatching.getAdapter().notifyDataSetChanged();

                for(DataSnapshot dsEvent : dataSnapshot.getChildren())
                {
                    Event event = dsEvent.getValue(Event.class);
                    // The node key is stored as the event's id because the mapped value does not
                    // include its own key.
                    event.setId(dsEvent.getKey());
                    events.add(event);
                    rvB2BMatching.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });
    }

    private void download()
    {
        // Runtime permission checks apply only from Android 6.0 (M). Older versions grant storage
        // access at install time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                // Stops here; onRequestPermissionsResult calls download() again once the user
                // grants access.
                return;
            }
        }

        // The file address comes from remote config, so it can change without an app update.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getString("config_b2b_matchmaking_program_url")));
        request.setTitle("AFCA B2B Matchmaking Program");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves the file to the public Downloads folder under a fixed name, and media scanning
        // makes it visible to other apps.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AFCA B2B Matchmaking Program");

        DownloadManager manager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

        // getSystemService can return null, and in that case the user is told the download could
        // not be done.
        if(manager != null)
        {
            manager.enqueue(request);
        }
        else
        {
            Toast.makeText(this, R.string.msg_download_could_not_complete, Toast.LENGTH_SHORT).show();
        }
    }

    private void connect(String url)
    {
        // Any failure, such as no app able to open the URL, is caught and ignored, so the tap
        // simply does nothing.
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        catch(Exception exception)
        {

        }
    }

    private void inquire()
    {
        // ACTION_SENDTO with a mailto URI limits the choice to email apps. The address also goes
        // in EXTRA_EMAIL so the app fills in the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", config.getString("config_b2b_matching_inquiry_email"), null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String [] { config.getString("config_b2b_matching_inquiry_email")});
        startActivity(Intent.createChooser(intent, "Mail"));
    }
}
