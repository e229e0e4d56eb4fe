/*
 * Drives the download flow under Robolectric. A track's "more" dialog on a mixtape page opens
 * DownloadsActivity, and the test grants storage permissions. runDownloads then passes each
 * DownloadService start the app asked for to one shared ServiceController and relays the service's
 * results to the main looper. Progress is read back from the screen's rows, the menu title, the
 * drawer's downloading layout, the saved_tracks table and the files under certifiedMixtapes. Later
 * tests use downloadAll to fill the offline library, then check its tabs, side index, search,
 * shuffle, playback from files and deletion.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;

import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Services.DownloadService;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.util.Common;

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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/** Download tracks and the offline library. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * One service instance per test, built from the first DownloadService intent and reused for
     * every later one, so successive start commands reach the same service object; endDownloads
     * destroys it and sets it back to null.
     */
    private static ServiceController<DownloadService> downloads;
    /**
     * Start id handed to each startCommand; it is incremented before use, so the first command
     * gets 1 and each later one a new value, and it is not reset between tests.
     */
    private static int startId;

    @Before
    public void device() {
        // Every data source reports a duration of PlayerTest.TRACK_MS and a preparation delay of
        // 0, so players prepared from downloaded files or from stream URLs behave alike.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(PlayerTest.TRACK_MS, 0));
    }

    @After
    public void endDownloads() {
        // Playback is ended before the service controller is destroyed and nulled, so the next
        // test's runDownloads builds a fresh DownloadService.
        PlayerTest.endPlayback();
        if (downloads != null) {
            downloads.destroy();
            downloads = null;
        }
        // These static fields outlive the test's activities; clearing them stops a download flag
        // or an offline tab chosen here from changing how the next test starts.
        Common.IS_DOWNLOADING = false;
        MainActivity.offlineTab = 0;
    }

    /**
     * Runs DownloadService for the downloads the app asked for, as the system does in the service's own
     * process: its results come back to the app's main thread, where the receiver's Handler runs them
     * (Robolectric's ResultReceiver would run them on the service's thread).
     */
    private static void runDownloads() {
        // Idles first so any service start the activity posted has been recorded before the queue
        // is drained.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        Handler main = new Handler(Looper.getMainLooper());
        // getNextStartedService removes each intent as it returns it, so intents for other
        // services are dropped from the queue without being run.
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
                // The app's receiver is read before putExtra replaces it under the same key; the
                // wrapper posts each result to the main looper, where the original receiver then
                // runs it.
                ResultReceiver receiver = i.getParcelableExtra("receiver");
                i.putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        main.post(() -> receiver.send(resultCode, resultData));
                    }
                });
                // Only the first matching intent creates the service; each later intent goes to
                // the existing instance.
                if (downloads == null) {
                    downloads = Robolectric.buildService(DownloadService.class, i).create();
                }
                // withIntent attaches this intent, so onStartCommand sees it together with the new
                // start id.
                downloads.withIntent(i).startCommand(0, ++startId);
            }
        }
        // Idles again so results the service has already posted reach the app before the caller
        // checks the database or the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of a track's "more" dialog on the detail page and opens the download screen it starts. */
    private static DownloadsActivity download(Activity page, int index, String item) {
        ListView list = page.findViewById(R.id.list);
        // The list's first two adapter positions come before the tracks, so track i is built at
        // position i + 2; for index 2 the more button of position 4 is tapped.
        list.getAdapter().getView(index + 2, null, list).findViewById(R.id.moreButton).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog item is found by its label, so the test does not depend on where the dialog
        // puts it.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
        DownloadsActivity screen = (DownloadsActivity) AppHost.openStarted(page);
        // The screen must have asked for write storage permission; both storage permissions are
        // then granted and the looper idled, so work the screen posted runs with them in place.
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String menuTitle(Activity screen) {
        // Reads the start_download item's title, which the tests expect to read "Start" when idle
        // and "Stop" while downloading.
        return shadowOf(screen).getOptionsMenu().findItem(R.id.start_download).getTitle().toString();
    }

    private static void tapMenu(Activity screen) {
        // Goes through onOptionsItemSelected, the path a tap on the item takes, then idles so
        // posted work runs.
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.start_download));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the download screen: each its texts, and "[x]" for a checked box, "%" for a progress bar. */
    private static List<String> rows(Activity screen) {
        // Each child of tracksLayout is one row, and the texts of that row's children are joined
        // into one string.
        ViewGroup tracks = screen.findViewById(R.id.tracksLayout);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tracks.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) tracks.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                View v = row.getChildAt(j);
                // A CheckBox adds its marker followed by the toString of its texts list; a
                // ProgressBar adds only "%"; any other view adds its texts list with brackets. A
                // checked, titled row with a progress bar therefore reads "[x] [Title]%".
                text.append(v instanceof CheckBox ? (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") : "")
                        .append(v instanceof ProgressBar ? "%" : AppHost.texts(v).toString());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    static List<String> savedTracks() {
        // Opens the app's own database through DBHandler so the test sees what DownloadService
        // stored.
        SQLiteDatabase db = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1).getReadableDatabase();
        List<String> ids = new ArrayList<>();
        // Ordering by _id lets callers compare the saved ids with the mixtape's track order.
        try (Cursor c = db.rawQuery("SELECT downloaded_track_id FROM saved_tracks ORDER BY _id", null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    static File fileOf(JSONArray tracks, int i) {
        // Expected location of a downloaded track: the certifiedMixtapes folder under external
        // storage, named by the track's TrackTitle followed by its Extension.
        return new File(Environment.getExternalStorageDirectory(), "certifiedMixtapes/"
                + tracks.optJSONObject(i).optString("TrackTitle") + tracks.optJSONObject(i).optString("Extension"));
    }

    static byte[] served(JSONArray tracks, int i) throws Exception {
        // Fetches the bytes behind TrackURL, so a saved file can be compared byte for byte with
        // what the server sends.
        try (InputStream in = new URL(tracks.getJSONObject(i).getString("TrackURL")).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadAllSavesEveryTrackWholeWhileTheDrawerShowsDownloading() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity page = PlayerTest.openMixtape(app);
        JSONArray tracks = PlayerTest.tracksOf(page);
        DownloadsActivity screen = download(page, 2, "Download All");
        // Download All starts at once, so the menu already reads Stop, and every row is checked
        // and shows a progress bar.
        assertEquals("Stop", menuTitle(screen));
        List<String> started = rows(screen);
        assertEquals(tracks.length(), started.size());
        for (int i = 0; i < tracks.length(); i++) {
            assertEquals("[x] [" + tracks.getJSONObject(i).getString("TrackTitle") + "]%", started.get(i));
        }
        // The main activity's drawer shows downloadingLayout while downloads run.
        View downloading = app.findViewById(R.id.downloadingLayout);
        assertTrue(AppHost.runUntil(() -> downloading.getVisibility() == View.VISIBLE, 5000));

        // Each check runs the queued service starts; it stops once saved_tracks holds one row per
        // track.
        assertTrue(AppHost.runUntil(() -> {
            runDownloads();
            return savedTracks().size() == tracks.length();
        }, 30000));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            ids.add(tracks.getJSONObject(i).getString("Id"));
            // Each file must equal the served bytes, and its finished row must lose both the
            // checkbox and the progress bar, leaving only the bracketed title.
            assertArrayEquals(served(tracks, i), Files.readAllBytes(fileOf(tracks, i).toPath()));
            assertEquals("[" + tracks.getJSONObject(i).getString("TrackTitle") + "]", rows(screen).get(i));
        }
        // The saved ids must follow track order, one per track with no duplicates.
        assertEquals(ids, savedTracks());
        // When every track is saved, the drawer hides the layout and the menu goes back to Start.
        assertTrue(AppHost.runUntil(() -> downloading.getVisibility() == View.GONE && menuTitle(screen).equals("Start"), 5000));
    }

    @Test
    public void downloadOneChecksThatTrackAndSavesItOnStart() throws Exception {
        Activity page = PlayerTest.openMixtape(AppHost.startApp());
        JSONArray tracks = PlayerTest.tracksOf(page);
        DownloadsActivity screen = download(page, 3, "Download");
        // A single Download does not start on its own: the menu reads Start, and only the chosen
        // row is checked.
        assertEquals("Start", menuTitle(screen));
        assertEquals("[x] [" + tracks.getJSONObject(3).getString("TrackTitle") + "]", rows(screen).get(3));
        assertEquals("[ ] [" + tracks.getJSONObject(2).getString("TrackTitle") + "]", rows(screen).get(2));

        // The tap means Start here; afterwards the menu must read Stop.
        tapMenu(screen);
        assertEquals("Stop", menuTitle(screen));
        assertTrue(AppHost.runUntil(() -> {
            runDownloads();
            return !savedTracks().isEmpty();
        }, 30000));
        assertEquals(Arrays.asList(tracks.getJSONObject(3).getString("Id")), savedTracks());
        assertArrayEquals(served(tracks, 3), Files.readAllBytes(fileOf(tracks, 3).toPath()));
        // An unchecked track gets no file.
        assertTrue(!fileOf(tracks, 2).exists());
    }

    @Test
    public void stopKillsTheDownloadProcessAndResetsTheScreen() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity page = PlayerTest.openMixtape(app);
        JSONArray tracks = PlayerTest.tracksOf(page);
        DownloadsActivity screen = download(page, 0, "Download All");
        // The system runs DownloadService in its own process, as the manifest says.
        ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo(
                screen.getPackageName() + ":downloadService", 4242, null);
        // The app's own process uses this process's pid; the second entry, named with the
        // :downloadService suffix, gets pid 4242, the pid that wasKilled checks after Stop.
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(screen.getPackageName(), android.os.Process.myPid(), null), service));

        // Download All already started, so this tap means Stop.
        tapMenu(screen);
        assertTrue(ShadowProcess.wasKilled(4242));
        assertEquals("Start", menuTitle(screen));
        // The row keeps its check but loses its progress bar.
        assertEquals("[x] [" + tracks.getJSONObject(0).getString("TrackTitle") + "]", rows(screen).get(0));
        View downloading = app.findViewById(R.id.downloadingLayout);
        assertTrue(AppHost.runUntil(() -> downloading.getVisibility() == View.GONE, 5000));
        // runDownloads is never called here, so no service start ran and nothing was saved.
        assertEquals(Arrays.asList(), savedTracks());
    }

    /** Downloads every track of the first New Releases mixtape as a user does; returns the tracks. */
    private static JSONArray downloadAll(MainActivity app) throws Exception {
        // Uses track 0's dialog and loops runDownloads until saved_tracks holds one row per track,
        // so callers get a fully downloaded mixtape.
        Activity page = PlayerTest.openMixtape(app);
        JSONArray tracks = PlayerTest.tracksOf(page);
        download(page, 0, "Download All");
        assertTrue(AppHost.runUntil(() -> {
            runDownloads();
            return savedTracks().size() == tracks.length();
        }, 30000));
        return tracks;
    }

    private static View openOffline(MainActivity app) {
        app.findViewById(R.id.offlineLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the view of whichever fragment the offline entry placed in containerView.
        return app.getSupportFragmentManager().findFragmentById(R.id.containerView).getView();
    }

    /** The rows of a list as its adapter builds them, each the texts it shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position's view is built fresh from the adapter, not read from the ListView's
            // children, so rows off screen are included; a row's texts are joined with " / ".
            rows.add(String.join(" / ", AppHost.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** The track rows the Tracks tab should show: section letters, then "title / artist" sorted. */
    private static List<String> expectedTrackRows(JSONArray tracks, String artist) {
        // A TreeMap keeps the section letters in String order, and a TreeSet keeps each section
        // sorted without duplicates. For example, titles "Bo", "Ab" and "Ax" give A, "Ab /
        // artist", "Ax / artist", B, "Bo / artist".
        TreeMap<String, TreeSet<String>> sections = new TreeMap<>();
        for (int i = 0; i < tracks.length(); i++) {
            String title = tracks.optJSONObject(i).optString("TrackTitle");
            sections.computeIfAbsent(title.substring(0, 1), k -> new TreeSet<>()).add(title + " / " + artist);
        }
        List<String> rows = new ArrayList<>();
        sections.forEach((letter, titles) -> {
            rows.add(letter);
            rows.addAll(titles);
        });
        return rows;
    }

    private static String djOf(JSONArray tracks) throws Exception {
        // The name the tests expect as the second text of offline album and track rows, read from
        // the first track's album.
        return tracks.getJSONObject(0).getJSONObject("Album").getJSONObject("DjUser").getString("DJName");
    }

    @Test
    public void theOfflineLibraryShowsDownloadsByArtistAlbumAndTrackWithAnIndexAndASearch() throws Exception {
        MainActivity app = AppHost.startApp();
        JSONArray tracks = downloadAll(app);
        String artists = tracks.getJSONObject(0).getJSONObject("Album").getString("Artists");
        String album = tracks.getJSONObject(0).getJSONObject("Album").getString("Title");
        View offline = openOffline(app);
        ListView list = offline.findViewById(android.R.id.list);
        // The Artists tab shows first: a letter row, then the album's Artists value.
        assertEquals(Arrays.asList(artists.substring(0, 1), artists), rows(list));

        AppHost.click(offline, "Albums");
        // The Albums tab shows a letter row, then "title / DJ".
        assertEquals(Arrays.asList(album.substring(0, 1), album + " / " + djOf(tracks)), rows(list));

        AppHost.click(offline, "Tracks");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> expected = expectedTrackRows(tracks, djOf(tracks));
        assertEquals(expected, rows(list));
        // Letter rows are the single-character entries; every track row contains " / " and so is
        // longer.
        List<String> letters = new ArrayList<>();
        for (String row : expected) {
            if (row.length() == 1) {
                letters.add(row);
            }
        }
        ViewGroup index = offline.findViewById(R.id.sideIndex);
        assertEquals(letters, AppHost.texts(index));
        // Picks the middle letter: with 5 letters, 5 / 2 is 2, the third. The touch lands at the
        // vertical centre of its label and at x 1, inside the index.
        String letter = letters.get(letters.size() / 2);
        View label = index.getChildAt(letters.indexOf(letter));
        float y = label.getTop() + label.getHeight() / 2f;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The list must scroll so that this letter's section row is the first visible position.
        assertEquals(expected.indexOf(letter), list.getFirstVisiblePosition());

        MenuItem searchItem = shadowOf(app).getOptionsMenu().findItem(R.id.action_search);
        assertTrue(searchItem.isVisible());
        SearchView search = (SearchView) searchItem.getActionView();
        search.setIconified(false);
        // The query is the first word of track 1's title; expected matches are the expected rows
        // that contain it, ignoring case.
        String word = tracks.getJSONObject(1).getString("TrackTitle").split(" ")[0];
        search.setQuery(word, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = offline.findViewById(R.id.searchList);
        assertEquals(View.VISIBLE, found.getVisibility());
        TreeSet<String> matches = new TreeSet<>();
        for (String track : expected) {
            if (track.toLowerCase().contains(word.toLowerCase())) {
                matches.add(track);
            }
        }
        List<String> results = rows(found);
        // The first three rows are section headers with their counts; the rest, compared as a set
        // so order does not matter, must be exactly the matching track rows.
        assertEquals(Arrays.asList("Artists (0 Result)", "Albums (0 Result)", "Tracks (" + matches.size() + " Results)"),
                results.subList(0, 3));
        assertEquals(matches, new TreeSet<>(results.subList(3, results.size())));

        // Shuffle on the Tracks tab plays the downloads in random order
        AppHost.click(offline, "Shuffle");
        // Shuffle must set the static shuffle flag and open the player.
        assertTrue(MusicService.isShuffle);
        assertTrue(AppHost.openStarted(app) instanceof MusicPlayerActivity);
        PlayerTest.runServices();
        List<DataSource> files = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            files.add(DataSource.toDataSource(fileOf(tracks, i).getAbsolutePath()));
        }
        // The prepared source only has to be one of the downloaded files, whichever the shuffle
        // chose.
        assertTrue(files.contains(shadowOf(MusicService.mPlayer).getDataSource()));
    }

    @Test
    public void anOfflineTrackPlaysFromItsFileEvenWhileAnotherTrackPlays() throws Exception {
        MainActivity app = AppHost.startApp();
        JSONArray tracks = downloadAll(app);
        Activity page = PlayerTest.openMixtape(app);
        ListView tracksList = page.findViewById(R.id.list);
        // Position 2 is track 0, after the list's two leading rows.
        tracksList.performItemClick(null, 2, 2);
        AppHost.openStarted(page);
        PlayerTest.runServices();
        // Track 0 first plays from its stream URL, so the offline tap has to replace a playing
        // track.
        assertTrue(PlayerTest.playing(tracks.getJSONObject(0).getString("TrackURL")));

        View offline = openOffline(app);
        AppHost.click(offline, "Tracks");
        ListView list = offline.findViewById(android.R.id.list);
        String title = tracks.getJSONObject(2).getString("TrackTitle");
        // Track 2 is found by its shown text, because the Tracks tab orders rows by title and not
        // by track index.
        int row = rows(list).indexOf(title + " / " + djOf(tracks));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The system ends the playing service before it opens the player the tap asked for.
        PlayerTest.runServices();
        AppHost.openStarted(app);
        PlayerTest.runServices();
        // The player must be prepared from the downloaded file, not the URL, and left started.
        assertEquals(DataSource.toDataSource(fileOf(tracks, 2).getAbsolutePath()), shadowOf(MusicService.mPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MusicService.mPlayer).getState());
    }

    @Test
    public void deletingADownloadRemovesItsFileAndItsRow() throws Exception {
        MainActivity app = AppHost.startApp();
        JSONArray tracks = downloadAll(app);
        View offline = openOffline(app);
        AppHost.click(offline, "Tracks");
        ListView list = offline.findViewById(android.R.id.list);
        String title = tracks.getJSONObject(4).getString("TrackTitle");
        int row = rows(list).indexOf(title + " / " + djOf(tracks));
        // Opens the row's popup and calls its listener directly with the delete_track item.
        list.getAdapter().getView(row, null, list).findViewById(R.id.moreButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_track));
        shadowOf(Looper.getMainLooper()).idle();

        // Only track 4's file and database row go; track 3 stays to show the deletion did not
        // spread.
        assertTrue(!fileOf(tracks, 4).exists());
        assertTrue(fileOf(tracks, 3).exists());
        assertTrue(!savedTracks().contains(tracks.getJSONObject(4).getString("Id")));
        assertEquals(tracks.length() - 1, savedTracks().size());
        // The fragment in containerView is looked up again, so the checks read the list shown
        // after deletion rather than the one taken before it.
        View shown = app.getSupportFragmentManager().findFragmentById(R.id.containerView).getView();
        List<String> left = rows((ListView) shown.findViewById(android.R.id.list));
        // The list's text is passed as the failure message.
        assertTrue(left.toString(), !left.contains(title + " / " + djOf(tracks)));
        assertTrue(left.toString(), left.contains(tracks.getJSONObject(3).getString("TrackTitle") + " / " + djOf(tracks)));

        // The list shown after the deletion (on its Tracks tab) plays a tapped track
        ListView shownList = shown.findViewById(android.R.id.list);
        // Tapping a row of that list must play the track from its downloaded file.
        int at = left.indexOf(tracks.getJSONObject(3).getString("TrackTitle") + " / " + djOf(tracks));
        shownList.performItemClick(shownList.getAdapter().getView(at, null, shownList), at, at);
        AppHost.openStarted(app);
        PlayerTest.runServices();
        assertEquals(DataSource.toDataSource(fileOf(tracks, 3).getAbsolutePath()), shadowOf(MusicService.mPlayer).getDataSource());
    }
}
