/*
 * Holds the one text view of the lyrics search row. HomeSectionAdapter sets its font, stretches
 * the row across all grid columns and sends row clicks to the stored listener.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;

class SearchLyricsViewHolder extends BaseViewHolder{



    VideoActionListener listener;
    Context context;
    TextView textView;


    public SearchLyricsViewHolder(Context aContext, View itemVIew, VideoActionListener listener) {
        super(itemVIew);


        this.context = aContext;
        this.listener = listener;

        textView = itemVIew.findViewById(R.id.searchLyricsTextView);


    }



}
