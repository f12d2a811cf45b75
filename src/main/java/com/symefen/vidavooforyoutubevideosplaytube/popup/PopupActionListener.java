/*
 * Declares the callbacks through which the popup player reports user actions (sharing, opening a
 * link, queueing, saving, adding to favorites, opening full screen) and playlist changes, each
 * receiving either one video or a list with an index into it; ServiceController.YoutubeService
 * hands itself to the head view and implements the rest by launching activities or writing to its
 * LibraryStore.
 */
package com.symefen.vidavooforyoutubevideosplaytube.popup;

import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import java.util.ArrayList;

/**
 * Actions raised by the popup player. YoutubeService implements setExpanded, onVideosSet,
 * onVideoSkipped and onVideoPaused as no-ops.
 */
public interface PopupActionListener {

    void onShare(YoutubeVideo video);

    void onOpenLink(String url);

    void setExpanded(boolean expanded);

    void onQueue(YoutubeVideo video);

    void onVideosSet(ArrayList<YoutubeVideo> page, int index);

    void onSave(YoutubeVideo video);

    void onVideoSkipped(ArrayList<YoutubeVideo> page, int index);

    void onPlaylistLoad(ArrayList<YoutubeVideo> videos, int index);

    void onVideoPaused(ArrayList<YoutubeVideo> page, int index);

    void onOpenFullScreen(ArrayList<YoutubeVideo> videos, int index);

    void onAddToFavorite(ArrayList<YoutubeVideo> videos, int index);
}
