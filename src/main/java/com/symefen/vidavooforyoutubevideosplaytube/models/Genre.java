package com.symefen.vidavooforyoutubevideosplaytube.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Genre{
    String name;
    int count, id;
    /**
     * A missing name, count or id falls back to "", 0 and 0. "&amp;" in the name becomes "&". A
     * value of the wrong type still throws JSONException.
     */
    public Genre(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("name")){
            name = jsonObject.getString("name");
            name = name.replace("&amp;", "&");
        }
        else name = "";
        if(jsonObject.has("count"))
            count = jsonObject.getInt("count");
        else count = 0;
        if(jsonObject.has("id"))
            id = jsonObject.getInt("id");
        else id = 0;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
