package com.symefen.vidavooforyoutubevideosplaytube.models;

import com.symefen.vidavooforyoutubevideosplaytube.VideoAction;

/**
 * Plain holder. All three fields are public and mutable, and the constructor stores its arguments
 * as given.
 */
public class TypedEntry {
    public VideoAction type;
    public String text;
    public int count;
    public TypedEntry(VideoAction type, String text, int count) {

        this.type = type;
        this.text = text;
        this.count = count;
    }
}
