/*
 * Groups callbacks by where they come from: rows and headers, video menu entries, groups, stations
 * and the player queue. Since every method has an empty default body, an implementer overrides
 * only the ones it needs and the rest do nothing. Most methods take an int position or index; a
 * few take a header section type, a stored id, a time or nothing.
 */
package com.symefen.vidavooforyoutubevideosplaytube.listeners;

import com.symefen.vidavooforyoutubevideosplaytube.models.FeedItem;

/**
 * Row and menu actions the adapters report by position. Every method is a no-op until a screen
 * overrides the ones it handles.
 */
public interface VideoActionListener {
    // rows and headers
    default void onItemClick(int position) {}
    default void play(int position) {}
    default void playVideo(int position) {}
    default void onHeaderClick(FeedItem.FeedSectionType type) {}
    default void onItemMenu(int position) {}
    default void onItemMoreClick(int position) {}
    default void onItemDelete(int position) {}
    default void onDataChanged() {}
    default void onRefreshRequested() {}

    // video menu
    default void addToFavorites(int position) {}
    default void addToWatchLater(int position) {}
    default void shareVideo(int position) {}
    default void removeFromHistory(int position) {}
    default void removeFromWatchLater(int position) {}
    default void removeFromPlaylist(int position) {}
    default void onRemoveFromHistory(int position) {}
    default void onRemoveFromWatchLater(int position) {}
    /**
     * Unlike the neighbouring remove callbacks, this one takes a long id rather than a position.
     */
    default void onHistoryItemRemove(long id) {}

    // groups
    default void onPlayPlaylist(int position) {}
    default void onRenamePlaylist(int position) {}
    default void onDeletePlaylist(int position) {}

    // stations
    default void shareStation(int position) {}
    default void removeItem(int position) {}

    // player queue
    default void onItemMoved(int index) {}
    default void onItemLoaded(int index) {}
    default void onItemChanged(int index) {}
    default void onItemShown(int index) {}
    default void onTimeUpdated(long time) {}
    /**
     * The value is the time left, not the elapsed time.
     */
    default void onProgressChanged(int timeLeft) {}
    default void onPlaylistCallback(FeedItem.FeedSectionType feedSectionType) {}
}
