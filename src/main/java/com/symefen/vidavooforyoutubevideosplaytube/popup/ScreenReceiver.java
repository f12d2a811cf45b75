package com.symefen.vidavooforyoutubevideosplaytube.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at runtime for screen on/off and user present. Screen off reports false, screen on
 * and user present report true.
 */
public class ScreenReceiver extends BroadcastReceiver {
    public ScreenStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action))
            listener.onScreenStateChanged(false);
        else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action))
            listener.onScreenStateChanged(true);
    }

    public interface ScreenStateListener {
        void onScreenStateChanged(boolean screenOn);
    }
}
