package com.symefen.vidavooforyoutubevideosplaytube.helpers;

import android.content.Context;

public class CountryHelper {

    /**
     * The region code chosen in the settings, or null when none was chosen.
     */
    public static String getSavedCountry(Context context) {
        return PrefsHelper.getString(context, "country_pref_key");
    }
}
