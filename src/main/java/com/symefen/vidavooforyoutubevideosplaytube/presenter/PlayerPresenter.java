/*
 * A contract with one method, stop, taking and returning nothing.
 */
package com.symefen.vidavooforyoutubevideosplaytube.presenter;

public interface PlayerPresenter {
    void stop();
}
