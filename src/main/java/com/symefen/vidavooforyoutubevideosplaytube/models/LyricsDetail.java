/*
 * Holds one lyrics result read from a JSON object. The constructor copies "song", "artist",
 * "lyrics" and "url" into the fields, and getString throws JSONException if any key is missing, so
 * a partial object is never built.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import org.json.JSONException;
import org.json.JSONObject;

public class LyricsDetail {
    String title, publisher, lyrics, link;

    public LyricsDetail(JSONObject jsonObject) throws JSONException {
        title = jsonObject.getString("song");
        publisher = jsonObject.getString("artist");
        lyrics = jsonObject.getString("lyrics");
        link = jsonObject.getString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getLink() {
        return link;
    }
}
