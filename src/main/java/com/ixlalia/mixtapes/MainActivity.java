/*
 * Runs the app's main screen: a navigation drawer whose rows swap section fragments into
 * containerView, a mini player bar, a banner ad and a subscription check. The mini player and the
 * downloading row are driven by static MusicService and Common state, which a Timer task re-reads
 * every 100 ms and applies on the UI thread. Static helpers called from the list fragments delete
 * downloads or favourites. They match a title against JSON stored in local SQLite tables, then
 * rebuild the list fragment through the static fragmentManager, so onCreate must have set context
 * and fragmentManager first. The billing callback writes an EXPIRE flag into the "Subscriptions"
 * preferences, and the next onCreate reads it to decide whether to load the ad. The static
 * checkTab string records the section last opened, and onResume uses it to rebuild that section.
 */
package com.ixlalia.mixtapes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.fragments.AlbumsActivity;
import com.ixlalia.mixtapes.fragments.DMCAFragment;
import com.ixlalia.mixtapes.fragments.DmcaActivity;
import com.ixlalia.mixtapes.fragments.FavMixtapesAndAlbumsFragment;
import com.ixlalia.mixtapes.fragments.FavTracksFragment;
import com.ixlalia.mixtapes.fragments.FavVideosFragments;
import com.ixlalia.mixtapes.fragments.FavoriteActivity;
import com.ixlalia.mixtapes.fragments.FavoriteTrack;
import com.ixlalia.mixtapes.fragments.FollowUsFragment;
import com.ixlalia.mixtapes.fragments.GridViewFragment;
import com.ixlalia.mixtapes.fragments.HomeActivity;
import com.ixlalia.mixtapes.fragments.LogInDialog;
import com.ixlalia.mixtapes.fragments.NewActivity;
import com.ixlalia.mixtapes.fragments.OfflineFragment;
import com.ixlalia.mixtapes.fragments.PlayListFragment;
import com.ixlalia.mixtapes.fragments.PlaylistActivity;
import com.ixlalia.mixtapes.fragments.PopularActivity;
import com.ixlalia.mixtapes.fragments.RecentMixtapesAndAlbumsFragment;
import com.ixlalia.mixtapes.fragments.RecentTracksFragment;
import com.ixlalia.mixtapes.fragments.SettingsFragment;
import com.ixlalia.mixtapes.fragments.TabController;
import com.ixlalia.mixtapes.fragments.UpdatedHomeActivity;
import com.ixlalia.mixtapes.fragments.UpdatedSearchActivity;
import com.ixlalia.mixtapes.util.Common;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the AppLovin banner listener so adView can report back. Only onAdLoaded does
 * anything, so a banner stays hidden until a load succeeds.
 */
public class MainActivity extends AppCompatActivity  implements MaxAdViewAdListener {
    /**
     * Preferences file holding the login identity (UserId, username, Email, password) and the
     * flagToServerRequest* values. Both the instance code and the static delete helpers read it.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    /** Polls the download and player state; cancelled when the activity is destroyed. */
    private Timer checkTimer;
    /**
     * Key under which each remove-favourite reply wraps its result object. The callbacks read
     * Response and Reason from inside it.
     */
    private static final String TAG_REPLY = "d";
    /**
     * Static so that the static delete helpers can replace the shown fragment with a fresh one
     * after a server or database change.
     */
    static Fragment offlineFragment = null;
    static Fragment favMixtapesFragment = null;
    static Fragment favTrackFragment = null;
    static Fragment playListFragment = null;
    static Fragment favVideosFragment = null;
    /**
     * Set to this activity in onCreate. The static helpers use it for the database, preferences,
     * progress dialogs, toasts and startActivity, so they only work after an onCreate has run.
     */
    public static Context context;
    /**
     * The activity's support fragment manager, published statically so the static helpers can
     * commit replacements into containerView.
     */
    static FragmentManager fragmentManager;
    /**
     * Name of the drawer section last opened, such as "offline", "favMixtapes", "playlist" or
     * "settings". onResume rebuilds the matching fragment and onCreateOptionsMenu decides search
     * visibility from it. Being static, the value survives this activity, so onDestroy sets "home"
     * for the next instance.
     */
    public static String checkTab = "";
    /**
     * Headings for the two sections added to the SeparatedListAdapter in onCreate, paired with the
     * favs and musix labels.
     */
    private static final String[] section = {"Favorites", "Music"};
    /**
     * Set by the three download-delete helpers just before a fresh OfflineFragment is created: 0
     * after an artist delete, 1 after an album delete, 2 after a track delete.
     */
    public static int offlineTab = 0;
    public static boolean isAdLoaded = false;
    //favorites data
    String[] favs = {"Home"};
    //Music
    String[] musix = {"Favorite Mixtapes", "Favorite Tracks", "Playlist", "Downloads", "Request Music", "DMCA", "Certified Premium"
    };
    //Common stuff
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;

    /**
     * Most recently created fragment per section. Each click builds a new instance rather than
     * reusing these.
     */
    Fragment pendingFragment = null;
    Fragment favActivity = null;
    Fragment updatedHomeActivity = null;
    Fragment dmcaFragment = null;
    Fragment recentMixtapesAlbumsFragment = null;
    Fragment recentTracksFragment =null;
    Fragment favTrack = null;
    Fragment playlist = null;
    Fragment download = null;
    Fragment dmca = null;
    Fragment followUsFragment = null;
    Fragment settingAccFragment = null;

    private CoverFlow coverFlow;
    /**
     * Built and connected in onCreate. Its history query feeds the EXPIRE flag.
     */
    private BillingClient billingClient;
    Fragment fragment = null;
    boolean mIsPremium = false;
    boolean mSubscribedToMonthlyPrem = false;
    boolean mSubscribedToMonthlyTrial = false;
    boolean mSubscribedToYearlyPrem = false;

    /**
     * False as declared. When true, onCreate writes EXPIRE=false after the ad decision has already
     * been made, so the effect shows on the next launch. A later billing history callback may
     * still overwrite the flag.
     */
    boolean SUBSCRIPTIONS_ENABLE = false;

    private ArrayList<String> navDrawerItems;
    private SeparatedListAdapter adapter;
    Fragment searchViewFragment = null;
    EditText searchViewEditText;
    LogInDialog lg;
    String userString;
    ImageView nextButton;
    ImageView playButton;
    SeekBar drawerSeekBar;

    /**
     * Drawer rows. Each gets a click listener in onCreate, and the one currently highlighted is
     * tracked by selectedLayout.
     */
    LinearLayout DCMALayout;
    LinearLayout recentMixtapesLayout;
    LinearLayout recentTracksLayout;
    LinearLayout playlistLayout;
    LinearLayout favTrackLayout;
    LinearLayout offlineLayout;
    LinearLayout favMixtapesLayout;
    LinearLayout followUsLayout;
    LinearLayout homeLayout;
    /**
     * Row currently drawn with the selected background. It starts as homeLayout so the first
     * sideBarBackground call has a previous row to reset.
     */
    LinearLayout selectedLayout;
    LinearLayout downloadingLayout;
    LinearLayout favVideosLayout;
    LinearLayout albumLayout;
    LinearLayout videoLayout;
    LinearLayout settingAccLayout;
    LinearLayout subscribeLayout;

    LinearLayout containerView;

