package com.symefen.vidavooforyoutubevideosplaytube;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.popup.FloatingPlayerPresenter;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a.d;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;

/**
 * Plays one video from a list full screen, then hands the list, index and position back to the
 * floating player.
 */
public class FullScreenActivity extends AppCompatActivity implements FloatingPlayerPresenter.CloseListener {
    private YouTubePlayerView playerView;
    int seekPosition;
    ArrayList<YoutubeVideo> videos = new ArrayList<>();
    int videoIndex;
    private String videoId;
    FloatingPlayerPresenter popupController;
    b_2 youTubePlayer = null;

    private void initPlayer() {
        playerView.a(new d() {
            @Override
            public void a(b_2 youTubePlayer) {
                // Kept so onBackPressed can reach the player; stays null until this ready callback
                // runs.
                FullScreenActivity.this.youTubePlayer = youTubePlayer;
                // Starts at the position passed in the intent, so playback resumes where it left
                // off.
                youTubePlayer.a(videoId, seekPosition);
            }

            @Override
            public void b(b_2 youTubePlayer) {
            }

            @Override
            public void a(b_2 youTubePlayer, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.d state) {
                // When the video finishes, the same hand-off as a back press returns it to the
                // floating player.
                if (state == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.d.ENDED) FullScreenActivity.this.onBackPressed();
            }

            @Override
            public void a(b_2 youTubePlayer, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.c playerError) {
                Log.d("PlayOver", playerError.toString());
            }

            @Override
            public void a(b_2 youTubePlayer, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.b playbackRate) {
            }

            // Remember the current position so it can be handed on when leaving
            @Override
            public void a(b_2 youTubePlayer, float second) {
                seekPosition = (int) second;
            }

            @Override
            public void b(b_2 youTubePlayer, float second) {
            }

            @Override
            public void c(b_2 youTubePlayer, float second) {
            }

            @Override
            public void a(b_2 youTubePlayer, String videoId) {
            }

            @Override
            public void a(b_2 youTubePlayer, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.a_3 quality) {
            }
        });
    }

    @Override
    public void onClose() {
    }

    // Continues playback in the floating player from the current position
    public void onBackPressed() {
        super.onBackPressed();
        // Skipped when the player never became ready.
        if (youTubePlayer != null) youTubePlayer.b();
        // seekPosition holds the last reported second, so the popup continues from there.
        popupController.start(videos, videoIndex, seekPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        getWindow().addFlags(128);


        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        // Lets the player view follow this activity's lifecycle.
        getLifecycle().addObserver(playerView);
        popupController = FloatingPlayerPresenter.create(this, this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The extras must hold a non-empty list and an index inside it; getInt gives 0 for a
            // missing key.
            videos = getIntent().getExtras().getParcelableArrayList("video_extra");
            videoIndex = getIntent().getExtras().getInt("video_index_extra");
            seekPosition = getIntent().getExtras().getInt("video_seekto_extra");
            videoId = videos.get(videoIndex).getmVideoId();
            // Without extras the player is never set up.
            initPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
