package com.symefen.vidavooforyoutubevideosplaytube.yplayer;

import android.content.Context;
import android.view.View;

import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.popup.Body;
import com.symefen.vidavooforyoutubevideosplaytube.popup.PopupActionListener;

import java.util.ArrayList;

/**
 * Popup body. It is never shown (the head plays the videos); it only keeps the playlist it is given.
 */
public class PlayerBodyView extends Body {
    PopupActionListener listener;
    ArrayList<YoutubeVideo> videos;
    int index;

    public PlayerBodyView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setPlaylist(PopupActionListener listener, ArrayList<YoutubeVideo> videos, int index) {
        this.listener = listener;
        this.videos = videos;
        this.index = index;
    }
}
