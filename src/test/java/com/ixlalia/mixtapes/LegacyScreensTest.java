/*
 * End-to-end Robolectric tests that drive the drawer screens, track browser, download screens,
 * search and tabbed home as a user would, then check both the views and the server's answers.
 * Tests reach the server through AppHost with call, list and get, start MainActivity, and move
 * between screens with select, tab, choose and tap. Views are found by their visible text: row and
 * find walk the decor view tree. Waiting goes through until, which pumps the main looper and
 * sleeps so background requests can answer. Downloads are finished by hand: completeDownload
 * fetches the enqueued URL into the cache and serves the file through DeviceDownloads under the
 * "downloads" authority.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The screens behind nav_view (MainActivity.setupDrawerContent) and their parts. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    @Test
    public void favouriteMixtapesListRemoveAndOpen() throws Exception {
        // Both favourites are added on the server before the app starts, so the screen's first
        // load already holds both of them.
        String user = AppHost.signedIn();
        call("AddMixtapeAsFavorite", "userId", user, "albumId", "102");
        call("AddMixtapeAsFavorite", "userId", user, "albumId", "101");
        MainActivity app = AppHost.startApp();
        select(app, R.id.nav_fav_mixtapes);
        assertTrue(until(() -> AppHost.texts(app).contains("Velvet Hours")));
        assertTrue(AppHost.texts(app).contains("Northside Chronicles"));

        // Removed meanwhile on another device: the server refuses, the screen says so and reloads
        call("RemoveMixtapeAsFavorite", "userId", user, "albumId", "101");
        // A long click opens a dialog of choices, and the first item is taken as the remove
        // action.
        row(app, "Northside Chronicles").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The server answer comes back on a background request, so the refusal message is polled
        // for, not read at once.
        assertTrue(until(() -> "Something Happened. Track was not Removed!!".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // After the refusal the screen reloads from the server, which no longer lists mixtape 101.
        assertTrue(until(() -> !AppHost.texts(app).contains("Northside Chronicles")));
        // The server now keeps only mixtape 102 for this user.
        assertEquals(1, list("GetFavoriteMixtapesForUser", "userId=" + user).length());

        row(app, "Velvet Hours").performClick();
        // The tap starts a new activity; openStarted hands it back so its views can be read.
        Activity browser = AppHost.openStarted(app);
        assertTrue(until(() -> AppHost.texts(browser).contains("Southern Groove")));
    }

    @Test
    public void signedOutFavouritesAskForALogin() throws Exception {
        // The nanoTime in the address makes each run sign up a new account, so SignUp does not
        // meet an account left by an earlier run.
        String email = "fan" + System.nanoTime() + "@mail.example";
        // The new user's id is the Id of the first entry in ResponseObject.
        String user = call("SignUp", "email", email, "password", "secret1", "username", email.split("@")[0])
                .getJSONArray("ResponseObject").getJSONObject(0).getString("Id");
        call("AddMixtapeAsFavorite", "userId", user, "albumId", "103");
        MainActivity app = AppHost.startApp();
        // No user is stored yet, so choosing favourites brings up the login dialog that logIn
        // waits for.
        select(app, R.id.nav_fav_mixtapes);
        logIn(email);
        // A successful login shows up as the new id stored under UserId in the MyPrefsFile
        // preferences.
        assertTrue(until(() -> user.equals(app.getSharedPreferences("MyPrefsFile", 0).getString("UserId", ""))));

        // The first selection ended at the login prompt, so the screen is chosen again to see the
        // list.
        select(app, R.id.nav_fav_mixtapes);
        assertTrue(until(() -> AppHost.texts(app).contains("Concrete Jungle Vol. 2")));
    }

    @Test
    public void trackBrowserFavouritesAndSharesTheMixtape() throws Exception {
        String user = AppHost.signedIn();
        Activity browser = openFromTabbedHome("Summer Heat 2");
        // Index 1 is the second track of mixtape 105; its title showing means the track list has
        // loaded.
        String second = track(105, 1);
        assertTrue(until(() -> AppHost.texts(browser).contains(second)));

        choose(browser, R.id.fav);
        // The options item is checked through the server, not the screen: mixtape 105 must appear
        // among the user's favourites.
        assertTrue(until(() -> favourites(user).contains("105")));

        choose(browser, R.id.shar);
        // Sharing starts an ACTION_SEND chooser target whose text carries the mixtape title.
        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Summer Heat 2"));
    }

    @Test
    public void signedOutFavouriteInTrackBrowserLogsInAndFavourites() throws Exception {
        String email = "fan" + System.nanoTime() + "@mail.example";
        String user = call("SignUp", "email", email, "password", "secret1", "username", email.split("@")[0])
                .getJSONArray("ResponseObject").getJSONObject(0).getString("Id");
        Activity browser = openFromTabbedHome("Northside Chronicles");
        // Signed out, the favourite item asks for a login first.
        choose(browser, R.id.fav);
        logIn(email);
        // After the login the favourite is stored without choosing the item again.
        assertTrue(until(() -> favourites(user).contains("101")));
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void trackBrowserCommentsThroughLogInDialog() throws Exception {
        String user = AppHost.signedIn();
        call("AddMixtapeAsFavorite", "userId", user, "albumId", "104");
        Activity browser = openFromFavourites("Bass & Brass");
        choose(browser, R.id.comment);
        // The first comment is sent with its field left empty.
        android.app.AlertDialog empty = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        empty.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty comment gives a dialog titled Comment Error; its positive button closes it
        // before the second try.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && "Comment Error".contentEquals(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        choose(browser, R.id.comment);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // A unique text lets the server check below match only this comment and not one left by an
        // earlier run.
        String text = "Heard it " + System.nanoTime();
        ((android.widget.EditText) dialog.findViewById(R.id.comment)).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The comment is confirmed on the server's first page of up to 50 comments for mixtape
        // 104.
        assertTrue(until(() -> get("GetAlbumCommentsV2", "albumId=104&currentPage=1&itemsPerPage=50").contains(text)));
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void trackBrowserDownloadsATrackTaggedAndRecorded() throws Exception {
        String user = AppHost.signedIn();
        call("AddMixtapeAsFavorite", "userId", user, "albumId", "104");
        Activity browser = openFromFavourites("Bass & Brass");
        String second = track(104, 1);
        assertTrue(until(() -> AppHost.texts(browser).contains(second)));
        // The download item opens the download screen, which lists the mixtape's tracks for
        // ticking.
        choose(browser, R.id.download);
        Activity downloads = AppHost.openStarted(browser);
        // Tracks at index 1 and 2 are ticked, so two requests are enqueued.
        tap(row(downloads, second));
        tap(row(downloads, track(104, 2)));
        // The menu item is built by hand with only its title set, so the screen receives it as an
        // item titled Download.
        RoboMenuItem download = new RoboMenuItem();
        download.setTitle("Download");
        downloads.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, download);

        // the first of the two finishes first
        File file = completeDownload(downloads, android.preference.PreferenceManager.getDefaultSharedPreferences(downloads).getLong("DOWNLOAD_ID", -1) - 1);
        // Mp3File reads the ID3v2 tag that the app wrote into the downloaded file.
        Mp3File mp3 = new Mp3File(file);
        assertEquals("Bass & Brass", mp3.getId3v2Tag().getAlbum());
        // The artist tag must equal the DJName of the DjUser on the album of the second track, as
        // GetTracks lists it.
        assertEquals(list("GetTracks", "albumId=104").getJSONObject(1).getJSONObject("Album").getJSONObject("DjUser").getString("DJName"),
                mp3.getId3v2Tag().getArtist());
        // The row is looked up by the file name without its .mp3 ending, and must hold the album
        // title and the file's path.
        assertEquals(List.of("Bass & Brass", file.getPath()), downloadRow(file.getName().replace(".mp3", "")));

        // Saved into a folder the user picked instead: each checked track is kept whole there
        File folder = new File(downloads.getCacheDir(), "picked");
        folder.mkdirs();
        ((DownloadActivty) downloads).onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", folder.getPath()));
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The kept file is named after the track title with .mp3 added.
        assertTrue(new File(folder, second + ".mp3").length() > 0);
        assertFalse("Download failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Chooses an item of the activity's options menu as the user does. */
    static void choose(Activity activity, int item) {
        // A PopupMenu supplies a real Menu that the activity can inflate its options into.
        android.view.Menu menu = new android.widget.PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
        // Idling runs whatever the item posted to the main thread before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps a row as the user does: an AdapterView's row through its item click. */
    static void tap(View row) {
        // Rows of an AdapterView react through its item click listener, which performClick on the
        // row alone does not reach.
        if (row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            // The position comes from the list itself, so it stays right when rows are recycled.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        // Idling runs the work the tap posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The device's download manager finishes the download with that id: it fetches the
     * file into its own store (served by its provider, content://downloads), marks it successful
     * and broadcasts DOWNLOAD_COMPLETE. Returns the stored file.
     */
    static File completeDownload(Activity activity, long id) throws Exception {
        DownloadManager manager = (DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The shadow keeps each enqueued request by id; a null means no request was made under
        // that id.
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertNotNull("nothing was enqueued", request);
        Uri uri = shadowOf(request).getUri();
        // The file is stored under the cache's downloads folder with the URL's last path segment
        // as its name.
        File file = new File(activity.getCacheDir(), "downloads/" + uri.getLastPathSegment());
        file.getParentFile().mkdirs();
        // The file body is fetched from the request's URL itself, and any earlier file of that
        // name is replaced.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The map is filled before the provider is set up and the broadcast sent, so the app's
        // query for this id finds the file.
        DeviceDownloads.files.put(id, file);
        Robolectric.setupContentProvider(DeviceDownloads.class, "downloads");
        // The destination's last segment is the id, which the provider reads back with parseId.
        request.setDestinationUri(Uri.parse("content://downloads/all_downloads/" + id));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast names the download id, as the system's broadcast does; idling
        // then delivers it to the app's receivers.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return file;
    }

    /** The device's download provider: the _data of a download and its file. */
    public static class DeviceDownloads extends android.content.ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates and the test share one map of
         * download id to file; entries stay for the rest of the run.
         */
        static final java.util.Map<Long, File> files = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_data"});
            // Projection, selection and order are ignored: every query returns one row whose _data
            // is the file's path, so the id must be in the map.
            cursor.addRow(new Object[]{files.get(android.content.ContentUris.parseId(uri)).getPath()});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file is opened read-only for any mode the caller asks for.
            return android.os.ParcelFileDescriptor.open(files.get(android.content.ContentUris.parseId(uri)), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as MP3 audio.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Inserts, deletes and updates change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The Album_Title and File_Location that DownloadActivty recorded for a title in downloadTable. */
    static List<String> downloadRow(String title) {
        // Opens the app's own database file by name, in private mode, and closes it and the cursor
        // on return.
        try (android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("mixtapes_data.db", 0, null);
             android.database.Cursor c = db.rawQuery("SELECT Album_Title, File_Location FROM downloadTable WHERE Title = ?", new String[]{title})) {
            // The first matching row is used; no row fails the test with the title in the message.
            assertTrue("no download recorded for " + title, c.moveToFirst());
            return List.of(c.getString(0), c.getString(1));
        }
    }

    @Test
    public void playlistsDeleteOneAndRemoveATrackFromAnother() throws Exception {
        String user = AppHost.signedIn();
        // Gym holds the tracks at positions 0 and 1 of mixtape 109, and Sunday holds the track at
        // position 2.
        String gym = playlist(user, "Gym", 0, 1);
        playlist(user, "Sunday", 2);
        MainActivity app = AppHost.startApp();
        select(app, R.id.nav_playlist);
        // The tree is searched directly because row(Activity, ...) would fail the test while a row
        // is still missing.
        assertTrue(until(() -> row(app.getWindow().getDecorView(), "Gym") != null && row(app.getWindow().getDecorView(), "Sunday") != null));

        row(app, "Sunday").performLongClick();
        // The first item of the long-click dialog deletes the playlist.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(until(() -> row(app.getWindow().getDecorView(), "Sunday") == null && row(app.getWindow().getDecorView(), "Gym") != null));
        // Only Gym stays on the server.
        assertEquals(1, list("GetPlaylistsForUser", "userId=" + user).length());

        row(app, "Gym").performClick();
        Activity tracks = AppHost.openStarted(app);
        String first = track(109, 0);
        String second = track(109, 1);
        assertTrue(until(() -> row(tracks.getWindow().getDecorView(), first) != null && row(tracks.getWindow().getDecorView(), second) != null));
        row(tracks, second).performLongClick();
        // The first item of the track's long-click dialog removes it from the playlist.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(until(() -> row(tracks.getWindow().getDecorView(), second) == null && row(tracks.getWindow().getDecorView(), first) != null));
        // The server's Gym playlist now holds just the track at position 0.
        assertEquals(1, list("GetPlaylistTracks", "userPlaylistId=" + gym).length());
    }

    /** A new playlist of the user on the server, holding the tracks of mixtape 109 at the positions. */
    static String playlist(String user, String title, int... positions) throws Exception {
        String id = call("AddUserPlaylist", "userId", user, "playlistTitle", title).getJSONArray("ResponseObject").getJSONObject(0).getString("Id");
        for (int position : positions) {
            // The track list of mixtape 109 is fetched again for each position, and the track's Id
            // comes from that position.
            call("AddPlaylistTrack", "userId", user, "userPlaylistId", id,
                    "trackId", list("GetTracks", "albumId=109").getJSONObject(position).getString("Id"));
        }
        return id;
    }

    @Test
    public void requestMusicMailsTheRequestAddress() throws Exception {
        MainActivity app = AppHost.startApp();
        select(app, R.id.nav_request);
        // Requesting music starts an ACTION_SEND mail with a fixed recipient, subject and template
        // body.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(List.of("info@musicapp.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Music Request - Certified Mixtapes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Title -\nArtist -\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dmcaShowsItsTextAndMailLink() throws Exception {
        MainActivity app = AppHost.startApp();
        select(app, R.id.nav_dmca);
        // The DMCA screen shows its text with the mail address in it.
        assertTrue(until(() -> AppHost.texts(app).containsAll(List.of("DMCA requests", "contact@studio.example"))));
        android.widget.TextView link = app.findViewById(R.id.elink);
        ((android.text.Spanned) link.getText()).getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        // The span opens a mailto URI for that address.
        assertEquals(Uri.parse("mailto:contact@studio.example"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void tabbedHomeListsEachTabFromTheServerAndOpensAnAlbum() throws Exception {
        MainActivity app = AppHost.startApp();
        // Screen 1 is the tabbed home.
        app.displayView(1);
        assertTrue(until(() -> app.findViewById(R.id.tabs) != null));
        // Each row holds a tab's name, the server method it lists and its query.
        String[][] tabs = {
                {"Home", "GetFeaturedAlbums", ""},
                {"Albums", "GetPagedItunesAlbums", "sort=1&range=4&currentPage=1&itemsPerPage=30"},
                {"Popular", "GetPagedAlbums", "sort=4&range=3&currentPage=1&itemsPerPage=30"},
                {"New", "GetPagedAlbums", "sort=1&range=3&currentPage=1&itemsPerPage=30"}};
        for (String[] tab : tabs) {
            JSONArray items = list(tab[1], tab[2]);
            // With an empty query the method answers a flat list, so its first Title is used;
            // otherwise the answer is pages, and the first Title sits in the first page's Items.
            String first = (tab[2].isEmpty() ? items : items.getJSONObject(0).getJSONArray("Items")).getJSONObject(0).getString("Title");
            tab(app, tab[0]);
            assertTrue(tab[0], until(() -> row(app.getWindow().getDecorView(), first) != null));
        }

        // The first album of the Albums tab is the one opened below.
        JSONObject album = list("GetPagedItunesAlbums", "sort=1&range=4&currentPage=1&itemsPerPage=30").getJSONObject(0).getJSONArray("Items").getJSONObject(0);
        tab(app, "Albums");
        assertTrue(until(() -> row(app.getWindow().getDecorView(), album.getString("Title")) != null));
        row(app, album.getString("Title")).performClick();
        Activity browser = AppHost.openStarted(app);
        // The album's Id picks the tracks to wait for in the browser.
        String second = track(album.getInt("Id"), 1);
        assertTrue(until(() -> AppHost.texts(browser).contains(second)));
    }

    @Test
    public void mySearchFindsMixtapesAlbumsAndTracks() throws Exception {
        MainActivity app = AppHost.startApp();
        // The search screen is started through the app so openStarted can pick it up.
        app.startActivity(new Intent(app, MySearchActivity.class));
        Activity search = AppHost.openStarted(app);
        ((android.widget.EditText) search.findViewById(R.id.searchEdit)).setText("Orrin");
        // Setting the text is enough to start the search; the first mixtape the server finds must
        // show as a row.
        String mixtape = list("SearchAlbums", "searchOptionType=1&searchString=Orrin").getJSONObject(0).getString("Title");
        assertTrue(until(() -> row(search.getWindow().getDecorView(), mixtape) != null));

        tab(search, "Albums");
        String album = list("GetPagedItunesAlbums", "sort=4&range=4&searchOptionType=1&searchString=Orrin&currentPage=1&itemsPerPage=50")
                .getJSONObject(0).getJSONArray("Items").getJSONObject(0).getString("Title");
        assertTrue(until(() -> row(search.getWindow().getDecorView(), album) != null));
        tap(row(search, album));
        // Tapping an album opens TrackBrowser.
        assertEquals(TrackBrowser.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        tab(search, "Tracks");
        String track = list("GetPagedSingles", "trackSort=1&range=4&searchString=Orrin&currentPage=1&itemsPerPage=50")
                .getJSONObject(0).getJSONArray("Items").getJSONObject(0).getString("TrackTitle");
        assertTrue(until(() -> row(search.getWindow().getDecorView(), track) != null));
        tap(row(search, track));
        // Tapping a track opens NowPlayingActivity.
        assertEquals(com.ixlalia.mixtapes.nowplaying.NowPlayingActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // Left while a search is on its way: its dialog closes with the screen, not after it
        org.robolectric.android.controller.ActivityController<MySearchActivity> left =
                Robolectric.buildActivity(MySearchActivity.class, new Intent(app, MySearchActivity.class)).setup();
        ((android.widget.EditText) left.get().findViewById(R.id.searchEdit)).setText("Orrin");
        // The latest dialog is the loading dialog of the search just started.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The activity goes through pause, stop and destroy, as leaving the screen does.
        left.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void downloadTracksActivityDownloadsTheTickedTrack() throws Exception {
        MainActivity app = AppHost.startApp();
        // The newest album, first item of the first page, is also shown on the main screen.
        JSONObject newest = list("GetPagedAlbums", "sort=1&range=4&itemsPerPage=10&currentPage=1").getJSONObject(0).getJSONArray("Items").getJSONObject(0);
        assertTrue(until(() -> AppHost.texts(app).contains(newest.getString("Title"))));
        AppHost.click(app.getWindow().getDecorView(), newest.getString("Title"));
        Activity detail = AppHost.openStarted(app);
        int count = newest.getInt("TotalTracks");
        // The detail page keeps its tracks in the static allTracks; their count reaching
        // TotalTracks means all have loaded.
        assertTrue(until(() -> MixtapesDetailPageActivity.allTracks.size() == count));

        // The extras it reads are those the detail page gives its download screen (downloadIntent).
        detail.startActivity(new Intent(detail, DownloadTracksActivity.class).putExtra("index", "1").putExtra("count", "single"));
        Activity downloads = AppHost.openStarted(detail);
        String second = track(newest.getInt("Id"), 1);
        // The track at index 1 opens already ticked.
        assertTrue(((android.widget.CheckBox) find(downloads.getWindow().getDecorView(), second)).isChecked());
        choose(downloads, R.id.start_download);
        // Starting the download starts DownloadService; its intent is run right away with
        // handleIntent.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(com.ixlalia.mixtapes.Services.DownloadService.class, download).handleIntent();
        // A finished track no longer shows as a CheckBox with its title.
        assertTrue(until(() -> !(find(downloads.getWindow().getDecorView(), second) instanceof android.widget.CheckBox)));
        // The file lands in certifiedMixtapes on external storage, named after the track.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "certifiedMixtapes/" + second + ".mp3").length() > 0);
        choose(downloads, R.id.start_download); // Stop
        choose(downloads, R.id.start_download); // Start again: the finished track is not downloaded twice
        // No service is started again, so the finished track is skipped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** The shown view that displays the text, or null. */
    static View find(View view, String text) {
        // Only shown TextViews match, and the search is depth first, so the first match in child
        // order is returned.
        if (view instanceof android.widget.TextView && view.isShown() && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Selects the tab of the screen's TabLayout that shows the name, as a tap on it does. */
    static void tab(Activity activity, String name) {
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their shown text; no match fails the test.
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                // Clicking the tab's own view selects it as a tap does.
                tabs.getTabAt(i).view.performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** Signs in through the LogInDialog that shows, with the account's email and password. */
    static void logIn(String email) throws Exception {
        // The login dialog is known by its edit_login field, since other dialogs may be showing.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edit_login) != null));
        android.app.AlertDialog login = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) login.findViewById(R.id.edit_login)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        // Every account in these tests uses the same password.
        login.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens MainActivity's tabbed home (displayView(1), as its code shows it) and taps a featured item. */
    static Activity openFromTabbedHome(String title) throws Exception {
        MainActivity app = AppHost.startApp();
        app.displayView(1);
        // The tabbed home loads its items from the server, so the title is waited for before the
        // tap.
        assertTrue(until(() -> row(app.getWindow().getDecorView(), title) != null));
        row(app, title).performClick();
        return AppHost.openStarted(app);
    }

    /** Opens the user's favourite mixtapes from nav_view and taps one. */
    static Activity openFromFavourites(String title) throws Exception {
        MainActivity app = AppHost.startApp();
        select(app, R.id.nav_fav_mixtapes);
        assertTrue(until(() -> row(app.getWindow().getDecorView(), title) != null));
        row(app, title).performClick();
        Activity browser = AppHost.openStarted(app);
        // More than two texts on the browser is taken as its tracks having loaded.
        assertTrue(until(() -> AppHost.texts(browser).size() > 2));
        return browser;
    }

    /** The title of a mixtape's track, by its position, as the server lists it. */
    static String track(int album, int index) throws Exception {
        // Positions count from 0 in the server's order; index 1 is the second track.
        return list("GetTracks", "albumId=" + album).getJSONObject(index).getString("TrackTitle");
    }

    /** The ids of the user's favourite mixtapes on the server. */
    static List<String> favourites(String user) {
        List<String> ids = new ArrayList<>();
        // Failures are wrapped in AssertionError so the method needs no throws clause.
        try {
            JSONArray items = list("GetFavoriteMixtapesForUser", "userId=" + user);
            for (int i = 0; i < items.length(); i++) {
                ids.add(items.getJSONObject(i).getString("Id"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    /** The row of a list (a RecyclerView or AdapterView child) that shows the text. */
    static View row(Activity activity, String text) {
        View row = row(activity.getWindow().getDecorView(), text);
        // A missing row fails the test with the text in the message.
        assertNotNull("no row shows " + text, row);
        return row;
    }

    static View row(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && text.contentEquals(((android.widget.TextView) view).getText())) {
            // From the matching TextView it climbs until its parent is a RecyclerView or
            // AdapterView; the view reached there is the row.
            while (view.getParent() instanceof View) {
                if (view.getParent() instanceof RecyclerView || view.getParent() instanceof android.widget.AdapterView) {
                    return view;
                }
                view = (View) view.getParent();
            }
            // Matching text outside any list gives null here, and the caller's loop goes on to the
            // next child.
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until done holds (at most 30 s), letting background requests answer and
     * moving the looper's clock on, so the screens' delayed posts run as they would in that time.
     */
    static boolean until(Check done) throws Exception {
        // The limit is 30000 ms of real time.
        long end = System.currentTimeMillis() + 30000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round moves the looper's clock on 50 ms and then sleeps 20 ms of real time, so
            // a post delayed by 1 s runs after about 20 rounds.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure, as a timeout does.
                return false;
            }
        }
        return true;
    }

    /** A condition on the screen or the server. */
    interface Check {
        /**
         * It may throw, and anything thrown leaves until as it is.
         */
        boolean holds() throws Exception;
    }

    /** Taps a nav_view item as the user does. */
    static void select(MainActivity app, int item) {
        NavigationView nav = app.findViewById(R.id.nav_view);
        // The menu action runs as a tap would, and idling then shows the chosen screen.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** POSTs a JSON body to the stand-in server and returns its "d". */
    static JSONObject call(String method, String... keysAndValues) throws Exception {
        // Every body carries the accessKey.
        JSONObject body = new JSONObject().put("accessKey", "YOUR_ACCESS_KEY");
        // Arguments come in key, value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The answer is the object under "d".
        return AppHost.post(method, body.toString());
    }

    /** GETs a list from the stand-in server: its ResponseObject. */
    static JSONArray list(String method, String query) throws Exception {
        // The list is the answer's ResponseObject array.
        return AppHost.get(method, query).getJSONArray("ResponseObject");
    }

    /** GETs a method's answer ("d") from the stand-in server, as text. */
    static String get(String method, String query) {
        try {
            // The whole answer is turned into text for contains checks; an IOException fails the
            // test.
            return AppHost.get(method, query).toString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
