/*
 * Checks the mixtape and album detail pages against the server that AppHost reaches. It opens
 * home-screen cards with openCard and compares what each page shows or starts with server data
 * read through server, homeId, album and serverIds. Detail lists have two header rows, so
 * trackRow, trackTitles and tapTrack offset track indexes by 2. Started intents are read with
 * started and className, share text with shared, the like icon with likeIcon, and local table rows
 * with rows. freshStart clears MainActivity.checkTab before and after each test.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Services.MusicService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mixtape and album detail pages, share, favourite, recent, and a track's actions. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {
    /**
     * Query for the newest-mixtapes list, whose item n is the mixtape behind card n of
     * newRealeaseLayout in these tests.
     */
    private static final String NEWEST_MIXTAPES = "GetPagedAlbums?sort=1&range=4&itemsPerPage=10&currentPage=1";
    /**
     * Query for the newest-albums list, whose item n is the album behind card n of albumsLayout in
     * these tests.
     */
    private static final String NEWEST_ALBUMS = "GetPagedItunesAlbums?sort=1&range=4&itemsPerPage=10&currentPage=1";

    private static JSONArray server(String methodAndQuery) throws Exception {
        // Splits at the first '?' only. "GetTracks?albumId=5" gives the method GetTracks and the
        // query albumId=5, and a call with no '?' gets an empty query.
        String[] call = methodAndQuery.split("\\?", 2);
        return AppHost.get(call[0], call.length > 1 ? call[1] : "").getJSONArray("ResponseObject");
    }

    /** The id of the n-th item of a home row's server list. */
    private static String homeId(String list, int n) throws Exception {
        // Paged lists keep their Items inside the first element of ResponseObject.
        return server(list).getJSONObject(0).getJSONArray("Items").getJSONObject(n).getString("Id");
    }

    private static JSONObject album(String id) throws Exception {
        return server("GetAlbum?albumId=" + id).getJSONObject(0);
    }

    /**
     * Collects one field from each element of ResponseObject. Failures become unchecked so the
     * method can be used inside AppHost.runUntil conditions.
     */
    private static List<String> serverIds(String methodAndQuery, String field) {
        try {
            JSONArray items = server(methodAndQuery);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                ids.add(items.getJSONObject(i).getString(field));
            }
            return ids;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads TotalViews from the server on each call, so polling it sees the page's view being
     * counted.
     */
    private static int views(String id) {
        try {
            return album(id).getInt("TotalViews");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the n-th card of a home row and opens the detail page it starts, run until it has loaded. */
    private static Activity openCard(MainActivity app, int row, int n) {
        assertTrue(AppHost.runUntilLoaded(app));
        ((ViewGroup) app.findViewById(row)).getChildAt(n).performClick();
        return loaded(AppHost.openStarted(app));
    }

    private static Activity loaded(Activity page) {
        ListView list = page.findViewById(R.id.list);
        TextView artist = page.findViewById(R.id.artistName);
        // Waits until at least one track row is under the two headers and the artist name is
        // filled in.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2
                && artist.getText().length() > 0, 30000));
        return page;
    }

    /** At open, before any scroll, the list's white background sits below the cover (the header's flexible space). */
    private static void assertBackgroundBelowCover(Activity page) {
        // Child 0 is the header whose height is the cover's, and the background's translationY
        // must equal it exactly.
        int cover = ((ListView) page.findViewById(R.id.list)).getChildAt(0).getLayoutParams().height;
        assertTrue(cover > 0);
        assertEquals(cover, page.findViewById(R.id.list_background).getTranslationY(), 0f);
    }

    /** The i-th track row as the list shows it (the list has two header rows above the tracks). */
    private static View trackRow(Activity page, int i) {
        ListView list = page.findViewById(R.id.list);
        // getView with a null convertView builds a new row from the adapter, so track rows that
        // are off screen can be read too.
        return list.getAdapter().getView(2 + i, null, list);
    }

    private static List<String> trackTitles(Activity page) {
        ListView list = page.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // The count minus the two header rows is the number of tracks.
        for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
            titles.add(((TextView) trackRow(page, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void tapTrack(Activity page, int i) {
        ListView list = page.findViewById(R.id.list);
        // Position and id are both 2 + i, so i = 0 taps adapter position 2.
        list.performItemClick(trackRow(page, i), 2 + i, 2 + i);
    }

    /** Opens the i-th track's dialog with its more button. */
    private static AlertDialog trackDialog(Activity page, int i) {
        trackRow(page, i).findViewById(R.id.moreButton).performClick();
        // The more button shows an AlertDialog, which is the latest one Robolectric recorded.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The text a share chooser carries. */
    private static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent that carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static int likeIcon(Activity page) {
        // Robolectric records the drawable resource the icon was created from, which is compared
        // with R.drawable ids.
        return shadowOf(((ImageView) page.findViewById(R.id.likeImage)).getDrawable()).getCreatedFromResId();
    }

    private static int rows(String table, String column, String id) {
        // A new DBHandler on the application reads the tables the app writes. table and column are
        // joined into the SQL, and only id is bound as an argument. try-with-resources closes the
        // cursor.
        try (Cursor c = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1).getReadableDatabase()
                .rawQuery("SELECT * FROM " + table + " WHERE " + column + " = ?", new String[]{id})) {
            return c.getCount();
        }
    }

    /** MainActivity.checkTab, the drawer row the next start shows, is a static; a new process has none. */
    @Before
    @After
    public void freshStart() {
        MainActivity.checkTab = "";
    }

    // ------------------------------------------------------------------------------ jobs

    @Test
    public void mixtapePageShowsItsHeaderAndTracksAndCountsTheView() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        String id = homeId(NEWEST_MIXTAPES, 0);
        // Read before the page opens, because opening it counts a view.
        int before = views(id);

        Activity page = openCard(app, R.id.newRealeaseLayout, 0);
        assertBackgroundBelowCover(page);

        JSONObject a = album(id);
        assertTrue(AppHost.texts(page).containsAll(Arrays.asList(a.getString("Title"), a.getString("Artists"),
                a.getJSONObject("DjUser").getString("DJName"), a.getString("KeyWords"), a.getString("TotalDownloads"))));
        String shownViews = ((TextView) page.findViewById(R.id.views)).getText().toString();
        // The page may show the count from before or after its own view is counted, so either
        // number passes, but the server must then reach before + 1.
        assertTrue(shownViews, shownViews.equals("" + before) || shownViews.equals("" + (before + 1)));
        assertEquals(serverIds("GetTracks?albumId=" + id, "TrackTitle"), trackTitles(page));
        assertTrue(AppHost.runUntil(() -> views(id) == before + 1, 10000));
    }

    /** Two albums opened one after the other: each page counts its own view, not the one opened before. */
    @Test
    public void albumPageShowsItsFieldsCountsItsOwnViewAndBuysOnTheAffiliateLink() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        String first = homeId(NEWEST_ALBUMS, 0);
        String second = homeId(NEWEST_ALBUMS, 1);
        int firstBefore = views(first);
        int secondBefore = views(second);

        // The first page is opened so that its view is counted too; the field checks then target
        // the second page.
        openCard(app, R.id.albumsLayout, 0);
        Activity page = openCard(app, R.id.albumsLayout, 1);
        assertBackgroundBelowCover(page);

        JSONObject a = album(second);
        assertTrue(AppHost.texts(page).containsAll(Arrays.asList(a.getString("Title"), a.getString("Artists"),
                a.getString("KeyWords"), a.getString("TotalVotes"))));
        assertEquals(serverIds("GetTracks?albumId=" + second, "TrackTitle"), trackTitles(page));
        // The result is not asserted, so the two exact assertions below are what fail if the
        // counts never arrive.
        AppHost.runUntil(() -> views(first) == firstBefore + 1 && views(second) == secondBefore + 1, 10000);
        assertEquals(firstBefore + 1, views(first));
        assertEquals(secondBefore + 1, views(second));

        AlertDialog dialog = trackDialog(page, 0);
        // Item 1 of an album track's dialog is Buy Album, and albumTrackPlaysAndBecomesAFavourite
        // shows that item 0 is Add to Favorites.
        assertEquals("Buy Album", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        Intent buy = started(page);
        assertEquals(WebViewActivity.class.getName(), className(buy));
        // The web view is opened on the album's AffiliateLink.
        assertEquals(a.getString("AffiliateLink"), buy.getStringExtra("url"));
    }

    @Test
    public void shareCarriesTheTitleAndTheDetailsLink() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        JSONObject mixtape = album(homeId(NEWEST_MIXTAPES, 0));
        JSONObject albumItem = album(homeId(NEWEST_ALBUMS, 0));

        Activity mixtapePage = openCard(app, R.id.newRealeaseLayout, 0);
        mixtapePage.findViewById(R.id.shareImage).performClick();
        String text = shared(started(mixtapePage));
        // The shared text holds the title in quotes and a details link with the item's RefId.
        assertTrue(text, text.contains("Checkout '" + mixtape.getString("Title") + "'"));
        assertTrue(text, text.contains("/Main/Details?refId=" + mixtape.getString("RefId")));

        Activity albumPage = openCard(app, R.id.albumsLayout, 0);
        albumPage.findViewById(R.id.shareImage).performClick();
        text = shared(started(albumPage));
        assertTrue(text, text.contains("Checkout '" + albumItem.getString("Title") + "'"));
        assertTrue(text, text.contains("/Main/Details?refId=" + albumItem.getString("RefId")));

        // The player started from the mixtape page shares that same mixtape.
        tapTrack(mixtapePage, 0);
        Activity player = AppHost.openStarted(mixtapePage);
        player.findViewById(R.id.shareLayout).performClick();
        text = shared(started(player));
        assertTrue(text, text.contains("Checkout '" + mixtape.getString("Title") + "'"));
        assertTrue(text, text.contains("/Main/Details?refId=" + mixtape.getString("RefId")));
    }

    @Test
    public void likeAsksToSignInThenStoresAndRemovesTheFavourite() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        // Both pages are opened while signed out.
        Activity[] pages = {openCard(app, R.id.newRealeaseLayout, 0), openCard(app, R.id.albumsLayout, 0)};
        String[] ids = {homeId(NEWEST_MIXTAPES, 0), homeId(NEWEST_ALBUMS, 0)};

        // While signed out, like sends each page to LoginActivity with intentCheck "likeButton".
        for (Activity page : pages) {
            page.findViewById(R.id.likeImage).performClick();
            Intent login = started(page);
            assertEquals(LoginActivity.class.getName(), className(login));
            assertEquals("likeButton", login.getStringExtra("intentCheck"));
        }

        String userId = AppHost.signedIn();
        for (int i = 0; i < pages.length; i++) {
            String id = ids[i];
            // One click adds the favourite to the server list, to favourite_albums and to the
            // icon, and the next click removes all three. Mixtapes and albums are both checked in
            // GetFavoriteMixtapesForUser.
            pages[i].findViewById(R.id.likeImage).performClick();
            assertTrue(AppHost.runUntil(() -> serverIds("GetFavoriteMixtapesForUser?userId=" + userId, "Id").contains(id), 10000));
            // Not asserted here; the assertion on the row count below fails if the row never
            // arrives.
            AppHost.runUntil(() -> rows("favourite_albums", "albumId", id) == 1, 5000);
            assertEquals(R.drawable.button_like_selected, likeIcon(pages[i]));
            assertEquals(1, rows("favourite_albums", "albumId", id));

            pages[i].findViewById(R.id.likeImage).performClick();
            assertTrue(AppHost.runUntil(() -> !serverIds("GetFavoriteMixtapesForUser?userId=" + userId, "Id").contains(id), 10000));
            AppHost.runUntil(() -> rows("favourite_albums", "albumId", id) == 0, 5000);
            assertEquals(R.drawable.button_like_unselected, likeIcon(pages[i]));
            assertEquals(0, rows("favourite_albums", "albumId", id));
        }
    }

    /** A favourite the server has from elsewhere ("already added") is taken into the icon and the table. */
    @Test
    public void likeOnAFavouriteMadeElsewhereMarksItHere() throws Exception {
        MainActivity app = AppHost.startApp();
        String userId = AppHost.signedIn();
        String id = homeId(NEWEST_MIXTAPES, 0);
        // The favourite is added on the server directly, so the page opens with the unselected
        // icon.
        AppHost.post("AddMixtapeAsFavorite", "{\"accessKey\":\"YOUR_ACCESS_KEY\",\"userId\":" + userId + ",\"albumId\":" + id + "}");
        Activity page = openCard(app, R.id.newRealeaseLayout, 0);
        assertEquals(R.drawable.button_like_unselected, likeIcon(page));

        page.findViewById(R.id.likeImage).performClick();
        assertTrue(AppHost.runUntil(() -> rows("favourite_albums", "albumId", id) == 1, 10000));
        assertEquals(R.drawable.button_like_selected, likeIcon(page));
        // The server still lists the id once, so the click on a favourite it already had did not
        // add a second entry.
        assertEquals(Arrays.asList(id), serverIds("GetFavoriteMixtapesForUser?userId=" + userId, "Id"));
    }

    /** Reopening a page moves it to the top of the list; a row opens its page again. */
    @Test
    public void recentListsTheOpenedPagesNewestFirstAndOpensThem() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        JSONObject mixtape = album(homeId(NEWEST_MIXTAPES, 0));
        JSONObject albumItem = album(homeId(NEWEST_ALBUMS, 0));
        // Mixtape, then album, then the mixtape again: recent must keep one row per page, newest
        // first.
        openCard(app, R.id.newRealeaseLayout, 0);
        openCard(app, R.id.albumsLayout, 0);
        openCard(app, R.id.newRealeaseLayout, 0);

        AppHost.click(app.getWindow().getDecorView(), "Recent Mixtapes");
        assertTrue(AppHost.runUntil(() -> app.findViewById(R.id.listView) != null
                && ((ListView) app.findViewById(R.id.listView)).getChildCount() == 2, 5000));
        ListView list = app.findViewById(R.id.listView);
        assertEquals(mixtape.getString("Title"), ((TextView) list.getChildAt(0).findViewById(R.id.titleView)).getText().toString());
        assertEquals(albumItem.getString("Title"), ((TextView) list.getChildAt(1).findViewById(R.id.titleView)).getText().toString());

        // Row 1 is the album, which opens AlbumDetailPageActivity with its id.
        list.getChildAt(1).findViewById(R.id.baseLayout).performClick();
        Intent open = started(app);
        assertEquals(AlbumDetailPageActivity.class.getName(), className(open));
        assertEquals(albumItem.getString("Id"), open.getStringExtra("albumId"));
    }

    @Test
    public void mixtapeTrackPlaysDownloadsAndBecomesAFavourite() throws Exception {
        MainActivity app = AppHost.startApp();
        String userId = AppHost.signedIn();
        Activity page = openCard(app, R.id.newRealeaseLayout, 0);
        List<String> trackIds = serverIds("GetTracks?albumId=" + homeId(NEWEST_MIXTAPES, 0), "Id");

        // A finger on the padding row under the cover starts no track
        ListView list = page.findViewById(R.id.list);
        // Child 1 is the padding header row under the cover.
        View padding = list.getChildAt(1);
        float x = padding.getWidth() / 2f, y = padding.getTop() + padding.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the row's centre go through the list's touch handling, which
        // performItemClick would skip.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper for a second lets any click posted by the touch run before the
        // check that nothing started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(started(page));

        // Tapping track 1 rather than 0 shows that the queue index follows the tapped track.
        tapTrack(page, 1);
        assertEquals(MusicPlayerActivity.class.getName(), className(started(page)));
        // The tapped track must be the current entry of MusicService's queue.
        assertEquals(trackIds.get(1), MusicService.songsQueue.get(MusicService.queueIndex).getString("Id"));

        AlertDialog dialog = trackDialog(page, 1);
        assertArrayEquals(new CharSequence[]{"Download All", "Download", "Add to Favorites"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        Intent download = started(page);
        assertEquals(DownloadsActivity.class.getName(), className(download));
        // Download passes the track's index "1" and the count "single" to DownloadsActivity.
        assertEquals("1", download.getStringExtra("index"));
        assertEquals("single", download.getStringExtra("count"));

        // A new dialog is opened for item 2, Add to Favorites.
        shadowOf(trackDialog(page, 1)).clickOnItem(2);
        assertTrue(AppHost.runUntil(() -> serverIds("GetFavoriteTracksForUser?userId=" + userId, "Id").contains(trackIds.get(1)), 10000));
        // The track must also be stored under track_id in fav_tracks.
        assertTrue(AppHost.runUntil(() -> rows("fav_tracks", "track_id", trackIds.get(1)) == 1, 5000));
    }

    @Test
    public void albumTrackPlaysAndBecomesAFavourite() throws Exception {
        MainActivity app = AppHost.startApp();
        String userId = AppHost.signedIn();
        Activity page = openCard(app, R.id.albumsLayout, 0);
        List<String> trackIds = serverIds("GetTracks?albumId=" + homeId(NEWEST_ALBUMS, 0), "Id");

        tapTrack(page, 2);
        assertEquals(MusicPlayerActivity.class.getName(), className(started(page)));
        assertEquals(trackIds.get(2), MusicService.songsQueue.get(MusicService.queueIndex).getString("Id"));

        AlertDialog dialog = trackDialog(page, 2);
        // In an album track's dialog, Add to Favorites is the first item.
        assertEquals("Add to Favorites", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        assertTrue(AppHost.runUntil(() -> serverIds("GetFavoriteTracksForUser?userId=" + userId, "Id").contains(trackIds.get(2)), 10000));
        assertTrue(AppHost.runUntil(() -> rows("fav_tracks", "track_id", trackIds.get(2)) == 1, 5000));
    }

    /** The pages opened from a playlist's "add tracks" search add a tapped track to that playlist. */
    @Test
    public void inPlaylistModeATappedTrackGoesIntoThePlaylist() throws Exception {
        AppHost.startApp();
        String userId = AppHost.signedIn();
        // The playlist's id is taken as the first entry of the user's playlists.
        AppHost.post("AddUserPlaylist", "{\"accessKey\":\"YOUR_ACCESS_KEY\",\"userId\":" + userId + ",\"playlistTitle\":\"Road\"}");
        String playlistId = serverIds("GetPlaylistsForUser?userId=" + userId, "Id").get(0);
        // PlayListSongsActivity is set up for this playlist before the detail pages are opened
        // with addPlaylist.
        Robolectric.buildActivity(PlayListSongsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayListSongsActivity.class)
                .putExtra("playlistName", "Road").putExtra("Id", playlistId)).setup();

        String[] albumIds = {homeId(NEWEST_MIXTAPES, 0), homeId(NEWEST_ALBUMS, 0)};
        Class<?>[] pages = {MixtapesDetailPageActivity.class, AlbumDetailPageActivity.class};
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < pages.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), pages[i])
                    .putExtra("albumId", albumIds[i]).putExtra("addPlaylist", true);
            Activity page = loaded(AppHost.open(pages[i].asSubclass(Activity.class), intent));
            tapTrack(page, 0);
            expected.add(serverIds("GetTracks?albumId=" + albumIds[i], "Id").get(0));
            // expected grows by one track per page, so the server must hold the tapped tracks in
            // the order they were tapped, the mixtape's first.
            assertTrue(AppHost.runUntil(() -> playlistTrackIds(playlistId).equals(expected), 10000));
        }
    }

    /**
     * Each playlist entry nests its track under Track, whose Id is collected.
     */
    private static List<String> playlistTrackIds(String playlistId) {
        try {
            JSONArray entries = server("GetPlaylistTracks?userPlaylistId=" + playlistId);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                ids.add(entries.getJSONObject(i).getJSONObject("Track").getString("Id"));
            }
            return ids;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
