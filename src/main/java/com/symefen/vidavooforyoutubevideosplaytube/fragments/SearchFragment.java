/*
 * Runs a video search screen whose single list shows either query suggestions or search results,
 * and which one it shows decides what clicks and typing do. Typing filters a suggestion cursor
 * built from saved history and generated suggestions. Submitting saves the query and restarts
 * loader 2; through ContentLoader, loadData calls the search service with the sort order and
 * music-only flag set by the popup radio buttons. onLoadFinished then swaps the result adapter
 * onto the list. suppressQueryChange stops the suggestion filter from running between picking a
 * suggestion and the results arriving.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.symefen.vidavooforyoutubevideosplaytube.VideoAction;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.SearchSuggestionAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.VideoListViewAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.ContentLoader;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.SuggestionCursors;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.YoutubeService;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.LoaderDataSource;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.PrefsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AnalyticsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.TypedEntry;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class SearchFragment extends ToolbarFragment
        implements MenuItem.OnActionExpandListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Object>, LoaderDataSource {

    /**
     * Cursor-backed adapter shown while typing; its cursor is replaced on every filter run and
     * released in onDestroyView.
     */
    SearchSuggestionAdapter suggestionAdapter;
    AVLoadingIndicatorView loadingIndicator;
    VideoListViewAdapter videoAdapter;
    private AppCompatRadioButton viewCountRadio;
    private AppCompatRadioButton defaultRadio;
    private AppCompatRadioButton publishDateRadio;
    private AppCompatRadioButton ratingRadio;
    private AppCompatRadioButton allSearchRadio;
    private AppCompatRadioButton musicOnlySearchRadio;
    /**
     * Replaced, not refilled, by the list the loader returns, so it is the same list the video
     * adapter holds after a search.
     */
    ArrayList<YoutubeVideo> videos = new ArrayList<>();
    /**
     * Set from a preference in onCreateView and then by the radio buttons; it is read when
     * loadData runs, not when the query is submitted.
     */
    boolean musicOnly = false;
    /**
     * One of the four values setupRadioButtons maps to a radio button; any other value would leave
     * no sort button checked.
     */
    String sortOrder = "relevance";
    /**
     * Column 1, "name", is the string conversion column, so a suggestion row turns into its query
     * text.
     */
    String[] cursorColumns = new String[]{"_id", "name", "rtype"};
    /**
     * Swapped in to blank the suggestion list before a search or before refiltering after results
     * were shown.
     */
    private Cursor emptyCursor = new MatrixCursor(cursorColumns);
    /**
     * Set before a suggestion is submitted so the text-change callback it causes is ignored;
     * cleared when results arrive.
     */
    boolean suppressQueryChange = false;

    /**
     * Shows the loading indicator, which only onLoadFinished hides again.
     */
    private void performSearch(String query) {
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        // Loader id 2 must match the cases in loadData and onLoadFinished. restartLoader drops
        // any earlier search still pending under that id.
        activity.getSupportLoaderManager().restartLoader(2, bundle, this);
    }

    /**
     * With no database the query is not recorded and no error is raised.
     */
    private void saveSearchHistory(String query) {
        if (activity.database != null) {
            activity.database.saveSearch(query);
        }
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    /**
     * Listeners are attached before setChecked, so the initial checks also run onCheckedChanged
     * and write the same values back into musicOnly and sortOrder.
     */
    private void setupRadioButtons() {
        allSearchRadio = anchorView.findViewById(R.id.all_search);
        musicOnlySearchRadio = anchorView.findViewById(R.id.music_only_search);
        publishDateRadio = anchorView.findViewById(R.id.publishDateOption);
        viewCountRadio = anchorView.findViewById(R.id.viewCountOption);
        defaultRadio = anchorView.findViewById(R.id.defaultOption);
        ratingRadio = anchorView.findViewById(R.id.ratingOption);
        allSearchRadio.setOnCheckedChangeListener(this);
        musicOnlySearchRadio.setOnCheckedChangeListener(this);
        publishDateRadio.setOnCheckedChangeListener(this);
        viewCountRadio.setOnCheckedChangeListener(this);
        defaultRadio.setOnCheckedChangeListener(this);
        ratingRadio.setOnCheckedChangeListener(this);
        if (musicOnly) {
            musicOnlySearchRadio.setChecked(true);
        } else {
            allSearchRadio.setChecked(true);
        }
        // Maps the stored sort key back to its button, e.g. "viewCount" checks viewCountRadio.
        if (this.sortOrder.equals("relevance")) {
            defaultRadio.setChecked(true);
        } else if (sortOrder.equals("date")) {
            this.publishDateRadio.setChecked(true);
        } else if (sortOrder.equals("viewCount")) {
            this.viewCountRadio.setChecked(true);
        } else if (sortOrder.equals("rating")) {
            this.ratingRadio.setChecked(true);
        }
    }

    /**
     * Only loader 2 is served; any other id yields null, which onLoadFinished ignores because it
     * has no case for it.
     */
    @Override
    public Object loadData(int loaderId, final Bundle args) {
        switch (loaderId) {
            case 2:
                String query = args.getString("query");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only reads the filter value; nothing is done with it.
                        boolean musicOnlyValue = SearchFragment.this.musicOnly;
                    }
                });
                // The query, sort order and music-only flag are read now, so radio changes made
                // after submit but before this call still apply.
                return YoutubeService.getInstance().searchVideosFiltered(this.activity, query, sortOrder, musicOnly);

            default:
                return null;
        }
    }

    /**
     * The list's current adapter decides the action: a suggestion row submits its text, and a
     * result row starts playback.
     */
    @Override
    public void onItemClick(int position) {
        if (listView.getAdapter() != null && listView.getAdapter() instanceof SearchSuggestionAdapter) {
            String query = this.suggestionAdapter.getSearchText(position);
            // setQuery with submit true calls onQueryTextSubmit; the flag keeps the accompanying
            // text change from reopening suggestions.
            this.suppressQueryChange = true;
            searchView.setQuery(query, true);
        } else if (listView.getAdapter() != null && listView.getAdapter() instanceof VideoListViewAdapter) {
            VideoListViewAdapter listAdapter = (VideoListViewAdapter) listView.getAdapter();
            YoutubeVideo aVideo = listAdapter.getVideos().get(position);
            ArrayList<YoutubeVideo> videos = new ArrayList<>();
            if (activity.database != null) {
                activity.database.addHistoryEntry(aVideo.getmVideoId(), 10000);
                videos = DataParser.parseVideoCursor(this.activity.database.getVideos(10000L, -1));
            }
            // Without a database the play list holds only the clicked video.
            videos.add(0, aVideo);
            // indexOf finds the clicked video at 0 because it was just inserted there, so playback
            // starts with it and continues through the reread list.
            int index = videos.indexOf(aVideo);
            if (index > -1 && index < videos.size()) {
                activity.playVideoList(videos, index);
            }
        }
    }

    @Override
    public void onHistoryItemRemove(long history_id) {
        if (activity.database != null) {
            activity.database.removeSearch(history_id);
            // Reruns the box's query so the removed row disappears. changeCursor also closes the
            // previous cursor.
            suggestionAdapter.changeCursor(suggestionAdapter.runQueryOnBackgroundThread(searchView.getQuery()));
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Positions index into the video adapter's current list, the same list the rows were drawn
     * from.
     */
    @Override
    public void addToWatchLater(int position) {
        addVideoToWatchLater(videoAdapter.getVideos().get(position));
    }

    @Override
    public void shareVideo(int position) {
        shareYoutubeVideo(videoAdapter.getVideos().get(position));
    }

    /**
     * toolbar is set only in onCreateView, so a close before the view exists does nothing.
     */
    @Override
    public void closeFragment() {
        if (toolbar != null) {
            searchView.clearFocus();
            super.closeFragment();
        }
    }

    /**
     * The two scope buttons write musicOnly on both check and uncheck; e.g. unchecking all_search
     * sets it to true. Sort buttons act only when checked, so the button losing its check cannot
     * overwrite the new order. None of these reruns the current search; they apply to the next
     * load.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.all_search:
                musicOnly = !isChecked;
                break;
            case R.id.music_only_search:
                musicOnly = isChecked;
                break;
            case R.id.publishDateOption:
                if (isChecked) {
                    sortOrder = "date";
                }
                break;
            case R.id.viewCountOption:
                if (isChecked) {
                    sortOrder = "viewCount";
                }
                break;
            case R.id.defaultOption:
                if (isChecked) {
                    sortOrder = "relevance";
                }
                break;
            case R.id.ratingOption:
                if (isChecked) {
                    sortOrder = "rating";
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moreOptionsButton:
                popupWindow.showAsDropDown(view);
                break;
            case R.id.backButton:
                closeFragment();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The history cursor goes with the view; onCreateView opens a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The history cursor goes with the view; onCreateView opens a new one.
        suggestionAdapter.changeCursor(null);
    }

    /**
     * The fragment is handed to ContentLoader as its LoaderDataSource, the role in which loadData
     * takes the loader id and bundle.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new ContentLoader(this.activity, args, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_item1_fragment, container, false);
        // Read before setupRadioButtons so the scope buttons start from the saved preference;
        // sortOrder keeps its field value instead.
        this.musicOnly = PrefsHelper.getBoolean(activity, "music_only_pref_key", false);
        ImageButton moreOptionsButton = rootView.findViewById(R.id.moreOptionsButton);
        ImageButton backButton = rootView.findViewById(R.id.backButton);
        listView = rootView.findViewById(android.R.id.list);
        loadingIndicator = rootView.findViewById(R.id.avi);
        searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_youtube_hint));
        searchView.setIconifiedByDefault(false);
        moreOptionsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ImageView moreVertical = rootView.findViewById(R.id.itemImageView);
        moreVertical.setVisibility(View.VISIBLE);
        moreVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com"));
                startActivity(browserIntent);
            }
        });
        // The popup content is inflated without a parent and must exist before setupRadioButtons,
        // which looks the buttons up in it.
        anchorView = inflater.inflate(R.layout.video_search_dialog, null);
        popupWindow = DialogHelper.createPopupWindow(moreOptionsButton, this.activity, anchorView);
        setupRadioButtons();
        videoAdapter = new VideoListViewAdapter(this.activity, this, this.videos);
        List<TypedEntry> menuItems = new ArrayList<>();
        menuItems.add(new TypedEntry(VideoAction.FAVORITE_ITEM, activity.getString(R.string.action_add_favorite), R.drawable.ic_action_favorite));
        menuItems.add(new TypedEntry(VideoAction.WATCH_LATER_ITEM, activity.getString(R.string.action_watch_later), R.drawable.ic_action_alarms));
        menuItems.add(new TypedEntry(VideoAction.SHARE_ITEM, activity.getString(R.string.action_share), R.drawable.ic_action_share));
        videoAdapter.setMenuItems(menuItems);
        String[] from = new String[]{"name"};
        int[] to = new int[]{R.id.searchImageView1};
        // Stays null without a database, leaving the suggestion adapter with no rows until a
        // filter runs.
        Cursor c = null;
        if (activity.database != null) {
            c = activity.database.getSearchHistory();
        }
        suggestionAdapter = new SearchSuggestionAdapter(this.activity, R.layout.suggestion_item, c, from, to,
                this);
        suggestionAdapter.setStringConversionColumn(1);
        // With text, database matches for that text come first in the merged cursor, followed by
        // generated suggestions; the generated ones are returned alone without a database. Null or
        // empty text returns the full search history, or null without a database.
        FilterQueryProvider provider = new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint != null && !AppUtils.isNullOrEmpty(constraint.toString())) {
                    Cursor res = null;
                    Cursor c = null;
                    if (activity.database != null) {
                        res = activity.database.getSearchSuggestions(constraint.toString());
                    }
                    c = SuggestionCursors.createSuggestionCursor(constraint.toString());
                    if (res != null) {
                        MergeCursor merge = new MergeCursor(new Cursor[]{res, c});
                        return merge;
                    }
                    return c;

                } else {
                    Cursor c = null;
                    if (activity.database != null) {
                        c = activity.database.getSearchHistory();
                    }
                    return c;
                }
            }
        };

        suggestionAdapter.setFilterQueryProvider(provider);
        // Suggestions are shown first; results replace them only in onLoadFinished.
        listView.setAdapter(suggestionAdapter);
        toolbar = rootView.findViewById(R.id.toolbar);
        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.anim_in);
        toolbar.startAnimation(anim);
        setAnimatedView(listView);
        AnalyticsHelper.getInstance().sendScreen("Search");
        return rootView;
    }

    /**
     * data is the list searchVideosFiltered returned, cast without a check. Every completion swaps
     * the result adapter onto the list, even if the user has typed since.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case 2:
                suppressQueryChange = false;
                videos = (ArrayList<YoutubeVideo>) data;
                loadingIndicator.hide();
                loadingIndicator.setVisibility(View.GONE);
                if (videoAdapter != null) {
                    loadingIndicator.setVisibility(View.GONE);
                    videoAdapter.setVideos(videos);
                    listView.setAdapter(videoAdapter);
                    videoAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }

    /**
     * While a suggestion is being submitted, the change is reported as handled without filtering.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (suppressQueryChange) {
            return true;
        }
        // If results are showing, the suggestion adapter comes back with an empty cursor so old
        // rows do not show while the asynchronous filter runs runQuery.
        if (!(listView.getAdapter() instanceof SearchSuggestionAdapter)) {
            listView.setAdapter(suggestionAdapter);
            loadingIndicator.setVisibility(View.GONE);
            suggestionAdapter.changeCursor(emptyCursor);
            suggestionAdapter.notifyDataSetChanged();
        }
        suggestionAdapter.getFilter().filter(query);
        return true;

    }

    /**
     * Blanks the suggestions and makes sure the suggestion adapter is on the list, so it stays
     * empty under the loading indicator until results replace it.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        suggestionAdapter.changeCursor(emptyCursor);
        suggestionAdapter.notifyDataSetChanged();
        if (!(listView.getAdapter() instanceof SearchSuggestionAdapter)) {
            listView.setAdapter(suggestionAdapter);
        }
        // The query is saved before the search starts, so it enters history even if the search
        // returns nothing.
        saveSearchHistory(query);
        performSearch(query);
        return true;
    }
}
