/*
 * Keeps the popup player's shared state in one lazily created singleton and runs the popup as a
 * nested foreground service that reads that state. A presenter first calls attach with an
 * application context, then setPlaylist, then startService; without attach, starting and stopping
 * do nothing because the context is null. When the service is created it posts a notification,
 * builds a floating overlay from a head view and a body view that the user can drag, applies the
 * stored playlist and seek position, and listens for screen changes and a local pause broadcast.
 * User actions from the head view come back through PopupActionListener, and closing hands control
 * to the attached presenter's stop.
 */
package com.symefen.vidavooforyoutubevideosplaytube.popup;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symefen.vidavooforyoutubevideosplaytube.AddToFavoriteActivity;
import com.symefen.vidavooforyoutubevideosplaytube.FullScreenActivity;
import com.symefen.vidavooforyoutubevideosplaytube.MainActivity;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.data.LibraryStore;
import com.symefen.vidavooforyoutubevideosplaytube.presenter.PlayerPresenter;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.yplayer.PlayerBodyView;
import com.symefen.vidavooforyoutubevideosplaytube.yplayer.PlayerHeadView;

import java.util.ArrayList;

/**
 * This singleton class manages the popup player service.
 */
public class ServiceController {

    /**
     * volatile makes sure a thread that reads a non-null instance also sees it fully constructed,
     * which the double-checked locking in getInstance depends on.
     */
    private static volatile ServiceController instance;

    /**
     * Set true in YoutubeService.onCreate and false in onDestroy, not in startService, so
     * isRunning stays false between the start request and the service actually being created.
     */
    private boolean running = false;
    /**
     * Written together by setPlaylist and read only in YoutubeService.onCreate, by refreshHead and
     * by the seekTo call, so a later setPlaylist has no effect on a popup that is already showing.
     */
    private ArrayList<YoutubeVideo> playlist = new ArrayList<>();
    private int playlistIndex = 0;
    private int seekPosition = 0;
    /**
     * Application context from attach; startService and stopService skip all work while it is
     * still null.
     */
    Context context;
    /**
     * The presenter that closePlayer asks to stop; attach replaces it, so the most recently
     * attached presenter is the one told to stop.
     */
    private PlayerPresenter presenter;

