package com.symefen.vidavooforyoutubevideosplaytube.helpers;

import android.content.Context;

/**
 * The strings YoutubeService passes in are sealed with a key this build does not have: decrypt
 * decodes nothing and always throws, and each caller's catch leaves the value null.
 */
public class AppSignatureCipher {
    private static AppSignatureCipher instance;

    public static synchronized AppSignatureCipher getInstance() {
        if (instance == null) {
            instance = new AppSignatureCipher();
        }
        return instance;
    }

    public void init(Context context) {
    }

    public String decrypt(String encrypted) throws Exception {
        throw new Exception("The signature key is not available in this build");
    }
}
