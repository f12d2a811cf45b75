/*
 * Holds the title and image views of one discover-grid tile. They are looked up once from the
 * inflated layout, so binding need not search the view tree again. HomeSectionAdapter fills them
 * and wires clicks through the stored listener.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;

class DiscoverViewHolder extends BaseViewHolder{

    VideoActionListener listener;
    Context context;
    ImageView imageView;
    TextView titleView;

    public DiscoverViewHolder(Context aContext, View itemVIew, VideoActionListener listener) {
        super(itemVIew);


        this.context = aContext;
        this.listener = listener;

        titleView = itemVIew.findViewById(R.id.discoverTitleTextView);
        imageView = itemVIew.findViewById(R.id.discoverImageView);

    }

}
