/*
 * Entry point for the radio player, held by an activity. startRadio stops any running stream
 * service, builds a RadioStream for the chosen station and asks it to start the service. stopRadio
 * stops that service directly through an intent.
 */
package com.symefen.vidavooforyoutubevideosplaytube.radioplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.symefen.vidavooforyoutubevideosplaytube.MainActivity;
import com.symefen.vidavooforyoutubevideosplaytube.models.Station;

public class RadioController {
        Activity activity;
        RadioStream radioStream;
        public RadioController(Activity activity){
            this.activity = activity;
        }
        public static RadioController create(Activity activity){
            return new RadioController(activity);
        }

        public void stopRadio(){
                final Intent stopIntent = new Intent(activity, RadioStream.StreamService.class);
                activity.stopService(stopIntent);
        }
        public void startRadio(Station station){
            // Stopping first means the following start creates a fresh service, and its onCreate
            // reads the newly set station.
            stopRadio();
            PendingIntent pendingContentIntent;
            Context context = activity.getApplicationContext();
            Intent intent = new Intent(context, MainActivity.class);
            pendingContentIntent= PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // getInstance always replaces the shared instance, so playback uses this station.
            radioStream= RadioStream.getInstance(context,station);
            if(radioStream!=null) {
                radioStream.startPlayback();
            }



        }

}
