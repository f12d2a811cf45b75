/*
 * Feeds a RecyclerView with a mixed list of Row objects for a stations screen: search prompts,
 * section headers, genre tiles and station entries. Each row's RowType ordinal is its view type,
 * so onCreateViewHolder picks a layout and holder class from it, and onBindViewHolder routes to
 * the bind method for the same type. Taps and menu choices go to the shared VideoActionListener
 * with the row's adapter position, and the listener looks the row up itself. Station rows also get
 * an overflow menu whose entries are rebuilt on each bind and shown through DialogHelper.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.VideoAction;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.Genre;
import com.symefen.vidavooforyoutubevideosplaytube.models.Row;
import com.symefen.vidavooforyoutubevideosplaytube.models.Station;
import com.symefen.vidavooforyoutubevideosplaytube.models.TypedEntry;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<Row> items = new ArrayList<Row>();//arraylist of rows
    Typeface typeface;
    VideoActionListener listener;
    /**
     * Ten tile colours for genre rows; a row picks one by its position modulo the array length, so
     * the colours repeat every ten rows.
     */
    private int[] bookmarkColors = new int[]{R.color.bookmark1, R.color.bookmark2, R.color.bookmark3, R.color.bookmark4, R.color.bookmark5,
            R.color.bookmark6, R.color.bookmark7, R.color.bookmark8, R.color.bookmark9, R.color.bookmark10};
    Context context;

    public StationAdapter(Context context, ArrayList<Row> list, VideoActionListener listener)
    {
        // The list passed in is kept by reference, not copied, so changes the caller makes show up
        // once the adapter is notified.
        items = list;
        this.listener = listener;
        this.context = context;
        typeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/QuattrocentoSans-Regular.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType, so values()[viewType] recovers the
        // RowType; for example, a genre row reports STATION_GENRE_SECTION.ordinal() and is turned
        // back into that constant here. Only the four station row types get a holder below.
        Row.RowType rowType = Row.RowType.values()[viewType];

        RecyclerView.ViewHolder holder = null;
        switch (rowType) {
            case STATION_SEARCH_SECTION:
                // Layouts are inflated with parent but attachToRoot false, so the parent's layout
                // params apply and RecyclerView attaches the view itself later.
                View searchSectionView = LayoutInflater.from(context).inflate(R.layout.search_lyrics_item, parent, false);
                holder = new SearchViewHolder(context, searchSectionView, listener);
                break;

            case STATION_DATA_SECTION:
                View stationSectionView = LayoutInflater.from(context).inflate(R.layout.station_item, parent, false);
                holder = new StationViewHolder(context, stationSectionView, listener);
                break;

            case STATION_HEADER_SECTION:
                View headerSectionView = LayoutInflater.from(context).inflate(R.layout.title_header_item, parent, false);
                holder = new HeaderViewHolder(context, headerSectionView, listener);
                break;

            case STATION_GENRE_SECTION:
                View genreSectionView = LayoutInflater.from(context).inflate(R.layout.station_genre_item, parent, false);
                holder = new GenreViewHolder(context, genreSectionView, listener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Row item = items.get(position);
        // The cast in each case holds because getItemViewType returned this same type when the
        // holder was created.
        switch (item.getType()) {
            case STATION_SEARCH_SECTION:
                bindSearch((SearchViewHolder) holder, position);
                break;

            case STATION_DATA_SECTION:
                bindStation((StationViewHolder) holder, position);
                break;

            case STATION_HEADER_SECTION:
                bindHeader((HeaderViewHolder) holder, position);
                break;

            case STATION_GENRE_SECTION:
                bindGenre((GenreViewHolder) holder, position);
                break;
        }
    }

    /**
     * Holds the listener that every row holder sets in its constructor; the bind code calls it for
     * clicks.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        Context context;
        VideoActionListener listener;


        public BaseViewHolder(View view) {
            super(view);
        }
    }

    class SearchViewHolder extends BaseViewHolder {
        Context context;

        TextView lyricsView;

        public SearchViewHolder(Context context, View itemView, VideoActionListener listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            lyricsView = itemView.findViewById(R.id.searchLyricsTextView);
        }
    }

    class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView subtitleView;
        Context context;

        public HeaderViewHolder(Context context, View itemView, VideoActionListener listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            titleView = itemView.findViewById(R.id.titleHeaderTextView);
            subtitleView = itemView.findViewById(R.id.subHeaderTextView);
        }
    }

    class GenreViewHolder extends BaseViewHolder {
        TextView titleView, countView;
        public ImageView imageView;


        public GenreViewHolder(final Context context, final View itemView, VideoActionListener listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            titleView = itemView.findViewById(R.id.titleTextView);
            countView = itemView.findViewById(R.id.countTitleTextView);
            imageView = itemView.findViewById(R.id.imageView1);
        }

        public void bind(final Genre genre, final int position) {
            titleView.setText(genre.getName());
            String stations = context.getString(R.string.stations);

            // The singular string is used only for a count of exactly 1, and a count of 0 or below
            // gives an empty line. For 1234 the line is "1,234 " followed by the stations string,
            // grouped with US separators whatever the device locale.
            int total = genre.getCount();
            if (total == 1) {
                stations = context.getString(R.string.a_station);
            }

            String totalString = (total > 0) ? NumberFormat.getNumberInstance(Locale.US).format(total) + " " + stations : "";
            countView.setText(totalString);

            try {
                // The tile letter is the text AppUtils.truncate returns for length 1, upper-cased
                // in the device locale and drawn on a rectangle in this position's bookmark
                // colour; for example, position 13 gives index 3, the fourth colour. Any exception
                // here is swallowed, leaving the image view with whatever it showed before.
                String firstChar = AppUtils.truncate(1, genre.getName()).toUpperCase(Locale.getDefault());
                int index = position % bookmarkColors.length;
                TextDrawable.IShapeBuilder factory = TextDrawable.builder();
                factory.beginConfig().useFont(typeface);
                TextDrawable drawable = factory.buildRect(firstChar, AppUtils.getColorCompat(context, bookmarkColors[index]));
                imageView.setImageDrawable(drawable);
            } catch (Exception ignored) {
            }

            // The listener gets the position this holder was bound for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.play(position);
                }
            });
        }

    }

    class StationViewHolder extends BaseViewHolder {
        TextView titleView, countView;
        public ImageView imageView;
        public ImageButton overflowButton;

        public StationViewHolder(Context context, View itemView, VideoActionListener listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            titleView = itemView.findViewById(R.id.titleTextView);
            countView = itemView.findViewById(R.id.countTitleTextView);
            imageView = itemView.findViewById(R.id.videoImageView);
            overflowButton = itemView.findViewById(R.id.overflowButton);
        }

        /**
         * Fills a station row; its overflow button reads this holder's menuItems field at tap
         * time, so the entries shown are whatever bindStation last stored.
         */
        public void bind(final Station station, final int position) {
            titleView.setText(station.getName());
            String listeners = context.getString(R.string.listeners);

            // The listener count comes from a string via AppUtils.parseIntSafe; exactly 1 picks
            // the singular string, and only a positive count adds a suffix. For genre Jazz and a
            // count of 1500 the second line reads "Jazz | 1,500 " plus the listeners string; with
            // no count it is just the genre.
            int total = AppUtils.parseIntSafe(station.getListenerCount());
            if (total == 1) {
                listeners = context.getString(R.string.a_listener);
            }

            String totalString = "";
            if (total > 0) {
                totalString = " | " + NumberFormat.getNumberInstance(Locale.US).format(total) + " " + listeners;
            }

            // Logos load through Glide without disk caching and show the small default art until
            // they arrive.
            if (!AppUtils.isNullOrEmpty(station.getLogo())) {
                Glide.with(context).load(station.getLogo())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.default_art_small)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);

            } else {
                // Without a logo, any Glide request still pending on this recycled view is
                // cancelled first, so a previous station's logo cannot land on it after the
                // default art is set.
                Glide.with(context).clear(imageView);
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_art_small));
            }

            countView.setText(station.getGenre() + totalString);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.play(position);
                }
            });

            overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(position, overflowButton, listener, menuItems);
                }
            });

        }

        /**
         * Replaced on every bind by bindStation; the empty list stands only until the first bind.
         */
        public List<TypedEntry> menuItems = new ArrayList<TypedEntry>();


    }

    /**
     * Search rows get full-span StaggeredGridLayoutManager params on each bind, so under that
     * layout manager they stretch across every column instead of taking one cell.
     */
    private void bindSearch(final SearchViewHolder holder, final int position) {
        holder.lyricsView.setTypeface(typeface);
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        holder.itemView.setLayoutParams(layoutParams);
        Row item = items.get(position);
        holder.lyricsView.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.listener.play(position);
            }
        });
    }

    private void bindHeader(final HeaderViewHolder holder, final int position) {
        holder.titleView.setTypeface(typeface);
        holder.subtitleView.setTypeface(typeface);
        Row item = items.get(position);
        switch (item.getType()) {
            case STATION_HEADER_SECTION:
                holder.titleView.setText(item.getTitle());
                // The subtitle is made visible and clickable on every bind, and a tap on it, not
                // on the whole row, reports this position to play.
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(item.getSubtitle());

                holder.subtitleView.setClickable(true);
                // The underline flag is OR-ed into the existing paint flags, so the other flags
                // stay and repeated binds of a recycled holder leave the text unchanged.
                holder.subtitleView.setPaintFlags(holder.subtitleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                holder.subtitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.listener.play(position);
                    }
                });
                break;
        }
    }

    private void bindStation(StationViewHolder holder, int position) {
        holder.titleView.setTypeface(typeface);
        holder.countView.setTypeface(typeface);

        Row item = items.get(position);
        switch (item.getType()) {
            case STATION_DATA_SECTION:
                // A fresh list is built on each bind: Play first, then Share, then add to
                // favourites, or remove for a station of a favourites list (it has a list id).
                // Popup indexes refer to this order.
                List<TypedEntry> menuItems = new ArrayList<TypedEntry>();
                menuItems.add(new TypedEntry(VideoAction.PLAY_ITEM,
                        context.getString(R.string.play_station), R.drawable.ic_action_play));

                menuItems.add(new TypedEntry(VideoAction.SHARE_ITEM,
                        context.getString(R.string.action_share), R.drawable.ic_action_share));

                menuItems.add(item.getStation().getPlaylistId() == null
                        ? new TypedEntry(VideoAction.FAVORITE_ITEM, context.getString(R.string.action_add_favorite), R.drawable.ic_action_favorite)
                        : new TypedEntry(VideoAction.REMOVE_FAVORITE_ITEM, context.getString(R.string.remove_from_favorite), R.drawable.ic_action_remove_gray_48));

                // The menu is stored on the holder before bind, so the overflow button wired
                // inside bind opens the entries built for this row.
                holder.menuItems = menuItems;
                holder.bind(item.getStation(), position);

                break;


        }
    }

    private void bindGenre(GenreViewHolder holder, int position) {
        holder.titleView.setTypeface(typeface);
        holder.countView.setTypeface(typeface);

        Row item = items.get(position);
        switch (item.getType()) {
            case STATION_GENRE_SECTION:
                holder.bind(item.getGenre(), position);
                break;

        }
    }


    /**
     * Returns the backing list itself, so changes made through it reach the adapter directly.
     */
    public ArrayList<Row> getItems() {
        return items;
    }

    /**
     * Swaps the list reference only; no change is signalled to RecyclerView from here.
     */
    public void setItems(ArrayList<Row> items) {
        this.items = items;
    }

    /**
     * The index from DialogHelper selects an entry in menuItems, and that entry's action type, not
     * the index, decides which listener call receives position. Each call is skipped when listener
     * is null.
     */
    public void showPopupMenu(final int position, View anchorView, final VideoActionListener listener, final List<TypedEntry> menuItems) {

        DialogHelper.MenuSelectListener selectListener = new DialogHelper.MenuSelectListener() {
            @Override
            public void onSelect(int index) {
                TypedEntry selected = menuItems.get(index);
                switch (selected.type) {


                    case PLAY_ITEM: {
                        if (listener != null) {
                            listener.play(position);
                        }
                        break;
                    }

                    case FAVORITE_ITEM: {
                        if (listener != null) {
                            listener.addToFavorites(position);
                        }
                        break;
                    }


                    case SHARE_ITEM: {
                        if (listener != null) {
                            listener.shareStation(position);
                        }
                        break;
                    }

                    case REMOVE_FAVORITE_ITEM: {
                        if (listener != null) {
                            listener.removeItem(position);
                        }
                        break;
                    }

                }
            }
        };

        // Shown with the adapter's context and anchored to the overflow button passed as
        // anchorView.
        DialogHelper.showMenu(anchorView, context, menuItems,
                selectListener);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal doubles as the view type, so rows of one RowType share one pool of recycled
        // holders.
        return items.get(position).getType().ordinal();
    }

}
