/*
 * Fetches one promotional ad from a remote endpoint in the background and keeps it on a shared
 * singleton. startAdFetch reads the last ad id from SharedPreferences and starts an AsyncTask.
 * That task calls requestAds to download the JSON and parse it into adBanner, then asks Glide to
 * preload the image. getAdBanner returns whatever was stored last, or null before any successful
 * fetch.
 */
package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.symefen.vidavooforyoutubevideosplaytube.models.PromoAd;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {

    PromoAd adBanner;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance, so
     * one AdsManager is created even when the first calls arrive concurrently.
     */
    private static volatile AdsManager instance = null;

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }

        return instance;
    }
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    static public void preloadImage(PromoAd adBanner, Context context)
    {
        // Preload the ad image into the cache
        Glide.with(context).load(adBanner.getAdImage()).downloadOnly(480, 720);
    }

    /**
     * Runs the network fetch on the calling thread; AdsFetchTask calls it from doInBackground. A
     * null result or a JSON error leaves adBanner at its previous value.
     */
    public void requestAds(int currentId, int lastId)
    {
        String urlString = String.format("https://ads.example/apps/promo-ads.php?last_id=%s&current_id=%s", lastId, currentId);

        Log.d("TAG", urlString);

        try {
            String result = UrlFetcher.fetchUrl(urlString,null);

            if (result != null) {
                // convert the JSON response to a PromoAd object
                try {
                    JSONObject jsonDictionary = new JSONObject(result);
                    adBanner = new PromoAd(jsonDictionary);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private class AdsFetchTask extends AsyncTask<Integer, Void, Void> {

        Context context;
        public AdsFetchTask(Context context){
            this.context = context;
        }

        @Override
        protected Void doInBackground(Integer... params) {

            // Arguments arrive in the order passed to execute: current id first, then last id.
            int currentId = params[0];
            int lastId = params[1];
            getInstance().requestAds(currentId,lastId);
            PromoAd adBanner = getInstance().getAdBanner();

            // If we have an ad, preload its image into the cache
            if (adBanner != null)
                AdsManager.preloadImage(adBanner, this.context);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public void startAdFetch(Context context){
        SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // This is -1 when no id has been stored. It is sent as last_id, while the current id
        // passed from here is always -1.
        int lastId = settings.getInt("GOLDEN_LAST_APP_ID", -1);

        try {
            new AdsFetchTask(context).execute(-1, lastId);
        } catch (Exception ex){

        }
    }

    public PromoAd getAdBanner(){
        return adBanner;
    }
}
