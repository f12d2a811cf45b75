package com.symefen.vidavooforyoutubevideosplaytube.popup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.presenter.PlayerPresenter;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AudioFocusHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.BecomingNoisyReceiver;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import java.util.ArrayList;

/**
 * The presenter for the popup player class
 */
public class FloatingPlayerPresenter implements PlayerPresenter, BecomingNoisyReceiver.NoisyAudioListener, AudioFocusHelper.FocusListener {

    /**
     * The activity is kept for the permission request and dialog; only its application context
     * reaches the singleton.
     */
    Activity activity;
    LocalBroadcastManager broadcastManager;
    Context context;
    CloseListener listener;
    AudioFocusHelper monitor;
    BecomingNoisyReceiver noisyReceiver;


    /**
     * Attaching makes this the presenter the service stops through in closePlayer, replacing any
     * earlier one.
     */
    public FloatingPlayerPresenter(Activity activity, CloseListener listener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        monitor = new AudioFocusHelper(context, this);
        noisyReceiver = new BecomingNoisyReceiver(this);
        // This block sends the context to the singleton instance
        ServiceController.getInstance().attach(context, this);
    }

    /**
     * Creates a new presenter
     */
    public static FloatingPlayerPresenter create(Activity activity, CloseListener listener) {
        return new FloatingPlayerPresenter(activity, listener);
    }


    /**
     * Pauses through the local broadcast that YoutubeService's pausedReceiver handles.
     */
    @Override
    public void onFocusLost() {
        // Pause the video when the focus is lost
        ServiceController.getInstance().sendPausedBroadcast();
    }

    @Override
    public void onFocusGained() {
        // Do nothing
    }

    /**
     * Treated like focus loss, so the popup pauses through the same broadcast.
     */
    @Override
    public void onPlaybackPaused() {
        this.onFocusLost();
    }

    /**
     * Only request code 16 from requestOverlayPermission is handled. The result code is not used:
     * the permission is checked again directly, and a dialog explains it when still missing.
     */
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 16) {
            // We are looking out for this request code
            return;
        }

        if (Settings.canDrawOverlays(activity)) {
            ServiceController.getInstance().startService();
        } else {
            Spanned message = Html.fromHtml(this.activity.getString(R.string.overlay_permission_text));
            AlertDialog dialog = new AlertDialog.Builder(this.activity).setMessage(message).create();
            dialog.show();
        }
    }

    // Start the popup service (can be used to restart).
    public void start(ArrayList<YoutubeVideo> videos, int index, int position) {
        // Stop any previously playing instance
        this.stop();
        // Request focus immediately
        monitor.requestFocus();
        context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Request the presenter to start the service at the specified position
        ServiceController.getInstance().setPlaylist(videos, index, position);
        // Build the overlay with the video player in it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have overlay permissions
            this.requestOverlayPermission();
        } else {
            // We have the permission on devices lower than 23
            ServiceController.getInstance().startService();
        }
    }

    /**
     * Also called at the start of start(), so the close listener fires before every start, even
     * the first.
     */
    @Override
    public void stop() {
        // Abandon focus
        monitor.abandonFocus();
        try {
            context.unregisterReceiver(noisyReceiver);
        } catch (IllegalArgumentException ignored) {
            // Not registered yet: stop() also runs at the start of start()
        }
        // Stop the popup service
        ServiceController.getInstance().stopService();
        if (listener != null) {
            listener.onClose();
        }
    }

    @TargetApi(23)
    public void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(activity)) {
            // No overlay permission yet, request it
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            // 16 must match the code checked in onActivityResult, which starts the service once
            // permission is granted.
            activity.startActivityForResult(intent, 16);
        } else {
            // Already granted, start the service now
            ServiceController.getInstance().startService();
        }
    }

    /**
     * Follows the service lifecycle, not calls to start(); it stays false until the service's
     * onCreate runs.
     */
    public boolean isRunning() {
        // Delegate to the controller
        return ServiceController.getInstance().isRunning();
    }

    /**
     * Represents an interface that listens for
     * the activity close event
     */
    public interface CloseListener {
        void onClose();
    }
}
