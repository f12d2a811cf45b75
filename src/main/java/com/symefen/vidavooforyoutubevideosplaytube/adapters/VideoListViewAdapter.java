/*
 * Backs a ListView of videos: getView inflates or reuses a row, binds it through
 * VideoItemViewHolder, and wires the thumbnail and overflow button to the VideoActionListener by
 * row position. The overflow button opens a menu built from menuItems, and the TypedEntry type of
 * the chosen entry decides which listener method receives the position. The video list is held by
 * reference, so changes to it, or a new list from setVideos, show only after notifyDataSetChanged.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.TypedEntry;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoListViewAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<YoutubeVideo> videos = new ArrayList<>();
    VideoActionListener listener;
    /**
     * Starts empty, so the overflow menu has no entries until setMenuItems is called.
     */
    List<TypedEntry> menuItems = new ArrayList<>();
    Typeface typeface;

    public VideoListViewAdapter(Context context, VideoActionListener listener, ArrayList<YoutubeVideo> videos) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        this.videos = videos;
        // The font is loaded from assets once per adapter and applied only when a row is first
        // inflated.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    /**
     * Returns null in this class, so getItem yields null unless getItemName is overridden.
     */
    public String getItemName(int i) {
        return null;
    }


    public ArrayList<YoutubeVideo> getVideos() {
        return videos;
    }

    protected void showPopupMenu(final int position, View view) {
        DialogHelper.showMenu(view, context, menuItems, new DialogHelper.MenuSelectListener() {
            @Override
            public void onSelect(int menuItemIndex) {
                // The selected index is looked up in the current menuItems list. Every case
                // forwards the row position and does nothing when no listener was given.
                TypedEntry menuItem = menuItems.get(menuItemIndex);

                switch (menuItem.type){
                    case FAVORITE_ITEM:
                        if(listener != null){
                            listener.addToFavorites(position);
                        }
                        break;
                    case WATCH_LATER_ITEM:
                        if(listener != null){
                            listener.addToWatchLater(position);
                        }
                        break;
                    case SHARE_ITEM:
                        if(listener != null){
                            listener.shareVideo(position);
                        }
                        break;
                    case REMOVE_RECENT_ITEM:
                        if(listener != null){
                            listener.removeFromHistory(position);
                        }
                        break;
                    case REMOVE_WATCH_LATER_ITEM:
                        if(listener != null){
                            listener.removeFromWatchLater(position);
                        }
                        break;
                    case REMOVE_FAVORITE_ITEM:
                        if(listener != null){
                            listener.removeFromPlaylist(position);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only swaps the reference; the list is not redrawn until notifyDataSetChanged runs.
     */
    public void setVideos(ArrayList<YoutubeVideo> videos) {
        this.videos = videos;
    }

    public void setMenuItems(List<TypedEntry> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor or to setVideos makes this throw.
        return this.videos.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View overflowButton;

        final YoutubeVideo song = this.videos.get(position);

        VideoItemViewHolder holder;

        // A null convertView means there is no row to recycle. The layout is inflated, a holder is
        // built and kept in the view's tag, and the typeface is set once, since a reused view
        // keeps it.
        if(convertView == null){
            convertView = this.inflater.inflate(R.layout.search_video_item, null);
            holder = new VideoItemViewHolder(this.context, convertView, this.listener);

            holder.titleView.setTypeface(typeface);
            holder.channelView.setTypeface(typeface);
            holder.durationView.setTypeface(typeface);
            holder.viewCountView.setTypeface(typeface);
            holder.publishedView.setTypeface(typeface);

            convertView.setTag(holder);
        } else {
            holder = (VideoItemViewHolder) convertView.getTag();
        }

        holder.bind(song);

        // Listeners are replaced on every call, not only at inflation, because a recycled row now
        // shows a different position. A kept listener would report the old position.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });

        overflowButton = holder.overflowButton;
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(position, overflowButton);
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
