package com.symefen.vidavooforyoutubevideosplaytube.helpers;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests music audio focus and reports any loss or gain to its listener.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    FocusListener listener;

    public AudioFocusHelper(Context context, FocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public void requestFocus() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Gains are positive, losses (permanent, transient, can duck) negative.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange > 0) {
            listener.onFocusGained();
        } else {
            listener.onFocusLost();
        }
    }

    public interface FocusListener {
        void onFocusLost();

        void onFocusGained();
    }
}
