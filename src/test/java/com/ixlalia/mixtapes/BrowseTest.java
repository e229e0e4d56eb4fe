/*
 * Robolectric tests that open the app's list screens as a user would and check what they show
 * against the same server the app calls. Each test starts the app through AppHost, taps a
 * home-screen layout, and turns the started intent into an activity with AppHost.openStarted. The
 * expected rows come from the server in one page of 100 items, and scrollToEnd collects the shown
 * rows page by page until the no-more-data toast appears. Taps on a row are checked through the
 * intent they start, and for players through the static queue and index in MusicService.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.ixlalia.mixtapes.Services.MusicService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Browse mixtapes, albums, videos, singles and radio from the home screen and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The toast text that scrollToEnd takes as the sign that the list has no further pages.
     */
    private static final String NO_MORE = "No More Data Available";

    /** The server's items for a list call: ResponseObject[0].Items for a paged one, else ResponseObject. */
    static JSONArray serverItems(String method, String query) throws Exception {
        JSONArray reply = AppHost.get(method, query).getJSONArray("ResponseObject");
        // Example: a paged reply {ResponseObject:[{Items:[a,b]}]} yields [a,b], while a flat reply
        // such as the radio genres [g1,g2] is returned as is; an empty ResponseObject is also
        // returned as is because there is no first element to test.
        return reply.length() > 0 && reply.getJSONObject(0).has("Items")
                ? reply.getJSONObject(0).getJSONArray("Items") : reply;
    }

    /**
     * Reads one string field from every item in server order; getString throws on an item without
     * the field, which fails the calling test.
     */
    static List<String> serverTitles(String method, String query, String field) throws Exception {
        JSONArray items = serverItems(method, query);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            titles.add(items.getJSONObject(i).getString(field));
        }
        return titles;
    }

    /** Clicks the view and opens the activity it starts. */
    private static Activity open(Activity from, View clickable) {
        // performClick runs the listener at once; openStarted returns null when nothing was
        // started, so callers' instanceof checks fail rather than throw.
        clickable.performClick();
        return AppHost.openStarted(from);
    }

    /**
     * Scrolls the screen's list down row by row as a user does, through every page, until the screen
     * says there is no more data; returns the texts with the given id in the order shown.
     */
    private static List<String> scrollToEnd(Activity screen, int textId) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Toasts are counted before scrolling so that only a toast shown during this scroll can
        // end it, not one left by an earlier screen.
        int toasts = ShadowToast.shownToastCount();
        List<String> texts = new ArrayList<>();
        for (int pos = 0; ; pos++) {
            // A fixed copy of pos for the lambdas below.
            int at = pos;
            // Waits until row at exists with view type 0, or, once at is past the adapter's count,
            // until a newer toast says NO_MORE; if the list grows while waiting the first branch
            // is checked again on the next pass.
            assertTrue("row " + at, AppHost.runUntil(() -> at < list.getAdapter().getItemCount()
                    ? list.getAdapter().getItemViewType(at) == 0
                    : ShadowToast.shownToastCount() > toasts && NO_MORE.equals(ShadowToast.getTextOfLatestToast()), 30000));
            // Past the end here means the NO_MORE toast arrived, so texts holds the whole list.
            // Example: with 12 items, positions 0 to 11 each add a title and position 12 returns.
            if (at >= list.getAdapter().getItemCount()) {
                return texts;
            }
            // scrollToPosition only requests a layout; the row's view exists only after the looper
            // runs, hence the wait on findViewByPosition.
            list.scrollToPosition(at);
            assertTrue(AppHost.runUntil(() -> list.getLayoutManager().findViewByPosition(at) != null, 5000));
            collect(list.getLayoutManager().findViewByPosition(at), textId, texts);
        }
    }

    private static void collect(View view, int id, List<String> texts) {
        // Unlike AppHost.collect, visibility and empty text are not checked, so a hidden or empty
        // view with the id still adds an entry.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** The end of a pull-down gesture: the refresh listener the screen set on its SwipeRefreshLayout. */
    private static void pullToRefresh(Activity screen) throws Exception {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // The listener is read from SwipeRefreshLayout's private field by reflection; a library
        // without a field of that name throws NoSuchFieldException here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, as the gesture does, so the test can later check that the
        // screen turned it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String trackTitle(JSONObject track) throws Exception {
        return track.getString("TrackTitle");
    }

    @Test
    public void newestMixtapesPageOnScrollRefreshAndOpenADetailPage() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity screen = open(app, app.findViewById(R.id.newReleaseAlbumLayout));
        assertTrue(screen instanceof NewestMixtapesActivity);
        List<String> all = serverTitles("GetPagedAlbums", "sort=1&range=4&itemsPerPage=100", "Title");
        // More than ten titles, so the scroll has to load further pages rather than end on the
        // first.
        assertTrue(all.size() > 10);
        assertEquals(all, scrollToEnd(screen, R.id.title));

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.scrollToPosition(0);
        pullToRefresh(screen);
        // After a refresh the adapter is expected to hold exactly 5 items again; runUntil waits
        // for the reply.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 5, 30000));
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        JSONObject first = serverItems("GetPagedAlbums", "sort=1&range=4&itemsPerPage=10").getJSONObject(0);
        AppHost.runUntil(() -> list.getLayoutManager().findViewByPosition(0) != null, 5000);
        AppHost.click(list.getLayoutManager().findViewByPosition(0), first.getString("Title"));
        // peek leaves the intent queued so openStarted below can still open it.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        assertEquals(MixtapesDetailPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first.getString("Id"), started.getStringExtra("albumId"));
        Activity detail = AppHost.openStarted(screen);
        String title = first.getString("Title");
        // The detail page fills in after its own request, so the title is waited for.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(detail).contains(title), 30000));
    }

    @Test
    public void popularMixtapesAskEachRangeOfItsTab() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity screen = open(app, app.findViewById(R.id.popularHeadingLayout));
        assertTrue(screen instanceof PopularMixtapesActivity);
        // Each row pairs a tab's label with the range the server is asked for; All is the screen's
        // default tab, so it is not clicked.
        String[][] tabs = {{"All", "4"}, {"Month", "3"}, {"Week", "2"}, {"Today", "1"}};
        for (String[] tab : tabs) {
            if (!tab[0].equals("All")) {
                AppHost.click(screen.getWindow().getDecorView(), tab[0]);
            }
            assertEquals(tab[0], serverTitles("GetPagedAlbums", "sort=4&range=" + tab[1] + "&itemsPerPage=100", "Title"),
                    scrollToEnd(screen, R.id.title));
        }
        // Week tapped, then Month before Week's page came back: only Month's rows are shown
        screen.findViewById(R.id.weekTextView).performClick();
        // Month is tapped before Week's page is answered; the rows must be Month's alone, with
        // none from the Week reply.
        screen.findViewById(R.id.monthTextView).performClick();
        assertEquals(serverTitles("GetPagedAlbums", "sort=4&range=3&itemsPerPage=100", "Title"), scrollToEnd(screen, R.id.title));
    }

    @Test
    public void albumsNewestAndPopularTabsOpenAnAlbum() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity screen = open(app, app.findViewById(R.id.albumLayout));
        assertTrue(screen instanceof NewestAlbumsActivity);
        // Each row holds the tab label, sort and range; Newest is shown on open, so it is not
        // clicked.
        String[][] tabs = {{"Newest", "1", "4"}, {"All", "4", "4"}, {"Month", "4", "3"}, {"Week", "4", "2"}};
        for (String[] tab : tabs) {
            if (!tab[0].equals("Newest")) {
                AppHost.click(screen.getWindow().getDecorView(), tab[0]);
            }
            assertEquals(tab[0], serverTitles("GetPagedItunesAlbums", "sort=" + tab[1] + "&range=" + tab[2]
                    + "&itemsPerPage=100", "Title"), scrollToEnd(screen, R.id.title));
        }
        // Week is the last tab selected above, so its first item is the one expected at row 0.
        JSONObject top = serverItems("GetPagedItunesAlbums", "sort=4&range=2&itemsPerPage=100").getJSONObject(0);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.scrollToPosition(0);
        AppHost.runUntil(() -> list.getLayoutManager().findViewByPosition(0) != null, 5000);
        AppHost.click(list.getLayoutManager().findViewByPosition(0), top.getString("Title"));
        // get consumes the intent; the detail page is checked by its class and extra without being
        // opened.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumDetailPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(top.getString("Id"), started.getStringExtra("albumId"));
        // The heading is a second way into the same screen.
        assertTrue(open(app, app.findViewById(R.id.albumsHeadingLayout)) instanceof NewestAlbumsActivity);
    }

    @Test
    public void videosFromDrawerAndHomeOpenThePlayer() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity screen = open(app, app.findViewById(R.id.videoLayout));
        assertTrue(screen instanceof VideosActivity);
        assertEquals(serverTitles("GetPagedVideos", "sort=1&range=4&itemsPerPage=100", "Title"),
                scrollToEnd(screen, R.id.title));

        JSONObject first = serverItems("GetPagedVideos", "sort=1&range=4&itemsPerPage=10").getJSONObject(0);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.scrollToPosition(0);
        AppHost.runUntil(() -> list.getLayoutManager().findViewByPosition(0) != null, 5000);
        AppHost.click(list.getLayoutManager().findViewByPosition(0), first.getString("Title"));
        Activity player = AppHost.openStarted(screen);
        assertTrue(player instanceof VideoPlayerActivity);
        // The player receives the item's FilePath as its videoUrl extra.
        assertEquals(first.getString("FilePath"), player.getIntent().getStringExtra("videoUrl"));
        assertTrue(AppHost.texts(player).contains(first.getString("Description")));
        assertTrue(open(app, app.findViewById(R.id.videosHedingLayout)) instanceof VideosActivity);
    }

    @Test
    public void trendingSinglesPlayTheTappedOne() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity screen = open(app, app.findViewById(R.id.trendingSinglesHeading));
        assertTrue(screen instanceof TrendingSinglesActivity);
        // Singles show their TrackTitle in the trackView text, so the titles are built from that
        // field.
        JSONArray singles = serverItems("GetPagedSingles", "trackSort=4&range=1&singleType=3&itemsPerPage=100");
        assertTrue(singles.length() > 1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < singles.length(); i++) {
            titles.add(trackTitle(singles.getJSONObject(i)));
        }
        assertEquals(titles, scrollToEnd(screen, R.id.trackView));

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Row 1 is tapped, not row 0, so that queueIndex 1 below shows the tapped position was
        // passed on.
        list.scrollToPosition(1);
        AppHost.runUntil(() -> list.getLayoutManager().findViewByPosition(1) != null, 5000);
        AppHost.click(list.getLayoutManager().findViewByPosition(1), titles.get(1));
        Activity player = AppHost.openStarted(screen);
        assertTrue(player instanceof MusicPlayerActivity);
        List<String> queued = new ArrayList<>();
        for (JSONObject track : MusicService.songsQueue) {
            queued.add(trackTitle(track));
        }
        // The whole list is queued in server order, not only the tapped track.
        assertEquals(titles, queued);
        assertEquals(1, MusicService.queueIndex);
        assertTrue(AppHost.texts(player).contains(titles.get(1)));
        // Playback goes through a started MusicService.
        assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void radioGenreQueuesItsTracksAndPlaysTheFirst() throws Exception {
        MainActivity app = AppHost.startApp();
        // The radio genres are among the home screen's loaded rows, so the screen must finish
        // loading before one can be clicked.
        assertTrue(AppHost.runUntilLoaded(app));
        // Genre 1 is used, so a tap that always took the first genre would not pass.
        JSONObject genre = serverItems("GetRadioList", "").getJSONObject(1);
        JSONArray tracks = serverItems("GetTrendingRadio", "genre=" + genre.getString("GenreTypeCode"));
        assertTrue(tracks.length() > 1);
        AppHost.click(app.findViewById(R.id.radioGenreLayout), genre.getString("Title"));
        // The player opens only after the genre's tracks come back, so the started intent is
        // waited for.
        assertTrue(AppHost.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30000));
        Activity player = AppHost.openStarted(app);
        assertTrue(player instanceof MusicPlayerActivity);
        // Every track of the genre is queued in server order, and play starts from index 0.
        assertEquals(tracks.length(), MusicService.songsQueue.size());
        assertEquals(0, MusicService.queueIndex);
        for (int i = 0; i < tracks.length(); i++) {
            assertEquals(tracks.getJSONObject(i).getString("Id"), MusicService.songsQueue.get(i).getString("Id"));
        }
        assertTrue(AppHost.texts(player).contains(trackTitle(tracks.getJSONObject(0))));
    }

    @Test
    public void unpaidListScreensAskForAdsAndStillShowEveryRow() throws Exception {
        MainActivity app = AppHost.startApp();
        // Each row holds the layout to tap, the ad unit id the screen's MaxRecyclerAdapter is
        // expected to log, and the server call that lists the screen's rows.
        Object[][] screens = {
                {R.id.newReleaseAlbumLayout, "89f7c4d1af185676", "GetPagedAlbums", "sort=1&range=4"},
                {R.id.popularHeadingLayout, "YOUR_AD_UNIT_ID", "GetPagedAlbums", "sort=4&range=4"},
                {R.id.albumsHeadingLayout, "89f7c4d1af185676", "GetPagedItunesAlbums", "sort=1&range=4"}};
        for (Object[] s : screens) {
            // Cleared per screen, so the matched log line comes from the screen just opened.
            ShadowLog.clear();
            Activity screen = open(app, app.findViewById((Integer) s[0]));
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            assertTrue(list.getAdapter() instanceof MaxRecyclerAdapter);
            // The adapter logs that no ads were loaded for the unit with a spacing of 8 rows; the
            // next check then requires every server row to be shown, so none is lost to ad
            // positions.
            assertTrue(ShadowLog.getLogsForTag("MaxRecyclerAdapter").stream()
                    .anyMatch(l -> l.msg.equals("no ads for " + s[1] + " (every 8 rows)")));
            assertEquals(serverTitles((String) s[2], s[3] + "&itemsPerPage=100", "Title"), scrollToEnd(screen, R.id.title));
            // The banner view stays hidden when no ad is shown.
            assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        }
    }

    @Test
    public void paidMixtapeListsHaveNoListAds() throws Exception {
        MainActivity app = AppHost.startApp();
        // Written before either screen opens, so both screens find EXPIRE false when they build
        // their lists.
        RuntimeEnvironment.getApplication().getSharedPreferences("Subscriptions", 0).edit().putBoolean("EXPIRE", false).commit();
        ShadowLog.clear();
        Activity newest = open(app, app.findViewById(R.id.newReleaseAlbumLayout));
        Activity popular = open(app, app.findViewById(R.id.popularHeadingLayout));
        assertFalse(((RecyclerView) newest.findViewById(R.id.recycler_view)).getAdapter() instanceof MaxRecyclerAdapter);
        assertFalse(((RecyclerView) popular.findViewById(R.id.recycler_view)).getAdapter() instanceof MaxRecyclerAdapter);
        // Neither screen created a MaxRecyclerAdapter, since no line was logged under its tag.
        assertTrue(ShadowLog.getLogsForTag("MaxRecyclerAdapter").isEmpty());
    }
}
