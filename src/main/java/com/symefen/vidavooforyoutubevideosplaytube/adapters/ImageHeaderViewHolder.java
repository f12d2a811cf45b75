/*
 * Keeps the single image view of the image header row, found once when the holder is built.
 * HomeSectionAdapter attaches a click handler to it that opens a web page.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;

class ImageHeaderViewHolder extends BaseViewHolder{

    VideoActionListener listener;
    Context context;
    ImageView imageView;

    public ImageHeaderViewHolder(Context aContext, View itemVIew, VideoActionListener listener) {
        super(itemVIew);


        this.context = aContext;
        this.listener = listener;

        imageView = itemVIew.findViewById(R.id.itemImageView);

    }

}
