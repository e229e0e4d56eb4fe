/*
 * Robolectric tests that play a video from the home Videos row and favourite it. Each check
 * compares the app against three things: JSON fetched through BrowseTest.serverItems, the local
 * fav_videos_table, and Robolectric shadows of the video view and media player. openFirstHomeVideo
 * clicks the row entry titled like the server's first video. The test then takes the started
 * VideoPlayerActivity and searches its BottomFragment for details, related rows and the like
 * button. For the music test, playMusic starts MusicService by hand from the intent the player
 * activity requested, after registering the track with ShadowMediaPlayer so it can play.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.pedrovgs.DraggablePanel;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.fragments.BottomFragment;
import com.ixlalia.mixtapes.fragments.TopFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Watch a video in the player and favourite it. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    private static JSONObject serverVideo(String id) throws Exception {
        // Uses the home row's sort and range but fetches up to 100 items, then scans by Id; a
        // video outside those 100 raises an AssertionError.
        JSONArray all = BrowseTest.serverItems("GetPagedVideos", "sort=1&range=4&itemsPerPage=100");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no video " + id);
    }

    /**
     * Returns the user's favourite ids in the order the server lists them, so callers can compare
     * whole lists.
     */
    private static List<String> serverFavouriteVideos(String userId) throws Exception {
        JSONArray items = BrowseTest.serverItems("GetFavoriteVideosForUser", "userId=" + userId);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getString("Id"));
        }
        return ids;
    }

    private static List<String> storedFavouriteVideos() {
        List<String> ids = new ArrayList<>();
        // Opens a fresh DBHandler on each call, so every poll from runUntil sees the current rows.
        // Try-with-resources closes the cursor even if reading fails.
        try (Cursor c = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1).getReadableDatabase()
                .rawQuery("SELECT fav_videos_id FROM fav_videos_table", null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /** Taps the first video of the home Videos row and opens the player; returns the video's JSON. */
    private static JSONObject openFirstHomeVideo(MainActivity app) throws Exception {
        assertTrue(AppHost.runUntilLoaded(app));
        // Page 1 of 10 with the home row's sort and range. The test relies on index 0 being the
        // video the row shows first, found by its title text.
        JSONObject video = BrowseTest.serverItems("GetPagedVideos", "sort=1&range=4&itemsPerPage=10&currentPage=1").getJSONObject(0);
        AppHost.click(app.findViewById(R.id.videosLayout), video.getString("Title"));
        return video;
    }

    private static View bottomView(Activity player) {
        // Searches the player's fragments on each call and returns the BottomFragment's view,
        // which holds the details, related list and like button.
        for (Fragment f : ((VideoPlayerActivity) player).getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no bottom fragment");
    }

    /** Plays the first home trending single in the player and its service, as the device would. */
    private static void playMusic(MainActivity app) throws Exception {
        // Same query as the home trending singles row; the first single is clicked by its
        // TrackTitle.
        JSONObject single = BrowseTest.serverItems("GetPagedSingles", "trackSort=4&range=1&itemsPerPage=20&singleType=3&currentPage=1").getJSONObject(0);
        AppHost.click(app.findViewById(R.id.trendingSingleLayout), single.getString("TrackTitle"));
        assertTrue(AppHost.openStarted(app) instanceof MusicPlayerActivity);
        // Robolectric only records started services, so the recorded intent is taken and the
        // service is built and started with it below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // ShadowMediaPlayer needs media info for the exact data source the service sets: here the
        // URL with spaces as %20, a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(single.getString("TrackURL").replace(" ", "%20")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1);
        // The music must really be playing (within 10000 ms) so the video test can show that
        // opening a video pauses it.
        assertTrue(AppHost.runUntil(() -> MusicService.mPlayer.isPlaying(), 10000));
    }

    @Test
    public void watchAVideoPausesMusicShowsDetailsAndPlaysARelatedOne() throws Exception {
        MainActivity app = AppHost.startApp();
        assertTrue(AppHost.runUntilLoaded(app));
        playMusic(app);
        JSONObject video = openFirstHomeVideo(app);
        Activity player = AppHost.openStarted(app);
        assertTrue(player instanceof VideoPlayerActivity);
        // Both the player and the static IS_PLAYING flag must show the pause.
        assertFalse(MusicService.mPlayer.isPlaying());
        assertFalse(MusicService.IS_PLAYING);

        ShadowVideoView top = shadowOf(TopFragment.videoView);
        assertEquals(video.getString("FilePath"), top.getVideoURIString());
        // START means start() was called on the video view after the URI was set.
        assertEquals(ShadowVideoView.START, top.getCurrentVideoState());
        List<String> shown = AppHost.texts(bottomView(player));
        assertTrue(shown.contains(video.getString("Title")));
        // The line starting "By <Artist> - " has more text after it, so only the prefix is
        // checked.
        String by = "By " + video.getString("Artist") + " - ";
        assertTrue(shown.stream().anyMatch(t -> t.startsWith(by)));
        assertTrue(shown.contains(video.getString("TotalViews") + " Views"));
        assertTrue(shown.contains(video.getString("Description")));

        // Related videos come from a search by artist (searchOptionType=3) with spaces encoded.
        // More than one is needed so a video other than the playing one exists.
        JSONArray related = BrowseTest.serverItems("GetPagedVideos", "sort=1&range=4&itemsPerPage=10&currentPage=1&searchOptionType=3&searchString="
                + video.getString("Artist").replace(" ", "%20"));
        assertTrue(related.length() > 1);
        AppHost.click(bottomView(player), "Related");
        ViewGroup relatedRows = bottomView(player).findViewById(R.id.relatedVideosInnerLayout);
        // Rows arrive asynchronously. Once the count matches the server's, each row's first text
        // must equal that position's title, so the order matches too.
        assertTrue(AppHost.runUntil(() -> relatedRows.getChildCount() == related.length(), 30000));
        for (int i = 0; i < related.length(); i++) {
            assertEquals(related.getJSONObject(i).getString("Title"), AppHost.texts(relatedRows.getChildAt(i)).get(0));
        }

        // Takes the first related video unless it is the one playing: if related[0] has the
        // playing Id, index 1 is used.
        JSONObject other = related.getJSONObject(related.getJSONObject(0).getString("Id").equals(video.getString("Id")) ? 1 : 0);
        // The view count is read before the click. The poll then waits for exactly one more view,
        // showing that playing a related video reports a single view to the server.
        int views = serverVideo(other.getString("Id")).getInt("TotalViews");
        AppHost.click(relatedRows, other.getString("Title"));
        assertEquals(other.getString("FilePath"), shadowOf(TopFragment.videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(TopFragment.videoView).getCurrentVideoState());
        assertTrue(AppHost.texts(bottomView(player)).contains(other.getString("Description")));
        assertTrue(AppHost.runUntil(() -> {
            try {
                return serverVideo(other.getString("Id")).getInt("TotalViews") == views + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 30000));

        DraggablePanel panel = player.findViewById(R.id.draggable_panel);
        // The first back press only minimizes the draggable panel; the second finishes the
        // activity.
        player.onBackPressed();
        assertFalse(panel.isMaximized());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void favouriteAVideoSignedInStoresAndRemovesIt() throws Exception {
        String userId = AppHost.signedIn();
        MainActivity app = AppHost.startApp();
        JSONObject video = openFirstHomeVideo(app);
        Activity player = AppHost.openStarted(app);
        String id = video.getString("Id");

        // One tap stores the favourite locally and on the server. The exact list [id] also needs
        // the user to have no other favourites.
        bottomView(player).findViewById(R.id.likeImage).performClick();
        assertTrue(AppHost.runUntil(() -> storedFavouriteVideos().contains(id), 30000));
        assertEquals(List.of(id), serverFavouriteVideos(userId));

        // A second tap on the same image removes it from both places.
        bottomView(player).findViewById(R.id.likeImage).performClick();
        assertTrue(AppHost.runUntil(() -> !storedFavouriteVideos().contains(id), 30000));
        assertEquals(List.of(), serverFavouriteVideos(userId));
    }

    @Test
    public void favouriteAVideoSignedOutOpensLogin() throws Exception {
        MainActivity app = AppHost.startApp();
        openFirstHomeVideo(app);
        Activity player = AppHost.openStarted(app);
        bottomView(player).findViewById(R.id.likeImage).performClick();
        // Signed out, the tap starts LoginActivity with intentCheck "likeButton" instead of
        // storing anything.
        Intent login = shadowOf(player).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("likeButton", login.getStringExtra("intentCheck"));
    }
}
