/*
 * Drives Floaty's floating-head overlay end to end under Robolectric: the test wires a Floaty as a
 * caller would, starts the head, then builds FloatHeadService from the intent that startFloatHead
 * sent. It checks that the service puts head and body in its container, shows the video title and
 * runs in the foreground with the given notification. It then checks that the collapse button
 * toggles the details and body, and that a configuration change removes and re-adds the overlay.
 * Last, stopping and destroying the service clears running and detaches the container from the
 * window manager.
 */
package com.symefen.vidavooforyoutubevideosplaytube.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.symefen.vidavooforyoutubevideosplaytube.AppTestBase;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.yplayer.PlayerBodyView;
import com.symefen.vidavooforyoutubevideosplaytube.yplayer.PlayerHeadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

/**
 * Nothing in the app starts Floaty, so the test sets its fields as a caller would.
 */
public class FloatyTest extends AppTestBase {

    @Test
    public void startFloatHeadShowsTheHeadCollapsesAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        YoutubeVideo video = new YoutubeVideo();
        video.setmVideoId("standin0001");
        video.setmTitle("Paper Lanterns - Harbor Lights (Official Video)");
        final StringBuilder heard = new StringBuilder();
        Floaty floaty = new Floaty();
        // Sets the static instance as well, so code that reaches Floaty through that field sees
        // the same object the test configures.
        Floaty.instance = floaty;
        floaty.context = app;
        floaty.head = new PlayerHeadView(app);
        floaty.body = new PlayerBodyView(app);
        // Records each callback in order in heard, so later asserts can check the exact sequence
        // of added, removed and added.
        floaty.listener = new FloatyListener() {
            public void onFloatyAdded(Floaty f) { heard.append("added "); }
            public void onFloatyRemoved(Floaty f) { heard.append("removed "); }
            public void onFloatyClosed(Floaty f) { heard.append("closed "); }
        };
        floaty.notificationId = 1600;
        floaty.notification = ServiceController.buildNotification(app, "Vidavoo", "Playing",
                R.drawable.player_play_button, PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        floaty.videos = new ArrayList<>();
        floaty.videos.add(video);

        // Robolectric only records the start request and does not run the service, so the next
        // lines build and start it by hand from that intent.
        floaty.startFloatHead();
        Intent intent = shadowOf(app).getNextStartedService();
        org.robolectric.android.controller.ServiceController<Floaty.FloatHeadService> controller =
                Robolectric.buildService(Floaty.FloatHeadService.class, intent).create().startCommand(0, 1);
        Floaty.FloatHeadService service = controller.get();
        idle();
        assertTrue(floaty.running);
        assertEquals("added ", heard.toString());
        assertSame(floaty.head, service.container.getChildAt(0));
        assertSame(floaty.body, service.container.getChildAt(1));
        assertEquals(video.getmTitle(), ((TextView) floaty.head.findViewById(R.id.itemTitle)).getText().toString());
        assertSame(floaty.notification, shadowOf(service).getLastForegroundNotification());

        View details = floaty.head.findViewById(R.id.body_container);
        // After one click the details are visible, and after a second they and the body are gone,
        // so the button toggles them.
        floaty.head.findViewById(R.id.button_collapse).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        floaty.head.findViewById(R.id.button_collapse).performClick();
        idle();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(View.GONE, floaty.body.getVisibility());
        // In this state the window flags are exactly not-focusable plus keep-screen-on, with no
        // other flag set.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, service.layoutParams.flags);

        // a rotation restarts the overlay: the listener hears it removed, then added
        Configuration turned = new Configuration();
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(turned);
        assertEquals("added removed added ", heard.toString());

        // stopFloatHead only leads to a stop request here; destroy then runs the service's
        // onDestroy as the system would, and running and the window views are checked after that.
        floaty.stopFloatHead();
        assertEquals(Floaty.FloatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(floaty.running);
        // Reads the views the shadow window manager still holds, to show the container was taken
        // off the window.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(service.container));
    }
}
