/*
 * Shows one list of radio stations, picked by whichever fragment argument is set: a genre name, a
 * search term or a playlist id for favorites. onCreateView reads the arguments, wires the toolbar
 * and a RecyclerView over the shared items list and, only while that list is empty, starts one
 * source: genre first, then search, then favorites. Genre and search requests run as HTTP GET
 * loaders on the activity's support LoaderManager with ids 5 and 3. onLoadFinished passes each
 * response to onLoadResult, which parses it, rebuilds items and refreshes the adapter. Favorites
 * are read directly from the activity database.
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.StationAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.Row;
import com.symefen.vidavooforyoutubevideosplaytube.models.Station;
import com.symefen.vidavooforyoutubevideosplaytube.models.StationList;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.HttpLoader;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.StationParser;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class StationDetailFragment extends ToolbarFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    AppCompatTextView titleView;
    StationAdapter adapter;
    /**
     * Single row list shared with the adapter; every rebuild clears and refills this same instance
     * and passes it back through setItems.
     */
    ArrayList<Row> items = new ArrayList<>();
    RecyclerView recyclerView;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Filled from the arguments in onCreateView; whichever is non-empty decides the title and
     * which data source is loaded.
     */
    String stationName = null, genreName = null, playlistId = null;

    public StationDetailFragment() {
    }

    /**
     * Callers pass null for the selectors they do not use, e.g. StationsFragment passes only a
     * genre name, or only a search term.
     */
    public static StationDetailFragment newInstance(String stationName, String genreName, String playlistId) {
        StationDetailFragment fragment = new StationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_station_name", stationName);
        bundle.putString("bundle_key_genre_name", genreName);
        bundle.putString("bundle_key_listid", playlistId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Asks before deleting the station at position from favorites; the delete is keyed by both the
     * station id and its playlist id. Does nothing when the adapter has no rows, and position must
     * be a valid index.
     */
    private void confirmRemove(int position, final int type) {
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            Row row = adapter.getItems().get(position);
            final Station station = row.getStation();
            final String name = station.getName();

            // The station name is formatted into the dialog text so the user sees which entry will
            // go.
            DialogHelper.showConfirmDialog(activity, String.format(getString(R.string.remove_text_dialog), name), getString(R.string.yes_text), getString(R.string.no_text), new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (activity.database != null) {
                        // Only a successful removal shows the toast and reloads; a false result
                        // leaves the rows as they are.
                        if (activity.database.removeFavorite(station.getId(), station.getPlaylistId())) {
                            Toast.makeText(activity, String.format(getString(R.string.removed_text_dialog), name), Toast.LENGTH_LONG).show();

                            refreshFavorites();
                        }
                    }
                }

                @Override
                public void onCancel(String s) {
                }
            });
        }
    }

    /**
     * Requests up to 20 stations in genreName; the genre travels in the params bundle, separate
     * from the URI, under the key "genre".
     */
    private void loadGenreStations() {
        if (!AppUtils.isNullOrEmpty(genreName)) {
            // The indicator stays up until onLoadResult hides it, whatever the response.
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();

            Uri uri = Uri.parse("https://api.shoutcast.com/legacy/genresearch?k=YOUR_SHOUTCAST_API_KEY&limit=20&mt=audio/mpeg");

            Bundle args = new Bundle();
            Bundle params = new Bundle();
            params.putString("genre", genreName);
            args.putParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI", uri);
            args.putParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS", params);

            // restartLoader drops any earlier loader with id 5, so each call sends a new request
            // instead of reusing a finished one; onLoadResult recognises the reply by this id.
            activity.getSupportLoaderManager().restartLoader(5, args, this);
        }
    }

    /**
     * Same flow as loadGenreStations but for a name search, limited to 10 results, with the term
     * under "search" and loader id 3.
     */
    private void searchStations() {
        if (!AppUtils.isNullOrEmpty(stationName)) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();

            Uri uri = Uri.parse("https://api.shoutcast.com/legacy/stationsearch?k=YOUR_SHOUTCAST_API_KEY&limit=10&mt=audio/mpeg");
            Bundle args = new Bundle();
            Bundle params = new Bundle();
            params.putString("search", stationName);
            args.putParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI", uri);
            args.putParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS", params);

            // Id 3 shares the station-list handling with id 5 in onLoadResult.
            activity.getSupportLoaderManager().restartLoader(3, args, this);
        }
    }

    /**
     * Rebuilds items synchronously from the database favorites, one station-data row per station
     * and no header row; no loading indicator is shown. A null or empty result leaves the list
     * empty.
     */
    private void refreshFavorites() {
        items.clear();
        ArrayList<Station> stationData = DataParser.parseMetaCursor(activity.database.getFavorites(1L, -1));
        if (stationData != null && stationData.size() > 0) {
            for (int i = 0; i < stationData.size(); i++) {
                items.add(new Row(null, null, stationData.get(i), Row.RowType.STATION_DATA_SECTION, activity));
            }
        }

        // Adapter can still be null if this runs before onCreateView has built it; items is filled
        // either way.
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops whatever is playing before starting the tapped station; header rows are ignored.
     * Position must index the adapter's current rows.
     */
    @Override
    public void play(int position) {
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            Row row = adapter.getItems().get(position);
            switch (row.getType()) {
                case STATION_DATA_SECTION:
                    activity.stopPlayback();
                    activity.playStation(row.getStation());
                    break;
            }
        }
    }

    /**
     * Returns an HttpLoader only when both the URI and the params extras are present, as both load
     * methods put them; otherwise null.
     */
    @Override
    public Loader<HttpLoader.HttpResponse> onCreateLoader(int id, Bundle args) {
        Uri uri = null;
        Bundle params = null;

        if (args != null && args.containsKey("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI") && args.containsKey("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS")) {
            uri = args.getParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI");
            params = args.getParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS");
            return new HttpLoader(activity, HttpLoader.HttpMethod.GET, uri, params);
        }

        return null;
    }

    /**
     * The indicator is hidden for every outcome; only a 200 status with a non-empty body is
     * parsed, so errors keep the previous rows on screen.
     */
    public void onLoadResult(Loader<HttpLoader.HttpResponse> loader, HttpLoader.HttpResponse data) {
        int status = data.getStatusCode();
        String response = data.getBody();

        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);

        if (status == 200 && !AppUtils.isNullOrEmpty(response)) {
            switch (loader.getId()) {
                // Search and genre replies are both parsed by StationParser and shown the same
                // way.
                case 3:
                case 5:
                    StationList stationList = StationParser.parse(response);
                    items.clear();
                    populateStations(stationList);

                    if (adapter != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * For a search, a header row with the formatted search text and attribution comes first; genre
     * and favorites views get no header. E.g. a search for "jazz" returning 3 stations yields 4
     * rows: the header, then 3 station rows.
     */
    public void populateStations(StationList stationList) {
        items.clear();
        if (!AppUtils.isNullOrEmpty(stationName)) {
            //add header for the search
            items.add(new Row(String.format(activity.getString(R.string.search_for_station_text), stationName), activity.getString(R.string.powered_by), null, Row.RowType.STATION_HEADER_SECTION, activity));
        }

        // A null list or one without stations leaves only the header, or nothing when there is no
        // search term.
        if (stationList != null && stationList.getStations().size() > 0) {
            for (int i = 0; i < stationList.getStations().size(); i++) {
                items.add(new Row(null, null, stationList.getStations().get(i), Row.RowType.STATION_DATA_SECTION, activity));
            }
        }
    }

    /**
     * Stores the tapped station with addFavorite and, on success, toasts and reloads from the
     * database, which swaps any shown search or genre results for the favorites list.
     */
    @Override
    public void addToFavorites(int position) {
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            Row row = adapter.getItems().get(position);
            switch (row.getType()) {
                case STATION_DATA_SECTION:
                    if (activity.database != null) {
                        if (activity.database.addFavorite(row.getStation(), 1)) {
                            Toast.makeText(getActivity(), String.format(getString(R.string.station_added), getString(R.string.my_favorite_stations)), Toast.LENGTH_LONG).show();
                            refreshFavorites();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void closeFragment() {
        activity.popFragment();
    }

    /**
     * Shares the station's URL as plain text through the system chooser, with a subject formatted
     * from the station name.
     */
    @Override
    public void shareStation(int position) {
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            Row row = adapter.getItems().get(position);
            switch (row.getType()) {
                case STATION_DATA_SECTION:
                    String stationUrl = row.getStation().getUrl();
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.station_share_text), row.getStation().getName()));
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, stationUrl);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_text)));
                    break;
            }
        }
    }

    /**
     * Removal always goes through the confirmation dialog.
     */
    @Override
    public void removeItem(int position) {
        confirmRemove(position, 1);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a search layout: the image, the plain list and the search view are hidden,
        // leaving the title, toolbar and RecyclerView.
        View rootView = inflater.inflate(R.layout.search_item1_fragment, container, false);
        rootView.findViewById(R.id.itemImageView).setVisibility(View.GONE);

        // Arguments are re-read each time the view is built, so the selectors always match what
        // newInstance stored.
        if (getArguments() != null) {
            stationName = getArguments().getString("bundle_key_station_name");
            genreName = getArguments().getString("bundle_key_genre_name");
            playlistId = getArguments().getString("bundle_key_listid");
        }

        ImageButton optionsButton = rootView.findViewById(R.id.moreOptionsButton);
        ImageButton backButton = rootView.findViewById(R.id.backButton);
        rootView.findViewById(android.R.id.list).setVisibility(View.GONE);
        titleView = rootView.findViewById(R.id.titleTextView);
        rootView.findViewById(R.id.searchView).setVisibility(View.GONE);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Rubik-Light.ttf");
        titleView.setTypeface(typeface);
        titleView.setVisibility(View.VISIBLE);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        loadingIndicator = rootView.findViewById(R.id.avi);
        loadingIndicator.setVisibility(View.GONE);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new StationAdapter(activity, items, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        toolbar = rootView.findViewById(R.id.toolbar);
        AppUtils.applyToolbarFont(toolbar, activity, "fonts/Rubik-Light.ttf");
        optionsButton.setVisibility(View.GONE);
        // The back button pops the fragment through onClick and closeFragment.
        backButton.setOnClickListener(this);

        // A genre shows its own name as the title; search and favorites share the generic search
        // title.
        if (!AppUtils.isNullOrEmpty(genreName)) {
            titleView.setText(genreName);
        }
        else {
            titleView.setText(R.string.search_stations);
        }

        recyclerView.setVisibility(View.VISIBLE);

        // items belongs to the fragment instance, so a view rebuilt for the same instance, e.g.
        // when coming back from the back stack, shows the earlier rows without a new request.
        if ((items == null || items.size() == 0)) {
            if (!AppUtils.isNullOrEmpty(genreName)) {
                loadGenreStations();
            }
            else if (!AppUtils.isNullOrEmpty(stationName)) {
                searchStations();
            }
            else if (!AppUtils.isNullOrEmpty(playlistId)) {
                refreshFavorites();
            }
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener.
        if (view.getId() == R.id.backButton) {
            closeFragment();
        }
    }

    /**
     * The cast holds because every loader created in onCreateLoader is an HttpLoader producing an
     * HttpResponse.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadResult(loader, (HttpLoader.HttpResponse) data);
    }

    /**
     * Nothing to release here: the rows live in items, not in the loader's result.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }
}
