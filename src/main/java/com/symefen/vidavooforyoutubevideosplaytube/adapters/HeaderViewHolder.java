/*
 * Caches the title and subtitle text views of a section header row, looked up once at
 * construction. HomeSectionAdapter's bindHeader sets their fonts, their texts and the subtitle's
 * visibility for each header type.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;

class HeaderViewHolder extends BaseViewHolder{

    VideoActionListener listener;
    Context context;
    TextView titleView;
    TextView subTitleView;

    public HeaderViewHolder(Context aContext, View itemVIew, VideoActionListener listener) {
        super(itemVIew);

        this.context = aContext;
        this.listener = listener;

        titleView = itemVIew.findViewById(R.id.titleHeaderTextView);
        subTitleView = itemVIew.findViewById(R.id.subHeaderTextView);

    }



}
