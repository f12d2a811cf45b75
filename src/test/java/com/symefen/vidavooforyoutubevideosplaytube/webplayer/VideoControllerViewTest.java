/*
 * Tests VideoControllerView against a fake MediaPlayerControl and ControlInterface that log their
 * calls into calls, so each test can assert the exact order of callbacks. The player reports 65 s
 * played of 200 s with 40 percent buffered, and shown attaches a controller to MainActivity's
 * container and shows it with timeout 0. One test checks the times, the bar values and that each
 * button reaches the player and control. The other checks that a key seek scales to the duration,
 * that hide leaves a paused controller in place, and that a drag holds off the timed hide.
 */
package com.symefen.vidavooforyoutubevideosplaytube.webplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symefen.vidavooforyoutubevideosplaytube.AppTestBase;
import com.symefen.vidavooforyoutubevideosplaytube.R;

import org.junit.Test;

import java.time.Duration;

/**
 * Nothing in the app builds the controller; it is anchored in MainActivity's screen
 * with a MediaPlayerControl of the test.
 */
public class VideoControllerViewTest extends AppTestBase {
    /**
     * Log of player and control calls, each entry followed by a space and read back whole by the
     * asserts.
     */
    final StringBuilder calls = new StringBuilder();
    boolean playing = true;
    /**
     * Current position in milliseconds; seekTo writes it, so a test can read where a seek landed.
     */
    int position = 65000;

    final MediaController.MediaPlayerControl player = new MediaController.MediaPlayerControl() {
        public void start() { playing = true; calls.append("start "); }
        public void pause() { playing = false; calls.append("pause "); }
        public int getDuration() { return 200000; }
        public int getCurrentPosition() { return position; }
        public void seekTo(int pos) { position = pos; calls.append("seek ").append(pos).append(' '); }
        public boolean isPlaying() { return playing; }
        public int getBufferPercentage() { return 40; }
        public boolean canPause() { return true; }
        public boolean canSeekBackward() { return true; }
        public boolean canSeekForward() { return true; }
        public int getAudioSessionId() { return 0; }
    };

    final VideoControllerView.ControlInterface control = new VideoControllerView.ControlInterface() {
        public void onControllerShown() { calls.append("shown "); }
        public void onControllerHidden() { calls.append("hidden "); }
        public void onVisibilityChanged(boolean visible) { }
        public void onQualityClicked() { calls.append("quality "); }
        public void onPlayPauseToggled(boolean isPlaying) { calls.append("toggled ").append(isPlaying).append(' '); }
        public void onFullscreenRequested() { calls.append("fullscreen "); }
        public boolean isFullscreen() { return false; }
    };

    private VideoControllerView shown(FrameLayout anchor) {
        VideoControllerView controller = new VideoControllerView(activity);
        controller.setAnchorView(anchor);
        controller.setControlInterface(control);
        controller.setMediaPlayer(player);
        controller.show(0);
        idle();
        return controller;
    }

    /**
     * Starts MainActivity through AppTestBase and uses its container as the anchor, so the
     * controller shows up as that layout's last child.
     */
    private FrameLayout anchor() {
        startMain();
        return activity.findViewById(R.id.container);
    }

    @Test
    public void controllerShowsProgressAndTimesAndItsButtonsReachTheControl() {
        FrameLayout anchor = anchor();
        VideoControllerView controller = shown(anchor);
        assertSame(controller, anchor.getChildAt(anchor.getChildCount() - 1));
        // Times read as mm:ss: 65000 ms gives 01:05 and 200000 ms gives 03:20.
        assertEquals("01:05", ((TextView) controller.findViewById(R.id.time_current)).getText().toString());
        assertEquals("03:20", ((TextView) controller.findViewById(R.id.time)).getText().toString());
        SeekBar bar = controller.findViewById(R.id.mediacontroller_progress);
        // The bar runs from 0 to 1000: 65000 * 1000 / 200000 = 325, and the 40 percent buffer
        // gives 400 as the secondary progress.
        assertEquals(325, bar.getProgress());
        assertEquals(400, bar.getSecondaryProgress());

        controller.findViewById(R.id.pause).performClick();
        controller.findViewById(R.id.pause).performClick();
        controller.findViewById(R.id.fullscreen).performClick();
        controller.findViewById(R.id.quality).performClick();
        // Each pause-button click first tells the control the playing state from before the click,
        // then calls the player: true then pause, false then start.
        assertEquals("shown toggled true pause toggled false start fullscreen quality ", calls.toString());
    }

    @Test
    public void seekingScalesToTheDurationAndOnlyAPlayingBarHides() {
        FrameLayout anchor = anchor();
        VideoControllerView controller = shown(anchor);
        SeekBar bar = controller.findViewById(R.id.mediacontroller_progress);
        // A right key moves the 0 to 1000 bar by its key step of 50, from 325 to 375, which the
        // controller turns into 375 * 200000 / 1000 = 75000 ms.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(75000, position);
        assertEquals("01:15", ((TextView) controller.findViewById(R.id.time_current)).getText().toString());

        // With the player paused, hide leaves the controller attached; once it plays, the second
        // hide detaches it, and the control hears hidden only once.
        playing = false;
        controller.hide();
        assertSame(anchor, controller.getParent());
        playing = true;
        controller.hide();
        assertEquals(null, controller.getParent());
        assertEquals("shown seek 75000 hidden ", calls.toString());

        // a drag keeps the bar up past its timeout; let go, it hides three seconds later
        controller.show(3000);
        // Takes the bar's listener from its Robolectric shadow, so the test can start and stop a
        // drag without touch events.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Four seconds is past the 3000 ms timeout, yet the controller stays attached while the
        // drag is on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(anchor, controller.getParent());
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, controller.getParent());
    }
}
