// Stand-in for the YouTube Android Player API's YouTubePlayerFragment (a framework Fragment).
// There is no YouTube service here: initialize(key, listener) reports success on the main thread
// with a player that shows the id of the video it loads or cues in a dark placeholder area.
// Written from the app's callers (ChokoaLogInActivity, ChokoaTutorialDialog).
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String STATE_VIDEO = "youtube_player_video";

    private TextView placeholder;
    private String videoId;
    private boolean restored;
    private String state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_VIDEO) != null) {
            videoId = savedInstanceState.getString(STATE_VIDEO);
            state = "cued";
            restored = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeholder = new TextView(inflater.getContext());
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setMinHeight(200);
        show();
        return placeholder;
    }

    @Override
    public void onDestroyView() {
        placeholder = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_VIDEO, videoId);
    }

    /**
     * The developer key is ignored and success is always reported, with a new Player on each call;
     * the real fragment can call onInitializationFailure instead.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean wasRestored = restored;
                restored = false;
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new Player(), wasRestored);
            }
        });
    }

    private void show() {
        if (placeholder == null) return;
        if (videoId == null) {
            placeholder.setText("YouTube");
        } else {
            placeholder.setText("YouTube video " + videoId + " (" + state + ")");
        }
    }

    private class Player implements YouTubePlayer {

        @Override
        public void loadVideo(String id) {
            videoId = id;
            state = "playing";
            show();
        }

        @Override
        public void cueVideo(String id) {
            videoId = id;
            state = "cued";
            show();
        }

        /**
         * This has no effect in this stub; the real player changes its controls.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        /**
         * This has no effect in this stub; the real player enters or leaves fullscreen.
         */
        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void release() {
            state = "released";
            show();
        }
    }
}
