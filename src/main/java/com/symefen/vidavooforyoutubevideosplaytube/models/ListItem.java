/*
 * Describes one list row: an image resource, title, subtitle, SectionType, data id and an optional
 * LyricsDetail payload. It is built either from a type plus payload, or from a JSON object whose
 * keys are all optional.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import android.content.Context;

import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItem {
    /**
     * -1 means no image. It stays -1 unless the JSON gives a non-empty imgResId.
     */
    int imageResId=-1;
    String title;
    String subTitle;
    SectionType dataType;
    String dataId;
    LyricsDetail payload;
    String localId;
    /**
     * Only dataType and payload are set here. The other fields keep null, and imageResId keeps -1.
     */
    public ListItem(SectionType dataType,LyricsDetail payload) {
       this.dataType=dataType;
        this.payload=payload;
    }

    public ListItem(JSONObject jo, Context context) throws  JSONException{
        if(jo.has("localId")) localId=jo.getString("localId");
        if(jo.has("title")) title=jo.getString("title");
        if(jo.has("subTitle")) subTitle=jo.getString("subTitle");
        // valueOf needs the exact constant name, for example "GENRE_SECTION". Any other text
        // throws IllegalArgumentException.
        if(jo.has("dataType")) dataType=SectionType.valueOf(jo.getString("dataType"));
        if(jo.has("dataId")) dataId=jo.getString("dataId");
        // The JSON holds a drawable name, not an id. AppUtils.getResourceId resolves it in this
        // app's package at runtime.
        if(jo.has("imgResId")) {
            String drawable = jo.getString("imgResId");
            if(!AppUtils.isNullOrEmpty(drawable))
            imageResId = AppUtils.getResourceId(context,drawable, "drawable", context.getPackageName());
        }

    }

    public SectionType getDataType() {
        return dataType;
    }


    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }



    public int getImageResId() {
        return imageResId;
    }

    public String getDataId() {
        return dataId;
    }

    public LyricsDetail getPayload() {
        return payload;
    }

    public String getLocalId() {
        return localId;
    }

    public enum  SectionType{
        COPYRIGHT_SECTION,
        LYRICS_SECTION,
        LYRICS_SECTION_DETAIL,
        STATIONS_SECTION,
        GENRE_SECTION,
        LYRICS_HEADER_SECTION,
        STATIONS_HEADER_SECTION,
        GENRE_HEADER_SECTION,
        TOPIC_HEADER_SECTION,


    }
}
