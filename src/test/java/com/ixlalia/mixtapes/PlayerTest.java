/*
 * Drives the app's playback screens under Robolectric against the server that AppHost queries,
 * checking the player, the notification, the drawer's mini player, media buttons, favourites,
 * playlists and recent tracks. Robolectric only records service starts and stops, so runServices
 * replays them onto a MusicService held in the static music controller, and the helpers that check
 * playback call it first. Tests read the service's static player, MusicService.mPlayer, through
 * its shadow to see which data source plays and in what state, and move its clock with playTo. The
 * service, its timer and its repeat and shuffle flags are statics, so endPlayback runs after each
 * test to reset them.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.notification.PlayPauseBroadcastReceiver;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Play tracks, control playback, favourite a track, recent tracks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /** Length of every track as the device's player reads it. */
    static final int TRACK_MS = 180000;
    /**
     * Controller of the MusicService that runServices created, or null when none runs; static so
     * the static helpers can reach it, and cleared by endPlayback between tests.
     */
    private static ServiceController<MusicService> music;

    @Before
    public void device() {
        // Every data source the shadow player opens reports a TRACK_MS duration and no preparation
        // delay, so the tests' position and end-of-track arithmetic rests on 180000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(TRACK_MS, 0));
    }

    @After
    public void stopPlayer() {
        endPlayback();
    }

    /** Ends the service and its timer, whose statics would outlive the test. */
    static void endPlayback() {
        // Pending starts and stops are applied first, so a service asked for in the test's last
        // steps is also created and then destroyed.
        runServices();
        if (music != null) {
            music.destroy();
            music = null;
        }
        if (MusicService.timer != null) {
            MusicService.timer.cancel();
        }
        // Resetting repeat and shuffle keeps one test's button presses from changing which track
        // follows the end of a track in the next test.
        MusicService.repeatStatus = 0;
        MusicService.isShuffle = false;
    }

    /** Runs MusicService as the system would for the stops and starts the app asked for since. */
    static void runServices() {
        // Idling first lets queued main-thread work make its startService and stopService calls
        // before the recorded intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        boolean stopped = false;
        // Stops are drained before starts, so a stop followed by a start in the same batch
        // destroys the old service and the start then builds a fresh one.
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            stopped |= i.getComponent().getClassName().equals(MusicService.class.getName());
        }
        if (stopped && music != null) {
            music.destroy();
            music = null;
        }
        // Starts of other services are drained and dropped; a start for MusicService creates the
        // service once, then delivers each intent as an onStartCommand with flags 0 and start id
        // 1.
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(MusicService.class.getName())) {
                if (music == null) {
                    music = Robolectric.buildService(MusicService.class, i).create();
                }
                music.withIntent(i).startCommand(0, 1);
            }
        }
        // Idles again so work the service posted from onCreate or onStartCommand runs before the
        // caller checks playback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONArray server(String method, String query) throws Exception {
        // Returns the ResponseObject array of the JSON the server answers for that method and
        // query.
        return AppHost.get(method, query).getJSONArray("ResponseObject");
    }

    /**
     * Reads the play count the server holds for the track; an id not in the album fails the test
     * instead of yielding a default.
     */
    private static int plays(String albumId, String trackId) throws Exception {
        JSONArray tracks = server("GetTracks", "albumId=" + albumId);
        for (int i = 0; i < tracks.length(); i++) {
            if (tracks.getJSONObject(i).getString("Id").equals(trackId)) {
                return tracks.getJSONObject(i).getInt("TotalPlays");
            }
        }
        throw new AssertionError("no track " + trackId);
    }

    /** Opens the first New Releases mixtape from the home screen, run until its tracks show. */
    static Activity openMixtape(MainActivity app) {
        assertTrue(AppHost.runUntilLoaded(app));
        ((ViewGroup) app.findViewById(R.id.newRealeaseLayout)).getChildAt(0).performClick();
        Activity page = AppHost.openStarted(app);
        ListView list = page.findViewById(R.id.list);
        // Waits up to 30000 ms until the track list has an adapter with more than four rows.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4, 30000));
        return page;
    }

    static JSONArray tracksOf(Activity page) throws Exception {
        // Asks the server for the same album the page was opened for, so tests can compare the
        // page with the server's own list of its tracks.
        return server("GetTracks", "albumId=" + page.getIntent().getStringExtra("albumId"));
    }

    /** Taps the page's track at index and opens the player it starts, with the service running. */
    private static MusicPlayerActivity play(Activity page, int index) {
        ListView list = page.findViewById(R.id.list);
        // Track index i is clicked at list position i + 2, the same offset trackDialog uses.
        list.performItemClick(null, index + 2, index + 2);
        MusicPlayerActivity player = (MusicPlayerActivity) AppHost.openStarted(page);
        // The player's request to start MusicService is only recorded until runServices applies
        // it.
        runServices();
        return player;
    }

    static boolean playing(String url) {
        runServices();
        // A player on the right track that is PAUSED or in any state other than STARTED does not
        // count as playing.
        return MusicService.mPlayer != null
                && DataSource.toDataSource(url).equals(shadowOf(MusicService.mPlayer).getDataSource())
                && shadowOf(MusicService.mPlayer).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private static String url(JSONArray tracks, int i) {
        // A missing TrackURL field yields an empty string rather than an exception.
        return tracks.optJSONObject(i).optString("TrackURL");
    }

    private static String title(JSONArray tracks, int i) {
        return tracks.optJSONObject(i).optString("TrackTitle");
    }

    private static String newestRecentTrack() {
        SQLiteDatabase db = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1).getReadableDatabase();
        // The row with the highest _id is taken as the newest, giving the track id most recently
        // added, or null when the table is empty.
        try (Cursor c = db.rawQuery("SELECT recent_tracks_id FROM recent_tracks_table ORDER BY _id DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static List<String> favouriteTracks(String userId) throws Exception {
        // Ids keep the server's order, so tests compare them exactly with a one-element or empty
        // list.
        JSONArray tracks = server("GetFavoriteTracksForUser", "userId=" + userId);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            ids.add(tracks.getJSONObject(i).getString("Id"));
        }
        return ids;
    }

    private static boolean inFavTracks(String trackId) {
        SQLiteDatabase db = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1).getReadableDatabase();
        // Counts rows of the local fav_tracks table for the id, passed as a bound parameter.
        try (Cursor c = db.rawQuery("SELECT * FROM fav_tracks WHERE track_id = ?", new String[]{trackId})) {
            return c.getCount() > 0;
        }
    }

    private static String started(Activity from) {
        // Takes the next started activity off the shadow's queue, so each call consumes one; null
        // means nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The device's player plays on to the given position and holds there while the service's
     * once-a-second timer looks (Robolectric's clock would otherwise move 15 ms with each screen frame).
     */
    private static MediaPlayer playTo(int millis) {
        MediaPlayer player = MusicService.mPlayer;
        // Advances the main looper's clock by the distance still to go, and the shadow player's
        // position moves with that clock; from position 0, playTo(30200) idles 30200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - player.getCurrentPosition()));
        // Pausing freezes the position, so the service's timer reads the same value however many
        // frames later it runs.
        player.pause();
        return player;
    }

    /** Plays the current track to its last second, the stream reported buffered as the device's player does. */
    private static MediaPlayer playToTheEnd() {
        // The service's buffering listener is read reflectively from the MediaPlayer's field and
        // fed 100 percent.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(MusicService.mPlayer, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(MusicService.mPlayer, 100);
        // 179500 ms, half a second before TRACK_MS, lies inside the track's last second.
        return playTo(TRACK_MS - 500);
    }

    /** Drags the seek bar's thumb to the given fraction of its width. */
    private static void drag(SeekBar bar, float fraction) {
        // Example: width 1000 and 20 px padding on each side with fraction 0.5 gives x = 20 + 0.5
        // * 960 = 500, the middle of the track.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down at the track's left edge, a move to x, then up at x, all stamped with one time.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
        // Runs whatever the seek bar's listener posted before the caller reads the player.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedTrackPlaysFromTheServerJoinsRecentTracksAndIsCountedAfter30Seconds() throws Exception {
        Activity page = openMixtape(AppHost.startApp());
        JSONArray tracks = tracksOf(page);
        String albumId = page.getIntent().getStringExtra("albumId");
        String trackId = tracks.getJSONObject(1).getString("Id");
        // The count is read before playing so the later wait can look for any increase.
        int before = plays(albumId, trackId);

        MusicPlayerActivity player = play(page, 1);
        assertTrue(AppHost.texts(player).contains(title(tracks, 1)));
        assertTrue(playing(url(tracks, 1)));
        assertEquals(trackId, newestRecentTrack());

        // Plays to just past 30 seconds, then polls the server for up to 10 s until the count
        // rises.
        playTo(30200);
        assertTrue(AppHost.runUntil(() -> {
            try {
                return plays(albumId, trackId) > before;
            } catch (Exception e) {
                // A checked exception from the lambda becomes an AssertionError, so the test fails
                // with its cause.
                throw new AssertionError(e);
            }
        }, 10000));
    }

    @Test
    public void thePlayersButtonsPauseResumeSeekAndStepThroughTheQueue() throws Exception {
        Activity page = openMixtape(AppHost.startApp());
        JSONArray tracks = tracksOf(page);
        MusicPlayerActivity player = play(page, 0);
        assertTrue(playing(url(tracks, 0)));

        player.findViewById(R.id.play_button).performClick();
        // The first click pauses; the second resumes the same track.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(MusicService.mPlayer).getState());
        player.findViewById(R.id.play_button).performClick();
        assertTrue(playing(url(tracks, 0)));

        drag(player.findViewById(R.id.songSeekBar), 0.5f);
        // Compared in whole seconds: 180000 / 2 / 1000 = 90, so any position from 90000 to 90999
        // ms passes.
        assertEquals(TRACK_MS / 2 / 1000, MusicService.mPlayer.getCurrentPosition() / 1000);

        // Previous from the middle of track 0 keeps track 0 playing; after Next, Previous goes
        // back to it.
        player.findViewById(R.id.previousButton).performClick();
        assertTrue(playing(url(tracks, 0)));
        player.findViewById(R.id.nextButton).performClick();
        assertTrue(playing(url(tracks, 1)));
        // The title is polled for up to 5 s rather than read at once.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(player).contains(title(tracks, 1)), 5000));
        player.findViewById(R.id.previousButton).performClick();
        assertTrue(playing(url(tracks, 0)));
    }

    @Test
    public void atATracksEndThePlayerMovesOnAsRepeatAndShuffleSay() throws Exception {
        Activity page = openMixtape(AppHost.startApp());
        JSONArray tracks = tracksOf(page);
        int last = tracks.length() - 1;
        MusicPlayerActivity player = play(page, 0);
        // With repeat off, the end of track 0 moves on to track 1.
        playToTheEnd();
        assertTrue(AppHost.runUntil(() -> playing(url(tracks, 1)), 5000));

        // The first repeat click is repeat one: the wait needs the same URL on a new MediaPlayer,
        // ended being the one that reached the end.
        player.findViewById(R.id.repeatButton).performClick();
        MediaPlayer ended = playToTheEnd();
        assertTrue("repeat one plays the track again",
                AppHost.runUntil(() -> playing(url(tracks, 1)) && MusicService.mPlayer != ended, 5000));

        // The second click is repeat all; the last track is tapped on the page and its end must
        // wrap to track 0.
        player.findViewById(R.id.repeatButton).performClick();
        play(page, last);
        playToTheEnd();
        assertTrue("repeat all goes from the last track to the first",
                AppHost.runUntil(() -> playing(url(tracks, 0)), 5000));

        // The third click turns repeat off, so the end of the last track leaves IS_PLAYING false
        // and the service keeps that same player.
        player.findViewById(R.id.repeatButton).performClick();
        play(page, last);
        MediaPlayer lastOne = playToTheEnd();
        assertTrue(AppHost.runUntil(() -> !MusicService.IS_PLAYING, 5000));
        runServices();
        assertTrue("without repeat the queue ends with its last track", MusicService.mPlayer == lastOne);

        // With shuffle on, any track of the queue passes as long as a new player has started;
        // track 0 itself may come again.
        player.findViewById(R.id.shuffleButton).performClick();
        play(page, 0);
        MediaPlayer first = playToTheEnd();
        List<DataSource> queue = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            queue.add(DataSource.toDataSource(url(tracks, i)));
        }
        assertTrue("shuffle moves on to a track of the queue", AppHost.runUntil(() -> {
            // Each poll applies pending service starts and stops before looking at the player.
            runServices();
            return MusicService.mPlayer != first && queue.contains(shadowOf(MusicService.mPlayer).getDataSource())
                    && shadowOf(MusicService.mPlayer).getState() == ShadowMediaPlayer.State.STARTED;
        }, 5000));
    }

    @Test
    public void theNotificationsButtonsReachTheirReceiversAndControlPlayback() throws Exception {
        Activity page = openMixtape(AppHost.startApp());
        JSONArray tracks = tracksOf(page);
        play(page, 0);
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1609 is both the id the notification is read under and the request code the button
        // broadcasts are looked up with below.
        Notification notification = shadowOf(manager).getNotification(1609);
        assertNotNull(notification);
        // As the system shows it: the notification's own layout, whose buttons send its PendingIntents.
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertTrue(AppHost.texts(shown).contains(title(tracks, 0)));

        // Each click sends the button's PendingIntent; runServices then applies any service start
        // before the state is read.
        shown.findViewById(R.id.play).performClick();
        runServices();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(MusicService.mPlayer).getState());
        shown.findViewById(R.id.play).performClick();
        assertTrue(playing(url(tracks, 0)));
        shown.findViewById(R.id.next).performClick();
        assertTrue(playing(url(tracks, 1)));
        shown.findViewById(R.id.prev).performClick();
        assertTrue(playing(url(tracks, 0)));

        // What the device asks and Robolectric does not: a channel for the notification (API 26+), the
        // app named on the broadcasts meant for its manifest receivers (API 26+), and PendingIntents
        // that say they are immutable (API 31+).
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // FLAG_NO_CREATE returns an existing PendingIntent for this request code and intent,
            // or null, so only broadcasts a notification button could have sent are checked.
            PendingIntent button = PendingIntent.getBroadcast(page, 1609, sent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (button != null) {
                actions.add(sent.getAction());
                assertEquals(page.getPackageName(), sent.getPackage());
                assertTrue(shadowOf(button).isImmutable());
            }
        }
        // All three button actions must be among those broadcasts.
        assertTrue(actions.containsAll(Arrays.asList("button_click", "next_click", "prev_click")));
    }

    @Test
    public void theDrawersMiniPlayerShowsThePlayingTrackPausesAndSkips() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity page = openMixtape(app);
        JSONArray tracks = tracksOf(page);
        play(page, 0);
        // The mini player is looked up on MainActivity, not on the detail page shown above it.
        View mini = app.findViewById(R.id.playerLayout);
        assertTrue(AppHost.runUntil(() -> mini.getVisibility() == View.VISIBLE
                && AppHost.texts(mini).contains(title(tracks, 0)), 5000));

        // Pause, resume, then Next; only the pause and the skip are checked.
        app.findViewById(R.id.playButton).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(MusicService.mPlayer).getState());
        app.findViewById(R.id.playButton).performClick();
        app.findViewById(R.id.nextButton).performClick();
        assertTrue(playing(url(tracks, 1)));
        assertTrue(AppHost.runUntil(() -> AppHost.texts(mini).contains(title(tracks, 1)), 5000));
    }

    @Test
    public void aHeadsetButtonReachesMusicIntentReceiver() throws Exception {
        Activity page = openMixtape(AppHost.startApp());
        play(page, 0);
        // The playing app registered MusicIntentReceiver as its media button receiver (AudioManager keeps it
        // as a PendingIntent), and the system sends a headset press to that component.
        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(page, MusicIntentReceiver.class));
        // Passes only if a PendingIntent for this component already exists with request code 0.
        assertNotNull(PendingIntent.getBroadcast(page, 0, mediaButton, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        page.sendBroadcast(mediaButton.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> forwarded = new ArrayList<>();
        for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Explicit broadcasts are listed by target class and implicit ones by action, so the
            // failure message shows where the press went.
            forwarded.add(sent.getComponent() == null ? sent.getAction() : sent.getComponent().getClassName());
        }
        assertTrue(forwarded.toString(), forwarded.contains(PlayPauseBroadcastReceiver.class.getName()));

        // The next key starts LiveService with its skip action
        page.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(page, MusicIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Drains every service start recorded so far, each as class name and action.
        for (Intent i; (i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName() + " " + i.getAction());
        }
        assertTrue(started.toString(), started.contains(LiveService.class.getName() + " com.ixlalia.mixtapes.action.SKIP"));
    }

    @Test
    public void thePlayersFavouriteButtonAsksToSignInThenStoresAndRemovesTheTrack() throws Exception {
        Activity page = openMixtape(AppHost.startApp());
        JSONArray tracks = tracksOf(page);
        String trackId = tracks.getJSONObject(0).getString("Id");
        MusicPlayerActivity player = play(page, 0);
        // The more-options menu holds the favourite row; signed out, its click must start
        // LoginActivity.
        player.findViewById(R.id.moreOptionButton).performClick();
        player.findViewById(R.id.favLayout).performClick();
        assertEquals(LoginActivity.class.getName(), started(player));

        // Signed in, the same row stores the track both in the local fav_tracks table and on the
        // server.
        String userId = AppHost.signedIn();
        player.findViewById(R.id.favLayout).performClick();
        assertTrue(AppHost.runUntil(() -> inFavTracks(trackId), 10000));
        assertEquals(Arrays.asList(trackId), favouriteTracks(userId));
        assertTrue(AppHost.texts(player).contains("Remove From Favotites"));

        // A second click removes the track from both.
        player.findViewById(R.id.favLayout).performClick();
        assertTrue(AppHost.runUntil(() -> !inFavTracks(trackId), 10000));
        assertEquals(Arrays.asList(), favouriteTracks(userId));
    }

    /** Opens the track's "more" dialog on a detail page and taps the item with the given text. */
    private static void trackDialog(Activity page, int index, String item) {
        ListView list = page.findViewById(R.id.list);
        // Builds a fresh row view from the adapter at index + 2 and clicks its more button; the
        // dialog it opens is read as the latest AlertDialog.
        list.getAdapter().getView(index + 2, null, list).findViewById(R.id.moreButton).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<String> items = new ArrayList<>();
        for (CharSequence c : dialog.getItems()) {
            items.add(c.toString());
        }
        // The dialog's items go into the failure message when the wanted text is absent.
        assertTrue(items.toString(), items.contains(item));
        // The item is clicked by its index in the dialog's list.
        dialog.clickOnItem(items.indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTrackDialogAsksToSignInThenStoresAndRemovesTheFavourite() throws Exception {
        Activity page = openMixtape(AppHost.startApp());
        String trackId = tracksOf(page).getJSONObject(2).getString("Id");
        trackDialog(page, 2, "Add to Favorites");
        assertEquals(LoginActivity.class.getName(), started(page));

        String userId = AppHost.signedIn();
        trackDialog(page, 2, "Add to Favorites");
        assertTrue(AppHost.runUntil(() -> inFavTracks(trackId), 10000));
        assertEquals(Arrays.asList(trackId), favouriteTracks(userId));

        trackDialog(page, 2, "Remove from Favorites");
        assertTrue(AppHost.runUntil(() -> !inFavTracks(trackId), 10000));
        assertEquals(Arrays.asList(), favouriteTracks(userId));
    }

    @Test
    public void thePlayingTrackGoesToThePlaylistChosenInThePlayer() throws Exception {
        String userId = AppHost.signedIn();
        // nanoTime makes the playlist name unique, so neither the picker match nor the one-track
        // check can be met by a playlist from an earlier run.
        String name = "Road " + System.nanoTime();
        // Creates the playlist on the server first so the picker has it to show; its id comes from
        // the first element of the reply.
        String playlistId = AppHost.post("AddUserPlaylist", "{\"accessKey\":\"YOUR_ACCESS_KEY\",\"userId\":\"" + userId
                + "\",\"playlistTitle\":\"" + name + "\"}").getJSONArray("ResponseObject").getJSONObject(0).getString("Id");
        Activity page = openMixtape(AppHost.startApp());
        String trackId = tracksOf(page).getJSONObject(1).getString("Id");
        MusicPlayerActivity player = play(page, 1);
        player.findViewById(R.id.moreOptionButton).performClick();
        player.findViewById(R.id.playlistLayout).performClick();
        View picker = player.findViewById(R.id.fragmentLayout);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(picker).contains(name), 10000));

        AppHost.click(picker, name);
        assertTrue(AppHost.runUntil(() -> {
            try {
                JSONArray added = server("GetPlaylistTracks", "userPlaylistId=" + playlistId);
                // The playlist must hold exactly one track, the one playing.
                return added.length() == 1 && added.getJSONObject(0).getJSONObject("Track").getString("Id").equals(trackId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000));
    }

    @Test
    public void recentTracksListsThePlayedTracksNewestFirstAndATapPlaysFromThere() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity page = openMixtape(app);
        JSONArray tracks = tracksOf(page);
        MusicPlayerActivity player = play(page, 0);
        player.findViewById(R.id.nextButton).performClick();
        assertTrue(playing(url(tracks, 1)));

        // Opens Recent Tracks from the drawer; its list is on MainActivity.
        app.findViewById(R.id.recentTracksLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recent = app.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            // Each row's texts are joined into one string, so a row matches if any of its texts
            // contains the title.
            titles.add(AppHost.texts(recent.getAdapter().getView(i, null, recent)).toString());
        }
        assertEquals(2, titles.size());
        // Track 1, played last, comes first.
        assertTrue(titles.get(0), titles.get(0).contains(title(tracks, 1)));
        assertTrue(titles.get(1), titles.get(1).contains(title(tracks, 0)));

        // Tapping the first row plays track 1, and Next then plays track 0, so the player's queue
        // follows the list's newest-first order.
        recent.performItemClick(null, 0, 0);
        MusicPlayerActivity replay = (MusicPlayerActivity) AppHost.openStarted(app);
        runServices();
        assertTrue(playing(url(tracks, 1)));
        replay.findViewById(R.id.nextButton).performClick();
        assertTrue(playing(url(tracks, 0)));
    }

    @Test
    public void theQueuePanelsTabsPlayTheTappedTrackAndTheCommentButtonOpensTheMixtapesComments() throws Exception {
        AppHost.signedIn();
        Activity page = openMixtape(AppHost.startApp());
        JSONArray tracks = tracksOf(page);
        // Track 3 is played first, then track 1 from the same page.
        play(page, 3);
        MusicPlayerActivity player = play(page, 1);
        player.findViewById(R.id.trackList).performClick();
        View panel = player.findViewById(R.id.trackListing);
        // The queue panel opens on the mixtape's own tracks.
        assertTrue(AppHost.texts(panel).containsAll(Arrays.asList(title(tracks, 0), title(tracks, 1), title(tracks, 2))));
        AppHost.click(panel, title(tracks, 2));
        assertTrue(playing(url(tracks, 2)));

        AppHost.click(player.findViewById(R.id.trackListLayout), "Recent");
        // The Recent tab must show exactly one title, track 3's.
        assertEquals(Arrays.asList(title(tracks, 3)), AppHost.texts(panel));
        AppHost.click(panel, title(tracks, 3));
        assertTrue(playing(url(tracks, 3)));

        player.findViewById(R.id.moreOptionButton).performClick();
        player.findViewById(R.id.commentLayout).performClick();
        Activity comments = AppHost.openStarted(player);
        assertEquals(AddMixtapeComment.class, comments.getClass());
        // The album id comes from the playing track's Album object and must be the one the
        // comments page was opened with.
        String albumId = tracks.getJSONObject(3).getJSONObject("Album").getString("Id");
        assertEquals(albumId, comments.getIntent().getStringExtra("albumId"));
    }

    @Test
    public void aTrendingSingleOnTheHomeScreenPlaysWithTheRowAsItsQueue() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        // The first page of 20 singles is fetched with the same query; index 1 is tapped and index
        // 2 must follow after Next.
        JSONArray singles = server("GetPagedSingles", "trackSort=4&range=1&itemsPerPage=20&singleType=3&currentPage=1")
                .getJSONObject(0).getJSONArray("Items");
        AppHost.click(app.findViewById(R.id.trendingSingleLayout), title(singles, 1));
        MusicPlayerActivity player = (MusicPlayerActivity) AppHost.openStarted(app);
        runServices();
        assertTrue(playing(url(singles, 1)));
        assertTrue(AppHost.texts(player).contains(title(singles, 1)));
        player.findViewById(R.id.nextButton).performClick();
        assertTrue(playing(url(singles, 2)));
    }
}