    ImageView albumImage;
    TextView trackTitle;
    RelativeLayout playerLayout;
    /**
     * Rebuilt on every timer tick while the mini player is shown, to leave room for the player bar
     * below the drawer's scroll view.
     */
    RelativeLayout.LayoutParams scrollparams;
    ScrollView drawerScroll;
    TextView trackAlbum;
    ViewPager viewPager;
    TabLayout tabLayout;
    MenuItem searchItem;
    /**
     * Store product ids. The billing callback compares against the same literal strings for the
     * month, year and trial products; the week product doesn't change the flag.
     */
    static final String ITEM_SKU = "com.ixlalia.weekaccess";
    static final String ITEM_SKU1 = "com.ixlalia.monthaccess";
    static final String ITEM_SKU2 = "com.ixlalia.yearaccess";
    static final String ITEM_SKU3 = "com.ixlalia.freetrial";

    /**
     * Only looked up and loaded when EXPIRE is true; otherwise it stays null and no ad callbacks
     * arrive.
     */
    private MaxAdView adView;

    /**
     * Menu passed to the latest onCreateOptionsMenu, which runs again each time the drawer toggle
     * invalidates the options menu.
     */
    Menu CurrentMenu;

    @Override
    protected void onDestroy() {
        checkTab = "home";
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        super.onDestroy();
        MixtapesDetailPageActivity.allTracks.clear();
        deleteCache(this);
    }

