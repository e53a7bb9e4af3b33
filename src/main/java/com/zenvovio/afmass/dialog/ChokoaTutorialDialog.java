/*
 * Plays a tutorial video in a YouTube player fragment embedded in the dialog's layout. The
 * constructor inflates the layout, finds the fragment through the supplied FragmentManager and
 * starts initialization with a developer key from Firebase Remote Config. This class is its own
 * OnInitializedListener, so the result comes back to the two callbacks below. On success the
 * player is kept in youTubePlayer so onStop and onSaveInstanceState can release it and close the
 * dialog.
 */
package com.zenvovio.afmass.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * shows Tutorial about how to use this feature.
 *
 * WARNING: its important to release player. Also release if rotation occurred.
 */
public class ChokoaTutorialDialog extends AppCompatDialog implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code given to the library's recovery dialog for errors the user can fix.
     */
    private static final int REQUEST_RECOVERY_DIALOG = 1;

    /**
     * The player fragment is looked up through this manager, so it must be the one that holds
     * R.id.ytpf_chokoa_tutorial once the layout is set.
     */
    private FragmentManager fragmentManager;

    private YouTubePlayerFragment ytpfChokoaTutorial;

    private YouTubePlayer youTubePlayer;

    public ChokoaTutorialDialog(@NonNull Context context, FragmentManager fragmentManager) {
        super(context);
        // The dialog's own context wraps the activity in a theme; the recovery dialog needs the
        // activity itself.
        setOwnerActivity((Activity) context);
        setContentView(R.layout.dialog_chokoa_tutorial);
        this.fragmentManager = fragmentManager;

        setData();
        setUI();
        setFunctionality();
    }

    @NonNull
    @Override
    public Bundle onSaveInstanceState() {
        // cancel() dismisses the dialog, which leads to onStop; releasing and nulling the player
        // first makes that call skip a second release.
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }

        youTubePlayer = null;

        cancel();
        return super.onSaveInstanceState();
    }

    @Override
    protected void onStop() {
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }

        youTubePlayer = null;

        cancel();
        super.onStop();
    }

    private void setData() {
    }

    private void setUI() {
        ytpfChokoaTutorial = (YouTubePlayerFragment) fragmentManager.findFragmentById(R.id.ytpf_chokoa_tutorial);
    }

    private void setFunctionality() {
        ytpfChokoaTutorial.initialize(
                FirebaseRemoteConfig.getInstance().getString("config_developer_key_youtube"),
                this
        );
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        player.setFullscreen(true);
        // A restored player keeps its current video, so the video is loaded and styled only on a
        // fresh start.
        if (!wasRestored) {
            player.loadVideo(FirebaseRemoteConfig.getInstance().getString("config_youtube_video_chokoa_tutorial"));
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors get the library's own dialog, shown over the owner activity; any
        // other error shows a long toast with the error's name put into msg_youtube_player_error.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(getOwnerActivity(), REQUEST_RECOVERY_DIALOG).show();
        } else {
            String errorMessage = String.format(
                    getContext().getString(R.string.msg_youtube_player_error),
                    errorReason.toString()
            );
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
