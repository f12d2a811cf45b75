/*
 * Plays one video from a list in full screen, then passes the list, the current index and the
 * position reached to the floating player. onCreate reads the list, index and start second from
 * the intent, resolves the video id and registers a player listener. When the player is ready it
 * loads that video at the start second. Each progress report updates seekPosition. Pressing back
 * or reaching the end of the video both go through onBackPressed, which pauses playback and starts
 * the popup presenter with the latest position.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.popup.FloatingPlayerPresenter;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;

public class FullScreenActivity extends AppCompatActivity implements FloatingPlayerPresenter.CloseListener {
    private YouTubePlayerView playerView;
    /**
     * Holds whole seconds: it starts at the intent value and is then overwritten by each progress
     * callback.
     */
    int seekPosition;
    ArrayList<YoutubeVideo> videos = new ArrayList<>();
    int videoIndex;
    private String videoId;
    FloatingPlayerPresenter popupController;
    /**
     * Stays null until onReady fires, so code that runs earlier must check it.
     */
    YouTubePlayer youTubePlayer = null;

    private void initPlayer() {
        playerView.addYouTubePlayerListener(new YouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                FullScreenActivity.this.youTubePlayer = youTubePlayer;
                // The second argument is the start time in seconds. For example, a seekPosition of
                // 30 starts playback 30 seconds in.
                youTubePlayer.loadVideo(videoId, seekPosition);
            }

            @Override
            public void onApiChange(YouTubePlayer youTubePlayer) {
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                // The end of a video uses the same exit path as the back button, which closes this
                // screen and starts the popup.
                if (state == PlayerConstants.PlayerState.ENDED) FullScreenActivity.this.onBackPressed();
            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError playerError) {
                Log.d("PlayOver", playerError.toString());
            }

            @Override
            public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playbackRate) {
            }

            // Remember the current position so it can be handed on when leaving
            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                // The cast truncates the value, so 42.9 is stored as 42.
                seekPosition = (int) second;
            }

            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float second) {
            }

            @Override
            public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float second) {
            }

            @Override
            public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
            }

            @Override
            public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality quality) {
            }
        });
    }

    @Override
    public void onClose() {
    }

    // Continues playback in the floating player from the current position
    public void onBackPressed() {
        super.onBackPressed();
        // Back can be pressed before the player is ready, which is why the null check is needed.
        if (youTubePlayer != null) youTubePlayer.pause();
        popupController.start(videos, videoIndex, seekPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        // Keeps the display awake while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        playerView = findViewById(R.id.youtube_player_view);
        // Registering the view as an observer ties the player view to this activity's lifecycle.
        getLifecycle().addObserver(playerView);
        // This activity is passed as both the context and the close listener. Its onClose does
        // nothing.
        popupController = FloatingPlayerPresenter.create(this, this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            videos = getIntent().getExtras().getParcelableArrayList("video_extra");
            videoIndex = getIntent().getExtras().getInt("video_index_extra");
            seekPosition = getIntent().getExtras().getInt("video_seekto_extra");
            // videoIndex must be a valid position in the list, and the list extra must be present.
            videoId = videos.get(videoIndex).getmVideoId();
            // The listener is only added when extras exist; without them no video is ever loaded.
            initPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
