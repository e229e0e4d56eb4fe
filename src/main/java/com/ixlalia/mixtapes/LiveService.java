/*
 * Plays a list of streamed tracks as an Android Service that bound clients drive through
 * playbackBinder and start intents drive through onStartCommand. A start intent with no action
 * reaches onStart, whose background task copies the list and index from SongHelper and calls
 * playSong. playSong resets the one shared player and prepares the track URL asynchronously; the
 * prepared listener then starts playback and registers the lock-screen controls. At the end of a
 * track, the completion listener picks the next index from the repeat and shuffle flags and wraps
 * at the end of the list. It stops advancing once an expired subscription passes the play limit,
 * and the notification buttons follow the same index and list.
 */
package com.ixlalia.mixtapes;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.types.Tracks;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.util.SongHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements OnErrorListener so that playSong can register the service itself as the player's
 * error handler. Implements MusicFocusable so that AudioFocusHelper, created in onCreate, can
 * report focus changes back through onGainedAudioFocus and onLostAudioFocus.
 */
public class LiveService extends Service implements
        MediaPlayer.OnErrorListener, MusicFocusable {

    /**
     * Actions that onStartCommand dispatches on when the service is started with an intent. Each
     * one maps to one playback method, and any other non-null action is ignored but still returns
     * START_NOT_STICKY.
     */
    public static final String ACTION_PAUSE = "com.ixlalia.mixtapes.action.PAUSE";
    public static final String ACTION_PLAY = "com.ixlalia.mixtapes.action.PLAY";
    public static final String ACTION_REWIND = "com.ixlalia.mixtapes.action.REWIND";
    public static final String ACTION_SKIP = "com.ixlalia.mixtapes.action.SKIP";
    public static final String ACTION_STOP = "com.ixlalia.mixtapes.action.STOP";
    /**
     * Its prefix differs from the other actions, so senders have to use this constant rather than
     * build the string from the package name.
     */
    public static final String ACTION_TOGGLE_PLAYBACK = "com.example.android.musicplayer.action.TOGGLE_PLAYBACK";
    /**
     * Actions carried by the broadcasts that the notification buttons send. Only
     * LAUNCH_NOW_PLAYING_ACTION is also handled by onStartCommand; the others go to whatever
     * receiver registers for them.
     */
    public static final String LAUNCH_NOW_PLAYING_ACTION = "com.ixlalia.mixtapes.notification.LAUNCH_NOW_PLAYING_ACTION";
    public static final String NEXT_ACTION = "com.ixlalia.mixtapes.notification.NEXT_ACTION";
    public static final String PLAY_PAUSE_ACTION = "com.ixlalia.mixtapes.notification.PLAY_PAUSE_ACTION";
    public static final String PREVIOUS_ACTION = "com.ixlalia.mixtapes.notification.PREVIOUS_ACTION";
    public static final String STOP_SERVICE = "com.ixlalia.mixtapes.notification.STOP_SERVICE";

    private static final String TAG = "LiveMixtapes";
    protected static final int UPDATE_STARTED = 0;
    /**
     * Action of mIntent, the single broadcast intent that both UI runnables send. Extras put by
     * one runnable therefore stay in the intent when the other one sends it.
     */
    public static final String BROADCAST_ACTION = "com.ixlalia.livemixtape.displaytimer";
    /**
     * Created while the service object is constructed on the main thread, so the runnables posted
     * here run on the main looper.
     */
    private final Handler handler = new Handler();
    NotificationManager notifManager;
    private IMediaPlayerServiceClient mClient;
    private ProgressDialog dialog;
    Intent mIntent;
    int counter = 0;
    /**
     * Cover path of the track that initService started with. getAlbumUrl returns it, and no track
     * change in this class reassigns it.
     */
    private String albumArt;

    /**
     * Index into songUrls of the track playing or last requested. nextSong, prevSong and the
     * completion rules keep it in range by wrapping at both ends, while playFile stores the
     * client's index as given.
     */
    private int currentSongIndex = 0;
    /**
     * Array copy of SongHelper's track list made by initService. It is null until then, which
     * nextSong and prevSong check for.
     */
    private Tracks[] songUrls;

    private final Binder mBinder = new LivePlayerBinder();
    /**
     * Mutually exclusive modes. Switching either one on through repeat() or shuffle() switches the
     * other off; switching one off leaves the other as it is.
     */
    private boolean isRepeat = false, isShuffle = false;

    private NotificationManager nm;
    /**
     * Single player instance, created in onCreate and reused for every track through reset() in
     * playSong.
     */
    private LivePlayer mp;
    private Utilities utils;
    private ComponentName remoteComponentName;
    private RemoteControlClientCompat mRemoteControlClientCompat;
    /**
     * Lock-screen transport client, created once in RegisterRemoteClient and reused afterwards. It
     * is null until the first start, which pauseSong and UpdateMetadata check for.
     */
    RemoteControlClientCompat remoteControlClient;

    // Plays of the mixtape
    int trackPlays = 0;
    /**
     * Number of plays allowed before the limit applies. The client sets trackPlays through
     * setPlays, and the gate is trackPlays > PLAYSLIMIT: with 2, a count of 3 blocks and a count
     * of 2 does not.
     */
    int PLAYSLIMIT = 2;
    /**
     * Read from the "EXPIRE" preference by checkPremiumSubsription. A missing key counts as
     * expired, so the play limit applies by default.
     */
    boolean userExpired;
    /**
     * Set instead of advancing when the limit blocks playback. Clients poll it through limitPopup
     * and clear it with resetLimit.
     */
    boolean limitReached = false;
    /**
     * Cleared by initService when the starting track's cover path contains "Albums"; nothing here
     * sets it back to true.
     */
    public boolean isMixtape = true;

    // Audio handling
    AudioFocusHelper mAudioFocusHelper = null;
    /**
     * Only tryToGetAudioFocus and the pre-Froyo branch of onCreate change this value.
     */
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    AudioManager audioManager;

    /**
     * Id passed to startForeground and to each cancel of the player notification, and also put as
     * an extra on the close intent.
     */
    public static final int mNotificationId = 1;
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * Application object set in onStartCommand. The notification builders read the play state
     * through it, so they need onStartCommand to have run first.
     */
    private Common mApp;

    /**
     * Focus state of the service. Only tryToGetAudioFocus and onCreate assign it, and the focus
     * callbacks below leave it unchanged.
     */
    enum AudioFocus {
        NoFocusNoDuck, // we don't have audio focus, and can't duck
        NoFocusCanDuck, // we don't have focus, but can play at a low volume
        // ("ducking")
        Focused // we have full audio focus
    }
    /**
     * Hands starting off to startMediaAsync, so registering the remote control client and calling
     * start() run on an AsyncTask worker thread rather than inside the callback.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            new startMediaAsync().execute();
        }
    };
    /**
     * End-of-track rules. Repeat replays the same index, shuffle draws a random index, and
     * otherwise the next index plays, wrapping from the last index to 0. Only the sequential case
     * checks the play limit; repeat and shuffle keep playing regardless.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "onCOmplete");
            // Re-reads the subscription flag at each track boundary, so a change to the preference
            // applies from the next track.
            checkPremiumSubsription();
            if (isRepeat) {
                Log.d("repeat", "true");
                playSong(currentSongIndex, songUrls);
            } else if (isShuffle) {
                Log.d("Shuffle", "true");
                Random rand = new Random();
                // nextInt(length) gives 0..length-1, so 5 tracks draw from 0 to 4. The track that
                // just ended can be drawn again.
                currentSongIndex = rand.nextInt((songUrls.length - 1 - 0) + 1) + 0;
                playSong(currentSongIndex, songUrls);
            } else {

                // Example with 5 tracks: index 2 moves to 3, while index 4 takes the else branch
                // and wraps to 0.
                if (currentSongIndex < (songUrls.length - 1)) {
                    // Blocks advancing without stopping anything. Playback simply ends after this
                    // track, and limitReached tells the client why.
                    if ((trackPlays > PLAYSLIMIT) && userExpired) {
                        limitReached = true;
                    } else {
                        playSong(currentSongIndex + 1, songUrls);
                        // The index is updated after the call because playSong takes the index as
                        // an argument and does not read this field.
                        currentSongIndex = currentSongIndex + 1;
                    }
                } else {
                    if ((trackPlays > PLAYSLIMIT) && userExpired) {
                        limitReached = true;
                    } else {
                        playSong(0, songUrls);
                        currentSongIndex = 0;
                    }

                }

            }
        }
    };

    /**
     * Sends the elapsed and total time, formatted by Utilities, plus a progress value computed
     * from them. It then reposts itself every 100 ms until playSong or onStart removes it.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            if ((mp.equals(null) == false)) {

                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();

                // Displaying Total Duration time
                mIntent.putExtra("Total_Time",
                        "" + utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                mIntent.putExtra("Completed_Time",
                        "" + utils.milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = (int) (utils
                        .getProgressPercentage(currentDuration, totalDuration));
                mIntent.putExtra("Progress", progress);

                sendBroadcast(mIntent);
                handler.postDelayed(this, 100);

            }

        }
    };

    /**
     * Broadcasts the current index as "title_Index", then reposts itself after one track length.
     * For example, a 180000 ms track gives the next broadcast three minutes later; playSong
     * removes it when the track changes.
     */
    private Runnable sendSongText = new Runnable() {
        public void run() {
            int currentSong = currentSongIndex;

            mIntent.putExtra("title_Index", currentSong);
            sendBroadcast(mIntent);

            // getDuration is read each time the runnable runs, so the delay follows whatever track
            // mp holds at that moment.
            handler.postDelayed(this,mp.getDuration());

        }
    };

    /**
     * Requests focus only while it is not already held and only when a helper exists. A granted
     * request records Focused; a refused one leaves the state unchanged.
     */
    @SuppressLint("NewApi")
    void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }

    /**
     * Media button receiver component
     */
    ComponentName mMediaButtonReceiverComponent;

    /**
     * Called on every start. It requests focus, registers the media button receiver, and builds
     * and registers the remote control client only once. It then marks the client playing and
     * enables the play, pause, stop, next and previous keys. Any exception is printed and
     * swallowed, which can leave the lock-screen controls only partly set up.
     */
    @SuppressLint("NewApi")
    private void RegisterRemoteClient() {
        try {
            // Use the media button APIs (if available) to register ourselves
            // for media button events
            if (mAudioFocusHelper != null) {
                // The result of this request is ignored; tryToGetAudioFocus is the path that
                // records it in mAudioFocus.
                mAudioFocusHelper.requestFocus();
            }
            // Kept in a field because UnregisterRemoteClient needs the same manager to unregister.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            MediaButtonHelper
                    .registerMediaButtonEventReceiverCompat(audioManager,
                            mMediaButtonReceiverComponent);

            // The client stays registered between tracks, so only the first start builds it; later
            // starts just update its state.
            if (remoteControlClient == null) {
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
                // FLAG_IMMUTABLE is accepted on every API level, and recent Android releases
                // reject a PendingIntent that states no mutability.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                        this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);

                remoteControlClient = new RemoteControlClientCompat(
                        mediaPendingIntent);
                // create a new RemoteControlClient
                RemoteControlHelper.registerRemoteControlClient(audioManager,
                        remoteControlClient);
            }
            remoteControlClient
                    .setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

            remoteControlClient
                    .setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                            | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                            | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }


    /**
     * Relies on the audioManager and remoteControlClient fields set by RegisterRemoteClient.
     * Whatever the helper throws is printed and swallowed.
     */
    private void UnregisterRemoteClient() {
        try {
            RemoteControlHelper.unregisterRemoteControlClient(audioManager, remoteControlClient);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Returns the cached thumbnail when the cache file decodes. Otherwise it downloads the URL
     * into the cache file named after url.hashCode() and decodes that. Any download failure
     * returns null.
     */
    private Bitmap getBitmap(String url) {
        // Cached copy is named after the URL's hash
        File cacheDir = getCacheDir();
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        // A missing file makes decodeFile return null, which sends the first request for a URL to
        // the download below.
        Bitmap b = decodeFile(f);
        if (b != null)
            return b;

        // Download image file from web
        try {
            URL imageUrl = new URL(url);
            InputStream is = imageUrl.openStream();
            // FileOutputStream truncates the cache file first, so a new download replaces any
            // earlier content.
            OutputStream os = new FileOutputStream(f);
            Utils.CopyStream(is, os);
            os.close();
            return decodeFile(f);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the dimensions; the second decodes with a
     * power-of-two sample size chosen so that both sides stay at least 70 px. Returns null when
     * the file is missing.
     */
    private Bitmap decodeFile(File f) {
        final int REQUIRED_WIDTH = 70;
        final int REQUIRED_HIGH = 70;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            // Find the correct scale value. It should be the power of 2.
            int width = o.outWidth, height = o.outHeight;
            int inSample = 1;

            // Halves while both halves stay at least 70. A 400x300 image goes to 200x150 (sample
            // 2), then 100x75 (sample 4), and stops because 50 < 70, so inSample is 4. An image
            // with a side under 140 keeps sample 1.
            while (true) {
                if (width / 2 < REQUIRED_WIDTH || height / 2 < REQUIRED_HIGH)
                    break;
                width /= 2;
                height /= 2;
                inSample *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = inSample;
            // A fresh stream is opened because the bounds pass already consumed the previous one.
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

        } catch (FileNotFoundException e) {
        }
        return null;

    }
    /**
     * Pushes album, title, duration and artwork to the remote control client. It does nothing
     * before the client exists or when SongHelper has no album art, so a title change without art
     * is not sent.
     */
    @SuppressLint("NewApi")
    public void UpdateMetadata(SongHelper s) {

        if (remoteControlClient == null)
            return;

        if (SongHelper.getAlbumArt() != null) {
            // copy(..., true) gives a separate mutable bitmap, so the bitmap handed to the client
            // is not the one SongHelper keeps.
            final Bitmap bitmap = SongHelper.getAlbumArt().copy(SongHelper.getAlbumArt().getConfig(), true);
            // editMetadata(true) starts from empty metadata, so any key not put here is cleared
            // rather than kept from the previous track.
            remoteControlClient.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, s.getAlbum())
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, s.getTitle())
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mp.getDuration())
                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap).apply();
        }

    }

    /**
     * Bound clients get the PlaybackInterface stub, so every remote call lands in playbackBinder's
     * methods below.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return playbackBinder;
    }

    public LivePlayer getMediaPlayer() {
        return mp;
    }

    public int getIndex() {
        return currentSongIndex;
    }

    /**
     * The notification builders call this through Common to choose between the play and pause
     * icons.
     */
    public boolean isPlaying() {
        return mp.isPlaying();
    }

    /**
     * Registers the lock-screen controls before starting, so they show a playing state as soon as
     * sound begins. The prepared listener reaches this method through startMediaAsync.
     */
    public void startMediaPlayer()  {
        RegisterRemoteClient();
        mp.start();
    }

    public void pauseMediaPlayer() {
        Log.d("MediaPlayerService", "pauseMediaPlayer() called");
        mp.pause();
        // stopForeground(true) also removes the notification, so pausing through this path drops
        // it.
        stopForeground(true);
    }

    /**
     * Same toggle as the binder's repeat(), showing a toast for each change.
     */
    private void repeat() {
        if (isRepeat) {
            isRepeat = false;

            Toast.makeText(getApplicationContext(), "Repeat is OFF",
                    Toast.LENGTH_SHORT).show();

        } else {
            // make repeat to true
            isRepeat = true;

            Toast.makeText(getApplicationContext(), "Repeat is ON",
                    Toast.LENGTH_SHORT).show();
            // make shuffle to false
            isShuffle = false;
        }

    }

    private void shuffle() {
        if (isShuffle) {
            isShuffle = false;

            Toast.makeText(getApplicationContext(), "Shuffle is OFF",
                    Toast.LENGTH_SHORT).show();

        } else {
            // make shuffle to true
            isShuffle = true;
            Toast.makeText(getApplicationContext(), "Shuffle is ON",
                    Toast.LENGTH_SHORT).show();
            // make repeat to false
            isRepeat = false;

        }
    }

    public void setClient(IMediaPlayerServiceClient client) {

        mClient = client;
    }

    /**
     * Release frees the player's native resources. A released MediaPlayer cannot be used again, so
     * nothing may call into mp after this.
     */
    public void stopMediaPlayer() {
        UnregisterRemoteClient();
        stopForeground(true);
        mp.stop();
        mp.release();
    }

    /**
     * reset() returns the player to its idle state. From there it needs a new data source and a
     * prepare, as playSong supplies, before it can start.
     */
    public void resetMediaPlayer() {
        stopForeground(true);
        mp.reset();
    }

    /**
     * Runs once per service instance, before any start or bind. It sets up the player, the
     * broadcast intent, the notification manager, the focus helper and the media-button component
     * that the other methods use.
     */
    @Override
    public void onCreate() {
        if (mp == null) {
            mp = new LivePlayer();
        }
        utils = new Utilities();
        mIntent = new Intent(BROADCAST_ACTION);
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Audio focus APIs exist from Froyo on; below that, the service acts as if it always held
        // focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus
        }
        mMediaButtonReceiverComponent = new ComponentName(this,
                MusicIntentReceiver.class);

        // Reads the subscription flag early, so the limit check in playFile has a value before the
        // first track completes.
        checkPremiumSubsription();

        Log.d(TAG, "onCreate");
    }

    /**
     * Stops any current playback, cancels both periodic UI runnables and loads the track at
     * songIndex in the background (prepareAsync: a streamed track does not hold the main thread);
     * the prepared listener starts it. All exceptions are logged and swallowed, so a bad URL or
     * index leaves the player reset without a data source.
     */
    public void playSong(int songIndex, Tracks[] tracks) {
        // Play song
        try {
            if (mp.equals(null)) {
                mp = new LivePlayer();
            }
            if (mp.isPlaying()) {
                mp.stop();
            }
            // Stops the periodic broadcasts of the old track before the player is reset.
            handler.removeCallbacks(sendUpdatesToUI);
            handler.removeCallbacks(sendSongText);
            // reset() is needed from any state, including after an error, because setDataSource is
            // only allowed while the player is idle.
            mp.reset();
            String songUrl = tracks[songIndex].url;
            mp.setDataSource(songUrl);
            // Returns at once. preparedListener is invoked once the stream is ready, and
            // preparation errors reach onError.
            mp.prepareAsync();

            // The listeners are attached right after prepareAsync(), before its result can be
            // delivered. Each call attaches them again, so they stay set across reset().
            mp.setOnPreparedListener(preparedListener);
            mp.setOnErrorListener(this);
            mp.setOnCompletionListener(completionListener);


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player, clears the shared running flag that launchNowPlaying checks, and
     * removes the foreground notification.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {

        mp.release();
        Common.setIsServiceRunning(false);
        stopForeground(true);
        if (notifManager != null) {
            notifManager.cancel(mNotificationId);
        }

        Log.d(TAG, "onDestroy");
    }

    /**
     * Marks the remote control client paused before pausing. Unlike pauseMediaPlayer, this keeps
     * the service in the foreground and leaves its notification in place.
     */
    public void pauseSong() {
        if (remoteControlClient != null) {
            remoteControlClient
                    .setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
        SongHelper s = new SongHelper();
        s.setIsCurrentSong();
        mp.pause();

    }

    /**
     * stop() leaves the player in the stopped state. From there, processTogglePlaybackRequest
     * restarts it through playSong rather than start().
     */
    public void stopSong() throws DeadObjectException {
        // No notification was posted yet when a stop comes before the first update
        if (notifManager != null) {
            notifManager.cancel(mNotificationId);
        }
        mp.stop();
    }

    /**
     * Also records this instance in the Common application object so the notification builders can
     * reach it. Any non-null action returns START_NOT_STICKY. A null action goes to the base
     * implementation, which calls onStart and so starts loading the track list.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mApp = (Common) getApplicationContext();
        mApp.setService(this);

        String action = null;

        // A null intent, as the system can pass when it restarts a service, makes getAction throw.
        // The exception is caught and the action stays null.
        try {
            action = intent.getAction();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (action != null) {
            if (action.equals(ACTION_TOGGLE_PLAYBACK))
                processTogglePlaybackRequest();
            else if (action.equals(ACTION_PLAY))
                playSong(currentSongIndex, songUrls);
            else if (action.equals(ACTION_PAUSE))
                pauseSong();
            else if (action.equals(ACTION_SKIP))
                nextSong();
            else if (action.equals(LAUNCH_NOW_PLAYING_ACTION))
                launchNowPlaying();
            else if (action.equals(ACTION_STOP))
                try {
                    stopSong();
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                }
            else if (action.equals(ACTION_REWIND))
                prevSong();

            return START_NOT_STICKY; // Means we started the service, but don't
            // want it to
            // restart in case it's killed.
        }
        // The base onStartCommand calls onStart(intent, startId), so only starts without an action
        // reach initService.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the preference on each call, so edits to it take effect at the next check.
     */
    public void checkPremiumSubsription() {
        SharedPreferences sharedPrefs = getSharedPreferences("Subscriptions",
                MODE_PRIVATE);
        userExpired = sharedPrefs.getBoolean("EXPIRE", true);
    }

    /**
     * Runs on an AsyncTask worker. It marks the service running, copies SongHelper's list and
     * index into songUrls and currentSongIndex, and starts that track unless the player is already
     * in its STARTED state. With no list, it only sets the running flag.
     */
    private void initService() {

        Common.setIsServiceRunning(true);
        currentSongIndex = SongHelper.getSongIndex();
        final List<Tracks> songsList = SongHelper.getTracksList();

        if (songsList != null) {
            // toArray fills the presized array, so songUrls has exactly one slot per list entry.
            songUrls = new Tracks[songsList.size()];
            songsList.toArray(songUrls);

            // SongHelper's index must lie inside the list for this lookup.
            final Tracks t = songUrls[currentSongIndex];

            if (t.trackCover.contains("Albums")) {
                isMixtape = false;
            }

            albumArt = t.trackCover;

            // A track that is already running is left alone, so a repeated start only refreshes
            // songUrls and the index.
            if (mp.getState().equals(LivePlayer.MPStates.STARTED) == false) {
                playSong(currentSongIndex, songUrls);

            }

        }
    }

    /**
     * Called by the base onStartCommand for starts without an action. It stops the progress
     * broadcasts and loads the list off the main thread.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart");
        handler.removeCallbacks(sendUpdatesToUI);


        (new initServiceAsync()).execute();
    }

    /**
     * Runs initService in the background, so copying the list and calling playSong happen off the
     * main thread.
     */
    public class initServiceAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            initService();
            return null;
        }

        protected void onPostExecute(String s) {

        }
    }

    /**
     * Runs startMediaPlayer off the main thread. A new instance is created for each prepared track
     * because an AsyncTask can execute only once.
     */
    public class startMediaAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            startMediaPlayer();
            return null;
        }

        protected void onPostExecute(Drawable drawable) {

        }
    }


    /**
     * Applies the same end-of-track rules as completionListener (repeat, then shuffle, then advance
     * with wrap) and also logs the new index.
     */
    public void onCompletion(LivePlayer _mp) {
        Log.d(TAG, "Repeat= " + isRepeat);
        Log.d(TAG, "Shuffle= " + isShuffle);
        checkPremiumSubsription();
        if (isRepeat) {
            playSong(currentSongIndex, songUrls);
        } else if (isShuffle) {
            Random rand = new Random();
            currentSongIndex = rand.nextInt((songUrls.length - 1 - 0) + 1) + 0;
            playSong(currentSongIndex, songUrls);
        } else {

            if (currentSongIndex < (songUrls.length - 1)) {
                if ((trackPlays > PLAYSLIMIT) && userExpired) {
                    limitReached = true;
                } else {
                    playSong(currentSongIndex + 1, songUrls);
                    currentSongIndex = currentSongIndex + 1;
                    Log.d(TAG, "Playing " + currentSongIndex);

                }
            } else {
                if ((trackPlays > PLAYSLIMIT) && userExpired) {
                    limitReached = true;
                } else {
                    playSong(0, songUrls);
                    currentSongIndex = 0;
                }

            }
        }
    }


    /**
     * Resets the player to idle and returns true, which marks the error as handled so MediaPlayer
     * does not also call the completion listener. Playback then stays stopped until a new
     * playSong.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        mp.reset();

        return true;
    }


    /**
     * Returns true only while the current time is strictly before expiryDate. The current time is
     * formatted and parsed with the same "dd/MM/yyyy hh:mm:ss a" pattern, so both sides are
     * compared at whole seconds. An empty or unparsable expiryDate returns false.
     */
    public boolean checkExpiration(boolean paid, String expiryDate) {
        boolean isValid = false;
        if (expiryDate.equals("") == false) {
            final long timemillis = System.currentTimeMillis();
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timemillis);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            final String currentDate = sdf.format(cal.getTime());
            try {
                Date d1 = sdf.parse(currentDate);
                Date d2 = sdf.parse(expiryDate);

                if (d1.compareTo(d2) > 0) {
                    System.out.println("Today is after Expire Date");
                    isValid = false;
                } else if (d1.compareTo(d2) < 0) {
                    System.out.println("Today is before Expire");
                    isValid = true;

                } else if (d1.compareTo(d2) == 0) {
                    System.out.println("Today is equal to Expire");
                    isValid = false;

                } else {
                    System.out.println("How to get here?");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return isValid;
    }

    /**
     * Builds the Jelly Bean and later notification: a compact and an expanded RemoteViews layout
     * with title, artist, album art, and buttons whose PendingIntents broadcast this package's
     * actions. It needs mApp from onStartCommand and a non-null songUrls.
     */
    @SuppressLint("NewApi")
    private Notification buildJBNotification(SongHelper song) {
        Context ctx = getApplicationContext();

        // Channels exist from Android O on. Creating a channel with an id that already exists does
        // not add a second one, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel("player", "Player", NotificationManager.IMPORTANCE_LOW));
        mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "player");
        mNotificationBuilder.setAutoCancel(true);
        mNotificationBuilder.setSmallIcon(R.drawable.cmtz);
        mNotificationBuilder.setSound(null);

        // The intent that will launch the notification if clicked
        Intent launchNowPlayingIntent = new Intent().setPackage(ctx.getPackageName());
        // Each intent here gets setPackage, which makes its broadcast explicit to this app so only
        // the app's own receivers get the notification taps.
        launchNowPlayingIntent
                .setAction("com.ixlalia.mixtapes.notification.LAUNCH_NOW_PLAYING_ACTION");
        PendingIntent launchNowPlaying = PendingIntent.getBroadcast(
                ctx.getApplicationContext(), 0, launchNowPlayingIntent,
                PendingIntent.FLAG_IMMUTABLE);

        mNotificationBuilder.setContentIntent(launchNowPlaying);

        RemoteViews contentView = null;
        RemoteViews expandedView = null;

        contentView = new RemoteViews(ctx.getPackageName(),
                R.layout.notification_custom_layout);

        expandedView = new RemoteViews(ctx.getPackageName(),
                R.layout.notification_custom_expanded_layout);

        // Define expanded notification click listeners
        Intent previousIntent = new Intent().setPackage(ctx.getPackageName());
        previousIntent.setAction(PREVIOUS_ACTION);
        // All four PendingIntents share request code 0, but their actions differ, so the system
        // keeps them as separate intents instead of merging them.
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                previousIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent pauseintent = new Intent().setPackage(ctx.getPackageName());
        pauseintent.setAction(PLAY_PAUSE_ACTION);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(ctx, 0,
                pauseintent, PendingIntent.FLAG_IMMUTABLE);

        Intent nextIntent = new Intent().setPackage(ctx.getPackageName());
        nextIntent.setAction(NEXT_ACTION);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                nextIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent closeintent = new Intent().setPackage(ctx.getPackageName());
        closeintent.setAction(STOP_SERVICE);
        // Carries the same id used by startForeground, so the receiver of STOP_SERVICE can cancel
        // that notification.
        closeintent.putExtra("notificationId", mNotificationId);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(ctx, 0,
                closeintent, PendingIntent.FLAG_IMMUTABLE);

        // Set current play/pause status
        if (mApp.getService().isPlaying()) {
            // A playing player shows the pause icon and a paused one shows the play icon; the same
            // pausePendingIntent serves both states.
            contentView.setImageViewResource(R.id.notification_base_play,
                    R.drawable.btn_playback_pause_light);
            expandedView.setImageViewResource(
                    R.id.notification_expanded_base_play,
                    R.drawable.btn_playback_pause_light);
        } else {
            contentView.setImageViewResource(R.id.notification_base_play,
                    R.drawable.btn_playback_play_light);
            expandedView.setImageViewResource(
                    R.id.notification_expanded_base_play,
                    R.drawable.btn_playback_play_light);
        }

        // Change notification text
        expandedView.setTextViewText(
                R.id.notification_expanded_base_line_one, song.getTitle());
        expandedView.setTextViewText(
                R.id.notification_expanded_base_line_two, song.getArtist());
        expandedView.setTextViewText(
                R.id.notification_expanded_base_line_three, song.getAlbum());
        contentView.setTextViewText(R.id.notification_base_line_one,
                song.getTitle());
        contentView.setTextViewText(R.id.notification_base_line_two,
                song.getArtist());

        // The button layout follows the index. One track hides previous and next; index 0 hides
        // only previous; the last index hides only next; any other index shows both. With 5
        // tracks, index 4 shows previous and hides next.
        if (songUrls.length == 1) {
            expandedView.setViewVisibility(R.id.notification_expanded_base_next,
                    View.INVISIBLE);
            expandedView.setViewVisibility(
                    R.id.notification_expanded_base_previous, View.INVISIBLE);
            expandedView.setOnClickPendingIntent(
                    R.id.notification_expanded_base_play, pausePendingIntent);

            contentView.setViewVisibility(R.id.notification_base_next,
                    View.INVISIBLE);
            contentView.setViewVisibility(R.id.notification_base_previous,
                    View.INVISIBLE);
            contentView.setOnClickPendingIntent(R.id.notification_base_play,
                    pausePendingIntent);
        } else {
            if (currentSongIndex == 0) {
                expandedView.setViewVisibility(
                        R.id.notification_expanded_base_previous, View.INVISIBLE);
                expandedView.setViewVisibility(
                        R.id.notification_expanded_base_next, View.VISIBLE);
                expandedView.setOnClickPendingIntent(
                        R.id.notification_expanded_base_play, pausePendingIntent);
                expandedView.setOnClickPendingIntent(
                        R.id.notification_expanded_base_next, nextPendingIntent);

                contentView.setViewVisibility(R.id.notification_base_previous,
                        View.INVISIBLE);
                contentView.setViewVisibility(R.id.notification_base_next,
                        View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.notification_base_play,
                        pausePendingIntent);
                contentView.setOnClickPendingIntent(R.id.notification_base_next,
                        nextPendingIntent);
            } else if (currentSongIndex == songUrls.length - 1) {
                expandedView.setViewVisibility(
                        R.id.notification_expanded_base_previous, View.VISIBLE);
                expandedView.setViewVisibility(
                        R.id.notification_expanded_base_next, View.INVISIBLE);
                expandedView.setOnClickPendingIntent(
                        R.id.notification_expanded_base_play, pausePendingIntent);
                expandedView.setOnClickPendingIntent(
                        R.id.notification_expanded_base_previous, prevPendingIntent);

                contentView.setViewVisibility(R.id.notification_base_previous,
                        View.VISIBLE);
                contentView.setViewVisibility(R.id.notification_base_next,
                        View.INVISIBLE);
                contentView.setOnClickPendingIntent(R.id.notification_base_play,
                        pausePendingIntent);
                contentView.setOnClickPendingIntent(R.id.notification_base_previous,
                        prevPendingIntent);
            } else {
                expandedView.setViewVisibility(
                        R.id.notification_expanded_base_previous, View.VISIBLE);
                expandedView.setViewVisibility(
                        R.id.notification_expanded_base_next, View.VISIBLE);
                expandedView.setOnClickPendingIntent(
                        R.id.notification_expanded_base_play, pausePendingIntent);
                expandedView.setOnClickPendingIntent(
                        R.id.notification_expanded_base_next, nextPendingIntent);
                expandedView.setOnClickPendingIntent(
                        R.id.notification_expanded_base_previous, prevPendingIntent);

                contentView.setViewVisibility(R.id.notification_base_previous,
                        View.VISIBLE);
                contentView.setViewVisibility(R.id.notification_base_next,
                        View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.notification_base_play,
                        pausePendingIntent);
                contentView.setOnClickPendingIntent(R.id.notification_base_next,
                        nextPendingIntent);
                contentView.setOnClickPendingIntent(R.id.notification_base_previous,
                        prevPendingIntent);
            }

        }

        expandedView.setOnClickPendingIntent(
                R.id.notification_expanded_base_collapse, closePendingIntent);
        contentView.setOnClickPendingIntent(R.id.notification_base_collapse,
                closePendingIntent);

        // Artwork comes from SongHelper's static bitmap, not from albumArt or getBitmap.
        expandedView.setImageViewBitmap(R.id.notification_expanded_base_image, SongHelper.getAlbumArt());

        contentView.setImageViewBitmap(R.id.notification_base_image,
                SongHelper.getAlbumArt());

        // setContent supplies the collapsed view; the expanded view is attached to the built
        // Notification below.
        mNotificationBuilder.setContent(contentView);
        Notification status = mNotificationBuilder.build();
        // bigContentView is the field the system shows when the notification is expanded,
        // available from Jelly Bean on.
        status.bigContentView = expandedView;
        // The notification is marked as ongoing and as a foreground service notification. Together
        // with FLAG_NO_CLEAR, these flags are assigned directly and replace whatever flags
        // build() set.
        status.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;

        return status;
    }

    /**
     * Variant for releases before Jelly Bean: it has one compact layout only, no channel, and
     * implicit broadcast intents created with flags 0.
     */
    @SuppressLint("NewApi")
    private Notification buildICSNotification(SongHelper song) {
        Context ctx = getApplicationContext();
        // The builder without a channel id is enough here because this path is only taken below
        // Jelly Bean, where channels do not exist.
        mNotificationBuilder = new NotificationCompat.Builder(ctx);
        mNotificationBuilder.setAutoCancel(true);
        mNotificationBuilder.setSmallIcon(R.drawable.cmtz);
        mNotificationBuilder.setSound(null);
        // The intent that will launch the notification if clicked
        Intent launchNowPlayingIntent = new Intent();
        launchNowPlayingIntent
                .setAction("com.ixlalia.mixtapes.notification.LAUNCH_NOW_PLAYING_ACTION");

        PendingIntent launchNowPlaying;
        launchNowPlaying = PendingIntent.getBroadcast(
                ctx.getApplicationContext(), 0, launchNowPlayingIntent,
                0);

        mNotificationBuilder.setContentIntent(launchNowPlaying);

        RemoteViews contentView = null;
        contentView = new RemoteViews(ctx.getPackageName(),
                R.layout.notification_custom_layout);

        // Define notification listener actions
        Intent previousIntent = new Intent();
        previousIntent.setAction(PREVIOUS_ACTION);
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                previousIntent, 0);

        Intent pauseintent = new Intent();
        pauseintent.setAction(PLAY_PAUSE_ACTION);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(ctx, 0,
                pauseintent, 0);

        Intent nextIntent = new Intent();
        nextIntent.setAction(NEXT_ACTION);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                nextIntent, 0);

        Intent closeintent = new Intent();
        closeintent.putExtra("notificationId", mNotificationId);
        closeintent.setAction(STOP_SERVICE);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(ctx, 0,
                closeintent, 0);

        // Set current play/pause status
        if (mApp.getService().isPlaying()) {
            contentView.setImageViewResource(R.id.notification_base_play,
                    R.drawable.btn_playback_pause_light);
        } else {
            contentView.setImageViewResource(R.id.notification_base_play,
                    R.drawable.btn_playback_play_light);
        }

        // Change notification text

        contentView.setTextViewText(R.id.notification_base_line_one, song.getTitle());
        contentView.setTextViewText(R.id.notification_base_line_two, song.getArtist());

        // Applies the same index rules as the Jelly Bean builder, to the compact view only.
        if (songUrls.length == 1) {

            contentView.setViewVisibility(R.id.notification_base_next,
                    View.INVISIBLE);
            contentView.setViewVisibility(R.id.notification_base_previous,
                    View.INVISIBLE);
            contentView.setOnClickPendingIntent(R.id.notification_base_play,
                    pausePendingIntent);
        } else {
            if (currentSongIndex == 0) {

                contentView.setViewVisibility(R.id.notification_base_previous,
                        View.INVISIBLE);
                contentView.setViewVisibility(R.id.notification_base_next,
                        View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.notification_base_play,
                        pausePendingIntent);
                contentView.setOnClickPendingIntent(R.id.notification_base_next,
                        nextPendingIntent);
            } else if (currentSongIndex == songUrls.length - 1) {

                contentView.setViewVisibility(R.id.notification_base_previous,
                        View.VISIBLE);
                contentView.setViewVisibility(R.id.notification_base_next,
                        View.INVISIBLE);
                contentView.setOnClickPendingIntent(R.id.notification_base_play,
                        pausePendingIntent);
                contentView.setOnClickPendingIntent(R.id.notification_base_previous,
                        prevPendingIntent);
            } else {

                contentView.setViewVisibility(R.id.notification_base_previous,
                        View.VISIBLE);
                contentView.setViewVisibility(R.id.notification_base_next,
                        View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.notification_base_play,
                        pausePendingIntent);
                contentView.setOnClickPendingIntent(R.id.notification_base_next,
                        nextPendingIntent);
                contentView.setOnClickPendingIntent(R.id.notification_base_previous,
                        prevPendingIntent);
            }

        }

        contentView.setOnClickPendingIntent(R.id.notification_base_collapse,
                closePendingIntent);

        // Change the album info
        contentView.setImageViewBitmap(R.id.notification_base_image, SongHelper.getAlbumArt());

        mNotificationBuilder.setContent(contentView);
        Notification status = mNotificationBuilder.build();
        // Assigns the flags directly, as the Jelly Bean builder does, so the flags build() set are
        // replaced.
        status.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;

        return status;
    }

    /**
     * Chooses the builder by API level, the same split that updateNotification makes inline.
     */
    private Notification buildNotification(SongHelper song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return buildJBNotification(song);
        } else {
            return buildICSNotification(song);
        }
    }

    /**
     * Picks a builder by API level and makes the service foreground. The notification is posted
     * under mNotificationId, so cancel(mNotificationId) removes this same notification.
     */
    public void updateNotification(SongHelper song) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = buildJBNotification(song);
        } else {
            notification = buildICSNotification(song);
        }

        // Fetched only here; this is the manager through which stopSong and onDestroy cancel the
        // notification.
        notifManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);

        this.startForeground(mNotificationId, notification);
    }

    /**
     * A paused player is started again and a stopped one prepared and played again (a stopped
     * MediaPlayer cannot start). Any other state goes through pauseSong, which also updates the
     * remote control state.
     */
    public void processTogglePlaybackRequest() {
        if (mp.isPaused()) {
            mp.start();

        } else if (mp.isStopped()) {
            playSong(currentSongIndex, songUrls);

        } else {
            pauseSong();

        }

    }

    public void nextSong() {
        // Nothing to skip to before a track list was loaded (as in prevSong)
        if (songUrls == null) {
            return;
        }
        // check if next song is there or not
        if (currentSongIndex < (songUrls.length - 1)) {
            // Example with 5 tracks: index 3 plays 4, and index 4 wraps to 0. Unlike the
            // completion rules, this path has no play-limit check.
            playSong(currentSongIndex + 1, songUrls);
            currentSongIndex = currentSongIndex + 1;

        } else {
            // play first song
            playSong(0, songUrls);
            currentSongIndex = 0;
        }
    }

    /**
     * Local binder that hands in-process callers the service instance itself.
     */
    public class LivePlayerBinder extends Binder {
        LiveService getService() {
            return LiveService.this;
        }
    }


    /**
     * Alias of stopMediaPlayer, so the player is released, not only stopped.
     */
    public void stop() {
        stopMediaPlayer();
    }

    /**
     * Does nothing unless Common reports the service running, a flag that initService sets and
     * onDestroy clears.
     */
    protected void launchNowPlaying() {
        if (Common.isServiceRunning() == false) {
            return;
        }

        Intent intent = new Intent(getApplicationContext(),
                NowPlayingActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context.
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(intent);
    }


    /**
     * Mirror of nextSong: index 0 wraps to the last track, so with 5 tracks it goes from 0 to 4.
     * Without a loaded list it does nothing.
     */
    public void prevSong() {
        if (songUrls != null) {
            if (currentSongIndex > 0) {
                playSong(currentSongIndex - 1, songUrls);
                currentSongIndex = currentSongIndex - 1;
            } else {
                // play last song
                playSong(songUrls.length - 1, songUrls);
                currentSongIndex = songUrls.length - 1;
            }
        }
    }

    /**
     * Called by AudioFocusHelper if focus gained
     */
    @Override
    public void onGainedAudioFocus() {
    }

    /**
     * Called by AudioFocusHelper if focus lost
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
    }

    public void close() {
    }

    /**
     * Remote interface returned from onBind. Calls arriving from another process run on binder
     * threads, not the main thread, yet they act on the same fields as the main-thread code.
     */
    private final PlaybackInterface.Stub playbackBinder = new PlaybackInterface.Stub() {

        @Override
        public void playFile(int index) throws DeadObjectException {
            // Applies the same gate as the completion rules. An expired subscription past the
            // limit sets limitReached and plays nothing; otherwise the index is stored and played.
            try {
                if ((trackPlays > PLAYSLIMIT) && userExpired) {
                    limitReached = true;
                } else {
                    currentSongIndex = index;
                    playSong(currentSongIndex, songUrls);
                }
            } catch (IndexOutOfBoundsException ex) {
                Log.e(getString(R.string.app_name), ex.getMessage());
            }
        }

        @Override
        public void open(long[] list, int position) throws RemoteException {

        }

        @Override
        public void skipBack() throws DeadObjectException {
            prevSong();
        }

        @Override
        public void addSongPlaylist(String songUrl) throws DeadObjectException {

        }

        @Override
        public void clearPlaylist() throws DeadObjectException {

        }

        // The client keeps the play count; the service only compares it with PLAYSLIMIT.
        @Override
        public void setPlays(int plays) throws DeadObjectException {
            trackPlays = plays;

        }

        @Override
        public int getPlays() throws DeadObjectException {
            return trackPlays;
        }

        @Override
        public boolean limitPopup() throws DeadObjectException {
            // With an active subscription, no popup is reported, whatever limitReached holds.
            if (userExpired == false) {
                return false;
            } else {
                return limitReached;
            }

        }

        @Override
        public void resetLimit() throws DeadObjectException {
            // Clears the flag, so limitPopup stops reporting until the gate trips again.
            limitReached = false;

        }

        @Override
        public void skipForward() throws DeadObjectException {
            nextSong();
        }

        @Override
        public void pause() throws DeadObjectException {
            pauseSong();

        }

        @Override
        public void stop() throws DeadObjectException {

            nm.cancel(0);
            mp.stop();

        }

        // Duration and position are in milliseconds, as the player reports them.
        @Override
        public int duration() throws RemoteException {
            return mp.getDuration();

        }

        @Override
        public int getTrackNumber() throws RemoteException {
            return getIndex();

        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return mp.isPlaying();

        }

        @Override
        public int position() throws RemoteException {
            return mp.getCurrentPosition();

        }

        @Override
        public void seek(int pos) throws RemoteException {
            // pos is in milliseconds, matching position() and duration().
            mp.seekTo(pos);
        }

        @Override
        public void shuffle() throws RemoteException {
            // Same toggles as the service's private shuffle() and repeat(), with toasts shown
            // through the application context.
            if (isShuffle) {
                isShuffle = false;

                Toast.makeText(getApplicationContext(), "Shuffle is OFF",
                        Toast.LENGTH_SHORT).show();

            } else {
                // make shuffle to true
                isShuffle = true;
                Toast.makeText(getApplicationContext(), "Shuffle is ON",
                        Toast.LENGTH_SHORT).show();
                // make repeat to false
                isRepeat = false;

            }
        }

        @Override
        public void repeat() throws RemoteException {
            if (isRepeat) {
                isRepeat = false;

                Toast.makeText(getApplicationContext(), "Repeat is OFF",
                        Toast.LENGTH_SHORT).show();

            } else {
                // make repeat to true
                isRepeat = true;

                Toast.makeText(getApplicationContext(), "Repeat is ON",
                        Toast.LENGTH_SHORT).show();
                // make shuffle to false
                isShuffle = false;
            }
        }

        @Override
        public void resume() throws RemoteException {
            // Starts the player directly, without registering the remote control client as
            // startMediaPlayer does.
            mp.start();
        }

        @Override
        public String getTrackName() throws RemoteException {
            // Reads the title from songUrls at currentSongIndex, so it needs a loaded list and an
            // index inside it.
            return songUrls[currentSongIndex].titleText;

        }

        @Override
        public String getAlbumUrl() throws RemoteException {
            return albumArt;

        }

        @Override
        public boolean MediaPlayerReady() throws RemoteException {
            // Reports true only while the player is paused.
            return mp.isPaused();

        }

    };
}
