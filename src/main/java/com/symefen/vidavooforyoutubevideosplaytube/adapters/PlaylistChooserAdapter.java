/*
 * Shows playlists in a RecyclerView so the user can pick one, and reports the tapped row's
 * position to a PlaylistClickListener. The constructor takes the backing list, the listener and a
 * context, and loads one font from the app's assets. onCreateViewHolder inflates playlist_item
 * rows. onBindViewHolder applies the font, hides the subtitle, overflow and play placeholder
 * views, and then lets the holder fill the thumbnail, title and count from the Playlist at that
 * position.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.PlaylistClickListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;

import java.util.ArrayList;

public class PlaylistChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list is replaced by the constructor argument, and the adapter keeps that
     * reference, so getItemCount and binding read whatever the caller's list holds.
     */
    protected ArrayList<Playlist> playlists = new ArrayList<>();
    protected LayoutInflater inflater;
    protected Context context;
    Typeface typeface;
    PlaylistClickListener listener;

    public PlaylistChooserAdapter(Context context, ArrayList<Playlist> items, PlaylistClickListener listener) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.playlists = items;
        this.listener = listener;
        // Loaded once per adapter, so each bind reuses the same Typeface for the title and count
        // views.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + "QuattrocentoSans-Regular.ttf");
    }


    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public long getItemId(int position) {
        // The id of each row is its position.
        return position;
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, subtitleView, countView;

        public ImageView thumbnailView;

        public ImageButton overflowButton;

        public ImageView playPlaceholder;

        public PlaylistViewHolder(Context context, View itemView) {
            super(itemView);
            // Writes the holder's context into the enclosing adapter's context field, which
            // bindPlaylist then uses for Glide and resource lookups.
            PlaylistChooserAdapter.this.context = context;
            titleView = itemView.findViewById(R.id.titleTextView);
            subtitleView = itemView.findViewById(R.id.titleTextView2);
            countView = itemView.findViewById(R.id.countTitleTextView);
            thumbnailView = itemView.findViewById(R.id.videoImageView);
            overflowButton = itemView.findViewById(R.id.overflowButton);

            playPlaceholder = itemView.findViewById(R.id.playPlaceHolder);


        }

        public void bindPlaylist(Playlist playlist) {


            // A null or empty thumbnail URL skips the Glide load.
            if(!AppUtils.isNullOrEmpty(playlist.getmSmallThumbnail())) {

                Glide.with(context).load(playlist.getmSmallThumbnail())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.empty_placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(thumbnailView);
            } else {
                // Clearing cancels any pending Glide request on this recycled ImageView, so an
                // image meant for an earlier row cannot replace the placeholder set next.
                Glide.with(context).clear(thumbnailView);
                thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));
            }
            titleView.setText(playlist.getPlaylistName());

            String itemsString = context.getString(R.string.videos);

            long count = playlist.getNumElements();

            // The singular label is used only for exactly one element. For example, a count of 1
            // shows "1 " plus a_video, while 0 or 3 shows the number plus the videos string.
            if(count == 1) {
                itemsString = context.getString(R.string.a_video);
            }

            countView.setText(count +" "+ itemsString);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;

        final Playlist playlist = playlists.get(position);

        playlistHolder.titleView.setTypeface(typeface);
        playlistHolder.countView.setTypeface(typeface);

        // These views belong to the shared playlist_item layout but are hidden on every bind,
        // leaving only the thumbnail, title and count.
        playlistHolder.subtitleView.setVisibility(View.GONE);
        playlistHolder.overflowButton.setVisibility(View.GONE);
        playlistHolder.playPlaceholder.setVisibility(View.GONE);

        playlistHolder.bindPlaylist(playlist);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    // Reports the position that was captured when this row was bound.
                    listener.onPlaylistClick(position);
                }
            }
        });

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Inflates with the parent's context, while the holder is handed the adapter's context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item, parent, false);

        return new PlaylistViewHolder(context, view);
    }

}
