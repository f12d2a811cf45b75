/*
 * Resolves a playlist URL to a stream link on a background thread. doInBackground reads the URL
 * line by line and keeps the text of the first line from "http" onward. Callers subclass it to
 * receive that link in onPostExecute.
 */
package com.symefen.vidavooforyoutubevideosplaytube.radioplayer;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class PlaylistFetcher extends AsyncTask<Void, Void, String> {
    String url;
    StringBuilder result;

    public PlaylistFetcher(String url) {
        this.url = url;
    }

    // Reads the playlist and returns the first link found in it
    @Override
    protected String doInBackground(Void... params) {
        BufferedReader reader = null;
        try {
            URLConnection connection = (new URL(url)).openConnection();
            reader =
                    new BufferedReader(new InputStreamReader(connection.getInputStream()));
            result = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains("http")) {
                    int index = line.indexOf("http");
                    String foundLink = line.substring(index);
                    result.append(foundLink);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException ignored) {
            }
        }

        // Gives an empty string when the connection failed before the builder existed, or when no
        // line held http.
        return (result != null) ? result.toString() : "";
    }
}
