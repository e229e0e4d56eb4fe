/*
 * Shows one album or mixtape: it loads the album's details and its track list from the web service
 * by albumId, fills a parallax header and a list, and lets the user play, download, favourite,
 * comment on, share, or add tracks to a playlist. onCreate reads the intent extras, posts a view
 * count, checks the local favourite_albums table, and then starts the album and track requests.
 * The track response fills allTracksTemp and allTracksTemp2 and starts a one-second timer, which
 * copies the tracks into the static allTracks whenever no download is running. Static fields such
 * as context, pref, albumId, allTracksTemp and interstitialAd let the static dialog, favourite and
 * download helpers work without an instance reference. Downloads go through showInterstitial,
 * which shows a ready interstitial first and otherwise opens DownloadsActivity directly.
 */
package com.ixlalia.mixtapes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.RetryPolicy;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.Adapters.MixtapeDetailListViewAdapter;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.fragments.PlayListFragment;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.views.ObservableListView;
import com.ixlalia.mixtapes.views.ObservableScrollViewCallbacks;
import com.ixlalia.mixtapes.views.ScrollState;
import com.ixlalia.mixtapes.views.ScrollUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixtapesDetailPageActivity extends DrawerClass implements ObservableScrollViewCallbacks, MaxAdViewAdListener {
    /**
     * Track list handed to the download code. onCreate and the timer replace it only while
     * Common.IS_DOWNLOADING is false, so a running download keeps the list it started with.
     */
    public static List<JSONObject> allTracks = new ArrayList<>();
    /**
     * Collects every track object returned by GetTracks. moreInfoDialog and requestTrackFav read
     * it with a 1-based trackIndex minus one. It is cleared only in onCreate.
     */
    public static List<JSONObject> allTracksTemp = new ArrayList<>();
    /**
     * Set to the most recently created instance in onCreate. The static helpers use it for
     * dialogs, database access and starting activities, so they must not run before onCreate.
     */
    static Context context;
    /**
     * Read for "UserId"; an empty string counts as not logged in, and every account action then
     * goes to LoginActivity.
     */
    static SharedPreferences pref;
    static String userId;
    /**
     * Comes from the "albumId" intent extra and is used in every request URL or body and in every
     * local favourite query.
     */
    static String albumId;
    /**
     * Its drawable shows the current favourite state, selected or unselected, kept in step with
     * isFavourite.
     */
    static ImageView likeImage;
    /**
     * Created only when the subscription counts as expired; when it is null, showInterstitial
     * treats the ad as not ready and goes straight to the download screen.
     */
    private static MaxInterstitialAd interstitialAd;
    /** The download chosen while the interstitial shows; onAdHidden starts it. */
    private static int adIndex;
    private static String adCount = "all";
    private static boolean mAdIsLoading;
    /**
     * Display density; it turns the fixed layout offsets used in onCreate and onScrollChanged into
     * pixels.
     */
    float scale;
    TextView artistName;
    TextView djName;
    TextView artistHeading;
    TextView djNameHeading;
    TextView keywordsHeading;
    TextView keywords;
    TextView viewsHeading;
    TextView views;
    TextView downloadHeading;
    TextView downloads;
    View topPanel;
    ImageView commentImage;
    ImageView shareImage;
    String url;
    /**
     * 1 when this album is a favourite, 0 otherwise. It is set from the local table in onCreate
     * and flipped after a successful add or remove, and it decides which endpoint addFavRequest
     * calls.
     */
    int isFavourite = 0;
    /**
     * Runs CheckIsDownloading every second once tracks have loaded; it is cancelled in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * The track list of this instance, rebuilt on each successful GetTracks response. List
     * positions minus the two header rows index into it, and a copy becomes the MusicService
     * queue.
     */
    List<JSONObject> allTracksTemp2 = new ArrayList<>();
    /**
     * From the "addPlaylist" extra. When true, tapping a track adds it to the playlist open in
     * PlayListSongsActivity instead of playing it, and the done button is shown.
     */
    boolean addPlaylist = false;
    private MaxAdView adView;
    /**
     * Counts consecutive interstitial load failures and sets the backoff delay; a successful load
     * resets it.
     */
    private int retryAttempt;
    private View mImageView;
    private View mOverlayView;
    private ObservableListView mListView;
    /**
     * Pixel height of the transparent list header that leaves room for the cover image; it is also
     * the scroll distance after which the list background stops moving.
     */
    private int mParallaxImageHeight;
    private View mHeaderView;
    private View mToolbarView;
    private View mListBackgroundView;
    private int mBaseTranslationY;
    // Interstitial listener to observe various events
    MaxAdListener intersListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Reset so that the next run of failures starts again from the shortest delay.
            retryAttempt = 0;

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Interstitial ad is hidden. Pre-load the next ad
            interstitialAd.loadAd();
            // Continues to the download screen after the ad closes, with the download the user
            // chose.
            downloadIntent(adIndex, adCount);

        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Interstitial ad failed to load
            // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

            retryAttempt++;
            // Delay is 2 to the power min(6, attempt) seconds: attempt 1 gives 2000 ms, attempt 3
            // gives 8000 ms, and attempt 6 or any later one gives 64000 ms.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.loadAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Interstitial ad failed to display. Load the next ad.
            interstitialAd.loadAd();
        }
    };


    @Override
    protected void onDestroy() {
        // Stops the per-second list sync so it no longer touches static state once the activity is
        // gone.
        timer.cancel();
        timer.purge();
        // While a download runs, the downloader still relies on allTracks, so it is kept.
        if (!Common.IS_DOWNLOADING) {
            allTracks.clear();
        }

        super.onDestroy();
    }

    /**
     * Static so the static track dialog can call it. When an ad is shown, the download starts
     * later from onAdHidden; otherwise downloadIntent runs at once with the given index and count.
     */
    private static void showInterstitial(int index, String count) {
        // Check if ad is ready
        if (interstitialAd != null && interstitialAd.isReady()) {
            adIndex = index;
            adCount = count;
            interstitialAd.showAd();
        } else {
            downloadIntent(index, count);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixtapes_detail_page);
        // Must be assigned before any static helper runs, because those helpers take their context
        // from this field.
        context = this;

        // if subscription expired then ads will be displayed
        SharedPreferences preferences = getSharedPreferences("Subscriptions", Context.MODE_PRIVATE);
        // The default of true means a missing subscription record counts as expired, so ads are
        // set up.
        if (preferences.getBoolean("EXPIRE", true)) {
            // The banner starts loading but stays hidden until onAdLoaded makes it visible.
            adView = findViewById(R.id.adView);

            // Load the adView
            adView.loadAd();
            // Hide banner / MREC
            adView.setVisibility(View.GONE);

            // Add listeners to observe various events
            adView.setListener(this);
            adView.setRevenueListener(Common.adRevenueListener);

            // Create the interstitial ad
            interstitialAd = new MaxInterstitialAd("YOUR_AD_UNIT_ID", this);

            // Load the first ad
            interstitialAd.setListener(intersListener);
            interstitialAd.setRevenueListener(Common.adRevenueListener);
            interstitialAd.loadAd();
        }


        // until downloading is not running, clear the list and initialize the Common.allTracks
        if (!Common.IS_DOWNLOADING) {
            // Common.allTracks gets a new list object instead of being cleared, so any earlier
            // reference to the old list is left unchanged.
            allTracks.clear();
            Common.allTracks = new ArrayList<>();
        }
        // Static, so it would otherwise still hold tracks from an album opened earlier, and the
        // 1-based lookups would hit the wrong entries.
        allTracksTemp.clear();


        // The intent must carry extras with "albumId"; getExtras returns null when there are none,
        // and the next line would then fail.
        Bundle extras = getIntent().getExtras();
        albumId = extras.getString("albumId");
        try {
            // getBoolean returns false when the key is absent, so the normal case is play mode.
            addPlaylist = extras.getBoolean("addPlaylist");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // updating number of views
        updateMixtapeView();

        scale = getResources().getDisplayMetrics().density;


        topPanel = findViewById(R.id.topPanel);
        mOverlayView = findViewById(R.id.overlay);

        LinearLayout detailLayout = findViewById(R.id.detailLayout);
        detailLayout.bringToFront();
        mHeaderView = findViewById(R.id.sticky);
        mHeaderView.setVisibility(View.INVISIBLE);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarView = findViewById(R.id.toolbar);

        mToolbarView.setBackgroundColor(Color.parseColor("#000000"));


        // Pixel height of the flexible header area, found by multiplying a fixed layout value by
        // the density.
        mParallaxImageHeight = (int) (386 * scale);


        mImageView = findViewById(R.id.image);
        mListView = (ObservableListView) findViewById(R.id.list);
        mListView.setScrollViewCallbacks(this);
        // Two header views are added to the list below, so list position 2 is the first track. For
        // example, position 5 maps to index 3, the fourth track.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // the list has two header views before the tracks
                if (addPlaylist) {
                    addSongToPlaylist(position - 2);
                } else {

                    // Stops any current playback and resets the static player state, so
                    // MusicPlayerActivity starts the new queue from a clean state.
                    stopService(new Intent(getApplicationContext(),
                            MusicService.class));
                    MusicService.IS_PLAYING = false;
                    MusicService.totalSongLength = 0;
                    MusicService.queueIndex = 0;
                    MusicService.backgroundSeekBar = null;

                    // Any exception from purging or cancelling the service timer is ignored, so
                    // starting the player never depends on it.
                    try {
                        MusicService.timer.purge();
                        MusicService.timer.cancel();
                    } catch (Exception e) {

                    }

                    Intent nextScreen = new Intent(context, MusicPlayerActivity.class);
                    //Sending data to another Activity
                    MusicService.songsQueue = new ArrayList<>(allTracksTemp2);
                    MusicService.isRecent = false;
                    MusicService.queueIndex = position - 2;
                    Log.d("positionArray", Integer.toString(MusicService.queueIndex) + "--" + Integer.toString(MusicService.songsQueue.size()));
                    context.startActivity(nextScreen);

                }

            }
        });


        // Set padding view for ListView. This is the flexible space.
        View paddingView = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mParallaxImageHeight);
        paddingView.setLayoutParams(lp);

        paddingView.setClickable(true);

        // These two headers, the flexible space first and then the padding row, are why the click
        // handler and the playlist path subtract 2 from the position.
        mListView.addHeaderView(paddingView);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Not selectable, so a tap on it is no track click
        mListView.addHeaderView(inflater.inflate(R.layout.padding, mListView, false), null, false);


        // Translated in onScrollChanged so the background follows the list content up to the
        // header height.
        mListBackgroundView = findViewById(R.id.list_background);


        artistName = findViewById(R.id.artistName);
        // Each boldFont call builds a new Typeface from the asset file.
        artistName.setTypeface(boldFont());
        djName = findViewById(R.id.djName);
        djName.setTypeface(boldFont());
        keywords = findViewById(R.id.keywords);
        keywords.setTypeface(boldFont());
        views = findViewById(R.id.views);
        views.setTypeface(boldFont());
        downloads = findViewById(R.id.downloads);
        downloads.setTypeface(boldFont());

        artistHeading = findViewById(R.id.artistHeading);
        artistHeading.setTypeface(boldFont());
        djNameHeading = findViewById(R.id.djNameHeading);
        djNameHeading.setTypeface(boldFont());
        keywordsHeading = findViewById(R.id.keywordsHeading);
        keywordsHeading.setTypeface(boldFont());
        viewsHeading = findViewById(R.id.viewsHeading);
        viewsHeading.setTypeface(boldFont());
        downloadHeading = findViewById(R.id.downloadHeading);
        downloadHeading.setTypeface(boldFont());

        likeImage = findViewById(R.id.likeImage);

        pref = getSharedPreferences("MyPrefsFile", 0); // 0 - for private mode


        commentImage = findViewById(R.id.commentImage);
        // image click
        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userId = pref.getString("UserId", "");
                if (!userId.equals("")) {
                    Intent intent = new Intent(getApplicationContext(), AddMixtapeComment.class);
                    //Pass or store values into intent
                    intent.putExtra("albumId", albumId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("intentCheck", "likeButton");
                    startActivity(intent);
                }
            }
        });

        shareImage = findViewById(R.id.shareImage);

        // Opens the app's local database only to read the favourite state of this album.
        DBHandler dbHandler = new DBHandler(this, null, null, 1);

        // querying to check whether the album is favourite or not
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        isFavourite = 0;
        // Parameterised lookup by albumId. Any matching row, after the equality check inside the
        // loop, marks the album as a favourite and selects the like icon.
        Cursor cursor = db.rawQuery("SELECT * FROM favourite_albums WHERE albumId = ?;", new String[]{String.valueOf(albumId)});

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getString(cursor.getColumnIndex("albumId")) != null) {

                if (cursor.getString(cursor.getColumnIndex("albumId")).equals(albumId)) {
                    likeImage.setImageResource(R.drawable.button_like_selected);
                    isFavourite = 1;
                }
            }
        }

        db.close();


        // The two requests run at the same time, each with its own progress dialog. The like and
        // share click listeners are attached only when the album response arrives, so taps before
        // then do nothing.
        startRequestGetAlbums();
        startRequestGetTracks();


        if (addPlaylist) {
            // Set here because the album response leaves the title alone in playlist mode, so this
            // playlist title stays.
            getSupportActionBar().setTitle(PlayListSongsActivity.playListName + "(Add track)");
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applies the scroll-dependent transforms again for the restored scroll position, so the
        // header and overlay match the list.
        onScrollChanged(mListView.getCurrentScrollY(), false, false);
    }

    /**
     * Moves topPanel up by half the scroll distance for a parallax effect, raises the overlay
     * alpha from 0 to 1 over the first 300*scale pixels, and keeps the list background under the
     * list. With scale 2 and scrollY 300, the alpha input is 300/600 = 0.5 and the background
     * translation is max(0, 772 - 300) = 472.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        float flexibleRange = mParallaxImageHeight;
        Math.min(1f, scrollY / flexibleRange);

        // Translate overlay and image
        ViewHelper.setTranslationY(topPanel, -scrollY / 2);
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(scrollY / (300 * scale), 0, 1));

        // Once scrollY passes mParallaxImageHeight the value stops at 0, so the background stays
        // put and fills the screen.
        ViewHelper.setTranslationY(mListBackgroundView, Math.max(0, -scrollY + mParallaxImageHeight));

        // Check if the all is moved up to mHeaderBar location.
        // If it moves up below its initial location (negative translationY),
        // we want to stop it. Instead, we scroll up the header in parallax.
        if (dragging || scrollY < (int) (320 * scale)) {
            float translationY = ViewHelper.getTranslationY(mImageView);
            if ((int) (320 * scale) < translationY && (int) (320 * scale) < scrollY) {
                mBaseTranslationY = scrollY;
            }
            float headerTranslationY = ScrollUtils.getFloat(
                    -scrollY, -(int) (320 * scale), 0);


            Log.d("scrollY", Float.toString(scrollY));
            if (scrollY >= 280 * scale) {
                headerTranslationY = -(320 * scale);
            }

            // Cancels any running header animation so it cannot override the translation set on
            // the next line.
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * takePosition is already an index into allTracksTemp2, with the headers removed. The method
     * posts the track id and PlayListSongsActivity.Id as numbers. On success it replaces the local
     * playlist entry, flags the playlist screens to reload, and confirms with an alert; a
     * non-success reply only closes the dialog.
     */
    public void addSongToPlaylist(int takePosition) {
        final ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // takePosition must lie within allTracksTemp2; the tracks must have loaded before any row
        // can be tapped.
        final JSONObject singleTrack = allTracksTemp2.get(takePosition);
        String id = null;
        String trackTitle = null;
        try {
            id = singleTrack.getString("Id");
            trackTitle = singleTrack.getString("TrackTitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String finalId = id;

        final String finalTrackTitle = trackTitle;
        PlayListSongsActivity.pref.getString("UserId", "");

        Log.d("responseForAdding", PlayListSongsActivity.Id);
        String url = Common.getUrl() + "/Services/MixtapeService.svc/AddPlaylistTrack";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("accessKey", "YOUR_ACCESS_KEY");
            jsonBody.put("trackId", Long.parseLong(id));
            jsonBody.put("userPlaylistId", Long.parseLong(PlayListSongsActivity.Id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    //hide progress dialog
                    progressDialog.dismiss();

                    JSONObject rsObject = response.getJSONObject("d");
                    String result = rsObject.getString("Response");
                    String reason = rsObject.getString("Reason");
                    if (result.equalsIgnoreCase("success")) {
                        Log.e("responseForAdding", response.toString());
                        DBHandler dbHandler = new DBHandler(context, null, null, 1);
                        // The stored entry for this id is deleted before the new one is added, so
                        // repeated adds leave a single local copy.
                        dbHandler.deletePlaylistSong(finalId);
                        dbHandler.addPlaylistSongs(new DBModel(singleTrack.toString(), finalId));
                        // Static flags that tell the playlist screens to reload their data when
                        // they are next shown.
                        PlayListFragment.isToReload = true;
                        PlayListSongsActivity.hasToReload = true;
                        showAlert(finalTrackTitle);
                    }
                } catch (Exception e) {
                    //hide progress dialog
                    progressDialog.dismiss();
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //hide progress dialog
                progressDialog.dismiss();
                error.printStackTrace();
            }
        });
        RequestQueue requestQueue = ((Common) context.getApplicationContext()).getRequestQueue();
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Confirms which track went into which playlist; the Ok button only closes the dialog.
     */
    private void showAlert(String trackTitle) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("'" + trackTitle + "' added to '" + PlayListSongsActivity.playListName + "' playlist");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mixtape_detail_page, menu);

        // The done button is hidden by default and shown only in playlist mode, where it finishes
        // this screen and returns to the caller.
        MenuItem doneButton = menu.findItem(R.id.done_button);
        doneButton.setVisible(false);

        if (addPlaylist) {
            doneButton.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int myItemId = item.getItemId();

        if (myItemId == R.id.done_button) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the album's tracks with a GET. On success it fills three parallel lists (title,
     * order, size) for the adapter and stores each raw track object in both allTracksTemp and
     * allTracksTemp2. If any track lacks a field, the catch block skips setting the adapter.
     */
    public void startRequestGetTracks() {

        final List<String> trackName = new ArrayList<>();
        final List<String> trackOrderNumber = new ArrayList<>();
        final List<String> trackSize = new ArrayList<>();

        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();

        // Common.ACCESS_KEY sits right after the path and before "&albumId", so it must supply the
        // start of the query string.
        url = Common.getUrl() + "/Services/MixtapeService.svc/GetTracks" + Common.ACCESS_KEY + "&albumId=" + albumId;

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The sticky header, hidden in onCreate, appears only once the track response
                // arrives, even when that response is not a success.
                mHeaderView.setVisibility(View.VISIBLE);
                //hide progress dialog
                progressDialog.dismiss();

                try {

                    JSONObject rsObject = response.getJSONObject("d");
                    String result = rsObject.getString("Response");
                    String reason = rsObject.getString("Reason");


                    if (result.equalsIgnoreCase("success")) {

                        JSONArray jArray = rsObject.getJSONArray("ResponseObject");
                        // Only allTracksTemp2 is cleared here; allTracksTemp keeps collecting
                        // until the next onCreate.
                        allTracksTemp2.clear();


                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jsonObject = (JSONObject) jArray.get(i);

                            allTracksTemp.add(jsonObject);
                            allTracksTemp2.add(jsonObject);

                            String title = jsonObject.getString("TrackTitle");
                            String order = jsonObject.getString("Order");
                            String size = jsonObject.getString("Size");
                            trackName.add(title);
                            trackOrderNumber.add(order);
                            trackSize.add(size);
                        }

                        if (!Common.IS_DOWNLOADING) {
                            // allTracks now points at the same list object as allTracksTemp, not
                            // at a copy.
                            allTracks = allTracksTemp;
                        }

                        //checking is downloading
                        timer.schedule(new CheckIsDownloading(), 0, 1000);

                        MixtapeDetailListViewAdapter adapter = new MixtapeDetailListViewAdapter(getApplicationContext(), trackName, trackOrderNumber, trackSize);
                        mListView.setAdapter(adapter);


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //hide progress dialog

                progressDialog.dismiss();

                Toast toast = Toast.makeText(getApplication(), "Error", Toast.LENGTH_LONG);
                toast.show();
                error.printStackTrace();
            }
        });

        // Fixes each attempt's timeout at 50000 ms in place of Volley's default policy.
        getRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // No retry: the error goes to the error listener
                throw error;
            }
        });


        RequestQueue requestQueue = ((Common) getApplicationContext()).getRequestQueue();
        requestQueue.add(getRequest);
    }

    /**
     * Fetches the album details and uses the first element of ResponseObject. It records the album
     * in the recent table with a timestamp, wires the like and share buttons to this album, and
     * fills the title, cover, artist, DJ, keyword, view and download fields.
     */
    public void startRequestGetAlbums() {

        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();

        url = Common.getUrl() + "/Services/MixtapeService.svc/GetAlbum" + Common.ACCESS_KEY + "&albumId=" + albumId;


        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //hide progress dialog
                progressDialog.dismiss();

                try {

                    JSONObject rsObject = response.getJSONObject("d");
                    String result = rsObject.getString("Response");
                    String reason = rsObject.getString("Reason");

                    if (result.equalsIgnoreCase("success")) {

                        JSONArray jArray = rsObject.getJSONArray("ResponseObject");
                        final JSONObject singleObj = (JSONObject) jArray.get(0);


                        // saving data to database
                        @SuppressLint("SimpleDateFormat") String currentDateandTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm a").format(new Date());

                        DBHandler dbHandler = new DBHandler(context, null, null, 1);
                        // Deleting before adding keeps a single recent entry per album, carrying
                        // the latest time and the full response text.
                        dbHandler.deleteRecentMixtapesAndAlbums(albumId);
                        dbHandler.addRecentMixtapeAndAlbum(new DBModel(response.toString(), albumId, currentDateandTime));

                        // Attached only here, because addFavRequest needs the album object to
                        // store it locally when it is favourited.
                        likeImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //check whether user is already LogIn or not
                                addFavRequest(singleObj);
                            }
                        });

                        String artistNameValue = singleObj.getString("Artists");
                        String viewsValue = singleObj.getString("TotalViews");
                        String keywordsValue = singleObj.getString("KeyWords");
                        String downloadValue = singleObj.getString("TotalDownloads");
                        String image = singleObj.getString("CoverImageName");
                        final String title = singleObj.getString("Title");
                        final String refId = singleObj.getString("RefId");


                        shareImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                // The share text combines the album title with a details link
                                // built from RefId and a store link for this app.
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Checkout '" + title + "' \n https://www.music-service.example/Main/Details?refId=" + refId + " \n @ \nhttps://play.google.com/store/apps/details?id=com.ixlalia.mixtapes&hl=en");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                startActivity(Intent.createChooser(sendIntent, "Share using"));
                            }
                        });


                        // Missing IsMixtape leaves an empty string, so the album is treated as not
                        // a mixtape and no DjUser lookup happens.
                        String IsMixtape = "";

                        try {
                            IsMixtape = singleObj.getString("IsMixtape");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String dJNameRealValue = "";
                        if (IsMixtape.equals("true")) {
                            // If a mixtape has no DjUser object this throws to the outer catch,
                            // and the artist, views, keywords and downloads fields are left unset.
                            JSONObject DjUser = singleObj.getJSONObject("DjUser");
                            dJNameRealValue = DjUser.getString("DJName");
                        }

                        if (IsMixtape.equals("true")) {
                            // A blank name, or the literal text "null", is shown as empty.
                            if (dJNameRealValue.trim().equals("") || dJNameRealValue.equals("null")) {
                                djName.setText("");
                            } else {
                                djName.setText(dJNameRealValue);
                            }
                        } else {
                            djName.setText("");
                        }

                        if (!addPlaylist) {
                            getSupportActionBar().setTitle(title);

                        }
                        // Loads the cover URL into the parallax image, showing the placeholder
                        // drawable until it arrives.
                        Picasso.with(getApplicationContext()).load(image).placeholder(R.drawable.place_holder).into((ImageView) mImageView);

                        artistName.setText(artistNameValue);
                        views.setText(viewsValue);
                        keywords.setText(keywordsValue);
                        downloads.setText(downloadValue);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //hide progress dialog

                progressDialog.dismiss();

                Toast toast = Toast.makeText(getApplication(), "Error", Toast.LENGTH_LONG);
                toast.show();
                error.printStackTrace();
            }
        });

        getRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // No retry: the error goes to the error listener
                throw error;
            }
        });


        RequestQueue requestQueue = ((Common) getApplicationContext()).getRequestQueue();
        requestQueue.add(getRequest);

    }

    /**
     * Toggles this album's favourite state on the server and in the local table. isFavourite picks
     * the endpoint; for example, 0 sends AddMixtapeAsFavorite, and on success it becomes 1, the
     * icon turns selected and the album JSON is stored. Without a logged-in user, LoginActivity
     * opens instead.
     */
    public void addFavRequest(final JSONObject responseToSave) {

        userId = pref.getString("UserId", "");


        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        String url_toSet;

        if (isFavourite == 1) {
            url_toSet = "RemoveMixtapeAsFavorite";
        } else {
            url_toSet = "AddMixtapeAsFavorite";
        }

        if (!userId.equals("")) {

            progressDialog.show();

            String url = Common.getUrl() + "/Services/MixtapeService.svc/" +url_toSet;

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("accessKey", "YOUR_ACCESS_KEY");
                jsonBody.put("albumId", albumId);
                jsonBody.put("userId", userId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    try {
                        Log.e("responseForFavourite", response.toString());
                        JSONObject rsObject = response.getJSONObject("d");
                        String result = rsObject.getString("Response");
                        String reason = rsObject.getString("Reason");
                        if (result.equalsIgnoreCase("success")) {

                            if (isFavourite == 1) {
                                isFavourite = 0;
                                likeImage.setImageResource(R.drawable.button_like_unselected);
                                DBHandler dbHandler = new DBHandler(getApplication(), null, null, 1);
                                dbHandler.deleteProduct(albumId);
                            } else {
                                isFavourite = 1;
                                likeImage.setImageResource(R.drawable.button_like_selected);
                                DBModel dbModel = new DBModel(responseToSave.toString(), albumId);
                                DBHandler dbHandler = new DBHandler(getApplication(), null, null, 1);
                                dbHandler.addData(dbModel);
                            }
                        } else {
                            // A non-success reply shows the server's Reason text.
                            Toast toast = Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_LONG);
                            toast.show();
                        }

                        // A reply saying the album is "already added" is checked whether or not it
                        // was a success. It forces the selected state and stores the album
                        // locally, bringing the device in line with the server.
                        if (reason.contains("already added")) {
                            isFavourite = 1;
                            likeImage.setImageResource(R.drawable.button_like_selected);
                            DBModel dbModel = new DBModel(responseToSave.toString(), albumId);
                            DBHandler dbHandler = new DBHandler(getApplication(), null, null, 1);
                            dbHandler.addData(dbModel);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            });
            RequestQueue requestQueue = ((Common) getApplicationContext()).getRequestQueue();
            requestQueue.add(jsonObjectRequest);
        } else {
            Intent nextScreen = new Intent(getApplicationContext(), LoginActivity.class);
            //Sending data to another Activity
            nextScreen.putExtra("intentCheck", "likeButton");
            startActivity(nextScreen);
        }


    }

    /**
     * trackIndex is a 1-based number as a string; for example, "3" reads allTracksTemp index 2.
     * The dialog looks up the track's local favourite state and offers download all, download this
     * track, and add or remove favourite.
     */
    public static void moreInfoDialog(final String trackName, final String trackIndex) {
        String trackId = null;
        try {
            trackId = allTracksTemp.get(Integer.parseInt(trackIndex) - 1).getString("Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DBHandler dbHandler = new DBHandler(context, null, null, 1);
        SQLiteDatabase db = dbHandler.getWritableDatabase();

        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + "fav_tracks" + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "favourite_track" + " TEXT, " + "track_id" + " TEXT );";
        // Creates the fav_tracks table if it is absent, so the lookup below cannot fail on a fresh
        // database.
        db.execSQL(CREATE_TABLE);

        String query = "SELECT * FROM " + "fav_tracks" + " WHERE " + "track_id" + " = ?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(trackId)});
        int isTrackFavorite = 0;

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getString(cursor.getColumnIndex("track_id")) != null) {
                if (cursor.getString(cursor.getColumnIndex("track_id")).equals(trackId)) {
                    isTrackFavorite = 1;
                }
            }
        }

        String[] itemsList;
        if (isTrackFavorite == 0) {
            // Item positions 0, 1 and 2 match the branches in the click handler below.
            itemsList = new String[]{"Download All", "Download", "Add to Favorites"};
        } else {
            itemsList = new String[]{"Download All", "Download", "Remove from Favorites"};
        }
        db.close();

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        mBuilder.setTitle(trackName);

        final int finalIsTrackFavorite = isTrackFavorite;

        mBuilder.setItems(itemsList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {

                if (item == 0) {
                    // The zero-based index is passed on, so downloads start from this track's
                    // position.
                    showInterstitial(Integer.parseInt(trackIndex) - 1, "all");
                } else if (item == 1) {
                    showInterstitial(Integer.parseInt(trackIndex) - 1, "single");
                } else if (item == 2) {

                    if (finalIsTrackFavorite == 1) {
                        // requestTrackFav gets the original 1-based string and subtracts one
                        // itself.
                        requestTrackFav(trackIndex, "RemoveTrackAsFavorite");
                    } else {
                        requestTrackFav(trackIndex, "AddTrackAsFavorite");
                    }

                }
                dialog.dismiss();
            }
        });

        mBuilder.show();
    }

    /**
     * Posts the albumId so the server counts one more view. A reply is only logged, and errors are
     * only printed.
     */
    public void updateMixtapeView() {

        String url = Common.getUrl() + "/Services/MixtapeService.svc/UpdateMixtapeViews";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("accessKey", "YOUR_ACCESS_KEY");
            jsonBody.put("albumId", albumId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("responseForLogin", response.toString());
                    JSONObject rsObject = response.getJSONObject("d");
                    String result = rsObject.getString("Response");
                    String reason = rsObject.getString("Reason");

                    if (result.equalsIgnoreCase("success")) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        RequestQueue requestQueue = ((Common) getApplicationContext()).getRequestQueue();
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Adds or removes one track as a favourite; url_suffix is the endpoint name and also decides
     * the local action. On success an add stores the track JSON through addDataFavTrack, and any
     * other suffix deletes the local row. Without a logged-in user, LoginActivity opens instead.
     */
    public static void requestTrackFav(String trackIndex, String url_suffix) {

        String trackId = null;
        try {
            // The same 1-based to 0-based conversion as in moreInfoDialog. The index must still be
            // valid in allTracksTemp when the reply arrives, because the success path reads it
            // again.
            trackId = allTracksTemp.get(Integer.parseInt(trackIndex) - 1).getString("Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userId = pref.getString("UserId", "");

        final ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);


        if (!userId.equals("")) {

            progressDialog.show();

            String url = Common.getUrl() + "/Services/MixtapeService.svc/" + url_suffix;

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("accessKey", "YOUR_ACCESS_KEY");
                jsonBody.put("trackId", trackId);
                jsonBody.put("userId", userId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String finalTrackId = trackId;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    progressDialog.dismiss();
                    try {

                        Log.e("responseForFavourite", response.toString());
                        JSONObject rsObject = response.getJSONObject("d");

                        String result = rsObject.getString("Response");
                        String reason = rsObject.getString("Reason");
                        if (result.equalsIgnoreCase("success")) {

                            if (url_suffix.equalsIgnoreCase("AddTrackAsFavorite")) {

                                DBModel dbModel = new DBModel(allTracksTemp.get(Integer.parseInt(trackIndex) - 1).toString(), finalTrackId);
                                DBHandler dbHandler = new DBHandler(context, null, null, 1);
                                dbHandler.addDataFavTrack(dbModel);

                            } else {
                                DBHandler dbHandler = new DBHandler(context, null, null, 1);
                                dbHandler.deleteFavTracks(finalTrackId);
                            }
                        }
                        // An "already added" reason makes sure the local fav_tracks row exists,
                        // whether or not the reply was a success.
                        if (reason.contains("already added")) {
                            DBModel dbModel = new DBModel(allTracksTemp.get(Integer.parseInt(trackIndex) - 1).toString(), finalTrackId);
                            DBHandler dbHandler = new DBHandler(context, null, null, 1);
                            dbHandler.addDataFavTrack(dbModel);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            });
            RequestQueue requestQueue = ((Common) context.getApplicationContext()).getRequestQueue();
            requestQueue.add(jsonObjectRequest);
        } else {
            Intent nextScreen = new Intent(context, LoginActivity.class);
            //Sending data to another Activity
            nextScreen.putExtra("intentCheck", "likeButton");
            context.startActivity(nextScreen);
        }

    }

    /**
     * Static entry point that only forwards to moreInfoDialog.
     */
    public static void dialogBoxCall(String trackName, String trackIndex) {
        moreInfoDialog(trackName, trackIndex);
    }


    /**
     * Each call creates a new Typeface from the asset file.
     */
    public Typeface regularFont() {
        return Typeface.createFromAsset(getAssets(), "fonts/AvenirNextCondensed-Regular.ttf");
    }

    public Typeface boldFont() {
        return Typeface.createFromAsset(getAssets(), "fonts/AvenirNextCondensed-DemiBold.ttf");
    }

    /**
     * When no download is running, it resets the shared download state in Common, including a
     * fresh progress index array of 500 entries, before opening DownloadsActivity. During a
     * download that state is kept, so the running download continues. index travels as a string,
     * and any count other than "all" (ignoring case) becomes "single".
     */
    public static void downloadIntent(int index, String count) {
        if (!Common.IS_DOWNLOADING) {
            Common.allTracks.clear();
            Common.downloadFragment = null;
            Common.layoutsList.clear();
            Common.pbList.clear();
            Common.downloadProcess.clear();
            Common.checkBoxList.clear();
            Common.pbIndex = new int[500];
        }
        Intent nextScreen = new Intent(context, DownloadsActivity.class);
        //Sending data to another Activity
        nextScreen.putExtra("index", Integer.toString(index));

        if (count.equalsIgnoreCase("all")) {
            nextScreen.putExtra("count", "all");
        } else {
            nextScreen.putExtra("count", "single");
        }
        context.startActivity(nextScreen);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The banner was hidden in onCreate and becomes visible only once an ad has actually
        // loaded.
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    /**
     * Runs on the timer thread and posts to the UI thread, so allTracks is replaced on the main
     * thread. Each tick with no download running sets allTracks to a new copy of allTracksTemp2.
     * Any exception from posting is ignored.
     */
    private class CheckIsDownloading extends TimerTask {
        @Override
        public void run() {

            try {

                runOnUiThread(new Runnable() {
                    public void run() {

                        if (!Common.IS_DOWNLOADING) {

                            allTracks = new ArrayList<>(allTracksTemp2);
                            Log.d("arrayLength", Integer.toString(allTracks.size()) + "-2-" + Integer.toString(allTracksTemp2.size()));
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }
}
