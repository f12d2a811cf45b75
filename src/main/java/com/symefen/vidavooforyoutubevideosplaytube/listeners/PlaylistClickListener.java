/*
 * Reports a tap on a group row by its position.
 */
package com.symefen.vidavooforyoutubevideosplaytube.listeners;

public interface PlaylistClickListener {
    void onPlaylistClick(int position);
}
