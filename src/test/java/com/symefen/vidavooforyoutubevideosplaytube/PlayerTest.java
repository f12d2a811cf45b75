/*
 * Robolectric tests of the floating player that YoutubeService shows over other apps. Most tests
 * call topChart() to start MainActivity with the overlay permission and copy its chart videos.
 * Then play() hands a list and an index to playVideoList, and startedService() builds the service
 * from the recorded intent and readies the page. That path sets app, service, head and bridge for
 * the helpers, so it must run first. Commands to the player are read back as the last javascript:
 * URL loaded into its WebView, and player events are injected through the bridge.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.VideoListAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.TopChartFragment;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.PrefsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.popup.ServiceController.YoutubeService;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;
import com.symefen.vidavooforyoutubevideosplaytube.yplayer.PlayerBodyView;
import com.symefen.vidavooforyoutubevideosplaytube.yplayer.PlayerHeadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The floating player. The YouTube iframe page is the host's part: the tests call the
 * player's bridge as the page would and read the last call the app made into the page.
 */
public class PlayerTest extends AppTestBase {
    /**
     * Set by topChart or directly by a test; the helpers read this application's shadow for
     * started and stopped services and activities.
     */
    Application app;
    /**
     * These three are replaced by each startedService() call, so after a full-screen round trip
     * they refer to the new service.
     */
    YoutubeService service;
    PlayerHeadView head;
    YouTubePlayerBridge bridge;

    /** Starts MainActivity with the overlay permission granted; the top chart's videos. */
    private ArrayList<YoutubeVideo> topChart() {
        app = RuntimeEnvironment.getApplication();
        // Granting the overlay first lets playVideoList start the service at once instead of
        // asking for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        startMain();
        RecyclerView chart = topChartList();
        // More than three videos are needed, because the tests use positions up to 3 and up to
        // index + 2.
        waitFor(() -> chart.getAdapter() != null && chart.getAdapter().getItemCount() > 3);
        // The copy is the list the tests pass to play(); shuffleKeepsTheCurrentVideoFirstAndMarked
        // expects the player to reorder that same list in place.
        return new ArrayList<>(((VideoListAdapter) chart.getAdapter()).getVideos());
    }

