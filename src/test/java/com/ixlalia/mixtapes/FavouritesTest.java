/*
 * Exercises the signed-in favourite screens and the playlists against the server: each test first
 * seeds data through AppHost.post and AppHost.get, then opens a drawer row in MainActivity and
 * compares what the lists, side index and search show with the server's data. Removals and
 * additions are checked three ways: the server's list, the app's local DBHandler tables and the
 * rows left on screen. settle and waitFor pump the app until a progress dialog closes or a
 * condition holds. The playlist tests go on into PlayListSongsActivity, its add-tracks search and
 * a detail page opened in add mode.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Services.MusicService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** The favourite screens and the playlists, from the drawer, signed in. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    // ---------------------------------------------------------------- the server, through its HTTP API

    private static void post(String method, String body) throws Exception {
        // The body's fields are appended after the accessKey field, so `"userId":7` becomes an
        // object holding accessKey and then userId. assertEquals uses Reason as its message and
        // requires Response to equal "success".
        JSONObject d = AppHost.post(method, "{\"accessKey\":\"YOUR_ACCESS_KEY\"," + body + "}");
        assertEquals(d.getString("Reason"), "success", d.getString("Response"));
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        // Copies the array's objects in order; getJSONObject throws if an element is not an
        // object.
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    /** The first page of a paged list. */
    private static List<JSONObject> page(String method, String query) throws Exception {
        // Paged methods answer with a ResponseObject array whose first element holds Items; only
        // that first page's items are read.
        return list(AppHost.get(method, query).getJSONArray("ResponseObject").getJSONObject(0).getJSONArray("Items"));
    }

    /**
     * Unpaged methods put the items straight into ResponseObject.
     */
    private static List<JSONObject> flat(String method, String query) throws Exception {
        return list(AppHost.get(method, query).getJSONArray("ResponseObject"));
    }

    private static List<String> field(List<JSONObject> items, String name) {
        // optString yields a value for every item even when the key is absent, so the result has
        // exactly one entry per item.
        return items.stream().map(o -> o.optString(name)).collect(Collectors.toList());
    }

    private static List<String> sorted(List<String> titles) {
        // Sorts a copy case-insensitively and leaves the input untouched; "b" and "A" come out as
        // "A", "b", the order the app's lists are expected to show.
        List<String> s = new ArrayList<>(titles);
        s.sort(String.CASE_INSENSITIVE_ORDER);
        return s;
    }

    // ---------------------------------------------------------------- the app

    private static MainActivity openRow(String row) throws Exception {
        // The first load is awaited before the tap, so the drawer row exists when it is clicked.
        MainActivity app = AppHost.startApp();
        AppHost.runUntilLoaded(app);
        return clickRow(app, row);
    }

    private static MainActivity clickRow(MainActivity app, String row) {
        // The whole decor view is passed, so the row is looked for across the window, drawer
        // included.
        AppHost.click(app.getWindow().getDecorView(), row);
        settle();
        return app;
    }

    /** Runs until no progress dialog shows. */
    private static void settle() {
        // Stops once the latest dialog is not a ProgressDialog or is no longer showing. The result
        // is ignored, so a dialog still up when runUntil gives up does not fail the test here.
        AppHost.runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing(), 20000);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Unlike settle, fails the test when runUntil reports the condition never held.
        assertTrue(AppHost.runUntil(done, 20000));
    }

    /** Taps the list row that shows the title. */
    private static void tapRow(ListView list, String title) {
        // Only attached children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(title)) {
                // A child's adapter position is the first visible position plus its index; child 1
                // with first visible position 3 is position 4, and its item id is read for that
                // position.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    /** The texts of the rows of a list, each row's first text. */
    private static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = AppHost.texts(list.getChildAt(i));
            // Children with no texts are skipped, and only attached children are read.
            if (!texts.isEmpty()) {
                rows.add(texts.get(0));
            }
        }
        return rows;
    }

    private static List<String> sideIndex(Activity a) {
        // The side index's letters, in the order its children show them.
        return AppHost.texts(a.findViewById(R.id.sideIndex));
    }

    /** Types into the action bar's search, as a user who tapped it. */
    private static ListView search(MainActivity app, String query) {
        Toolbar bar = app.findViewById(R.id.toolbar);
        // The item is read from the toolbar's menu and must be visible before it is expanded.
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        assertTrue(item.isVisible());
        // setQuery with submit false reports a text change without submitting the query.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        AppHost.runUntil(() -> true, 0);
        // Results show in searchList, which must be visible once a query is typed.
        ListView results = app.findViewById(R.id.searchList);
        assertEquals(View.VISIBLE, results.getVisibility());
        return results;
    }

    /** Chooses "Delete" from the menu of the row that shows the title. */
    private static void deleteRow(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.texts(row).contains(title)) {
                // Track rows carry a moreButton; when a row has none, its second child is tapped
                // instead.
                View more = row.findViewById(R.id.moreButton);
                if (more == null) { // playlist rows: the image after the title
                    more = ((ViewGroup) row).getChildAt(1);
                }
                more.performClick();
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                // The delete_track item is handed straight to the popup's listener.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_track));
                popup.dismiss(); // as a tap on the item does
                return;
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    private static List<String> table(String sql, String column) {
        List<String> values = new ArrayList<>();
        // Reads one column by name from every row the query returns. getColumnIndexOrThrow fails
        // if the column is missing, as in table("SELECT * FROM fav_tracks", "track_id").
        try (Cursor c = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    private static void comeBack(Activity a) {
        // Pauses and resumes the activity on the main thread, so its onResume runs again as when
        // the user comes back to it, then settles.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        });
        settle();
    }

    // ---------------------------------------------------------------- 1. favourite mixtapes and albums

    /** Three mixtapes and two albums as the user's favourites on the server. */
    private static List<JSONObject> favouriteAlbums(String user) throws Exception {
        // Five favourites in all: three from GetPagedAlbums and two from GetPagedItunesAlbums,
        // each added by its numeric Id; the objects are later matched by Title, Id and IsMixtape.
        List<JSONObject> favs = new ArrayList<>(page("GetPagedAlbums", "sort=1&range=4&itemsPerPage=3&currentPage=1"));
        favs.addAll(page("GetPagedItunesAlbums", "sort=1&range=4&itemsPerPage=2&currentPage=1"));
        for (JSONObject a : favs) {
            post("AddMixtapeAsFavorite", "\"userId\":" + user + ",\"albumId\":" + a.getLong("Id"));
        }
        return favs;
    }

    @Test
    public void favouriteMixtapesAndAlbumsShowAToZAndOpenTheirPage() throws Exception {
        List<JSONObject> favs = favouriteAlbums(AppHost.signedIn());
        MainActivity app = openRow("Favorite Mixtapes");
        ListView list = app.findViewById(android.R.id.list);
        // Rows must show the titles sorted case-insensitively.
        List<String> titles = sorted(field(favs, "Title"));
        assertEquals(titles, rows(list));
        // Index letters are each title's first character upper-cased in Locale.UK; distinct keeps
        // first occurrences, so sorted titles give the letters in sorted order.
        assertEquals(titles.stream().map(t -> t.substring(0, 1).toUpperCase(Locale.UK)).distinct().collect(Collectors.toList()),
                sideIndex(app));
        // The query is the second title's first four characters in lower case, so that title needs
        // at least four characters. For "Summer Heat" it is "summ", and every title containing it,
        // ignoring case, is expected.
        String query = titles.get(1).substring(0, 4).toLowerCase(Locale.ROOT);
        assertEquals(titles.stream().filter(t -> t.toLowerCase(Locale.ROOT).contains(query)).collect(Collectors.toList()),
                rows(search(app, query)));
        // Takes the first favourite whose IsMixtape is not true; its detail page must receive its
        // Id as the albumId extra.
        JSONObject album = favs.stream().filter(a -> !a.optBoolean("IsMixtape")).findFirst().get();
        AppHost.click(list, album.getString("Title"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumDetailPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(album.getString("Id"), detail.getStringExtra("albumId"));
    }

    @Test
    public void removingAFavouriteMixtapeRemovesItOnTheServerAndLocally() throws Exception {
        String user = AppHost.signedIn();
        List<JSONObject> favs = favouriteAlbums(user);
        MainActivity app = openRow("Favorite Mixtapes");
        JSONObject gone = favs.get(0);
        deleteRow(app.findViewById(android.R.id.list), gone.getString("Title"));
        // Waits for one row fewer, then checks the server, the favourite_albums table and the
        // list.
        waitFor(() -> rows(app.findViewById(android.R.id.list)).size() == favs.size() - 1);
        assertFalse(field(flat("GetFavoriteMixtapesForUser", "userId=" + user), "Id").contains(gone.getString("Id")));
        assertFalse(table("SELECT * FROM favourite_albums", "albumId").contains(gone.getString("Id")));
        assertFalse(rows(app.findViewById(android.R.id.list)).contains(gone.getString("Title")));
    }

    @Test
    public void afterTheFirstLoadTheFavouritesComeFromTheLocalTable() throws Exception {
        String user = AppHost.signedIn();
        List<JSONObject> favs = favouriteAlbums(user);
        MainActivity app = openRow("Favorite Mixtapes");
        // The first open stores "1" under flagToServerRequest in MyPrefsFile.
        assertEquals("1", app.getSharedPreferences("MyPrefsFile", 0).getString("flagToServerRequest", ""));
        // The fourth album of a four-item page is favourited on the server only; after reopening,
        // the list must still show just the original five, so the second open reads the local
        // table.
        JSONObject later = page("GetPagedAlbums", "sort=1&range=4&itemsPerPage=4&currentPage=1").get(3);
        post("AddMixtapeAsFavorite", "\"userId\":" + user + ",\"albumId\":" + later.getLong("Id"));
        clickRow(app, "Favorite Mixtapes");
        assertEquals(sorted(field(favs, "Title")), rows(app.findViewById(android.R.id.list)));
    }

    // ---------------------------------------------------------------- 2. favourite tracks

    private static List<JSONObject> favouriteTracks(String user) throws Exception {
        // Four singles, each added as a favourite by its Id.
        List<JSONObject> tracks = page("GetPagedSingles", "trackSort=1&range=4&itemsPerPage=4&currentPage=1");
        for (JSONObject t : tracks) {
            post("AddTrackAsFavorite", "\"userId\":" + user + ",\"trackId\":" + t.getLong("Id"));
        }
        return tracks;
    }

    @Test
    public void favouriteTracksShowAToZAndATapPlaysIt() throws Exception {
        List<JSONObject> tracks = favouriteTracks(AppHost.signedIn());
        MainActivity app = openRow("Favorite Tracks");
        ListView list = app.findViewById(android.R.id.list);
        List<String> titles = sorted(field(tracks, "TrackTitle"));
        assertEquals(titles, rows(list));
        assertEquals(titles.stream().map(t -> t.substring(0, 1).toUpperCase(Locale.UK)).distinct().collect(Collectors.toList()),
                sideIndex(app));
        // The query is the third title's first four characters, in lower case.
        String query = titles.get(2).substring(0, 4).toLowerCase(Locale.ROOT);
        assertEquals(titles.stream().filter(t -> t.toLowerCase(Locale.ROOT).contains(query)).collect(Collectors.toList()),
                rows(search(app, query)));
        // Tapping a row opens the player and queues tracks in MusicService; the queue entry at
        // queueIndex must be the tapped title.
        tapRow(list, titles.get(2));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(titles.get(2), MusicService.songsQueue.get(MusicService.queueIndex).getString("TrackTitle"));
    }

    @Test
    public void removingAFavouriteTrackRemovesItOnTheServerAndLocally() throws Exception {
        String user = AppHost.signedIn();
        List<JSONObject> tracks = favouriteTracks(user);
        MainActivity app = openRow("Favorite Tracks");
        JSONObject gone = tracks.get(1);
        deleteRow(app.findViewById(android.R.id.list), gone.getString("TrackTitle"));
        // The removed track must be gone from the server's list, the fav_tracks table and the
        // screen.
        waitFor(() -> rows(app.findViewById(android.R.id.list)).size() == tracks.size() - 1);
        assertFalse(field(flat("GetFavoriteTracksForUser", "userId=" + user), "Id").contains(gone.getString("Id")));
        assertFalse(table("SELECT * FROM fav_tracks", "track_id").contains(gone.getString("Id")));
        assertFalse(rows(app.findViewById(android.R.id.list)).contains(gone.getString("TrackTitle")));
    }

    // ---------------------------------------------------------------- 3. favourite videos

    private static List<JSONObject> favouriteVideos(String user) throws Exception {
        // Three videos, each added as a favourite by its Id.
        List<JSONObject> videos = page("GetPagedVideos", "sort=1&range=4&itemsPerPage=3&currentPage=1");
        for (JSONObject v : videos) {
            post("AddVideoAsFavorite", "\"userId\":" + user + ",\"videoId\":" + v.getLong("Id"));
        }
        return videos;
    }

    /** The favourite video rows' titles (the list also holds letter rows). */
    private static List<String> videoRows(MainActivity app) {
        ListView list = app.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows holding a trackTitle view count, which skips the letter rows; the title is
            // that view's first text.
            View title = list.getChildAt(i).findViewById(R.id.trackTitle);
            if (title != null) {
                titles.add(AppHost.texts(title).get(0));
            }
        }
        return titles;
    }

    @Test
    public void favouriteVideosShowAToZAndATapOpensThePlayer() throws Exception {
        List<JSONObject> videos = favouriteVideos(AppHost.signedIn());
        MainActivity app = openRow("Favorite Videos");
        List<String> titles = field(videos, "Title");
        titles.sort(null); // the code sorts its rows case-sensitively
        assertEquals(titles, videoRows(app));
        assertEquals(titles.stream().map(t -> t.substring(0, 1).toUpperCase(Locale.UK)).distinct().collect(Collectors.toList()),
                sideIndex(app));
        // Uses the first sorted title's first four characters, in lower case, as the query.
        String query = titles.get(0).substring(0, 4).toLowerCase(Locale.ROOT);
        ListView results = search(app, query);
        assertEquals(titles.stream().filter(t -> t.toLowerCase(Locale.ROOT).contains(query)).collect(Collectors.toList()),
                rows(results));
        // Finds the server video whose Title equals the first sorted title; the player must
        // receive its FilePath as the videoUrl extra.
        JSONObject video = videos.stream().filter(v -> v.optString("Title").equals(titles.get(0))).findFirst().get();
        AppHost.click(app.findViewById(android.R.id.list), titles.get(0));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getString("FilePath"), player.getStringExtra("videoUrl"));
    }

    @Test
    public void removingAFavouriteVideoRemovesItOnTheServerAndLocally() throws Exception {
        String user = AppHost.signedIn();
        List<JSONObject> videos = favouriteVideos(user);
        MainActivity app = openRow("Favorite Videos");
        JSONObject gone = videos.get(0);
        deleteRow(app.findViewById(android.R.id.list), gone.getString("Title"));
        // Here the test settles rather than waiting for a row count, then checks the server,
        // fav_videos_table and the rows.
        settle();
        AppHost.runUntil(() -> true, 0);
        assertFalse(field(flat("GetFavoriteVideosForUser", "userId=" + user), "Id").contains(gone.getString("Id")));
        assertFalse(table("SELECT * FROM fav_videos_table", "fav_videos_id").contains(gone.getString("Id")));
        assertFalse(videoRows(app).contains(gone.getString("Title")));
    }

    // ---------------------------------------------------------------- 4. playlists

    private static List<String> playlistTitles(String user) throws Exception {
        // Titles in the order the server returns them.
        return field(flat("GetPlaylistsForUser", "userId=" + user), "PlaylistTitle");
    }

    private static void newPlaylist(MainActivity app, String name) {
        AppHost.click(app.getWindow().getDecorView(), "+ New Playlist");
        // The latest dialog is the name prompt; its view is an EditText, and the positive button
        // submits the name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> true, 0);
    }

    @Test
    public void playlistsComeFromTheServerAndANamedOneIsCreated() throws Exception {
        String user = AppHost.signedIn();
        // Road exists on the server before the Playlists screen is opened.
        post("AddUserPlaylist", "\"userId\":" + user + ",\"playlistTitle\":\"Road\"");
        MainActivity app = openRow("Playlists");
        ViewGroup base = app.findViewById(R.id.playListBase);
        assertEquals(Arrays.asList("Road"), rows(base));
        // A name made only of spaces is refused with a toast, and no playlist is added.
        newPlaylist(app, "  ");
        assertEquals("Enter Playlist Title", ShadowToast.getTextOfLatestToast());
        newPlaylist(app, "Gym");
        waitFor(() -> rows(base).size() == 2);
        // On screen Gym comes before Road, while the server returns Road then Gym, its order of
        // creation.
        assertEquals(Arrays.asList("Gym", "Road"), rows(base));
        assertEquals(Arrays.asList("Road", "Gym"), playlistTitles(user));
    }

    @Test
    public void deletingAPlaylistDeletesItOnTheServer() throws Exception {
        String user = AppHost.signedIn();
        post("AddUserPlaylist", "\"userId\":" + user + ",\"playlistTitle\":\"Road\"");
        post("AddUserPlaylist", "\"userId\":" + user + ",\"playlistTitle\":\"Gym\"");
        MainActivity app = openRow("Playlists");
        // Deleting Road must leave only Gym, both on screen and on the server.
        deleteRow(app.findViewById(R.id.playListBase), "Road");
        waitFor(() -> rows(app.findViewById(R.id.playListBase)).size() == 1);
        assertEquals(Arrays.asList("Gym"), rows(app.findViewById(R.id.playListBase)));
        assertEquals(Arrays.asList("Gym"), playlistTitles(user));
    }

    // ---------------------------------------------------------------- 5. a playlist's tracks

    /** A playlist "Road" with the given tracks on the server, opened from the Playlists row. */
    private static PlayListSongsActivity openPlaylist(String user, List<JSONObject> tracks) throws Exception {
        post("AddUserPlaylist", "\"userId\":" + user + ",\"playlistTitle\":\"Road\"");
        // Takes the first of the user's playlists as Road, so the user must have no other
        // playlist; each track is then added by Id, in list order.
        String id = flat("GetPlaylistsForUser", "userId=" + user).get(0).getString("Id");
        for (JSONObject t : tracks) {
            post("AddPlaylistTrack", "\"userPlaylistId\":" + id + ",\"trackId\":" + t.getLong("Id"));
        }
        MainActivity app = openRow("Playlists");
        AppHost.click(app.findViewById(R.id.playListBase), "Road");
        // Clicking Road must start PlayListSongsActivity; settle waits for its load.
        PlayListSongsActivity songs = (PlayListSongsActivity) AppHost.openStarted(app);
        settle();
        return songs;
    }

    private static List<String> playlistTracks(String user) throws Exception {
        // Each entry's title sits in its nested Track object; titles keep the server's order.
        String id = flat("GetPlaylistsForUser", "userId=" + user).get(0).getString("Id");
        List<String> titles = new ArrayList<>();
        for (JSONObject entry : flat("GetPlaylistTracks", "userPlaylistId=" + id)) {
            titles.add(entry.getJSONObject("Track").getString("TrackTitle"));
        }
        return titles;
    }

    @Test
    public void aPlaylistsTracksPlayAndOneIsRemoved() throws Exception {
        String user = AppHost.signedIn();
        // Three singles become the playlist's tracks.
        List<JSONObject> tracks = page("GetPagedSingles", "trackSort=1&range=4&itemsPerPage=3&currentPage=1");
        PlayListSongsActivity songs = openPlaylist(user, tracks);
        ListView list = songs.findViewById(R.id.playListSongsList);
        // The playlist shows tracks in the order they were added, not sorted.
        assertEquals(field(tracks, "TrackTitle"), rows(list));
        tapRow(list, tracks.get(1).getString("TrackTitle"));
        Intent player = shadowOf(songs).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Tapping the second row queues all three tracks in list order, with queueIndex 1.
        assertEquals(field(tracks, "TrackTitle"), MusicService.songsQueue.stream().map(t -> t.optString("TrackTitle")).collect(Collectors.toList()));
        assertEquals(1, MusicService.queueIndex);
        // Removing the first track leaves tracks 1 and 2, subList(1, 3), on the server and on
        // screen.
        deleteRow(list, tracks.get(0).getString("TrackTitle"));
        settle();
        AppHost.runUntil(() -> true, 0);
        assertEquals(field(tracks.subList(1, 3), "TrackTitle"), playlistTracks(user));
        assertEquals(field(tracks.subList(1, 3), "TrackTitle"), rows(list));
    }

    /** "+ Add Tracks": the search in add mode, on the given tab, with the query typed. */
    private static View addTracksSearch(PlayListSongsActivity songs, String tab, String query) {
        // The tab decides which results view is awaited: Track results appear in
        // recycler_view_tracks, results of any other tab in recycler_view.
        AppHost.click(songs.getWindow().getDecorView(), "+ Add Tracks");
        AppHost.runUntil(() -> true, 0);
        View search = songs.findViewById(R.id.addTracksContainer);
        AppHost.click(search, tab);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, false);
        AppHost.runUntil(() -> !rows(search.findViewById("Track".equals(tab) ? R.id.recycler_view_tracks : R.id.recycler_view)).isEmpty(), 20000);
        return search;
    }

    @Test
    public void tracksAreAddedFromTheSearch() throws Exception {
        String user = AppHost.signedIn();
        PlayListSongsActivity songs = openPlaylist(user, new ArrayList<>());
        JSONObject track = page("GetPagedSingles", "trackSort=1&range=4&itemsPerPage=1&currentPage=1").get(0);
        View search = addTracksSearch(songs, "Track", track.getString("TrackTitle"));
        // Clicking a track result adds it to the playlist on the server; after back, the songs
        // list must show it.
        AppHost.click(search.findViewById(R.id.recycler_view_tracks), track.getString("TrackTitle"));
        settle();
        AppHost.runUntil(() -> true, 0);
        assertEquals(Arrays.asList(track.getString("TrackTitle")), playlistTracks(user));
        songs.onBackPressed();
        settle();
        assertEquals(Arrays.asList(track.getString("TrackTitle")), rows(songs.findViewById(R.id.playListSongsList)));
    }

    @Test
    public void tracksAreAddedFromADetailPageAndThePlaylistReloads() throws Exception {
        String user = AppHost.signedIn();
        PlayListSongsActivity songs = openPlaylist(user, new ArrayList<>());
        JSONObject mixtape = page("GetPagedAlbums", "sort=1&range=4&itemsPerPage=1&currentPage=1").get(0);
        // A mixtape result opens its detail page rather than adding anything.
        View search = addTracksSearch(songs, "Mixtape", mixtape.getString("Title"));
        AppHost.click(search.findViewById(R.id.recycler_view), mixtape.getString("Title"));
        Activity detail = AppHost.openStarted(songs);
        // The detail page must be opened in add mode, with addPlaylist true.
        assertTrue(detail.getIntent().getBooleanExtra("addPlaylist", false));
        JSONObject track = flat("GetTracks", "albumId=" + mixtape.getString("Id")).get(0);
        ListView tracks = detail.findViewById(R.id.list);
        // More than two rows means tracks have loaded beyond the page's two leading rows.
        waitFor(() -> tracks.getCount() > 2);
        tracks.setSelection(2); // the user scrolls past the page's header to the tracks
        waitFor(() -> AppHost.texts(tracks).contains(track.optString("TrackTitle")));
        tapRow(tracks, track.getString("TrackTitle"));
        // Once the progress dialog is gone, the latest dialog must name the track and the
        // playlist.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("'" + track.getString("TrackTitle") + "' added to 'Road' playlist",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(Arrays.asList(track.getString("TrackTitle")), playlistTracks(user));
        // The static PlayListSongsActivity.hasToReload must be set after the addition.
        assertTrue(PlayListSongsActivity.hasToReload);
        // Done closes the detail page; comeBack then resumes the songs screen, and back leads to
        // its list, which must now show the track.
        shadowOf(detail).clickMenuItem(R.id.done_button);
        comeBack(songs);
        songs.onBackPressed();
        settle();
        assertEquals(Arrays.asList(track.getString("TrackTitle")), rows(songs.findViewById(R.id.playListSongsList)));

        // Browsing afterwards opens a mixtape to play, no longer to add tracks.
        songs.startActivity(new Intent(songs, NewestMixtapesActivity.class));
        Activity newest = AppHost.openStarted(songs);
        // The newest-mixtapes screen is opened afresh, after the add flow has finished.
        waitFor(() -> AppHost.texts(newest).contains(mixtape.optString("Title")));
        AppHost.click(newest.findViewById(R.id.recycler_view), mixtape.getString("Title"));
        // The next activity it starts must not carry addPlaylist true.
        assertFalse(shadowOf(newest).getNextStartedActivity().getBooleanExtra("addPlaylist", false));
    }
}
