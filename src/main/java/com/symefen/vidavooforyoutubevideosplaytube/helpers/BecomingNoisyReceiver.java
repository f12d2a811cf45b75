/*
 * Forwards the platform's audio-becoming-noisy broadcast to its listener as a pause. The owner
 * must register it for that action, and the check on the action ignores any other intent that
 * reaches it.
 */
package com.symefen.vidavooforyoutubevideosplaytube.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses playback through its listener when the audio output becomes noisy (headphones
 * unplugged).
 */
public class BecomingNoisyReceiver extends BroadcastReceiver {
    NoisyAudioListener listener;

    public BecomingNoisyReceiver(NoisyAudioListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            listener.onPlaybackPaused();
        }
    }

    public interface NoisyAudioListener {
        void onPlaybackPaused();
    }
}
