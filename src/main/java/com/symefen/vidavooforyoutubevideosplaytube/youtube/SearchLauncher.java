/*
 * Opens a lyrics site search for a video by joining its title and channel with a space,
 * percent-encoding the query with Uri.encode, and firing an ACTION_VIEW intent.
 */
package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SearchLauncher {

    public static void launchLyricsSearch(Context context, String title, String channelTitle){
        String query = title + " " + channelTitle;
        String urlString = String.format("http://lyricstranslate.com/site-search?query=%s", Uri.encode(query));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        context.startActivity(intent);
    }
}
