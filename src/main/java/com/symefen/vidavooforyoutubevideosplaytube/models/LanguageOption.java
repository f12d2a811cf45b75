/*
 * Holds a language's display name and id, built either from JSON or from given values, and sorts
 * by display name.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import android.content.Context;

import com.symefen.vidavooforyoutubevideosplaytube.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageOption implements Comparable {
    String language;

    public String getLanguage() {
        return language;
    }

    public String getId() {
        return id;
    }

    String id;

    public LanguageOption(Context context, JSONObject jo) throws JSONException {
        this.id=jo.getString("id");
        // The JSON key for the name comes from the string resource R.string.lang, so the resource
        // decides which key of the object is read. A missing key throws JSONException.
        this.language=jo.getString(context.getString(R.string.lang));

    }
    public LanguageOption(String language, String id) {
        this.id = id;
        this.language=language;

    }
    public int compareLanguage(LanguageOption singer) {
        return  this.getLanguage().compareTo(singer.getLanguage());
    }

    /**
     * Comparable is raw here, so comparing against anything other than a LanguageOption throws
     * ClassCastException. The order is case-sensitive String order, and a null language throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object another) {
        return compareLanguage((LanguageOption) another);
    }


}
