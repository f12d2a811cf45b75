/*
 * Robolectric tests of how MainActivity stacks screens over its three-tab ViewPager. The toolbar
 * actions open Search and Settings into R.id.container, and the back key and each screen's own
 * back button close them; top() reads the screen currently in that container.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.symefen.vidavooforyoutubevideosplaytube.fragments.HistoryFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.SearchFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.SettingsFragment;
import com.symefen.vidavooforyoutubevideosplaytube.models.FeedItem;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithThreeTabsAndOpensAndClosesSettings() {
        startMain();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // performClick returns true only when a click listener is attached, so this also checks
        // that the action is wired.
        assertTrue(activity.findViewById(R.id.action_settings).performClick());
        idle();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(top instanceof SettingsFragment);
        top.getView().findViewById(R.id.backButton).performClick();
        idle();
        // An empty container means only the tabs remain.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Screens stack over the tabs; the back key closes the top one first, a back button its own. */
    @Test
    public void backKeyClosesTheTopScreenAndBackButtonsTheirOwn() {
        startMain();
        activity.findViewById(R.id.action_search).performClick();
        idle();
        activity.findViewById(R.id.action_settings).performClick();
        idle();
        assertTrue(top() instanceof SettingsFragment);
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof SearchFragment);
        // The back key popped Settings only; Search is still the one back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        top().getView().findViewById(R.id.backButton).performClick();
        idle();
        assertNull(top());
        assertFalse(activity.isFinishing());
    }

    /** The back key reaches the top screen's hook (History reloads); during its back button's slide-out it closes only that screen. */
    @Test
    public void backKeyRunsTheTopScreensHookAndClosesOnlyIt() {
        startMain();
        activity.findViewById(R.id.action_search).performClick();
        idle();
        // 10002 is the key this History screen lists and the key addVideo writes to below.
        activity.openFragment(HistoryFragment.newInstance(FeedItem.FeedSectionType.WATCH_LATER_SECTION_HEADER, 10002), true, true);
        idle();
        ListView list = top().getView().findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        YoutubeVideo video = new YoutubeVideo();
        video.setmVideoId("standin0001");
        video.setmTitle("Later");
        // The video goes straight into the database, so the open list can show it only after a
        // reload.
        activity.database.addVideo(video, 10002);
        top().getView().findViewById(R.id.backButton).performClick();
        // No idle runs between the button and the back key, so the key arrives while the button's
        // slide-out is still pending.
        activity.onBackPressed();
        // This is checked before idle, so the reload happened inside the back-key handling itself.
        assertEquals(1, list.getAdapter().getCount());
        idle();
        // Once idle runs, only History is gone and Search is back on top.
        assertTrue(top() instanceof SearchFragment);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
