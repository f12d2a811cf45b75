/*
 * Shows YoutubeVideo rows in a RecyclerView; each row is filled by a VideoItemViewHolder wrapped
 * in VideoViewHolder. The video list and the overflow menu entries are set from outside. Each bind
 * captures the row position, and taps and menu choices hand that position to the listener.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.TypedEntry;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView version of VideoListViewAdapter: search_video_item rows filled by VideoItemViewHolder.
 * Taps and overflow menu choices are reported to the listener by row position.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<YoutubeVideo> videos;
    VideoActionListener listener;
    /**
     * Empty until setMenuItems is called, so the overflow menu has no entries before then.
     */
    List<TypedEntry> menuItems = new ArrayList<>();
    Typeface typeface;

    /**
     * The list is kept by reference.
     */
    public VideoListAdapter(Context context, ArrayList<YoutubeVideo> videos, VideoActionListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        // The font is loaded once per adapter and applied only when a holder is created.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    /**
     * Returns the same list the adapter reads, so changes made to it show on the next bind.
     */
    public ArrayList<YoutubeVideo> getVideos() {
        return videos;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setVideos(ArrayList<YoutubeVideo> videos) {
        this.videos = videos;
    }

    public void setMenuItems(List<TypedEntry> menuItems) {
        this.menuItems = menuItems;
    }

    /**
     * Only favourite, watch later and share reach the listener, and play and remove entries are
     * ignored here. The listener is called unchecked, so it must be non-null.
     */
    protected void showPopupMenu(final int position, View view) {
        DialogHelper.showMenu(view, context, menuItems, new DialogHelper.MenuSelectListener() {
            @Override
            public void onSelect(int index) {
                // The chosen index is looked up in the current menuItems field, not in the list
                // the menu was built from.
                switch (menuItems.get(index).type) {
                    case FAVORITE_ITEM:
                        listener.addToFavorites(position);
                        break;
                    case WATCH_LATER_ITEM:
                        listener.addToWatchLater(position);
                        break;
                    case SHARE_ITEM:
                        listener.shareVideo(position);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context rather than the parent's; the RecyclerView attaches
        // the view later.
        View view = LayoutInflater.from(context).inflate(R.layout.search_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The wrapped VideoItemViewHolder fills the fields; this adapter only wires the clicks.
        final VideoItemViewHolder item = ((VideoViewHolder) holder).item;
        item.bind(videos.get(position));

        // One listener serves the whole row and the thumbnail, so both play the video at the
        // position captured at this bind.
        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.playVideo(position);
            }
        };
        holder.itemView.setOnClickListener(playListener);
        item.thumbnailView.setOnClickListener(playListener);
        item.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(position, item.overflowButton);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Wraps VideoItemViewHolder so the row binding used by the ListView adapter also serves this
     * RecyclerView. The listener is handed in when the holder is created.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoItemViewHolder item;

        VideoViewHolder(View itemView) {
            super(itemView);
            item = new VideoItemViewHolder(context, itemView, listener);
            item.titleView.setTypeface(typeface);
            item.channelView.setTypeface(typeface);
            item.durationView.setTypeface(typeface);
            item.viewCountView.setTypeface(typeface);
            item.publishedView.setTypeface(typeface);
        }
    }
}
