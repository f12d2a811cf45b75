/*
 * Plays an internet radio station in the background. RadioStream keeps the chosen station in a
 * static instance and starts or stops StreamService through intents. The service reads that
 * station in onCreate and creates a MediaPlayer. It resolves .pls, .ram or .wax URLs through
 * PlaylistFetcher first, then prepares the stream asynchronously. Once prepared, the player starts
 * and the notification is rebuilt, while onStartCommand handles the notification's buttons and
 * keeps the service in the foreground. The instance must be set before the service starts and stay
 * set while it runs.
 */
package com.symefen.vidavooforyoutubevideosplaytube.radioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.symefen.vidavooforyoutubevideosplaytube.MainActivity;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.models.Station;

import java.io.IOException;

public class RadioStream {
    /**
     * Shared with StreamService, which reads the station from it in onCreate, in its callbacks and
     * when building the notification.
     */
    public static RadioStream instance;
    /**
     * The same id serves startForeground and the later notify from onPrepared, so the second
     * notification replaces the first.
     */
    public final int notificationId = 5315;
    public Station station;
    Context context;

    public RadioStream(Context context,Station station) {
        this.station=station;
        this.context=context;
    }

    /**
     * clearInstance runs first, so the null check always passes. Each call builds a new
     * RadioStream for the given station and replaces the previous one.
     */
    public synchronized static RadioStream getInstance(Context context,Station station) {
        clearInstance();
        if (instance == null) {
            instance = new RadioStream(context,station);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * If the service is already running, only onStartCommand runs and onCreate does not, so the
     * station is read again only by a newly created service.
     */
    public void startPlayback() {
        Intent intent = new Intent(context,StreamService.class);
        context.startService(intent);
    }


    public void stopPlayback() {
        Intent intent = new Intent(context, StreamService.class);
        context.stopService(intent);
    }

    public static class StreamService extends Service {
        /**
         * False until the player reports prepared. It decides whether the notification shows the
         * spinner or the play/pause button, and whether play/pause may start the player.
         */
        boolean prepared = false;
        String currentUrl;
        MediaPlayer player;
        RemoteViews notificationView;



        private final String plsExtension = ".pls";
        private final String ramExtension = ".ram";
        private final String waxExtension = ".wax";

        /**
         * The fetcher runs on the thread pool, and onPostExecute passes whatever link it returned
         * to playUrl on the main thread.
         */
        private void fetchAndPlay(String url) {
            PlaylistFetcher playlistFetcher = new PlaylistFetcher(url) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    playUrl(result);
                }
            };

            playlistFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * setDataSource is valid only on a fresh player, which holds here because each service
         * creates its own. A failure is logged, then shown and the stream stopped, as a player
         * error is.
         */
        private void playUrl(String url) {
            try {
                currentUrl = url;
                player.setDataSource(url);
                player.prepareAsync();
                // Success returns here. The outcome of prepareAsync arrives later through the
                // prepared or error listener set in onCreate.
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                Log.e("StreamService", "SecurityException");
            } catch (IllegalStateException e) {
                Log.e("StreamService", "IllegalStateException");
            } catch (IOException e) {
                Log.e("StreamService", "IOException");
            } catch (Exception e) {
                Log.e("StreamService", "Exception");
            }
            Toast.makeText(this, getString(R.string.radio_error), Toast.LENGTH_LONG).show();
            instance.stopPlayback();
        }


        /**
         * MediaPlayer.isPlaying throws IllegalStateException in an invalid state. That case, like
         * a null player after onDestroy, reads as not playing.
         */
        boolean isPlaying() {
            try {
                return player != null && player.isPlaying();
            } catch (IllegalStateException ignored) {
                return false;
            }
        }

        public boolean isPlaylistUrl(String url) {
            return (url.contains(plsExtension) || url.contains(ramExtension) || url.contains(waxExtension));
        }

        /**
         * The RemoteViews is created once and refilled from current state on every call. Calls
         * from onStartCommand and onPrepared therefore both show the latest play state and
         * preparation.
         */
        public Notification buildNotification() {
            if (notificationView == null) {
                notificationView = new RemoteViews(this.getPackageName(), R.layout.notification);
            }

            Intent cancelIntent = new Intent(this, StreamService.class).setAction("com.symefen.vidavooforyoutubevideosplaytube.radioplayer.INTENT_CANCEL");
            Intent playPauseIntent = new Intent(this, StreamService.class).setAction("com.symefen.vidavooforyoutubevideosplaytube.radioplayer.INTENT_PLAYPAUSE");
            Intent intent = new Intent(this, MainActivity.class);


            // Each PendingIntent has its own request code. FLAG_UPDATE_CURRENT keeps an existing
            // matching one and replaces its extras.
            PendingIntent pendingPlayPauseIntent = PendingIntent.getService(getApplicationContext(), 33, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingContentIntent= PendingIntent.getActivity(getApplicationContext(), 34, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingCancelIntent = PendingIntent.getService(getApplicationContext(), 35, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationView.setTextViewText(R.id.line1TextView, RadioStream.instance.station.getName());
            notificationView.setTextViewText(R.id.line2TextView, RadioStream.instance.station.getGenre());
            notificationView.setImageViewResource(R.id.playPauseButton, isPlaying() ? R.drawable.player_pause_button_selector : R.drawable.player_play_button_selector);

            // Until preparation ends, the button is hidden behind a spinner, so the user cannot
            // toggle a player that is not ready.
            if (prepared) {
                notificationView.setViewVisibility(R.id.progress_bar, View.GONE);
                notificationView.setViewVisibility(R.id.playPauseButton, View.VISIBLE);
            } else {
                notificationView.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                notificationView.setViewVisibility(R.id.playPauseButton, View.GONE);
            }

            notificationView.setOnClickPendingIntent(R.id.closeButton, pendingCancelIntent);
            notificationView.setOnClickPendingIntent(R.id.playPauseButton, pendingPlayPauseIntent);

            // Notification channels exist from Android O on. Creating one whose id already exists
            // does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.radio_channel_name);
                String description = getString(R.string.radio_channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("radio-player-channel-id", name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            Notification n = new NotificationCompat.Builder(this, "radio-player-channel-id")
                    .setSmallIcon(R.drawable.player_play_button)
                    .setContentIntent(pendingContentIntent)
                    .setContent(notificationView)
                    .setUsesChronometer(true)
                    .build();

            n.flags = 2;

            return n;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * The listeners are set before playUrl calls prepareAsync, so the asynchronous result
         * never reaches a player without them.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            Log.d("StreamService", "onCreate");

            // Requires RadioStream.getInstance to have run before the service was started.
            String url = instance.station.getUrl();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Setting prepared before building the notification makes it show the
                    // play/pause button instead of the spinner.
                    StreamService.this.prepared = true;
                    mp.start();
                    Notification notification = buildNotification();
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(instance.notificationId, notification);

                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(StreamService.this, getString(R.string.radio_error), Toast.LENGTH_LONG).show();
                    instance.stopPlayback();
                    // Returning false lets MediaPlayer go on to call its completion listener,
                    // which is not set here.
                    return false;
                }
            });

            if (isPlaylistUrl(url)) {
                fetchAndPlay(url);
            } else {
                playUrl(url);
            }

        }

        @Override
        public void onDestroy() {
            // stop is called only while playing. release follows in every case, and the field is
            // cleared so isPlaying reads false afterwards.
            if (isPlaying()) {
                player.stop();
            }

            player.release();
            player = null;
            stopForeground(true);
        }


        /**
         * START_NOT_STICKY: a service restarted after its process died would find no station in
         * the static instance, so the system does not restart it.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if (action.equals("com.symefen.vidavooforyoutubevideosplaytube.radioplayer.INTENT_CANCEL")) {
                    // Close stops the service through the shared instance, and its onDestroy frees
                    // the player.
                    instance.stopPlayback();
                } else if (action.equals("com.symefen.vidavooforyoutubevideosplaytube.radioplayer.INTENT_PLAYPAUSE")) {
                    if (isPlaying()) {
                        player.pause();
                    } else if (prepared) {
                        player.start();
                    }
                }
            }

            // Runs for every command, so after a toggle the notification is rebuilt with the new
            // play/pause icon.
            startForeground(instance.notificationId, buildNotification());
            return START_NOT_STICKY;
        }
    }
}
