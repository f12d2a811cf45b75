package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * Suggestions computed from the typed text itself; no suggestion server is used.
 */
public class SuggestionCursors {
    private static final String[] SUFFIXES = {"", " music", " lyrics", " live"};

    public static Cursor createSuggestionCursor(String text) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "rtype"});
        for (int i = 0; i < SUFFIXES.length; i++) {
            cursor.addRow(new Object[]{i, text + SUFFIXES[i], "suggestion"});
        }
        return cursor;
    }
}
