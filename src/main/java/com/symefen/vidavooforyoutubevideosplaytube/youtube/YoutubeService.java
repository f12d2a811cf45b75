package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import android.content.Context;
import android.text.TextUtils;

import com.symefen.vidavooforyoutubevideosplaytube.auth.AccountCredential;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppSignatureCipher;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.CountryHelper;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.google.a.a.c.q;
import com.google.a.a.c.v;
import com.google.a.b.a.a.ab;
import com.google.a.b.a.a.ae;
import com.google.a.b.a.a.ak;
import com.google.a.b.a.a.al;
import com.google.a.b.a.a.aq;
import com.google.a.b.a.a.av;
import com.google.a.b.a.a.x;
import com.google.a.b.a.a.z;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YoutubeService {

    public String apiKey;

    static final v transport = com.google.a.a.a.a.a.a_2.a();

    static final com.google.a.a.d.c jsonFactory = new com.google.a.a.d.a.a_2();

    private String channelId;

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
    private q createCredential(Context context) {
        return new AccountCredential(context);
    }

    public ArrayList<Playlist> getPlaylists(Context context, com.google.a.a.b.a.a.b.a.a_2 auth) throws IOException {
        ArrayList<Playlist> playlists = new ArrayList<>();
        String channelId = this.channelId;
        try {
            com.google.a.b.a.a_2 request = new com.google.a.b.a.a_2.a_3(
                    transport, jsonFactory, auth).i("PlayOver").a();

            com.google.a.b.a.a_2.c requests = request.i();

            com.google.a.b.a.a_2.c.a_3 ri = requests.a("id,snippet,contentDetails");
            ri.b(channelId);

        ri.a(true);
        ri.a("items(id,snippet/title,contentDetails/itemCount,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
        ri.a(50l);
        ae response = ri.d();


            List<x> results = response.a();

            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    Playlist playlist = new Playlist(results.get(i));
                    playlists.add(playlist);
                }
            }

        } catch (com.google.a.a.b.b.b responseException) {
            // Service errors return the playlists collected so far
        }
        return playlists;
    }


    public ArrayList<YoutubeVideo> searchVideos(Context context, String key) {
        ArrayList<YoutubeVideo> videoList = new ArrayList<>();
        String apikey = apiKey;
        try {
            q credential = createCredential(context);
            com.google.a.b.a.a_2 youtube = new com.google.a.b.a.a_2.a_3(
                    transport, jsonFactory, credential).i("PlayOver").a();
            // Define the API request for retrieving search results.
            com.google.a.b.a.a_2.d.a_3 searchRequest = youtube.j().a("id,snippet");
            // Set the developer key for non-authenticated requests.
            searchRequest.b(apikey);
            searchRequest.k("true");

            searchRequest.i(key);
            searchRequest.h(AppUtils.getDeviceLanguage());
            String savedCountry = CountryHelper.getSavedCountry(context);
            if (!AppUtils.isNullOrEmpty(savedCountry)) {
                searchRequest.g(savedCountry);
            }
            searchRequest.j("video");

            searchRequest.a(
                    "items(id/kind,id/videoId,snippet/publishedAt,snippet/description,snippet/channelTitle,snippet/title,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
            searchRequest.a(50l);

            // Call the API.
            ak searchResponse = searchRequest.d();


            List<al> searchResultList = searchResponse.a();
            List<String> videosIdList = new ArrayList<>();

            Map<String, YoutubeVideo> tempIdVideoMap = new HashMap<>();

            /********Api call to get Durations***********/
            for (int i = 0; i < searchResultList.size(); i++) {
                videosIdList.add(searchResultList.get(i).a().b());
                tempIdVideoMap.put(searchResultList.get(i).a().b(), new YoutubeVideo(searchResultList.get(i)));
            }
            String idsString = TextUtils.join(",", videosIdList);
            com.google.a.b.a.a_2.e ytbVideoServiceList = youtube.k();
            com.google.a.b.a.a_2.e.a_3 vidListreq = ytbVideoServiceList.a("contentDetails,statistics").f(idsString);
            vidListreq.b(apikey);
            vidListreq.a("items(id,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");
            av videosResponse = vidListreq.d();

            List<aq> videosList = videosResponse.a();
            if (videosList != null) for (int i = 0; i < videosList.size(); i++) {
                aq ytbVideoItem = videosList.get(i);

                YoutubeVideo video = tempIdVideoMap.get(ytbVideoItem.b());
                video.completeData(ytbVideoItem);
                videoList.add(video);
            }
            /********Api call to get Durations ends***********/

        } catch (com.google.a.a.b.b.b responseException) {
            if (responseException.a().a() == 403) {
                try {
                    apiKey = AppSignatureCipher.getInstance().decrypt("lYkQGBYkSterUrIdkHavgkTB50GaIXiZtLBUKh2CHfAobQtkksNzXRdAcA/JG/CF\n");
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

    public ArrayList<YoutubeVideo> getPlaylistVideos(Context context, String playlistID, long id, com.google.a.a.b.a.a.b.a.a_2 auth) {
        ArrayList<YoutubeVideo> videoList = new ArrayList<>();
        String channelId = this.channelId;
        try {

            com.google.a.b.a.a_2 youtube =

                    new com.google.a.b.a.a_2.a_3(
                            transport, jsonFactory, auth).i("PlayOver").a();

            com.google.a.b.a.a_2.b.a_3 request = youtube.h().a("id,snippet");
            request.b(channelId);

            request.a("items(id,snippet/publishedAt,snippet/resourceId,snippet/channelId,snippet/channelTitle,snippet/title,snippet/description,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");

            request.a(50L);
            request.c(playlistID);
            ab response = request.d();

            List<z> results = response.a();

            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    YoutubeVideo video = new YoutubeVideo(results.get(i), id);
                    videoList.add(video);
                }
            }

        } catch (com.google.a.a.b.b.b responseException) {
            System.err.println(
                    "There was a service error: " + responseException.a().a() + " : " + responseException.a().b());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return videoList;
    }

    public ArrayList<YoutubeVideo> searchVideosFiltered(Context context, String query, String category, boolean isPlaylist) {
        ArrayList<YoutubeVideo> videoList = new ArrayList<>();
        String apikey = apiKey;

        try {
            q credential = createCredential(context);
            com.google.a.b.a.a_2 youtube = new com.google.a.b.a.a_2.a_3(
                    transport, jsonFactory, credential)
                    .i("PlayOver")
                    .a();
            // Define the API request for retrieving search results.
            com.google.a.b.a.a_2.d.a_3 searchRequest = youtube.j().a("id,snippet");
            // Set the developer key for non-authenticated requests.
            searchRequest.b(apikey);
            searchRequest.f(query);
            searchRequest.k("true");
            if (isPlaylist) searchRequest.i("/m/04rlf");

            if (category != null)
                searchRequest.c(category);
            String savedCountry = CountryHelper.getSavedCountry(context);
            if (!AppUtils.isNullOrEmpty(savedCountry)) {
                searchRequest.g(savedCountry);
            }
            searchRequest.j("video");
            searchRequest.a("items(id/kind,id/videoId,snippet/publishedAt,snippet/description,snippet/channelTitle,snippet/title,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");

            searchRequest.a(50l);

            // Call the API.
            ak searchResponse = searchRequest.d();

            List<al> searchResultList = searchResponse.a();
            List<String> videosIdList = new ArrayList<>();

            Map<String, YoutubeVideo> tempIdVideoMap = new HashMap<>();

            /********Api call to get Durations***********/
            for (int i = 0; i < searchResultList.size(); i++) {
                videosIdList.add(searchResultList.get(i).a().b());
                tempIdVideoMap.put(searchResultList.get(i).a().b(), new YoutubeVideo(searchResultList.get(i)));
            }

            String idsString = TextUtils.join(",", videosIdList);
            com.google.a.b.a.a_2.e ytbVideoServiceList = youtube.k();
            com.google.a.b.a.a_2.e.a_3 vidListreq = ytbVideoServiceList.a("contentDetails,statistics").f(idsString);
            vidListreq.b(apikey);
            vidListreq.a("items(id,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");
            av videosResponse = vidListreq.d();

            if (videosResponse != null) {
                List<aq> videosList = videosResponse.a();
                if (videosList != null) for (int i = 0; i < videosList.size(); i++) {
                    aq ytbVideoItem = videosList.get(i);

                    YoutubeVideo video = tempIdVideoMap.get(ytbVideoItem.b());
                    video.completeData(ytbVideoItem);
                    videoList.add(video);
                }
            }

        } catch (com.google.a.a.b.b.b responseException) {
            if (responseException.a().a() == 403 || responseException.a().a() == 400) {

                try {
                    apiKey = AppSignatureCipher.getInstance().decrypt("lYkQGBYkSterUrIdkHavgkTB50GaIXiZtLBUKh2CHfAobQtkksNzXRdAcA/JG/CF\n");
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
            q credential = createCredential(context);

            com.google.a.b.a.a_2 yt = new com.google.a.b.a.a_2.a_3(
                    transport, jsonFactory, credential).i("PlayOver").a();

            com.google.a.b.a.a_2.e.a_3 request = yt.k().a("id,snippet,contentDetails,statistics,status");
            if (max10Min)
                request.h("10");
            request.b(apikey);
            String savedCountry = CountryHelper.getSavedCountry(context);
            if (!AppUtils.isNullOrEmpty(savedCountry)) {
                request.g(savedCountry);
            }
            request.c("mostPopular");
            request.a("items(id,snippet/publishedAt,snippet/channelId,snippet/channelTitle,snippet/title,snippet/description,snippet/thumbnails/default/url,snippet/thumbnails/medium/url,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/dislikeCount)");

            request.a(50L);

            // Call the API.
            av response = request.d();
            List<aq> results = response.a();

            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    YoutubeVideo video = new YoutubeVideo(results.get(i));
                    videoList.add(video);
                }
            }

        } catch (com.google.a.a.b.b.b responseException) {
            if (responseException.a().a() == 403) {
                try {
                    apiKey = AppSignatureCipher.getInstance().decrypt("lYkQGBYkSterUrIdkHavgkTB50GaIXiZtLBUKh2CHfAobQtkksNzXRdAcA/JG/CF\n");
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

    public void init(Context context) {
        AppSignatureCipher.getInstance().init(context);
        try {
            apiKey = AppSignatureCipher.getInstance().decrypt("VkpP39WRH8bO4DkfDN6h8S4aAhdJXw9MfxE9gtBpJKT9U0TUXA+mISGVEVa05GOW\n");
            channelId = AppSignatureCipher.getInstance().decrypt("WJ/8aWBIQq9nX1Soo6AjT/UwWl+XPDGGEdUw3xsep5vadakMAeN++j82N2p+KW/FqHK5WvkxcZoY\ntKhbMg233vhY6B4QBPTfUS/wrPpCVm0=\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
