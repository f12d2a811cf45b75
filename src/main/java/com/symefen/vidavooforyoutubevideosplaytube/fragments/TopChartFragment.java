/*
 * Shows a list of popular videos that a loader fills, with a disk cache in front of the network.
 * onCreateView builds the list and restarts loader 1 when no videos are held. ContentLoader gets
 * this fragment as its data source: loadData returns parsed cached JSON while the cache is fresh
 * and settings are unchanged, otherwise it asks YoutubeService and rewrites the cache.
 * onLoadFinished hands the result to the adapter. The preference flag settings_did_change_pref_key
 * links refreshOnSettingsChange and loadData: a stored non-empty fetch clears it, and finding it
 * set when the tab becomes visible empties the list and reloads. Play and menu actions map adapter
 * positions back to videos.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.VideoAction;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.VideoListAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.cache.CacheHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.PrefsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.LoaderDataSource;
import com.symefen.vidavooforyoutubevideosplaytube.models.TypedEntry;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.ContentLoader;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.YoutubeService;
import com.google.gson.GsonBuilder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class TopChartFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, LoaderDataSource {
    /**
     * Created in setupRecyclerView around the current videos list, then given each new list by
     * setVideos.
     */
    VideoListAdapter adapter;

    AVLoadingIndicatorView loadingIndicator;
    RecyclerView recyclerView;
    /**
     * Starts empty and is replaced, never null, by onLoadFinished, so the empty check in
     * onCreateView decides whether a load is needed.
     */
    ArrayList<YoutubeVideo> videos = new ArrayList<>();

    public TopChartFragment() {
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        // This manager replaces the staggered grid that onCreateView set just before, so the list
        // shows as a single column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VideoListAdapter(activity, videos, this);
        // Each TypedEntry pairs a VideoAction with its label and icon; the adapter's menu lists
        // them in this order.
        List<TypedEntry> actions = new ArrayList<>();
        actions.add(new TypedEntry(VideoAction.FAVORITE_ITEM, activity.getString(R.string.action_add_favorite), R.drawable.ic_action_favorite));
        actions.add(new TypedEntry(VideoAction.WATCH_LATER_ITEM, activity.getString(R.string.action_watch_later), R.drawable.ic_action_alarms));
        actions.add(new TypedEntry(VideoAction.SHARE_ITEM, activity.getString(R.string.action_share), R.drawable.ic_action_share));

        adapter.setMenuItems(actions);
        recyclerView.setAdapter(adapter);
    }

    public static TopChartFragment newInstance() {
        TopChartFragment fragment = new TopChartFragment();
        return fragment;
    }

    /**
     * restartLoader drops any earlier result so a fresh load always runs. Id 1 must match the
     * checks in loadData and onLoadFinished.
     */
    private void startLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        Bundle bundle = new Bundle();
        activity.getSupportLoaderManager().restartLoader(1, bundle, this);
    }

    @Override
    public Object loadData(int loaderIndex, Bundle bundle) {
        // Loaders with other ids get an empty list, not null.
        if (loaderIndex != 1)
            return new ArrayList<YoutubeVideo>();
        ArrayList<YoutubeVideo> videos;
        try {
            // The default of true means that, with no stored flag, the first load always goes to
            // the network.
            boolean didSettingsChange = PrefsHelper.getBoolean(getContext(), "settings_did_change_pref_key", true);
            long lastTime = PrefsHelper.getLong(activity, "topchart_cachee_pref_key");
            // The cache is read only when settings are unchanged and AppUtils.hasExpired, given 4
            // and the last write time, reports it fresh. Otherwise the fetch below runs.
            if (didSettingsChange == false && AppUtils.hasExpired(4, lastTime) == false) {
                String youtubeData = CacheHelper.readCache(activity, CacheHelper.CacheType.VIDEOS_TOP_CHART_CACHE);
                // An unreadable or empty cache falls through to the network fetch rather than
                // returning nothing.
                if (!AppUtils.isNullOrEmpty(youtubeData)) {
                    videos = DataParser.parseVideos(youtubeData);
                    return videos;
                }
            }
            boolean musicOnly = PrefsHelper.getBoolean(getContext(), "music_only_pref_key", false);
            videos = YoutubeService.getInstance().getMostPopularVideos(activity, musicOnly);
        } catch (Exception ex) {
            return new ArrayList<YoutubeVideo>();
        }

        try {
            // Only a non-empty result is cached. A null from the service is returned as is, and
            // onLoadFinished turns it into an empty list.
            if (videos != null && videos.size() > 0) {
                // Only @Expose fields are written, and nulls are kept, in the JSON that
                // DataParser.parseVideos reads back on a later cache hit.
                String youtubeData = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create().toJson(videos);
                CacheHelper.writeCache(activity, youtubeData, CacheHelper.CacheType.VIDEOS_TOP_CHART_CACHE);
                // The timestamp is stored, then the flag is cleared, so the next load inside the
                // age limit is served from the cache.
                PrefsHelper.putLong(activity, "topchart_cachee_pref_key", System.currentTimeMillis());
                PrefsHelper.putBoolean(activity, "settings_did_change_pref_key", false);
            }
        } catch (Exception ex) {
        }

        return videos;
    }

    @Override
    public void refreshOnSettingsChange() {
        try {
            boolean didSettingsChange = PrefsHelper.getBoolean(getContext(), "settings_did_change_pref_key", true);
            // The adapter is null until onCreateView has run, so nothing reloads before the view
            // exists.
            if (didSettingsChange == true && adapter != null && videos != null) {
                videos.clear();
                adapter.setVideos(videos);
                adapter.notifyDataSetChanged();
                // Shows the spinner and restarts loader 1, so the fresh list arrives through
                // onLoadFinished.
                startLoading();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void playVideo(int index) {
        if (adapter != null) {
            // index is an adapter position, so it must lie within the adapter's current list.
            YoutubeVideo video = adapter.getVideos().get(index);
            activity.database.addHistoryEntry(video.getmVideoId(), 10000);
            //add this video to the beginning of the array and search for its index
            ArrayList<YoutubeVideo> videos = DataParser.parseVideoCursor(activity.database.getVideos(10000L, -1));
            videos.add(0, video);
            int mainIndex = videos.indexOf(video);
            if (mainIndex > -1 && mainIndex < videos.size())
                activity.playVideoList(videos, mainIndex);
        }
    }

    @Override
    public void addToFavorites(int index) {
        // recyclerView is null before the view is created, and the adapter check lets the cast
        // below succeed.
        if (recyclerView != null && recyclerView.getAdapter() instanceof VideoListAdapter) {
            YoutubeVideo video = ((VideoListAdapter) recyclerView.getAdapter()).getVideos().get(index);
            addToFavorites(video);
        }
    }

    @Override
    public void addToWatchLater(int index) {
        // Unlike the other actions, this one also requires a database.
        if (recyclerView != null && recyclerView.getAdapter() instanceof VideoListAdapter && activity.database != null) {
            YoutubeVideo video = ((VideoListAdapter) recyclerView.getAdapter()).getVideos().get(index);
            addVideoToWatchLater(video);
        }
    }

    @Override
    public void shareVideo(int index) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof VideoListAdapter) {
            YoutubeVideo video = ((VideoListAdapter) recyclerView.getAdapter()).getVideos().get(index);
            shareYoutubeVideo(video);
        }
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int index, @Nullable Bundle args) {
        // The id and args are ignored. loadData and onLoadFinished filter by id.
        return new ContentLoader(activity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingIndicator = rootView.findViewById(R.id.avi);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The image opens the YouTube website through any app that handles an ACTION_VIEW intent
        // for the link.
        ImageView imageView = rootView.findViewById(R.id.itemImageView);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com"));
                startActivity(myIntent);
            }
        });
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        setupRecyclerView(recyclerView);

        // A view recreated after a load keeps the held videos and does not load again.
        if (videos == null || videos.size() == 0)
            startLoading();
        return rootView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        // Results from loaders with other ids are ignored.
        if (loader.getId() == 1) {
            // An unchecked cast: loadData returns either an ArrayList or null. Null becomes an
            // empty list, so the adapter and refreshOnSettingsChange never see null.
            videos = ((ArrayList) data);
            if (videos == null) {
                videos = new ArrayList<YoutubeVideo>();
            }
            // The spinner is hidden even when the result is empty, for example after a failed
            // fetch.
            loadingIndicator.hide();
            loadingIndicator.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setVideos(videos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The fragment keeps no reference into loader data, so nothing is released here.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Checks settings only when the tab becomes visible while resumed. Before it is resumed,
        // the view may not exist yet.
        if (isVisibleToUser && isResumed()) {
            refreshOnSettingsChange();
        }
    }
}
