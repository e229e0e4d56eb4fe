/*
 * Drives search from the drawer's field into UpdatedSearchActivity and checks each tab's results
 * against the server's own answer to the same query. Typing goes into the SearchView one character
 * at a time and waits for the loading dialog to close; scrollThrough then walks the RecyclerView
 * position by position so later pages load, collecting the texts of one view id. Those lists are
 * compared in order with the titles BrowseTest.serverTitles reads for the matching server method.
 * Other tests follow a result into the detail, album, music or video screen it opens.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.fragments.UpdatedSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer's search field and the tabs of UpdatedSearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /** A track result marks MusicService playing; Robolectric never runs the service it asks for, so nothing plays on. */
    @After
    public void nothingPlaysOn() {
        // IS_PLAYING is static, so leaving it set would carry into later tests.
        MusicService.IS_PLAYING = false;
    }

    /** Starts the app and taps the drawer's search field; returns the search screen. */
    private static View openSearch(MainActivity app) {
        assertTrue(AppHost.runUntilLoaded(app));
        // Focusing the drawer's field is what brings up the search screen, which searchScreen then
        // waits for.
        app.findViewById(R.id.searchViewEditText).requestFocus();
        return searchScreen(app);
    }

    private static View searchScreen(MainActivity app) {
        // Waits up to 5 s for the container to hold an UpdatedSearchActivity, then returns that
        // fragment's view.
        assertTrue(AppHost.runUntil(() -> app.getSupportFragmentManager().findFragmentById(R.id.containerView)
                instanceof UpdatedSearchActivity, 5000));
        return app.getSupportFragmentManager().findFragmentById(R.id.containerView).getView();
    }

    /** Types the text key by key; the "Loading" dialog a search shows holds the keyboard until it closes. */
    private static void type(View search, String text) {
        SearchView field = search.findViewById(R.id.searchView);
        for (int i = 1; i <= text.length(); i++) {
            // Each prefix is set without submitting: typing Nova sets N, No, Nov and Nova in turn,
            // each step waiting up to 10 s until no dialog shows.
            field.setQuery(text.substring(0, i), false);
            assertTrue(AppHost.runUntil(SearchTest::noDialogShows, 10000));
        }
    }

    private static boolean noDialogShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; none at all counts as closed.
        return dialog == null || !dialog.isShowing();
    }

    /** Scrolls the list to its end as a user does, pages loading on the way; returns the texts of the views with that id. */
    private static List<String> scrollThrough(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int row = 0; ; row++) {
            // A final copy of the row for the lambda.
            int position = row;
            // Scrolls and waits up to 10 s until the row is bound with texts or the position
            // passes the item count, which may grow meanwhile as pages load; if the wait runs out,
            // the row adds whatever texts it has.
            AppHost.runUntil(() -> {
                list.scrollToPosition(position);
                return position >= list.getAdapter().getItemCount() || !texts(list, position, id).isEmpty();
            }, 10000);
            // The end is found only after the wait, so a page still loading is counted before the
            // position is judged past the last item.
            if (position >= list.getAdapter().getItemCount()) {
                return texts;
            }
            texts.addAll(texts(list, position, id));
        }
    }

    private static List<String> texts(RecyclerView list, int position, int id) {
        // No bound holder at the position gives an empty list.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        List<String> texts = new ArrayList<>();
        if (holder != null) {
            collect(holder.itemView, id, texts);
        }
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Depth first in child order, so texts come out in layout order within the row.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** The server's whole answer to a search, in its order. */
    private static List<String> server(String method, String query, String field) throws Exception {
        // Adds range=4 and asks for one page of up to 100 items, so only the first 100 matches are
        // compared.
        return BrowseTest.serverTitles(method, query + "&range=4&itemsPerPage=100&currentPage=1", field);
    }

    @Test
    public void mixtapeTabShowsTheMixtapesMatchingTitleArtistsOrKeywords() throws Exception {
        View search = openSearch(AppHost.startApp());
        type(search, "music");
        assertEquals(server("GetPagedAlbums", "trackSort=6&searchOptionType=1&searchString=music", "Title"),
                scrollThrough(search.findViewById(R.id.recycler_view), R.id.title));
        // Scrolling past the last page leaves this toast as the latest.
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void djTabShowsTheMixtapesOfMatchingDjs() throws Exception {
        View search = openSearch(AppHost.startApp());
        AppHost.click(search, "Dj");
        type(search, "Nova");
        // A non-empty expectation keeps the test from passing on two empty lists.
        List<String> expected = server("GetPagedAlbums", "trackSort=6&searchOptionType=2&searchString=Nova", "Title");
        assertFalse(expected.isEmpty());
        assertEquals(expected, scrollThrough(search.findViewById(R.id.recycler_view), R.id.title));
    }

    @Test
    public void albumTabShowsMatchingAlbums() throws Exception {
        View search = openSearch(AppHost.startApp());
        AppHost.click(search, "Album");
        type(search, "Sable");
        List<String> expected = server("GetPagedItunesAlbums", "trackSort=6&searchOptionType=1&searchString=Sable", "Title");
        assertFalse(expected.isEmpty());
        assertEquals(expected, scrollThrough(search.findViewById(R.id.recycler_view), R.id.title));
    }

    @Test
    public void trackTabPagesThroughAllMatchingTracks() throws Exception {
        View search = openSearch(AppHost.startApp());
        AppHost.click(search, "Track");
        type(search, "Golden");
        List<String> expected = server("GetPagedSingles", "trackSort=6&searchString=Golden", "TrackTitle");
        // Requires more than ten results so the walk has several rows to load through.
        assertTrue(expected.size() > 10);
        assertEquals(expected, scrollThrough(search.findViewById(R.id.recycler_view_tracks), R.id.trackView));
        assertEquals("No More Data Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTabTappedWhileTheSearchIsOnItsWayShowsOnlyItsOwnResults() throws Exception {
        View search = openSearch(AppHost.startApp());
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("Golden", false);
        search.findViewById(R.id.trackTextView).performClick();
        assertTrue(AppHost.runUntil(SearchTest::noDialogShows, 10000));
        assertEquals(server("GetPagedSingles", "trackSort=6&searchString=Golden", "TrackTitle"),
                scrollThrough(search.findViewById(R.id.recycler_view_tracks), R.id.trackView));
    }

    @Test
    public void videoTabShowsMatchingVideos() throws Exception {
        View search = openSearch(AppHost.startApp());
        AppHost.click(search, "Video");
        type(search, "Official");
        List<String> expected = server("GetPagedVideos", "trackSort=1&searchOptionType=1&searchString=Official", "Title");
        assertFalse(expected.isEmpty());
        assertEquals(expected, scrollThrough(search.findViewById(R.id.recycler_view_videos), R.id.title));
    }

    @Test
    public void shortQueriesAskNothingAndUnmatchedOnesShowAnEmptyList() throws Exception {
        View search = openSearch(AppHost.startApp());
        RecyclerView list = search.findViewById(R.id.recycler_view);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Nov and its shorter prefixes show no new dialog; the longer prefixes of Novaxyz show at
        // least one, and the list then holds no items.
        type(search, "Nov");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        type(search, "Novaxyz");
        assertTrue(ShadowDialog.getShownDialogs().size() > dialogs);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFieldOfADrawerScreenOpensTheSearchScreen() throws Exception {
        AppHost.server();
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.runUntilLoaded(start.get()));
        AppHost.click(start.get().getWindow().getDecorView(), "New Releases");
        Activity releases = AppHost.openStarted(start.get());
        // The New Releases screen is a DrawerClass with its own search field, and focusing it
        // starts MainActivity.
        assertTrue(releases instanceof DrawerClass);
        releases.findViewById(R.id.searchViewEditText).requestFocus();
        MainActivity app = (MainActivity) AppHost.openStarted(releases);
        // FLAG_ACTIVITY_CLEAR_TOP: the system destroys the MainActivity below
        start.destroy();
        // Bass & Brass must be among the texts after searching music.
        type(searchScreen(app), "music");
        assertTrue(AppHost.texts(app).contains("Bass & Brass"));
    }

    @Test
    public void mixtapeResultOpensItsDetailPage() throws Exception {
        MainActivity app = AppHost.startApp();
        View search = openSearch(app);
        type(search, "Velvet");
        // Tapping the result starts MixtapesDetailPageActivity, which must show the title within
        // 30 s.
        AppHost.click(search, "Velvet Hours");
        Activity page = AppHost.openStarted(app);
        assertTrue(page instanceof MixtapesDetailPageActivity);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(page).contains("Velvet Hours"), 30000));
    }

    @Test
    public void albumResultOpensItsAlbumPage() throws Exception {
        MainActivity app = AppHost.startApp();
        View search = openSearch(app);
        AppHost.click(search, "Album");
        type(search, "Saltwater");
        AppHost.click(search.findViewById(R.id.recycler_view), "Saltwater");
        Activity page = AppHost.openStarted(app);
        assertTrue(page instanceof AlbumDetailPageActivity);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(page).contains("Saltwater"), 30000));
    }

    @Test
    public void trackResultPlaysWithTheResultsAsItsQueue() throws Exception {
        MainActivity app = AppHost.startApp();
        View search = openSearch(app);
        AppHost.click(search, "Track");
        type(search, "Golden Tides");
        RecyclerView list = search.findViewById(R.id.recycler_view_tracks);
        List<String> results = scrollThrough(list, R.id.trackView);
        // Golden%20Tides is the query with its space encoded for the URL.
        assertEquals(server("GetPagedSingles", "trackSort=6&searchString=Golden%20Tides", "TrackTitle"), results);
        // Tapping Big Orrin's row starts the player showing the track and Saltwater; its queue
        // panel must then list exactly the search results in order.
        AppHost.click(list, "Big Orrin");
        Activity player = AppHost.openStarted(app);
        assertTrue(player instanceof MusicPlayerActivity);
        assertTrue(AppHost.texts(player).containsAll(Arrays.asList("Golden Tides", "Saltwater")));
        player.findViewById(R.id.playingTrackView).performClick();
        assertEquals(results, AppHost.texts(player.findViewById(R.id.trackListing)));
    }

    @Test
    public void videoResultOpensTheVideoPlayerWithTheResultsAsRelated() throws Exception {
        MainActivity app = AppHost.startApp();
        View search = openSearch(app);
        AppHost.click(search, "Video");
        type(search, "Official");
        List<String> results = scrollThrough(search.findViewById(R.id.recycler_view_videos), R.id.title);
        AppHost.click(search.findViewById(R.id.recycler_view_videos), "Tidal (Official Video)");
        Activity player = AppHost.openStarted(app);
        assertTrue(player instanceof VideoPlayerActivity);
        assertTrue(AppHost.texts(player).contains("Tidal (Official Video)"));
        List<String> related = new ArrayList<>(AppHost.texts(player.findViewById(R.id.relatedVideosInnerLayout)));
        // Texts starting with By are dropped so only the related videos' titles are compared with
        // the results.
        related.removeIf(text -> text.startsWith("By "));
        assertEquals(results, related);
    }
}
