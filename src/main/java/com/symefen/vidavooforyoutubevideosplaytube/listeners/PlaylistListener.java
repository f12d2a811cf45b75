/*
 * Reports a tapped group row; AddToFavDialogFragment implements it to select.
 */
package com.symefen.vidavooforyoutubevideosplaytube.listeners;

public interface PlaylistListener {
    void onItemClick(int position);
}
