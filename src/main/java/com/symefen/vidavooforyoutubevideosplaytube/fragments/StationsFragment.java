/*
 * Builds the radio landing screen: a search row, a header, then genre tiles laid out two per line.
 * onCreateView sets up the adapter over the shared items list and, only if it is empty, calls
 * loadGenres. That uses the cached genre JSON while its stored timestamp has not expired;
 * otherwise it fetches genres through loader id 4, and onLoadResult caches the reply, stamps the
 * time in preferences and rebuilds the rows. Taps reach play by position and, by row type, open
 * the search dialog, open the directory web site, start playback or open StationDetailFragment for
 * a genre. Loader id 2 instead turns a station reply into a top-stations list.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.StationAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.cache.CacheHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AnalyticsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.PrefsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.models.Genre;
import com.symefen.vidavooforyoutubevideosplaytube.models.Row;
import com.symefen.vidavooforyoutubevideosplaytube.models.StationList;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.DataParser;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.HttpLoader;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.StationParser;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class StationsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    StationAdapter adapter;
    RecyclerView recyclerView;
    AVLoadingIndicatorView loadingIndicator;
    Typeface typeface;
    /**
     * Last parsed station reply, read by populateTopStations.
     */
    StationList stationList = null;
    ArrayList<Row> items = new ArrayList<>();

    public StationsFragment() {
    }

    /**
     * The search row is always first; the header and genre rows follow only when genres is
     * non-empty, so a failed or empty parse shows just the search row. E.g. 5 genres give 7 rows:
     * search, header, then 5 genre tiles.
     */
    private void populateGenres(ArrayList<Genre> genres) {
        items.clear();
        items.add(new Row(activity.getString(R.string.search_stations), null, null, Row.RowType.STATION_SEARCH_SECTION, activity));

        if (genres != null && genres.size() > 0) {
            items.add(new Row(activity.getString(R.string.explore_genre_text), activity.getString(R.string.powered_by), null, Row.RowType.STATION_HEADER_SECTION, activity));
            for (int i = 0; i < genres.size(); i++) {
                Row row = new Row(null, null, null, Row.RowType.STATION_GENRE_SECTION, activity);
                row.setGenre(genres.get(i));
                items.add(row);
            }
        }
    }

    public static StationsFragment newInstance() {
        return new StationsFragment();
    }

    /**
     * Fast path: while hasExpired(12, lastUpdate) reports the stored time still fresh and the
     * cache file is non-empty, genres come from disk with no indicator and no request. An expired
     * stamp or an empty cache falls through to the network.
     */
    private void loadGenres() {
        long lastUpdate = PrefsHelper.getLong(activity, "stations_genre_cache_pref_key");
        if (!AppUtils.hasExpired(12, lastUpdate)) {
            String stationsJson = CacheHelper.readCache(activity, CacheHelper.CacheType.STATIONS_GENRE_CACHE);
            if (!AppUtils.isNullOrEmpty(stationsJson)) {
                ArrayList<Genre> genres = DataParser.parseGenres(stationsJson);
                populateGenres(genres);

                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }

        // The indicator is hidden again in onLoadResult.
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();

        Uri uri = Uri.parse("https://api.shoutcast.com/genre/primary?k=YOUR_SHOUTCAST_API_KEY&f=json");
        Bundle args = new Bundle();
        Bundle params = new Bundle();
        args.putParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI", uri);
        // An empty params bundle is still added because onCreateLoader needs both extras to build
        // a loader.
        args.putParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS", params);

        // Id 4 routes the reply to the genre branch of onLoadResult, which also writes the cache.
        activity.getSupportLoaderManager().restartLoader(4, args, this);
    }

    @Override
    public void play(int position) {
        // Position must index the adapter's current rows; nothing happens when it has none.
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            Row row = adapter.getItems().get(position);
            switch (row.getType()) {
                case STATION_SEARCH_SECTION:
                    AnalyticsHelper.getInstance().sendAction("Station Search");
                    showSearchDialog();
                    break;
                case STATION_HEADER_SECTION:
                    // The attribution header opens the directory web site in an external viewer.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://shoutcast.com"));
                    startActivity(intent);
                    break;

                case STATION_DATA_SECTION:
                    // Stops the current stream before starting the tapped station.
                    activity.stopPlayback();
                    activity.playStation(row.getStation());
                    break;

                case STATION_GENRE_SECTION:
                    // Only a genre name is passed, so the detail screen lists stations for that
                    // genre.
                    activity.openFragment(StationDetailFragment.newInstance(null, row.getGenre().getName(), null), false, true);
                    break;
            }
        }
    }

    /**
     * Returns an HttpLoader only when both the URI and the params extras are present; otherwise
     * null.
     */
    @Override
    public Loader<HttpLoader.HttpResponse> onCreateLoader(int id, Bundle args) {
        Uri uri;
        Bundle params;

        if (args != null && args.containsKey("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI") && args.containsKey("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS")) {
            uri = args.getParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_URI");
            params = args.getParcelable("com.symefen.vidavooforyoutubevideosplaytube.ARGS_PARAMS");
            return new HttpLoader(activity, HttpLoader.HttpMethod.GET, uri, params);
        }
        return null;
    }

    /**
     * The indicator is hidden for any outcome; only a 200 status with a non-empty body changes the
     * rows.
     */
    public void onLoadResult(Loader<HttpLoader.HttpResponse> loader, HttpLoader.HttpResponse data) {
        int status = data.getStatusCode();
        String response = data.getBody();
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);

        if (status == 200 && !AppUtils.isNullOrEmpty(response)) {
            ArrayList<Genre> genres;
            switch (loader.getId()) {
                case 2:
                    stationList = StationParser.parse(response);
                    populateTopStations();
                    if (adapter != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 4:
                    // The body is written to the cache before the timestamp, so loadGenres trusts
                    // the stamp only with data behind it.
                    if (!AppUtils.isNullOrEmpty(response)) {
                        CacheHelper.writeCache(activity, response, CacheHelper.CacheType.STATIONS_GENRE_CACHE);
                        PrefsHelper.putLong(activity, "stations_genre_cache_pref_key", System.currentTimeMillis());
                    }

                    genres = DataParser.parseGenres(response);
                    populateGenres(genres);
                    if (adapter != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    }

    /**
     * The positive button gets an empty listener at build time and is rewired after show(),
     * because getButton returns the button only once the dialog is shown. The replacement listener
     * keeps the dialog open on empty input instead of letting the default click dismiss it.
     */
    public void showSearchDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.stations_search_dialog, null);

        final EditText searchInput = dialogView.findViewById(R.id.editText1);
        TextView subheader = dialogView.findViewById(R.id.subHeaderTextView);
        searchInput.setTypeface(typeface);
        subheader.setTypeface(typeface);
        searchInput.setHint(getString(R.string.search_stations_hint));
        subheader.setText(R.string.powered_by);

        final AlertDialog dialog = alertDialog.setTitle(R.string.search_stations).setView(dialogView)
                .setPositiveButton(R.string.submit_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton(R.string.cancel_name, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create();

        dialog.show();
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-empty text opens the detail screen with only a search term, then closes the
                // dialog.
                if (searchInput.getText() != null && !AppUtils.isNullOrEmpty(searchInput.getText().toString())) {
                    activity.openFragment(StationDetailFragment.newInstance(searchInput.getText().toString(), null, null), false, true);
                    dialog.dismiss();
                }
                else {
                    // Empty text shakes the input field and leaves the dialog open.
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    if (AppUtils.isNullOrEmpty(searchInput.getText().toString())) {
                        searchInput.startAnimation(shake);
                    }
                }
            }
        });
    }

    /**
     * Same layout as populateGenres but with station rows: the search row always, and a header
     * plus one row per station only when stationList has stations.
     */
    public void populateTopStations() {
        items.clear();
        items.add(new Row(activity.getString(R.string.search_stations), null, null, Row.RowType.STATION_SEARCH_SECTION, activity));

        if (stationList != null && stationList.getStations().size() > 0) {
            items.add(new Row(activity.getString(R.string.top_station_text), activity.getString(R.string.powered_by), null, Row.RowType.STATION_HEADER_SECTION, activity));
            for (int i = 0; i < stationList.getStations().size(); i++) {
                items.add(new Row(null, null, stationList.getStations().get(i), Row.RowType.STATION_DATA_SECTION, activity));
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // Stored in a field so showSearchDialog can apply the same font later.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingIndicator = rootView.findViewById(R.id.avi);
        loadingIndicator.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new StationAdapter(activity, items, this);
        recyclerView.setAdapter(adapter);

        // Two spans: genre tiles take one each so they sit in pairs, while search, header and
        // station rows take the full width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Treats the adapter's view type as an index into Row.RowType.values(); another
                // mapping would pick the wrong span or go out of range.
                Row.RowType rowType = Row.RowType.values()[adapter.getItemViewType(position)];
                return (rowType == Row.RowType.STATION_GENRE_SECTION) ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        // Loading starts only when items is empty, so a view rebuilt for the same instance keeps
        // its rows without a new request or cache read.
        if (items == null || items.size() == 0) {
            loadGenres();
        }

        AnalyticsHelper.getInstance().sendScreen("Stations");

        return rootView;
    }

    /**
     * The cast holds because onCreateLoader creates only HttpLoader instances.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadResult(loader, (HttpLoader.HttpResponse) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

}
