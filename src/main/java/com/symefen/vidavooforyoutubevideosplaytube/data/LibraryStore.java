/*
 * Wraps one SQLite database of four tables and turns each app action into a single query or write.
 * open must run before any other call, since every method uses the database it sets, and close
 * ends it. Each method that returns a Cursor hands it to the caller, who must close it. Several
 * writes use REPLACE on a unique key, so a repeated item loses its old row and gets a new, higher
 * _id.
 */
package com.symefen.vidavooforyoutubevideosplaytube.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.models.Station;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

/**
 * The app's local store: video lists (history 10000, watch later 10002, groups), the groups
 * themselves (10003 is the built-in favourites group), favourite stations and saved searches.
 * Rows are ordered by their AUTOINCREMENT _id, so a re-added row (REPLACE) becomes the newest.
 */
public class LibraryStore {
    /**
     * Callers append a WHERE clause after the trailing space. elements counts each group's video
     * rows, so a group with three saved videos reads 3 and an empty one reads 0.
     */
    private static final String GROUP_COLUMNS = "SELECT p._id, p.playlist_id, p.name, p.thumbnail_small, "
            + "(SELECT COUNT(*) FROM videos v WHERE v.playlist_key = p._id) AS elements FROM playlists p ";

    private final Helper helper;
    /**
     * Null until open is called.
     */
    private SQLiteDatabase db;

