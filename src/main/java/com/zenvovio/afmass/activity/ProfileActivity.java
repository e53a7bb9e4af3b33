/*
 * Shows the signed-in user's profile, read once from DataManager. It displays the name, email,
 * chokoa code, role, a text avatar of initials, and a picture that Picasso loads into a circular
 * view. The toolbar offers up navigation and a log-out action that calls DataManager.logOut and
 * closes the screen.
 */
package com.zenvovio.afmass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.common.Common;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.model.User;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity
        extends AppCompatActivity
{
    /**
     * Read once in setData; setUI calls its getters without a null check, so a current user must
     * exist when this screen opens.
     */
    private User currentUser;
    private DataManager manager;

    private Toolbar tbProfile;
    private TextView tvAvatar;
    private CircleImageView civAvatar;
    private TextView tvName;
    private TextView tvEmail;
    private TextView tvChokoaCode;
    private TextView tvRole;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // setData must run before setUI, which reads currentUser.
        setData();
        setUI();
        setFunctionality();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // Returning true makes the inflated menu, with its log-out item, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.act_log_out:
                logOut();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    private void setData()
    {
        manager = new DataManager(this);
        currentUser = manager.getCurrentUser();
    }

    private void setUI()
    {
        tbProfile = (Toolbar)findViewById(R.id.tb_profile);
        tvAvatar = (TextView)findViewById(R.id.tv_avatar);
        civAvatar = (CircleImageView)findViewById(R.id.civ_avatar);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvEmail = (TextView)findViewById(R.id.tv_email);
        tvChokoaCode = (TextView)findViewById(R.id.tv_chokoa_code);
        tvRole = (TextView)findViewById(R.id.tv_role);

        setSupportActionBar(tbProfile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Initials built from the user's name by Common.toInitials, shown as a text avatar in
        // tvAvatar.
        String avatar = Common.toInitials(currentUser.getName());
        tvAvatar.setText(avatar);
        tvName.setText(currentUser.getName());
        tvEmail.setText(currentUser.getEmail());
        tvChokoaCode.setText(currentUser.getChokoaCode());
        tvRole.setText(currentUser.getRole());

        // This first load may only read from Picasso's caches and never goes to the network.
        Picasso.with(this)
                .load(currentUser.getAvatar())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .centerCrop()
                .fit()
                .into(civAvatar);

        // The second load for the same view uses the default policy, which may fetch over the
        // network.
        Picasso.with(this).load(currentUser.getAvatar()).centerCrop().fit().into(civAvatar);
    }

    private void setFunctionality()
    {
    }

    private void logOut()
    {
        // DataManager.logOut runs before finish closes the screen.
        manager.logOut();
        finish();
    }
}
