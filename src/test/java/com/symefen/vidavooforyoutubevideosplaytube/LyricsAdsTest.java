/*
 * Robolectric tests of two MainActivity features, which AppTestBase starts and drives through
 * startMain, idle and waitFor. The first is the promo dialog the back key can show, with the
 * AdsManager fetches behind it; the second is the lyrics screen with its search links. Every test
 * shares the AdsManager singleton and the static promoBody and requests of StandInServer. So setup
 * drains pending AsyncTask work and clears the singleton, and teardown drains again before it
 * resets promoBody. A test that sets promoBody must do so before startMain, since startup already
 * fetches the first promo.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.HomeSectionAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.LyricsFragment;
import com.symefen.vidavooforyoutubevideosplaytube.models.ListItem;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.AdsManager;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.HttpLoader;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.SearchLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

public class LyricsAdsTest extends AppTestBase {

    /** Fetches of earlier tests end first; then no promo is held (AdsManager is a singleton). */
    @Before
    public void dropHeldPromo() throws Exception {
        // Draining comes first, so a fetch still running from the previous test cannot complete
        // after the reset below.
        finishAdFetches();
        // The field is looked up by the name "instance"; if AdsManager renames it,
        // getDeclaredField throws NoSuchFieldException and every test here fails in setup.
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreStandIn() throws Exception {
        // The drain must come before the reset, or a fetch still running could read promoBody
        // after it changes; resetting to null keeps a body such as "{}" from carrying into the
        // next test.
        finishAdFetches();
        StandInServer.promoBody = null;
    }

    /** Back shows the held promo and records it; a tap opens its store page; the next fetch skips it. */
    @Test
    public void backShowsThePromoWhoseTapOpensTheStore() {
        startMain();
        // Back only offers a promo once one is held, so the test first polls until the fetch
        // started by MainActivity has delivered one.
        waitFor(() -> AdsManager.getInstance().getAdBanner() != null);
        activity.onBackPressed();
        idle();
        assertTrue(activity.exitRequested);
        // The shown promo's id, 1, is stored under GOLDEN_LAST_APP_ID in MyPrefs; -1 is only the
        // default read back when nothing was recorded.
        assertEquals(1, activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("GOLDEN_LAST_APP_ID", -1));
        adDialog().getView().findViewById(R.id.imageView).performClick();
        idle();
        assertEquals("market://details?id=com.example.radiofm", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(adDialog());
        // After the tap, the dialog is gone and the exit request is cleared, so leaving for the
        // store does not also close the app.
        assertFalse(activity.exitRequested);

        // The banner is still held, so a second back press shows the dialog again; this time its
        // close button dismisses it.
        activity.onBackPressed();
        idle();
        adDialog().getView().findViewById(R.id.closeButton2).performClick();
        idle();
        assertNull(adDialog());
        assertFalse(activity.isFinishing());

        startMain();
        // The singleton still holds banner 1, so getAdBanner() is not null here; the wait ends
        // only once the fetch made by the new start replaces it with id 2.
        waitFor(() -> AdsManager.getInstance().getAdBanner().getId() == 2);
    }

    /** With no promo held, back closes the app. */
    @Test
    public void backWithoutPromoClosesTheApp() throws Exception {
        // "{}" carries none of the promo's fields, so no banner is ever held; it is set before
        // startMain so the first fetch reads it.
        StandInServer.promoBody = "{}";
        startMain();
        finishAdFetches();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(adDialog());
    }

    /** The matches for the song and artist are listed; a row opens its page; the site search opens. */
    @Test
    public void lyricsListMatchesAndOpenTheirPages() {
        startMain();
        final RecyclerView list = openLyrics("Golden Hour", "Mina Sol").getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Golden Hour", ((TextView) row.findViewById(R.id.songTitle)).getText().toString());
        assertEquals("Mina Sol", ((TextView) row.findViewById(R.id.publisherTitle)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.lyrics)).getText().toString().startsWith("Stay till the golden hour"));
        row.performClick();
        // The row's page address joins artist and song with a colon, each with spaces turned into
        // underscores.
        assertEquals("http://lyrics.wikia.com/Mina_Sol:Golden_Hour", shadowOf(activity).getNextStartedActivity().getDataString());

        // launchLyricsSearch is static and needs only a context, song and artist; its query joins
        // song and artist with spaces encoded as %20.
        SearchLauncher.launchLyricsSearch(activity, "Golden Hour", "Mina Sol");
        assertEquals("http://lyricstranslate.com/site-search?query=Golden%20Hour%20Mina%20Sol",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The mixed section list: a header row spans every column of a staggered grid. */
    @Test
    public void headerRowsSpanTheWholeStaggeredGrid() {
        startMain();
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(ListItem.SectionType.TOPIC_HEADER_SECTION, null));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(new HomeSectionAdapter(activity, items, null));
        // A RecyclerView outside a window gets no layout pass, so it is measured at 480 by 800 and
        // laid out by hand; only then does child 0 exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) list.getChildAt(0).getLayoutParams()).isFullSpan());
    }

    /** MainActivity fetches the first promo and preloads its image into Glide's disk cache. */
    @Test
    public void startFetchesThePromoAndPreloadsItsImage() {
        startMain();
        waitFor(() -> AdsManager.getInstance().getAdBanner() != null);
        assertEquals("com.example.radiofm", AdsManager.getInstance().getAdBanner().getAdAppLink());
        // With nothing shown and nothing held yet, the first request passes -1 for both last_id
        // and current_id.
        assertTrue(StandInServer.requests.contains("https://ads.example/apps/promo-ads.php?last_id=-1&current_id=-1"));
        waitFor(() -> cachedByGlide(AdsManager.getInstance().getAdBanner().getAdImage()));
    }

    @Test
    public void lyricsAreNotRequestedWithoutSongAndArtist() {
        startMain();
        openLyrics("Golden Hour", null);
        openLyrics("", "Mina Sol");
        // getLoader returns null when no loader with id 1 exists, and null instanceof is false, so
        // this holds whether the loader is absent or of another type.
        assertFalse((Object) activity.getSupportLoaderManager().getLoader(1) instanceof HttpLoader);
    }

    @Test
    public void malformedOrMissingPromoKeepsTheLastOne() throws Exception {
        startMain();
        waitFor(() -> AdsManager.getInstance().getAdBanner() != null);
        // no promo left besides the last and the current one: the stand-in answers 404
        AdsManager.getInstance().requestAds(2, 1);
        assertEquals(1, AdsManager.getInstance().getAdBanner().getId());
        StandInServer.promoBody = "{\"id\": 3, \"ad_app_link\": \"com.example.other\"}";
        AdsManager.getInstance().requestAds(-1, 1);
        assertEquals(1, AdsManager.getInstance().getAdBanner().getId());
    }

    private LyricsFragment openLyrics(String song, String artist) {
        Bundle args = new Bundle();
        args.putString("bundle_key_song_name", song);
        args.putString("bundle_key_artist", artist);
        LyricsFragment fragment = new LyricsFragment();
        fragment.setArguments(args);
        activity.openFragment(fragment, true, true);
        idle();
        return fragment;
    }

    private DialogFragment adDialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyAdDialogFragment");
    }

    /** Whether Glide's disk cache holds the image; asked off the main thread, as Glide requires. */
    private static boolean cachedByGlide(String url) {
        // onlyRetrieveFromCache makes the request fail rather than download when the image is
        // missing, so true means the preload already stored it.
        final FutureTarget<File> file = Glide.with(RuntimeEnvironment.getApplication()).downloadOnly().load(url)
                .onlyRetrieveFromCache(true).submit();
        try {
            return ForkJoinPool.commonPool().submit(() -> file.get()).get(5, TimeUnit.SECONDS).exists();
        } catch (Exception e) {
            // A timeout, a cache miss or any other failure counts as not cached, so waitFor keeps
            // polling.
            return false;
        }
    }

    /** AsyncTask runs its tasks one after another, so a marker task ends after every fetch started before it. */
    private static void finishAdFetches() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }
}
