/*
 * Builds the user's profile screen as a two-column grid from the local database: watch later and
 * history previews, favorite groups, one favorite stations row, and custom playlists, all
 * flattened into a single FeedItem list. Adapter callbacks come back with a position, which is
 * mapped to its FeedItem, and the section type decides what happens: play videos, open a detail
 * fragment, or edit a playlist. Most edits then call reloadItems to rebuild the list. Importing
 * from YouTube is a chain of steps: GET_ACCOUNTS permission, an OAuth2 credential and account
 * picker, a Play Services check, loader 4 fetching the account's playlists, a chooser,
 * savePlaylist, and loader 5 storing the chosen playlist's videos.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.YoutubeConstants;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.ProfileSectionAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.LoaderDataSource;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AnalyticsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.FeedItem;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.ContentLoader;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.YoutubeService;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as its own loader callbacks, and onCreateLoader hands it to ContentLoader as the
 * LoaderDataSource, so loadData holds the work for loader ids 4 and 5 and onLoadFinished consumes
 * the results.
 */
public class MyProfileFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, LoaderDataSource {

    RecyclerView recyclerView;
    ProfileSectionAdapter adapter;
    /**
     * Same list instance the adapter is built with and given in setItems. reloadItems clears and
     * refills it in place. addToWatchLater and shareVideo index it directly by adapter position,
     * so its order must match the adapter's.
     */
    ArrayList<FeedItem> items = new ArrayList<>();
    /**
     * Null until startYoutubeImport creates it. The account picker result, the Play Services check
     * and loadData all read this same instance afterwards.
     */
    GoogleAccountCredential credential;
    /**
     * Replaced on each loader start; onLoadFinished dismisses whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    Typeface typeface;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * Appends one FeedItem per row to items and closes the cursor at the end, so callers must not
     * touch it afterwards. With limit set, the loop stops before the third row: counter is 1 and 2
     * for the first two rows, then 3 > 2 breaks. An empty cursor adds nothing but is still closed.
     */
    private void addCursorItems(Cursor cursor, boolean limit, FeedItem.FeedSectionType mType)
    {
        int counter = 0;

        if(cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                counter++;

                if(limit){
                    if(counter > 2)
                    {
                        break;
                    }
                }

                FeedItem item = new FeedItem(cursor, mType, activity, limit, -1);
                items.add(item);
                cursor.moveToNext();
            }
        }

