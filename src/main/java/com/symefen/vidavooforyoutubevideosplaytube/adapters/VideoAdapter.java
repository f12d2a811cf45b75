/*
 * Shows a list of YouTube videos as rows with a thumbnail, a title and a channel name, using one
 * layout for every row. A tap on the thumbnail calls playVideo with the row's position. The
 * overflow button opens a menu of favourite, watch-later and share actions through DialogHelper,
 * and each choice goes to the VideoActionListener with that position. The row at selectedPosition
 * has its title drawn in a highlight colour; the rest are dark grey.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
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
import com.symefen.vidavooforyoutubevideosplaytube.models.TypedEntry;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
    Context context;
    Typeface typeface;
    VideoActionListener listener;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called; setting it
     * does not rebind rows, which pick up the new value on their next bind.
     */
    private int selectedPosition;

    public VideoAdapter(Context context,
                        ArrayList<YoutubeVideo> items, VideoActionListener listener) {
        videos = items;
        this.listener = listener;
        this.context = context;
        typeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/QuattrocentoSans-Regular.ttf");
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void showPopupMenu(final int position, View view, final VideoActionListener listener, final List<TypedEntry> menuItems) {

        DialogHelper.MenuSelectListener selectListener = new DialogHelper.MenuSelectListener() {
            @Override
            public void onSelect(int index) {
                TypedEntry selected = menuItems.get(index);
                // The chosen entry's action type, looked up by the index DialogHelper reports,
                // selects the listener call; with a null listener the choice does nothing.
                switch (selected.type) {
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
                }
            }
        };

        // The player's rows live in an overlay built on the application context, which has no
        // AppCompat theme; the menu needs one.
        DialogHelper.showMenu(view, new ContextThemeWrapper(context, R.style.AppTheme), menuItems,
                selectListener);
    }


    /**
     * Replaces the list reference only; rows change once the RecyclerView is notified.
     */
    public void setVideos(ArrayList<YoutubeVideo> videos) {
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Every row inflates the same layout, whatever the viewType.
        View view = LayoutInflater.from(context).inflate(
                R.layout.myprofile_video_item, parent, false);

        return new VideoViewHolder(context, view, listener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
                                 final int position) {
        // Every holder comes from onCreateViewHolder, which builds only VideoViewHolder, so this
        // cast holds.
        final VideoViewHolder holder = (VideoViewHolder) viewHolder;
        holder.titleView.setTypeface(typeface);
        holder.channelView.setTypeface(typeface);

        holder.bind(videos.get(position));

        // Handlers are set on each bind so they carry this bind's position; the menu list comes
        // from the holder and is the same for every row.
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(position, holder.overflowButton, holder.listener, holder.menuItems);
            }
        });

        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.listener.playVideo(position);
            }
        });

        // Both branches set a colour because holders are recycled; without that, a holder last
        // bound to the selected row would keep the highlight on another row.
        if (position == selectedPosition) {
            holder.titleView.setTextColor(AppUtils.getColorCompat(context, R.color.blue_color1));
        } else {
            holder.titleView.setTextColor(AppUtils.getColorCompat(context, R.color.dark_gray));
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView channelView;
        public ImageView thumbnailView;
        VideoActionListener listener;
        public ImageButton overflowButton;
        /**
         * Built once in the constructor in the order favourite, watch later, share; showPopupMenu
         * picks entries by the index the menu returns.
         */
        List<TypedEntry> menuItems = new ArrayList<TypedEntry>();


        public VideoViewHolder(Context context, View itemView, VideoActionListener listener) {
            super(itemView);
            // Writes the context into the adapter's field, not a holder field; the menu labels
            // below are read from it.
            VideoAdapter.this.context = context;
            this.listener = listener;
            titleView = itemView.findViewById(R.id.titleTextView);
            channelView = itemView.findViewById(R.id.channelTitleTextView);
            thumbnailView = itemView.findViewById(R.id.videoImageView);
            overflowButton = itemView.findViewById(R.id.overflowButton);
            menuItems.clear();
            menuItems.add(new TypedEntry(VideoAction.FAVORITE_ITEM,
                    VideoAdapter.this.context.getString(R.string.action_add_favorite), R.drawable.ic_action_favorite));

            menuItems.add(new TypedEntry(VideoAction.WATCH_LATER_ITEM,
                    VideoAdapter.this.context.getString(R.string.action_watch_later), R.drawable.ic_action_alarms));

            menuItems.add(new TypedEntry(VideoAction.SHARE_ITEM,
                    VideoAdapter.this.context.getString(R.string.action_share), R.drawable.ic_action_share));

        }

        public void bind(final YoutubeVideo video) {
            titleView.setText(video.getmTitle());
            channelView.setText(video.getmAuthorName());

            // Thumbnails are cached on disk by Glide and show an empty placeholder while loading.
            if (!AppUtils.isNullOrEmpty(video.getmThumbnail())) {
                Glide.with(context).load(video.getmThumbnail())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.empty_placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(thumbnailView);

            } else {
                // Without a thumbnail URL, any pending Glide load on this recycled view is
                // cancelled before the placeholder is set, so an older video's image cannot
                // replace it.
                Glide.with(context).clear(thumbnailView);
                thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));
            }
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

}
