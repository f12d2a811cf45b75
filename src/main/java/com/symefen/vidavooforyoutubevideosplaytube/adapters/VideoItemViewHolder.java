/*
 * Holds the child views of one video row and fills them from a YoutubeVideo each time bind is
 * called, so a recycled row is fully rewritten. The constructor looks up the views once. bind then
 * sets the title and channel, formats the view count through AppUtils and the views string
 * resource, and reformats the publish timestamp. It also shows or hides the duration, and either
 * loads the thumbnail with Glide or resets it to the placeholder.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoItemViewHolder {
    Context context;
    VideoActionListener listener;
    public TextView titleView;
    public TextView channelView;
    public TextView viewCountView;
    public TextView publishedView;
    public TextView durationView;
    public ImageView thumbnailView;
    public ImageButton overflowButton;
    /**
     * Each holder owns its own pair of formatters and uses them only inside bind. The input
     * pattern expects a space between date and time, which is why bind replaces the "T" before
     * parsing.
     */
    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");

    public VideoItemViewHolder(Context context, View parentView, VideoActionListener listener){
        this.context = context;
        this.listener = listener;

        this.titleView = parentView.findViewById(R.id.titleTextView);
        this.channelView = parentView.findViewById(R.id.channelTitleTextView);
        this.viewCountView = parentView.findViewById(R.id.viewsTitleTextView);
        this.publishedView = parentView.findViewById(R.id.publishTitleTextView);
        this.durationView = parentView.findViewById(R.id.durationTextView);
        this.thumbnailView = parentView.findViewById(R.id.videoImageView);
        this.overflowButton = parentView.findViewById(R.id.overflowButton);
    }

    private String formatCount(long mViewCount) {
        return String.valueOf(AppUtils.formatCount(mViewCount));
    }

    public void bind(YoutubeVideo song) {

        titleView.setText(song.getmTitle());
        this.channelView.setText(song.getmAuthorName());

        // A count of zero hides the text with INVISIBLE, so the row keeps its space. The duration
        // below uses GONE, which removes its space instead.
        if(song.getmViewCount() == 0){
            viewCountView.setVisibility(View.INVISIBLE);
        } else {
            viewCountView.setText(String.format(context.getString(R.string.views), this.formatCount(song.getmViewCount())));
            viewCountView.setVisibility(View.VISIBLE);
        }

        String stringDate;
        try {
            // Any failure here falls through to showing the raw value unchanged. That includes a
            // null publish string, or one shorter than 18 characters that makes substring throw.
            Date convertedDate = inputDateFormat.parse(song.getmPublished().replace("T", " ").substring(0, 18));
            stringDate = displayDateFormat.format(convertedDate);
        } catch (Exception e){
            stringDate = song.getmPublished();
        }

        this.publishedView.setText(stringDate);

        if(song.getmDuration() == 0){
            this.durationView.setVisibility(View.GONE);
        } else {
            String timestamp = AppUtils.formatDuration((int) song.getmDuration());
            this.durationView.setText(timestamp);
            this.durationView.setVisibility(View.VISIBLE);
        }

        // load image
        if(!AppUtils.isNullOrEmpty(song.getmThumbnail())){
            Glide.with(context).load(song.getmThumbnail())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.empty_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this.thumbnailView);
        } else {
            // Clearing first cancels any Glide request still pending for this recycled view.
            // Without it, an image for the row's previous video could land after the placeholder
            // is set.
            Glide.with(context).clear(this.thumbnailView);
            this.thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));
        }
    }

}
