/*
 * Robolectric tests that drive the library tab through its real views. Each test stores videos,
 * groups or favourite stations in the activity's database, then switches the pager to its second
 * page. From there it taps rows and overflow menus, answers dialogs and compares the shown rows
 * and the stored ids. Helpers read a list row as its visible texts joined by '|' and find a row by
 * any one of its texts. Another helper builds the popup player service from the last started
 * intent to read the title it shows. Key 10000 holds the videos the tests treat as history, and
 * key 10002 the watch-later videos.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symefen.vidavooforyoutubevideosplaytube.fragments.HistoryFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.MyProfileFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.StationDetailFragment;
import com.symefen.vidavooforyoutubevideosplaytube.models.Station;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.popup.ServiceController;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library tab (MyProfileFragment) and its list screens, as the user runs them. */
@Config(qualifiers = "w360dp-h1600dp")
public class LibraryTest extends AppTestBase {

    /**
     * Only id, title and channel are set, so a video row reads, for example, 'Title h1|Channel
     * h1'.
     */
    static YoutubeVideo video(String id) {
        YoutubeVideo v = new YoutubeVideo();
        v.setmVideoId(id);
        v.setmTitle("Title " + id);
        v.setmAuthorName("Channel " + id);
        return v;
    }

    /** Stores the videos under the key, oldest first. */
    void store(long key, String... ids) {
        // Added one at a time, so the last id is the newest. The lists show newest first, so
        // storing h1, h2, h3 displays h3, h2, h1.
        for (String id : ids) activity.database.addVideo(video(id), key);
    }

    List<String> storedIds(long key) {
        List<String> ids = new ArrayList<>();
        // Reads ids straight from the database, so a check here does not depend on what the screen
        // shows.
        for (YoutubeVideo v : DataParser.parseVideoCursor(activity.database.getVideos(key, -1))) ids.add(v.getmVideoId());
        return ids;
    }

    ViewGroup showLibrary() {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        // The library fragment is found by type among all attached fragments, without needing the
        // pager's fragment tag.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProfileFragment) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no library tab");
    }

    Fragment top() {
        // Detail screens such as history, a group or the station list open in this container above
        // the tabs. The tests cast its fragment to the screen they expect.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    String text(int id) {
        return activity.getString(id);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only visible, non-empty TextViews count, so hidden or blank labels add no empty part to
        // the joined row.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The shown rows of a list, each as its visible texts joined by "|". */
    static List<String> rows(ViewGroup list) {
        idle();
        List<String> out = new ArrayList<>();
        // Texts join in view-tree order. A video preview row gives 'Title w3|Channel w3', and a
        // row with no texts gives ''.
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join("|", texts(list.getChildAt(i))));
        return out;
    }

    /** The first text of each shown row. */
    static List<String> rowTitles(ViewGroup list) {
        List<String> out = new ArrayList<>();
        // A row with no texts yields '' here, because splitting '' gives one empty part.
        for (String row : rows(list)) out.add(row.split("\\|")[0]);
        return out;
    }

    /** The key of the user group of that name, -1 if none. */
    long findGroup(String name) {
        Cursor c = activity.database.getAllPlaylists();
        long key = -1;
        while (c.moveToNext()) {
            // Every row is scanned, so if two groups share a name the last one returned by the
            // cursor wins.
            if (name.equals(c.getString(c.getColumnIndex("name")))) key = c.getLong(c.getColumnIndex("_id"));
        }
        c.close();
        return key;
    }

