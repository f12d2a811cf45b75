/*
 * Callbacks raised when a Floaty is added, removed or closed.
 */
package com.symefen.vidavooforyoutubevideosplaytube.popup;

public interface FloatyListener {
    void onFloatyAdded(Floaty floaty);
    void onFloatyRemoved(Floaty floaty);
    void onFloatyClosed(Floaty floaty);
}
