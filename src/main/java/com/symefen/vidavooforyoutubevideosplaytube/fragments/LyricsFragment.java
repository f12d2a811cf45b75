/*
 * Fetches lyrics matches for a song and artist taken from the fragment arguments and lists them in
 * a single-column RecyclerView; tapping a row opens its link. onCreateView builds the view and
 * calls loadLyrics when nothing is loaded yet. loadLyrics packs the URI and query values into a
 * Bundle and restarts loader 1. onCreateLoader turns that Bundle into an HTTP GET loader, and
 * onLoadFinished passes the response to onLyricsLoaded, which parses it into lyricsItems and
 * refreshes the adapter. The click handler indexes the same lyricsItems list that is given to the
 * adapter.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.HomeSectionAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.LyricsDetail;
import com.symefen.vidavooforyoutubevideosplaytube.models.ListItem;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.HttpLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class LyricsFragment extends ToolbarFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {
    /**
     * Both names come from the arguments; if either is null or empty, no request is made.
     */
    String songName = null;
    String artistName = null;
    /**
     * Never null. It is cleared and refilled on each successful load, and onCreateView checks
     * whether it is empty to decide whether to fetch.
     */
    ArrayList<ListItem> lyricsItems = new ArrayList<>();
    AppCompatTextView titleView;
    HomeSectionAdapter adapter;
    RecyclerView recyclerView;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * Wraps each result as a lyrics-detail section item, keeping the result order. Earlier results
     * are dropped first, so repeated loads don't pile up.
     */
    private void setLyricsDetails(ArrayList<LyricsDetail> lyricsDetails) {
        lyricsItems.clear();
        for (int i = 0; i < lyricsDetails.size(); i++) {
            ListItem item = new ListItem(ListItem.SectionType.LYRICS_SECTION_DETAIL, lyricsDetails.get(i));
            lyricsItems.add(item);
        }
    }

    private void loadLyrics() {
        if (!AppUtils.isNullOrEmpty(songName) && !AppUtils.isNullOrEmpty(artistName)) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
            // The request address is fixed; artist and song travel in the params bundle, which
            // HttpLoader receives as its last argument.
            Uri uri = Uri.parse("http://lyrics.wikia.com/api.php?action=lyrics&fmt=realjson");
            Bundle data = new Bundle();
            final Bundle headers = new Bundle();
            headers.putString("artist", artistName);
            headers.putString("song", songName);
            data.putParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI", uri);
            data.putParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS", headers);
            // restartLoader with id 1 drops any earlier loader with that id and starts a new one,
            // so a repeated call replaces a pending request. onLyricsLoaded only accepts id 1.
            activity.getSupportLoaderManager().restartLoader(1, data, this);
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes lyricsItems, and the tapped entry's link is opened with a view intent.
        ListItem item = lyricsItems.get(position);
        LyricsDetail lyricsDetail = item.getPayload();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(lyricsDetail.getLink()));
        startActivity(i);
    }

    public void onLyricsLoaded(Loader<HttpLoader.HttpResponse> loader,
                               HttpLoader.HttpResponse response) {
        int statusCode = response.getStatusCode();
        String body = response.getBody();
        // The indicator is hidden before the status check, so it also disappears on errors and
        // empty bodies; those cases leave the previous list untouched.
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);
        if (statusCode == 200 && !AppUtils.isNullOrEmpty(body)) {
            int _loaderId = loader.getId();
            if (_loaderId == 1) {
                ArrayList<LyricsDetail> lyricsDetails = DataParser.parseSingle(body);
                setLyricsDetails(lyricsDetails);
                if (adapter != null) {
                    adapter.setSections(lyricsItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void closeFragment() {
        // Closing pops this fragment off the activity's fragment stack.
        activity.popFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                closeFragment();
                break;
        }
    }

    @Override
    public Loader<HttpLoader.HttpResponse> onCreateLoader(int loaderId, Bundle args) {
        // Without both keys there is nothing to request, so no loader is built.
        if (args == null
                || !args.containsKey("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI")
                || !args.containsKey("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS")) {
            return null;
        }

        Uri uri = args.getParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI");
        Bundle headers = args.getParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS");

        return new HttpLoader(activity, HttpLoader.HttpMethod.GET,
                uri, headers);
    }

    /**
     * The raw callback types force this cast; onCreateLoader only ever builds an HttpLoader, so
     * the data is its response.
     */
    @Override public void onLoadFinished(Loader loader, Object data) {
        onLyricsLoaded(loader, (HttpLoader.HttpResponse) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_item1_fragment, container, false);
        // Without arguments both names stay null, and loadLyrics then makes no request.
        if (getArguments() != null) {
            songName = getArguments().getString("bundle_key_song_name");
            artistName = getArguments().getString("bundle_key_artist");
        }
        ImageButton moreOptionsButton = rootView.findViewById(R.id.moreOptionsButton);
        ImageButton backButton = rootView.findViewById(R.id.backButton);
        // The plain list view is hidden and the RecyclerView shows the results instead; a
        // GridLayoutManager with one span makes it a single column.
        rootView.findViewById(android.R.id.list).setVisibility(View.GONE);
        titleView = rootView.findViewById(R.id.titleTextView);
        loadingIndicator = rootView.findViewById(R.id.avi);
        loadingIndicator.setVisibility(View.GONE);
        rootView.findViewById(R.id.searchView).setVisibility(View.GONE);
        Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Rubik-Light.ttf");
        titleView.setTypeface(titleFont);

        titleView.setVisibility(View.VISIBLE);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new HomeSectionAdapter(activity, lyricsItems, this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);

        toolbar = rootView.findViewById(R.id.toolbar);
        AppUtils.applyToolbarFont(toolbar, activity, "fonts/Rubik-Light.ttf");
        moreOptionsButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        titleView.setText(R.string.search_lyrics);

        // A recreated view of the same fragment instance keeps lyricsItems, so only an empty list
        // triggers a fetch.
        if (lyricsItems == null || lyricsItems.size() == 0) {
            loadLyrics();
        }
        return rootView;
    }
}
