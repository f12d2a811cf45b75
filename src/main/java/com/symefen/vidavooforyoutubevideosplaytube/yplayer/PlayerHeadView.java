/*
 * Runs a floating player head that plays a list of YouTube videos in a YouTubePlayerView and shows
 * the current video's title, counts, description and a scrollable playlist. Each constructor runs
 * onAttached, which inflates the layout, converts the size limits to pixels, wires the click
 * handlers, registers the player listener and builds the playlist adapter. Navigation through
 * previous, next, setVideos, seekTo and shuffle changes the shared currentIndex and seekPosition,
 * then refreshes the title and detail views and loads the video once the player is ready. The
 * player listener keeps seekPosition in whole seconds and advances at the end of a video when
 * looping is on, while a YouTubePlayerTracker answers isPlaying and hasPlayerStarted. Many user
 * actions are passed on to the PopupActionListener when one is set.
 */
package com.symefen.vidavooforyoutubevideosplaytube.yplayer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.VideoAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.PrefsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.models.FeedItem;
import com.symefen.vidavooforyoutubevideosplaytube.popup.Head;
import com.symefen.vidavooforyoutubevideosplaytube.popup.PopupActionListener;
import com.symefen.vidavooforyoutubevideosplaytube.widget.LinkEnabledTextView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Acts as its own click handler for every button it wires and as the VideoActionListener given to
 * the playlist adapter, so row actions arrive through addToFavorites, shareVideo, addToWatchLater
 * and playVideo with a row index.
 */
public class PlayerHeadView extends Head implements View.OnClickListener, VideoActionListener {

    RelativeLayout rootContainer;
    RelativeLayout bodyContainer;

    ImageButton prevButton;
    ImageButton nextButton;
    /**
     * Receiver of user actions; every call to it is guarded by a null check, so the view works
     * without one, but nothing is reported.
     */
    public PopupActionListener listener;

    YouTubePlayerView youTubePlayerView;
    ToggleButton playPauseButton;
    ToggleButton collapseButton;
    ToggleButton descCollapseToggle;

    /**
     * Collapsed size in pixels, recomputed by updateSize from half the screen width and a 16:9
     * ratio.
     */
    int width;
    int height;
    /**
     * Size taken once in onAttached, right after the first updateSize.
     */
    int cachedWidth;
    int cachedHeight;

    /**
     * Starts in dp; onAttached replaces both limits with their pixel values before updateSize
     * first reads them.
     */
    private int minWidth = 200;
    private int minHeight = 110;
    /**
     * Index into playlist shared by navigation, the detail views and the adapter's selected row;
     * the navigation methods wrap it around the ends.
     */
    public int currentIndex;
    RelativeLayout playArea;
    RelativeLayout playerViewContainer;

    Context context;
    RelativeLayout playContainer;
    RelativeLayout titleContainer;
    ImageButton closeButton;
    ImageView likeImageView;
    ImageView dislikeImageView;
    TextView itemTitleView;
    TextView viewsTextView;
    LinkEnabledTextView descriptionTextView;
    TextView titleTextView;
    TextView likeCountTextView;
    TextView dislikeCountTextView;

    RecyclerView playlistView;
    VideoAdapter playlistAdapter;

    YouTubePlayerTracker playerTracker;
    Typeface typeface;

    boolean expanded = false;
    /**
     * Replaced by reference in setPlaylist and setVideos, so shuffle reorders the caller's list in
     * place.
     */
    public ArrayList<YoutubeVideo> playlist = new ArrayList<>();
    /**
     * Whole second at which loadCurrentVideo starts the video; navigation resets it to 0 and the
     * player listener advances it while playing.
     */
    public int seekPosition = 0;
    boolean loopEnabled = false;

    /**
     * Null until the player listener's onReady runs; calls on it are mostly guarded by a null
     * check.
     */
    YouTubePlayer youTubePlayer = null;

    boolean loaded = false;

    public PlayerHeadView(Context context) {
        super(context);
        onAttached(context);
    }

