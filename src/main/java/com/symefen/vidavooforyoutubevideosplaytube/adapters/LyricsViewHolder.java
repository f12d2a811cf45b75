/*
 * Caches the title, publisher, lyrics and read-more text views of a lyrics detail row, which
 * HomeSectionAdapter fills from a LyricsDetail payload.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;

class LyricsViewHolder extends BaseViewHolder{

    VideoActionListener listener;
    Context context;
    TextView titleView;
    TextView lyricsView;
    TextView publisherView;
    TextView readMoreView;

    public LyricsViewHolder(Context aContext, View itemVIew, VideoActionListener listener) {
        super(itemVIew);


        this.context = aContext;
        this.listener = listener;

        titleView = itemVIew.findViewById(R.id.songTitle);
        publisherView = itemVIew.findViewById(R.id.publisherTitle);
        readMoreView = itemVIew.findViewById(R.id.readMore);
        lyricsView = itemVIew.findViewById(R.id.lyrics);

        // ORing in the underline flag keeps any paint flags the layout already set and adds
        // underlining, so the read-more text looks like a link. Doing it once here is enough
        // because recycled holders keep the flag.
        readMoreView.setPaintFlags(readMoreView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }
}
