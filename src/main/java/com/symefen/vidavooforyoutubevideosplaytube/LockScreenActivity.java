/*
 * Shows an empty layout that can appear over the lock screen. The window flags are added once the
 * activity is attached to its window, after onCreate has already set the content.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class LockScreenActivity extends AppCompatActivity {
    @Override
    public void onAttachedToWindow() {
        // These flags combine to dismiss the keyguard, show over the lock screen, wake the display
        // and keep it on.
        getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_item);
    }
}
