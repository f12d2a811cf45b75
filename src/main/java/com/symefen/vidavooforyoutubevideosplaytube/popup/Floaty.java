/*
 * Runs a floating player overlay. A Floaty object, reachable through the static instance, carries
 * the head and body views, the playlist, the notification and the saved position. FloatHeadService
 * is started and stopped through startFloatHead and stopFloatHead, and reads that shared state to
 * build its overlay window. On create the service registers a screen receiver that calls back into
 * the Floaty to refresh the notification, opens the library store, hands the playlist to the views
 * and broadcasts a start action. It then adds a container holding head above body to the window
 * manager. PopupActionListener callbacks from the views route sharing, links, queueing, saving,
 * full screen and favorites to activities or the store, and on rotation the service records the
 * head's position and restarts itself.
 */
package com.symefen.vidavooforyoutubevideosplaytube.popup;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symefen.vidavooforyoutubevideosplaytube.AddToFavoriteActivity;
import com.symefen.vidavooforyoutubevideosplaytube.FullScreenActivity;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.data.LibraryStore;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.yplayer.PlayerBodyView;
import com.symefen.vidavooforyoutubevideosplaytube.yplayer.PlayerHeadView;

import java.util.ArrayList;

/**
 * Holds the state the service reads through instance: views, playlist, notification, saved
 * position and the listener told when the overlay is added or removed.
 */
public class Floaty implements ScreenReceiver.ScreenStateListener {
    /**
     * Must be set, with context, head, body, listener and notification, before startFloatHead. If
     * it is null, the service's onCreate fails at its first step and builds no overlay.
     */
    public static Floaty instance;
    public FloatyListener listener;
    public Context context;
    public Head head;
    public Body body;
    public Notification notification;
    /**
     * Shared by startForeground and showNotification, so each screen-state notification replaces
     * the foreground one.
     */
    public int notificationId;
    public ArrayList<YoutubeVideo> videos;
    public int videoIndex;
    /**
     * Saved by onConfigurationChanged and used once by the next onCreate. positionX is in pixels
     * and is compared with half of screenWidth; positionY is a fraction of the screen height.
     */
    public float screenWidth;
    public boolean restorePosition;
    public float positionX, positionY;
    /**
     * True from the service's onCreate until its onDestroy.
     */
    public boolean running; 

