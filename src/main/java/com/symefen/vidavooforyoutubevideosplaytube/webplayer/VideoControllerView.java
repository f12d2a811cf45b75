/*
 * Media control bar that attaches itself to the bottom of an anchor ViewGroup. It drives a
 * MediaPlayerControl through play/pause, a seek bar, time labels, and fullscreen and quality
 * buttons, and reports user actions and visibility to a ControlInterface. setAnchorView inflates
 * and wires the layout, setMediaPlayer supplies the player, and show adds the bar to the anchor
 * and schedules its hiding. A handler keeps the bar current: message 2 refreshes progress about
 * once per playback second while the bar is shown, and message 1 hides it. The seek bar uses a
 * fixed 0 to 1000 scale.
 */
package com.symefen.vidavooforyoutubevideosplaytube.webplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symefen.vidavooforyoutubevideosplaytube.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VideoControllerView extends FrameLayout {
    /**
     * Holds the view weakly, so delayed messages still pending after the view is dropped do not
     * keep it alive.
     */
    private final Handler handler = new ControllerHandler(this);
    /**
     * Created in initControllers, so stringForTime works only after the layout is wired. The
     * formatter appends to this builder.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    private Context context;
    private ViewGroup anchor;
    private ControlInterface controlInterface;
    private View root;
    private ImageButton pauseButton;
    private SeekBar progressBar;
    private TextView endTimeText;
    private TextView currentTimeText;
    /**
     * True while the bar is added to the anchor. show checks it so the view is never added twice.
     */
    private boolean showing;
    /**
     * True between the start and stop of a seek drag. syncProgress and the refresh loop stand
     * still meanwhile.
     */
    private boolean dragging;
    private ImageButton fullscreenButton;
    private MediaController.MediaPlayerControl mediaPlayer;
    private View.OnClickListener fullscreenListener = new View.OnClickListener() {
        public void onClick(View v) {
            notifyFullscreenRequest();
            // Showing again after the request keeps the bar up for three more seconds.
            show(3000);
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Periodic refreshes and the pending hide stop while the user drags, so the thumb does not
        // jump back and the bar stays under the finger.
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            handler.removeMessages(2);
            handler.removeMessages(1);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (mediaPlayer == null) {
                return;
            }

            // Updates from updateProgress arrive with fromUser false and must not seek to where
            // playback already is.
            if (!fromUser) {
                return;
            }

            // Maps the 0 to 1000 value to milliseconds: progress 250 of a 240000 ms video gives
            // 60000. The product is taken in long because a duration over about 35.8 minutes,
            // times 1000, exceeds int.
            long newposition = ((long) mediaPlayer.getDuration()) * progress / 1000L;
            mediaPlayer.seekTo((int) newposition);
            if (VideoControllerView.this.currentTimeText != null) {
                VideoControllerView.this.currentTimeText.setText(VideoControllerView.this.stringForTime((int) newposition));
            }
        }

        // dragging is cleared first, since syncProgress skips while it is set. Then the hide timer
        // and the refresh loop restart.
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            syncProgress();
            updatePlayPauseIcon();
            show(3000);
            handler.sendEmptyMessage(2);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        this.context = context;
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        root = null;
        this.context = context;
    }

    /**
     * Scales position to the bar's 0 to 1000 range: 30000 ms of 120000 gives 250. A duration of 0
     * or less leaves the bar where it is and avoids division by zero. Buffer percentage times 10
     * lands on the same scale, so 45 percent gives 450. Called only through syncProgress, which
     * has already checked the player.
     */
    private void updateProgress(int position, int duration) {
        if (this.progressBar != null) {
            long pos;
            if (duration > 0) {
                pos = 1000L * position / duration;
                this.progressBar.setProgress((int) pos);
            }

            int percent = this.mediaPlayer.getBufferPercentage();
            this.progressBar.setSecondaryProgress(percent * 10);
        }

        if (this.endTimeText != null) {
            this.endTimeText.setText(this.stringForTime(duration));
        }

        if (this.currentTimeText != null) {
            this.currentTimeText.setText(this.stringForTime(position));
        }
    }

    /**
     * The pause and quality buttons are used without a null check, so the layout must contain
     * them. The other views are optional.
     */
    private void initControllers(View v) {
        fullscreenButton = v.findViewById(R.id.fullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.requestFocus();
            fullscreenButton.setOnClickListener(fullscreenListener);
        }

        pauseButton = v.findViewById(R.id.pause);
        pauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onPauseClicked();
            }
        });

        View qualityButton = v.findViewById(R.id.quality);
        qualityButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (VideoControllerView.this.controlInterface != null) {
                    VideoControllerView.this.controlInterface.onQualityClicked();
                }

            }
        });

        progressBar = v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(seekListener);

            // 1000 steps matches the scale that updateProgress and onProgressChanged compute with.
            progressBar.setMax(1000);
        }

        endTimeText = v.findViewById(R.id.time);
        currentTimeText = v.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3725000 gives 1:02:05 and 65000 gives
     * 01:05. The builder is cleared first because the formatter appends to it.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return (hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds) : formatter.format("%02d:%02d", minutes, seconds)).toString();
    }

    /**
     * Only ever disables. A player that cannot pause leaves the pause button off, and an
     * IncompatibleClassChangeError from canPause leaves the button as it is.
     */
    private void disableUnsupportedButtons() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            if (pauseButton != null && !mediaPlayer.canPause()) {
                pauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ignored) {
        }

    }

    /**
     * Inflated without a parent and wired at once. The layout comes from getLayoutId, so a
     * subclass can swap it. Setting root here is what lets the icon updates run.
     */
    protected View makeControllerView() {
        root = LayoutInflater.from(context)
                .inflate(getLayoutId(), null, false);
        initControllers(root);
        return root;
    }

    /**
     * Returns the current position so the handler can time its next tick, or 0 when there is no
     * player or a drag is under way.
     */
    private int syncProgress() {
        if (mediaPlayer == null || dragging) {
            return 0;
        }

        int position = mediaPlayer.getCurrentPosition();
        updateProgress(position, mediaPlayer.getDuration());
        return position;
    }

    /**
     * Adds the bar to the anchor only when it is hidden and anchored, then restarts the refresh
     * loop in every case. A nonzero timeout replaces any pending hide with a new one, and a
     * timeout of 0 schedules none.
     */
    public void show(int timeout) {
        if (!showing && anchor != null) {
            syncProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            disableUnsupportedButtons();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            anchor.addView(this, layoutParams);
            if (controlInterface != null) {
                controlInterface.onControllerShown();
            }

            updatePlayPauseIcon();
            updateFullscreenIcon();
            setShowing(true);
        }

        handler.sendEmptyMessage(2);
        Message hideMessage = handler.obtainMessage(1);
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(hideMessage, timeout);
        }
    }

    /**
     * Acts only while the player is playing, so a hide message arriving during pause does nothing
     * and paused controls stay up. Removing the view also stops the refresh loop, and a view
     * already removed is only logged.
     */
    public void hide() {
        if (this.anchor != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                this.anchor.removeView(this);
                this.handler.removeMessages(2);
            } catch (IllegalArgumentException e) {
                Log.w("MediaController", "already removed");
            }

            if (this.controlInterface != null) {
                this.controlInterface.onControllerHidden();
            }

            setShowing(false);
        }
    }

    public void onPauseClicked() {
        if (mediaPlayer == null) {
            return;
        }

        if (controlInterface != null) {
            // The interface receives the state before the toggle, so true means playback is about
            // to pause.
            controlInterface.onPlayPauseToggled(mediaPlayer.isPlaying());
        }

        this.togglePlayPause();
        // A paused player gets no hide timeout, and since hide acts only while playing, the
        // controls stay up for resuming.
        show(this.mediaPlayer.isPlaying() ? 3000 : 0);
    }

    private void togglePlayPause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }

        updatePlayPauseIcon();
    }

    public void updatePlayPauseIcon() {
        if (root != null && pauseButton != null && mediaPlayer != null) {
            int id = mediaPlayer.isPlaying() ? R.drawable.ic_player_pause : R.drawable.ic_player_play;
            pauseButton.setImageResource(id);
        }
    }

    /**
     * A key down with repeat count 0 counts as a single press, so held keys do not toggle
     * repeatedly. Without a player every key is consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.mediaPlayer == null) {
            return true;
        }
        int keyCode = event.getKeyCode();
        int repeatCount = event.getRepeatCount();
        boolean uniqueDown = repeatCount == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        // Headset hook, play/pause and space toggle playback on a single press. Every other key
        // takes the branches below.
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_SPACE) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (uniqueDown && !this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.start();
                    this.updatePlayPauseIcon();
                    this.show(3000);
                }

                return true;
            } else if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                // The volume keys pass through untouched and do not show the bar.
                if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) {
                    // Back and menu hide the bar and are consumed. Every other key shows the bar
                    // and is handled normally.
                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
                        this.show(3000);
                        return super.dispatchKeyEvent(event);
                    } else {
                        if (uniqueDown) {
                            this.hide();
                        }

                        return true;
                    }
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                // Stop and pause keys both only pause, then show the bar without a timeout.
                if (uniqueDown && this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.pause();
                    this.updatePlayPauseIcon();
                    this.show(0);
                }

                return true;
            }
        } else {
            if (uniqueDown) {
                this.togglePlayPause();
                this.show(this.mediaPlayer.isPlaying() ? 3000 : 0);
                if (this.pauseButton != null) {
                    this.pauseButton.requestFocus();
                }
            }

            return true;
        }
    }

    /**
     * controlInterface is used without a check here, so it must be set before a player is given
     * once the layout exists.
     */
    public void updateFullscreenIcon() {
        if (root != null && fullscreenButton != null && mediaPlayer != null) {
            fullscreenButton.setImageResource(controlInterface.isFullscreen()
                    ? R.drawable.ic_media_small : R.drawable.ic_media_full);
        }
    }

    private void notifyFullscreenRequest() {
        if (controlInterface != null) {
            controlInterface.onFullscreenRequested();
        }
    }

    protected int getLayoutId() {
        return R.layout.media_controller;
    }

    public View getPauseButton() {
        return pauseButton;
    }

    /**
     * Clears pending hide and refresh messages so none acts on a detached view.
     */
    protected void onDetachedFromWindow() {
        handler.removeMessages(2);
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    /**
     * root is set only by makeControllerView, so a view built from XML is wired here only if that
     * method has already run.
     */
    public void onFinishInflate() {
        if (root != null) {
            initControllers(root);
        }

    }

    /**
     * Any touch shows the bar for three seconds and is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        show(3000);
        return true;
    }

    /**
     * Returns false, so the trackball event is not consumed here.
     */
    public boolean onTrackballEvent(MotionEvent ev) {
        show(3000);
        return false;
    }

    /**
     * Replaces the children with a newly inflated layout. The bar joins the anchor only when show
     * runs.
     */
    public void setAnchorView(ViewGroup view) {
        anchor = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    public void setControlInterface(ControlInterface controlInterface) {
        this.controlInterface = controlInterface;
    }

    /**
     * disableUnsupportedButtons runs after enabling, so a player that cannot pause keeps its pause
     * button off.
     */
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }

        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        updatePlayPauseIcon();
        updateFullscreenIcon();
    }

    /**
     * Reports to the interface only on a real change, so repeated show or hide calls do not repeat
     * the callback.
     */
    private void setShowing(boolean show) {
        if (showing != show) {
            showing = show;
            if (controlInterface != null) {
                controlInterface.onVisibilityChanged(showing);
            }
        }
    }

    private static class ControllerHandler extends Handler {
        private final WeakReference<VideoControllerView> viewRef;

        ControllerHandler(VideoControllerView c) {
            viewRef = new WeakReference<>(c);
        }

        /**
         * Does nothing once the view is gone or has no player, which ends the refresh loop.
         */
        public void handleMessage(Message msg) {
            VideoControllerView view = viewRef.get();
            if (view == null || view.mediaPlayer == null) {
                return;
            }

            int pos;
            switch (msg.what) {
                case 1:
                    view.hide();
                    break;
                case 2:
                    pos = view.syncProgress();
                    if (!view.dragging && view.showing) {
                        msg = obtainMessage(2);
                        // Aims the next tick at the next whole second of playback: at position
                        // 12345 the delay is 655 ms, landing near 13000. The loop stops when
                        // dragging or hidden.
                        sendMessageDelayed(msg, 1000 - pos % 1000);
                    }
                    break;
                case 3:
                    pos = view.syncProgress();
                    msg = obtainMessage(2);
                    sendMessageDelayed(msg, 1000 - pos % 1000);
            }
        }
    }

    /**
     * Callbacks from the bar to its host. isFullscreen also chooses the fullscreen icon.
     */
    public interface ControlInterface {
        void onControllerShown();

        void onControllerHidden();

        void onVisibilityChanged(boolean visible);

        void onQualityClicked();

        void onPlayPauseToggled(boolean isPlaying);

        void onFullscreenRequested();

        boolean isFullscreen();
    }
}
