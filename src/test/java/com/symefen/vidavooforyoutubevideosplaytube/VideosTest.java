/*
 * Robolectric tests for video features. The first group runs user flows: the top chart for the
 * saved country and after the music-only switch, playing a tapped video in the floating player,
 * the overflow menu's favourites, watch later and share entries, and search with suggestions,
 * options and history. The second group checks the rules behind them: the top chart cache age,
 * conversion of ISO durations, the query and region sent by both search calls, and an empty or
 * unmatched search. titles reads every item in an adapter, while rows reads only the views laid
 * out on screen, so tests that check order on screen use rows.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.adapters.VideoListAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.VideoListViewAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.dialogs.AddToFavDialogFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.SearchFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.TopChartFragment;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.PrefsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.popup.ServiceController;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.YoutubeService;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Top chart, play from a list, the video menu, search; then the rules they rest on.
 */
public class VideosTest extends AppTestBase {

    /**
     * Application context used for preferences, shadows and the started-service and
     * started-activity queues.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private RecyclerView topChart() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first TopChartFragment found supplies the list; with none attached the helper
            // fails with an AssertionError instead of returning null.
            if (f instanceof TopChartFragment) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no top chart");
    }

    private static List<String> titles(RecyclerView list) {
        // Reads the adapter's videos rather than the shown views, so items below the visible area
        // are included.
        return titles(((VideoListAdapter) list.getAdapter()).getVideos());
    }

    private static List<String> titles(List<YoutubeVideo> videos) {
        List<String> titles = new ArrayList<>();
        for (YoutubeVideo v : videos) titles.add(v.getmTitle());
        return titles;
    }

    /** The texts of a view id in the list's shown rows. */
    private static List<String> rows(ViewGroup list, int id) {
        // Only attached child views are read, in on-screen order; rows scrolled out of view or not
        // yet laid out are missing.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    private PopupWindow latestPopup() {
        // The popup most recently shown anywhere in the application, which is how the search
        // options popup is reached.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Taps the row's overflow button and the menu entry with that title. */
    private void chooseFromMenu(View row, String title) {
        row.findViewById(R.id.overflowButton).performClick();
        choose(title);
    }

    /**
     * Ids of the videos stored under the given list key, in the order the cursor returns them.
     */
    private List<String> storedIds(long key) {
        List<String> ids = new ArrayList<>();
        for (YoutubeVideo v : DataParser.parseVideoCursor(activity.database.getVideos(key, -1))) ids.add(v.getmVideoId());
        return ids;
    }

    /** Creates the floating player the tap started, as the system would. */
    private void startedPlayer() {
        // Pops the next recorded start request; it must target the floating player service before
        // that service is built and started with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceController.YoutubeService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ServiceController.YoutubeService.class, started).create().startCommand(0, 1);
    }

    private SearchFragment openSearch() {
        activity.findViewById(R.id.action_search).performClick();
        idle();
        // The cast fails if the search action pushes anything other than SearchFragment into the
        // container.
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void type(View screen, String text) {
        // The text is set on the EditText inside the search view, then the looper runs so that
        // suggestion work can post its results.
        find(screen.findViewById(R.id.searchView), EditText.class).setText(text);
        idle();
    }

    private static void submit(View screen, String text) {
        EditText box = find(screen.findViewById(R.id.searchView), EditText.class);
        box.setText(text);
        // IME_ACTION_SEARCH fires the box's editor-action handling, as the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    // ---- as the user runs them ----

    @Test
    public void topChartListsCountryChartAndReloadsMusicOnlyAfterSettingsChange() {
        // The region is saved before startMain, so the first chart request already uses DE.
        PrefsHelper.putString(app, "country_pref_key", "DE");
        startMain();
        final RecyclerView list = topChart();
        waitFor(() -> list.getChildCount() > 0);
        View first = list.getChildAt(0);
        assertEquals("Study Music - 1 Hour of Calm Piano", text(first, R.id.titleTextView));
        // The first video's duration shows as 1:00:12, and its view count is shortened to one
        // decimal with an M suffix.
        assertEquals("1:00:12", text(first, R.id.durationTextView));
        assertEquals("71.0M views", text(first, R.id.viewsTitleTextView));
        assertEquals("Funniest Cat Moments Compilation", text(list.getChildAt(1), R.id.titleTextView));
        assertTrue(titles(list).contains("Lena Hart - Winterlicht"));
        // The DE chart includes Lena Hart and leaves out Mina Sol, which later tests show in other
        // regions' charts.
        assertFalse(titles(list).contains("Mina Sol - Golden Hour"));

        activity.findViewById(R.id.action_settings).performClick();
        idle();
        RecyclerView settings = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView);
        // Child 1 of the settings list is the music-only row (position 1 in SettingsTest) because
        // the list is laid out from its top.
        settings.getChildAt(1).findViewById(R.id.settingSwitch).performClick();
        activity.onBackPressed();
        // The reload drops the non-music cat video, and the order shown must put the music video
        // from the earlier top row first.
        waitFor(() -> list.getChildCount() > 0 && !titles(list).contains("Funniest Cat Moments Compilation"));
        assertEquals(Arrays.asList("Study Music - 1 Hour of Calm Piano", "Paper Lanterns - Harbor Lights (Official Video)"),
                rows(list, R.id.titleTextView).subList(0, 2));
        assertFalse(titles(list).contains("Ten Minute Morning Yoga"));
        assertTrue(titles(list).contains("Lena Hart - Winterlicht"));
    }

    @Test
    public void tapOnTopChartVideoRecordsHistoryAndStartsFloatingPlayer() {
        // Makes Settings.canDrawOverlays report true, so the tap has the overlay permission the
        // floating player uses.
        ShadowSettings.setCanDrawOverlays(true);
        startMain();
        final RecyclerView list = topChart();
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        idle();
        startedPlayer();
        // The tapped first video, standin0003, must be the only entry stored under key 10000.
        assertEquals(Arrays.asList("standin0003"), storedIds(10000));
    }

    @Test
    public void topChartMenuAddsToNewGroupWatchLaterAndShares() {
        startMain();
        final RecyclerView list = topChart();
        waitFor(() -> list.getChildCount() > 1);

        chooseFromMenu(list.getChildAt(0), "Add to favorites");
        View chooser = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddToFavDialogFragment")).getView();
        ((EditText) chooser.findViewById(R.id.nameEditText)).setText("Road trip");
        chooser.findViewById(R.id.addGroupButton).performClick();
        chooser.findViewById(R.id.okButton).performClick();
        idle();
        Cursor groups = activity.database.getAllPlaylists();
        assertTrue(groups.moveToFirst());
        assertEquals("Road trip", groups.getString(groups.getColumnIndex("name")));
        assertEquals(Arrays.asList("standin0003"), storedIds(groups.getLong(groups.getColumnIndex("_id"))));

        chooseFromMenu(list.getChildAt(1), "Watch later");
        // Watch later stores the second chart video under key 10002.
        assertEquals(Arrays.asList("standin0009"), storedIds(10002));

        chooseFromMenu(list.getChildAt(1), "Share");
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the video's watch URL built from its id.
        assertEquals("http://www.youtube.com/watch?v=standin0009", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchSuggestsSavesFiltersListsAndRemovesHistory() {
        startMain();
        View screen = openSearch().getView();
        final ListView list = screen.findViewById(android.R.id.list);
        type(screen, "pap");
        // Suggestions list the typed text first, followed by the same text with "music", "lyrics"
        // and "live" added.
        waitFor(() -> rows(list, R.id.searchTextView1).equals(Arrays.asList("pap", "pap music", "pap lyrics", "pap live")));

        screen.findViewById(R.id.moreOptionsButton).performClick();
        // Music-only and the publish-date order are set in the options popup before the query is
        // submitted, so the three results come back in that order.
        latestPopup().getContentView().findViewById(R.id.music_only_search).performClick();
        latestPopup().getContentView().findViewById(R.id.publishDateOption).performClick();
        submit(screen, "paper");
        waitFor(() -> list.getAdapter() instanceof VideoListViewAdapter && list.getChildCount() > 0);
        assertEquals(Arrays.asList("Paper Lanterns - Salt and Wire (Live Session)", "Guitar Lesson: Harbor Lights by Paper Lanterns",
                "Paper Lanterns - Harbor Lights (Official Video)"), titles(((VideoListViewAdapter) list.getAdapter()).getVideos()));
        View first = list.getChildAt(0);
        assertEquals("4:21", text(first, R.id.durationTextView));
        assertEquals("3.1M views", text(first, R.id.viewsTitleTextView));
        assertEquals("30 January 2020 18:00", text(first, R.id.publishTitleTextView));

        type(screen, "pap");
        // The submitted query "paper" is saved and now leads the suggestions for "pap", with a
        // visible remove button.
        waitFor(() -> rows(list, R.id.searchTextView1).equals(Arrays.asList("paper", "pap", "pap music", "pap lyrics", "pap live")));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.removeImageButton).getVisibility());
        type(screen, "");
        // With an empty box, only saved history is listed; removing that one entry empties both
        // the list and the database.
        waitFor(() -> rows(list, R.id.searchTextView1).equals(Arrays.asList("paper")));
        list.getChildAt(0).findViewById(R.id.removeImageButton).performClick();
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, activity.database.getSearchHistory().getCount());
    }

    @Test
    public void searchResultsPlayAndOfferFavouritesWatchLaterAndShare() {
        ShadowSettings.setCanDrawOverlays(true);
        startMain();
        View screen = openSearch().getView();
        final ListView list = screen.findViewById(android.R.id.list);
        submit(screen, "rain sounds");
        waitFor(() -> list.getAdapter() instanceof VideoListViewAdapter && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Relaxing Rain Sounds for Sleep", text(row, R.id.titleTextView));

        chooseFromMenu(row, "Add to favorites");
        // Only the dialog's opening is checked here; the group flow is covered by the top chart
        // menu test.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AddToFavDialogFragment") instanceof AddToFavDialogFragment);
        chooseFromMenu(row, "Watch later");
        assertEquals(Arrays.asList("standin0030"), storedIds(10002));
        chooseFromMenu(row, "Share");
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.youtube.com/watch?v=standin0030", send.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the thumbnail, not the menu, starts the floating player and records the video
        // under key 10000.
        row.findViewById(R.id.videoImageView).performClick();
        idle();
        startedPlayer();
        assertEquals(Arrays.asList("standin0030"), storedIds(10000));
    }

    // ---- the rules they rest on ----

    /** The app's own cache round trip: kept under 4 h even when the region changed without the settings flag. */
    @Test
    public void topChartCacheServesForFourHoursThenRefetches() {
        startMain();
        waitFor(() -> topChart().getChildCount() > 0);
        // The region changes to EG but the change flag is not set. The timestamp is 4 hours minus
        // 60000 ms, 14,340,000 ms old, so the cached chart from the first start is still served,
        // with Mina Sol first.
        PrefsHelper.putString(app, "country_pref_key", "EG");
        PrefsHelper.putLong(app, "topchart_cachee_pref_key", System.currentTimeMillis() - 4 * 3600000L + 60000);
        startMain();
        waitFor(() -> topChart().getChildCount() > 0);
        View first = topChart().getChildAt(0);
        assertEquals("Mina Sol - Golden Hour", text(first, R.id.titleTextView));
        assertEquals("3:02", text(first, R.id.durationTextView));
        assertEquals("92.0M views", text(first, R.id.viewsTitleTextView));

        // At exactly 4 hours, 14,400,000 ms, the cache counts as stale. The chart is fetched again
        // for EG, bringing in Kairo Beats and dropping Mina Sol.
        PrefsHelper.putLong(app, "topchart_cachee_pref_key", System.currentTimeMillis() - 4 * 3600000L);
        startMain();
        waitFor(() -> topChart().getChildCount() > 0);
        assertEquals("Study Music - 1 Hour of Calm Piano", text(topChart().getChildAt(0), R.id.titleTextView));
        assertTrue(titles(topChart()).contains("Kairo Beats - Nile Nights (Oud Remix)"));
        assertFalse(titles(topChart()).contains("Mina Sol - Golden Hour"));
    }

    @Test
    public void isoDurationsBecomeMilliseconds() {
        // PT2H31M4S is 2*3600 + 31*60 + 4 = 9064 s, or 9,064,000 ms; fields left out, such as the
        // hours in PT10M, count as zero.
        assertEquals(9064000, durationOf("PT2H31M4S"));
        assertEquals(600000, durationOf("PT10M"));
        assertEquals(45000, durationOf("PT45S"));
    }

    private static long durationOf(String iso) {
        // Wraps a Video that has only content details set into a YoutubeVideo, and reads the
        // duration that the constructor derived.
        return new YoutubeVideo(new Video().setContentDetails(new VideoContentDetails().setDuration(iso))).getmDuration();
    }

    /** Both search calls send the text as the query and the saved country as the region. */
    @Test
    public void searchRequestsCarryQueryAndSavedRegion() {
        // The region is saved first, so both calls send DE; both must return only the acoustic
        // version.
        PrefsHelper.putString(app, "country_pref_key", "DE");
        List<String> expected = Arrays.asList("Mina Sol - Golden Hour (Acoustic)");
        assertEquals(expected, titles(YoutubeService.getInstance().searchVideosFiltered(app, "golden hour", "relevance", false)));
        assertEquals(expected, titles(YoutubeService.getInstance().searchVideos(app, "golden hour")));
    }

    @Test
    public void emptyBoxSearchesNothingAndNoMatchListsNoRows() {
        startMain();
        View screen = openSearch().getView();
        final ListView list = screen.findViewById(android.R.id.list);
        // Submitting an empty box runs no search and saves nothing to the history.
        submit(screen, "");
        assertEquals(0, activity.database.getSearchHistory().getCount());
        submit(screen, "zzqx");
        waitFor(() -> list.getAdapter() instanceof VideoListViewAdapter);
        // An unmatched query still installs the results adapter, with zero rows; the loading view
        // is hidden and the query is saved once.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.avi).getVisibility());
        assertEquals(1, activity.database.getSearchHistory().getCount());
    }
}