    /**
     * Notification channels exist only from API 26, so older versions skip this. It runs before
     * every notification so the channel id used by the builder exists.
     */
    private static void createChannel(Context context){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            NotificationChannel mChannel = new NotificationChannel("player-channel-id", name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Reads the body of the static instance, not this object's field.
     */
    public View getBody() {
        return instance.body;
    }

    /**
     * The manager comes from this.context, while the channel and builder use the argument. Posting
     * under notificationId replaces any notification with that id.
     */
    public void showNotification(Context context, String title, String content, int iconId, PendingIntent pendingIntent){
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Floaty.createChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "player-channel-id");
        builder
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(iconId)
                .setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onScreenStateChanged(boolean state) {
        // State true with the keyguard unlocked passes getHeadText(true), and state false passes
        // getHeadText(false). State true while locked leaves the notification as it is. Any
        // exception, such as one from a null notification, is swallowed.
        try {
            KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            if(!keyguardManager.inKeyguardRestrictedInputMode() && state)
                instance.showNotification(
                        context,
                        context.getString(R.string.app_name),
                        head.getHeadText(true),
                        head.iconResource,
                        notification.contentIntent
                );
            else if(!state)
                instance.showNotification(
                        context,
                        context.getString(R.string.app_name),
                        head.getHeadText(false),
                        head.iconResource,
                        notification.contentIntent
                );
        }
        catch (Exception ignored){

        }
    }

    /**
     * onCreate runs only when the service is not yet running, while onStartCommand runs on every
     * call.
     */
    public void startFloatHead(){
        Intent intent = new Intent(context, FloatHeadService.class);
        context.startService(intent);
    }
    public void stopFloatHead(){
        Intent intent = new Intent(context, FloatHeadService.class);
        context.stopService(intent);
    }

    /**
     * Keeps only window, receiver and store state of its own; playlist, views and notification
     * come from the static instance.
     */
    public static class FloatHeadService extends Service implements PopupActionListener {
        public WindowManager windowManager;
        public WindowManager.LayoutParams layoutParams;
        ScreenReceiver screenReceiver;
        DisplayMetrics metrics;
        LocalBroadcastManager broadcastManager;
        LibraryStore videoStore;

        public LinearLayout container;
        /**
         * Window coordinates restored when the body collapses, with y placed 36 pixels above
         * location[1].
         */
        public int[] location = new int[2];

        /**
         * Distance from the finger to the window origin, taken at ACTION_DOWN, so dragging keeps
         * the grab point under the finger.
         */
        float touchOffsetX = 0, touchOffsetY = 0;
        /**
         * Once set by onOpenFullScreen, it makes onConfigurationChanged return early for the rest
         * of this service's life.
         */
        boolean launchingFullScreen = false;

        /**
         * Hands the shared playlist to the head when it is a PlayerHeadView, and to the body
         * through playVideos. Nothing happens while instance is null.
         */
        private void syncPlayer(){
            if(instance != null) {
                if (instance.head instanceof PlayerHeadView)
                    ((PlayerHeadView) instance.head).setPlaylist(this, instance.videos, instance.videoIndex);
                playVideos(instance.videos, instance.videoIndex);
            }
        }

        private void expandHead(){

        }
        /*
        PopupActionListener methods
         */
        @Override
        public void onShare(YoutubeVideo video) {
            if(instance != null && instance.head != null)
                instance.head.setExpanded(false);
            String url = "http://www.youtube.com/watch?v="+video.getmVideoId();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, video.getmTitle());
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_text));
            // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        }

        @Override
        public void onOpenLink(String link) {
            if(!AppUtils.isNullOrEmpty(link)) {
                if (!link.startsWith("http://") && !link.startsWith("https://")) link = "http://" + link;
                if(instance != null && instance.head != null)
                    instance.head.setExpanded(false);
                Intent intent = Intent.createChooser(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(link)),
                        getString(R.string.view_on_internet)
                );
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        /**
         * Only a PlayerBodyView body receives the list; other bodies ignore it.
         */
        public void playVideos(ArrayList<YoutubeVideo> videos, int index) {
            if(instance != null && instance.body instanceof PlayerBodyView)
                ((PlayerBodyView)instance.body).setPlaylist(this, videos, index);
        }

        @Override
        public void setExpanded(boolean expand) {
            // Collapsing hides the body, moves the window back to location, shrinks it to wrap
            // content, and makes it unfocusable and transparent. Both branches then push
            // layoutParams, so onCreate must already have built container and layoutParams.
            if(instance != null) {
                if (expand)
                    expandHead();
                else {
                    instance.body.setVisibility(View.GONE);
                    layoutParams.x = location[0];
                    layoutParams.y = location[1] - 36;
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    container.setBackgroundColor(Color.argb(0, 0, 0, 0));
                }
                windowManager.updateViewLayout(container, layoutParams);
            }
        }

        @Override
        public void onQueue(YoutubeVideo video) {
            if(videoStore != null && video != null) {
                // Removing first keeps one entry for the video id under 10000 when a video is
                // queued again.
                videoStore.removeVideo(video.getmVideoId(), 10000);
                videoStore.addVideo(video, 10000L);
            }
        }

        @Override
        public void onVideosSet(ArrayList<YoutubeVideo> videos, int index) {
            playVideos(videos, index);
        }

        @Override
        public void onSave(YoutubeVideo video) {
            if(videoStore != null && video != null){
                // Unlike onQueue, nothing is removed before adding.
                videoStore.addVideo(video, 10002L);
            }
        }

        @Override
        public void onVideoSkipped(ArrayList<YoutubeVideo> videos, int index) {
            playVideos(videos, index);
        }

        @Override
        public void onPlaylistLoad(ArrayList<YoutubeVideo> videos, int index) {
            // Forwards a loaded playlist and its index to the head.
            if(instance != null &&  instance.head != null)
                instance.head.setVideos(videos, index);
        }

        @Override
        public void onVideoPaused(ArrayList<YoutubeVideo> videos, int index) {

        }

        @Override
        public void onOpenFullScreen(ArrayList<YoutubeVideo> videos, int index) {
            // The head must be a PlayerHeadView to supply the seek position; a failed cast or a
            // null instance silently skips everything.
            try {
                PlayerHeadView controlView = (PlayerHeadView) instance.head;
                // Set before the activity starts, so a rotation before the service stops does not
                // rebuild the overlay.
                launchingFullScreen = true;
                Intent intent = (new Intent())
                        .setClass(this, FullScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("video_extra", videos);
                intent.putExtra("video_index_extra", index);
                intent.putExtra("video_seekto_extra", controlView.getCurrentSeekPosition());
                startActivity(intent);
                // Stopping the service runs onDestroy, which removes the overlay window and
                // broadcasts the stop action.
                stopService(new Intent(this, FloatHeadService.class));
            }
            catch (Exception ignored){
            }
        }

        @Override
        public void onAddToFavorite(ArrayList<YoutubeVideo> videos, int index) {
            // The head collapses before videos.get(index) runs. An index out of range is therefore
            // printed after collapsing, and no activity starts.
            try {
                instance.head.setExpanded(false);
                Intent intent = (new Intent())
                        .setClass(this, AddToFavoriteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("video_extra", videos.get(index));
                startActivity(intent);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            // Started-only service; binding returns no interface.
            return null;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Only landscape and portrait changes trigger a rebuild.
            if (
                    instance != null &&
                    (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            ) {
                if(launchingFullScreen) return;
                int[] containerLocation = new int[2];
                container.getLocationOnScreen(containerLocation);
                // metrics was filled before the rotation, so screenWidth holds the old width,
                // which onCreate later uses to choose the nearer edge.
                instance.screenWidth = metrics.widthPixels;
                instance.restorePosition = true;
                // With the body open the saved location is used, otherwise the container's real
                // screen position. y becomes a fraction: 540 on a 1920-pixel height stores
                // 0.28125, which onCreate turns into 303 on a 1080-pixel height.
                if(instance.getBody().getVisibility() == View.VISIBLE){
                    instance.positionX = location[0];
                    instance.positionY = (float) location[1]/metrics.heightPixels;
                }
                else{
                    instance.positionX = containerLocation[0];
                    instance.positionY = (float) containerLocation[1]/metrics.heightPixels;
                }
                // The listener hears onFloatyRemoved before the restart and onFloatyAdded after
                // it, in that order.
                instance.listener.onFloatyRemoved(instance);
                // Stopping then starting yields a fresh service whose onCreate rebuilds the window
                // from the saved position.
                instance.stopFloatHead();
                instance.startFloatHead();
                instance.listener.onFloatyAdded(instance);
            }
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // All setup shares one try, so a failure at any step, such as a null instance, leaves
            // the later steps undone and reports no error.
            try {
                instance.running = true;
                IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);

                videoStore = new LibraryStore(getApplicationContext());
                videoStore.open();

                screenReceiver = new ScreenReceiver();
                // Screen events go to the Floaty, which refreshes the notification.
                screenReceiver.listener = instance;
                try {
                    registerReceiver(screenReceiver, screenStateFilter);
                } catch (Exception ignored) {
                }

                broadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
                // The playlist reaches the views before the start action is broadcast.
                syncPlayer();
                Intent intent = new Intent("com.symefen.vidavooforyoutubevideosplaytube.ACTION_PLAYER_START");
                broadcastManager.sendBroadcast(intent);

                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                if(container != null)
                    windowManager.removeView(container);

                container = new LinearLayout(getApplicationContext()){
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        // Back or Home collapses the overlay the same way as setExpanded(false)
                        // and consumes the key. The container gets keys only while its window is
                        // focusable.
                        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME){
                            instance.body.setVisibility(View.GONE);
                            layoutParams.x = location[0];
                            layoutParams.y = location[1]-36;
                            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            container.setBackgroundColor(Color.argb(0, 0, 0, 0));
                            windowManager.updateViewLayout(container, layoutParams);
                            return true;
                        }
                        return super.dispatchKeyEvent(event);
                    }
                };

                container.setOrientation(LinearLayout.VERTICAL);

                metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);

                // TYPE_APPLICATION_OVERLAY is required for overlays from API 26; older versions
                // use TYPE_PHONE.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT
                    );
                else
                    layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT
                    );

                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

                // With screenWidth 1080 and positionX 700, 700 is not below 540, so x goes to the
                // new width and the head snaps right. The flag is cleared so only one start
                // restores the position.
                if(instance.restorePosition){
                    instance.restorePosition = false;
                    // snap to the nearer screen edge
                    layoutParams.x = instance.positionX < ((float)instance.screenWidth/2) ? 0 : metrics.widthPixels;
                    layoutParams.y = (int) (instance.positionY*metrics.heightPixels);
                }
                else{
                    // Without a saved position the window starts at the top, with x at the full
                    // screen width.
                    layoutParams.x = metrics.widthPixels;
                    layoutParams.y = 0;
                }
                instance.body.setVisibility(View.GONE);

                // Returning true for every event means the head's own touch handling never sees
                // them. A finger down at raw x 500 on a window at x 400 stores offset 100, and
                // moving the finger to 650 places the window at 550.
                instance.head.setOnTouchListener(new View.OnTouchListener(){

                    @Override
                    public boolean onTouch(View root, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                touchOffsetX = motionEvent.getRawX() - layoutParams.x;
                                touchOffsetY = motionEvent.getRawY() - layoutParams.y;
                                instance.head.hide();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                layoutParams.x = Math.round(motionEvent.getRawX() - touchOffsetX);
                                layoutParams.y = Math.round(motionEvent.getRawY() - touchOffsetY);
                                windowManager.updateViewLayout(container, layoutParams);
                                break;
                        }
                        return true;
                    }
                });

                windowManager.addView(container, layoutParams);

                // A body still attached to an earlier container must be detached first, since a
                // view can have only one parent.
                if(instance.body.getParent() != null)
                    ((ViewGroup) instance.body.getParent()).removeView(instance.body);

                container.setFocusable(true);

                LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                headLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                bodyLayoutParams.gravity = Gravity.TOP;

                // The head goes in first, so the vertical container puts it above the body,
                // aligned right.
                container.addView(instance.head, headLayoutParams);
                container.addView(instance.body, bodyLayoutParams);

                // The listener hears onFloatyAdded only when setup succeeds.
                instance.listener.onFloatyAdded(instance);
            }
            catch (Exception ignored){
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if(instance != null) instance.running = false;
            try {
                // Unregistering throws if registration failed in onCreate; that exception is
                // ignored.
                this.unregisterReceiver(screenReceiver);
            } catch (Exception ignored) {
            }
            if(videoStore != null) videoStore.close();
            if(container != null) {
                try {
                    // The head is reset and the views removed before the window goes, so the same
                    // head and body can join the next container.
                    instance.head.reset();
                } catch (Exception ignored) {
                }
                container.removeAllViews();
                windowManager.removeView(container);
            }

            Intent intent = new Intent("com.symefen.vidavooforyoutubevideosplaytube.ACTION_PLAYER_STOP");
            broadcastManager.sendBroadcast(intent);

            // Drops foreground status and removes its notification.
            stopForeground(true);
        }

        @Override
        public void onRebind(Intent intent) {
            super.onRebind(intent);

        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Refreshes metrics and puts the service in the foreground with the shared
            // notification and id. START_STICKY asks the system to recreate the service if its
            // process is killed.
            if(instance != null) {
                Log.d("Floaty", "onStartCommand");
                this.metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);
                startForeground(instance.notificationId, instance.notification);
            }
            return START_STICKY;
        }
    }

}
