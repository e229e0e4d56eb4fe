/*
 * Drives the app under Robolectric to check album comments and replies against the server that
 * AppHost.get and AppHost.post reach. Fixtures are posted straight to the server: a new listener
 * from otherUser, and comments and replies from comment. The app is then started, the n-th card of
 * the home screen's album row is opened with albumPage, and that page's comments screen is opened
 * with comments. rows, row and shows read the comment RecyclerView one adapter position at a time,
 * after settled reports that no loading row is left. serverComments shows what the server holds.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Comments on a mixtape or album, and replies. Each test uses an album of its own. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /** Another listener's account: its id and username. */
    private static String[] otherUser() throws Exception {
        // System.nanoTime makes the name differ on each call, so each sign-up creates a new
        // account whose email and username do not repeat an earlier one.
        String name = "other" + System.nanoTime();
        JSONObject user = AppHost.post("SignUp", "{\"accessKey\":\"YOUR_ACCESS_KEY\",\"email\":\"" + name
                + "@mail.example\",\"password\":\"secret1\",\"username\":\"" + name + "\"}")
                .getJSONArray("ResponseObject").getJSONObject(0);
        // Index 0 is the server's id for the account, and index 1 is the username that the comment
        // rows show before " said:".
        return new String[]{user.getString("Id"), name};
    }

    /**
     * Posts a comment as userId and returns the id the server gives it. A null parentId makes a
     * top-level comment, and any other id makes a reply to that comment.
     */
    private static String comment(String albumId, String userId, String text, String parentId) throws Exception {
        // albumId, userId and parentId go in without quotes, so they enter the JSON as numbers,
        // while text goes between quotes as it stands.
        return AppHost.post("AddAlbumComment", "{\"accessKey\":\"YOUR_ACCESS_KEY\",\"albumId\":" + albumId + ",\"userId\":" + userId
                + ",\"comment\":\"" + text + "\"" + (parentId == null ? "" : ",\"parentCommentId\":" + parentId) + "}")
                .getJSONArray("ResponseObject").getJSONObject(0).getString("Id");
    }

    /** The texts of the server's first page of comments (or of a comment's replies), newest first. */
    private static List<String> serverComments(String albumId, String parentId) {
        try {
            // itemsPerPage=50 makes the first page large enough for every comment these tests post
            // on one album (at most twelve), so one request sees them all.
            JSONArray items = AppHost.get("GetAlbumCommentsV2", "albumId=" + albumId
                    + (parentId == null ? "" : "&parentCommentId=" + parentId) + "&itemsPerPage=50&currentPage=1")
                    .getJSONArray("ResponseObject").getJSONObject(0).getJSONArray("Items");
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                texts.add(items.getJSONObject(i).getString("Comment"));
            }
            return texts;
        } catch (Exception e) {
            // Checked failures become an unchecked exception, so the method can be used in the
            // conditions given to AppHost.runUntil without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses the same newest-albums query that DetailPagesTest matches against the album row's
     * cards, so albumId(n) is the album behind card n in albumPage. Each test picks its own n, so
     * comments from one test do not land in another test's album.
     */
    private static String albumId(int n) throws Exception {
        return AppHost.get("GetPagedItunesAlbums", "sort=1&range=4&itemsPerPage=10&currentPage=1")
                .getJSONArray("ResponseObject").getJSONObject(0).getJSONArray("Items").getJSONObject(n).getString("Id");
    }

    /** Opens the n-th album card of the home screen, run until its page has loaded. */
    private static Activity albumPage(MainActivity app, int n) {
        // The home screen must finish loading before its album row has children to tap.
        assertTrue(AppHost.runUntilLoaded(app));
        ((ViewGroup) app.findViewById(R.id.albumsLayout)).getChildAt(n).performClick();
        Activity page = AppHost.openStarted(app);
        ListView list = page.findViewById(R.id.list);
        // A count above two means at least one track row sits below the list's two header rows, so
        // the page's data has arrived.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 30000));
        return page;
    }

    /** Taps the comment icon of a detail page and opens the comments, run until they have loaded. */
    private static AppCompatActivity comments(Activity page) {
        page.findViewById(R.id.commentImage).performClick();
        AppCompatActivity screen = (AppCompatActivity) AppHost.openStarted(page);
        // The title reads like "3 Comments" once the count is known, so the suffix marks the end
        // of loading.
        assertTrue(AppHost.runUntil(() -> String.valueOf(screen.getSupportActionBar().getTitle()).endsWith(" Comments"), 10000));
        return screen;
    }

    /** No page is on its way: the list holds no "loading" row (view type 1). */
    private static boolean settled(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Comment rows have view type 0, and any other type is the loading row that is present
            // while a page is fetched.
            if (list.getAdapter().getItemViewType(i) != 0) {
                return false;
            }
        }
        return true;
    }

    /** The texts of each row the list holds, by adapter position, laid out as the list scrolls to it. */
    private static List<List<String>> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_comment);
        // Waiting first keeps the item count from changing while the loop below walks it.
        AppHost.runUntil(() -> settled(list), 10000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(AppHost.texts(row(screen, i)));
        }
        return rows;
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_comment);
        // A RecyclerView only binds holders for positions it has laid out, so the position is
        // scrolled into view before its holder is looked up.
        list.scrollToPosition(position);
        // The wait's result is not checked; if the holder never appears, the next line throws and
        // the test fails there.
        AppHost.runUntil(() -> settled(list) && list.findViewHolderForAdapterPosition(position) != null, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.commentBox)).setText(text);
        // The box's text at the moment of the click is what gets sent, and the tests also send an
        // empty string this way.
        screen.findViewById(R.id.sendText).performClick();
    }

    private static boolean shows(Activity screen, String comment) {
        // Rebuilds every row on each call and scrolls the whole list, so rows that are off screen
        // are seen too.
        return rows(screen).stream().anyMatch(r -> r.contains(comment));
    }

    /** MainActivity.checkTab, the drawer row the next start shows, is a static; a new process has none. */
    @Before
    @After
    public void freshStart() {
        // Resetting both before and after each test keeps a value left by one test in this JVM
        // from changing what the next startApp shows.
        MainActivity.checkTab = "";
    }

    // ------------------------------------------------------------------------------ comments

    @Test
    public void commentsOpenFromThePageAndThePlayerAndAskSignedOutUsersToSignIn() throws Exception {
        MainActivity app = AppHost.startApp();
        Activity page = albumPage(app, 0);
        ListView list = page.findViewById(R.id.list);
        // Position and id 2 are the first track row, under the two header rows, and the click
        // starts the player.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Activity player = AppHost.openStarted(page);

        // Both entries, the page's comment icon and the player's comment layout, must send a
        // signed-out user to LoginActivity with intentCheck "likeButton".
        for (View entry : Arrays.<View>asList(page.findViewById(R.id.commentImage), player.findViewById(R.id.commentLayout))) {
            entry.performClick();
            Intent login = shadowOf(page).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("likeButton", login.getStringExtra("intentCheck"));
        }
        // After sign-in, the same two entries open AddMixtapeComment for album 0 instead.
        AppHost.signedIn();
        for (View entry : Arrays.<View>asList(page.findViewById(R.id.commentImage), player.findViewById(R.id.commentLayout))) {
            entry.performClick();
            Intent open = shadowOf(page).getNextStartedActivity();
            assertEquals(AddMixtapeComment.class.getName(), open.getComponent().getClassName());
            assertEquals(albumId(0), open.getStringExtra("albumId"));
        }
    }

    /** Newest first in the list, and so at the bottom of the reversed list, next to the box. */
    @Test
    public void commentsShowTheServersCommentsWithAuthorsTimesAndReplyCounts() throws Exception {
        String album = albumId(1);
        String[] other = otherUser();
        // Only this id is kept, so that "Agreed" can be posted as a reply to "First!".
        String first = comment(album, other[0], "First!", null);
        comment(album, other[0], "Great album", null);
        comment(album, other[0], "Track 3 is the best", null);
        // A reply raises the reply count of "First!" but is neither one of the three comments in
        // the title nor a row in the list.
        comment(album, other[0], "Agreed", first);

        MainActivity app = AppHost.startApp();
        AppHost.signedIn();
        AppCompatActivity screen = comments(albumPage(app, 1));

        assertEquals("3 Comments", screen.getSupportActionBar().getTitle().toString());
        List<List<String>> rows = rows(screen);
        assertEquals(3, rows.size());
        // Position 0 is the newest comment. A row's texts are the author, the comment and the
        // time, followed by the reply count only when replies exist, so only the "First!" row has
        // four.
        assertEquals(Arrays.asList(other[1] + " said:", "Track 3 is the best", "moments ago"), rows.get(0));
        assertEquals(Arrays.asList(other[1] + " said:", "Great album", "moments ago"), rows.get(1));
        assertEquals(Arrays.asList(other[1] + " said:", "First!", "moments ago", "1"), rows.get(2));
        // A larger top for position 0 than for position 1 proves the reversed layout.
        assertTrue(row(screen, 0).getTop() > row(screen, 1).getTop());
    }

    @Test
    public void morePagesLoadFromTheOtherEdge() throws Exception {
        String album = albumId(2);
        String[] other = otherUser();
        // Twelve comments make two server pages of ten, with 10 comments on the first and 2 on the
        // second.
        for (int i = 1; i <= 12; i++) {
            comment(album, other[0], "Comment " + i, null);
        }
        MainActivity app = AppHost.startApp();
        AppHost.signedIn();
        AppCompatActivity screen = comments(albumPage(app, 2));
        RecyclerView list = screen.findViewById(R.id.recycler_view_comment);
        // Only the first page is loaded when the screen opens.
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling to the last loaded position, 9, asks for the next page, which brings the count
        // to 12.
        list.scrollToPosition(9);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 12, 10000));
        list.scrollToPosition(11);
        // At position 11 a third page is asked for and the server has none, which the toast shows,
        // and the count stays at 12.
        assertTrue(AppHost.runUntil(() -> "No More Data Available".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("12 Comments", screen.getSupportActionBar().getTitle().toString());
        // "Comment 1", the oldest, arrived with the second page.
        assertTrue(shows(screen, "Comment 1"));
    }

    @Test
    public void aNewCommentIsSentAndShownAnEmptyOneIsNotARefusedOneTellsWhy() throws Exception {
        String album = albumId(3);
        MainActivity app = AppHost.startApp();
        AppHost.signedIn();
        AppCompatActivity screen = comments(albumPage(app, 3));

        // The empty send must post nothing. The title reaching "1 Comments" after the next send,
        // and the server holding a single comment, prove that only "Heavy rotation" went out.
        send(screen, "");
        send(screen, "Heavy rotation");
        assertTrue(AppHost.runUntil(() -> "1 Comments".contentEquals(screen.getSupportActionBar().getTitle()), 10000));
        assertTrue(shows(screen, "Heavy rotation"));
        // A sent comment clears the box.
        assertEquals("", ((TextView) screen.findViewById(R.id.commentBox)).getText().toString());
        assertEquals(Arrays.asList("Heavy rotation"), serverComments(album, null));

        // 2001 characters are refused with a toast, and the server's list stays as it was.
        send(screen, "x".repeat(2001));
        assertTrue(AppHost.runUntil(() -> "Comment is too long".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(Arrays.asList("Heavy rotation"), serverComments(album, null));
    }

    /** The user's own comments carry the delete mark; deleting one takes that comment, not another, away. */
    @Test
    public void onlyTheUsersOwnCommentCanBeDeleted() throws Exception {
        String album = albumId(4);
        String[] other = otherUser();
        MainActivity app = AppHost.startApp();
        String me = AppHost.signedIn();
        // Posted oldest to newest, so the list shows "Mine to keep" at 0, "Not yours" at 1 and
        // "Mine to delete" at 2.
        String mine = comment(album, me, "Mine to delete", null);
        comment(album, other[0], "Not yours", null);
        comment(album, me, "Mine to keep", null);
        AppCompatActivity screen = comments(albumPage(app, 4));

        TextView othersMark = row(screen, 1).findViewById(R.id.deleteImage);
        // Another user's row has an empty mark with no click listener, so it cannot be tapped to
        // delete.
        assertEquals("", othersMark.getText().toString());
        assertFalse(othersMark.hasOnClickListeners());
        TextView mark = row(screen, 2).findViewById(R.id.deleteImage);
        assertEquals("\u2718", mark.getText().toString());

        mark.performClick();
        // The server is checked first, then the adapter, which drops from three rows to two.
        assertTrue(AppHost.runUntil(() -> !serverComments(album, null).contains("Mine to delete"), 10000));
        assertTrue(AppHost.runUntil(() -> screen.<RecyclerView>findViewById(R.id.recycler_view_comment).getAdapter().getItemCount() == 2, 5000));
        assertFalse(shows(screen, "Mine to delete"));
        assertTrue(shows(screen, "Not yours"));
        assertTrue(shows(screen, "Mine to keep"));
    }

    // ------------------------------------------------------------------------------ replies

    /** A comment without replies: its reply screen, a reply added and deleted, and the count on the comment. */
    @Test
    public void repliesAreAddedAndDeletedAndTheCommentsCountFollows() throws Exception {
        String album = albumId(5);
        String[] other = otherUser();
        String parent = comment(album, other[0], "Who produced this?", null);
        MainActivity app = AppHost.startApp();
        AppHost.signedIn();
        Activity page = albumPage(app, 5);
        AppCompatActivity screen = comments(page);

        // Tapping a comment's base view opens its reply screen, which also shows the parent
        // comment.
        row(screen, 0).findViewById(R.id.base).performClick();
        Activity replies = AppHost.openStarted(screen);
        assertTrue(AppHost.runUntil(() -> shows(replies, "Who produced this?"), 10000));

        send(replies, "Metro, I think");
        assertTrue(AppHost.runUntil(() -> shows(replies, "Metro, I think"), 10000));
        // The reply is stored under parent, not as a top-level comment.
        assertEquals(Arrays.asList("Metro, I think"), serverComments(album, parent));
        List<List<String>> rows = rows(replies);
        // The parent is the last row of the reply screen, and index 1 of its texts is the comment
        // that follows the author line.
        assertEquals("Who produced this?", rows.get(rows.size() - 1).get(1));
        // comments(page) opens a new comments screen from the detail page, and its row 0 now
        // carries the reply count "1" as its fourth text.
        assertEquals("1", AppHost.texts(row(comments(page), 0)).get(3));

        // The only reply is at position 0 and belongs to the signed-in user, so it carries the
        // delete mark.
        TextView mark = row(replies, 0).findViewById(R.id.deleteImage);
        assertEquals("\u2718", mark.getText().toString());
        mark.performClick();
        assertTrue(AppHost.runUntil(() -> serverComments(album, parent).isEmpty(), 10000));
        assertTrue(AppHost.runUntil(() -> !shows(replies, "Metro, I think"), 5000));
        assertTrue(shows(replies, "Who produced this?"));
        // Three texts with no count show that the comment is back to zero replies.
        assertEquals(3, AppHost.texts(row(comments(page), 0)).size());
    }
}