        cursor.close();
    }

    /**
     * The bundle keys here must match the ones read in loadData for id 5. restartLoader
     * rather than initLoader makes each call run with the new bundle instead of reusing a finished
     * loader for an earlier playlist.
     */
    private void startPlaylistLoad(String id, long playlistKey)
    {
        // Same spinner as restartPlaylistLoader; onLoadFinished dismisses it when loader 5
        // delivers.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_text));
        progressDialog.show();

        // set bundle
        Bundle bundle = new Bundle();
        bundle.putString("yt_bundle_playlist_id", id);
        bundle.putLong("yt_bundle_playlist_key", playlistKey);

        activity.getSupportLoaderManager().restartLoader(5, bundle, this);
    }

    /**
     * Reads the full video list of a preview section, not just the two rows shown, so playback can
     * continue through the whole section. Any other section type leaves the cursor null and yields
     * an empty list.
     */
    private ArrayList<YoutubeVideo> getSectionVideos(FeedItem.FeedSectionType mType)
    {
        ArrayList<YoutubeVideo> loadedItems = new ArrayList<>();

        Cursor cursor = null;

        if(mType == FeedItem.FeedSectionType.WATCH_LATER_SECTION)
        {
            // Same key reloadItems uses for the watch later cursor, so this list and the preview
            // come from the same rows.
            cursor = activity.database.getVideos(10002L, -1);
        }
        else
        if(mType == FeedItem.FeedSectionType.HISTORY_SECTION)
        {
            cursor = activity.database.getVideos(10000L, -1);
        }

        if(cursor != null)
        {
            // add content
            loadedItems = DataParser.parseVideoCursor(cursor);
        }

        return loadedItems;
    }

    /**
     * Takes no arguments; everything the screen shows is loaded in onCreateView.
     */
    public static MyProfileFragment newInstance()
    {
        MyProfileFragment naviFragment = new MyProfileFragment();
        return naviFragment;
    }

    /**
     * Rebuilds the whole list from the database. The click handlers look items up by adapter
     * position, so this order decides what every position means. The header counts are full cursor
     * counts, but each preview shows at most 2 rows. A section with no rows gets an EMPTY_SECTION
     * placeholder instead, so its header is never left alone.
     */
    private void reloadItems()
    {
        // Because the adapter holds this same list, its contents are out of step with the screen
        // until notifyDataSetChanged at the end of this method.
        items.clear();

        // copyright
        items.add(new FeedItem("", -1, FeedItem.FeedSectionType.COPYRIGHT_SECTION, activity));

        // These two playlist cursors are opened here but consumed further down. addCursorItems
        // closes each one.
        Cursor playlistCursor = activity.database.getAllPlaylists();
        Cursor favoritePlaylistCursor = activity.database.getPlaylist(10003L);

        Cursor watchLaterCursor = activity.database.getVideos(10002L, -1);
        Cursor historyCursor = activity.database.getVideos(10000L, -1);

        // Counts are taken while the cursors are still open, before addCursorItems closes them.
        // For example, 7 watch later videos give a header count of 7, but only 2 preview rows.
        int watchLaterCount = watchLaterCursor != null ? watchLaterCursor.getCount() : 0;
        int historyCount = historyCursor != null ? historyCursor.getCount() : 0;

        items.add(new FeedItem(getString(R.string.watch_later), watchLaterCount, FeedItem.FeedSectionType.WATCH_LATER_SECTION_HEADER, activity));

        // add latest watch later items
        if(watchLaterCursor != null && watchLaterCursor.getCount() > 0)
        {
            addCursorItems(watchLaterCursor, true, FeedItem.FeedSectionType.WATCH_LATER_SECTION);
        }
        else
        {
            // Only the empty cursor reaches this branch; addCursorItems is not called, so it is
            // closed here instead.
            if (watchLaterCursor != null) watchLaterCursor.close();
            items.add(new FeedItem(getString(R.string.no_watch_later),
                    -1, FeedItem.FeedSectionType.EMPTY_SECTION, activity));
        }

        items.add(new FeedItem(getString(R.string.recent_items), historyCount, FeedItem.FeedSectionType.HISTORY_SECTION_HEADER, activity));

        // add latest history items
        if(historyCursor != null && historyCursor.getCount() > 0)
        {
            addCursorItems(historyCursor, true, FeedItem.FeedSectionType.HISTORY_SECTION);
        }
        else
        {
            if (historyCursor != null) historyCursor.close();
            items.add(new FeedItem(getString(R.string.no_recent_video),
                    -1, FeedItem.FeedSectionType.EMPTY_SECTION, activity));
        }

        // add favorite section header and actions
        items.add(new FeedItem(getString(R.string.my_favorite), -1, FeedItem.FeedSectionType.FAVORITE_SECTION_HEADER, activity));

        // This action tile and the next one each take one grid column, so the span lookup in
        // onCreateView puts them side by side.
        items.add(new FeedItem(getString(R.string.add_youtube_playlist), -1, FeedItem.FeedSectionType.FAVORITE_SECTION_DOWNLOAD, activity));

        items.add(new FeedItem(getString(R.string.add_favorite_group), -1, FeedItem.FeedSectionType.FAVORITE_SECTION_ADD, activity));

        // add favorite items
        addCursorItems(favoritePlaylistCursor, false, FeedItem.FeedSectionType.FAVORITE_SECTION);

        // add the favorite stations (key 1) as one row
        Cursor stationCursor = activity.database.getFavorites(1L, -1);
        // Wraps the stations entry in a one-row MatrixCursor with playlist-style columns, so it
        // goes through the same addCursorItems path as real playlists. The favorites count goes in
        // the elements column.
        MatrixCursor stationRow = new MatrixCursor(new String[]{"_id", "playlist_id", "name", "thumbnail_small", "elements"});
        // The playlist id "1" is what onItemClick later passes to StationDetailFragment for this
        // row.
        stationRow.addRow(new Object[]{1, "1", getString(R.string.my_favorite_stations), null, stationCursor.getCount()});
        // Only the count was needed, so the favorites cursor is closed right away.
        stationCursor.close();
        addCursorItems(stationRow, false, FeedItem.FeedSectionType.FAVORITE_SECTION_STATION);

        // add custom items
        addCursorItems(playlistCursor, false, FeedItem.FeedSectionType.FAVORITE_SECTION);

        // Passes the same list back and redraws every row; there are no per-item change
        // notifications.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * The result arrives in onActivityResult under request code 2, which stores the chosen account
     * name on credential.
     */
    private void startAccountPicker()
    {
        startActivityForResult(credential.newChooseAccountIntent(), 2);
    }

    /**
     * Returns false only for errors the user can resolve, after showing Play Services' own dialog
     * for them. Success, or any status not reported as user-recoverable, returns true.
     */
    private boolean isPlayServicesAvailable()
    {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        if(GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
        {
            showErrorDialog(connectionStatusCode);
            return false;
        }

        return true;
    }

    /**
     * Starts loader 4 with an empty bundle. restartLoader discards any earlier result, so the
     * playlists are fetched again with the current credential.
     */
    private void restartPlaylistLoader()
    {
        // start progress
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_text));
        progressDialog.show();

        // set bundle
        Bundle bundle = new Bundle();

        activity.getSupportLoaderManager().restartLoader(4, bundle, this);
    }

    /**
     * Id 4 returns the signed-in account's playlists; id 5 returns the videos of the playlist
     * named in args. Returning null makes onLoadFinished skip that loader's result.
     */
    @Override
    public Object loadData(int id, Bundle args) {
        if (id == 4)
        {
            try {
                return YoutubeService.getInstance().getPlaylists(activity, credential);
            }
            catch (UserRecoverableAuthIOException authEx)
            {
                // The exception carries a consent intent. Its result comes back as request code 3:
                // RESULT_OK restarts loader 4, and anything else reopens the account picker. This
                // path then returns null.
                startActivityForResult(authEx.getIntent(), 3);
            }
            catch (IOException e){
                e.printStackTrace();
            }

            return null;
        }
        else
        if (id == 5)
        {
            String playlistId = args.getString("yt_bundle_playlist_id");
            long playlistKey = args.getLong("yt_bundle_playlist_key");

            return YoutubeService.getInstance().getPlaylistVideos(activity, playlistId, playlistKey, credential);
        }

        return null;
    }

    /**
     * Any database change rebuilds the whole list.
     */
    @Override
    public void onDataChanged() {
        reloadItems();
    }

    /**
     * Every position-based handler below does the same adapter checks and lookup, relying on the
     * order reloadItems produced.
     */
    @Override
    public void onItemClick(int position) {

        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        FeedItem item = adapter.getItems().get(position);

        FeedItem.FeedSectionType sectionType = item.getType();

        switch (sectionType)
        {
            case HISTORY_SECTION:
            case WATCH_LATER_SECTION:
            {
                // play the section's videos, starting at the clicked one
                ArrayList<YoutubeVideo> videos = getSectionVideos(sectionType);
                // The clicked preview row's video is looked up in the full section list to find
                // where playback starts. For example, the second history preview row is found at
                // index 1 of the complete history. A video that is not found gives -1, and nothing
                // plays.
                int playIndex = AppUtils.indexOfVideo(videos, items.get(position).getVideo());

                if(videos.size() > 0 && playIndex > -1 && playIndex < videos.size())
                {
                    activity.playVideoList(videos, playIndex);
                }

                break;
            }
            case FAVORITE_SECTION:
            {
                // Opens the group's full video list using its database key.
                activity.openFragment(HistoryFragment.newInstance(sectionType, (int)item.getPlaylist().getPlaylistKey()), true, true);
                break;
            }
            case FAVORITE_SECTION_STATION:
            {
                // For the stations row this id is the "1" set in reloadItems.
                activity.openFragment(StationDetailFragment.newInstance(null, null, item.getPlaylist().getPlaylistId()), true, true);
                break;
            }
            case FAVORITE_SECTION_ADD:
            {
                // onAddPlaylist looks the item up again and acts only if it is still the add tile.
                onAddPlaylist(position);
                break;
            }
            case FAVORITE_SECTION_DOWNLOAD:
            {
                // check for permission
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    // already have permission, load normally
                    AnalyticsHelper.getInstance().sendAction("Import from Youtube");

                    // start import
                    startYoutubeImport();
                    break;
                }

                String[] perms = {Manifest.permission.GET_ACCOUNTS};

                // start permission process
                activity.hidePopup();

                // Request code 2 comes back in onRequestPermissionsResult, which starts the import
                // only if the permission was granted.
                requestPermissions(perms, 2);

                break;
            }
        }
    }

    /**
     * Deletes any stored playlist with the same YouTube id first, so importing the same playlist
     * twice replaces it instead of adding a second copy. A key of -1 or below means the insert
     * failed, and no download is started.
     */
    public void savePlaylist(Playlist playlist)
    {
        long playlistKey;

        // remove old playlist if already exists
        activity.database.deletePlaylistById(playlist.getPlaylistId());

        playlistKey = activity.database.insertPlaylist(playlist.getPlaylistName(), playlist.getPlaylistId());

        if(playlistKey > -1)
        {
            // The new key goes into the bundle for loader 5 so the downloaded videos can be filed
            // under this playlist row.
            playlist.setPlaylistKey(playlistKey);

            // start to download playlist items
            startPlaylistLoad(playlist.getPlaylistId(), playlistKey);
        }
    }

    /**
     * Only the two preview headers react; other header types do nothing. Each key matches the
     * cursor reloadItems reads for that section.
     */
    @Override
    public void onHeaderClick(FeedItem.FeedSectionType type) {
        // header clicks open the whole section
        switch (type)
        {
            case HISTORY_SECTION_HEADER:
            {
                activity.openFragment(HistoryFragment.newInstance(type, 10000), true, true);
                break;
            }
            case WATCH_LATER_SECTION_HEADER:
            {
                activity.openFragment(HistoryFragment.newInstance(type, 10002), true, true);
                break;
            }
        }
    }

    /**
     * A pull-to-refresh or similar request simply rebuilds from the database.
     */
    @Override
    public void onRefreshRequested() {
        reloadItems();
    }

    /**
     * Only watch later and history video rows can be favorited; they are passed to the overload
     * that takes the video itself.
     */
    @Override
    public void addToFavorites(int position) {
        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        FeedItem item = adapter.getItems().get(position);

        FeedItem.FeedSectionType sectionType = item.getType();

        switch (sectionType)
        {
            case HISTORY_SECTION:
            case WATCH_LATER_SECTION:
            {
                addToFavorites(item.getVideo());
                break;
            }
        }
    }

    /**
     * Unlike the other handlers, this one also requires the database before showing the video
     * menu. Rows that are not video rows are ignored.
     */
    @Override
    public void onItemMoreClick(int position) {
        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        if(activity.database == null)
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        FeedItem item = adapter.getItems().get(position);

        FeedItem.FeedSectionType sectionType = item.getType();

        switch (sectionType)
        {
            case WATCH_LATER_SECTION:
            case HISTORY_SECTION:
            {
                showItemMenu(item.getVideo());
                break;
            }
        }
    }

    /**
     * Deletes only watch later or history video rows; playlist rows are handled by
     * onDeletePlaylist.
     */
    @Override
    public void onItemDelete(int position) {
        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        FeedItem item = adapter.getItems().get(position);

        FeedItem.FeedSectionType sectionType = item.getType();

        switch (sectionType)
        {
            case WATCH_LATER_SECTION:
            case HISTORY_SECTION:
            {
                onDeleteVideo(item.getVideo());
                break;
            }
        }
    }

    /**
     * Replaces any earlier credential, so each import starts with no account selected and goes
     * through the picker. The exponential backoff is applied to the credential's retried requests.
     */
    public void startYoutubeImport()
    {
        credential = GoogleAccountCredential.usingOAuth2(activity.getApplicationContext(), Arrays.asList(YoutubeConstants.accountScopes));
        credential.setBackOff(new ExponentialBackOff());

        // start account picker
        startAccountPicker();
    }

    /**
     * The item is captured before the dialog opens, so a confirmation acts on the video that was
     * at this position when asked. 10002 is the watch later key used in reloadItems. Reload and
     * toast happen only when removeFromPlaylist reports success.
     */
    @Override
    public void onRemoveFromWatchLater(final int position) {
        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        final FeedItem item = adapter.getItems().get(position);

        String title = item.getVideo().getmTitle();

        DialogHelper.showConfirmDialog(activity, String.format(getString(R.string.remove_text_dialog), title),
                getString(R.string.yes_text), getString(R.string.no_text), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (activity.database != null && removeFromPlaylist(item.getVideo(), 10002)) {

                            // show msg
                            Toast.makeText(activity, String.format(getString(R.string.removed_text_dialog), title),
                                    Toast.LENGTH_LONG).show();

                            reloadItems();
                        }
                    }

                    @Override
                    public void onInput(String input) {

                    }
                });
    }

    /**
     * Same flow as onRemoveFromWatchLater, but removes from the history key 10000 that reloadItems
     * uses.
     */
    @Override
    public void onRemoveFromHistory(final int position) {
        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        final FeedItem item = adapter.getItems().get(position);

        String title = item.getVideo().getmTitle();

        DialogHelper.showConfirmDialog(activity, String.format(getString(R.string.remove_text_dialog), title),
                getString(R.string.yes_text), getString(R.string.no_text), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (activity.database != null && removeFromPlaylist(item.getVideo(), 10000)) {

                            // show msg
                            Toast.makeText(activity, String.format(getString(R.string.removed_text_dialog), title),
                                    Toast.LENGTH_LONG).show();

                            reloadItems();
                        }
                    }

                    @Override
                    public void onInput(String input) {

                    }
                });
    }

    /**
     * Reloads afterwards so the watch later header count and preview pick up the added video.
     */
    @Override
    public void addToWatchLater(int position) {
        addVideoToWatchLater(items.get(position).getVideo());
        reloadItems();
    }

    /**
     * Reads items directly, which holds the same order as the adapter.
     */
    @Override
    public void shareVideo(int position) {
        shareYoutubeVideo(items.get(position).getVideo());
    }

    /**
     * Only favorite group rows respond. The group's full video list is read from the database and
     * played from index 0.
     */
    @Override
    public void onPlayPlaylist(int position) {
        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        FeedItem item = adapter.getItems().get(position);

        FeedItem.FeedSectionType mType = item.getType();

        if(mType == FeedItem.FeedSectionType.FAVORITE_SECTION)
        {
            Playlist playlist = item.getPlaylist();

            ArrayList<YoutubeVideo> videos = DataParser.parseVideoCursor(activity.database.getVideos(playlist.getPlaylistKey(), -1));

            activity.playVideoList(videos, 0);
        }
    }

    /**
     * The input dialog is prefilled with the current name. Only onInput acts, and null or empty
     * input is ignored.
     */
    @Override
    public void onRenamePlaylist(int position) {
        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        final FeedItem item = adapter.getItems().get(position);

        FeedItem.FeedSectionType mType = item.getType();

        if(mType == FeedItem.FeedSectionType.FAVORITE_SECTION)
        {
            // show rename dialog
            DialogHelper.showInputDialog(activity, getString(R.string.edit_favorite_name),
                    item.getPlaylist().getPlaylistName(),
                    getString(R.string.new_bookmark_list), getString(R.string.add_text),
                    getString(R.string.cancel_text), typeface, new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onInput(String input) {
                            if(activity.database != null && !AppUtils.isNullOrEmpty(input))
                            {
                                activity.database.renamePlaylist(input, item.getPlaylist().getPlaylistKey());

                                // reload items
                                reloadItems();
                            }
                        }
                    });
        }
    }

    /**
     * The name is captured for the dialog and toast before the confirmation. The list reloads only
     * when deletePlaylist reports success.
     */
    @Override
    public void onDeletePlaylist(int position) {
        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        final FeedItem item = adapter.getItems().get(position);

        FeedItem.FeedSectionType mType = item.getType();

        if(mType == FeedItem.FeedSectionType.FAVORITE_SECTION)
        {
            final String playlistName = item.getPlaylist().getPlaylistName();

            // confirm
            DialogHelper.showConfirmDialog(activity, String.format(getString(R.string.remove_text_dialog), playlistName),
                    getString(R.string.yes_text), getString(R.string.no_text), new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (activity.database != null
                                    && activity.database.deletePlaylist(item.getPlaylist().getPlaylistKey())) {

                                // show msg
                                Toast.makeText(activity, String.format(getString(R.string.removed_text_dialog), playlistName),
                                        Toast.LENGTH_LONG).show();

                                reloadItems();
                            }
                        }

                        @Override
                        public void onInput(String input) {

                        }
                    });
        }
    }

    /**
     * Creates a local group with an empty playlist id, unlike imports, which store the YouTube
     * playlist id through savePlaylist.
     */
    public void onAddPlaylist(int position) {
        if(recyclerView == null)
        {
            return;
        }

        if(!(recyclerView.getAdapter() instanceof ProfileSectionAdapter))
        {
            return;
        }

        ProfileSectionAdapter adapter = ((ProfileSectionAdapter)recyclerView.getAdapter());
        FeedItem item = adapter.getItems().get(position);

        FeedItem.FeedSectionType mType = item.getType();

        if(mType == FeedItem.FeedSectionType.FAVORITE_SECTION_ADD)
        {
            // show add dialog
            DialogHelper.showInputDialog(activity, getString(R.string.add_favorite_group),
                    "", getString(R.string.new_bookmark_list),
                    getString(R.string.add_text), getString(R.string.cancel_text), typeface,
                    new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onInput(String input) {
                            if(activity.database != null
                                    && !AppUtils.isNullOrEmpty(input))
                            {
                                // The new group appears once reloadItems reads the playlists
                                // again.
                                activity.database.insertPlaylist(input, "");

                                // reload items
                                reloadItems();

                                // show ad
                                activity.showInterstitialAd();
                            }
                        }
                    });
        }
    }

    /**
     * Posted to the UI thread so callers on any thread can use it. The dialog's result returns to
     * onActivityResult as request code 0.
     */
    public void showErrorDialog(final int errorCode)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 0);
                dialog.show();
            }
        });
    }

    /**
     * Three request codes drive the import chain: 0 from the Play Services error dialog, 2 from
     * the account picker, and 3 from the auth consent screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 0:
            {
                // Play Services not resolved yet: check again, which shows the dialog again if the
                // error is still recoverable.
                if(resultCode != activity.RESULT_OK)
                {
                    isPlayServicesAvailable();
                }
                else
                {
                    // Play Services resolved but no account chosen yet, so the picker is reopened.
                    if(credential.getSelectedAccountName() == null)
                    {
                        startAccountPicker();
                    }
                }
                break;
            }
            case 3:
            {
                if(resultCode == activity.RESULT_OK)
                {
                    restartPlaylistLoader();
                }
                else
                {
                    startAccountPicker();
                }
                break;
            }
            case 2:
            {
                // A cancelled picker or a missing account name ends the import without any
                // message.
                if(resultCode == activity.RESULT_OK && data != null && data.getExtras() != null)
                {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null)
                    {
                        credential.setSelectedAccountName(accountName);

                        // detect services
                        if(isPlayServicesAvailable())
                        {
                            restartPlaylistLoader();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Both ids use the same loader class; the work for each id is chosen in loadData.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new ContentLoader(activity, args, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        View itemImageView = v.findViewById(R.id.itemImageView);
        itemImageView.setVisibility(View.GONE);

        recyclerView = v.findViewById(R.id.recyclerView);

        loadingIndicator = v.findViewById(R.id.avi);
        loadingIndicator.setVisibility(View.GONE);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Two columns. The span lookup below decides which rows take a single column.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The view type is turned back into the enum by ordinal, so the adapter's view
                // types must be FeedSectionType ordinals. The add and download tiles take one
                // column each, and every other row spans both.
                FeedItem.FeedSectionType type = FeedItem.FeedSectionType.values()[adapter.getItemViewType(position)];

                if(type == FeedItem.FeedSectionType.FAVORITE_SECTION_ADD ||
                        type == FeedItem.FeedSectionType.FAVORITE_SECTION_DOWNLOAD)
                {
                    return 1;
                }

                return 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter must exist before reloadItems runs, since that method calls
        // adapter.setItems.
        adapter = new ProfileSectionAdapter(activity, items, this);
        recyclerView.setAdapter(adapter);

        // Used by the rename and add input dialogs.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");

        reloadItems();

        AnalyticsHelper.getInstance().sendScreen("My Profile");

        return v;
    }

    /**
     * The spinner is dismissed first, for either loader, even when data is null.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // stop progress
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }

        switch (loader.getId())
        {
            case 4: //playlist loader
            {
                try {
                    if(data != null)
                    {
                        // An unchecked cast; any exception in this block is caught and ignored.
                        // The chooser is posted to recyclerView so it runs on the UI thread after
                        // the current callback returns.
                        final ArrayList<Playlist> playlists = (ArrayList<Playlist>)data;
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if(playlists.size() > 0)
                                {
                                    // show playlist chooser
                                    activity.showPlaylistChooser(playlists, MyProfileFragment.this);
                                }
                                else
                                {
                                    Toast.makeText(activity, getString(R.string.no_playlist_found),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                }
                break;
            }
            case 5: //videos loader
            {

                if(data != null)
                {
                    try {
                        // Each video is stored under the playlist key it carries, linking it to
                        // the row savePlaylist inserted. Any exception skips both the reload and
                        // the ad.
                        ArrayList<YoutubeVideo> videos = (ArrayList<YoutubeVideo>)data;

                        for(int p = 0; p < videos.size(); p++)
                        {
                            YoutubeVideo video = videos.get(p);

                            activity.database.addVideo(video, video.getPlaylistKey());
                        }

                        // Rebuilds the list so the imported group and its video count appear.
                        reloadItems();

                        // show ad
                        activity.showInterstitialAd();
                    }catch (Exception e)
                    {
                    }
                }

            }
        }
    }

    /**
     * Nothing to release: results are either written to the database or handed to the chooser.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Request code 2 comes from the GET_ACCOUNTS request in onItemClick. Only a grant starts the
     * import; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length == 0)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && requestCode == 2) {
                    startYoutubeImport();
                }

                break;
            }
            default:
            {
                Log.d("TAG", "Got unexpected permission result: " + requestCode);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Rebuilds when the page becomes visible so changes made in other screens show up. isResumed
     * ensures onCreateView has already created the adapter that reloadItems uses.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            reloadItems();
        }
    }
}
