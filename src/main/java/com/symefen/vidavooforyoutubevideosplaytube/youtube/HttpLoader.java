/*
 * An AsyncTaskLoader that sends one HTTP request on a background thread and keeps the response for
 * later starts. loadInBackground builds the address from the base uri plus the params bundle. It
 * then opens a connection with the chosen method and reads the status and body. deliverResult
 * stores each response, and onStartLoading hands that stored response back instead of requesting
 * again.
 */
package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests the uri with every params entry added as a query parameter. A response is always
 * delivered; a failed request gives status -1 and an empty body.
 */
public class HttpLoader extends AsyncTaskLoader<HttpLoader.HttpResponse> {

    private HttpMethod method;
    private Uri uri;
    private Bundle params;
    private HttpResponse result;

    public HttpLoader(Context context, HttpMethod method, Uri uri, Bundle params) {
        super(context);
        this.method = method;
        this.uri = uri;
        this.params = params;
    }

    @Override
    public HttpResponse loadInBackground() {
        Uri.Builder builder = uri.buildUpon();
        // appendQueryParameter adds and never replaces, so a key already present in uri ends up in
        // the address twice.
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.getString(key));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setRequestMethod(method.name());
            // getResponseCode sends the request. For an error status, getInputStream throws
            // IOException, so a reply such as 404 reaches the caller as -1 with an empty body.
            int status = connection.getResponseCode();
            return new HttpResponse(status, AppUtils.readText(connection.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpResponse(-1, "");
        } finally {
            if (connection != null) {
                // Runs on both the success and failure paths, so each connection opened here is
                // closed.
                connection.disconnect();
            }
        }
    }

    @Override
    public void deliverResult(HttpResponse data) {
        // Stored before passing on, so a later start can re-deliver it without a new request.
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            super.deliverResult(result);
        } else {
            // With nothing stored yet, forceLoad starts loadInBackground. The first start
            // therefore always sends a request.
            forceLoad();
        }
    }

    public enum HttpMethod {
        GET
    }

    /**
     * A plain holder of status and body. It has no setters, so it cannot change after
     * construction.
     */
    public static class HttpResponse {
        private int statusCode;
        private String body;

        public HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }
    }
}
