/*
 * OAuth scopes asked of the signed-in account: read-only YouTube access.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import com.google.api.services.youtube.YouTubeScopes;

public class YoutubeConstants {
    public static String[] accountScopes = {YouTubeScopes.YOUTUBE_READONLY};
}
