/*
 * Drives playback end to end under Robolectric: most tests go through play, where a signed-in user
 * favourites a mixtape, opens it from favourites and taps a track. openPlayer then plays the
 * system's part: it creates LiveService, registers its binder for the screen's bind and delivers
 * the start command the screen sends. Tests act on the player screen, its menu, the notification
 * or a media broadcast, and then poll with until for the service, the screen or the server to show
 * the result. The live and screen fields hold what openPlayer built, so close can tear both down
 * after each test.
 */
package com.ixlalia.mixtapes;

import static com.ixlalia.mixtapes.LegacyScreensTest.call;
import static com.ixlalia.mixtapes.LegacyScreensTest.choose;
import static com.ixlalia.mixtapes.LegacyScreensTest.list;
import static com.ixlalia.mixtapes.LegacyScreensTest.openFromFavourites;
import static com.ixlalia.mixtapes.LegacyScreensTest.row;
import static com.ixlalia.mixtapes.LegacyScreensTest.tap;
import static com.ixlalia.mixtapes.LegacyScreensTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.nowplaying.NowPlayingAlbumsActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playing a mixtape from TrackBrowser and the now playing screens with LiveService. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    /**
     * Set by openPlayer; tests read the playing state, track index and media player through
     * live.get().
     */
    private ServiceController<LiveService> live;
    /**
     * Whichever player class the started intent named, NowPlayingActivity or
     * NowPlayingAlbumsActivity.
     */
    private ActivityController<? extends Activity> screen;
    /**
     * Signed-in user's id, set by play or by the test itself and used in later server queries of
     * the same test.
     */
    private String user;

    @Before
    public void device() {
        // The device plays every track it is given: ten minutes long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Frames come as the clock moves on, not by moving it (the screens run endless animations).
        ShadowChoreographer.setPaused(true);
    }

    /** Closes the player screen and its service, which would otherwise keep working into the next test. */
    @After
    public void close() {
        // Still null when a test failed before openPlayer ran.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (live != null) {
            live.destroy();
        }
    }

    @Test
    public void playFromTrackBrowserOpensNowPlaying() throws Exception {
        String user = AppHost.signedIn();
        call("AddMixtapeAsFavorite", "userId", user, "albumId", "104");
        Activity browser = openFromFavourites("Bass & Brass");
        // Index 1 is the second track in the server's GetTracks order.
        String second = LegacyScreensTest.track(104, 1);
        assertTrue(until(() -> AppHost.texts(browser).contains(second)));
        tap(row(browser, second));
        NowPlayingActivity player = (NowPlayingActivity) openPlayer(browser);
        assertTrue(until(() -> live.get().isPlaying() && AppHost.texts(player).contains(second)));
        // DataSource.toDataSource converts the URL to the form ShadowMediaPlayer records, so the
        // two sides compare directly.
        assertEquals(DataSource.toDataSource(list("GetTracks", "albumId=104").getJSONObject(1).getString("TrackURL")),
                shadowOf(live.get().getMediaPlayer()).getDataSource());
    }

    @Test
    public void nowPlayingPausesResumesSkipsAndSeeks() throws Exception {
        // Starts on index 1, so next moves to index 2 and previous returns to index 1.
        NowPlayingActivity player = (NowPlayingActivity) play(103, 1);
        LivePlayer mp = live.get().getMediaPlayer();
        // The first click pauses and the second resumes; each step waits on the media player
        // itself.
        player.findViewById(R.id.playPauseButton).performClick();
        assertTrue(until(() -> !mp.isPlaying()));
        player.findViewById(R.id.playPauseButton).performClick();
        assertTrue(until(mp::isPlaying));
        // Headphones unplugged: the playing track pauses
        player.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                .setComponent(new ComponentName(player, MusicIntentReceiver.class)));
        assertTrue(until(() -> !mp.isPlaying()));

        String third = LegacyScreensTest.track(103, 2);
        player.findViewById(R.id.nextButton).performClick();
        assertTrue(until(() -> live.get().getIndex() == 2 && AppHost.texts(player).contains(third)));
        String second = LegacyScreensTest.track(103, 1);
        player.findViewById(R.id.previousButton).performClick();
        assertTrue(until(() -> live.get().getIndex() == 1 && AppHost.texts(player).contains(second)));

        SeekBar bar = player.findViewById(R.id.nowPlayingSeekBar);
        // The bar's max is the duration in seconds: 600000 ms from the media info gives 600.
        assertTrue(until(() -> bar.getMax() == 600));
        drag(bar, 0.5f);
        // Half the bar asks for second 300, that is 300000 ms; the bound of 360000 leaves a minute
        // of slack, and the message shows the actual position if it fails.
        assertTrue(until(() -> mp.getCurrentPosition() >= 300000));
        assertTrue(String.valueOf(mp.getCurrentPosition()), mp.getCurrentPosition() < 360000);
    }

    @Test
    public void previousOnTheFirstTrackGoesToTheLast() throws Exception {
        NowPlayingActivity player = (NowPlayingActivity) play(112, 0);
        // Previous on index 0 wraps to the last index, the GetTracks length minus one: for 8
        // tracks that is 7.
        int last = list("GetTracks", "albumId=112").length() - 1;
        String title = LegacyScreensTest.track(112, last);
        player.findViewById(R.id.previousButton).performClick();
        assertTrue(until(() -> live.get().getIndex() == last && live.get().isPlaying() && AppHost.texts(player).contains(title)));
        // Next on the second-to-last track plays the last one
        player.findViewById(R.id.previousButton).performClick();
        // A second previous steps from last to last - 1 without wrapping, which sets up the next
        // check.
        assertTrue(until(() -> live.get().getIndex() == last - 1));
        player.findViewById(R.id.nextButton).performClick();
        assertTrue(until(() -> live.get().getIndex() == last && AppHost.texts(player).contains(title)));
    }

    /** Comments on the player's mixtape through the menu and its comment dialog. */
    private static void comment(Activity player, int album) throws Exception {
        choose(player, R.id.comment);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The nanoTime suffix makes the text unique, so a match in the server's comment list can
        // only be this comment.
        String text = "From the player " + System.nanoTime();
        ((android.widget.EditText) dialog.findViewById(R.id.comment)).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the first 50 comments are fetched, so the new comment must appear among them.
        assertTrue(until(() -> LegacyScreensTest.get("GetAlbumCommentsV2", "albumId=" + album + "&currentPage=1&itemsPerPage=50").contains(text)));
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void nowPlayingCountsThePlayFavouritesAndLikes() throws Exception {
        // Counts are read before playing so each check can expect the old value plus one.
        int plays = track(102, 2).getInt("TotalPlays");
        int votes = list("GetAlbum", "albumId=102").getJSONObject(0).getInt("TotalVotes");
        Activity player = play(102, 2);
        assertTrue(until(() -> track(102, 2).getInt("TotalPlays") == plays + 1));

        choose(player, R.id.fav);
        String id = track(102, 2).getString("Id");
        // The id is matched with the comma after it so that id 12 cannot match 123 in the JSON
        // text.
        assertTrue(until(() -> LegacyScreensTest.get("GetFavoriteTracksForUser", "userId=" + user).contains("\"Id\":" + id + ",")));
        choose(player, R.id.liked);
        // Liking counts against the mixtape's TotalVotes, not against the track.
        assertTrue(until(() -> list("GetAlbum", "albumId=102").getJSONObject(0).getInt("TotalVotes") == votes + 1));
        comment(player, 102);
    }

    @Test
    public void signedOutFavouriteInThePlayerLogsInAndFavourites() throws Exception {
        // A unique email gives a fresh account whose local part is also its username; fan is its
        // id from the first ResponseObject entry.
        String email = "fan" + System.nanoTime() + "@mail.example";
        String fan = call("SignUp", "email", email, "password", "secret1", "username", email.split("@")[0])
                .getJSONArray("ResponseObject").getJSONObject(0).getString("Id");
        // This test never calls AppHost.signedIn, so the player is used while signed out.
        Activity browser = LegacyScreensTest.openFromTabbedHome("Summer Heat 2");
        String title = LegacyScreensTest.track(105, 2);
        assertTrue(until(() -> row(browser.getWindow().getDecorView(), title) != null));
        tap(row(browser, title));
        Activity player = openPlayer(browser);
        assertTrue(until(() -> live.get().isPlaying()));

        // Favouriting while signed out leads to the login that logIn completes, after which the
        // track must appear in the new account's favourites.
        choose(player, R.id.fav);
        LegacyScreensTest.logIn(email);
        String id = track(105, 2).getString("Id");
        assertTrue(until(() -> LegacyScreensTest.get("GetFavoriteTracksForUser", "userId=" + fan).contains("\"Id\":" + id + ",")));
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void nowPlayingAddsTheTrackToAPlaylist() throws Exception {
        Activity player = play(106, 0);
        // The new playlist's id, from the first ResponseObject entry, is used later to query its
        // tracks.
        String playlist = call("AddUserPlaylist", "userId", user, "playlistTitle", "Road trip")
                .getJSONArray("ResponseObject").getJSONObject(0).getString("Id");
        choose(player, R.id.playlist);
        Activity add = AppHost.openStarted(player);
        assertTrue(until(() -> row(add.getWindow().getDecorView(), "Road trip") != null));
        tap(row(add, "Road trip"));
        String id = track(106, 0).getString("Id");
        assertTrue(until(() -> list("GetPlaylistTracks", "userPlaylistId=" + playlist).toString().contains("\"Id\":" + id + ",")));
        // The picker must finish itself once the track has been added.
        assertTrue(until(add::isFinishing));
    }

    @Test
    public void nowPlayingDownloadsTheTrack() throws Exception {
        Activity player = play(107, 0);
        // The downloads screen opened from the menu must list the current track, index 0, by its
        // title.
        choose(player, R.id.down);
        Activity downloads = AppHost.openStarted(player);
        assertTrue(until(() -> row(downloads.getWindow().getDecorView(), LegacyScreensTest.track(107, 0)) != null));
    }

    @Test
    public void notificationActionsReachTheirReceivers() throws Exception {
        NowPlayingActivity player = (NowPlayingActivity) play(105, 1);
        // The service posts its notification as a foreground notification, whose channel must be
        // registered with the notification manager.
        assertTrue(until(() -> shadowOf(live.get()).getLastForegroundNotification() != null));
        Notification notification = shadowOf(live.get()).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) player.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // Inflating the notification's RemoteViews gives real buttons, so clicking them sends the
        // intents set on them.
        View controls = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        LivePlayer mp = live.get().getMediaPlayer();

        // Starting at index 1, next goes to 2 and previous back to 1; the play button then pauses
        // and resumes.
        controls.findViewById(R.id.notification_base_next).performClick();
        assertTrue(until(() -> live.get().getIndex() == 2 && mp.isPlaying()));
        controls.findViewById(R.id.notification_base_previous).performClick();
        assertTrue(until(() -> live.get().getIndex() == 1 && mp.isPlaying()));
        controls.findViewById(R.id.notification_base_play).performClick();
        assertTrue(until(() -> !mp.isPlaying()));
        controls.findViewById(R.id.notification_base_play).performClick();
        assertTrue(until(mp::isPlaying));

        // A device delivers them only as immutable broadcasts named for the app (API 31+, 26+).
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertEquals(player.getPackageName(), shadowOf(notification.contentIntent).getSavedIntent().getPackage());
        // Sending the content intent must start NowPlayingActivity, read from the application's
        // queue of started activities.
        notification.contentIntent.send();
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Collapse must finish the player screen and make the service stop itself.
        controls.findViewById(R.id.notification_base_collapse).performClick();
        assertTrue(until(() -> player.isFinishing() && shadowOf(live.get()).isStoppedBySelf()));
    }

    @Test
    public void albumPlayerPlaysSkipsCountsAndDownloads() throws Exception {
        // Plays are read for index 1 because the test skips to it; the count must rise by one once
        // next starts it.
        int plays = track(201, 1).getInt("TotalPlays");
        Activity player = play(201, 0);
        // Mixtape 201 opens the album player, built by openPlayer from the class named in the
        // browser's intent.
        assertTrue(player instanceof NowPlayingAlbumsActivity);
        player.findViewById(R.id.nextButton).performClick();
        assertTrue(until(() -> live.get().getIndex() == 1 && live.get().isPlaying()));
        assertTrue(until(() -> track(201, 1).getInt("TotalPlays") == plays + 1));

        comment(player, 201);

        choose(player, R.id.down);
        Activity downloads = AppHost.openStarted(player);
        assertTrue(until(() -> row(downloads.getWindow().getDecorView(), LegacyScreensTest.track(201, 1)) != null));
    }

    @Test
    public void favouriteTracksRemoveOneAndPlayAnother() throws Exception {
        // Both favourites are added on the server before the app starts, so both rows appear on
        // the first load.
        user = AppHost.signedIn();
        JSONObject kept = track(108, 1);
        JSONObject removed = track(108, 2);
        call("AddTrackAsFavorite", "userId", user, "trackId", kept.getString("Id"));
        call("AddTrackAsFavorite", "userId", user, "trackId", removed.getString("Id"));
        MainActivity app = AppHost.startApp();
        LegacyScreensTest.select(app, R.id.nav_fav_tracks);
        assertTrue(until(() -> row(app.getWindow().getDecorView(), kept.getString("TrackTitle")) != null
                && row(app.getWindow().getDecorView(), removed.getString("TrackTitle")) != null));

        // A long press opens a dialog whose first item removes the favourite; afterwards only the
        // kept track remains, on screen and on the server.
        row(app, removed.getString("TrackTitle")).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(until(() -> row(app.getWindow().getDecorView(), removed.getString("TrackTitle")) == null
                && row(app.getWindow().getDecorView(), kept.getString("TrackTitle")) != null));
        assertEquals(1, list("GetFavoriteTracksForUser", "userId=" + user).length());

        // Tapping the kept row must play that track's TrackURL.
        row(app, kept.getString("TrackTitle")).performClick();
        openPlayer(app);
        assertTrue(until(() -> live.get().isPlaying()));
        assertEquals(DataSource.toDataSource(kept.getString("TrackURL")), shadowOf(live.get().getMediaPlayer()).getDataSource());
    }

    @Test
    public void downloadsShowTheMixtapeAndATapPlaysItsFile() throws Exception {
        // Copies the track from its URL into the cache's downloads folder, named by track id with
        // .mp3, before adding the row that points to it.
        JSONObject downloaded = track(110, 3);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads/" + downloaded.getString("Id") + ".mp3");
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(downloaded.getString("TrackURL")).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // What DownloadActivty records when a download completes (onDownloadFavs).
        DownloadsDBQuery table = new DownloadsDBQuery(RuntimeEnvironment.getApplication());
        // Each pair appends one column value, and addRow then writes them as a single row.
        for (String[] column : new String[][]{{"Title", downloaded.getString("Id")}, {"Image", downloaded.getString("CoverImageName")},
                {"Album_Title", downloaded.getString("Title")}, {"Djs", "DJ"}, {"File_Location", file.getPath()}}) {
            table.appendData(column[0], column[1]);
        }
        table.addRow();
        MainActivity app = AppHost.startApp();
        LegacyScreensTest.select(app, R.id.nav_download);
        assertTrue(until(() -> row(app.getWindow().getDecorView(), downloaded.getString("Title")) != null));

        // The tap must play the local file path, not the remote URL.
        tap(row(app, downloaded.getString("Title")));
        openPlayer(app);
        assertTrue(until(() -> live.get().isPlaying()));
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(live.get().getMediaPlayer()).getDataSource());
    }

    /** A mixtape's track, by its position, as the server lists it. */
    private static JSONObject track(int album, int index) {
        // Any lookup or JSON failure becomes an AssertionError, so callers need not handle checked
        // exceptions.
        try {
            return list("GetTracks", "albumId=" + album).getJSONObject(index);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a mixtape from the user's favourites, taps its track at index and returns the player once it plays. */
    private Activity play(int album, int index) throws Exception {
        // The mixtape is favourited first so it can be opened from the favourites screen by its
        // GetAlbum title.
        user = AppHost.signedIn();
        call("AddMixtapeAsFavorite", "userId", user, "albumId", String.valueOf(album));
        Activity browser = openFromFavourites(list("GetAlbum", "albumId=" + album).getJSONObject(0).getString("Title"));
        String title = LegacyScreensTest.track(album, index);
        // Waits for the track list to load, since the tap needs the row to exist.
        assertTrue(until(() -> AppHost.texts(browser).contains(title)));
        tap(row(browser, title));
        Activity player = openPlayer(browser);
        assertTrue(until(() -> live.get().isPlaying()));
        return player;
    }

    /** A finger put down on the bar at the fraction of its width and lifted there. */
    private static void drag(SeekBar bar, float fraction) {
        // x is measured inside the padding: with width 500, padding 20 on each side and fraction
        // 0.5, x = 20 + 460 * 0.5 = 250; y is the vertical middle.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so no movement is reported
        // between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the player screen the activity asked for, with the system's part for LiveService: the
     * service is created for the screen's bind, its binder handed to the screen, and the start the
     * screen asks for delivered to it.
     */
    private Activity openPlayer(Activity from) throws Exception {
        // Waits until the activity has asked for a screen; that intent stays queued until it is
        // read below.
        assertTrue(until(() -> shadowOf(from).peekNextStartedActivity() != null));
        // The service is created and its binder registered before the screen is set up, so the
        // screen's bind finds them.
        live = Robolectric.buildService(LiveService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LiveService.class), live.get().onBind(null));
        Intent open = shadowOf(from).getNextStartedActivity();
        // The screen class comes from the intent's component, so this one helper builds either
        // player variant.
        screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
        Activity player = screen.get();
        // The start the screen asked for is taken from the application's queue and must target
        // LiveService.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LiveService.class.getName(), start.getComponent().getClassName());
        // Delivers the start with flags 0 and start id 1.
        live.withIntent(start).startCommand(0, 1);
        return player;
    }
}
