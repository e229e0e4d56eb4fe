/*
 * Starts the app, waits for its home screen to finish loading, then checks that each of four
 * dashboard rows lists the same titles, in the same order, as the server returns for the matching
 * paged query. rowTitles reads the titles shown in a row, and BrowseTest.serverTitles supplies the
 * expected list for each query.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's start: MainActivity against the stand-in server, with its home dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Takes the first text AppHost.texts finds under each child view, so each entry must show its
     * title first; a row with no children yields an empty list.
     */
    private static List<String> rowTitles(MainActivity app, int row) {
        ViewGroup layout = app.findViewById(row);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            titles.add(AppHost.texts(layout.getChildAt(i)).get(0));
        }
        return titles;
    }

    @Test
    public void homeRowsHoldTheServersItemsInItsOrder() throws Exception {
        MainActivity app = AppHost.startApp();
        // The rows are compared only after loading ends, because rows filled later would still be
        // empty here.
        assertTrue(AppHost.runUntilLoaded(app));
        assertEquals(BrowseTest.serverTitles("GetPagedAlbums", "sort=1&range=4&itemsPerPage=10&currentPage=1", "Title"),
                rowTitles(app, R.id.newRealeaseLayout));
        assertEquals(BrowseTest.serverTitles("GetPagedAlbums", "sort=4&range=3&itemsPerPage=10&currentPage=1", "Title"),
                rowTitles(app, R.id.popularLayout));
        assertEquals(BrowseTest.serverTitles("GetPagedItunesAlbums", "sort=1&range=4&itemsPerPage=10&currentPage=1", "Title"),
                rowTitles(app, R.id.albumsLayout));
        assertEquals(BrowseTest.serverTitles("GetPagedVideos", "sort=1&range=4&itemsPerPage=10&currentPage=1", "Title"),
                rowTitles(app, R.id.videosLayout));
    }
}
