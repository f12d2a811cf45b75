/*
 * Robolectric tests for the radio tab. They cover the genre list and its cache, opening a genre or
 * a name search, playing a station through the stream service and its notification, the station
 * overflow menu, player errors, and the twelve-hour genre cache. Most tests first call
 * openRadioTab, which starts the main activity, swipes the pager to the radio page and waits for
 * the genre list to fill. Robolectric only records start requests, so the tests create the stream
 * service by hand with a ServiceController. They then feed each later request to it with
 * withIntent and startCommand, using a rising start id.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symefen.vidavooforyoutubevideosplaytube.adapters.StationAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.cache.CacheHelper;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.StationsFragment;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.PrefsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.models.Station;
import com.symefen.vidavooforyoutubevideosplaytube.radioplayer.RadioStream;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.HttpLoader;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.StationParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class RadioTest extends AppTestBase {
    /**
     * Key used to look up the posted notification in the NotificationManager shadow; if the
     * service posts under another id, getNotification returns null and the notification tests fail
     * with a NullPointerException.
     */
    static final int NOTIFICATION_ID = 5315;
    /**
     * Robolectric's application context, used for strings, shadows, the cache and the preferences;
     * it is not tied to one activity, so it stays valid across startMain and controller.destroy.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Swipes to the radio tab and waits for the search row, the header and the eight stand-in genres. */
    private RecyclerView openRadioTab() {
        startMain();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        // stationsTab returns null when no StationsFragment is attached; this line then fails with
        // a NullPointerException rather than a clear assertion.
        RecyclerView genres = stationsTab().getView().findViewById(R.id.recyclerView);
        waitFor(() -> genres.getAdapter().getItemCount() == 10);
        return genres;
    }

    /**
     * Linear scan of the activity's attached fragments; the first StationsFragment found wins, and
     * null means none is attached yet.
     */
    private StationsFragment stationsTab() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StationsFragment) return (StationsFragment) f;
        }
        return null;
    }

    /** The list of the screen pushed last, once it holds the given number of rows. */
    private RecyclerView pushedList(int rows) {
        idle();
        // Idling first lets the pushed fragment transaction commit, so the container holds the new
        // screen and not the one beneath it.
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Lays the list out tall enough for every row and returns the row at the position. */
    private static View row(RecyclerView list, int position) {
        // An exact 480 by 5000 pixel measure makes the RecyclerView bind every row at once; with
        // no layout pass, findViewByPosition returns null even for row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        // Still null if the position is at or past the adapter's item count.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The idle after the click runs whatever the click posted, such as a fragment push or a
     * dialog, before the caller inspects it.
     */
    private static void click(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    /** Opens the row's overflow menu and picks the entry of that title. */
    private void choose(RecyclerView list, int position, int title) {
        row(list, position).findViewById(R.id.overflowButton).performClick();
        // The title is a string resource id, resolved here to the menu text that choose looks for.
        choose(app.getString(title));
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private int favoriteCount() {
        // The cursor is closed before returning, so repeated counts in one test do not leak
        // cursors.
        Cursor c = activity.database.getFavorites(1L, -1);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The stream service as the system would create it for the next start request. */
    private ServiceController<RadioStream.StreamService> startedService() {
        // Start requests form a queue: each call consumes one, so a second call sees the next
        // request and not the same one again.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RadioStream.StreamService.class.getName(), start.getComponent().getClassName());
        // create then startCommand with flags 0 and start id 1 mirrors a first start; later
        // requests in the tests use start ids 2, 3 and 4.
        return Robolectric.buildService(RadioStream.StreamService.class, start).create().startCommand(0, 1);
    }

    /** Taps a button of the posted notification; returns what it asked to start. */
    private Intent tapNotification(int buttonId) {
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so that its
        // buttons become real views that can be clicked.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NOTIFICATION_ID);
        n.contentView.apply(app, new FrameLayout(app)).findViewById(buttonId).performClick();
        idle();
        // The click fires the button's pending intent, which Robolectric records as a start
        // request; that request is returned so the caller can deliver it to the service.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void radioTabListsPrimaryGenresCachesThemAndLinksToTheDirectory() {
        RecyclerView genres = openRadioTab();
        assertEquals(app.getString(R.string.search_stations), text(row(genres, 0), R.id.searchLyricsTextView));
        assertEquals("Rock", text(row(genres, 2), R.id.titleTextView));
        assertEquals("4 stations", text(row(genres, 2), R.id.countTitleTextView));
        assertEquals("R&B and Urban", text(row(genres, 8), R.id.titleTextView));
        assertTrue(CacheHelper.readCache(app, CacheHelper.CacheType.STATIONS_GENRE_CACHE).contains("Talk"));
        assertTrue(PrefsHelper.getLong(app, "stations_genre_cache_pref_key") > 0);

        // Only the header's sub-header text is clickable here; it opens the directory site with
        // ACTION_VIEW.
        row(genres, 1).findViewById(R.id.subHeaderTextView).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://shoutcast.com", link.getDataString());
    }

    @Test
    public void genreTileAndNameSearchListTheDirectorysStations() {
        RecyclerView genres = openRadioTab();
        click(genres, 2);
        // Opening the Rock genre pushes a screen whose list holds exactly its three stations; the
        // screen's own title repeats the genre name.
        RecyclerView rock = pushedList(3);
        View detail = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Rock", text(detail, R.id.titleTextView));
        assertEquals("Classic Rock Highway", text(row(rock, 0), R.id.titleTextView));
        assertEquals("Rock | 412 listeners", text(row(rock, 0), R.id.countTitleTextView));
        assertEquals("Hard Rock Harbor", text(row(rock, 2), R.id.titleTextView));
        // Going back pops the genre screen, so row 0 of the original genre list, the search row,
        // can be clicked next.
        activity.onBackPressed();
        idle();

        click(genres, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editText1);
        // Submitting an empty name keeps the dialog open and starts an animation on the field in
        // place of a search.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(name.getAnimation());
        assertTrue(dialog.isShowing());
        name.setText("jazz");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // A name search result has a header row at position 0, so three rows mean the header plus
        // two stations.
        RecyclerView found = pushedList(3);
        assertEquals("Stations for \"jazz\"", text(row(found, 0), R.id.titleHeaderTextView));
        assertEquals("Smooth Jazz Lounge", text(row(found, 1), R.id.titleTextView));
        assertEquals("Bebop Basement", text(row(found, 2), R.id.titleTextView));
    }

    @Test
    public void playingAStationShowsItsNotificationWhosePlayPauseAndCloseAct() {
        // ShadowMediaPlayer rejects data sources it has no info for, so the station's stream URL
        // is registered with a 600000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://streams.example/1001"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // A one-slot array lets the lambda hand back the player that the service creates, since a
        // lambda cannot assign a local variable.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        click(openRadioTab(), 2);
        click(pushedList(3), 0);

        // Playback only starts once the service exists, so the service is created before waiting
        // for the player to play.
        ServiceController<RadioStream.StreamService> service = startedService();
        waitFor(() -> player[0].isPlaying());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NOTIFICATION_ID);
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Classic Rock Highway", text(shown, R.id.line1TextView));
        assertEquals("Rock", text(shown, R.id.line2TextView));

        // The play/pause button asks to start the same service again; delivering that request
        // (start id 2) pauses the player, and a second tap (start id 3) resumes it.
        Intent playPause = tapNotification(R.id.playPauseButton);
        assertEquals(RadioStream.StreamService.class.getName(), playPause.getComponent().getClassName());
        service.withIntent(playPause).startCommand(0, 2);
        assertFalse(player[0].isPlaying());
        service.withIntent(tapNotification(R.id.playPauseButton)).startCommand(0, 3);
        assertTrue(player[0].isPlaying());

        // The stops asked before the start are done with; the close button's comes next.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        // After the close request (start id 4) is delivered, the service must ask to stop itself;
        // the drain loop above ensures this stop request is the one read.
        Intent close = tapNotification(R.id.closeButton);
        service.withIntent(close).startCommand(0, 4);
        assertEquals(RadioStream.StreamService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void stationsAreSharedAddedToFavouritesListedAndRemoved() {
        click(openRadioTab(), 2);
        RecyclerView rock = pushedList(3);
        choose(rock, 1, R.string.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://yp.shoutcast.com/sbin/tunein-station.pls?id=1002", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Listen to Garage Rock Nights", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Adding shows the favourite stations in place of the genre's.
        choose(rock, 1, R.string.action_add_favorite);
        assertEquals("Station added to My favorite stations", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favoriteCount());
        // The same RecyclerView now holds only the single favourite station, so the genre's three
        // rows are gone from it.
        assertEquals(1, rock.getAdapter().getItemCount());
        assertEquals("Garage Rock Nights", text(row(rock, 0), R.id.titleTextView));

        choose(rock, 0, R.string.remove_from_favorite);
        // Removal waits for a confirmation dialog; only the positive answer deletes the favourite,
        // shows the toast and empties the list.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("\"Garage Rock Nights\" removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, favoriteCount());
        assertEquals(0, rock.getAdapter().getItemCount());
    }

    @Test
    public void playerErrorShowsTheToastAndStopsTheStream() {
        // A stream url that is no playlist goes straight to the player.
        Station station = StationParser.parse("<stationlist><tunein base=\"/stream\"/><station name=\"Dead Air\" id=\"9\" genre=\"Talk\" lc=\"1\"/></stationlist>").getStations().get(0);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
        // The error fires 1000 ms into playback, as an unknown error with an IO extra code.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://yp.shoutcast.com/stream?id=9"), info);
        RadioStream.getInstance(app, station).startPlayback();
        // The returned controller is not needed; creating the service is what starts the player.
        startedService();
        // Moving the main looper clock forward 2 seconds passes the 1000 ms error offset, so the
        // error callback has run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.radio_error), ShadowToast.getTextOfLatestToast());
        assertEquals(RadioStream.StreamService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void genreCacheServesForTwelveHoursThenTheDirectoryIsAskedAgain() {
        // A cached answer holding one genre, "Cached", in the same shape as a directory response.
        String cached = "{\"response\":{\"statusCode\":200,\"data\":{\"genrelist\":{\"genre\":[{\"name\":\"Cached\",\"count\":1,\"id\":1}]}}}}";
        CacheHelper.writeCache(app, cached, CacheHelper.CacheType.STATIONS_GENRE_CACHE);
        // 11 hours is 39,600,000 ms, under the 12 hour limit of 43,200,000 ms, so the cache must
        // be served without asking the directory.
        PrefsHelper.putLong(app, "stations_genre_cache_pref_key", System.currentTimeMillis() - 11 * 3600000L);
        startMain();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        StationsFragment stations = stationsTab();
        RecyclerView list = stations.getView().findViewById(R.id.recyclerView);
        // Three rows: the search row, the header and the one cached genre.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Cached", text(row(list, 2), R.id.titleTextView));
        // Destroying the activity lets openRadioTab below build a fresh one that decides on the
        // cache again.
        controller.destroy();

        // 13 hours is 46,800,000 ms, past 12 hours, so the directory is asked again and its
        // answer, which includes "Talk", replaces the cache.
        PrefsHelper.putLong(app, "stations_genre_cache_pref_key", System.currentTimeMillis() - 13 * 3600000L);
        openRadioTab();
        assertTrue(CacheHelper.readCache(app, CacheHelper.CacheType.STATIONS_GENRE_CACHE).contains("Talk"));
    }

    @Test
    public void failedGenreAnswerLeavesTheListAndTheCacheAsTheyWere() {
        RecyclerView genres = openRadioTab();
        StationsFragment stations = stationsTab();
        // The timestamp from the first load is kept so the test can show that a failed answer does
        // not move it.
        long cachedAt = PrefsHelper.getLong(app, "stations_genre_cache_pref_key");
        HttpLoader loader = new HttpLoader(app, HttpLoader.HttpMethod.GET, Uri.EMPTY, new Bundle());
        loader.registerListener(4, (l, d) -> { });
        String oneGenre = "{\"response\":{\"statusCode\":200,\"data\":{\"genrelist\":{\"genre\":[{\"name\":\"Other\"}]}}}}";
        // Status 503 with a body that would parse into one genre: the body must be ignored because
        // of the status.
        stations.onLoadResult(loader, new HttpLoader.HttpResponse(503, oneGenre));
        // The adapter still holds the ten items of the earlier successful load.
        assertEquals(10, ((StationAdapter) genres.getAdapter()).getItems().size());
        assertEquals(cachedAt, PrefsHelper.getLong(app, "stations_genre_cache_pref_key"));
        assertFalse(CacheHelper.readCache(app, CacheHelper.CacheType.STATIONS_GENRE_CACHE).contains("Other"));
    }
}