    /**
     * Deletes the whole app cache directory, including the directory itself, through deleteDir.
     * Any exception is swallowed, so a failure leaves the cache partly deleted without notice.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete. Each child is removed before its parent, and the walk stops and returns
     * false at the first child that fails, leaving the rest in place. For example, cache/a/b.txt
     * removes b.txt, then a, then cache. For a plain file the loop is skipped and only the file is
     * deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Removes every downloaded track whose stored Album.Artists equals artisttitle ignoring case.
     * It deletes the audio file and the saved_tracks row for each match, then shows a fresh
     * OfflineFragment with offlineTab 0. Each row's JSON is parsed independently, so a row missing
     * any key read here is logged and left untouched while the scan goes on.
     */
    public static void deleteDownloadedArtists(String artisttitle) {
        DBHandler dbHandler = new DBHandler(context, null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Selects every row. Filtering happens in Java after parsing the track_details JSON,
        // because the match fields live inside that JSON.
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table the cursor is already after the last row, so the loop body never runs
        // and only the fragment refresh happens.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("track_details")) != null) {
                try {
                    JSONObject trackObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    final JSONObject albumDetailObject = trackObj.getJSONObject("Album");
                    String albumArtist = albumDetailObject.getString("Artists");
                    String title = trackObj.getString("TrackTitle");
                    String extension = trackObj.getString("Extension");
                    String id = trackObj.getString("Id");

                    if (albumArtist.equalsIgnoreCase(artisttitle)) {

                        // File path is the external storage root plus certifiedMixtapes plus
                        // TrackTitle with Extension appended directly. For example, Extension
                        // ".mp3" and title "Intro" give .../certifiedMixtapes/Intro.mp3.
                        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/certifiedMixtapes/" + title + extension;
                        File file = new File(storagePath);
                        Log.d("storagePath", storagePath);
                        file.delete();
                        // If the plain delete left the file in place, the path is resolved to its
                        // canonical form (resolving symbolic links and relative segments) and
                        // deleted again.
                        if (file.exists()) {
                            Log.d("storagePath", "Exist");
                            try {
                                file.getCanonicalFile().delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The database row is removed by Id whether or not the file delete
                        // succeeded.
                        dbHandler.deleteDownloadedTracks(id);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            cursor.moveToNext();
        }
        db.close();
        // Set before the new OfflineFragment is created, so the new fragment sees the value for an
        // artist delete.
        offlineTab = 0;
        MainActivity.offlineFragment = new OfflineFragment();
        MainActivity.fragmentManager.beginTransaction().replace(R.id.containerView, MainActivity.offlineFragment).commit();
    }

    /**
     * Same scan as deleteDownloadedArtists, but matches on Album.Title ignoring case and leaves
     * offlineTab at 1. Every track row of a matching album has its file and saved_tracks entry
     * removed.
     */
    public static void deleteDownloadedAlbums(String albumtitle) {
        DBHandler dbHandler = new DBHandler(context, null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("track_details")) != null) {
                try {
                    JSONObject trackObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    final JSONObject albumDetailObject = trackObj.getJSONObject("Album");
                    String albumArtist = albumDetailObject.getString("Artists");
                    String albumTitle = albumDetailObject.getString("Title");
                    String title = trackObj.getString("TrackTitle");
                    String extension = trackObj.getString("Extension");
                    String id = trackObj.getString("Id");

                    // Case-insensitive match, so "Summer Tape" and "summer tape" are treated as
                    // the same album. The file path still uses each row's own TrackTitle spelling.
                    if (albumTitle.equalsIgnoreCase(albumtitle)) {
                        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/certifiedMixtapes/" + title + extension;
                        File file = new File(storagePath);
                        Log.d("storagePath", storagePath);
                        file.delete();
                        if (file.exists()) {
                            Log.d("storagePath", "Exist");
                            try {
                                file.getCanonicalFile().delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        dbHandler.deleteDownloadedTracks(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            cursor.moveToNext();
        }
        db.close();
        // Set before the new OfflineFragment is created, so the new fragment sees the value for an
        // album delete.
        offlineTab = 1;
        MainActivity.offlineFragment = new OfflineFragment();
        MainActivity.fragmentManager.beginTransaction().replace(R.id.containerView, MainActivity.offlineFragment).commit();

    }

    /**
     * Same scan again, matching on TrackTitle ignoring case; offlineTab becomes 2. Every saved row
     * with that title is removed, even rows belonging to different albums.
     */
    public static void deleteDownloadedTracks(String tracktitle) {
        DBHandler dbHandler = new DBHandler(context, null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "SELECT * FROM saved_tracks WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("track_details")) != null) {
                try {
                    JSONObject trackObj = new JSONObject(cursor.getString(cursor.getColumnIndex("track_details")));
                    final JSONObject albumDetailObject = trackObj.getJSONObject("Album");
                    String albumArtist = albumDetailObject.getString("Artists");
                    String albumTitle = albumDetailObject.getString("Title");
                    String title = trackObj.getString("TrackTitle");
                    String extension = trackObj.getString("Extension");
                    String id = trackObj.getString("Id");

                    if (title.equalsIgnoreCase(tracktitle)) {
                        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/certifiedMixtapes/" + title + extension;
                        File file = new File(storagePath);
                        Log.d("storagePath", storagePath);
                        file.delete();
                        if (file.exists()) {
                            Log.d("storagePath", "Exist");
                            try {
                                file.getCanonicalFile().delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        dbHandler.deleteDownloadedTracks(id);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            cursor.moveToNext();
        }
        db.close();
        offlineTab = 2;
        MainActivity.offlineFragment = new OfflineFragment();
        MainActivity.fragmentManager.beginTransaction().replace(R.id.containerView, MainActivity.offlineFragment).commit();

    }

    /**
     * Looks through local favourite albums for rows whose favourite JSON Title matches, ignoring
     * case, and sends one server removal per match using the row's albumId column. Nothing is
     * deleted locally here. The local row goes only when the server reply succeeds, in the
     * request's callback, which opens its own DBHandler because this database is already closed by
     * then.
     */
    public static void deleteFavMixtapesAndAlbums(String title) {
        DBHandler dbHandler = new DBHandler(context, null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "SELECT * FROM favourite_albums WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Rows with a null albumId are skipped before any parsing, since that id is what the
            // server request needs.
            if (cursor.getString(cursor.getColumnIndex("albumId")) != null) {

                try {
                    JSONObject favouriteObj = new JSONObject(cursor.getString(cursor.getColumnIndex("favourite")));
                    String favTitle = favouriteObj.getString("Title");
                    if (favTitle.equalsIgnoreCase(title)) {
                        String albumId = cursor.getString(cursor.getColumnIndex("albumId"));
                        MainActivity.deleteFavMixtapeRequest(albumId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        db.close();
    }

    /**
     * Posts RemoveMixtapeAsFavorite with accessKey, albumId and the stored UserId, which is ""
     * when nobody is logged in. A modal progress dialog stays up until either callback dismisses
     * it. The one-element array gives the anonymous listener a slot it can write, since captured
     * locals must be effectively final.
     */
    public static boolean deleteFavMixtapeRequest(String albumIdString) {
        final boolean remove[] = new boolean[]{false};
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        String id = sharedPreferences.getString("UserId", "");
        ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Please wait..");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Base address comes from Common.getUrl(); the service path and operation name are
        // appended as fixed strings.
        String url = Common.getUrl() + "/Services/MixtapeService.svc/" + "RemoveMixtapeAsFavorite";
        JSONObject staticRequestObj = new JSONObject();
        try {
            staticRequestObj.put("accessKey", "YOUR_ACCESS_KEY");
            staticRequestObj.put("albumId", albumIdString);
            staticRequestObj.put("userId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, staticRequestObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    Log.e("responseForFavourite", response.toString());
                    // Expected reply shape is {"d": {"Response": ..., "Reason": ...}}. A "success"
                    // Response in any case deletes the local favourite and shows a fresh
                    // favourites list. Anything else toasts Reason, and a missing key lands in the
                    // catch, which only logs.
                    JSONObject jsonObject = response.getJSONObject(TAG_REPLY);
                    String Reason, Response;
                    Response = jsonObject.getString("Response");
                    Reason = jsonObject.getString("Reason");
                    if (Response.equalsIgnoreCase("success")) {
                        remove[0] = true;
                        DBHandler dbHandler = new DBHandler(context, null, null, 1);
                        dbHandler.deleteProduct(albumIdString);
                        favMixtapesFragment = new FavMixtapesAndAlbumsFragment();
                        fragmentManager.beginTransaction().replace(R.id.containerView, favMixtapesFragment).commit();
                    } else {

                        Toast.makeText(context, Reason, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the dialog is closed and the local favourite row is
                // kept, so the list still shows the item.
                dialog.dismiss();
                error.printStackTrace();
            }
        });


        // A new Volley request queue is created for each call, then the request is added to it.
        RequestQueue requestQueue = Volley.newRequestQueue(context, null);
        requestQueue.add(request);
        return remove[0];
    }

    /**
     * Opens the detail screen for each favourite whose Title matches ignoring case. IsMixtape
     * equal to "true" opens MixtapesDetailPageActivity, and any other value opens
     * AlbumDetailPageActivity. The extra is the JSON Id, not the row's albumId column, and several
     * rows with the same title each start their own activity.
     */
    public static void intentToMixtapeDetail(String title) {
        DBHandler dbHandler = new DBHandler(context, null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "SELECT * FROM favourite_albums WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("albumId")) != null) {
                try {
                    JSONObject favouriteObj = new JSONObject(cursor.getString(cursor.getColumnIndex("favourite")));
                    String favTitle = favouriteObj.getString("Title");
                    String isMixtape = favouriteObj.getString("IsMixtape");
                    if (favTitle.equalsIgnoreCase(title)) {
                        if (isMixtape.equalsIgnoreCase("true")) {
                            String albumId = favouriteObj.getString("Id");
                            Intent i = new Intent(context, MixtapesDetailPageActivity.class);
                            i.putExtra("albumId", albumId);
                            context.startActivity(i);
                        } else {
                            String albumId = favouriteObj.getString("Id");
                            Intent i = new Intent(context, AlbumDetailPageActivity.class);
                            i.putExtra("albumId", albumId);
                            context.startActivity(i);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        db.close();
    }

    /**
     * Finds local favourite tracks whose TrackTitle matches ignoring case and sends one server
     * removal per match, passing the JSON Id. Because Album is read first, a row whose JSON lacks
     * an Album object throws and is skipped even if its title matches.
     */
    public static void deleteFavTrack(String title) {
        DBHandler dbHandler = new DBHandler(context, null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "SELECT * FROM fav_tracks WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("favourite_track")) != null) {
                try {
                    JSONObject favouriteObj = new JSONObject(cursor.getString(cursor.getColumnIndex("favourite_track")));
                    final JSONObject albumDetailObject = favouriteObj.getJSONObject("Album");
                    String trackTitle = favouriteObj.getString("TrackTitle");
                    String trackId = favouriteObj.getString("Id");

                    if (trackTitle.equalsIgnoreCase(title)) {
                        MainActivity.deleteFavTrackRequest(trackId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        db.close();
    }

    /**
     * Posts RemoveTrackAsFavorite with trackId and the stored UserId. On a "success" reply it
     * deletes the local fav_tracks row and shows a fresh FavTracksFragment; otherwise Reason is
     * toasted. Dialog handling and the reply shape are the same as deleteFavMixtapeRequest.
     */
    public static boolean deleteFavTrackRequest(String stringId) {
        final boolean remove[] = new boolean[]{false};
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        String id = sharedPreferences.getString("UserId", "");
        ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Please wait..");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String url = Common.getUrl() + "/Services/MixtapeService.svc/" + "RemoveTrackAsFavorite";
        JSONObject staticRequestObj = new JSONObject();
        try {
            staticRequestObj.put("accessKey", "YOUR_ACCESS_KEY");
            staticRequestObj.put("trackId", stringId);
            staticRequestObj.put("userId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, staticRequestObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    Log.e("responseForFavourite", response.toString());
                    JSONObject jsonObject = response.getJSONObject(TAG_REPLY);
                    String Reason, Response;
                    Response = jsonObject.getString("Response");
                    Reason = jsonObject.getString("Reason");
                    if (Response.equalsIgnoreCase("success")) {
                        remove[0] = true;
                        DBHandler dbHandler = new DBHandler(context, null, null, 1);
                        dbHandler.deleteFavTracks(stringId);
                        favTrackFragment = new FavTracksFragment();
                        fragmentManager.beginTransaction().replace(R.id.containerView, favTrackFragment).commit();
                    } else {
                        Toast.makeText(context, Reason, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
            }
        });


        RequestQueue requestQueue = Volley.newRequestQueue(context, null);
        requestQueue.add(request);
        return remove[0];
    }


    /**
     * Finds favourite videos whose Title matches ignoring case and sends one RemoveVideoAsFavorite
     * request per match, using each row's JSON Id.
     */
    public static void deleteFavVideo(String title) {
        DBHandler dbHandler = new DBHandler(context, null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "SELECT * FROM fav_videos_table WHERE 1;";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex("fav_videos_data")) != null) {
                try {
                    JSONObject favouriteObj = new JSONObject(cursor.getString(cursor.getColumnIndex("fav_videos_data")));
                    String trackTitle = favouriteObj.getString("Title");
                    final String videoId = favouriteObj.getString("Id");

                    if (trackTitle.equalsIgnoreCase(title)) {
                        MainActivity.deleteFavVideoRequest(videoId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.moveToNext();
        }
        db.close();
    }

    /**
     * Posts RemoveVideoAsFavorite with videoId and the stored UserId. Success removes the local
     * video row and shows a fresh FavVideosFragments; failure toasts Reason and an error response
     * only closes the dialog.
     */
    public static boolean deleteFavVideoRequest(final String videoId) {
        final boolean remove[] = new boolean[]{false};
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        String id = sharedPreferences.getString("UserId", "");
        ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Please wait..");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String url = Common.getUrl() + "/Services/MixtapeService.svc/" + "RemoveVideoAsFavorite";
        JSONObject staticRequestObj = new JSONObject();
        try {
            staticRequestObj.put("accessKey", "YOUR_ACCESS_KEY");
            staticRequestObj.put("videoId", videoId);
            staticRequestObj.put("userId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, staticRequestObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    Log.e("responseForFavourite", response.toString());
                    JSONObject jsonObject = response.getJSONObject(TAG_REPLY);
                    String Reason, Response;
                    Response = jsonObject.getString("Response");
                    Reason = jsonObject.getString("Reason");
                    if (Response.equalsIgnoreCase("success")) {
                        remove[0] = true;
                        DBHandler dbHandler = new DBHandler(context, null, null, 1);
                        dbHandler.deleteFavVideo(videoId);
                        favVideosFragment = new FavVideosFragments();
                        fragmentManager.beginTransaction().replace(R.id.containerView, favVideosFragment).commit();
                    } else {
                        Toast.makeText(context, Reason, Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
            }
        });


        RequestQueue requestQueue = Volley.newRequestQueue(context, null);
        requestQueue.add(request);
        return remove[0];
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_material);


        containerView = (LinearLayout) findViewById(R.id.containerView);


        // Retrieve an instance of the SharedPreferences object.
        SharedPreferences sharedPreferences = getSharedPreferences("Subscriptions", MODE_PRIVATE);
        // EXPIRE defaults to true, so a device with no stored subscription result loads the
        // banner. The view stays GONE until onAdLoaded makes it visible.
        boolean b = sharedPreferences.getBoolean("EXPIRE", true);
        if (b) {
            adView = findViewById(R.id.adView);
            adView.loadAd();
            adView.setVisibility(View.GONE);
            adView.setListener(this);
            adView.setRevenueListener(Common.adRevenueListener);
        }


        // Assigned here, after the ad setup, and needed by every static helper and by the
        // subscribe row's Intent.
        context = MainActivity.this;

        fragmentManager = getSupportFragmentManager();


        drawerScroll = (ScrollView) findViewById(R.id.drawerScroll);
        playerLayout = (RelativeLayout) findViewById(R.id.playerLayout);
        playerLayout.setVisibility(View.GONE);
        drawerSeekBar = (SeekBar) findViewById(R.id.drawerSeekBar);
        // mutate() gives this seek bar its own thumb drawable state, so hiding the thumb with
        // alpha 0 does not affect other views sharing the same drawable.
        drawerSeekBar.getThumb().mutate().setAlpha(0);
        trackTitle = (TextView) findViewById(R.id.trackTitle);
        trackAlbum = (TextView) findViewById(R.id.trackAlbum);
        albumImage = (ImageView) findViewById(R.id.albumImage);
        nextButton = (ImageView) findViewById(R.id.nextButton);
        playButton = (ImageView) findViewById(R.id.playButton);
        // Drives the shared MusicService player directly and flips IS_PLAYING. The timer task also
        // re-syncs the icon from IS_PLAYING every 100 ms, so other screens' play changes show here
        // too.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MusicService.IS_PLAYING) {
                    MusicService.mPlayer.start();
                    MusicService.IS_PLAYING = true;
                    playButton.setImageResource(R.drawable.pause_track);
                } else {
                    MusicService.mPlayer.pause();
                    MusicService.IS_PLAYING = false;
                    playButton.setImageResource(R.drawable.play_track);
                }
            }
        });


        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bar outside its buttons opens the full MusicPlayerActivity.
                startActivity(new Intent(getApplication(), MusicPlayerActivity.class));
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            // Skips to the next track in whichever queue isRecent selects, but only when the
            // current index isn't the last. For example, with 5 queued songs, index 3 moves to 4
            // and playback restarts, while index 4 does nothing.
            @Override
            public void onClick(View v) {
                int songsQueueSize;
                if (!MusicService.isRecent) {
                    songsQueueSize = MusicService.songsQueue.size();
                } else {
                    songsQueueSize = MusicService.recentSongsQueue.size();
                }

                if (MusicService.queueIndex != songsQueueSize - 1) {
                    stopService(new Intent(getApplicationContext(), MusicService.class));
                    MusicService.IS_PLAYING = false;
                    MusicService.backgroundSeekBar = null;
                    drawerSeekBar.setProgress(0);
                    MusicService.queueIndex += 1;
                    try {
                        // The service's timer may already be cancelled or null, so failures here
                        // are ignored to let the restart continue.
                        MusicService.timer.purge();
                        MusicService.timer.cancel();
                    } catch (Exception e) {
                    }
                    // Stops the service, releases the old player and starts the service again with
                    // the advanced queueIndex. IS_PLAYING is set true right away rather than by
                    // the service.
                    stopService(new Intent(getApplicationContext(), MusicService.class));
                    MusicService.mPlayer.release();
                    startService(new Intent(getApplicationContext(), MusicService.class));
                    MusicService.IS_PLAYING = true;

                }

            }
        });

        homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
        // Starting with home as the selected row lets the first sideBarBackground call reset a
        // real previous row.
        selectedLayout = homeLayout;
        homeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty checkTab matches no onResume branch, so returning to this activity
                // keeps whatever fragment is already shown.
                checkTab = "";
                updatedHomeActivity = new UpdatedHomeActivity();
                MainActivity.fragmentManager.beginTransaction().replace(R.id.containerView, updatedHomeActivity).commit();
                mDrawerLayout.closeDrawers();
                sideBarBackground(homeLayout);
            }
        });


        // The album, video and downloads rows open separate activities without touching checkTab.
        // On return, onResume rebuilds whichever section checkTab still names.
        albumLayout = (LinearLayout) findViewById(R.id.albumLayout);
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), NewestAlbumsActivity.class));

            }
        });


        videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), VideosActivity.class));

            }
        });

        // Visible only while Common.IS_DOWNLOADING is true; the timer task toggles it.
        downloadingLayout = (LinearLayout) findViewById(R.id.downloadingLayout);
        downloadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), DownloadsActivity.class));
            }
        });
        offlineLayout = (LinearLayout) findViewById(R.id.offlineLayout);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTab = "offline";
                offlineFragment = new OfflineFragment();
                fragmentManager.beginTransaction().replace(R.id.containerView, offlineFragment).commit();
                mDrawerLayout.closeDrawers();
                sideBarBackground(offlineLayout);
                // The title is set after sideBarBackground because that method resets the title to
                // the app name. Every section row follows this order.
                getSupportActionBar().setTitle("Offline Library");
            }
        });

