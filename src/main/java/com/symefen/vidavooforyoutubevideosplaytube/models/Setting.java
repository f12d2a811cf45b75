/*
 * Describes one settings entry whose on/off state is stored in preferences under key. The
 * constructor loads that state and cleans the text fields with AppUtils.cleanText. setEnabled
 * updates the field and writes it back.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import android.content.Context;

import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.PrefsHelper;

public class Setting {
    String title, subtitle, description, key;
    boolean enabled;
    SettingType type;

    public Setting(Context context, String prefsKey, String title, String subtitle, String description, SettingType type) {
        this.key = prefsKey;
        // A null or empty key leaves enabled false. Otherwise the stored value is read, and a
        // missing value defaults to true only for "loop_pref_key", compared ignoring case.
        if(!AppUtils.isNullOrEmpty(key)){
            enabled = PrefsHelper.getBoolean(context, prefsKey, key.equalsIgnoreCase("loop_pref_key"));
        }
        this.title = AppUtils.cleanText(title);
        this.description = AppUtils.cleanText(description);
        this.subtitle = AppUtils.cleanText(subtitle);
        this.type = type;
    }

    public SettingType getType() {
        return type;
    }

    public enum SettingType{
        SETTINGS_HEADER,
        SETTINGS_MUSIC_ONLY,
        SETTINGS_COUNTRY,
        SETTINGS_CLEAR_RECENTLY_WATCHED,
        SETTINGS_SEARCH_HISTROY,
        SETTINGS_FEEDBACK,
        SETTINGS_HELP,
        SETTINGS_COPYRIGHT,
        SETTINGS_LOOP,
        SETTINGS_FACEBOOK,
        SETTINGS_CREDIT,
        SETTINGS_PRIVACY
    }

    /**
     * Needs a non-null key; calling it on an entry built without a key throws
     * NullPointerException.
     */
    public void setEnabled(boolean enabled, Context applicationContext){
        this.enabled = enabled;
        // Changing the music-only setting also raises a separate changed flag before the new value
        // is stored.
        if(key.equalsIgnoreCase("music_only_pref_key"))
            PrefsHelper.putBoolean(applicationContext, "settings_did_change_pref_key", true);
        PrefsHelper.putBoolean(applicationContext, key, this.enabled);
    }

    public String getTitle(){
        return title;
    }

    public String getSubtitle(){
        return subtitle;
    }

    public String getDescription(){
        return description;
    }

    public boolean isEnabled(){
        return enabled;
    }
}
