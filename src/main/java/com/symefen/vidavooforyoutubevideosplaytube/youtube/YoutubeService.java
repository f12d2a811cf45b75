/*
 * Fetches YouTube playlists, playlist items, search results and the most-popular chart through the
 * YouTube Data API client, and maps them into the app's Playlist and YoutubeVideo models. The
 * class is a lazily created singleton. init must run first: it sets up AppSignatureCipher and
 * decrypts the apiKey and channelId fields that the requests read, and both stay null until then.
 * Each method builds a new YouTube client on the shared transport and JSON factory. That client
 * uses either the caller's GoogleAccountCredential or an AccountCredential from createCredential.
 * Most errors are caught and the list built so far is returned. Some 403 and 400 responses replace
 * apiKey for later calls.
 */
package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import android.content.Context;
import android.text.TextUtils;

import com.symefen.vidavooforyoutubevideosplaytube.auth.AccountCredential;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppSignatureCipher;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.CountryHelper;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YoutubeService {

    /**
     * Each search or chart call reads this once into a local variable. A replacement made after a
     * 403 therefore affects only later calls, not the call that failed.
     */
    public String apiKey;

    /**
     * Shared by every YouTube client this class builds, so connections and JSON setup are not
     * recreated per request.
     */
    static final HttpTransport transport = AndroidHttp.newCompatibleTransport();

    static final JsonFactory jsonFactory = new GsonFactory();

    /**
     * Holds a value decrypted in init. getPlaylists and getPlaylistVideos pass it to setKey.
     */
    private String channelId;

    /**
     * The volatile field lets the double-checked locking in getInstance publish a fully
     * constructed instance to other threads.
     */
    private static volatile YoutubeService instance;

    HashMap<String, String> cache = new HashMap<>();

    public static YoutubeService getInstance() {
        if (instance == null) {
            synchronized (YoutubeService.class) {
                if (instance == null) {
                    instance = new YoutubeService();
                }
            }
        }
        return instance;
    }

    //هذا كان اعداد الكريدلنس
    private HttpRequestInitializer createCredential(Context context) {
        // Serves as the request initializer for the search and chart calls, which also attach
        // apiKey to each request.
        return new AccountCredential(context);
    }

    /**
     * Reads a single page of at most 50 playlists owned by the signed-in account (setMine).
     * IOException propagates to the caller, because only service errors are caught here.
     */
    public ArrayList<Playlist> getPlaylists(Context context, GoogleAccountCredential auth) throws IOException {
        ArrayList<Playlist> playlists = new ArrayList<>();
        String channelId = this.channelId;
        try {
            YouTube youtube = new YouTube.Builder(
                    transport, jsonFactory, auth).setApplicationName("PlayOver").build();

            YouTube.Playlists playlistsService = youtube.playlists();

            YouTube.Playlists.List playlistsRequest = playlistsService.list("id,snippet,contentDetails");
            playlistsRequest.setKey(channelId);

        playlistsRequest.setMine(true);
        // The fields mask trims the response to ids, titles, item counts and two thumbnail URLs,
        // so the Playlist model receives only these parts.
        playlistsRequest.setFields("items(id,snippet/title,contentDetails/itemCount,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
        playlistsRequest.setMaxResults(50l);
        PlaylistListResponse response = playlistsRequest.execute();


            List<com.google.api.services.youtube.model.Playlist> results = response.getItems();

            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    Playlist playlist = new Playlist(results.get(i));
                    playlists.add(playlist);
                }
            }

        } catch (GoogleJsonResponseException responseException) {
            // Service errors return the playlists collected so far
        }
        return playlists;
    }


    /**
     * Makes two requests. A search returns up to 50 embeddable videos matching key, ranked for the
     * device language and limited to the saved country when one is set. A videos.list call then
     * fetches duration and statistics for those ids, and its results are merged in through
     * videosById. The returned order follows the second response, and only ids that it returns are
     * included.
     */
    public ArrayList<YoutubeVideo> searchVideos(Context context, String key) {
        ArrayList<YoutubeVideo> videoList = new ArrayList<>();
        // A local copy, so that both requests use the same key even if apiKey is replaced
        // meanwhile.
        String apikey = apiKey;
        try {
            HttpRequestInitializer credential = createCredential(context);
            YouTube youtube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName("PlayOver").build();
            // Define the API request for retrieving search results.
            YouTube.Search.List searchRequest = youtube.search().list("id,snippet");
            // Set the developer key for non-authenticated requests.
            searchRequest.setKey(apikey);
            searchRequest.setVideoEmbeddable("true");

            searchRequest.setQ(key);
            searchRequest.setRelevanceLanguage(AppUtils.getDeviceLanguage());
            String savedCountry = CountryHelper.getSavedCountry(context);
            if (!AppUtils.isNullOrEmpty(savedCountry)) {
                searchRequest.setRegionCode(savedCountry);
            }
            searchRequest.setType("video");

            searchRequest.setFields(
                    "items(id/kind,id/videoId,snippet/publishedAt,snippet/description,snippet/channelTitle,snippet/title,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
            searchRequest.setMaxResults(50l);

            // Call the API.
            SearchListResponse searchResponse = searchRequest.execute();


            List<SearchResult> searchResultList = searchResponse.getItems();
            List<String> videosIdList = new ArrayList<>();

            // Keyed by video id. If the search returns an id twice, the later SearchResult
            // overwrites the earlier one.
            Map<String, YoutubeVideo> videosById = new HashMap<>();

            /********Api call to get Durations***********/
            for (int i = 0; i < searchResultList.size(); i++) {
                videosIdList.add(searchResultList.get(i).getId().getVideoId());
                videosById.put(searchResultList.get(i).getId().getVideoId(), new YoutubeVideo(searchResultList.get(i)));
            }
            // Ids "a" and "b" become "a,b", so the details for every result come from one request.
            String idsString = TextUtils.join(",", videosIdList);
            YouTube.Videos videosService = youtube.videos();
            YouTube.Videos.List videosRequest = videosService.list("contentDetails,statistics").setId(idsString);
            videosRequest.setKey(apikey);
            videosRequest.setFields("items(id,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");
            VideoListResponse videosResponse = videosRequest.execute();

            List<Video> videosList = videosResponse.getItems();
            if (videosList != null) for (int i = 0; i < videosList.size(); i++) {
                Video ytbVideoItem = videosList.get(i);

                // Each item returned by the second call is looked up by id and completed with its
                // duration and statistics. Any exception thrown here is caught below, and the
                // videos added before it are returned.
                YoutubeVideo video = videosById.get(ytbVideoItem.getId());
                video.completeData(ytbVideoItem);
                videoList.add(video);
            }
            /********Api call to get Durations ends***********/

        } catch (GoogleJsonResponseException responseException) {
            // On 403, apiKey is replaced with another decrypted value for later calls. This call
            // returns an empty list, because videos are added only after both requests succeed.
            if (responseException.getDetails().getCode() == 403) {
                try {
                    apiKey = AppSignatureCipher.getInstance().decrypt("lYkCQBBhUhdbGdCvmIkeswUS31JcWHvWaWASUk0PIyGwvUhaxtTrWSlVuA/FH/QE\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            // IO failures are only logged, so the caller gets an empty list.
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return videoList;
    }

    /**
     * Reads one page of at most 50 items from playlistID using the caller's account credential.
     * Each item is wrapped with the given id. No second request is made, so these videos carry no
     * duration or statistics.
     */
    public ArrayList<YoutubeVideo> getPlaylistVideos(Context context, String playlistID, long id, GoogleAccountCredential auth) {
        ArrayList<YoutubeVideo> videoList = new ArrayList<>();
        String channelId = this.channelId;
        try {

            YouTube youtube =

                    new YouTube.Builder(
                            transport, jsonFactory, auth).setApplicationName("PlayOver").build();

            YouTube.PlaylistItems.List request = youtube.playlistItems().list("id,snippet");
            request.setKey(channelId);

            request.setFields("items(id,snippet/publishedAt,snippet/resourceId,snippet/channelId,snippet/channelTitle,snippet/title,snippet/description,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");

            request.setMaxResults(50L);
            request.setPlaylistId(playlistID);
            PlaylistItemListResponse response = request.execute();

            List<PlaylistItem> results = response.getItems();

            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    YoutubeVideo video = new YoutubeVideo(results.get(i), id);
                    videoList.add(video);
                }
            }

        } catch (GoogleJsonResponseException responseException) {
            System.err.println(
                    "There was a service error: " + responseException.getDetails().getCode() + " : " + responseException.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return videoList;
    }

    /**
     * Follows the same search-then-details flow as searchVideos, with two differences: it sets no
     * relevance language, and it adds optional filters.
     */
    public ArrayList<YoutubeVideo> searchVideosFiltered(Context context, String query, String category, boolean isPlaylist) {
        ArrayList<YoutubeVideo> videoList = new ArrayList<>();
        String apikey = apiKey;

        try {
            HttpRequestInitializer credential = createCredential(context);
            YouTube youtube = new YouTube.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName("PlayOver")
                    .build();
            // Define the API request for retrieving search results.
            YouTube.Search.List searchRequest = youtube.search().list("id,snippet");
            // Set the developer key for non-authenticated requests.
            searchRequest.setKey(apikey);
            searchRequest.setQ(query);
            searchRequest.setVideoEmbeddable("true");
            // isPlaylist restricts results to a fixed topic id.
            if (isPlaylist) searchRequest.setTopicId("/m/04rlf");

            // category is passed straight to setOrder, so it must be one of the ordering values
            // the API accepts.
            if (category != null)
                searchRequest.setOrder(category);
            String savedCountry = CountryHelper.getSavedCountry(context);
            if (!AppUtils.isNullOrEmpty(savedCountry)) {
                searchRequest.setRegionCode(savedCountry);
            }
            searchRequest.setType("video");
            searchRequest.setFields("items(id/kind,id/videoId,snippet/publishedAt,snippet/description,snippet/channelTitle,snippet/title,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");

            searchRequest.setMaxResults(50l);

            // Call the API.
            SearchListResponse searchResponse = searchRequest.execute();

            List<SearchResult> searchResultList = searchResponse.getItems();
            List<String> videosIdList = new ArrayList<>();

            Map<String, YoutubeVideo> videosById = new HashMap<>();

            /********Api call to get Durations***********/
            for (int i = 0; i < searchResultList.size(); i++) {
                videosIdList.add(searchResultList.get(i).getId().getVideoId());
                videosById.put(searchResultList.get(i).getId().getVideoId(), new YoutubeVideo(searchResultList.get(i)));
            }

            String idsString = TextUtils.join(",", videosIdList);
            YouTube.Videos videosService = youtube.videos();
            YouTube.Videos.List videosRequest = videosService.list("contentDetails,statistics").setId(idsString);
            videosRequest.setKey(apikey);
            videosRequest.setFields("items(id,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");
            VideoListResponse videosResponse = videosRequest.execute();

            // A null details response leaves the list empty instead of throwing.
            if (videosResponse != null) {
                List<Video> videosList = videosResponse.getItems();
                if (videosList != null) for (int i = 0; i < videosList.size(); i++) {
                    Video ytbVideoItem = videosList.get(i);

                    YoutubeVideo video = videosById.get(ytbVideoItem.getId());
                    video.completeData(ytbVideoItem);
                    videoList.add(video);
                }
            }

        } catch (GoogleJsonResponseException responseException) {
            // Unlike searchVideos, both 403 and 400 trigger the key replacement. The current call
            // still returns an empty list.
            if (responseException.getDetails().getCode() == 403 || responseException.getDetails().getCode() == 400) {

                try {
                    apiKey = AppSignatureCipher.getInstance().decrypt("lYkCQBBhUhdbGdCvmIkeswUS31JcWHvWaWASUk0PIyGwvUhaxtTrWSlVuA/FH/QE\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoList;
    }

//popular videos
    public ArrayList<YoutubeVideo> getMostPopularVideos(Context context, boolean max10Min) {
        ArrayList<YoutubeVideo> videoList = new ArrayList<>();
        String apikey = apiKey;

        try {
            HttpRequestInitializer credential = createCredential(context);

            YouTube youtube = new YouTube.Builder(
                    transport, jsonFactory, credential).setApplicationName("PlayOver").build();

            YouTube.Videos.List request = youtube.videos().list("id,snippet,contentDetails,statistics,status");
            // When max10Min is true, the only effect is to set video category id "10"; video
            // length is not filtered.
            if (max10Min)
                request.setVideoCategoryId("10");
            request.setKey(apikey);
            String savedCountry = CountryHelper.getSavedCountry(context);
            if (!AppUtils.isNullOrEmpty(savedCountry)) {
                request.setRegionCode(savedCountry);
            }
            request.setChart("mostPopular");
            request.setFields("items(id,snippet/publishedAt,snippet/channelId,snippet/channelTitle,snippet/title,snippet/description,snippet/thumbnails/default/url,snippet/thumbnails/medium/url,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");

            request.setMaxResults(50L);

            // Call the API.
            VideoListResponse response = request.execute();
            List<Video> results = response.getItems();

            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    YoutubeVideo video = new YoutubeVideo(results.get(i));
                    videoList.add(video);
                }
            }

        } catch (GoogleJsonResponseException responseException) {
            // Here only 403 replaces apiKey. The list is empty, because the error comes from
            // execute before any item is added.
            if (responseException.getDetails().getCode() == 403) {
                try {
                    apiKey = AppSignatureCipher.getInstance().decrypt("lYkCQBBhUhdbGdCvmIkeswUS31JcWHvWaWASUk0PIyGwvUhaxtTrWSlVuA/FH/QE\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return videoList;
    }

    /**
     * Must run before any request. The cipher is initialised with the context before decrypting,
     * and the decrypted values fill apiKey and channelId. If decryption fails, the error is
     * printed and the fields keep their previous values, which are null on the first run.
     */
    public void init(Context context) {
        AppSignatureCipher.getInstance().init(context);
        try {
            apiKey = AppSignatureCipher.getInstance().decrypt("VkpK61ISN4jD7GfpXR5c2D7dFwcERq7GzpP3fjMiYQN1T5IMYG+fCBFGQXk81ODZ\n");
            channelId = AppSignatureCipher.getInstance().decrypt("WJ/8aWBIQq9nX1Soo6AjT/UwWl+XPDGGEdUw3xsep5vadakMAeN++j82N2p+KW/FqHK5WvkxcZoY\ntKhbMg233vhY6B4QBPTfUS/wrPpCVm0=\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
