/*
 * Holds one radio station, built either from a database cursor row or from a station element of an
 * XML station list. The XML constructor cleans name, genre and logo, and builds url from the
 * list's tunein base and the station id. The cursor constructor reads url, playlist id and last
 * update straight from columns.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import android.database.Cursor;

import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Station{
    String  name, id, listenerCount, genre, url, playlistId, lastUpdate;
    String logo = "";

    /**
     * Builds a station from a database row. The listener count is always "0" and logo keeps its
     * empty default here.
     */
    public Station(Cursor cursor){
        name = cursor.getString(cursor.getColumnIndex("title"));
        id = cursor.getString(cursor.getColumnIndex("station_id"));
        listenerCount = "0";
        genre = cursor.getString(cursor.getColumnIndex("genre"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        playlistId = cursor.getString(cursor.getColumnIndex("playlist_id"));
        lastUpdate = cursor.getString(cursor.getColumnIndex("last_update"));
    }
    /**
     * Expects the parser on a station start tag and leaves it on the matching end tag, so it reads
     * only empty station elements. Any parse error is printed and keeps the fields set so far.
     */
    public Station(XmlPullParser parser, String base){
        try {
            parser.require(XmlPullParser.START_TAG, null, "station");
            name = AppUtils.cleanText(parser.getAttributeValue(null, "name"));
            id = parser.getAttributeValue(null, "id");
            listenerCount = parser.getAttributeValue(null, "lc");
            genre = AppUtils.cleanText(parser.getAttributeValue(null, "genre"));
            // Any exception while reading the logo keeps the empty default.
            try {
                logo = AppUtils.cleanText(parser.getAttributeValue(null, "logo"));
            }
            catch (Exception ignored){

            }
            if(!AppUtils.isNullOrEmpty(base) && !AppUtils.isNullOrEmpty(id))
                url = String.format("https://yp.shoutcast.com%s?id=%s", base, id);
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, "station");
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getListenerCount() {
        return listenerCount;
    }

    public String getGenre() {
        return genre;
    }

    public String getUrl() {
        return url;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getLogo() {
        return logo;
    }
}
