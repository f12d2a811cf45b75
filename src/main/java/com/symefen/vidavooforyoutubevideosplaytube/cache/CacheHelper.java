package com.symefen.vidavooforyoutubevideosplaytube.cache;

import android.content.Context;

import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps one text file per CacheType in the app's cache directory.
 */
public class CacheHelper {

    public enum CacheType {
        STATIONS_GENRE_CACHE,
        VIDEOS_TOP_CHART_CACHE
    }

    /**
     * The stored text, or null when nothing is stored or it cannot be read.
     */
    public static String readCache(Context context, CacheType type) {
        File file = new File(context.getCacheDir(), type.name());
        if (!file.exists()) {
            return null;
        }
        try {
            return AppUtils.readText(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the stored text; a write failure is only printed.
     */
    public static void writeCache(Context context, String data, CacheType type) {
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), type.name()));
            out.write(data.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