    public PlayerHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onAttached(context);
    }

    public PlayerHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onAttached(context);
    }

    /**
     * Walks the view tree depth first and stops loading in the first WebView found in a group,
     * returning at that level without checking that group's later children; parent levels keep
     * scanning.
     */
    private void stopWebViews(ViewGroup layout) {
        if (layout != null && layout.getChildCount() > 0) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof WebView) {
                    ((WebView) layout.getChildAt(i)).stopLoading();
                    return;
                } else if (layout.getChildAt(i) instanceof ViewGroup) {
                    stopWebViews((ViewGroup) layout.getChildAt(i));
                }
            }
        }
    }

    /**
     * Same walk as stopWebViews, but reloads the first WebView found at each level.
     */
    private void reloadWebViews(ViewGroup layout) {
        if (layout != null && layout.getChildCount() > 0) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof WebView) {
                    ((WebView) layout.getChildAt(i)).reload();
                    return;
                } else if (layout.getChildAt(i) instanceof ViewGroup) {
                    reloadWebViews((ViewGroup) layout.getChildAt(i));
                }
            }
        }
    }

    /**
     * Registers one listener for the life of the view; playback state is tracked through it
     * instead of being polled.
     */
    private void initPlayer() {
        youTubePlayerView.addYouTubePlayerListener(new YouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // The tracker is created only when the player is ready, so isPlaying and
                // hasPlayerStarted report false until then.
                playerTracker = new YouTubePlayerTracker();
                PlayerHeadView.this.youTubePlayer = youTubePlayer;
                PlayerHeadView.this.youTubePlayer.addListener(playerTracker);
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                // The loop preference is read again on every state change, so a change in settings
                // applies to the next video end; it defaults to true when unset.
                loopEnabled = PrefsHelper.getBoolean(context, "loop_pref_key", true);
                if (state == PlayerConstants.PlayerState.ENDED && loopEnabled) {
                    playNext();
                }

            }

            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                // Truncates to whole seconds, so 12.8 becomes 12; a later reload resumes from
                // there.
                seekPosition = (int) second;
            }

            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float second) {

            }

            @Override
            public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float second) {

            }

            @Override
            public void onApiChange(YouTubePlayer youTubePlayer) {

            }

            @Override
            public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playbackRate) {

            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
                Log.d("PlayOver", error.toString());

            }

            @Override
            public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality playbackQuality) {

            }

            @Override
            public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
            }
        });
    }


    /**
     * With a 1080 px wide screen: width = max(540, minWidth), and if 540 wins, height = 540 *
     * 0.5625 = 303.75, cast to 303, then raised to minHeight if smaller.
     */
    private void updateSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        width = Math.max(metrics.widthPixels / 2, minWidth);//set width to be half of screen
        height = (int) (width * 0.5625); // 16:9 aspect ratio
        height = Math.max(height, minHeight);
    }

    /**
     * Stops the current video, moves back one item and wraps: at index 0 of a 5-item list it goes
     * to 4. The list must not be empty, since loadCurrentVideo indexes it directly.
     */
    private void playPrevious() {
        if (isPlaying() && youTubePlayer != null) {
            youTubePlayer.pause();
        }
        // Resetting before the load makes the new video start from its beginning.
        seekPosition = 0;
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = (playlist.size() - 1);
        }
        refreshCurrentVideo();
        updateVideoDetails();
        loadCurrentVideo();
        // Reported after the load is requested, with the already updated index.
        if (listener != null)
            listener.onVideoSkipped(playlist, currentIndex);
    }

    /**
     * The video is chosen now, but the load waits until the player is ready, and seekPosition is
     * read only when that callback runs.
     */
    private void loadCurrentVideo() {
        YoutubeVideo video = playlist.get(currentIndex);
        if (listener != null)
            listener.onQueue(video);
        youTubePlayerView.getYouTubePlayerWhenReady(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback() {
            @Override
            public void onYouTubePlayer(YouTubePlayer youTubePlayer) {
                youTubePlayer.loadVideo(video.getmVideoId(), seekPosition);
            }
        });
    }

    /**
     * Mirror of playPrevious: at index 4 of a 5-item list it wraps to 0, then refreshes the views
     * and loads the new video from second 0.
     */
    private void playNext() {
        if (isPlaying() && youTubePlayer != null) {
            youTubePlayer.pause();
        }
        seekPosition = 0;
        currentIndex++;
        if (currentIndex >= playlist.size()) {
            currentIndex = 0;
        }
        refreshCurrentVideo();
        updateVideoDetails();
        loadCurrentVideo();
        if (listener != null)
            listener.onVideoSkipped(playlist, currentIndex);
    }

    /**
     * Updates only the title line and the collapsed size, then calls the two hooks, which are
     * empty in this class; an index at or beyond the list size leaves everything unchanged.
     */
    private void refreshCurrentVideo() {
        if (playlist != null && playlist.size() > currentIndex) {
            YoutubeVideo video = playlist.get(currentIndex);
            itemTitleView.setText(video.getmTitle());
            updateSize();
            onStateChanged(false);
            onVideoRefreshed();
        }
    }

    /**
     * Scrolls first, then swaps in the list and the selected row; any exception from the list view
     * is swallowed.
     */
    private void refreshPlaylistView() {
        try {
            playlistView.scrollToPosition(currentIndex);
            playlistAdapter.setVideos(playlist);
            playlistAdapter.setSelectedPosition(currentIndex);
            playlistAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void reset() {
        // Releases the player view; nothing here recreates it, so the player is not expected to be
        // used afterwards.
        if (youTubePlayerView != null) {
            youTubePlayerView.release();
        }
    }

    @Override
    public void onTimeUpdated(long time) {

    }

    @Override
    public void onAttached(Context context) {
        super.onAttached(context);
        this.context = context;
        // The loop preference is also read later on each player state change, so this value is
        // only the starting one.
        loopEnabled = PrefsHelper.getBoolean(context, "loop_pref_key", true);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.new_video_overlay, this);
        // iconResource is inherited from Head and replaced with this player's own icon.
        iconResource = R.drawable.player_play_button; //set custom play button icon
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        bodyContainer = findViewById(R.id.body_container);
        // Hidden before any sizing so the first layout is the collapsed one.
        bodyContainer.setVisibility(View.GONE);
        rootContainer = findViewById(R.id.root);

        playArea = findViewById(R.id.play_container);
        playerViewContainer = findViewById(R.id.playerview_container);
        itemTitleView = findViewById(R.id.itemTitle);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);
        playPauseButton = findViewById(R.id.playPauseButton);
        collapseButton = findViewById(R.id.button_collapse);
        playContainer = findViewById(R.id.play_container);
        titleContainer = findViewById(R.id.title_container);
        closeButton = findViewById(R.id.button_close);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        collapseButton.setOnClickListener(this);
        // Converted in place; updateSize below must see pixel values, not dp.
        minWidth = AppUtils.dpToPx(this.context, minWidth);
        minHeight = AppUtils.dpToPx(this.context, minHeight);

        // Both the current and cached sizes start from the same screen measurement.
        updateSize();
        cachedWidth = width;
        cachedHeight = height;

        expanded = false;
        // This runs before initViews, so it may only touch views already found above. No listener
        // is set yet, so the listener is not told.
        setExpanded(expanded);
        // The views set up in initViews (title, counts, description, adapter) are null until this
        // call finishes, so updateVideoDetails may only run after construction.
        setupViews();
        initPlayer();
        initViews();
    }

    @Override
    public void onItemLoaded(int index) {

    }

    @Override
    public void onPlaylistCallback(FeedItem.FeedSectionType feedSectionType) {

    }

    @Override
    public void onItemChanged(int index) {

    }

    public void onStateChanged(boolean isPlaying) {

    }


    /**
     * Stores the list and index and refreshes the views but does not load a video; loading happens
     * later, for example through getHeadText(true) while the player has no state yet.
     */
    public void setPlaylist(PopupActionListener listener, ArrayList<YoutubeVideo> playlist, int index) {
        this.listener = listener;
        this.playlist = playlist;
        this.currentIndex = index;
        refreshCurrentVideo();
        updateVideoDetails();
    }

    /**
     * Replaces the list and plays from the given index; an index at or beyond the size resets to
     * 0, so with 3 videos index 5 starts at 0. The listener is told through onVideosSet, not
     * onVideoSkipped.
     */
    @Override
    public void setVideos(ArrayList<YoutubeVideo> videos, int index) {
        if (isPlaying() && youTubePlayer != null) {
            youTubePlayer.pause();
        }
        seekPosition = 0;
        playlist = videos;
        currentIndex = index;
        if (currentIndex >= playlist.size()) {
            currentIndex = 0;
        }
        refreshCurrentVideo();
        updateVideoDetails();
        loadCurrentVideo();
        if (listener != null)
            listener.onVideosSet(playlist, currentIndex);
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Sets the collapse toggle, informs the listener and shows or hides the body.
        this.expanded = expanded;
        collapseButton.setChecked(expanded);
        if (listener != null)
            listener.setExpanded(expanded);
        bodyContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
        updateLayoutSize();

    }

    @Override
    public String getHeadText(boolean running) {
        // Not running: stops the embedded web content, unchecks the toggle and pauses, which also
        // reports the pause to the listener.
        if (!running) {
            stopWebViews(youTubePlayerView);
            playPauseButton.setChecked(false);
            pauseVideo();
            return context.getString(R.string.app_not_running);
        } else {
            reloadWebViews(youTubePlayerView);
            // If the player already has a state, the toggle is set and playback resumes.
            // Otherwise the current video is loaded from seekPosition.
            if (hasPlayerStarted()) {
                playPauseButton.setChecked(true);
                keepScreenOn();
            } else {
                refreshCurrentVideo();
                updateVideoDetails();
                loadCurrentVideo();
            }
            return context.getString(R.string.app_running);
        }
    }

    /**
     * Each call flips the play area between visible and gone, so two calls bring it back.
     */
    @Override
    public void hide() {
        playContainer.setVisibility(playContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses the row index from the adapter, not currentIndex.
     */
    @Override
    public void addToFavorites(int index) {
        if (listener != null)
            listener.onAddToFavorite(playlist, index);
    }

    /**
     * Expanded uses the full screen width, collapsed uses the computed width; the height is always
     * left to wrap its content.
     */
    public void updateLayoutSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int l_height = cachedHeight;
        int l_width = metrics.widthPixels;
        if (!expanded) {
            l_height = height;
            l_width = width;
        }

        ViewGroup.LayoutParams layoutParams = rootContainer.getLayoutParams();

        layoutParams.width = l_width;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootContainer.setLayoutParams(layoutParams);
        rootContainer.invalidate();
        invalidate();
    }

    /**
     * Only asks the listener to load the list at that index; currentIndex and the player are not
     * changed here.
     */
    @Override
    public void playVideo(int index) {
        if (listener != null)
            listener.onPlaylistLoad(playlist, index);
    }

    @Override
    public void onItemMoved(int index) {

    }


    /**
     * The current video is read before the switch, so every click needs currentIndex to be inside
     * the list.
     */
    @Override
    public void onClick(View v) {
        YoutubeVideo video = playlist.get(currentIndex);
        switch (v.getId()) {
            case R.id.prevButton:
                playPrevious();
                break;
            case R.id.nextButton:
                playNext();
                break;
            case R.id.playPauseButton:
                // Before the player has any state the toggle is forced back to unchecked, so a tap
                // cannot show playing while nothing plays.
                if (hasPlayerStarted()) {
                    if (isPlaying()) {
                        playPauseButton.setChecked(false);
                        pauseVideo();
                    } else {
                        playPauseButton.setChecked(true);
                        keepScreenOn();
                    }
                } else {
                    playPauseButton.setChecked(false);
                }
                break;
            case R.id.button_collapse:
                // The flag is flipped here, and setExpanded stores it again, shows or hides the
                // body and tells the listener.
                expanded = !expanded;
                collapseButton.setChecked(expanded);
                setExpanded(expanded);
                break;
            case R.id.button_collapse1:
                // The toggle's checked state has already flipped by the time the click arrives, so
                // checked means expand.
                if (descCollapseToggle.isChecked()) {
                    AppUtils.expand(descriptionTextView);
                } else {
                    AppUtils.collapse(descriptionTextView);
                }
                break;
            case R.id.addVideoButton:
                if (listener != null)
                    listener.onAddToFavorite(playlist, currentIndex);
                break;
            case R.id.shareVideoButton:
                if (listener != null)
                    listener.onShare(video);
                break;
            case R.id.shuffleButton:
                // The current video is taken out, the rest shuffled and the video put back at the
                // front: with [A, B, C, D] and C current, a result could be [C, D, A, B] with
                // currentIndex 0. Playback is not changed, only the list and the selected row.
                playlist.remove(video);
                Collections.shuffle(playlist);
                Toast.makeText(context, context.getString(R.string.shuffle_on), Toast.LENGTH_LONG).show();
                playlist.add(0, video);
                currentIndex = playlist.indexOf(video);
                refreshPlaylistView();
                break;
            case R.id.fullscreenButton:
                if (listener != null)
                    listener.onOpenFullScreen(playlist, currentIndex);
                break;

        }
    }

    /**
     * Does nothing unless the tracker reports PLAYING, so the listener hears of a pause only when
     * one actually happened.
     */
    public void pauseVideo() {
        if (isPlaying()) {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
            if (listener != null)
                listener.onVideoPaused(playlist, currentIndex);
        }
    }

    /**
     * Shares the row at the given index, which may differ from the video now playing.
     */
    @Override
    public void shareVideo(int index) {
        YoutubeVideo video = playlist.get(index);
        if (listener != null)
            listener.onShare(video);

    }

    /**
     * Asks AppUtils about the screen, then resumes playback; youTubePlayer is used without a null
     * check, so callers check hasPlayerStarted first.
     */
    public void keepScreenOn() {
        synchronized (this) {
            AppUtils.isScreenOn(getContext());
            youTubePlayer.play();
        }
    }

    /**
     * Reads the tracker instead of a local flag, so the answer follows the player's own reported
     * state.
     */
    public boolean isPlaying() {
        return playerTracker != null && playerTracker.getState() == PlayerConstants.PlayerState.PLAYING;
    }

    @Override
    public void onProgressChanged(int timeLeft) {

    }

    @Override
    public void addToWatchLater(int index) {
        // Saves the video at the adapter's index, not the current one.
        if (listener != null)
            listener.onSave(playlist.get(index));
    }

    public void onVideoRefreshed() {

    }

    @Override
    public void onItemShown(int index) {

    }

    /**
     * Any state other than UNKNOWN counts as started, including paused and ended.
     */
    public boolean hasPlayerStarted() {
        return playerTracker != null && playerTracker.getState() != PlayerConstants.PlayerState.UNKNOWN;
    }

    public int getCurrentSeekPosition() {
        return seekPosition;
    }

    public void setupViews() {


    }

    /**
     * Fills the detail views for currentIndex and hides each count with its icon when the value is
     * 0; a view count of 1234567 is shown as 1,234,567 through US grouping inside the views
     * string. Out-of-range indices leave the views unchanged.
     */
    public void updateVideoDetails() {
        if (playlist != null && playlist.size() > currentIndex) {
            YoutubeVideo video = playlist.get(currentIndex);
            titleTextView.setText(video.getmTitle());
            if (video.getmViewCount() == 0) {
                viewsTextView.setVisibility(GONE);
            } else {
                viewsTextView.setVisibility(VISIBLE);
                viewsTextView.setText(String.format(context.getString(R.string.views), NumberFormat.getNumberInstance(Locale.US).format(video.getmViewCount())));
            }
            if (video.getmNumLikes() == 0) {
                likeImageView.setVisibility(GONE);
                likeCountTextView.setVisibility(GONE);
            } else {
                likeImageView.setVisibility(VISIBLE);
                likeCountTextView.setVisibility(VISIBLE);
                likeCountTextView.setText(AppUtils.formatCount(video.getmNumLikes()));
            }
            if (video.getmNumDislikes() == 0) {
                dislikeImageView.setVisibility(GONE);
                dislikeCountTextView.setVisibility(GONE);
            } else {
                dislikeImageView.setVisibility(VISIBLE);
                dislikeCountTextView.setVisibility(VISIBLE);
                dislikeCountTextView.setText(AppUtils.formatCount(video.getmNumDislikes()));
            }
            // Link taps in the description go to the listener rather than being opened here.
            descriptionTextView.setOnTextLinkClickListener(new LinkEnabledTextView.OnTextLinkClickListener() {
                @Override
                public void onTextLinkClick(View view, String autoLink) {
                    if (listener != null)
                        listener.onOpenLink(autoLink);
                }
            });
            // A null summary is shown as empty text.
            descriptionTextView.setTextWithLinks(AppUtils.nullToEmpty(video.getmSummary()));
            descriptionTextView.setTextColor(AppUtils.getColorCompat(context, R.color.dark_gray));
            descriptionTextView.setLinkTextColor(AppUtils.getColorCompat(context, R.color.blue_color1));
            // Points the adapter at the current list each time, since the list may have been
            // replaced by reference.
            playlistAdapter.setVideos(playlist);
            playlistAdapter.setSelectedPosition(currentIndex);
            playlistAdapter.notifyDataSetChanged();
            try {
                playlistView.scrollToPosition(currentIndex);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes a position in seconds and reloads the current video from there instead of seeking
     * within the running one.
     */
    public void seekTo(int position) {
        if (isPlaying() && youTubePlayer != null) {
            youTubePlayer.pause();
        }
        seekPosition = position;
        refreshCurrentVideo();
        updateVideoDetails();
        loadCurrentVideo();
    }

    /**
     * Runs last in onAttached; the adapter starts with the list held at that time and is pointed
     * at newer lists by updateVideoDetails and refreshPlaylistView.
     */
    public void initViews() {

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
        titleTextView = findViewById(R.id.titleTextView);
        playlistView = findViewById(R.id.playing_listview);
        playlistView.setLayoutManager(new LinearLayoutManager(context));
        // Passing this makes row actions arrive back through the VideoActionListener methods
        // above.
        playlistAdapter = new VideoAdapter(context, playlist, this);
        playlistView.setAdapter(playlistAdapter);
        ImageButton addButton = findViewById(R.id.addVideoButton);
        ImageButton shareButton = findViewById(R.id.shareVideoButton);
        ImageButton shuffleButton = findViewById(R.id.shuffleButton);
        ImageButton fullscreenButton = findViewById(R.id.fullscreenButton);
        ImageButton listButton = findViewById(R.id.listVideoButton);
        descCollapseToggle = findViewById(R.id.button_collapse1);
        viewsTextView = findViewById(R.id.viewsTitleTextView);
        likeCountTextView = findViewById(R.id.numLikeTextView);
        dislikeCountTextView = findViewById(R.id.numDislikeTextView);
        likeImageView = findViewById(R.id.likeImageView);
        dislikeImageView = findViewById(R.id.dislikeImageView);
        descriptionTextView = findViewById(R.id.descTextView);
        // Link movement lets taps on links in the description text be handled.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        titleTextView.setTypeface(typeface);
        likeCountTextView.setTypeface(typeface);
        dislikeCountTextView.setTypeface(typeface);
        descriptionTextView.setTypeface(typeface);
        addButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        // The list button has no case in onClick, so its clicks match nothing in the switch and
        // nothing happens.
        listButton.setOnClickListener(this);
        descCollapseToggle.setOnClickListener(this);
    }
}
