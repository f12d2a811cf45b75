/*
 * Carries a playlist's local key, remote id, name, thumbnail URL and item count. It moves this
 * data between a SQLite cursor, the YouTube Data API model and Android Parcels. writeToParcel and
 * the private Parcel constructor are positional and must stay in the same order. The Cursor
 * constructor reads fixed column names, and all of them except elements must be present in the
 * query.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.google.api.services.youtube.model.Thumbnail;

/**
 * Parcelable model built from a database row, from a YouTube API Playlist or from a Parcel. Fields the source
 * lacks keep Java defaults: 0 for longs, null for strings.
 */
public class Playlist implements Parcelable {
    /**
     * The "_id" column of the cursor row. It stays 0 for playlists built from the API.
     */
    long playlistKey;


    String playlistId;
    String playlistName;
    String mSmallThumbnail;

    public long getNumElements() {
        return numElements;
    }

    public void setNumElements(long numElements) {
        this.numElements = numElements;
    }

    long numElements;

    /**
     * Reads the columns _id, playlist_id, name and thumbnail_small by name. getColumnIndex returns
     * -1 for a column absent from the query.
     */
    public Playlist(Cursor c) {
        playlistKey = c.getLong(c.getColumnIndex("_id"));
        playlistId = c.getString(c.getColumnIndex("playlist_id"));
        playlistName = c.getString(c.getColumnIndex("name"));


        // the "elements" column is only present in some queries
        int elements = c.getColumnIndex("elements");
        // getColumnIndex returns -1 when the query has no elements column. In that case the count
        // falls back to 0 instead of reading index -1.
        if (elements > -1) {
            numElements = c.getLong(elements);
        } else {
            numElements = 0;
        }

        mSmallThumbnail = c.getString(c.getColumnIndex("thumbnail_small"));
    }

/**
 * Each nested value is null-checked first. When getSnippet() is null, name and thumbnail stay null.
 * playlistKey is always 0 here.
 */
public Playlist(com.google.api.services.youtube.model.Playlist playlistSnippet) {
    this.playlistId = playlistSnippet.getId();
    if (playlistSnippet.getSnippet() != null) {
        if (playlistSnippet.getSnippet().getThumbnails() != null) {
            // The medium-size API thumbnail is what ends up in mSmallThumbnail.
            Thumbnail thumbnail = playlistSnippet.getSnippet().getThumbnails().getMedium();
            if (thumbnail != null) mSmallThumbnail = thumbnail.getUrl();

        }
        // Only reached when the snippet is non-null. The title passes through
        // AppUtils.nullToEmpty.
        this.playlistName = AppUtils.nullToEmpty(playlistSnippet.getSnippet().getTitle());
    }
    if(playlistSnippet.getContentDetails() !=null){
        // itemCount is converted with AppUtils.toLongSafe. When contentDetails is absent,
        // numElements stays 0.
        this.numElements = AppUtils.toLongSafe(playlistSnippet.getContentDetails().getItemCount());
    }
}

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    public long getPlaylistKey() {
        return playlistKey;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getmSmallThumbnail() {
        return mSmallThumbnail;
    }


    public void setPlaylistKey(long playlistKey) {
        this.playlistKey = playlistKey;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setmSmallThumbnail(String smallThumbnail) {
        this.mSmallThumbnail = smallThumbnail;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is key, count, id, name, thumbnail. The Parcel constructor below reads
        // in the same order, and reordering either side would shift values into the wrong fields.
        dest.writeLong(playlistKey);
        dest.writeLong(numElements);
        dest.writeString(this.playlistId);
        dest.writeString(this.playlistName);
        dest.writeString(this.mSmallThumbnail);


    }

    private Playlist(Parcel in) {
        this.playlistKey = in.readLong();
        this.numElements = in.readLong();
        this.playlistId = in.readString();
        this.playlistName = in.readString();
        this.mSmallThumbnail = in.readString();


    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild Playlist objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };


}