    /** The view with this id in the first shown row that holds the text. */
    static View inRow(ViewGroup list, String text, int id) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Id 0 returns the row itself, for rows that are tapped as a whole, such as 'add
            // group'.
            if (texts(list.getChildAt(i)).contains(text)) return id == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
        }
        // The failure message lists every shown row, so a mismatch shows what the list actually
        // held.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }


    /** Opens the row's overflow menu and picks the entry. */
    static void menu(ViewGroup list, String row, String entry) {
        // The click must show the popup menu first, because choose reads the popup window shown
        // last.
        inRow(list, row, R.id.overflowButton).performClick();
        choose(entry);
    }

    /** Answers the latest dialog with its button, after typing the text if given. */
    static void answer(String typed, int button) {
        idle();
        // Cast to the AppCompat dialog, so only dialogs built with that class can be answered this
        // way.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Text goes into the first EditText of the dialog, which for the input dialog is its only
        // field.
        if (typed != null) find(dialog.getWindow().getDecorView(), EditText.class).setText(typed);
        dialog.getButton(button).performClick();
        idle();
    }

    /** Creates the popup player the app started, as the system would, and reads the title it shows. */
    static String playerTitle() {
        // Each call takes the next started service off the queue. Two plays therefore need two
        // calls, and each reads the newer start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only create() is run on the start intent. After idle, the title is read from the
        // service's container view.
        ServiceController.YoutubeService service = Robolectric.buildService(ServiceController.YoutubeService.class, intent).create().get();
        idle();
        return ((TextView) service.container.findViewById(R.id.titleTextView)).getText().toString();
    }

    static Station station(String id) {
        MatrixCursor c = new MatrixCursor(new String[]{"title", "station_id", "genre", "url", "playlist_id", "last_update"});
        // Values follow the column order of the projection above. Station reads the current row,
        // so moveToFirst must come before the constructor.
        c.addRow(new Object[]{"Radio " + id, id, "Jazz", "http://yp.shoutcast.com/sbin/tunein-station.pls?id=" + id, "1", "0"});
        c.moveToFirst();
        return new Station(c);
    }

    @Test
    public void overviewShowsPreviewsCountsGroupsAndFavouriteStations() {
        startMain();
        store(10002, "w1", "w2", "w3");
        activity.database.insertPlaylist("Road", "");
        activity.database.addFavorite(station("s1"), 1);
        activity.database.addFavorite(station("s2"), 1);
        ViewGroup list = showLibrary();
        // Expected rows, top to bottom: a header with no text, and watch later with its count of
        // 3. Then come the two newest previews (w3 and w2 of the three stored) and the history
        // header. History is empty, so its placeholder follows. The groups section comes next: its
        // header, both add actions, the built-in group, the two stations and the Road group.
        assertEquals(Arrays.asList("", text(R.string.watch_later) + "|3", "Title w3|Channel w3", "Title w2|Channel w2",
                text(R.string.recent_items), text(R.string.no_recent_video), text(R.string.my_favorite),
                text(R.string.add_youtube_playlist), text(R.string.add_favorite_group), text(R.string.my_favorite) + "|0 videos",
                text(R.string.my_favorite_stations) + "|2 stations", "Road|0 videos"), rows(list));

        // Tapping the station group's image opens its station list. s2 was added last and shows
        // first.
        inRow(list, text(R.string.my_favorite_stations), R.id.videoImageView).performClick();
        idle();
        assertEquals(Arrays.asList("Radio s2", "Radio s1"), rowTitles(((StationDetailFragment) top()).getView().findViewById(R.id.recyclerView)));
    }

    @Test
    public void historyListPlaysRemovesOneAndAll() {
        startMain();
        // Set before any play, because playerTitle expects every play below to have started the
        // popup service.
        ShadowSettings.setCanDrawOverlays(true);
        store(10000, "h1", "h2", "h3");
        ViewGroup overview = showLibrary();
        inRow(overview, text(R.string.recent_items), R.id.moreTextView).performClick();
        idle();
        HistoryFragment history = (HistoryFragment) top();
        ListView list = history.getView().findViewById(android.R.id.list);
        assertEquals(text(R.string.recent_items), ((TextView) history.getView().findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(Arrays.asList("Title h3", "Title h2", "Title h1"), rowTitles(list));

        // Tapping one row's image plays that video alone. Play all then starts from the top row,
        // h3, not from the one last played.
        inRow(list, "Title h2", R.id.videoImageView).performClick();
        assertEquals("Title h2", playerTitle());
        history.getView().findViewById(R.id.moreOptionsButton).performClick();
        choose(text(R.string.play_all));
        assertEquals("Title h3", playerTitle());

        menu(list, "Title h3", text(R.string.remove_from_history));
        // Removal waits for the confirm dialog, and the list and toast change only after its
        // positive button.
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Title h2", "Title h1"), rowTitles(list));
        assertEquals("\"Title h3\" removed", ShadowToast.getTextOfLatestToast());

        // Watch later copies the video into key 10002 and leaves it in history, where it is
        // removed only by remove all below.
        menu(list, "Title h2", text(R.string.action_watch_later));
        assertEquals(Arrays.asList("h2"), storedIds(10002));

        history.getView().findViewById(R.id.moreOptionsButton).performClick();
        choose(text(R.string.remove_all));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        // Remove all clears both the shown list and the history key.
        assertEquals(0, list.getChildCount());
        assertEquals(0, storedIds(10000).size());

        // back on the overview: the new counts, no removed row
        activity.onBackPressed();
        // Back on the overview, the rows are read again. Watch later now counts 1 (h2), and h3's
        // preview is gone.
        List<String> shown = rows(overview);
        assertTrue(shown.contains(text(R.string.watch_later) + "|1") && shown.contains(text(R.string.recent_items)));
        assertFalse(shown.contains("Title h3|Channel h3"));
    }

    @Test
    public void groupsCreateRenamePlayAllDelete() {
        startMain();
        ShadowSettings.setCanDrawOverlays(true);
        store(10000, "h1");
        ViewGroup list = showLibrary();
        // Tapping the whole 'add group' row opens an input dialog. Typing Chill and confirming
        // creates an empty group.
        inRow(list, text(R.string.add_favorite_group), 0).performClick();
        answer("Chill", DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows(list).contains("Chill|0 videos"));

        // favourite the history row into the new group through the group picker
        menu(list, "Title h1", text(R.string.action_add_favorite));
        // Favouriting opens a group picker dialog. A group is chosen by its radio button and
        // confirmed with ok.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(inRow(find(picker, RecyclerView.class), "Chill", 0), RadioButton.class).performClick();
        picker.findViewById(R.id.okButton).performClick();
        // The count switches from '0 videos' to the singular '1 video'.
        assertTrue(rows(list).contains("Chill|1 video"));
        menu(list, "Chill", text(R.string.edit_favorite_name));
        // Renaming reuses the input dialog, and the row keeps its count of 1.
        answer("Calm", DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows(list).contains("Calm|1 video"));

        menu(list, "Calm", text(R.string.play_all));
        // Play all on the group starts the player on its only video, h1.
        assertEquals("Title h1", playerTitle());
        inRow(list, "Calm", R.id.videoImageView).performClick();
        idle();
        // Tapping the group's image opens its detail screen, titled with the group name. Back
        // returns to the overview.
        assertEquals("Calm", ((TextView) top().getView().findViewById(R.id.titleTextView)).getText().toString());
        activity.onBackPressed();
        idle();

        // The key is read before deleting, because findGroup gives -1 afterwards and the group's
        // videos must still be checked.
        long key = findGroup("Calm");
        menu(list, "Calm", text(R.string.remove_favorite));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertFalse(rows(list).contains("Calm|1 video"));
        assertEquals(-1, findGroup("Calm"));
        // Deleting the group also leaves no videos stored under its old key.
        assertEquals(0, storedIds(key).size());
    }

    @Test
    public void overviewMenuWatchLaterShareAndRemoveFromEachList() {
        startMain();
        store(10000, "h1");
        ViewGroup list = showLibrary();
        // Watch later from the history preview adds h1 under 10002, and the overview count becomes
        // 1.
        menu(list, "Title h1", text(R.string.action_watch_later));
        assertEquals(Arrays.asList("h1"), storedIds(10002));
        assertTrue(rows(list).contains(text(R.string.watch_later) + "|1"));

        menu(list, "Title h1", text(R.string.action_share));
        // Sharing starts a chooser. The share intent itself travels as the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.youtube.com/watch?v=h1", share.getStringExtra(Intent.EXTRA_TEXT));

        // the watch-later row comes first: removing it leaves the history row
        menu(list, "Title h1", text(R.string.remove_from_watch_later));
        // Confirming removes only the watch-later copy, so h1 stays in history.
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, storedIds(10002).size());
        assertEquals(Arrays.asList("h1"), storedIds(10000));
        // An empty watch-later list shows its placeholder row in place of previews.
        assertTrue(rows(list).contains(text(R.string.no_watch_later)));

        // With watch later empty, the first row holding 'Title h1' is now the history preview.
        menu(list, "Title h1", text(R.string.remove_from_history));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, storedIds(10000).size());
        assertTrue(rows(list).contains(text(R.string.no_recent_video)));
    }

    @Test
    public void importsAYoutubePlaylistAsAGroup() {
        startMain();
        ViewGroup list = showLibrary();
        // Tapping 'add playlist' first asks for the accounts permission.
        inRow(list, text(R.string.add_youtube_playlist), 0).performClick();
        idle();
        // the user allows the accounts permission
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Exactly one permission is requested.
        assertEquals(Arrays.asList(Manifest.permission.GET_ACCOUNTS), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Granting alone does not notify the activity, so the result callback is called directly,
        // as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // and picks an account
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The account picker's result carries the chosen name, which starts the playlist fetch off
        // the main thread.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "listener@example.com"));
        // Polls because the fetch finishes on another thread. The chooser is ready once its
        // RecyclerView exists.
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView playlists = find(chooser.getWindow().getDecorView(), RecyclerView.class);
        // Each served playlist shows its name and video count.
        assertEquals(Arrays.asList("Road trip|5 videos", "Focus and sleep|3 videos", "Weekend projects|4 videos"), rows(playlists));

        // Picking a playlist imports it as a new group, which then appears on the overview.
        inRow(playlists, "Weekend projects", 0).performClick();
        waitFor(() -> rows(list).contains("Weekend projects|4 videos"));
        // The new group's ids are read back from the database and must match the expected list in
        // this order.
        assertEquals(Arrays.asList("standin0015", "standin0028", "standin0016", "standin0011"), storedIds(findGroup("Weekend projects")));
    }
}
