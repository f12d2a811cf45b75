/*
 * Builds a mixed profile list in a RecyclerView from FeedItem entries. Each entry's
 * FeedSectionType chooses both the row layout and the binding. getItemViewType returns the type's
 * ordinal, createSectionViewHolder turns that ordinal back into the enum to pick one of six holder
 * kinds, and onBindViewHolder switches on the same type to call the matching bind method. The bind
 * methods attach click handlers that report the row position to the VideoActionListener. Overflow
 * buttons open a DialogHelper menu, and showPopupMenu routes the chosen TypedEntry to a listener
 * callback.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.VideoAction;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.FeedItem;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;
import com.symefen.vidavooforyoutubevideosplaytube.models.TypedEntry;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the profile sections: favorites, watch later, history and their headers.
 */
public class ProfileSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Loaded from assets in the constructor and applied to text views by the bind methods.
     */
    Typeface typeface;
    /**
     * Replaced by the constructor list. Positions passed to listener callbacks are indexes into
     * this list.
     */
    private List<FeedItem> items = new ArrayList<>();
    VideoActionListener listener;
    Context context;

    public ProfileSectionAdapter(Context context, ArrayList<FeedItem> items, VideoActionListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + "QuattrocentoSans-Regular.ttf");
    }

    /**
     * Holds the listener and context that each concrete holder sets in its constructor. The bind
     * methods call holder.listener rather than the adapter's own field.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        VideoActionListener listener;

        Context context;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }


    class VideoViewHolder extends BaseViewHolder {

        public TextView titleView, channelView;

        public ImageView thumbnailView;

        public ImageButton overflowButton;

        /**
         * Rebuilt on each bindVideoItem for that row's section and read by the overflow click
         * handler when it is clicked.
         */
        public List<TypedEntry> menuOptions = new ArrayList<>();

        public VideoViewHolder(Context context, View itemView, VideoActionListener listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            titleView = itemView.findViewById(R.id.titleTextView);
            channelView = itemView.findViewById(R.id.channelTitleTextView);
            thumbnailView = itemView.findViewById(R.id.videoImageView);
            overflowButton = itemView.findViewById(R.id.overflowButton);

        }

        /**
         * With no thumbnail URL, any pending Glide load on the recycled view is cleared before the
         * placeholder drawable is set.
         */
        public void bindVideo(YoutubeVideo video) {
            titleView.setText(video.getmTitle());
            channelView.setText(video.getmAuthorName());

            if(!AppUtils.isNullOrEmpty(video.getmThumbnail())) {
                Glide.with(context).load(video.getmThumbnail())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.empty_placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(thumbnailView);
            } else {
                Glide.with(context).clear(thumbnailView);
                thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));
            }
        }
    }
    /**
     * Copyright holder
     */
    class CopyrightViewHolder extends BaseViewHolder {

        /**
         * These fields hide the same-named ones in BaseViewHolder, and this constructor fills only
         * these.
         */
        Context context;

        VideoActionListener listener;
        ImageView thumbnailView;

        public CopyrightViewHolder(Context context, View itemView, VideoActionListener listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            // Only the image view is looked up; bindCopyrightItem attaches its click handler.
            thumbnailView = itemView.findViewById(R.id.itemImageView);
        }

    }

    /**
     * Add items
     */
    class AddItemViewHolder extends BaseViewHolder {

        public TextView titleView;
        public ImageView iconView;


        /**
         * Serves both the download and the add rows; the icon chosen in bindAddItem tells them
         * apart.
         */
        public AddItemViewHolder(Context context, View itemView, VideoActionListener listener) {

            super(itemView);
            this.context = context;
            this.listener = listener;
            titleView = itemView.findViewById(R.id.menuTextView1);
            iconView = itemView.findViewById(R.id.menuImageView1);

        }

    }

    /**
     * Add filler / empty item
     */
    class EmptyViewHolder extends BaseViewHolder {

        TextView titleView;

        public EmptyViewHolder(Context context, View itemView, VideoActionListener listener) {

            super(itemView);

            this.context = context;
            this.listener = listener;
            titleView = itemView.findViewById(R.id.titleHeaderTextView);

        }

    }

    /**
     * Add section header item
     */
    class HeaderViewHolder extends BaseViewHolder {

        /**
         * moreView shows the header's count and is the only part of a header that takes clicks.
         */
        TextView titleView, subHeaderView, moreView;

        public HeaderViewHolder(Context context, View itemView, VideoActionListener listener) {

            super(itemView);

            this.context = context;
            this.listener = listener;
            titleView = itemView.findViewById(R.id.titleHeaderTextView);
            subHeaderView = itemView.findViewById(R.id.subHeaderTextView);
            moreView = itemView.findViewById(R.id.moreTextView);


        }

    }

    /**
     *  Favorite / Playlist item
     */
    class ProfileFavoriteViewHolder extends BaseViewHolder {

        TextView titleView, subtitleView, countView;

        public ImageView thumbnailView;

        public ImageButton overflowButton;

        public ImageView playPlaceholder;

        /**
         * Filled only for FAVORITE_SECTION rows, which are the only ones whose overflow button is
         * shown.
         */
        public List<TypedEntry> menuOptions = new ArrayList<>();

        public ProfileFavoriteViewHolder(Context context, View itemView, VideoActionListener listener) {

            super(itemView);

            this.context = context;
            this.listener = listener;
            titleView = itemView.findViewById(R.id.titleTextView);
            subtitleView = itemView.findViewById(R.id.titleTextView2);
            countView = itemView.findViewById(R.id.countTitleTextView);
            thumbnailView = itemView.findViewById(R.id.videoImageView);
            overflowButton = itemView.findViewById(R.id.overflowButton);

            playPlaceholder = itemView.findViewById(R.id.playPlaceHolder);


        }

        /**
         * Loads only the thumbnail. bindFavoriteItem sets the title and count text itself.
         */
        public void bindPlaylist(Playlist playlist) {


            if(!AppUtils.isNullOrEmpty(playlist.getmSmallThumbnail())) {

                Glide.with(context).load(playlist.getmSmallThumbnail())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.empty_placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(thumbnailView);
            } else {
                Glide.with(context).clear(thumbnailView);
                thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));
            }
        }
    }

    /**
     * Handles FAVORITE_SECTION_DOWNLOAD and FAVORITE_SECTION_ADD rows. The whole row is clickable
     * and reports its position to onItemClick.
     */
    private void bindAddItem(final AddItemViewHolder holder, final int position) {

        FeedItem item = items.get(position);

        FeedItem.FeedSectionType type = item.getType();

        holder.titleView.setTypeface(typeface);
        holder.titleView.setText(item.getTitle());

        // onBindViewHolder sends only these two types here, so one case always sets the icon.
        switch (type) {

            case FAVORITE_SECTION_DOWNLOAD:
                holder.iconView.setImageResource(R.drawable.ic_action_download);
                break;
            case FAVORITE_SECTION_ADD:
                holder.iconView.setImageResource(R.drawable.add_button_small);
                break;

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.listener.onItemClick(position);
            }
        });

    }

    private void bindEmptyItem(final EmptyViewHolder holder, final int position) {

        holder.titleView.setTypeface(typeface);

        FeedItem item = items.get(position);

        holder.titleView.setText(item.getTitle());
    }

    /**
     * Fills a playlist-style row. Each case explicitly sets whether the overflow button and count
     * are visible, and picks the image drawn in the play placeholder.
     */
    private void bindFavoriteItem(final ProfileFavoriteViewHolder holder, final int position) {


        holder.titleView.setTypeface(typeface);
        holder.countView.setTypeface(typeface);
        holder.subtitleView.setTypeface(typeface);

        FeedItem item = items.get(position);

        FeedItem.FeedSectionType type = item.getType();

        switch (type) {

            case FAVORITE_SECTION:

                holder.titleView.setText(item.getPlaylist().getPlaylistName());

                holder.subtitleView.setText("");
                String itemsString = context.getString(R.string.videos);

                long count = item.getPlaylist().getNumElements();

                // The singular label is used only at exactly one. For example, a playlist with 1
                // element shows "1 " plus a_video, and one with 4 shows "4 " plus videos.
                if(count == 1) {
                    itemsString = context.getString(R.string.a_video);
                }

                holder.countView.setText(count +" "+ itemsString);

                holder.bindPlaylist(item.getPlaylist());

                List<TypedEntry> options = new ArrayList<>();

                holder.overflowButton.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
                holder.playPlaceholder.setImageResource(R.drawable.play_button_placeholder_small);


                options.add(new TypedEntry(VideoAction.PLAY_ALL_ITEM, context.getString(R.string.play_all), R.drawable.ic_action_play));

                // Play-all is always offered. Rename and delete are added only when the playlist
                // key is not 10003L, so that playlist's menu has a single entry.
                if (item.getPlaylist().getPlaylistKey() != 10003L) {
                    options.add(new TypedEntry(VideoAction.EDIT_FAVORITE_ITEM, context.getString(R.string.edit_favorite_name), R.drawable.ic_action_edit));
                    options.add(new TypedEntry(VideoAction.REMOVE_FAVORITE_ITEM, context.getString(R.string.remove_favorite), R.drawable.ic_action_remove_gray_48));
                }

                // Stored on the holder so the click handler below reads the list built for this
                // bind.
                holder.menuOptions = options;
                final View overFlowView = holder.overflowButton;
                holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured at bind time through to whichever listener
                        // callback the chosen menu entry selects.
                        showPopupMenu(position, overFlowView,holder.listener, holder.menuOptions);
                    }
                });

                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        holder.listener.onItemClick(position);
                    }
                });

                break;
            // Station playlists get no overflow menu. Their count uses the stations and a_station
            // labels, so 2 elements show "2 " plus stations.
            case FAVORITE_SECTION_STATION:

                holder.titleView.setText(item.getPlaylist().getPlaylistName());

                holder.subtitleView.setText("");


                // Reuses itemsString and count declared in the FAVORITE_SECTION case, because all
                // cases of a Java switch share one scope.
                itemsString = context.getString(R.string.stations);

                count = item.getPlaylist().getNumElements();

                if(count == 1) {
                    itemsString = context.getString(R.string.a_station);
                }

                holder.countView.setText(count +" "+ itemsString);

                holder.bindPlaylist(item.getPlaylist());

                holder.overflowButton.setVisibility(View.GONE);
                holder.countView.setVisibility(View.VISIBLE);
                holder.playPlaceholder.setImageResource(R.drawable.play_button_placeholder_small);


                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        holder.listener.onItemClick(position);
                    }
                });


                break;
            case FAVORITE_SECTION_DOWNLOAD:

                holder.titleView.setText("");

                holder.subtitleView.setText(item.getTitle());

                holder.overflowButton.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                holder.playPlaceholder.setImageResource(R.drawable.ic_action_download);


                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        holder.listener.onItemClick(position);
                    }
                });

                break;
        }

    }

    /**
     * For headers, FeedItem.getPosition is treated as a count rather than a list index.
     */
    private void bindHeaderItem(final HeaderViewHolder holder, final int position) {

        holder.titleView.setTypeface(typeface);
        holder.subHeaderView.setTypeface(typeface);
        holder.moreView.setTypeface(typeface);

        FeedItem item = items.get(position);

        // The sub-header is hidden for every header row.
        holder.subHeaderView.setVisibility(View.GONE);

        // For example, a getPosition() of 7 shows "7", and a tap calls onHeaderClick with the
        // header's own type. A value of 0 or less hides moreView instead.
        if(item.getPosition() > 0) {
            final int count = item.getPosition();
            holder.moreView.setVisibility(View.VISIBLE);
            holder.moreView.setText(String.valueOf(count));

            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // item is never reassigned, so Java lets the anonymous listener capture it.
                    holder.listener.onHeaderClick(item.getType());
                }
            });
        } else {
            holder.moreView.setVisibility(View.GONE);
        }


        holder.titleView.setText(item.getTitle());

    }

    /**
     * Tapping the image sends an ACTION_VIEW intent for the YouTube site, started from the
     * adapter's context.
     */
    private void bindCopyrightItem(final CopyrightViewHolder holder, final int position) {

        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com"));

                context.startActivity(browserIntent);

            }
        });

    }

    /**
     * Builds the overflow menu per row: favorites first, then section-specific entries, then share
     * last. A HISTORY_SECTION row gets favorite, watch later, remove from history and share. A
     * WATCH_LATER_SECTION row gets favorite, remove from watch later and share.
     */
    private void bindVideoItem(final VideoViewHolder holder, final int position) {

        holder.titleView.setTypeface(typeface);
        holder.titleView.setTypeface(typeface);
        holder.channelView.setTypeface(typeface);

        FeedItem item = items.get(position);

        FeedItem.FeedSectionType type = item.getType();

        holder.bindVideo(item.getVideo());

        List<TypedEntry> options = new ArrayList<>();

        options.add(new TypedEntry(VideoAction.FAVORITE_ITEM, context.getString(R.string.action_add_favorite), R.drawable.ic_action_favorite));

        switch (type) {
                case HISTORY_SECTION:

                    options.add(new TypedEntry(VideoAction.WATCH_LATER_ITEM, context.getString(R.string.action_watch_later), R.drawable.ic_action_alarms));
                    options.add(new TypedEntry(VideoAction.REMOVE_RECENT_ITEM, context.getString(R.string.remove_from_history), R.drawable.ic_action_remove_gray_48));
                    break;
                case WATCH_LATER_SECTION:
                    options.add(new TypedEntry(VideoAction.REMOVE_WATCH_LATER_ITEM, context.getString(R.string.remove_from_watch_later), R.drawable.ic_action_remove_gray));
                    break;
            }

            options.add(new TypedEntry(VideoAction.SHARE_ITEM, context.getString(R.string.action_share), R.drawable.ic_action_share));

            holder.menuOptions = options;
            final View overFlowView = holder.overflowButton;
            holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(position, overFlowView,holder.listener, holder.menuOptions);
                }
            });

        // Tapping the thumbnail reports the position; the overflow button opens the menu.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.listener.onItemClick(position);
            }
        });



    }


    /**
     * viewType is the ordinal produced by getItemViewType, so values()[viewType] recovers the same
     * enum constant.
     */
    public BaseViewHolder createSectionViewHolder(final ViewGroup parent, int viewType) {
        FeedItem.FeedSectionType type = FeedItem.FeedSectionType.values()[viewType];
        switch (type) {
            case COPYRIGHT_SECTION:

                // Each branch inflates with the adapter's context and passes in the adapter-level
                // listener.
                View copyrightView = LayoutInflater.from(context).inflate(R.layout.image_header_item, parent, false);
                return new CopyrightViewHolder(context, copyrightView, listener);
            // Both favorite variants share the playlist_item layout and holder class;
            // bindFavoriteItem tells them apart.
            case FAVORITE_SECTION:
            case FAVORITE_SECTION_STATION:

                View playlistView = LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);

                return new ProfileFavoriteViewHolder(context, playlistView, listener);

            // Download and add entries share the add_item layout and are both bound by
            // bindAddItem.
            case FAVORITE_SECTION_DOWNLOAD:
            case FAVORITE_SECTION_ADD:

                View addView = LayoutInflater.from(context).inflate(R.layout.add_item, parent, false);

                return new AddItemViewHolder(context, addView, listener);
            case EMPTY_SECTION:

                View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_item, parent, false);

                return new EmptyViewHolder(context, emptyView, listener);


            case FAVORITE_SECTION_HEADER:

            case WATCH_LATER_SECTION_HEADER:
            case HISTORY_SECTION_HEADER:

                View headerView = LayoutInflater.from(context).inflate(R.layout.title_header_item, parent, false);

                return new HeaderViewHolder(context, headerView, listener);


            case WATCH_LATER_SECTION:
            case HISTORY_SECTION:

                View videoView = LayoutInflater.from(context).inflate(R.layout.myprofile_video_item, parent, false);

                return new VideoViewHolder(context, videoView, listener);

        }

        return null;
    }


    public List<FeedItem> getItems() {
        return items;
    }

    /**
     * Anchors the menu at the overflow view. selectedIndex indexes menuItems, but the entry's
     * VideoAction, not its index, chooses the callback, so menus built in different orders still
     * route correctly. Each branch does nothing when listener is null, and position is passed on
     * unchanged. For example, in a history row's menu, index 2 is REMOVE_RECENT_ITEM and leads to
     * onRemoveFromHistory(position).
     */
    public void showPopupMenu(final int position, View view, final VideoActionListener listener, final List<TypedEntry> menuItems) {
        DialogHelper.showMenu(view, context, menuItems, new DialogHelper.MenuSelectListener() {
            @Override
            public void onSelect(int selectedIndex) {
                TypedEntry entry = menuItems.get(selectedIndex);

                switch (entry.type) {
                    case FAVORITE_ITEM:

                        if (listener != null) {
                            listener.addToFavorites(position);
                        }

                        break;
                    case WATCH_LATER_ITEM:
                        if (listener != null) {
                            listener.addToWatchLater(position);
                        }

                        break;
                    case SHARE_ITEM:
                        if (listener != null) {
                            listener.shareVideo(position);
                        }

                        break;
                    case REMOVE_RECENT_ITEM:
                        if (listener != null) {
                            listener.onRemoveFromHistory(position);
                        }

                        break;
                    case REMOVE_WATCH_LATER_ITEM:
                        if (listener != null) {
                            listener.onRemoveFromWatchLater(position);
                        }

                        break;
                    case EDIT_FAVORITE_ITEM:
                        if (listener != null) {
                            listener.onRenamePlaylist(position);
                        }

                        break;
                    case REMOVE_FAVORITE_ITEM:
                        if (listener != null) {
                            listener.onDeletePlaylist(position);
                        }

                        break;
                    case PLAY_ALL_ITEM:
                        if (listener != null) {
                            listener.onPlayPlaylist(position);
                        }

                        break;

                    // Any other action type is ignored.
                    default:

                        break;
                }


            }
        });
    }


    /**
     * Replaces only the list reference. RecyclerView redraws only after the adapter is notified of
     * the change.
     */
    public void setItems(List<FeedItem> videos) {
        this.items = videos;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the ordinal gives each FeedSectionType its own view type, and RecyclerView reuses
        // holders only between rows of the same view type.
        return items.get(position).getType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the same type that getItemViewType used, so each cast matches the holder
        // that createSectionViewHolder made for that ordinal.
        FeedItem.FeedSectionType type = items.get(position).getType();

        switch (type) {

            case COPYRIGHT_SECTION:
                bindCopyrightItem((CopyrightViewHolder) holder, position);
                break;
            case FAVORITE_SECTION:
            case FAVORITE_SECTION_STATION:
                bindFavoriteItem((ProfileFavoriteViewHolder) holder, position);
                break;
            case FAVORITE_SECTION_DOWNLOAD:
            case FAVORITE_SECTION_ADD:
                bindAddItem((AddItemViewHolder) holder, position);
                break;
            case EMPTY_SECTION:
                bindEmptyItem((EmptyViewHolder) holder, position);
                break;
            case FAVORITE_SECTION_HEADER:
            case WATCH_LATER_SECTION_HEADER:
            case HISTORY_SECTION_HEADER:
                bindHeaderItem((HeaderViewHolder) holder, position);
                break;
            case WATCH_LATER_SECTION:
            case HISTORY_SECTION:

                bindVideoItem((VideoViewHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return createSectionViewHolder(parent, viewType);
    }
}
