/*
 * Models one feed row: either a stored video or playlist read from a database cursor, or a plain
 * titled entry. Every row also carries a FeedSectionType and a position. The cursor constructor
 * fills exactly one of video or playlist, chosen by isVideo, and leaves the other null. The title
 * constructor leaves both null, so callers should check getType before calling getVideo or
 * getPlaylist.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import android.content.Context;
import android.database.Cursor;

public class FeedItem {
    YoutubeVideo video;
    Playlist playlist;

    FeedSectionType type;
    Context context;
    String title;
    int position;
    /**
     * The cursor must already sit on a row with the columns that YoutubeVideo(Cursor) or
     * Playlist(Cursor) reads. title stays null on this path.
     */
    public FeedItem(Cursor cursor, FeedSectionType type, Context c, boolean isVideo, int position) {

        if(isVideo) {
            video=new YoutubeVideo(cursor);
        }
        else {
            playlist=new Playlist(cursor);
        }

        this.type=type;
        this.context=c;
        this.position=position;
    }
    /**
     * Used for entries that hold no media. video and playlist stay null here, so getVideo and
     * getPlaylist return null.
     */
    public FeedItem(String title, int position, FeedSectionType type, Context context) {
        this.title=title;
        this.position=position;
        this.type=type;
        this.context=context;
    }
    public FeedSectionType getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public YoutubeVideo getVideo() {
        return video;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public int getPosition() {
        return position;
    }

    public enum FeedSectionType {
        COPYRIGHT_SECTION,
        WATCH_LATER_SECTION,
        HISTORY_SECTION,
        FAVORITE_SECTION,
        WATCH_LATER_SECTION_HEADER,
        HISTORY_SECTION_HEADER,
        FAVORITE_SECTION_HEADER,
        EMPTY_SECTION,
        FAVORITE_SECTION_STATION,
        FAVORITE_SECTION_DOWNLOAD,
        FAVORITE_SECTION_ADD

    }
}