        favMixtapesLayout = (LinearLayout) findViewById(R.id.favMixtapesLayout);
        // Sections that need an account check for a stored UserId. Without one, LoginActivity
        // opens with intentCheck naming the section and checkTab stays unchanged, so the current
        // section is kept.
        favMixtapesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
                String userId = sharedPreferences.getString("UserId", "");
                if (!userId.equals("")) {
                    checkTab = "favMixtapes";
                    favMixtapesFragment = new FavMixtapesAndAlbumsFragment();
                    fragmentManager.beginTransaction().replace(R.id.containerView, favMixtapesFragment).commit();
                    mDrawerLayout.closeDrawers();
                    sideBarBackground(favMixtapesLayout);
                    getSupportActionBar().setTitle("Favorite Mixtape & Albums");
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("intentCheck", "favMixtapes");
                    startActivity(intent);
                }


            }
        });
        favTrackLayout = (LinearLayout) findViewById(R.id.favTrackLayout);
        // Same login gate as favourite mixtapes, for the favourite tracks section.
        favTrackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
                String userId = sharedPreferences.getString("UserId", "");
                if (!userId.equals("")) {
                    checkTab = "favTracks";
                    favTrackFragment = new FavTracksFragment();
                    fragmentManager.beginTransaction().replace(R.id.containerView, favTrackFragment).commit();
                    mDrawerLayout.closeDrawers();
                    sideBarBackground(favTrackLayout);
                    getSupportActionBar().setTitle("Fav Tracks");
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("intentCheck", "favTracks");
                    startActivity(intent);
                }
            }
        });
        playlistLayout = (LinearLayout) findViewById(R.id.playlistLayout);
        // Same login gate for playlists.
        playlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
                String userId = sharedPreferences.getString("UserId", "");
                if (!userId.equals("")) {
                    checkTab = "playlist";
                    playListFragment = new PlayListFragment();
                    fragmentManager.beginTransaction().replace(R.id.containerView, playListFragment).commit();
                    mDrawerLayout.closeDrawers();
                    sideBarBackground(playlistLayout);
                    getSupportActionBar().setTitle("Playlist");
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("intentCheck", "playlist");
                    startActivity(intent);
                }
            }
        });
        recentMixtapesLayout = (LinearLayout) findViewById(R.id.recentMixtapesLayout);
        // Recent mixtapes, recent tracks, DMCA, follow-us and settings need no account and open
        // directly.
        recentMixtapesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTab = "recentAlbums";
                recentMixtapesAlbumsFragment = new RecentMixtapesAndAlbumsFragment();
                fragmentManager.beginTransaction().replace(R.id.containerView, recentMixtapesAlbumsFragment).commit();
                mDrawerLayout.closeDrawers();
                sideBarBackground(recentMixtapesLayout);
                getSupportActionBar().setTitle("Recent Mixtapes");
            }
        });
        favVideosLayout = (LinearLayout) findViewById(R.id.favVideosLayout);
        // Same login gate for favourite videos. Its checkTab value "FavVideos" is the one onResume
        // matches, ignoring case.
        favVideosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
                String userId = sharedPreferences.getString("UserId", "");
                if (!userId.equals("")) {
                    checkTab = "FavVideos";
                    favVideosFragment = new FavVideosFragments();
                    fragmentManager.beginTransaction().replace(R.id.containerView, favVideosFragment).commit();
                    mDrawerLayout.closeDrawers();
                    sideBarBackground(favVideosLayout);
                    getSupportActionBar().setTitle("Fav Videos");
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("intentCheck", "FavVideos");
                    startActivity(intent);
                }
            }

        });
        recentTracksLayout = (LinearLayout) findViewById(R.id.recentTracksLayout);
        recentTracksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTab = "recentTracks";
                recentTracksFragment = new RecentTracksFragment();
                fragmentManager.beginTransaction().replace(R.id.containerView, recentTracksFragment).commit();
                mDrawerLayout.closeDrawers();
                sideBarBackground(recentTracksLayout);
                getSupportActionBar().setTitle("Recent Tracks");
            }
        });
        DCMALayout = (LinearLayout) findViewById(R.id.DCMALayout);
        DCMALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTab = "dmca";
                dmcaFragment = new DMCAFragment();
                fragmentManager.beginTransaction().replace(R.id.containerView, dmcaFragment).commit();
                mDrawerLayout.closeDrawers();
                sideBarBackground(DCMALayout);
                getSupportActionBar().setTitle("Digital Millenium Copyright Act.");
            }
        });
        followUsLayout = (LinearLayout) findViewById(R.id.followUsLayout);
        followUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTab = "followus";
                followUsFragment = new FollowUsFragment();
                fragmentManager.beginTransaction().replace(R.id.containerView, followUsFragment).commit();
                mDrawerLayout.closeDrawers();
                sideBarBackground(followUsLayout);
                getSupportActionBar().setTitle("Follow Us");
            }
        });
        settingAccLayout = (LinearLayout) findViewById(R.id.settingAccLayout);
        settingAccLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTab = "settings";
                settingAccFragment = new SettingsFragment();
                fragmentManager.beginTransaction().replace(R.id.containerView, settingAccFragment).commit();
                mDrawerLayout.closeDrawers();
                sideBarBackground(settingAccLayout);
                getSupportActionBar().setTitle("Settings");
            }
        });

        subscribeLayout = (LinearLayout) findViewById(R.id.subscribeLayout);
        // Opens InAppBillingActivity. Purchases made there are not received by this activity's
        // PurchasesUpdatedListener, which is empty.
        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InAppBillingActivity.class);
                startActivity(intent);
            }
        });

        checkTimer = new Timer();
        // Runs CheckIsDownloadingMain immediately and then every 100 ms on the Timer's own thread.
        // The task posts its view work to the UI thread. The timer lives until onDestroy cancels
        // it.
        checkTimer.schedule(new CheckIsDownloadingMain(), 0, 100);

        // Records the activity title as both the drawer and content title, then builds a
        // two-section list adapter from section, favs and musix.
        mTitle = mDrawerTitle = getTitle();
        adapter = new SeparatedListAdapter(this);

        // load slide menu items
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        adapter.addSection(section[0], new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, favs));
        adapter.addSection(section[1], new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, musix));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Uses the toolbar as the action bar, with the drawer icon as its up indicator and a black
        // background.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Set up the drawer.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The NavigationView may be missing from the layout. Its item selection is wired only when
        // it is found.
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }
        displayView(0);

        searchViewEditText = (EditText) findViewById(R.id.searchViewEditText);
        // Gaining focus swaps in the search fragment. Focus is then cleared so the next tap fires
        // this again. The drawer is closed on every focus change, gained or lost.
        searchViewEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    searchViewFragment = new UpdatedSearchActivity();
                    fragmentManager.beginTransaction().replace(R.id.containerView, searchViewFragment).commit();
                    searchViewEditText.clearFocus();
                    getSupportActionBar().setTitle("Search");
                }
                mDrawerLayout.closeDrawers();
            }
        });

        // White rounded rectangle for the search box. The eight radii are x/y pairs for the four
        // corners, 15 px each, with a 1 px transparent stroke.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{15, 15, 15, 15, 15, 15, 15, 15});
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        gradientDrawable.setStroke(1, Color.parseColor("#00000000"));
        searchViewEditText.setBackgroundDrawable(gradientDrawable);