    /**
     * Creates the channel first, because on API 26+ a notification posted to a channel that does
     * not exist is not shown. The channel id string here must match the one in
     * createNotificationChannel.
     */
    public static Notification buildNotification(Context context, String contentTitle, String data, int icon, PendingIntent pendingIntent){
        createNotificationChannel( context);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context,"player-channel-id")
                .setContentTitle(contentTitle)
                .setContentText(data)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent);
        return notification.build();
    }

    /**
     * Returns the singleton instance of the popup player manager
     */
    public static ServiceController getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made while
        // holding the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ServiceController.class) {
                if (instance == null) {
                    instance = new ServiceController();
                }
            }
        }

        return instance;
    }


    /**
     * Runs before every build and every showNotification. Creating a channel again with an
     * existing id does not add a second channel, so repeated calls are harmless.
     */
    private static void createNotificationChannel(Context context) {
            // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager;
                CharSequence name = context.getString(R.string.channel_name);
                String description =context.getString(R.string.channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Must equal the id passed to both NotificationCompat.Builder calls in this class.
                String CHANNEL_ID = "player-channel-id";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
    }
    /**
     * Attaches the controller to a context and a presenter
     */
    public void attach(Context context, PlayerPresenter presenter) {
        // Overwrites any earlier attachment; FloatingPlayerPresenter calls this from its
        // constructor with its application context.
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Sets the playlist, the index and the seek position used by the popup player.
     */
    public void setPlaylist(ArrayList<YoutubeVideo> videos, int index, int position) {
        // Keeps the caller's list reference rather than a copy, so changes the caller makes to
        // that list before the service is created are what the head view receives.
        this.playlist = videos;
        this.playlistIndex = index;
        this.seekPosition = position;
    }

    /**
     * Starts the popup player service.
     */
    public void startService() {
        // On API 26+ a service started with startForegroundService must call startForeground soon
        // after. YoutubeService does this near the top of onCreate, before the slower view setup.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(context, YoutubeService.class);
                context.startForegroundService(intent);
            }
            else {
                Intent intent = new Intent(context, YoutubeService.class);
                context.startService(intent);
            }
        }
    }

    /**
     * Posts under id 1500, the same id the service passes to startForeground, so this replaces the
     * text and icon of the foreground notification instead of adding a second one.
     */
    public void showNotification(Context context, String title, String data, int icon, PendingIntent pendingIntent){
        NotificationManager m = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel( context);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context,"player-channel-id")
                .setContentTitle(title)
                .setContentText(data)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent);
        m.notify(1500, notification.build());
    }

    /**
     * Stopping the service leads to YoutubeService.onDestroy, which does the cleanup. Nothing
     * happens if attach was never called.
     */
    public void stopService() {
        if(context != null) {
            Intent intent = new Intent(context, YoutubeService.class);
            context.stopService(intent);
        }
    }

    /**
     * Received by pausedReceiver inside a running YoutubeService, which pauses the head view; if
     * no service is registered, nothing reacts. Exceptions are swallowed, so the audio-focus
     * callbacks in FloatingPlayerPresenter that call this never throw from here.
     */
    public void sendPausedBroadcast() {
        try {
            Intent intent = new Intent("com.symefen.vidavooforyoutubevideosplaytube.ACTION_PLAYER_PAUSED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }catch (Exception ignored){

        }
    }

    /**
     * Reports the running status of the service
     */
    public boolean isRunning() {
        // Reflects the service lifecycle flag described at the field, not whether a start was
        // requested.
        return running;
    }

    /**
     * Implements the service itself
     */
    public static class YoutubeService extends Service implements ScreenReceiver.ScreenStateListener, PopupActionListener {
        /**
         * layoutParams is shared with the drag listener created in onCreate, which changes its x
         * and y in place and then passes it back to windowManager.updateViewLayout.
         */
        public WindowManager windowManager;
        public WindowManager.LayoutParams layoutParams;
        public LinearLayout container;
        DisplayMetrics metrics;
        ScreenReceiver screenReceiver;
        LocalBroadcastManager broadcastManager;
        LibraryStore videoStore;
        BroadcastReceiver pausedReceiver;

        public int[] screenLocation = new int[2];
        // Offset between the touch position and the popup position
        float touchOffsetX = 0;
        float touchOffsetY = 0;
        // Whether or not the user launched full screen
        boolean fullScreenLaunched = false;
        // User interface
        PlayerHeadView headView = null;
        PlayerBodyView bodyView = null;
        // This is for remembering the x and y position of the head
        boolean restorePosition = false;
        /**
         * Read only when restorePosition is true: xPosition compared with half of widthHint picks
         * the left or right edge, and yRatio scales the screen height to get y.
         */
        public float yRatio = 0;
        public float widthHint = 0;
        public float xPosition = 0;

        /**
         * Kept so onScreenStateChanged can reuse its contentIntent when it posts updated
         * notifications.
         */
        Notification notification = null;

        /**
         * Passes this service as the action listener, together with the controller's stored
         * playlist and index; called once from onCreate.
         */
        private void refreshHead() {
            if (headView != null) {
                headView.setPlaylist(this, getInstance().playlist, getInstance().playlistIndex);
            }
        }

        /**
         * Sends the CLOSED broadcast, then calls the attached presenter's stop.
         * FloatingPlayerPresenter.stop abandons audio focus, unregisters its noisy-audio receiver,
         * stops this service and notifies its close listener. If no presenter is attached, only
         * the broadcast happens and the service keeps running.
         */
        private void closePlayer() {
            Intent intent = new Intent("com.symefen.vidavooforyoutubevideosplaytube.ACTION_PLAYER_CLOSED");
            broadcastManager.sendBroadcast(intent);
            if (getInstance().presenter != null) {
                getInstance().presenter.stop();
            }
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Set before any setup, so isRunning reports true even if a later step throws inside
            // the try block and is ignored.
            ServiceController.getInstance().running = true;

            // Notification will redirect to MainActivity
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = buildNotification(getApplicationContext(),getString(R.string.app_name),getString(R.string.app_running),R.drawable.player_play_button,pendingIntent);
            // Uses id 1500, the same id that showNotification later posts under, so those updates
            // replace this notification.
            startForeground(1500, notification);

            // Both views are built outside the try block, so an exception here is not caught and
            // ends onCreate.
            headView = new PlayerHeadView(getApplicationContext());
            bodyView = new PlayerBodyView(getApplicationContext());

            ImageButton close = headView.findViewById(R.id.button_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePlayer();
                }
            });

            // Any exception in this block is caught at its end, so once one step throws, every
            // later step is skipped with no error.
            try {
                // Add intent filters:
                // screen on/off and user present
                final IntentFilter filters = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filters.addAction(Intent.ACTION_SCREEN_OFF);
                // For screen states
                filters.addAction(Intent.ACTION_USER_PRESENT);

                // Opened here and closed in onDestroy. onQueue and onSave return early while it is
                // null, which is the case if this block threw before reaching this line.
                videoStore = new LibraryStore(getApplicationContext());
                videoStore.open();
                // Register the broadcast receiver
                screenReceiver = new ScreenReceiver();
                // The listener is set before registering, so the first screen broadcast already
                // has a target.
                screenReceiver.listener = this;
                try {
                    registerReceiver(screenReceiver, filters);
                } catch (Exception ignored) {
                }

                // Register local broadcast receiver for the player pause event
                broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                pausedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Repeats the filter's single action, so only the pause event reaches
                        // headView.pauseVideo.
                        if (!"com.symefen.vidavooforyoutubevideosplaytube.ACTION_PLAYER_PAUSED".equals(intent.getAction())) {
                            return;
                        }
                        try {
                            // Pause current video
                            if (headView != null) {
                                headView.pauseVideo();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                };
                IntentFilter localFilters = new IntentFilter();
                localFilters.addAction("com.symefen.vidavooforyoutubevideosplaytube.ACTION_PLAYER_PAUSED");
                try {
                    broadcastManager.registerReceiver(pausedReceiver, localFilters);
                } catch (Exception ignored) {

                }

                // Refresh the player with the current playlist data
                refreshHead();
                // Announce the start event
                Intent startIntent = new Intent("com.symefen.vidavooforyoutubevideosplaytube.ACTION_PLAYER_START");
                // Sent before the overlay window exists, so listeners get START even if adding the
                // window fails later.
                broadcastManager.sendBroadcast(startIntent);
                // Init the window manager (to show the popup)
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                // Remove the currently active container
                if (container != null) {
                    windowManager.removeView(container);
                }
                // Initialize the container
                container = new LinearLayout(getApplicationContext()) {
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        return super.dispatchKeyEvent(event);
                    }
                };
                container.setOrientation(LinearLayout.VERTICAL);
                // Metrics
                metrics = new DisplayMetrics();
                // The display size is read once, here. It drives both the default and the restored
                // placement, and onConfigurationChanged does not recompute it.
                windowManager.getDefaultDisplay().getMetrics(metrics);

                // Overlay windows use TYPE_PHONE below API 26 and TYPE_APPLICATION_OVERLAY from
                // API 26 on. FLAG_NOT_FOCUSABLE lets key input go to whatever is beneath,
                // FLAG_KEEP_SCREEN_ON holds the screen on while the popup shows, and WRAP_CONTENT
                // sizes the window to its content.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                } else {
                    layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                }

                // TOP|LEFT makes x and y offsets from the top-left corner, the same origin as the
                // raw touch coordinates used in the drag listener.
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

                // The flag is cleared so the stored position is applied once. Example: widthHint
                // 1080 and xPosition 300 gives 300 < 540, so x = 0 (left edge); yRatio 0.25 on a
                // 2000-pixel-tall screen gives y = 500.
                if (restorePosition) {
                    restorePosition = false;
                    // Left or right depending on the previous x
                    if (this.xPosition < widthHint / 2) {
                        // Left side
                        layoutParams.x = 0;
                    } else {
                        // Right side
                        layoutParams.x = metrics.widthPixels;
                    }
                    layoutParams.y = (int) ((float) metrics.heightPixels * yRatio);
                } else {
                    // The default requests the top of the screen, with x set to the full screen
                    // width to place the popup at the right.
                    layoutParams.x = metrics.widthPixels;
                    layoutParams.y = 0;
                }
                // Only the head shows at first; the body is still added to the container below but
                // stays hidden.
                bodyView.setVisibility(View.GONE);
                headView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // ACTION_DOWN records the grab offset and hides the controls, and
                        // ACTION_MOVE moves the whole window. Every event returns true, so this
                        // listener consumes the gesture.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchOffsetX = event.getRawX() - layoutParams.x;
                                touchOffsetY = event.getRawY() - layoutParams.y;
                                // Hide the player controls
                                headView.hide();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Math.round turns the float result into the int pixel position
                                // the layout params need.
                                layoutParams.x = Math.round(event.getRawX() - touchOffsetX);
                                layoutParams.y = Math.round(event.getRawY() - touchOffsetY);
                                windowManager.updateViewLayout(container, layoutParams);
                                break;
                        }
                        return true;
                    }
                });

                // The window is added while still empty; the head and body are appended afterwards
                // and show through normal layout.
                windowManager.addView(container, layoutParams);
                // Detach the body view from any previous parent
                if (bodyView.getParent() != null) {
                    ((ViewGroup) bodyView.getParent()).removeView(bodyView);
                }

                container.setFocusable(true);
                // The head wraps its content and aligns top-right; the body fills the remaining
                // width and height under it.
                LinearLayout.LayoutParams headLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                headLp.gravity = Gravity.TOP | Gravity.RIGHT;
                bodyLp.gravity = Gravity.TOP;
                // Append the head and body views
                container.addView(headView, headLp);
                container.addView(bodyView, bodyLp);
                // Applies the seek position from setPlaylist only after the views are attached;
                // later setPlaylist calls do not reach a running service.
                headView.seekTo(getInstance().seekPosition);
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Each cleanup step below has its own try, so one failure does not skip the rest.
            getInstance().running = false;
            try {
                broadcastManager.unregisterReceiver(pausedReceiver);
            } catch (Exception ignored) {

            }

            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception ignored) {

            }
            try {
                if (videoStore != null) {
                    videoStore.close();
                }
            } catch (Exception ignored) {

            }

            if (container != null) {
                try {
                    // The head view is reset before its views are removed and the window is taken
                    // off screen.
                    headView.reset();
                } catch (Exception ignored) {

                }
                container.removeAllViews();
                try {
                    windowManager.removeView(container);
                }catch (Exception ignored){
                }
            }

            Intent intent = new Intent("com.symefen.vidavooforyoutubevideosplaytube.ACTION_PLAYER_STOP");
            broadcastManager.sendBroadcast(intent);

            // true also removes the foreground notification.
            stopForeground(true);
        }

        /**
         * Configuration changes such as rotation are ignored, so the popup keeps its current
         * position and stored screen metrics.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            // The service is only started, never bound.
            return null;
        }

        @Override
        public void onRebind(Intent intent) {
            super.onRebind(intent);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // START_STICKY lets the system recreate the service after killing it. If the process
            // itself was restarted, the singleton is new, so onCreate sees an empty playlist and
            // no attached presenter.
            return START_STICKY;
        }



        @Override
        public void onShare(YoutubeVideo video) {
            try {
                // The player is collapsed before the share chooser opens.
                if (headView != null) {
                    headView.setExpanded(false);
                }
                final String url = "http://www.youtube.com/watch?v=" + video.getmVideoId();
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, video.getmTitle());
                intent.putExtra(Intent.EXTRA_TEXT, url);
                Intent chooser = Intent.createChooser(intent, getString(R.string.share_text));
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);
            } catch (Exception ignored) {
                // Ignore
            }
        }

        @Override
        public void onOpenLink(String url) {
            // Null or empty links are ignored before any view changes.
            if (AppUtils.isNullOrEmpty(url)) {
                return;
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            if (headView != null) {
                headView.setExpanded(false);
            }
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Intent chooser = Intent.createChooser(browse, getString(R.string.view_on_internet));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        }

        @Override
        public void setExpanded(boolean expanded) {

        }

        /**
         * Screen on and unlocked: posts the head text for that state. Screen off: posts the head
         * text for the off state, then closes the player. Screen on while still locked: does
         * nothing. Both posts reuse the original notification's tap target.
         */
        @Override
        public void onScreenStateChanged(boolean screenOn) {
            try {
                // Update the player notification depending on the lock and screen state
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // True while the keyguard is showing, so waking the screen on the lock screen does
                // not count as unlocked.
                boolean locked = km.inKeyguardRestrictedInputMode();
                if (!locked && screenOn){
                    // Device is unlocked after screen wakes up
                    String place = headView.getHeadText(true);
                    getInstance().showNotification(getApplicationContext(), getString(R.string.app_name),place,headView.iconResource ,  notification.contentIntent);
                }
                else if (!screenOn) {
                    // The screen turned off
                    String place = headView.getHeadText(false);
                    getInstance().showNotification(getApplicationContext(), getString(R.string.app_name),place,headView.iconResource ,  notification.contentIntent);

                    // Close the player
                    closePlayer();
                }
            } catch (Exception ignored) {
                // Ignore
            }
        }

        @Override
        public void onQueue(YoutubeVideo video) {
            try {
                if (videoStore == null) {
                    return;
                }
                if (video == null) {
                    // Video doesn't exist
                    return;
                }
                // Removes the video's id under 10000 first, then adds it again under the same
                // value; onSave, by contrast, adds under 10002 without removing first.
                videoStore.removeVideo(video.getmVideoId(), 10000);
                videoStore.addVideo(video, 10000L);
            } catch (Exception ignored) {
                // Make sure it doesn't crash here
            }
        }

        @Override
        public void onVideosSet(ArrayList<YoutubeVideo> page, int index) {

        }

        @Override
        public void onSave(YoutubeVideo video) {

            try {
                if (videoStore == null) {
                    return;
                }
                if (video == null) {
                    // Video doesn't exist
                    return;
                }
                // Adds under 10002 with no prior removal; failures are swallowed, like in onQueue.
                videoStore.addVideo(video, 10002L);
            } catch (Exception ignored) {
                // Make sure it doesn't crash here
            }
        }

        @Override
        public void onVideoSkipped(ArrayList<YoutubeVideo> page, int index) {

        }

        @Override
        public void onPlaylistLoad(ArrayList<YoutubeVideo> videos, int index) {
            // Updates only the head view; the controller's stored playlist and index are left
            // unchanged.
            if (headView != null) {
                headView.setVideos(videos, index);
            }
        }

        @Override
        public void onVideoPaused(ArrayList<YoutubeVideo> page, int index) {
        }

        @Override
        public void onOpenFullScreen(ArrayList<YoutubeVideo> videos, int index) {
            // Passes the list, the index and the head view's current seek position, so the
            // full-screen activity can carry on from the same point, then closes the popup.
            // Nothing happens if headView is null.
            try {
                if (headView != null) {
                    fullScreenLaunched = true;
                    Intent popup = new Intent().setClass(YoutubeService.this, FullScreenActivity.class);
                    popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    popup.putExtra("video_extra", videos);
                    popup.putExtra("video_index_extra", index);
                    popup.putExtra("video_seekto_extra", headView.getCurrentSeekPosition());
                    startActivity(popup);
                    closePlayer();

                }
            } catch (Exception ignored) {
                // Ignore
            }
        }

        @Override
        public void onAddToFavorite(ArrayList<YoutubeVideo> videos, int index) {
            // An index out of range for videos, or a null headView, throws here and is swallowed,
            // so no activity opens.
            try {
                headView.setExpanded(false);
                Intent popup = new Intent().setClass(YoutubeService.this, AddToFavoriteActivity.class);
                popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                popup.putExtra("video_extra", videos.get(index));
                startActivity(popup);
            } catch (Exception ignored) {
                // Ignore
            }
        }
    }
}
