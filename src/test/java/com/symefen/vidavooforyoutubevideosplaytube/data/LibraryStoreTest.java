/*
 * Exercises LibraryStore under Robolectric; before each test the store is opened on the test
 * application. Tests fill it through add, then read lists back through DataParser as id:title
 * strings and groups as name:count strings. The checks pin newest-first order, the limit argument,
 * a repeated video moving to the top, history entries, group counts, cascading group deletes, and
 * the boolean results of removals.
 */
package com.symefen.vidavooforyoutubevideosplaytube.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store's rules the library screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStoreTest {
    LibraryStore store;

    @Before
    public void open() {
        store = new LibraryStore(RuntimeEnvironment.getApplication());
        store.open();
    }

    void add(long key, String id, String title) {
        YoutubeVideo v = new YoutubeVideo();
        v.setmVideoId(id);
        v.setmTitle(title);
        store.addVideo(v, key);
    }

    List<String> ids(long key, int limit) {
        List<String> out = new ArrayList<>();
        // Each row comes back as id:title, so a test sees both the order and which title was kept;
        // callers pass -1 as the limit where they want the whole list.
        for (YoutubeVideo v : DataParser.parseVideoCursor(store.getVideos(key, limit))) out.add(v.getmVideoId() + ":" + v.getmTitle());
        return out;
    }

    /** Each group row as name:elements, from the first row. */
    static List<String> groups(Cursor c) {
        List<String> out = new ArrayList<>();
        // Rewinds to before the first row so the loop reads every row even if the cursor was
        // already moved; the cursor is closed here, so callers must not use it again.
        c.moveToPosition(-1);
        while (c.moveToNext()) out.add(c.getString(c.getColumnIndex("name")) + ":" + c.getLong(c.getColumnIndex("elements")));
        c.close();
        return out;
    }

    @Test
    public void listsComeNewestFirstAndARepeatedVideoMovesUpWithoutADuplicate() {
        add(10000, "a", "A");
        add(10000, "b", "B");
        add(10000, "c", "C");
        add(10002, "a", "A");
        // Re-adding a to list 10000 with title A2 replaces its row there and moves it to the top,
        // while the copy in list 10002 keeps title A, so lists are kept apart.
        add(10000, "a", "A2");
        assertEquals(Arrays.asList("a:A2", "c:C", "b:B"), ids(10000, -1));
        assertEquals(Arrays.asList("a:A2", "c:C"), ids(10000, 2));
        assertEquals(Arrays.asList("a:A"), ids(10002, -1));

        // a history entry keeps the stored row and makes it the newest; an unknown id gets no row
        store.addHistoryEntry("b", 10000);
        // d was never added, so it gets no row and the list stays three long.
        store.addHistoryEntry("d", 10000);
        assertEquals(Arrays.asList("b:B", "a:A2", "c:C"), ids(10000, -1));
    }

    @Test
    public void groupsCountTheirVideosAndADeletedGroupTakesItsVideos() {
        long road = store.insertPlaylist("Road", "");
        long mix = store.insertPlaylist("Mix", "PLmix");
        add(road, "a", "A");
        add(road, "b", "B");
        add(mix, "a", "A");
        add(10000, "a", "A");
        assertEquals(Arrays.asList("Road:2", "Mix:1"), groups(store.getAllPlaylists()));
        // getAllPlaylists listed only Road and Mix, yet getPlaylist(10003) finds a group named My
        // favorites with no videos, so that group exists without being inserted here and is left
        // out of the full list.
        assertEquals(Arrays.asList("My favorites:0"), groups(store.getPlaylist(10003)));

        assertTrue(store.deletePlaylist(road));
        // A second delete of the same group finds nothing and returns false.
        assertFalse(store.deletePlaylist(road));
        assertEquals(0, ids(road, -1).size());
        // Deletes by the id string given at insert, PLmix, rather than by the key.
        store.deletePlaylistById("PLmix");
        assertEquals(0, ids(mix, -1).size());
        assertEquals(Arrays.asList(), groups(store.getAllPlaylists()));
        // The a in list 10000 survives both deletes, so a group delete removes only that group's
        // rows.
        assertEquals(Arrays.asList("a:A"), ids(10000, -1));
    }

    @Test
    public void removalsSayWhetherARowWent() {
        add(10002, "a", "A");
        add(10002, "b", "B");
        assertTrue(store.removeVideo("a", 10002));
        assertFalse(store.removeVideo("a", 10002));
        // b sits in 10002, so removing it from 10000 removes nothing and returns false.
        assertFalse(store.removeVideo("b", 10000));
        assertTrue(store.clearPlaylist(10002));
        // Clearing a list that is already empty returns false.
        assertFalse(store.clearPlaylist(10002));
    }
}
