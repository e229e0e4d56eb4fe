/*
 * Plays tracks one at a time from a shared static queue of JSON track records, and publishes the
 * current one as a media session with a custom notification. Each start runs onStartCommand: a new
 * service instance runs initMediaSessions, which builds a fresh MediaPlayer for the entry at
 * queueIndex, either streamed from its URL or read from a local file when isOffline is set. A
 * SongTimer then ticks every second on a Timer thread. It moves the player screen's seek bar,
 * reports a play after 30 seconds, and near the end of the track changes queueIndex and restarts
 * the service through musicContext. Media buttons change tracks the same way, and the static
 * fields are shared with MusicPlayerActivity and the notification receivers.
 */
package com.ixlalia.mixtapes.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.MusicIntentReceiver;
import com.ixlalia.mixtapes.MusicPlayerActivity;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.util.Common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener {
    public static final String LOG_TAG = "MediaService";
    /**
     * Play/pause flag read by the media-button callback to decide whether a play/pause key starts
     * or pauses the player.
     */
    public static boolean IS_PLAYING = false;
    /**
     * Only consulted when repeatStatus is 0; it makes the end of a track jump to a random queue
     * entry instead of the next one.
     */
    public static boolean isShuffle = false;
    private static final String TAG = "YourNotification";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_STOP = "action_stop";
    /**
     * One player shared by every service instance and by pauseSong; initMediaSessions releases it
     * and replaces it on each new track.
     */
    public static MediaPlayer mPlayer;
    /**
     * Index into songsQueue, or into recentSongsQueue when isRecent is true; callers change it
     * before restarting the service so the next start plays that entry.
     */
    public static int queueIndex;
    public static List<JSONObject> songsQueue;
    public static List<JSONObject> recentSongsQueue;
    public static SeekBar backgroundSeekBar;
    /**
     * isToUpdate debounces media buttons: a handled play/pause, next or previous sets it, and only
     * the next SongTimer tick clears it, so further presses within that second are ignored.
     */
    public static boolean drawerPlayerShow = false, isRecent = false, isToUpdate = false;
    public static Timer timer;
    /**
     * 0 advances through the queue and stops after the last track, 1 replays the current track,
     * and 2 advances and wraps from the last track back to the first.
     */
    public static int repeatStatus = 0;
    private NotificationManager notificationManager1;
    /**
     * Seconds played, rewritten on every SongTimer tick.
     */
    public static int currentTiming = 0;
    /**
     * totalSongLength is in milliseconds; secondryProgress is the buffered amount in seconds, the
     * same unit as the seek bar.
     */
    public static int totalSongLength = 0, secondryProgress = 0;
    /**
     * When set, the next initMediaSessions plays the track from external storage instead of
     * streaming it, and clears the flag.
     */
    public static boolean isOffline = false;

    public static NotificationManager notificationManager;
    public static Notification.Builder noti;

    MediaMetadata.Builder metadataBuilder;
    PlaybackState.Builder stateBuilder;

    String title, album, Extension;

    private static final int NOTIFICATION_ID = 101;
    private MediaController m_objMediaController;
    private MediaSession m_objMediaSession;
    private MediaSessionManager m_objMediaSessionManager;

    public static Context musicContext;
    private RemoteViews remoteViews;
    private ComponentName remoteComponentName;
    private NotificationCompat.Builder builder;
    private int notification_id;

    /**
     * Passed with each audio-focus request made by the next and previous media buttons.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }
            };


    /**
     * Returns no binder, so the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The manager is only assigned on Lollipop and above, inside initMediaSessions. A new
        // instance therefore sets up playback once, and later commands to the same instance
        // (notification actions) go straight to handleIntent.
        if (m_objMediaSessionManager == null) {
            initMediaSessions();
        }
        MusicPlayerActivity.createPlayingList();
        // Clears the buffered bar so the previous track's buffering does not show while the new
        // one loads.
        MusicPlayerActivity.songSeekBar.setSecondaryProgress(0);
        handleIntent(intent);
        // Not sticky: after the process is killed the static queue and player screen are gone, so
        // a restart by the system (with a null intent) would have nothing to play.
        return START_NOT_STICKY;
    }

    /**
     * Maps the intent's action, compared case-insensitively, to the session controller's transport
     * controls. A null intent, a missing action or an unknown action does nothing, so a plain
     * start only sets up playback.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();
        if (action.equalsIgnoreCase(ACTION_PLAY)) {
            m_objMediaController.getTransportControls().play();
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            m_objMediaController.getTransportControls().pause();
        } else if (action.equalsIgnoreCase(ACTION_FAST_FORWARD)) {
            m_objMediaController.getTransportControls().fastForward();
        } else if (action
                .equalsIgnoreCase(ACTION_REWIND)) {
            m_objMediaController.getTransportControls().rewind();
        } else if (action
                .equalsIgnoreCase(ACTION_PREVIOUS)) {
            m_objMediaController.getTransportControls().skipToPrevious();
        } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
            m_objMediaController.getTransportControls().skipToNext();
        } else if (action.equalsIgnoreCase(ACTION_STOP)) {
            m_objMediaController.getTransportControls().stop();
        }
    }


    /**
     * Releases the old player, loads the current queue entry, starts playback (streamed or
     * offline), then on Lollipop and above builds the media session, its button callback and the
     * notification. Because it runs from onStartCommand on a fresh instance, stopping and
     * restarting the service is how the rest of the class switches tracks.
     */
    private void initMediaSessions() {

        // On the very first start mPlayer is still null; the exception is caught and logged so
        // setup continues.
        try {
            mPlayer.release();
        } catch (Exception e) {
            Log.d("releaseException", e.toString());
        }
        mPlayer = new MediaPlayer();
        JSONObject singleSong = null;
        String trackUrl = "";
        String id = null;
        String coverImage = null;
        String thumbImage = null;
        try {
            // Reads TrackURL, Id, Album.Title, TrackTitle, Extension, Album.CoverImageName and
            // Album.ThumbImg. If any lookup throws, the ones after it keep their earlier values,
            // and trackUrl stays empty.
            if (!isRecent)
                singleSong = songsQueue.get(queueIndex);
            else
                singleSong = recentSongsQueue.get(queueIndex);
            trackUrl = singleSong.getString("TrackURL");
            id = singleSong.getString("Id");
            JSONObject albumObject = singleSong.getJSONObject("Album");
            album = albumObject.getString("Title");
            title = singleSong.getString("TrackTitle");
            Extension = singleSong.getString("Extension");
            coverImage = albumObject.getString("CoverImageName");
            thumbImage = albumObject.getString("ThumbImg");

        } catch (Exception e) {
            e.printStackTrace();
        }

        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Only spaces are encoded, so "my song.mp3" becomes "my%20song.mp3"; other characters pass
        // unchanged.
        trackUrl = trackUrl.replace(" ", "%20");

        try {
            mPlayer.setDataSource(trackUrl);
            // Preparation runs in the background; in streaming mode playback begins in the
            // OnPreparedListener set below.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final JSONObject finalSingleSong = singleSong;
        final String finalId = id;
        // Example path: title "Intro" with Extension ".mp3" gives "<external
        // storage>/certifiedMixtapes/Intro.mp3". If the file does not exist, nothing starts
        // playing and no timer is scheduled.
        if (isOffline) {
            isOffline = false;
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/certifiedMixtapes/" + title + Extension;
            File file = new File(path);
            if (file.exists()) {
                timer = new Timer();
                // MediaPlayer.create returns a player that is already prepared, so start can
                // follow at once; it becomes the shared mPlayer.
                mPlayer = MediaPlayer.create(MusicService.this, Uri.parse(path));

                mPlayer.start();
                int duration = mPlayer.getDuration();

                MusicPlayerActivity.songSeekBar.setProgress(0);
                // Seek bar units are whole seconds: a duration of 185400 ms gives a max of 185.
                MusicPlayerActivity.songSeekBar.setMax(duration / 1000);

                try {
                    timer.purge();
                } catch (Exception e) {
                }
                // SongTimer compares the playback position with this length to detect the end of
                // the track.
                totalSongLength = duration;
                timer.scheduleAtFixedRate(new SongTimer(), 0, 1000);
            }

        } else {
            // For streamed tracks the work that needs a prepared player waits for this callback:
            // register the media-button receiver, start playback, record the track as recent and
            // start the timer.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    am.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), MusicIntentReceiver.class.getName()));

                    timer = new Timer();
                    mp.start();
                    MusicService.drawerPlayerShow = true;

                    DBModel dbModel = new DBModel(finalSingleSong.toString(), finalId);
                    DBHandler dbHandler = new DBHandler(getApplication(), null, null, 1);
                    try {
                        // Removes the track's earlier recent entry by Id before adding the whole
                        // JSON record again.
                        dbHandler.deleteRecentTrack(finalSingleSong.getString("Id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dbHandler.addRecentTracks(dbModel);
                    int duration = mp.getDuration();

                    MusicPlayerActivity.songSeekBar.setProgress(0);
                    MusicPlayerActivity.songSeekBar.setMax(duration / 1000);

                    try {
                        timer.purge();
                    } catch (Exception e) {
                    }
                    // Starts ticking at once and then every 1000 ms; the tasks run on the Timer's
                    // own thread, not the main thread.
                    timer.scheduleAtFixedRate(new SongTimer(), 0, 1000);
                }
            });
        }

        // percent is how much of the media has buffered, from 0 to 100; it is converted to seconds
        // to match the seek bar.
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                int totalDuration = mp.getDuration();
                totalSongLength = totalDuration;
                // For a 240000 ms track buffered to 50%: 240000 / 100000.0 = 2.4, and 50 * 2.4 =
                // 120 seconds of secondary progress.
                double totalLength = totalDuration / 100000.0;
                int secondaryProgress = (int) (percent * totalLength);
                secondryProgress = secondaryProgress;

                Log.d("totalLength", Double.toString(totalLength));
                Log.d("totalLength2", Integer.toString(secondaryProgress));
                Log.d("totalLength3", Integer.toString(totalDuration / 1000));

                MusicPlayerActivity.songSeekBar.setSecondaryProgress(secondaryProgress);
            }
        });


        Log.d("sdkInt", Integer.toString(Build.VERSION.SDK_INT));
        // Create a new MediaSession
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Assigning the manager also marks setup as done for later onStartCommand calls on
                // this instance.
                m_objMediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            } catch (Exception e) {

            }
            m_objMediaSession = new MediaSession(this, "sample session");
            // handleIntent sends the notification's actions through this controller
            m_objMediaController = m_objMediaSession.getController();

            metadataBuilder = new MediaMetadata.Builder();
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, title);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, album);

            // status records whether the thumbnail loaded. A null or malformed URL, or a failed
            // download, falls back to the place_holder drawable.
            boolean status = true;
            try {
                URL url = new URL(thumbImage);
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                } catch (Exception e) {
                    status = false;
                }

                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
            } catch (IOException e) {
                status = false;
                e.printStackTrace();
            }
            if (status == false) {

                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.place_holder));
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            m_objMediaSession.setMetadata(metadataBuilder.build());

            stateBuilder = new PlaybackState.Builder();

            // Advertises only play, pause, previous and next. The state is PLAYING with position
            // -1 (unknown) and normal speed 1.
            stateBuilder.setActions(PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY |
                    PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT);

            stateBuilder.setState(PlaybackState.STATE_PLAYING,
                    -1,
                    1);

            m_objMediaSession.setPlaybackState(stateBuilder.build());

            m_objMediaSession.setActive(true);

            m_objMediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            Intent intent = new Intent(this, MusicPlayerActivity.class);
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            MediaSession.Callback callback = null;

            try {
                // Handles the media keys directly and returns true on every path, so a key press
                // never goes on to the session's default handling.
                callback = new MediaSession.Callback() {

                    @Override
                    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

                        KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                        // Play/pause toggles on IS_PLAYING. While isToUpdate is set, the press
                        // falls through to the final return true and is ignored.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                            if (!isToUpdate) {
                                if (!IS_PLAYING) {
                                    mPlayer.start();
                                    IS_PLAYING = true;
                                    Log.d("TEST", "onMediaButtonEvent called: play");

                                    isToUpdate = true;
                                } else {
                                    mPlayer.pause();
                                    IS_PLAYING = false;

                                    Log.d("TEST", "onMediaButtonEvent called: pause");
                                    isToUpdate = true;
                                }
                                return true;
                            }
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            am.requestAudioFocus(focusChangeListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);
                            if (!isToUpdate) {
                                int queueSize = 0;
                                if (!isRecent)
                                    queueSize = songsQueue.size();
                                else
                                    queueSize = recentSongsQueue.size();
                                // With five queued tracks, index 4 is the last, so Next only sets
                                // isToUpdate and keeps the current track.
                                if (queueIndex == queueSize - 1) {
                                    isToUpdate = true;
                                    return true;
                                }
                                // Clears the player state, advances the index and cancels the old
                                // timer. Stopping and starting the service then makes a fresh
                                // instance load the new index.
                                stopService(new Intent(getApplicationContext(), MusicService.class));
                                IS_PLAYING = false;
                                backgroundSeekBar = null;

                                MusicPlayerActivity.songSeekBar.setProgress(0);
                                MusicPlayerActivity.songSeekBar.setSecondaryProgress(0);

                                queueIndex++;
                                try {
                                    timer.purge();
                                    timer.cancel();
                                } catch (Exception e) {
                                }
                                stopService(new Intent(getApplicationContext(), MusicService.class));
                                mPlayer.release();
                                startService(new Intent(getApplicationContext(), MusicService.class));
                                IS_PLAYING = true;

                                isToUpdate = true;
                                Log.d("TEST", "onMediaButtonEvent called: next");
                                return true;
                            }
                        }
                        // Previous mirrors Next: index 0 is ignored, otherwise queueIndex drops by
                        // one and the service restarts. The restarted instance's initMediaSessions
                        // releases the old player.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            am.requestAudioFocus(focusChangeListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);
                            if (!isToUpdate) {

                                if (queueIndex == 0) {
                                    isToUpdate = true;
                                    return true;
                                }
                                stopService(new Intent(getApplicationContext(), MusicService.class));
                                IS_PLAYING = false;
                                backgroundSeekBar = null;

                                MusicPlayerActivity.songSeekBar.setProgress(0);
                                MusicPlayerActivity.songSeekBar.setSecondaryProgress(0);
                                queueIndex--;
                                try {
                                    timer.purge();
                                    timer.cancel();
                                } catch (Exception e) {
                                }
                                stopService(new Intent(getApplicationContext(), MusicService.class));

                                startService(new Intent(getApplicationContext(), MusicService.class));
                                IS_PLAYING = true;

                                isToUpdate = true;
                                Log.d("TEST", "onMediaButtonEvent called: Prev");
                            }
                        }
                        return true;
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null)
                m_objMediaSession.setCallback(callback);

            // Media-button handling must be set alongside transport controls for key presses to
            // reach onMediaButtonEvent.
            m_objMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);


            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O; the builder uses the "player" id on
            // every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel("player", "Player", NotificationManager.IMPORTANCE_LOW));
            builder = new NotificationCompat.Builder(this, "player");

            // Custom layout showing title and album. Its icon starts as the placeholder and is
            // replaced when Picasso loads the cover.
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_design);

            remoteViews.setImageViewResource(R.id.notif_icon,
                    R.drawable.place_holder);
            remoteViews.setTextViewText(R.id.notif_title, title);
            remoteViews.setTextViewText(R.id.notif_album, album);

            // The same number serves as the notification id and as the request code for all three
            // broadcasts. The three PendingIntents stay distinct because their intent actions
            // differ.
            notification_id = 1609;

            // Each button sends a broadcast whose action names the button, limited to this app's
            // package by setPackage.
            Intent pause = new Intent("button_click").setPackage(getPackageName());
            pause.putExtra("id", notification_id);
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, notification_id, pause, PendingIntent.FLAG_IMMUTABLE);

            Intent next = new Intent("next_click").setPackage(getPackageName());
            next.putExtra("id", notification_id);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, notification_id, next, PendingIntent.FLAG_IMMUTABLE);

            Intent previous = new Intent("prev_click").setPackage(getPackageName());
            previous.putExtra("id", notification_id);
            PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this, notification_id, previous, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.play, pausePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.next, nextPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.prev, prevPendingIntent);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, MusicPlayerActivity.class), PendingIntent.FLAG_IMMUTABLE);

            // The chronometer shows elapsed time, and tapping the notification opens
            // MusicPlayerActivity.
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setCustomContentView(remoteViews)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setUsesChronometer(true)
                    .setContentIntent(pIntent)
            ;


            Notification notification = builder.build();
            // The notification is posted first. Picasso then sets the cover into the RemoteViews
            // and posts the same notification id again once the image arrives.
            notificationManager.notify(notification_id, notification);
            Picasso.with(this).load(coverImage).into(remoteViews, R.id.notif_icon, notification_id, notification);

            Bundle metaData = new Bundle();
            m_objMediaSession.setExtras(metaData);
            MediaController controller = this.m_objMediaSession.getController();
            MediaController.TransportControls control = controller.getTransportControls();
        }
    }




    @Override
    public boolean onUnbind(Intent intent) {
        // Offline mode is cleared when the service is unbound or a start has read it, so it has to
        // be set again before each start.
        isOffline = false;
        return super.onUnbind(intent);
    }

    /**
     * Stops the shared player but leaves releasing it to the next initMediaSessions. A null player
     * or a bad state is logged, so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        try {
            mPlayer.stop();
        } catch (Exception e) {
            Log.d("releaseException1", e.toString());

        }


        super.onDestroy();
    }

    /**
     * The service registers itself as a focus listener interface but takes no action on focus
     * changes.
     */
    @Override
    public void onAudioFocusChange(int i) {

    }

    /**
     * Runs every second: near the end of a track it picks the next index according to repeatStatus
     * and restarts the service, and on every tick it updates the seek bar and may report a play.
     */
    public class SongTimer extends TimerTask {
        @Override
        public void run() {
            // One second before the end, move on according to the repeat mode
            if (totalSongLength / 1000 - 1 == mPlayer.getCurrentPosition() / 1000) {
                int queueSize = 0;
                if (!isRecent)
                    queueSize = songsQueue.size();
                else
                    queueSize = recentSongsQueue.size();
                // Repeat off: advance or shuffle unless this is the last entry; at the end only
                // IS_PLAYING is cleared and playback runs out.
                if (repeatStatus == 0) {
                    if (queueSize - 1 > queueIndex) {
                        if (isShuffle) {
                            Random rand = new Random();
                            // nextInt(queueSize) picks any entry of the queue, the last included.
                            int randomNum = rand.nextInt(queueSize) + 0;
                            Log.d("songduration", "NextSongShuffled");
                            Log.d("songduration", Integer.toString(randomNum));
                            musicContext.stopService(new Intent(musicContext, MusicService.class));
                            IS_PLAYING = false;


                            queueIndex = randomNum;
                            // Cancelling this timer stops further ticks from the finishing track;
                            // the restarted service schedules a new SongTimer.
                            timer.purge();
                            timer.cancel();
                            musicContext.stopService(new Intent(musicContext, MusicService.class));

                            musicContext.startService(new Intent(musicContext, MusicService.class));

                            IS_PLAYING = true;
                        } else {
                            Log.d("songduration", "NextSong");
                            musicContext.stopService(new Intent(musicContext, MusicService.class));
                            IS_PLAYING = false;

                            queueIndex++;
                            timer.purge();
                            timer.cancel();
                            musicContext.stopService(new Intent(musicContext, MusicService.class));
                            musicContext.startService(new Intent(musicContext, MusicService.class));

                            IS_PLAYING = true;
                        }
                    } else {
                        IS_PLAYING = false;
                    }
                } else if (repeatStatus == 1) {
                    Log.d("songduration", "NextSong");
                    musicContext.stopService(new Intent(musicContext, MusicService.class));
                    IS_PLAYING = false;

                    timer.purge();
                    timer.cancel();
                    musicContext.stopService(new Intent(musicContext, MusicService.class));

                    musicContext.startService(new Intent(musicContext, MusicService.class));
                    IS_PLAYING = true;
                } else if (repeatStatus == 2) {
                    if (queueSize - 1 > queueIndex) {
                        Log.d("songduration", "NextSong");
                        musicContext.stopService(new Intent(musicContext, MusicService.class));
                        IS_PLAYING = false;

                        queueIndex++;
                        timer.purge();
                        timer.cancel();
                        musicContext.stopService(new Intent(musicContext, MusicService.class));

                        musicContext.startService(new Intent(musicContext, MusicService.class));
                        IS_PLAYING = true;
                    } else {
                        Log.d("songduration", "NextSong");
                        musicContext.stopService(new Intent(musicContext, MusicService.class));
                        IS_PLAYING = false;
                        queueIndex = 0;

                        timer.purge();
                        timer.cancel();
                        musicContext.stopService(new Intent(musicContext, MusicService.class));

                        musicContext.startService(new Intent(musicContext, MusicService.class));
                        IS_PLAYING = true;
                    }
                }
            }
            // Exceptions from a released or null player are swallowed, so a tick during a track
            // change does not end the timer thread with an error.
            try {
                MusicPlayerActivity.songSeekBar.setProgress(mPlayer.getCurrentPosition() / 1000);
                currentTiming = mPlayer.getCurrentPosition() / 1000;

                Log.d("checkCondition", Integer.toString(mPlayer.getCurrentPosition() / 1000));

                // Report a play once the track has run for 30 seconds
                if (mPlayer.getCurrentPosition() / 1000 == 30) {
                    Log.d("checkCondition", "yes");
                    JSONObject singleSong = null;
                    String id = null;
                    try {
                        if (!isRecent)
                            singleSong = songsQueue.get(queueIndex);
                        else
                            singleSong = recentSongsQueue.get(queueIndex);
                        id = singleSong.getString("Id");

                    } catch (Exception e) {

                    }
                    String requestUrl = Common.getUrl() + "/Services/MixtapeService.svc/UpdateTrackPlays";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
                        // If the Id lookup failed, id is null and JSONObject.put leaves trackId
                        // out of the body.
                        jsonObject.put("trackId", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply is logged and its d.Response and d.Reason are read; parse errors
                    // and network errors are only printed.
                    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("responseForLogin", response.toString());
                                JSONObject result = response.getJSONObject("d");

                                String status = result.getString("Response");
                                String reason = result.getString("Reason");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();

                        }
                    });
                    // A new Volley request queue is created for each report.
                    RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext(), null);
                    requestQueue.add(objectRequest);

                }
            } catch (Exception e) {

            }

            // Clearing the flag here re-enables the media buttons once per second.
            isToUpdate = false;

        }
    }


    /**
     * Downloads and decodes an image synchronously on the calling thread. It returns null on an
     * I/O failure, and decodeStream also returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Needs an existing player; it pauses it and clears IS_PLAYING without touching the timer or
     * the media session.
     */
    public static void pauseSong() {
        mPlayer.pause();
        IS_PLAYING = false;
    }

    /**
     * Shows a short toast on every broadcast it receives, then returns. Media-button intents get
     * no further handling either.
     */
    class RemoteControlReceiver extends BroadcastReceiver {

        public RemoteControlReceiver() {
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(musicContext, "1", Toast.LENGTH_SHORT).show();
            final String intentAction = intent.getAction();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                return;
            }
        }
    }


}
