/*
 * Kinds of action on a video row: play, share, or adding to and removing from a list.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

public enum VideoAction {
    PLAY_ITEM,
    PLAY_ALL_ITEM,
    FAVORITE_ITEM,
    WATCH_LATER_ITEM,
    SHARE_ITEM,
    REMOVE_RECENT_ITEM,
    REMOVE_WATCH_LATER_ITEM,
    REMOVE_FAVORITE_ITEM,
    EDIT_FAVORITE_ITEM
}