    private RecyclerView topChartList() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopChartFragment) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no top chart");
    }

    /** Plays the list from MainActivity as the screens do, creates the service it started, page ready. */
    private void play(ArrayList<YoutubeVideo> videos, int index) {
        activity.playVideoList(videos, index);
        // idle lets the activity's start request reach the application's record of started
        // services.
        idle();
        startedService();
    }

    private void startedService() {
        // Each start is consumed once; a call with no new start gets null and fails on
        // getComponent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(YoutubeService.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run a started service by itself; this runs onCreate and then
        // onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(YoutubeService.class, intent).create().startCommand(0, 1).get();
        // The head is the container's first child, and the body is its second, as the first test
        // checks.
        head = (PlayerHeadView) service.container.getChildAt(0);
        bridge = pageReady(head);
        // start() stops any earlier player first; later checks look at stops after this one
        while (shadowOf(app).getNextStoppedService() != null) {
        }
    }

    /** The host's part: the network comes up, the iframe API and the player report ready. */
    public static YouTubePlayerBridge pageReady(View root) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The callbacks are copied first, so one that unregisters itself inside onAvailable does
        // not break the loop.
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            cb.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle();
        // The bridge is the JavaScript interface registered under "YouTubePlayerBridge" on the
        // first WebView found under root.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(find(root, WebView.class)).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        idle();
        return bridge;
    }

    /** The last call the app made into the player page. */
    public static String lastCall(View root) {
        // Only the latest loaded URL is kept, so a test must read it right after the action it
        // checks.
        return shadowOf(find(root, WebView.class)).getLastLoadedUrl();
    }

    static String load(YoutubeVideo video, int second) {
        // The second is cast to float, so 42 is written 42.0; the full-screen test shows a
        // reported 42.7 becoming a load at 42.0.
        return "javascript:loadVideo('" + video.getmVideoId() + "'," + (float) second + ")";
    }


    private void click(int id) {
        head.findViewById(id).performClick();
        idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The queue's row at a position, laid out at the expanded player's size. */
    private RecyclerView.ViewHolder row(int position) {
        RecyclerView queue = head.findViewById(R.id.playing_listview);
        // Scrolling first brings the row into the laid-out range, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        queue.scrollToPosition(position);
        layOut(queue);
        return queue.findViewHolderForAdapterPosition(position);
    }

    /** Lays a list out at the expanded player's size. */
    private static void layOut(View list) {
        // Without a window the list gets no layout pass of its own, so it is measured and laid out
        // by hand, again after each scroll or rebind.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
    }

    /** Picks an entry of the popup menu the app shows last. */
    private void pickMenu(int index) {
        // The popup is the last view the window manager holds, and its ListView receives the
        // click.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Position and id are both the entry index; in the queue row menu, 0 opens favourites, 1
        // adds to list 10002 and 2 shares.
        find(windows.get(windows.size() - 1), ListView.class).performItemClick(null, index, index);
        idle();
    }

    private Intent chosen() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Sharing and links leave through a chooser; the intent it wraps carries the real action,
        // extras and data.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private List<String> ids(long key) {
        ArrayList<String> ids = new ArrayList<>();
        // Ids keep the order getVideos returns, which for history (key 10000) puts the most
        // recently played first.
        for (YoutubeVideo v : DataParser.parseVideoCursor(activity.database.getVideos(key, -1))) ids.add(v.getmVideoId());
        return ids;
    }

    @Test
    public void tappingATopChartVideoAsksForTheOverlayThenPlaysItInTheFloatingPlayer() {
        app = RuntimeEnvironment.getApplication();
        startMain();
        RecyclerView chart = topChartList();
        // Unlike topChart(), this test does not grant the overlay permission, so the tap must ask
        // for it before anything plays.
        waitFor(() -> chart.getAdapter() != null && chart.getAdapter().getItemCount() > 0);
        YoutubeVideo video = ((VideoListAdapter) chart.getAdapter()).getVideos().get(0);
        chart.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // Nothing plays and nothing enters history until the permission result comes back.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ids(10000).isEmpty());

        // canDrawOverlays is turned on before the result is delivered, as the settings screen
        // would leave it.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        startedService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The service runs in the foreground with a notification whose text is app_running.
        assertEquals(app.getString(R.string.app_running), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(service.container.getChildAt(1) instanceof PlayerBodyView);
        assertEquals(video.getmTitle(), text(head, R.id.itemTitle));
        assertEquals(load(video, 0), lastCall(head));
        // History holds the played video's id and title as soon as it starts.
        YoutubeVideo recorded = DataParser.parseVideoCursor(activity.database.getVideos(10000, 1)).get(0);
        assertEquals(video.getmVideoId(), recorded.getmVideoId());
        assertEquals(video.getmTitle(), recorded.getmTitle());
        // the never watched video is queued once: Next wraps to it and history keeps its title
        assertEquals(1, ((RecyclerView) head.findViewById(R.id.playing_listview)).getAdapter().getItemCount());
        click(R.id.nextButton);
        assertEquals(video.getmTitle(), DataParser.parseVideoCursor(activity.database.getVideos(10000, -1)).get(0).getmTitle());
    }

    @Test
    public void refusingTheOverlayExplainsWhyAndStartsNothing() {
        ArrayList<YoutubeVideo> videos = topChart();
        // The permission is withdrawn after topChart granted it, so this play asks again, and the
        // refusal arrives as RESULT_CANCELED.
        ShadowSettings.setCanDrawOverlays(false);
        activity.playVideoList(videos, 0);
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The string resource holds HTML, so the expected text is that string with its markup
        // parsed away.
        assertEquals(Html.fromHtml(app.getString(R.string.overlay_permission_text)).toString(), message.getText().toString());
    }

    @Test
    public void headControlsPauseResumeShowDetailsPlayFromTheQueueSkipAndClose() {
        ArrayList<YoutubeVideo> videos = topChart();
        int index = 0;
        while (!videos.get(index).getmVideoId().equals("standin0009")) index++;
        play(videos, index);
        // The play/pause button acts on the state the page last reported, so each click is
        // preceded by a state change.
        bridge.sendStateChange("PLAYING");
        idle();
        click(R.id.playPauseButton);
        assertEquals("javascript:pauseVideo()", lastCall(head));
        bridge.sendStateChange("PAUSED");
        idle();
        click(R.id.playPauseButton);
        assertEquals("javascript:playVideo()", lastCall(head));

        // Expanding shows the body container with the playing video's details and the queue.
        click(R.id.button_collapse);
        assertEquals(View.VISIBLE, head.findViewById(R.id.body_container).getVisibility());
        assertEquals("Study Music - 1 Hour of Calm Piano", text(head, R.id.titleTextView));
        assertEquals("71,003,220 views", text(head, R.id.viewsTitleTextView));
        assertEquals("702.1K", text(head, R.id.numLikeTextView));
        assertEquals("One hour of calm piano for study and focus. No ads in the middle. https://calmkeys.example",
                text(head, R.id.descTextView));
        // The playing row's title is blue and the other rows are dark gray.
        TextView marked = row(index).itemView.findViewById(R.id.titleTextView);
        assertEquals(ContextCompat.getColor(app, R.color.blue_color1), marked.getCurrentTextColor());
        TextView other = row(index + 1).itemView.findViewById(R.id.titleTextView);
        assertEquals(ContextCompat.getColor(app, R.color.dark_gray), other.getCurrentTextColor());

        // Tapping a row's image plays that row from second 0 and makes it the current position.
        row(index + 1).itemView.findViewById(R.id.videoImageView).performClick();
        idle();
        assertEquals(load(videos.get(index + 1), 0), lastCall(head));
        assertEquals(videos.get(index + 1).getmTitle(), text(head, R.id.itemTitle));
        // Next continues from the tapped row, not from the video first played.
        click(R.id.nextButton);
        assertEquals(load(videos.get(index + 2), 0), lastCall(head));

        click(R.id.button_close);
        assertEquals(YoutubeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void queueRowMenuActsOnItsOwnRowNotThePlayingVideo() {
        ArrayList<YoutubeVideo> videos = topChart();
        play(videos, 0);
        click(R.id.button_collapse);
        // The playing video is at index 0, so each menu entry must act on row 2's video instead.
        YoutubeVideo rowVideo = videos.get(2);

        // The overflow button is clicked again before each pick, since picking an entry closes the
        // menu.
        row(2).itemView.findViewById(R.id.overflowButton).performClick();
        idle();
        pickMenu(2);
        Intent share = chosen();
        assertEquals("http://www.youtube.com/watch?v=" + rowVideo.getmVideoId(), share.getStringExtra(Intent.EXTRA_TEXT));

        row(2).itemView.findViewById(R.id.overflowButton).performClick();
        idle();
        pickMenu(1);
        assertEquals(rowVideo.getmVideoId(), ids(10002).get(0));

        row(2).itemView.findViewById(R.id.overflowButton).performClick();
        idle();
        pickMenu(0);
        Intent favourite = shadowOf(app).getNextStartedActivity();
        assertEquals(AddToFavoriteActivity.class.getName(), favourite.getComponent().getClassName());
        // The favourites screen receives the row's video as the "video_extra" parcelable.
        assertEquals(rowVideo.getmVideoId(), ((YoutubeVideo) favourite.getParcelableExtra("video_extra")).getmVideoId());
    }

    @Test
    public void shareButtonAndDescriptionLinksLeaveThroughChoosersAndDragMovesTheWindow() {
        ArrayList<YoutubeVideo> videos = topChart();
        int index = 0;
        while (videos.get(index).getmSummary() == null || !videos.get(index).getmSummary().contains("http")) index++;
        YoutubeVideo video = videos.get(index);
        play(videos, index);
        click(R.id.shareVideoButton);
        Intent share = chosen();
        assertEquals(video.getmTitle(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.youtube.com/watch?v=" + video.getmVideoId(), share.getStringExtra(Intent.EXTRA_TEXT));

        TextView description = head.findViewById(R.id.descTextView);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        idle();
        String summary = video.getmSummary();
        // The expected link is the summary from the first "http" up to the next whitespace.
        String link = summary.substring(summary.indexOf("http")).split("\\s")[0];
        Intent browse = chosen();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(link, browse.getDataString());

        int x = service.layoutParams.x;
        int y = service.layoutParams.y;
        // The drag goes from (100, 100) to (60, 250), a move of -40 and +150, and the window's x
        // and y must shift by exactly that.
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 250, 0));
        assertEquals(x - 40, service.layoutParams.x);
        assertEquals(y + 150, service.layoutParams.y);
        // the drag hides the controls only; the next touch-down brings them back
        assertTrue(head.findViewById(R.id.itemTitle).isShown() && head.findViewById(R.id.youtube_player_view).isShown());
        assertFalse(head.findViewById(R.id.nextButton).isShown());
        head.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 60, 250, 0));
        assertTrue(head.findViewById(R.id.nextButton).isShown());
    }

    @Test
    public void addToFavouritesFromThePlayerStoresTheVideoInANewGroup() {
        ArrayList<YoutubeVideo> videos = topChart();
        play(videos, 1);
        click(R.id.addVideoButton);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // AddToFavoriteActivity is built from the intent the player started, since Robolectric
        // does not launch started activities by itself.
        AddToFavoriteActivity favourites = Robolectric.buildActivity(AddToFavoriteActivity.class, intent).setup().get();
        idle();
        DialogFragment dialog = (DialogFragment) favourites.getSupportFragmentManager().findFragmentByTag("AddToFavDialogFragment");
        View content = dialog.getView();
        RecyclerView groups = content.findViewById(R.id.recyclerView);
        assertEquals(1, groups.getAdapter().getItemCount());
        ((EditText) content.findViewById(R.id.nameEditText)).setText("Road trip");
        content.findViewById(R.id.addGroupButton).performClick();
        // A new group shows in the list at once, before OK is pressed.
        assertEquals(2, groups.getAdapter().getItemCount());
        content.findViewById(R.id.okButton).performClick();
        idle();
        assertTrue(favourites.isFinishing());
        // key stays -1 if no group has the name, and then ids(key) has no first element; if names
        // repeat, the last match wins.
        long key = -1;
        for (Playlist group : DataParser.parsePlaylists(activity.database.getAllPlaylists())) {
            if ("Road trip".equals(group.getPlaylistName())) key = group.getPlaylistKey();
        }
        assertEquals(videos.get(1).getmVideoId(), ids(key).get(0));
    }

    @Test
    public void favouriteDialogStoresInTheTickedGroupAndCancelStoresNothing() {
        ArrayList<YoutubeVideo> videos = topChart();
        // A second group exists before the dialog opens, so the list has two rows and Chill is
        // expected at position 1.
        long chill = activity.database.insertPlaylist("Chill", "");
        play(videos, 0);
        click(R.id.addVideoButton);
        Intent intent = shadowOf(app).getNextStartedActivity();
        AddToFavoriteActivity favourites = Robolectric.buildActivity(AddToFavoriteActivity.class, intent).setup().get();
        idle();
        View content = ((DialogFragment) favourites.getSupportFragmentManager().findFragmentByTag("AddToFavDialogFragment")).getView();
        RecyclerView groups = content.findViewById(R.id.recyclerView);
        // Laid out by hand so holders exist for positions 0 and 1.
        layOut(groups);
        groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.defaultRadioButton).performClick();
        // the first row's holder recycled onto the ticked row reports no click of the first row
        layOut(groups);
        ((RecyclerView.Adapter) groups.getAdapter()).onBindViewHolder(groups.findViewHolderForAdapterPosition(0), 1);
        content.findViewById(R.id.okButton).performClick();
        idle();
        assertEquals(videos.get(0).getmVideoId(), ids(chill).get(0));
        // Key 10003 stays empty, because only the ticked group receives the video.
        assertTrue(ids(10003).isEmpty());

        // The same intent opens the dialog a second time, for the cancel path.
        favourites = Robolectric.buildActivity(AddToFavoriteActivity.class, intent).setup().get();
        idle();
        ((DialogFragment) favourites.getSupportFragmentManager().findFragmentByTag("AddToFavDialogFragment")).getView()
                .findViewById(R.id.cancelButton).performClick();
        idle();
        assertTrue(favourites.isFinishing());
        assertTrue(ids(10003).isEmpty());
        // Cancel adds nothing: Chill still holds only the video stored above.
        assertEquals(1, ids(chill).size());
    }

    @Test
    public void fullScreenPlaysFromThePositionAndHandsBackOnBackAndOnEnd() {
        ArrayList<YoutubeVideo> videos = topChart();
        play(videos, 2);
        bridge.sendVideoCurrentTime("42.7");
        idle();
        click(R.id.fullscreenButton);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Full screen stops the player service; stops recorded earlier were already drained in
        // startedService.
        assertNotNull(shadowOf(app).getNextStoppedService());
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        View screen = full.findViewById(R.id.youtube_player_view);
        YouTubePlayerBridge page = pageReady(screen);
        // The full-screen player loads the video at 42, the reported 42.7 cut to whole seconds.
        assertEquals(load(videos.get(2), 42), lastCall(screen));
        page.sendVideoCurrentTime("57.2");
        idle();
        // Back finishes full screen and starts the service again; the new head resumes at 57, from
        // the 57.2 that full screen last saw.
        full.onBackPressed();
        idle();
        assertTrue(full.isFinishing());
        startedService();
        assertEquals(videos.get(2).getmTitle(), text(head, R.id.itemTitle));
        assertEquals(load(videos.get(2), 57), lastCall(head));

        click(R.id.fullscreenButton);
        full = Robolectric.buildActivity(FullScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        page = pageReady(full.findViewById(R.id.youtube_player_view));
        // An ENDED state also closes full screen and restarts the service.
        page.sendStateChange("ENDED");
        idle();
        assertTrue(full.isFinishing());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void focusLossUnpluggedHeadphonesAndScreenOffPauseThePlayer() {
        ArrayList<YoutubeVideo> videos = topChart();
        play(videos, 0);
        bridge.sendStateChange("PLAYING");
        idle();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // A transient focus loss reported to the app's registered focus listener pauses playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertEquals("javascript:pauseVideo()", lastCall(head));

        // The page must report PAUSED before the button sends playVideo again.
        bridge.sendStateChange("PAUSED");
        idle();
        click(R.id.playPauseButton);
        assertEquals("javascript:playVideo()", lastCall(head));
        bridge.sendStateChange("PLAYING");
        idle();
        // Unplugging headphones arrives as the becoming-noisy broadcast, which also pauses.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals("javascript:pauseVideo()", lastCall(head));

        // Screen off posts notification 1500 with the app_not_running text and stops the service.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1500);
        assertEquals(app.getString(R.string.app_not_running), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(YoutubeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void previousAndNextWrapAroundTheList() {
        ArrayList<YoutubeVideo> videos = topChart();
        play(videos, 0);
        // Previous from the first video wraps to the last, and Next from the last wraps back to
        // the first.
        click(R.id.prevButton);
        YoutubeVideo last = videos.get(videos.size() - 1);
        assertEquals(load(last, 0), lastCall(head));
        assertEquals(last.getmTitle(), text(head, R.id.itemTitle));
        click(R.id.nextButton);
        assertEquals(load(videos.get(0), 0), lastCall(head));
        // a new list handed to the head plays at its index
        head.setVideos(new ArrayList<>(videos.subList(2, 4)), 1);
        idle();
        assertEquals(load(videos.get(3), 0), lastCall(head));
    }

    @Test
    public void endedPlaysTheNextVideoOnlyWhileLoopIsOn() {
        ArrayList<YoutubeVideo> videos = topChart();
        play(videos, 0);
        // With loop_pref_key not set, an ended video moves on to the next.
        bridge.sendStateChange("ENDED");
        idle();
        assertEquals(load(videos.get(1), 0), lastCall(head));
        PrefsHelper.putBoolean(app, "loop_pref_key", false);
        // With loop off, the next ENDED leaves video 1 loaded, so neither the last command nor the
        // title changes.
        bridge.sendStateChange("ENDED");
        idle();
        assertEquals(load(videos.get(1), 0), lastCall(head));
        assertEquals(videos.get(1).getmTitle(), text(head, R.id.itemTitle));
    }

    @Test
    public void shuffleKeepsTheCurrentVideoFirstAndMarked() {
        ArrayList<YoutubeVideo> videos = topChart();
        ArrayList<YoutubeVideo> before = new ArrayList<>(videos);
        play(videos, 3);
        click(R.id.button_collapse);
        click(R.id.shuffleButton);
        assertEquals(app.getString(R.string.shuffle_on), ShadowToast.getTextOfLatestToast());
        // Shuffle reorders the list passed to play in place: the playing video, old index 3, moves
        // to the front, and no video is lost or added.
        assertEquals(before.get(3), videos.get(0));
        assertEquals(new HashSet<>(before), new HashSet<>(videos));
        TextView marked = row(0).itemView.findViewById(R.id.titleTextView);
        assertEquals(ContextCompat.getColor(app, R.color.blue_color1), marked.getCurrentTextColor());
        // Next then follows the shuffled order.
        click(R.id.nextButton);
        assertEquals(load(videos.get(1), 0), lastCall(head));
    }

    @Test
    public void eachPlayedVideoMovesToTheTopOfHistoryOnce() {
        ArrayList<YoutubeVideo> videos = topChart();
        play(videos, 0);
        click(R.id.nextButton);
        // Playing 0, then 1, then 0 again leaves two history entries: 0 moved back to the top
        // rather than added twice, then 1.
        click(R.id.prevButton);
        List<String> history = ids(10000);
        assertEquals(2, history.size());
        assertEquals(videos.get(0).getmVideoId(), history.get(0));
        assertEquals(videos.get(1).getmVideoId(), history.get(1));
    }

    @Test
    public void lockScreenActivityOpensItsEmptyScreenOverTheLockScreen() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        int flags = lock.getWindow().getAttributes().flags;
        // These two flags let the window appear over the lock screen and turn the screen on.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        assertNotNull(lock.findViewById(R.id.titleHeaderTextView));
    }
}