// in-app Billing
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(
                        new PurchasesUpdatedListener() {
                            // Empty, so purchase results delivered to this client are not acted on
                            // here. Subscription state comes only from the history query below.
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                            }
                        }
                )
                .enablePendingPurchases()
                .build();

        // Connects asynchronously. Once setup reports OK, the subscription purchase history is
        // queried, and that query's callback updates EXPIRE.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                            .build(), new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                            // Each record's products are checked in turn. Month or free-trial
                            // products use a 30-day window and the year product a 365-day window.
                            // Every match overwrites EXPIRE, so the last matching record in the
                            // list decides it. An empty history leaves the stored value as it was.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Access the list of purchase history
                                SharedPreferences sharedPreferences = getSharedPreferences("Subscriptions", MODE_PRIVATE);
                                boolean b = sharedPreferences.getBoolean("EXPIRE", true);
                                for (PurchaseHistoryRecord purchaseHistory : list) {
                                    long purchaseTimeMillis = purchaseHistory.getPurchaseTime();
                                    List<String> skusList = purchaseHistory.getProducts();
                                    for (String sku : skusList) {
                                        if (sku.equals("com.ixlalia.monthaccess") || sku.equals("com.ixlalia.freetrial")) {
                                            // Add 30 days to the purchase time
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            // isExpired returns true once purchase time plus the
                                            // window has passed. For example, a monthly purchase
                                            // made 10 days ago expires 20 days ahead, stores false
                                            // and suppresses the ad on the next onCreate.
                                            editor.putBoolean("EXPIRE", isExpired(purchaseHistory, 30));
                                            editor.commit();
                                            Log.d("BILLING", "Added 30 days to subscription ");
                                        }
                                        if (sku.equals("com.ixlalia.yearaccess")) {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("EXPIRE", isExpired(purchaseHistory, 365));/// adding yearly subscriptions
                                            editor.commit();
                                            Log.d("BILLING", "Added year to subscription ");
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

            // Nothing reconnects here, so a lost connection leaves EXPIRE at whatever was last
            // stored.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Forces ads off for later launches when enabled. The check above has already decided this
        // launch's ad.
        if (SUBSCRIPTIONS_ENABLE) {
            sharedPreferences = getSharedPreferences("Subscriptions", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("EXPIRE", false);
            editor.commit();
        }
        // Links the drawer to the toolbar's icon. Opening or closing it invalidates the options
        // menu, so onCreateOptionsMenu runs again and re-applies search visibility for the current
        // checkTab.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // refresh the options menu
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // refresh the options menu
                supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);


        // Leaves the home section in the container with the home row highlighted, matching an
        // empty checkTab.
        updatedHomeActivity = new UpdatedHomeActivity();
        MainActivity.fragmentManager.beginTransaction().replace(R.id.containerView, updatedHomeActivity).commit();
        mDrawerLayout.closeDrawers();

        sideBarBackground(homeLayout);


    }


    /**
     * Resets the action bar title to the app name, draws the given row as selected, restores the
     * previous row's normal background and remembers the new row. Callers that want a section
     * title set it after this call.
     */
    public void sideBarBackground(LinearLayout selectedBackLayout) {
        getSupportActionBar().setTitle("Certified Mixtapes");
        selectedBackLayout.setBackgroundResource(R.drawable.side_bar_selected);
        selectedLayout.setBackgroundResource(R.drawable.side_cell_bg);
        selectedLayout = selectedBackLayout;

    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The only ad callback with behaviour. It reveals the banner that onCreate left GONE.
        adView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    /**
     * Both set by onCreateOptionsMenu. The drawer's login case and onSearchRequested read them.
     */
    Menu actionMenu;
    String menuItemTitle;

    /**
     * Takes the app's own inappbilling Purchase type, not the billing library's Purchase imported
     * above. A purchase time of 0 or less gives false.
     */
    boolean verifyDeveloperPayload(com.ixlalia.mixtapes.inappbilling.Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // The payload itself is not checked; only a set purchase time counts.
        return purchase.getPurchaseTime() > 0;
    }


    /**
     * Returns true when the purchase state is anything other than 0. The purchase time is read but
     * doesn't affect the result.
     */
    boolean getPurchaseTime(com.ixlalia.mixtapes.inappbilling.Purchase purchase) {

        long purchaseTime = purchase.getPurchaseTime();
        boolean purchaseState = purchase.getPurchaseState() != 0;
        return purchaseState;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true when now is at or after expirationDate, false when it is earlier, and false for
     * an empty string or a date that won't parse. The expire argument doesn't influence the
     * result. Now is formatted and re-parsed with the same pattern, so both sides are cut to whole
     * seconds before comparing.
     */
    public boolean checkExpiration(boolean expire, String expirationDate) {
        if (!expirationDate.equals("")) {
            long currentTime = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(currentTime);

            // hh is the 12-hour clock paired with an AM/PM marker. The format uses the device's
            // default locale and time zone, so expirationDate must be written the same way to
            // parse.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            String currentDateString = sdf.format(now.getTime());

            Date currentDate;
            Date expDate;
            try {
                currentDate = sdf.parse(currentDateString);
                expDate = sdf.parse(expirationDate);
                if (currentDate.compareTo(expDate) > 0) {
                    System.out.println("Today is after Expire Date");
                    return true;
                } else if (currentDate.compareTo(expDate) < 0) {
                    System.out.println("Today is before Expire");
                    return false;
                } else if (currentDate.compareTo(expDate) == 0) {
                    System.out.println("Today is equal to Expire");
                    return true;
                } else {
                    System.out.println("How to get here?");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Maps a drawer position to content. 0 is home and 1 is TabController. 3 to 5 are favourites,
     * favourite tracks and playlists, each choosing between a LogInDialog and the section based on
     * the stored username. 6 is downloads, 7 a music-request email, 8 DMCA and 9
     * InAppBillingActivity. Position 2 and unknown positions change nothing but still close the
     * drawer.
     */
    protected void displayView(int position) {
        // update the main content by replacing fragments
        getSupportActionBar().setTitle("Certified Mixtapes");
        // Refreshes userString from the stored username on every call.
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
        String user_name = sharedPreferences.getString(PREF_USERNAME, "");
        userString = user_name;
        switch (position) {
            case 0:
                updatedHomeActivity = new UpdatedHomeActivity();
                fragmentManager.beginTransaction().replace(R.id.containerView, updatedHomeActivity).commit();
                break;
            case 1:
                fragment = new TabController();
                fragmentManager.beginTransaction().replace(R.id.containerView, fragment).commit();
                break;

            case 3:
                if (user_name == "") {
                    lg = new LogInDialog();
                    lg.getActivity("favoritemixtapes");
                    lg.show(getSupportFragmentManager(), "");
                } else {
                    favActivity = new FavoriteActivity();
                    fragmentManager.beginTransaction().replace(R.id.containerView, favActivity).commit();
                }
                break;
            case 4:
                if (user_name == "") {
                    lg = new LogInDialog();
                    lg.getActivity("favoritemixtapes");
                    lg.show(getSupportFragmentManager(), "");
                } else {
                    favTrack = new FavoriteTrack();
                    fragmentManager.beginTransaction().replace(R.id.containerView, favTrack).commit();
                }
                break;
            case 5:
                if (user_name == "") {
                    lg = new LogInDialog();
                    lg.getActivity("favoritemixtapes");
                    lg.show(getSupportFragmentManager(), "");
                } else {
                    playlist = new PlaylistActivity();
                    fragmentManager.beginTransaction().replace(R.id.containerView, playlist).commit();

                }
                break;
            case 6:
                download = new GridViewFragment();
                fragmentManager.beginTransaction().replace(R.id.containerView, download).commit();
                break;

            case 7:
                // Opens a plain-text send chooser with a fixed subject and a body template holding
                // empty Title and Artist lines for the user to fill in.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@musicapp.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Music Request - Certified Mixtapes");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Title -" + "\n" + "Artist -" + "\n");
                startActivity(emailIntent);
                break;
            case 8:
                dmca = new DmcaActivity();
                fragmentManager.beginTransaction().replace(R.id.containerView, dmca).commit();
                break;
            // Starts the billing screen and then falls through to default, which only breaks.
            case 9:
                startActivity(new Intent(this, InAppBillingActivity.class));
            default:
                break;
        }
        // Runs for every position, including those that launch another activity or show the login
        // dialog.
        mDrawerLayout.closeDrawers();
    }

    /**
     * Called when a drawer item is selected.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        // Translates NavigationView item ids into displayView positions, such as nav_prem to 9.
        // Every branch returns true, so the tapped item stays checked.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Set item in checked state
                        menuItem.setChecked(true);
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                displayView(0);
                                return true;
                            case R.id.nav_fav_mixtapes:
                                displayView(3);
                                return true;
                            case R.id.nav_fav_tracks:
                                displayView(4);
                                return true;
                            case R.id.nav_playlist:
                                displayView(5);
                                return true;
                            case R.id.nav_download:
                                displayView(6);
                                return true;
                            case R.id.nav_request:
                                displayView(7);
                                return true;
                            case R.id.nav_dmca:
                                displayView(8);
                                return true;
                            case R.id.nav_prem:
                                displayView(9);
                                return true;
                            case android.R.id.home:
                                mDrawerLayout.openDrawer(Gravity.START);
                                return true;
                            // Logout from the drawer only removes the four identity keys. Unlike
                            // onOptionsItemSelected, it keeps the local favourite and playlist
                            // tables and the server-request flags.
                            case R.id.login:
                                if (menuItemTitle != null && menuItemTitle.equals("Login")) {
                                    LogInDialog logInDialog = new LogInDialog();
                                    logInDialog.onRegisterDialog(MainActivity.this).show();
                                } else if (menuItemTitle != null && menuItemTitle.equals("Logout")) {
                                    SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
                                    sharedPreferences.edit().remove("Email").commit();
                                    sharedPreferences.edit().remove("username").commit();
                                    sharedPreferences.edit().remove("UserId").commit();
                                    sharedPreferences.edit().remove("password").commit();
                                    if (actionMenu != null) {
                                        actionMenu.findItem(0).setTitle("Login");
                                    }
                                }
                                return true;
                            default:
                                mDrawerLayout.closeDrawers();
                                return true;
                        }
                    }
                });
    }

    //adding fragments to view-pager
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new HomeActivity(), "Home");
        adapter.addFragment(new AlbumsActivity(), "Albums");
        adapter.addFragment(new PopularActivity(), "Popular");
        adapter.addFragment(new NewActivity(), "New");
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
    }


    /**
     * Pager adapter backed by two parallel lists. addFragment appends to both, so index i always
     * pairs a fragment with its tab title. Fragments are created up front and getItem returns
     * those same instances.
     */
    public static class Adapter extends FragmentPagerAdapter {
        private final List<String> mFragmentTitles = new ArrayList<>();
        private final List<Fragment> mFragments = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }


    private void removeTabs() {
        tabLayout.removeAllTabs();
        tabLayout.notify();
    }

    @Override
    protected void onResume() {

        if (checkTab.equalsIgnoreCase("home")) {
            checkTab = "";
            sideBarBackground(homeLayout);
            updatedHomeActivity = new UpdatedHomeActivity();
            MainActivity.fragmentManager.beginTransaction().replace(R.id.containerView, updatedHomeActivity).commit();
            mDrawerLayout.closeDrawers();
        } else if (checkTab.equalsIgnoreCase("offline")) {
            offlineFragment = new OfflineFragment();
            fragmentManager.beginTransaction().replace(R.id.containerView, offlineFragment).commit();
            mDrawerLayout.closeDrawers();
            sideBarBackground(offlineLayout);
            getSupportActionBar().setTitle("Offline Library");
        } else if (checkTab.equalsIgnoreCase("favMixtapes")) {
            favMixtapesFragment = new FavMixtapesAndAlbumsFragment();
            fragmentManager.beginTransaction().replace(R.id.containerView, favMixtapesFragment).commit();
            mDrawerLayout.closeDrawers();
            sideBarBackground(favMixtapesLayout);
            getSupportActionBar().setTitle("Favorite Mixtape & Albums");
        } else if (checkTab.equalsIgnoreCase("favTracks")) {
            favTrackFragment = new FavTracksFragment();
            fragmentManager.beginTransaction().replace(R.id.containerView, favTrackFragment).commit();
            mDrawerLayout.closeDrawers();
            sideBarBackground(favTrackLayout);
            getSupportActionBar().setTitle("Fav Tracks");
        } else if (checkTab.equalsIgnoreCase("search")) {
            searchViewFragment = new UpdatedSearchActivity();
            fragmentManager.beginTransaction().replace(R.id.containerView, searchViewFragment).commit();
            mDrawerLayout.closeDrawers();
            searchViewEditText.clearFocus();
            getSupportActionBar().setTitle("Search");
        } else if (checkTab.equalsIgnoreCase("playlist")) {
            checkTab = "playlist";
            playListFragment = new PlayListFragment();
            fragmentManager.beginTransaction().replace(R.id.containerView, playListFragment).commit();
            mDrawerLayout.closeDrawers();
            sideBarBackground(playlistLayout);
            getSupportActionBar().setTitle("Playlist");
        } else if (checkTab.equalsIgnoreCase("recentAlbums")) {
            checkTab = "recentAlbums";
            recentMixtapesAlbumsFragment = new RecentMixtapesAndAlbumsFragment();
            fragmentManager.beginTransaction().replace(R.id.containerView, recentMixtapesAlbumsFragment).commit();
            mDrawerLayout.closeDrawers();
            sideBarBackground(recentMixtapesLayout);
            getSupportActionBar().setTitle("Recent Mixtapes");
        } else if (checkTab.equalsIgnoreCase("FavVideos")) {
            checkTab = "FavVideos";
            favVideosFragment = new FavVideosFragments();
            fragmentManager.beginTransaction().replace(R.id.containerView, favVideosFragment).commit();
            mDrawerLayout.closeDrawers();
            sideBarBackground(favVideosLayout);
            getSupportActionBar().setTitle("Fav Videos");
        } else if (checkTab.equalsIgnoreCase("dmca")) {
            checkTab = "dmca";
            dmcaFragment = new DMCAFragment();
            fragmentManager.beginTransaction().replace(R.id.containerView, dmcaFragment).commit();
            mDrawerLayout.closeDrawers();
            sideBarBackground(DCMALayout);
            getSupportActionBar().setTitle("Digital Millenium Copyright Act.");
        } else if (checkTab.equalsIgnoreCase("followus")) {
            checkTab = "followus";
            followUsFragment = new FollowUsFragment();
            fragmentManager.beginTransaction().replace(R.id.containerView, followUsFragment).commit();
            mDrawerLayout.closeDrawers();
            sideBarBackground(followUsLayout);
            getSupportActionBar().setTitle("Follow Us");
        } else if (checkTab.equalsIgnoreCase("settings")) {
            checkTab = "settings";
            settingAccFragment = new SettingsFragment();
            fragmentManager.beginTransaction().replace(R.id.containerView, settingAccFragment).commit();
            mDrawerLayout.closeDrawers();
            sideBarBackground(settingAccLayout);
            getSupportActionBar().setTitle("Settings");
        }

        // The shared allTracks list is kept while a download is running and emptied otherwise.
        if (!Common.IS_DOWNLOADING) {
            MixtapesDetailPageActivity.allTracks.clear();
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
        String userName = sharedPreferences.getString(PREF_USERNAME, "");
        userString = userName;
        String userEmail = sharedPreferences.getString("Email", "");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bar_menu, menu);
        CurrentMenu = menu;
        searchItem = menu.findItem(R.id.action_search);
        MenuItem loginItem = menu.findItem(R.id.login);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchItem.setVisible(false);
        loginItem.setVisible(false);
        if (checkTab.equalsIgnoreCase("offline") || checkTab.equals("favMixtapes")) {
            searchItem.setVisible(true);
        }
        menuItemTitle = "LogIn";
        if (!userEmail.equals("")) {
            menuItemTitle = "Logout";
            menu.findItem(R.id.login).setTitle("Logout").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        actionMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // System.gc only suggests a collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);

                return true;
            case R.id.login:
                if (item.getTitle().equals("Login")) {
                    LogInDialog logInDialog = new LogInDialog();
                    logInDialog.onRegisterDialog(MainActivity.this).show();
                } else if (item.getTitle().equals("Logout")) {
                    DBHandler dbHandler = new DBHandler(getApplicationContext(), null, null, 1);
                    dbHandler.deleteAllProducts();
                    dbHandler.deleteAllFavTracks();
                    dbHandler.deleteAllPlayList();
                    dbHandler.deleteAllPlayListSongs();
                    SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
                    sharedPreferences.edit().remove("Email").commit();
                    sharedPreferences.edit().remove("username").commit();
                    sharedPreferences.edit().remove("UserId").commit();
                    sharedPreferences.edit().remove("password").commit();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("flagToServerRequest", "0");
                    editor.putString("flagToServerRequestFavTracks", "0");
                    editor.putString("flagToServerRequestPlayList", "0");
                    editor.putString("flagToServerRequestFavVideos", "0");
                    editor.commit();
                    item.setTitle("Login");

                }
                return true;
            default:
                // Handle your other action bar items...
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // mDrawerToggle is created in onCreate, so it exists by the time this runs.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onSearchRequested() {
        MenuItem searchMenuItem = actionMenu.getItem(1);


        if (searchMenuItem.isVisible()) {
            toggleSearch(searchMenuItem, false);
        } else {
            toggleSearch(searchMenuItem, true);
        }

        return false;
    }

    protected void toggleSearch(MenuItem searchMenuItem, boolean b) {

    }

    /**
     * Timer task that runs every 100 ms and posts all its view work to the UI thread. It shows or
     * hides the downloading row, matches the play icon to IS_PLAYING, and updates the mini player
     * while MusicService.drawerPlayerShow is set. The outer catch keeps a failure from reaching
     * the Timer thread, which would otherwise stop the schedule.
     */
    class CheckIsDownloadingMain extends TimerTask {

        @Override
        public void run() {
            try {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (Common.IS_DOWNLOADING) {
                            downloadingLayout.setVisibility(View.VISIBLE);
                        } else {
                            downloadingLayout.setVisibility(View.GONE);
                        }
                        if (MusicService.IS_PLAYING) {
                            playButton.setImageResource(R.drawable.pause_track);
                        } else {
                            playButton.setImageResource(R.drawable.play_track);
                        }
                        if (MusicService.drawerPlayerShow) {
                            // A 100 dp bottom margin keeps the drawer's scroll view clear of the
                            // player bar. For example, density 2.0 gives 200 px.
                            float density = getResources().getDisplayMetrics().density;

                            playerLayout.setVisibility(View.VISIBLE);
                            scrollparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            scrollparams.setMargins(0, 0, 0, (int) (100 * density)); //substitute parameters for left, top, right, bottom
                            drawerScroll.setLayoutParams(scrollparams);
                            // Both values are in seconds. A totalSongLength of 185000 ms gives max
                            // 185, and a position of 61500 ms gives progress 61. Errors reading
                            // the player position, such as after it was released, are ignored.
                            drawerSeekBar.setMax(MusicService.totalSongLength / 1000);
                            try {
                                drawerSeekBar.setProgress(MusicService.mPlayer.getCurrentPosition() / 1000);
                            } catch (Exception e) {

                            }
                            try {
                                JSONObject trackObj;
                                // The shown track is taken from whichever queue isRecent selects,
                                // at queueIndex.
                                if (MusicService.isRecent) {
                                    trackObj = MusicService.recentSongsQueue.get(MusicService.queueIndex);
                                } else {
                                    trackObj = MusicService.songsQueue.get(MusicService.queueIndex);
                                }
                                String trackTitleString = trackObj.getString("TrackTitle");
                                String checkString = trackTitle.getText().toString();
                                // Title, album and cover are reloaded only when the displayed
                                // title differs from the queued one. This keeps Picasso from
                                // refetching the image on every 100 ms tick.
                                if (!checkString.equalsIgnoreCase(trackTitleString.trim())) {
                                    Log.d("chedckString", trackTitleString + "--" + trackTitle.getText().toString());
                                    JSONObject albumObj = trackObj.getJSONObject("Album");
                                    String trackAlbumString = albumObj.getString("Title");
                                    String trackImageUrl = albumObj.getString("CoverImageName");
                                    trackTitle.setText(trackTitleString);
                                    trackAlbum.setText(trackAlbumString);
                                    Picasso.with(getApplicationContext()).load(trackImageUrl).placeholder(R.drawable.place_holder).into(albumImage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwards a list position straight to displayView, so list order must match displayView's
     * position cases.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // display view for selected nav drawer item
            displayView(position);
        }

    }

    @Override
    protected void onPostResume() {
        // Closes the drawer after every resume, so returning from another screen never leaves it
        // open.
        mDrawerLayout.closeDrawers();
        super.onPostResume();
    }

    /**
     * Adds days to the purchase time in the local calendar and reports whether that moment is
     * already past. For example, a 365-day window from a purchase 400 days ago returns true, and
     * one from 100 days ago returns false.
     */
    boolean isExpired(PurchaseHistoryRecord purchaseHistory, int days) {
        long purchaseTimeMillis = purchaseHistory.getPurchaseTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(purchaseTimeMillis);
        calendar.add(Calendar.DAY_OF_MONTH, days); // 365 for yearly
        return calendar.before(Calendar.getInstance());
    }


}
