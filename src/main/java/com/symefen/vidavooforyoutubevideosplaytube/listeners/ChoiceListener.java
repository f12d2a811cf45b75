/*
 * Callback through which a choice list reports the tapped row's position.
 */
package com.symefen.vidavooforyoutubevideosplaytube.listeners;

public interface ChoiceListener {
    void onItemClick(int position);
}
