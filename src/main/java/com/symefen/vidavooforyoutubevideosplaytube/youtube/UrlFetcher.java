/*
 * Performs a blocking HTTP GET and returns the response body as one string, with its lines joined
 * without separators. fetchUrl builds a URL-encoded query from the parameter map through
 * buildQuery and places it into connectionUrl with String.format. The URL therefore needs a %s
 * placeholder where the query belongs. Any failure is printed and turns into a null return, not an
 * exception.
 */
package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class UrlFetcher
{

    private static String apiKey = "YOUR_API_KEY";

    public static String fetchUrl(String connectionUrl, Map<String, String> parameters) throws UnsupportedEncodingException {
        String responseString = null;
        // A null map gives an empty query, so the %s placeholder is replaced by nothing.
        String query = parameters != null ? buildQuery(parameters) : "";
        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(String.format(connectionUrl, query));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            // HttpURLConnection throws here for error status codes, so those responses also end in
            // the catch below and fetchUrl returns null.
            InputStream inStr = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inStr, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null)
            {
                buffer.append(line);
            }
            rd.close();
            responseString = buffer.toString();
        }
        catch (Exception ex)
        {
            // Malformed URLs, error responses and read failures all end here, leaving
            // responseString null for the caller.
            ex.printStackTrace();
        }
        finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
        return responseString;
    }

    private static String buildQuery(Map<String, String> parameters) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, String> entry : parameters.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            buffer.append(key + "=");
            // Only the value is encoded; the key is appended as given.
            buffer.append(URLEncoder.encode(value, "UTF-8") + "&");
        }
        if (buffer.length() == 0)
        {
            return "";
        }
        // Drops the trailing '&' left by the loop. For example, a map holding q="a b" gives
        // "q=a+b".
        String query = buffer.substring(0, buffer.length() - 1);
        return query;
    }
}