    public LibraryStore(Context context) {
        helper = new Helper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * REPLACE on UNIQUE(video_id, playlist_key) deletes an existing copy in the same list and
     * inserts a fresh row, so the video moves to the front. The same video in two lists keeps two
     * rows.
     */
    public void addVideo(YoutubeVideo video, long key) {
        ContentValues values = new ContentValues();
        values.put("video_id", video.getmVideoId());
        values.put("title", video.getmTitle());
        values.put("thumbnail", video.getmThumbnail());
        values.put("thumbnail_small", video.getmSmallThumbnail());
        values.put("publish_date", video.getmPublished());
        values.put("author_name", video.getmAuthorName());
        values.put("summary", video.getmSummary());
        values.put("video_format_1", video.getmVideoFormat1());
        values.put("video_format_6", video.getmVideoFormat6());
        values.put("view_count", video.getmViewCount());
        values.put("numlikes", video.getmNumLikes());
        values.put("numdislikes", video.getmNumDislikes());
        values.put("duration", video.getmDuration());
        values.put("playlist_key", key);
        db.insertWithOnConflict("videos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * True only if a row was deleted; a video that is not in the list gives false.
     */
    public boolean removeVideo(String videoId, long key) {
        return db.delete("videos", "video_id = ? AND playlist_key = ?", new String[]{videoId, String.valueOf(key)}) > 0;
    }

    /** The list's videos, newest first; limit -1 gives all. */
    public Cursor getVideos(long key, int limit) {
        // A limit of 20 becomes LIMIT 20, -1 gives null so there is no LIMIT, and 0 gives an empty
        // cursor.
        return db.query("videos", null, "playlist_key = ?", new String[]{String.valueOf(key)},
                null, null, "_id DESC", limit > -1 ? String.valueOf(limit) : null);
    }

    /**
     * Makes a video the list holds its newest, keeping its row; one it doesn't hold gets no bare
     * row.
     */
    public void addHistoryEntry(String videoId, int key) {
        ContentValues values = new ContentValues();
        Cursor c = db.query("videos", null, "video_id = ? AND playlist_key = ?",
                new String[]{videoId, String.valueOf(key)}, null, null, null);
        // The existing row is copied whole so the REPLACE keeps all its columns.
        boolean held = c.moveToFirst();
        if (held) DatabaseUtils.cursorRowToContentValues(c, values);
        c.close();
        if (!held) return;
        // Dropping _id makes the insert take a new AUTOINCREMENT key. If the old key were kept,
        // REPLACE would rewrite the row in place and its order would not change.
        values.remove("_id");
        values.put("video_id", videoId);
        values.put("playlist_key", key);
        db.insertWithOnConflict("videos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * False when the list was already empty.
     */
    public boolean clearPlaylist(long key) {
        return db.delete("videos", "playlist_key = ?", new String[]{String.valueOf(key)}) > 0;
    }

    /** The user's groups, without the built-in 10003. */
    public Cursor getAllPlaylists() {
        // Oldest group first, by creation key.
        return db.rawQuery(GROUP_COLUMNS + "WHERE p._id != ? ORDER BY p._id", new String[]{"10003"});
    }

    /** The group row of the key, the cursor moved onto it. */
    public Cursor getPlaylist(long key) {
        // For an unknown key the cursor is empty, so callers should check its count before
        // reading.
        Cursor c = db.rawQuery(GROUP_COLUMNS + "WHERE p._id = ?", new String[]{String.valueOf(key)});
        c.moveToFirst();
        return c;
    }

    /** Returns the new group's key, -1 on failure. */
    public long insertPlaylist(String name, String playlistId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("playlist_id", playlistId);
        // The thumbnail is left null. The new key follows the highest one used, so the first group
        // after install gets 10004.
        return db.insert("playlists", null, values);
    }

    public void renamePlaylist(String name, long key) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // An unknown key updates no row, and nothing reports it.
        db.update("playlists", values, "_id = ?", new String[]{String.valueOf(key)});
    }

    public boolean deletePlaylist(long key) {
        // The group's videos go first so no video is left pointing at a deleted key.
        clearPlaylist(key);
        return db.delete("playlists", "_id = ?", new String[]{String.valueOf(key)}) > 0;
    }

    public void deletePlaylistById(String playlistId) {
        // Matches on the stored remote playlist id, which may cover several groups. The videos
        // must be deleted before the groups, since the subquery finds their keys through the group
        // rows.
        db.delete("videos", "playlist_key IN (SELECT _id FROM playlists WHERE playlist_id = ?)", new String[]{playlistId});
        db.delete("playlists", "playlist_id = ?", new String[]{playlistId});
    }

    /** Saves the query as the newest; an equal one is replaced. */
    public void saveSearch(String query) {
        ContentValues values = new ContentValues();
        values.put("name", query);
        // name is UNIQUE, so repeating a query deletes the old row and inserts one with a new _id,
        // which puts it first in getSearchHistory.
        db.insertWithOnConflict("searches", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeSearch(long id) {
        db.delete("searches", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The where clause "1" makes delete return the row count, so this is true when at least one
     * search was removed.
     */
    public boolean clearSearchHistory() {
        return db.delete("searches", "1", null) > 0;
    }

    public Cursor getSearchHistory() {
        return db.query("searches", new String[]{"_id", "name", "rtype"}, null, null, null, null, "_id DESC");
    }

    public Cursor getSearchSuggestions(String text) {
        // The text is wrapped in %, so "rock" matches "hard rock live"; a % or _ typed by the user
        // also acts as a wildcard.
        return db.query("searches", new String[]{"_id", "name", "rtype"}, "name LIKE ?",
                new String[]{"%" + text + "%"}, null, null, "_id DESC");
    }

    /**
     * The key is stored as text in playlist_id, and last_update as milliseconds. A station already
     * in that list is replaced and moves to the front. Returns true unless the insert fails.
     */
    public boolean addFavorite(Station station, int key) {
        ContentValues values = new ContentValues();
        values.put("title", station.getName());
        values.put("station_id", station.getId());
        values.put("genre", station.getGenre());
        values.put("url", station.getUrl());
        values.put("playlist_id", String.valueOf(key));
        values.put("last_update", String.valueOf(System.currentTimeMillis()));
        return db.insertWithOnConflict("stations", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean removeFavorite(String stationId, String playlistId) {
        return db.delete("stations", "station_id = ? AND playlist_id = ?", new String[]{stationId, playlistId}) > 0;
    }

    public Cursor getFavorites(long key, int limit) {
        // Same ordering and limit rule as getVideos, matched on the key as text.
        return db.query("stations", null, "playlist_id = ?", new String[]{String.valueOf(key)},
                null, null, "_id DESC", limit > -1 ? String.valueOf(limit) : null);
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            // Database file library.db at schema version 1.
            super(context, "library.db", null, 1);
            this.context = context;
        }

        /**
         * Runs once, when the database file is first created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, video_id TEXT, title TEXT, "
                    + "thumbnail TEXT, thumbnail_small TEXT, publish_date TEXT, author_name TEXT, summary TEXT, "
                    + "video_format_1 TEXT, video_format_6 TEXT, view_count INTEGER, numlikes INTEGER, "
                    + "numdislikes INTEGER, duration INTEGER, playlist_key INTEGER, UNIQUE(video_id, playlist_key))");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id TEXT, name TEXT, "
                    + "thumbnail_small TEXT)");
            db.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, station_id TEXT, "
                    + "genre TEXT, url TEXT, playlist_id TEXT, last_update TEXT, UNIQUE(station_id, playlist_id))");
            db.execSQL("CREATE TABLE searches (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, "
                    + "rtype TEXT NOT NULL DEFAULT 'history')");
            // The built-in favourites group; user groups get later keys, above every reserved one.
            ContentValues values = new ContentValues();
            // The explicit key also raises the AUTOINCREMENT sequence to 10003.
            values.put("_id", 10003);
            values.put("playlist_id", "");
            values.put("name", context.getString(R.string.my_favorite));
            db.insert("playlists", null, values);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
