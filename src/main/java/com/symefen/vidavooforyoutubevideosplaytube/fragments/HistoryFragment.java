/*
 * Shows the videos stored under one database list key as a scrollable list, in one of three modes
 * chosen from the fragment arguments: history, watch later, or a favorite playlist. newInstance
 * packs the section enum's ordinal and a key into the arguments. onCreateView unpacks them,
 * settles on the key, loads the videos through DataParser, builds the per-row action menu and
 * installs a VideoListViewAdapter. Row actions call back into the remove, watch-later and share
 * methods. Single removals, remove-all and back presses re-query the database and reset the
 * adapter, so the rows mirror the stored data. The fields videos, adapter and playlistKey are
 * shared between onCreateView and these callbacks, so onCreateView must have run before any of
 * them can do anything.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.VideoAction;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.VideoListViewAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AnalyticsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.FeedItem;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;
import com.symefen.vidavooforyoutubevideosplaytube.models.TypedEntry;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends ToolbarFragment implements View.OnClickListener {
    /**
     * Replaced wholesale on each reload rather than edited in place; the new list reaches the
     * adapter through setVideos.
     */
    ArrayList<YoutubeVideo> videos = new ArrayList<>();
    VideoListViewAdapter adapter;
    AppCompatTextView titleView;
    /**
     * Only set in the favorite section, where its name becomes the title.
     */
    Playlist playlist;
    /**
     * A value of -1 means no list key yet, and reloadList does nothing while it holds.
     * onCreateView sets it from the arguments, then overwrites it with 10000 for history or 10002
     * for watch later.
     */
    int playlistKey = -1;
    FeedItem.FeedSectionType sectionType;

    /**
     * The enum travels as its ordinal and onCreateView rebuilds it with values()[ordinal]. For
     * example, passing HISTORY_SECTION_HEADER with key 5 still ends up on key 10000, because that
     * section ignores the passed key.
     */
    public static HistoryFragment newInstance(FeedItem.FeedSectionType dataType, int playlistKey) {
        HistoryFragment f = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key_data_type", dataType.ordinal());
        args.putInt("bundle_key_playlist_key", playlistKey);
        f.setArguments(args);
        return f;
    }

    /**
     * Looks up the video at position in the adapter currently attached to listView and asks for
     * confirmation; the removal only happens on confirm. The key is a parameter rather than the
     * field, so the history and watch-later callers can pass their fixed keys. Nothing happens if
     * listView is null or holds another adapter type.
     */
    private void removeVideo(final int position, final int playlistKey) {
        if (listView != null && listView.getAdapter() instanceof VideoListViewAdapter) {
            final YoutubeVideo ytVideo = ((VideoListViewAdapter) listView.getAdapter()).getVideos().get(position);
            final String videoName = ytVideo.getmTitle();
            String dialogTitle = String.format(getString(R.string.remove_text_dialog), videoName);
            DialogHelper.showConfirmDialog(activity, dialogTitle, getString(R.string.yes_text), getString(R.string.no_text), new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (activity.database != null) {
                        // The toast and the re-query only happen when the removal helper returns
                        // true; on false the rows stay as they were.
                        if (removeFromPlaylist(ytVideo, playlistKey)) {
                            String msg = String.format(getString(R.string.removed_text_dialog), videoName);
                            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                            toast.show();
                            // Reloads from the same key used for the removal and re-attaches the
                            // adapter, so row positions line up with the stored data again.
                            videos = DataParser.parseVideoCursor(activity.database.getVideos(playlistKey, -1));
                            adapter.setVideos(videos);
                            listView.setAdapter(adapter);
                        }
                    }
                }

                // Cancelling keeps the video, and the checkbox text is ignored.
                @Override
                public void onCancel(String checkBoxText) {

                }
            });
        }
    }

    @Override
    public void onItemClick(int itemPosition) {
        // The adapter is null when the fragment had no arguments, and then taps are ignored.
        // Otherwise the whole shown list is handed over, with the tapped index as the starting
        // point.
        if (adapter != null) {
            ArrayList<YoutubeVideo> videos = adapter.getVideos();
            activity.playVideoList(videos, itemPosition);
        }
    }

    @Override
    public void onBackPressed() {
        // Re-queries the stored list so the rows match the database; while playlistKey is still -1
        // nothing changes.
        reloadList();
    }

    /**
     * Performs the same re-query as after a single removal, but always with the field key, and
     * only when the database is available.
     */
    void reloadList() {
        if (activity.database != null && playlistKey != -1) {
            videos = DataParser.parseVideoCursor(activity.database.getVideos(playlistKey, -1));
            adapter.setVideos(videos);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void removeFromHistory(int position) {
        // 10000 is the key the history section loads from in onCreateView, so the removal and
        // reload act on that list whatever playlistKey holds.
        removeVideo(position, 10000);
    }

    @Override
    public void removeFromWatchLater(int position) {
        // 10002 is the key the watch-later section loads from, so this always targets that list.
        removeVideo(position, 10002);
    }

    @Override
    public void removeFromPlaylist(int position) {
        // Uses the key of the shown list, which in the favorite section is the one passed to
        // newInstance.
        removeVideo(position, playlistKey);
    }

    @Override
    public void addToWatchLater(int position) {
        // position indexes the adapter's current list, the same one the row menus were built for.
        addVideoToWatchLater(adapter.getVideos().get(position));
    }

    @Override
    public void shareVideo(int position) {
        shareYoutubeVideo(adapter.getVideos().get(position));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                closeFragment();
                break;
            case R.id.moreOptionsButton:
                // The popup offers play-all and remove-all, and the listener returns false for
                // every item.
                DialogHelper.showPopupMenu(view, activity, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_play_all:
                                if (adapter != null) {
                                    ArrayList<YoutubeVideo> videos = adapter.getVideos();
                                    // Starts playback at index 0 with the full shown list; nothing
                                    // happens if the adapter was never built.
                                    activity.playVideoList(videos, 0);
                                }
                                break;
                            case R.id.action_remove_all:
                                String msg = getString(R.string.remove_all_text_dialog);
                                String btnPositive = getString(R.string.yes_text);
                                String btnNegative = getString(R.string.no_text);
                                // Remove-all asks first, and only the confirm branch touches the
                                // database.
                                DialogHelper.showConfirmDialog(activity, msg, btnPositive, btnNegative, new DialogHelper.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Clears the shown list's key, then reloads the list;
                                        // the reload is skipped if the key is -1.
                                        activity.database.clearPlaylist((long) playlistKey);
                                        reloadList();
                                    }

                                    @Override
                                    public void onCancel(String checkBoxText) {

                                    }
                                });
                                break;
                        }
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a layout that also holds a loading indicator and a search view; both are hidden
        // because this list comes straight from the database.
        View rootView = inflater.inflate(R.layout.search_item1_fragment, container, false);
        ImageButton moreOptionsButton = rootView.findViewById(R.id.moreOptionsButton);
        ImageButton backButton = rootView.findViewById(R.id.backButton);
        listView = rootView.findViewById(android.R.id.list);
        titleView = rootView.findViewById(R.id.titleTextView);
        rootView.findViewById(R.id.avi).setVisibility(View.GONE);
        rootView.findViewById(R.id.searchView).setVisibility(View.GONE);
        Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Rubik-Light.ttf");
        titleView.setTypeface(titleFont);
        titleView.setVisibility(View.VISIBLE);
        toolbar = rootView.findViewById(R.id.toolbar);
        AppUtils.applyToolbarFont(toolbar, activity, "fonts/Rubik-Light.ttf");
        moreOptionsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Tapping the logo image fires a view intent for the site's home page, handled by whatever
        // app claims it.
        final ImageView youtubeLogoView = rootView.findViewById(R.id.itemImageView);
        youtubeLogoView.setVisibility(View.VISIBLE);
        youtubeLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                String url = "https://www.youtube.com";
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Stays null without arguments. In that case no adapter is created and the list stays
        // empty.
        List<TypedEntry> menuItems = null;
        if (getArguments() != null) {
            int sectionIndex = getArguments().getInt("bundle_key_data_type");
            sectionType = FeedItem.FeedSectionType.values()[sectionIndex];
            playlistKey = getArguments().getInt("bundle_key_playlist_key");
            menuItems = new ArrayList<>();
            // Row menu order is add-favorite first, then the section's own entries, then share
            // last. For example, history gives favorite, watch later, remove from history, share,
            // while watch later gives favorite, remove from watch later, share.
            TypedEntry addFavoriteItem = new TypedEntry(VideoAction.FAVORITE_ITEM, activity.getString(R.string.action_add_favorite), R.drawable.ic_action_favorite);
            menuItems.add(addFavoriteItem);

            // A section type that matches no case leaves videos as the empty initial list and the
            // title unset, but the adapter is still built.
            switch (sectionType) {
                case HISTORY_SECTION_HEADER:
                    // Overrides whatever key came in the arguments, so later reloads and removals
                    // target the history list.
                    playlistKey = 10000;
                    videos = DataParser.parseVideoCursor(activity.database.getVideos(10000L, -1));
                    TypedEntry watchLaterItem = new TypedEntry(VideoAction.WATCH_LATER_ITEM, activity.getString(R.string.action_watch_later), R.drawable.ic_action_alarms);
                    menuItems.add(watchLaterItem);
                    TypedEntry removeFromHistoryItem = new TypedEntry(VideoAction.REMOVE_RECENT_ITEM, activity.getString(R.string.remove_from_history), R.drawable.ic_action_remove_gray_48);
                    menuItems.add(removeFromHistoryItem);
                    titleView.setText(getString(R.string.recent_items));
                    AnalyticsHelper.getInstance().sendScreen("Recently Watched");
                    break;
                case WATCH_LATER_SECTION_HEADER:
                    playlistKey = 10002;
                    videos = DataParser.parseVideoCursor(activity.database.getVideos(10002L, -1));
                    TypedEntry removeFromWatchLaterItem = new TypedEntry(VideoAction.REMOVE_WATCH_LATER_ITEM, activity.getString(R.string.remove_from_watch_later), R.drawable.ic_action_remove_gray);
                    menuItems.add(removeFromWatchLaterItem);
                    titleView.setText(getString(R.string.watch_later));
                    AnalyticsHelper.getInstance().sendScreen("Watch Later");
                    break;
                case FAVORITE_SECTION:
                    // Only this section uses the passed key, both for its videos and for the
                    // playlist whose name becomes the title.
                    videos = DataParser.parseVideoCursor(activity.database.getVideos(playlistKey, -1));
                    playlist = new Playlist(activity.database.getPlaylist(playlistKey));
                    TypedEntry groupWatchLaterItem = new TypedEntry(VideoAction.WATCH_LATER_ITEM, activity.getString(R.string.action_watch_later), R.drawable.ic_action_alarms);
                    menuItems.add(groupWatchLaterItem);
                    TypedEntry removeFromFavoriteItem = new TypedEntry(VideoAction.REMOVE_FAVORITE_ITEM, activity.getString(R.string.remove_from_favorite), R.drawable.ic_action_remove_gray_48);
                    menuItems.add(removeFromFavoriteItem);
                    titleView.setText(playlist.getPlaylistName());
                    AnalyticsHelper.getInstance().sendScreen("Favorite");
                    break;
            }

            adapter = new VideoListViewAdapter(activity, this, videos);
            TypedEntry shareItem = new TypedEntry(VideoAction.SHARE_ITEM, activity.getString(R.string.action_share), R.drawable.ic_action_share);
            menuItems.add(shareItem);
            adapter.setMenuItems(menuItems);
            listView.setAdapter(adapter);
        }
        // The toolbar plays the entry animation each time the view is created.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_in);
        toolbar.startAnimation(animation);
        setAnimatedView(listView);
        return rootView;
    }
}
