/*
 * Pairs a VideoAction with its display text and an icon resource id. All three fields are public
 * and mutable.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import com.symefen.vidavooforyoutubevideosplaytube.VideoAction;

public class TypedEntry {
    public VideoAction type;
    public String text;
    public int iconId;
    public TypedEntry(VideoAction type, String text, int iconId) {

        this.type = type;
        this.text = text;
        this.iconId = iconId;
    }
}
