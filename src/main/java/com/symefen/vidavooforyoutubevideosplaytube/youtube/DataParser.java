/*
 * Turns raw data into model lists: JSON text from the countries asset, video and lyrics strings
 * and the genre response, plus database cursors of playlists, videos and stations. Every method
 * returns a list, never null. A JSONException is printed and stops parsing, and any items built
 * before it are kept. Each cursor method closes the cursor it receives.
 */
package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import android.content.Context;
import android.database.Cursor;

import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.Genre;
import com.symefen.vidavooforyoutubevideosplaytube.models.LanguageOption;
import com.symefen.vidavooforyoutubevideosplaytube.models.LyricsDetail;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;
import com.symefen.vidavooforyoutubevideosplaytube.models.Station;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    public static ArrayList<LanguageOption> loadCountries(Context context) {
        ArrayList<LanguageOption> countries = new ArrayList<>();
        try {
            // The asset must hold a JSON array of objects, with one LanguageOption built per
            // object.
            String data = AppUtils.readAssetText(context, "countries.json");
            JSONArray jsonItems = new JSONArray(data);
            for(int i = 0; i < jsonItems.length(); i++){
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                countries.add(new LanguageOption(context, jsonItem));
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        return countries;
    }

    /**
     * A null cursor gives an empty list. Otherwise rows are read from first to last, and the
     * cursor is closed even when it has no rows, so the caller must not use it afterwards.
     */
    public static ArrayList<Playlist> parsePlaylists(Cursor cursor) {
        ArrayList<Playlist> playlists = new ArrayList<>();

        if(cursor != null){
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    playlists.add(new Playlist(cursor));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return playlists;
    }

    public static ArrayList<YoutubeVideo> parseVideos(String string) {

        ArrayList<YoutubeVideo> videos = new ArrayList<>();
        try {
            // Expects a JSON array of objects. If the third object fails to parse, the returned
            // list holds the first two.
            JSONArray jsonItems = new JSONArray(string);
            for(int i = 0; i < jsonItems.length(); i++){
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                videos.add(new YoutubeVideo(jsonItem));
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        return videos;
    }

    /**
     * Same row walk as parsePlaylists, one YoutubeVideo per row, and the cursor is closed here.
     */
    public static ArrayList<YoutubeVideo> parseVideoCursor(Cursor cursor) {
        ArrayList<YoutubeVideo> videos = new ArrayList<>();

        if(cursor != null){
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    videos.add(new YoutubeVideo(cursor));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return videos;
    }

    /**
     * Always yields zero or one item: one LyricsDetail for a valid JSON object, or an empty list
     * on a JSONException.
     */
    public static ArrayList<LyricsDetail> parseSingle(String string) {
        ArrayList<LyricsDetail> lyricsDetails = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(string);
            lyricsDetails.add(new LyricsDetail(jsonObject));
        } catch (JSONException e){
            e.printStackTrace();
        }

        return lyricsDetails;
    }

    /**
     * Reads the cursor like parsePlaylists, one Station per row, and closes it.
     */
    public static ArrayList<Station> parseMetaCursor(Cursor cursor) {

        ArrayList<Station> stations = new ArrayList<>();

        if(cursor != null){
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    stations.add(new Station(cursor));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return stations;
    }

    public static ArrayList<Genre> parseGenres(String string) {
        ArrayList<Genre> genres = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(string);

            // Each has check comes before the matching get, because the org.json get methods throw
            // when a key is missing. A statusCode other than 200 simply gives an empty list.
            if(jsonObject.has("response") && jsonObject.getJSONObject("response") != null
                    && jsonObject.getJSONObject("response").has("statusCode") && jsonObject.getJSONObject("response").getInt("statusCode") == 200
                    && jsonObject.getJSONObject("response").has("data") && jsonObject.getJSONObject("response").getJSONObject("data") != null
                    && jsonObject.getJSONObject("response").getJSONObject("data").has("genrelist") && jsonObject.getJSONObject("response").getJSONObject("data").getJSONObject("genrelist") != null
                    && jsonObject.getJSONObject("response").getJSONObject("data").getJSONObject("genrelist").has("genre") && jsonObject.getJSONObject("response").getJSONObject("data").getJSONObject("genrelist").getJSONArray("genre") != null){
                // For example,
                // {"response":{"statusCode":200,"data":{"genrelist":{"genre":[{},{}]}}}} passes
                // every check and gives two objects to the loop, one Genre per object.
                JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONObject("data").getJSONObject("genrelist").getJSONArray("genre");

                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject item = jsonArray.getJSONObject(i);
                    genres.add(new Genre(item));
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        return genres;
    }
}
