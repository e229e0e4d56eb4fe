/*
 * Checks DBHandler's favourite-track and recent-track tables under Robolectric by writing through
 * its add and delete methods and reading back with raw SQL. column runs a query and collects one
 * column by index, closing the cursor afterwards, and each test gets a new DBHandler from the
 * field.
 */
package com.ixlalia.mixtapes.DBHandler;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ixlalia.mixtapes.Models.DBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's own tables, read back with the queries its screens use. */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {
    private final DBHandler db = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1);

    private List<String> column(String query, int index) {
        List<String> values = new ArrayList<>();
        // Index 1 is the second column, which these tests show holds the JSON in fav_tracks but
        // the track id in recent_tracks_table.
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(index));
        }
        cursor.close();
        return values;
    }

    @Test
    public void favouriteTrackIsStoredAndRemovedById() {
        db.addDataFavTrack(new DBModel("{\"Id\":\"7\"}", "7"));
        db.addDataFavTrack(new DBModel("{\"Id\":\"8\"}", "8"));
        // Deletion goes by track id, so only the row for 8 is left.
        db.deleteFavTracks("7");
        assertEquals(List.of("{\"Id\":\"8\"}"), column("SELECT * FROM fav_tracks", 1));
    }

    @Test
    public void replayedTrackMovesToTheTopOfRecentTracks() {
        for (String id : new String[]{"1", "2", "1"}) {
            db.deleteRecentTrack(id);   // as MusicService does before it re-adds a played track
            db.addRecentTracks(new DBModel("track " + id, id));
        }
        // Deleting "1" before re-adding it gives it a higher _id than the row for "2", so ORDER BY
        // _id DESC lists it first and only once.
        assertEquals(List.of("1", "2"), column("SELECT * FROM recent_tracks_table WHERE 1 ORDER BY _id DESC;", 1));
    }
}
