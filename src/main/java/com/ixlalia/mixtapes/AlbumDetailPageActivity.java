/*
 * Shows one album: its details and track list come from the web service, and its local favourite,
 * saved-track and recent-history state comes from the SQLite database through DBHandler. onCreate
 * sets the static context first, then starts the Play Billing history check and the ads, and fires
 * three Volley requests: a view-count update, the album details and the track list. The static
 * helpers (downloadIntent, moreInfoDialog, requestTrackFav) need that static context, albumId,
 * pref and allTracksTemp, so they work only after onCreate has run. Track JSON is kept in
 * allTracksTemp and allTracksTemp2 and is also handed to MixtapesDetailPageActivity.allTracks and
 * MusicService for downloads and playback. A one-second timer keeps that download list up to date
 * until onDestroy cancels it.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.Adapters.AlbumDetailListViewAdapter;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailPageActivity extends DrawerClass implements ObservableScrollViewCallbacks, MaxAdViewAdListener{

    View topPanel;
    TextView artistName, keywords, views, downloads, artistHeading,
            keywordsHeading, viewsHeading, downloadHeading;

    private View mImageView;
    private View mOverlayView;
    private ObservableListView mListView;
    private View mListBackgroundView;
    private View mHeaderView;
    private View mToolbarView;
    /**
     * Height in pixels of the parallax cover area, computed in onCreate as 386 dp times the screen
     * density. It sizes the list's first padding header and sets the scroll ranges in
     * onScrollChanged.
     */
    private int mParallaxImageHeight;
    /**
     * Display density from DisplayMetrics, used to turn the dp constants in this class into
     * pixels; for example, 320 dp at density 2.0 is 640 px.
     */
    float scale;
    Switch offlineSwitch;

    /**
     * Static so the static dialog and request helpers can reach it. It is set from the "albumId"
     * intent extra in onCreate and is overwritten whenever another instance of this screen is
     * created.
     */
    static String albumId;
    ImageView commentImage, shareImage;
    /**
     * Holds the latest created instance of this activity, so the static helpers can start
     * activities, show dialogs and reach the application's request queue.
     */
    static Context context;
    /**
     * 1 when this album is in the local favourite_albums table, otherwise 0. addFavRequest reads
     * it to choose between the add and remove endpoints and flips it on success.
     */
    int isFavourite = 0;
    static String userId;
    /**
     * Created with the instance and scheduled only after the track list arrives. onDestroy cancels
     * it, and a cancelled Timer cannot be scheduled again.
     */
    Timer timer = new Timer();
    /**
     * Subscription product ids. The purchase-history check gives ITEM_SKU1 and ITEM_SKU3 a 30-day
     * period and ITEM_SKU2 a 365-day period.
     */
    static final String ITEM_SKU = "com.ixlalia.weekaccess";
    static final String ITEM_SKU1 = "com.ixlalia.monthaccess";
    static final String ITEM_SKU2 = "com.ixlalia.yearaccess";
    static final String ITEM_SKU3 = "com.ixlalia.freetrial";
    /**
     * Per-instance copy of the album's tracks in server order. Its index is zero-based, matching
     * list positions after the two header rows are skipped. It is used for playback queues,
     * playlist adds and the timer's copy.
     */
    List<JSONObject> allTracksTemp2 = new ArrayList<JSONObject>();
    /**
     * Static list of the same track objects, read by the static helpers with a one-based index
     * string (index "1" is element 0). onCreate and onDestroy clear it, but startRequestGetTracks
     * only appends to it.
     */
    public static List<JSONObject> allTracksTemp = new ArrayList<JSONObject>();
    static ImageView likeImage;
    /**
     * Number of rows in saved_tracks whose embedded Album.Id matches this album, counted once in
     * onCreate. It is compared with the track count to decide whether the offline switch shows as
     * on.
     */
    int savedTracksCount = 0;
    /**
     * Decides whether turning the offline switch on starts a download of all tracks or opens
     * InAppBillingActivity.
     */
    boolean mIsPremium = false;
    boolean mSubscribedToMonthlyPrem = false;
    boolean mSubscribedToMonthlyTrial = false;
    boolean mSubscribedToYearlyPrem = false;
    /**
     * Set from the album response. The "Buy Album" item in moreInfoDialog passes it to
     * WebViewActivity, so it is null until the album request has succeeded.
     */
    static String AffiliateLink;
    String url;
    /**
     * "MyPrefsFile" preferences, assigned in onCreate. Their "UserId" value decides whether
     * comment and favourite actions go to the service or to LoginActivity.
     */
    static SharedPreferences pref;
    /**
     * Add-to-playlist mode, read from the "addPlaylist" extra. In this mode a track tap adds the
     * track to PlayListSongsActivity's current playlist instead of playing it, and the done menu
     * item is shown.
     */
    boolean addPlaylist = false;
    /**
     * Clears the static track list and stops the polling timer. It clears
     * MixtapesDetailPageActivity.allTracks only when no download is running, because an active
     * download still needs that list; startRequestGetTracks may have assigned allTracksTemp itself
     * to it.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        allTracksTemp.clear();
        timer.cancel();
        timer.purge();
        if(!Common.IS_DOWNLOADING)
            MixtapesDetailPageActivity.allTracks.clear();
        super.onDestroy();
    }

    private MaxAdView adView;
    private MaxInterstitialAd interstitialAd;
    private int retryAttempt;
    private static boolean mAdIsLoading;

    /**
     * Shows the interstitial if one has loaded; otherwise it goes straight to the downloads
     * screen. After a shown ad is closed, intersListener.onAdHidden opens the downloads screen
     * with index 0 and "all", not with the arguments given here. interstitialAd must already
     * exist, and it is created only when the EXPIRE preference is true.
     */
    private void showInterstitial(int index, String count) {

        if(interstitialAd.isReady() ) {
            interstitialAd.showAd();
        } else {
            downloadIntent( index, count);
        }
    }

    /**
     * Play Billing client, used here only to read subscription purchase history; its
     * purchase-update listener does nothing.
     */
    private BillingClient billingClient;

    /**
     * Builds the screen in a fixed order. The static context comes first because later steps and
     * callbacks use it. Shared download lists are reset when idle, the intent extras are read, and
     * views are looked up before the album and track requests whose callbacks fill them. Local
     * counts of saved tracks and the favourite state are read from SQLite before those requests go
     * out.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail_page);

        context = this;
        billingClient = BillingClient.newBuilder(getApplicationContext()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {

            }
        }).enablePendingPurchases().build();

        // The connection is asynchronous. Only after a successful setup is the subscription
        // history queried, and that result is written to the "Subscriptions" preferences.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    // For each history record, checks each product id in it. A 30-day product
                    // (ITEM_SKU1 or ITEM_SKU3) or the 365-day product (ITEM_SKU2) writes EXPIRE
                    // from isExpired. Each matching record overwrites the flag, so the last
                    // matching record in the list decides it. If there are no records, EXPIRE is
                    // left unchanged.
                    PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                SharedPreferences prefs = AlbumDetailPageActivity.this.getSharedPreferences(
                                        "Subscriptions", MODE_PRIVATE);
                                boolean check = prefs.getBoolean("EXPIRE",true);
                                SharedPreferences.Editor editor;
                                for (PurchaseHistoryRecord purchaseHistoryRecord : list) {

                                    long dateTime = purchaseHistoryRecord.getPurchaseTime();

                                    List<String> skuList = purchaseHistoryRecord.getProducts();
                                    for(String sku : skuList) {
                                        if (sku.equals(ITEM_SKU1) || sku.equals(ITEM_SKU3)) {
                                            editor = prefs.edit();
                                            editor.putBoolean("EXPIRE", isExpired(purchaseHistoryRecord,30));
                                            editor.commit();
                                            Log.d("BILLING", "Added 30 days to subscription ");
                                        }
                                        if (sku.equals(ITEM_SKU2)) {
                                            editor = prefs.edit();
                                            editor.putBoolean("EXPIRE", isExpired(purchaseHistoryRecord,365));
                                            editor.commit();
                                            Log.d("BILLING", "Added year to subscription ");
                                        }
                                    }

                                }



                            }
                        }
                    };
                    // Asks only for subscription-type purchases; one-time products are not
                    // included in this history.
                    QueryPurchaseHistoryParams subsParams = QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.SkuType.SUBS)
                            .build();

                    billingClient.queryPurchaseHistoryAsync(subsParams,purchaseHistoryResponseListener);

                }
            }
            @Override
            public void onBillingServiceDisconnected() {}
        });
        // EXPIRE defaults to true, so ads load when nothing has been stored yet. This value is
        // whatever was stored earlier, because the history query above answers asynchronously; a
        // new result takes effect on a later creation of the screen.
        SharedPreferences prefs = this.getSharedPreferences(
                "Subscriptions", MODE_PRIVATE);
        boolean check = prefs.getBoolean("EXPIRE", true);
        if(check) {
            // The banner starts loading but stays hidden; onAdLoaded makes it visible. adView and
            // interstitialAd exist only when this branch runs.
            adView = findViewById(R.id.adView);
            adView.loadAd();

            adView.setVisibility(View.GONE);

            adView.setListener(this);
            adView.setRevenueListener(Common.adRevenueListener);
            // The interstitial is loaded ahead of time so that showInterstitial can show it at
            // once. intersListener reloads it after it is hidden and retries failed loads.
            interstitialAd = new MaxInterstitialAd( "YOUR_AD_UNIT_ID", this );
            interstitialAd.setListener(intersListener);
            interstitialAd.setRevenueListener(Common.adRevenueListener);
            interstitialAd.loadAd();
        }
        // The shared track lists are reset only when no download is running, because
        // DownloadsActivity works from them during a download.
        if (!Common.IS_DOWNLOADING) {
            MixtapesDetailPageActivity.allTracks.clear();
            Common.allTracks = new ArrayList<>();
        }
        allTracksTemp.clear();
        Bundle bundle = getIntent().getExtras();
        // Throws if the activity was started without extras, since getExtras returns null then.
        // The albumId extra drives every request and query below.
        albumId = bundle.getString("albumId");
        try {
            // getBoolean returns false when the key is missing; the try only guards against
            // unexpected failures.
            addPlaylist = bundle.getBoolean("addPlaylist");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Sends the view-count update at once; this uses only albumId, which was set just above.
        updateMixtapeView();
        scale = getResources().getDisplayMetrics().density;

        topPanel = findViewById(R.id.topPanel);
        mOverlayView = findViewById(R.id.overlay);
        LinearLayout lay = findViewById(R.id.detailLayout);
        lay.bringToFront();
        mHeaderView = findViewById(R.id.sticky);
        mHeaderView.setVisibility(View.INVISIBLE);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarView = findViewById(R.id.toolbar);
        mToolbarView.setBackgroundColor(Color.parseColor("#000000"));
        mParallaxImageHeight = (int) (386 * scale);

        mImageView = findViewById(R.id.image);

        mListView = findViewById(R.id.list);
        mListView.setScrollViewCallbacks(this);
        // List positions count the two header views added below. In playback mode the player
        // service is stopped, its static state is reset, and the player opens with a copy of this
        // album's tracks as the queue.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(addPlaylist){
                    // Two header rows come first, so the first track is at position 2 and becomes
                    // index 0 in allTracksTemp2.
                    addSongToPlaylist(i-2);
                }else {
                    stopService(new Intent(getApplicationContext(),
                            MusicService.class));

                    MusicService.IS_PLAYING = false;

                    MusicService.totalSongLength = 0;
                    MusicService.queueIndex = 0;
                    MusicService.backgroundSeekBar = null;

                    // The service timer may be null or already cancelled; any exception here is
                    // ignored so that the new playback still starts.
                    try {
                        MusicService.timer.purge();
                        MusicService.timer.cancel();
                    } catch (Exception e) {

                    }

                    Intent intent = new Intent(AlbumDetailPageActivity.context,
                            MusicPlayerActivity.class);

                   // The queue gets its own copy, so later changes to allTracksTemp2 do not change
                   // what is playing.
                   MusicService.songsQueue = new ArrayList<>(allTracksTemp2);
                    MusicService.isRecent = false;
                    MusicService.queueIndex = i - 2;
                    Log.d("positionArray", Integer.toString(MusicService.queueIndex) + "--" + Integer.toString(MusicService.songsQueue.size()));
                   AlbumDetailPageActivity.context.startActivity(intent);
                }

            }
        });

        // Set padding view for ListView. This is the flexible space.
        View paddingView = new View(this);
        // Transparent header as tall as the parallax image. It pushes the first track below the
        // cover, and scroll offsets in onScrollChanged are measured against it.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mParallaxImageHeight);
        paddingView.setLayoutParams(lp);

        // This is required to disable header's list selector effect
        paddingView.setClickable(true);

        // First header, so it is at position 0; the layout header below is at position 1. That is
        // why track clicks subtract 2.
        mListView.addHeaderView(paddingView);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Not selectable, so a tap on it is no track click
        mListView.addHeaderView(inflater.inflate(R.layout.padding, mListView, false), null, false);

        mListBackgroundView = findViewById(R.id.list_background);
        artistName = findViewById(R.id.artistName);
        artistName.setTypeface(boldFont());
        keywords = findViewById(R.id.keywords);
        keywords.setTypeface(boldFont());
        views = findViewById(R.id.views);
        views.setTypeface(boldFont());


        downloads = findViewById(R.id.downloads);
        downloads.setTypeface(boldFont());

        artistHeading = findViewById(R.id.artistHeading);
        artistHeading.setTypeface(boldFont());
        keywordsHeading = findViewById(R.id.keywordsHeading);
        keywordsHeading.setTypeface(boldFont());
        viewsHeading = findViewById(R.id.viewsHeading);
        viewsHeading.setTypeface(boldFont());
        downloadHeading = findViewById(R.id.downloadHeading);
        downloadHeading.setTypeface(boldFont());

        DBHandler db = new DBHandler(this, null, null, 1);
        SQLiteDatabase sqldb = db.getWritableDatabase();
        // Counts this album's saved tracks by parsing each row's track_details JSON and matching
        // Album.Id case-insensitively. Rows with a null or unparsable value are skipped. Only the
        // count is kept.
        Cursor c = sqldb.rawQuery("SELECT * FROM saved_tracks WHERE 1;", null);
        c.moveToFirst();

        while (c.isAfterLast() == false) {

            if (c.getString(c.getColumnIndex("track_details")) != null) {
                try {


                    JSONObject jsonObject = new JSONObject(c.getString(c.getColumnIndex("track_details")));
                    String id = jsonObject.getJSONObject("Album").getString("Id");
                    if (id.equalsIgnoreCase(albumId)) {
                        savedTracksCount++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            c.moveToNext();
        }
        sqldb.close();

        offlineSwitch = findViewById(R.id.offlineSwitch);

        // A tap on the switch does not always keep the new state. If every loaded track is already
        // saved, it stays on. Turning it on while idle either starts a download of all tracks or
        // opens InAppBillingActivity. Turning it on during a download switches it back off and
        // opens DownloadsActivity. Turning it off while this album is the one downloading switches
        // it back on.
        offlineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isChecked = offlineSwitch.isChecked();
                // Before the track list has loaded, the size is 0, so with no saved tracks this is
                // also true and the switch stays checked.
                if (allTracksTemp.size() == savedTracksCount ) {
                    offlineSwitch.setChecked(true);
                } else {
                    if (isChecked) {
                        if (!Common.IS_DOWNLOADING) {
                            if (mIsPremium) {
                                downloadIntent(0,"all");
                                // Records which album is downloading, so the switch can later tell
                                // whether the running download belongs to this album.
                                Common.albumId = AlbumDetailPageActivity.albumId;
                            } else {
                                Intent i = new Intent(context, InAppBillingActivity.class);
                                startActivity(i);
                            }
                        } else {
                            offlineSwitch.setChecked(false);
                            Intent i = new Intent(getApplicationContext(), DownloadsActivity.class);
                            startActivity(i);
                        }
                    } else if (!isChecked && Common.IS_DOWNLOADING) {
                        // Common.albumId is set only when a download starts from this switch. When
                        // the switch is turned off during a download started elsewhere, this
                        // compares with whatever value was last stored there.
                        if (Common.albumId.equalsIgnoreCase(AlbumDetailPageActivity.albumId)) {
                            offlineSwitch.setChecked(true);
                        }
                    }
                }
            }
        });


        offlineSwitch.setTypeface(regularFont());


        likeImage = findViewById(R.id.likeImage);
        pref = getSharedPreferences("MyPrefsFile", 0);

        commentImage = findViewById(R.id.commentImage);
        // Reads the user id at tap time, so a login made after this screen opened is used. An
        // empty id sends the user to LoginActivity instead of the comment screen.
        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userId = pref.getString("UserId", "");
                if (!userId.equals("")) {
                    Intent i = new Intent(getApplicationContext(), AddMixtapeComment.class);
                    i.putExtra("albumId", albumId);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    i.putExtra("intentCheck", "likeButton");
                    startActivity(i);
                }
            }
        });

        shareImage = findViewById(R.id.shareImage);

        DBHandler db2 = new DBHandler(this, null, null, 1);
        SQLiteDatabase sqldb2 = db2.getWritableDatabase();
        isFavourite = 0;
        // Any row whose albumId equals this album marks it as a favourite and selects the like
        // icon. If there is no row, the default icon and isFavourite 0 remain.
        Cursor c2 = sqldb2.rawQuery("SELECT * FROM favourite_albums WHERE albumId = ?;",
                new String[]{String.valueOf(albumId)});
        c2.moveToFirst();

        while (c2.isAfterLast() == false) {

            if (c2.getString(c2.getColumnIndex("albumId")) != null) {
                if (c2.getString(c2.getColumnIndex("albumId")).equals(albumId)) {
                    likeImage.setImageResource(R.drawable.button_like_selected);

                    isFavourite = 1;

                }
            }
            c2.moveToNext();
        }
        sqldb2.close();

        // Both requests show their own progress dialog and fill views in their callbacks. The like
        // and share buttons get their click handlers only when the album request succeeds.
        startRequestGetAlbums();
        startRequestGetTracks();
        // In playlist mode the title shows the target playlist name. The album callback skips
        // setting the title in this mode, so this title stays.
        if(addPlaylist){
            getSupportActionBar().setTitle( PlayListSongsActivity.playListName+ "(Add track)");

        }
    }
    /**
     * Posts the chosen track to the AddPlaylistTrack endpoint with the playlist id from
     * PlayListSongsActivity. Both ids are sent as numbers, so trackId and PlayListSongsActivity.Id
     * must be numeric strings. On a "success" response the local copy is replaced (delete, then
     * add), both playlist screens are flagged to reload, and a confirmation is shown. Any other
     * response only closes the dialog.
     */
    public void addSongToPlaylist(int index) {
        final ProgressDialog progressDialog = new ProgressDialog(AlbumDetailPageActivity.context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String trackTitle=null ;
        JSONObject object = allTracksTemp2.get(index);
        String trackId = null;
        try {
            trackId = object.getString("Id");
            trackTitle = object.getString("TrackTitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userID = PlayListSongsActivity.pref.getString("UserId", "");

        Log.d("responseForAdding", PlayListSongsActivity.Id);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObject.put("trackId", Long.parseLong(trackId));
            jsonObject.put("userPlaylistId", Long.parseLong(PlayListSongsActivity.Id));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("responseForAdding", jsonObject.toString());
        final String finalTrackTitle = trackTitle;
        final String finalId = trackId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Common.getUrl() + "/Services/MixtapeService.svc/AddPlaylistTrack",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            progressDialog.dismiss();
                            JSONObject rsObject = response.getJSONObject("d");
                            String responses = rsObject.getString("Response");
                            String reason = rsObject.getString("Reason");
                            if (responses.equalsIgnoreCase("success")) {
                                Log.e("responseForAdding", response.toString());
                                DBHandler db = new DBHandler(AlbumDetailPageActivity.context, null, null, 1);
                                // Deleting first keeps one local row per track id when the same
                                // song is added again.
                                db.deletePlaylistSong(finalId);
                                DBModel requestModel = new DBModel(object.toString(), finalId);
                                db.addPlaylistSongs(requestModel);
                                PlayListFragment.isToReload = true;
                                PlayListSongsActivity.hasToReload = true;
                                showAlert(finalTrackTitle);
                            }

                        } catch (Exception e){
                            progressDialog.dismiss();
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

        RequestQueue requestQue = ((Common) AlbumDetailPageActivity.context.getApplicationContext()).getRequestQueue();
        requestQue.add(jsonObjectRequest);
    }
    /**
     * Confirms the add with the track title and the current playlist name; the Ok button only
     * closes the dialog.
     */
    private void showAlert(String finalTrackTitle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AlbumDetailPageActivity.this,AlertDialog.THEME_HOLO_LIGHT);

        // Setting Dialog Message
        alertDialogBuilder.setMessage("'"+ finalTrackTitle +"'" +" added to "+  "'" + PlayListSongsActivity.playListName +"'" + " playlist");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });



        alertDialogBuilder.show();

}
       /**
        * The done item exists in the menu resource but is shown only in add-to-playlist mode.
        */
       @Override
       public boolean onCreateOptionsMenu(Menu menu) {
           // Inflate the menu; this adds items to the action bar if it is present.
           MenuInflater inflater = getMenuInflater();
           inflater.inflate(R.menu.mixtape_detail_page, menu);
           MenuItem item = menu.findItem(R.id.done_button);
           item.setVisible(false);
           if(addPlaylist)
           item.setVisible(true);
           return super.onCreateOptionsMenu(menu);
       }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Done just closes the screen; the tracks were already added one by one as they were
        // tapped.
        if(id == R.id.done_button){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the given number of days to the purchase time and returns true if that date is already
     * past. For example, a purchase made 40 days ago with 30 days expired 10 days ago and gives
     * true; with 365 days it gives false.
     */
    boolean isExpired(final PurchaseHistoryRecord purchaseHistoryRecord, int days) {

        long expiryTimeMillis = purchaseHistoryRecord.getPurchaseTime();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(expiryTimeMillis);
        cal.add(Calendar.DATE, days);

        Calendar calNow = Calendar.getInstance();
        if (cal.before(calNow)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the scroll-driven header, overlay and background positions again for the restored
     * scroll offset.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onScrollChanged(mListView.getCurrentScrollY(), false, false);
    }

    private int mBaseTranslationY;

    /**
     * Moves views with the list scroll. At density 2.0 the image area is 772 px, and at scrollY
     * 300 the top panel moves up 150 px, the overlay alpha is 300 / 600 = 0.5, and the list
     * background sits at 772 - 300 = 472 px.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {


        float flexibleRange = mParallaxImageHeight;


        float f = Math.min(1, (float) scrollY / flexibleRange);
        ViewHelper.setTranslationY(topPanel, -scrollY / 2);

        // Overlay alpha grows linearly from 0 to 1 over the first 300 dp of scroll and is clamped
        // to that range.
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(scrollY / (300 * scale), 0, 1));
        // Keeps the list background just below the image until the image has scrolled away, then
        // holds it at 0.
        ViewHelper.setTranslationY(mListBackgroundView, Math.max(0, -scrollY + mParallaxImageHeight));

        // The sticky header is repositioned only while dragging or within the first 320 dp of
        // scroll; a fling past that point leaves it where it was.
        if (dragging || scrollY < (int) (320 * scale)) {
            float headerTranslationY = ViewHelper.getTranslationY(mImageView);
            if ((int) (320 * scale) < headerTranslationY && (int) (320 * scale) < scrollY) {
                mBaseTranslationY = scrollY;
            }
            // Clamps the header offset to between -320 dp and 0 in pixels; at density 2.0 a
            // scrollY of 300 gives -300.
            float newTranslationY = ScrollUtils.getFloat(-(scrollY - 0), -(int) (320 * scale), 0);
            Log.d("scrollY", Float.toString(scrollY));

            // From 280 dp onward the header jumps to its full -320 dp offset; at density 2.0 that
            // is any scrollY of 560 or more, giving -640.
            if (scrollY >= (280 * scale))
                newTranslationY = -(320 * scale);

            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, newTranslationY);
        }


    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Posts this album id to the view-count endpoint. The response is only logged and parsed;
     * nothing on screen depends on it.
     */
    public void updateMixtapeView() {


        String url = Common.getUrl() + "/Services/MixtapeService.svc/UpdateMixtapeViews";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObject.put("albumId", albumId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.e("responseForLogin", response.toString());
                            JSONObject rsObject = response.getJSONObject("d");
                            String Response = rsObject.getString("Response");
                            String Reason = rsObject.getString("Reason");

                            Response.equalsIgnoreCase("success");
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

        RequestQueue requestQue = ((Common) getApplicationContext()).getRequestQueue();
        requestQue.add(jsonObjectRequest);

    }

    /**
     * Fetches the album details. On a "success" response it records the album in the recent list,
     * binds the like and share buttons to this album's data, loads the cover with Picasso and
     * fills the info fields. Other responses leave the screen unchanged, and network errors show
     * an "Error" toast.
     */
    public void startRequestGetAlbums() {
        final ProgressDialog progressDialog = new ProgressDialog(AlbumDetailPageActivity.this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Common.ACCESS_KEY is placed right after the endpoint path and albumId is added with "&",
        // so ACCESS_KEY must start the query string.
        url = Common.getUrl() + "/Services/MixtapeService.svc/GetAlbum" + Common.ACCESS_KEY + "&albumId=" + albumId;
        JsonObjectRequest getRequest = new JsonObjectRequest(com.mopub.volley.Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject rsObject = response.getJSONObject("d");
                            String Response = rsObject.getString("Response");
                            String Reason = rsObject.getString("Reason");

                            if (Response.equalsIgnoreCase("success")) {


                                JSONArray jsonArray = rsObject.getJSONArray("ResponseObject");

                                // Only the first element of ResponseObject is used.
                                JSONObject jsonObject = (JSONObject) jsonArray.get(0);

                                String postedDate;
                                // The time the album is opened becomes the recent-list timestamp;
                                // for example, 5 March 2024 at 14:07 formats as "05-Mar-2024 14:07
                                // PM".
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm a");
                                Date resultdate = new Date();
                                postedDate = sdf.format(resultdate);
                                DBHandler db = new DBHandler(AlbumDetailPageActivity.context, null, null, 1);
                                // Deleting before adding leaves one recent entry per album, now
                                // carrying the newest timestamp.
                                db.deleteRecentMixtapesAndAlbums(albumId);
                                DBModel requestModel = new DBModel(response.toString(), albumId,postedDate);
                                db.addRecentMixtapeAndAlbum(requestModel);

                                // The like handler is set here so it can pass the album JSON that
                                // addFavRequest stores locally when the album is favourited.
                                likeImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        addFavRequest(jsonObject);
                                    }
                                });

                                String artistName = jsonObject.getString("Artists"),
                                        views = jsonObject.getString("TotalViews"),
                                        favorites = jsonObject.getString("TotalVotes"),
                                        keyWords = jsonObject.getString("KeyWords");
                                jsonObject.getString("TotalDownloads");
                                String coverImage = jsonObject.getString("CoverImageName"),
                                        djName = "", albumTitle = jsonObject.getString("Title");
                                String finalAlbumTitle = albumTitle;
                                AffiliateLink = jsonObject.getString("AffiliateLink");
                                String refId=jsonObject.getString("RefId");
                                // The share text is built from the title and RefId captured when
                                // this response arrives.
                                shareImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Checkout '" + finalAlbumTitle + "' \n https://www.sample-service.example/Main/Details?refId="+refId+" \n @ \n" +
                                                "https://play.google.com/store/apps/details?id=com.ixlalia.mixtapes&hl=en");
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        sendIntent.setType("text/plain");
                                        startActivity(Intent.createChooser(sendIntent, "Share using"));
                                    }
                                });
                                // A missing IsMixtape key leaves this empty, so the DJ lookup is
                                // skipped; only the exact string "true" triggers it.
                                String isMixtape = "";
                                try {
                                    isMixtape = jsonObject.getString("IsMixtape");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (isMixtape.equals("true")) {
                                    JSONObject djUser = jsonObject.getJSONObject("DjUser");
                                    djName = djUser.getString("DJName");
                                }

                                if(!addPlaylist)
                                    getSupportActionBar().setTitle(albumTitle);

                                Picasso.with(getApplicationContext()).load(coverImage).placeholder(R.drawable.place_holder).into((ImageView) mImageView);

                                AlbumDetailPageActivity.this.artistName.setText(artistName);
                                AlbumDetailPageActivity.this.views.setText(views);
                                keywords.setText(keyWords);
                                AlbumDetailPageActivity.this.downloads.setText(favorites);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(AlbumDetailPageActivity.this.getApplication(), "Error", Toast.LENGTH_LONG).show();
                error.printStackTrace();

            }
        });
        // Timeout is 50000 ms per attempt. Because retry rethrows the error, a timeout or failure
        // goes straight to the error listener with no second attempt, whatever
        // getCurrentRetryCount returns.
        getRequest.setRetryPolicy(new com.mopub.volley.RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(com.mopub.volley.VolleyError error) throws com.mopub.volley.VolleyError {
                // No retry: the error goes to the error listener
                throw error;
            }
        });

        RequestQueue requestQueue = ((Common) getApplicationContext()).getRequestQueue();

        requestQueue.add(getRequest);


    }

    /**
     * Toggles this album's favourite state on the service. isFavourite picks the remove or add
     * endpoint, and a success response updates the icon and the local favourites table to match.
     * With no stored user id, it opens LoginActivity without showing the progress dialog.
     */
    public void addFavRequest(final JSONObject responseToSave) {
        userId = pref.getString("UserId", "");
        final ProgressDialog progressDialog = new ProgressDialog(AlbumDetailPageActivity.this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);

        String postfix;
        if (isFavourite == 1)
            postfix = "RemoveMixtapeAsFavorite";
        else
            postfix = "AddMixtapeAsFavorite";
        if (!userId.equals("")) {

            progressDialog.show();

            String url = Common.getUrl() + "/Services/MixtapeService.svc/" + postfix;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
                jsonObject.put("albumId", albumId);
                jsonObject.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();

                            try {
                                Log.e("responseForFavourite", response.toString());
                                JSONObject rsObject = response.getJSONObject("d");
                                String Response = rsObject.getString("Response");
                                String Reason = rsObject.getString("Reason");

                                // A failure reason is shown as a toast. The "already added" check
                                // below runs for any response, so such a reply also marks the
                                // album as a favourite locally.
                                if (Response.equalsIgnoreCase("success")) {
                                    if (isFavourite == 1) {

                                        isFavourite = 0;
                                        likeImage.setImageResource(R.drawable.button_like_unselected);
                                        DBHandler db = new DBHandler(AlbumDetailPageActivity.this.getApplication(), null, null, 1);
                                        db.deleteProduct(albumId);

                                    } else {
                                        isFavourite = 1;
                                        likeImage.setImageResource(R.drawable.button_like_selected);
                                        DBModel requestModel = new DBModel(
                                                responseToSave.toString(), albumId);
                                        DBHandler db = new DBHandler(AlbumDetailPageActivity.this.getApplication(), null, null, 1);
                                        db.addData(requestModel);
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), Reason, Toast.LENGTH_LONG).show();
                                }
                                // The server already has this favourite, so the local state and
                                // table are brought in line with it.
                                if (Reason.contains("already added")) {
                                    isFavourite = 1;
                                    likeImage.setImageResource(R.drawable.button_like_selected);
                                    DBModel requestModel = new DBModel(
                                            responseToSave.toString(), albumId);
                                    DBHandler db = new DBHandler(AlbumDetailPageActivity.this.getApplication(), null, null, 1);
                                    db.addData(requestModel);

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

            RequestQueue requestQue = ((Common) getApplicationContext()).getRequestQueue();
            requestQue.add(jsonObjectRequest);
        } else {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.putExtra("intentCheck", "likeButton");
            startActivity(i);
        }
    }


    /**
     * Fetches the track list and appends each track to allTracksTemp and allTracksTemp2. It builds
     * parallel title, "Order" and "Size" lists for the adapter, so row i in each list belongs to
     * the same track. After loading, it may set the offline switch on, shares the list with the
     * downloads flow when idle, and starts the one-second timer.
     */
    public void startRequestGetTracks() {

        final List<String> trackName = new ArrayList<String>();
        final List<String> playCount = new ArrayList<String>();

        final List<String> downloadTracks = new ArrayList<String>();

        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        url = Common.getUrl() + "/Services/MixtapeService.svc/GetTracks" + Common.ACCESS_KEY + "&albumId=" + albumId;
        JsonObjectRequest getRequest = new JsonObjectRequest(com.mopub.volley.Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The sticky header stays invisible until the first track response
                        // arrives, whether that response succeeds or not.
                        mHeaderView.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        try {
                            JSONObject rsObject = response.getJSONObject("d");
                            String Response = rsObject.getString("Response");
                            String Reason = rsObject.getString("Reason");

                            if (Response.equalsIgnoreCase("success")) {


                                JSONArray jsonArray = rsObject.getJSONArray("ResponseObject");
                                // Only allTracksTemp2 is cleared here; allTracksTemp relies on the
                                // clear in onCreate, so a second call would append the tracks
                                // twice to it.
                                allTracksTemp2.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    allTracksTemp.add(jsonObject);
                                    allTracksTemp2.add(jsonObject);
                                    String trackTitle = jsonObject.getString("TrackTitle"),
                                            trackPlayCount = jsonObject.getString("Order"), trackSize = jsonObject.getString("Size");

                                    trackName.add(trackTitle);
                                    playCount.add(trackPlayCount);
                                    downloadTracks.add(trackSize);
                                }

                                // Checked when every track of the album is already saved; with 0
                                // tracks and 0 saved it is also set on.
                                if (allTracksTemp.size() == savedTracksCount) {
                                    offlineSwitch.setChecked(true);
                                }
                                // When idle, the download screen gets this same list object; the
                                // timer then replaces it with a copy of allTracksTemp2 every
                                // second.
                                if(!Common.IS_DOWNLOADING)
                                    MixtapesDetailPageActivity.allTracks = allTracksTemp;
                                // Starts at once and repeats every 1000 ms until onDestroy cancels
                                // the timer. Because a cancelled Timer throws on schedule, this
                                // must not run after onDestroy.
                                timer.schedule(new CheckIsDownloading(), 0, 1000);

                                final AlbumDetailListViewAdapter adapter = new AlbumDetailListViewAdapter(
                                        AlbumDetailPageActivity.this.getApplicationContext(), trackName, playCount, downloadTracks);
                                mListView.setAdapter(adapter);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(AlbumDetailPageActivity.this.getApplication(), "Error", Toast.LENGTH_LONG).show();
                error.printStackTrace();

            }
        });
        getRequest.setRetryPolicy(new com.mopub.volley.RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(com.mopub.volley.VolleyError error) throws com.mopub.volley.VolleyError {
                // No retry: the error goes to the error listener
                throw error;
            }
        });

        RequestQueue requestQueue = ((Common) getApplicationContext()).getRequestQueue();

        requestQueue.add(getRequest);


    }

    /**
     * Interstitial callbacks: a successful load resets the backoff counter, closing the ad reloads
     * it and opens the downloads screen for all tracks, and load or display failures load again.
     */
    MaxAdListener intersListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

            // Reset retry attempt
            retryAttempt = 0;
        }


        @Override
        public void onAdDisplayed(final MaxAd ad) {

        }


        @Override
        public void onAdHidden(final MaxAd ad) {
            // Interstitial ad is hidden. Pre-load the next ad
            interstitialAd.loadAd();
            // The downloads screen opens after the ad closes, always for all tracks starting at
            // index 0.
            downloadIntent(0,"all");

        }

        @Override
        public void onAdClicked(final MaxAd ad) {}


        // Each failure increases retryAttempt and schedules another load. The delay doubles each
        // time and is capped at 64 seconds.
        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            // Interstitial ad failed to load
            // Retry with exponentially higher delays up to a maximum delay of 64 seconds

            retryAttempt++;
            // Delay is 2 to the power min(6, retryAttempt) seconds: attempt 1 waits 2 s, attempt 3
            // waits 8 s, and attempt 6 or later waits 64 s.
            final long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

            new Handler().postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    interstitialAd.loadAd();
                }
            }, delayMillis );
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            // Interstitial ad failed to display; load the next ad.
            interstitialAd.loadAd();
        }
    };

    /**
     * Counts saved tracks of this album in the same way onCreate does, then sets the offline
     * switch on only if that count equals the loaded track count and is not zero. Called from
     * onResume, so the switch reflects downloads finished on other screens.
     */
    private void checkIsdownloaded() {

        int isAllTracksDownladed = 0;
        DBHandler db = new DBHandler(AlbumDetailPageActivity.this, null, null, 1);


        SQLiteDatabase sqldb = db.getWritableDatabase();
        Cursor c = sqldb.rawQuery("SELECT * FROM saved_tracks WHERE 1;", null);
        c.moveToFirst();

        while (c.isAfterLast() == false) {

            if (c.getString(c.getColumnIndex("track_details")) != null) {
                try {

                    JSONObject jsonObject = new JSONObject(c.getString(c.getColumnIndex("track_details")));
                    String id = jsonObject.getJSONObject("Album").getString("Id");
                    if (id.equalsIgnoreCase(albumId)) {
                        isAllTracksDownladed++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            c.moveToNext();
        }
        sqldb.close();
        // The non-zero check means an empty or not-yet-loaded track list leaves the switch off.
        // For example, 0 saved and 0 loaded gives false, while 12 saved and 12 loaded gives true.
        if (isAllTracksDownladed == allTracksTemp.size() && isAllTracksDownladed != 0) {
            offlineSwitch.setChecked(true);
        } else {
            offlineSwitch.setChecked(false);
        }
    }

    /**
     * Timer task that runs on the timer's background thread and posts its work to the UI thread.
     * While no download is running, it gives MixtapesDetailPageActivity a fresh copy of this
     * album's tracks, so a download started later uses the current list.
     */
    private class CheckIsDownloading extends TimerTask {

        @Override
        public void run() {
            try {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!Common.IS_DOWNLOADING) {
                            MixtapesDetailPageActivity.allTracks = new ArrayList<JSONObject>(allTracksTemp2);
                        }

                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens DownloadsActivity for one track or all tracks. When no download is running, it first
     * empties the shared download state in Common, giving a new run empty lists and 500 zeroed
     * progress-bar slots. During a download that state is kept. Uses the static context, so
     * onCreate must have run.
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
        Intent intent = new Intent(context, DownloadsActivity.class);
        intent.putExtra("index", Integer.toString(index));
        // Any value other than "all", compared case-insensitively, is sent as "single".
        if (count.equalsIgnoreCase("all"))
            intent.putExtra("count", "all");
        else
            intent.putExtra("count", "single");
        context.startActivity(intent);
    }

    /**
     * Entry point for other classes, for example the track list adapter's menu; the index is the
     * one-based position string that moreInfoDialog expects.
     */
    public static void dialogBoxCall(String title, String index) {
        moreInfoDialog(title, index);
    }

    /**
     * Looks up the track at the one-based index (index "3" is allTracksTemp element 2) and checks
     * fav_tracks for its id. It then shows two choices: toggle the favourite or open the album's
     * affiliate link. The table is created first if missing, so the query works on a fresh
     * database.
     */
    public static void moreInfoDialog(String title, final String index) {
        String trackId = null ;
        try {
            trackId = allTracksTemp.get(Integer.parseInt(index) - 1).getString("Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int isTrackFavorite = 0;
        DBHandler db = new DBHandler(context, null, null, 1);
        String query = "CREATE TABLE IF NOT EXISTS "
                + "fav_tracks" + " (" + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "favourite_track"
                + " TEXT, " + "track_id" + " TEXT );";


        SQLiteDatabase sqldb = db.getWritableDatabase();
        sqldb.execSQL(query);

        Cursor c2 = sqldb.rawQuery("SELECT * FROM fav_tracks WHERE track_id = ?;",
                new String[]{String.valueOf(trackId)});
        c2.moveToFirst();

        while (c2.isAfterLast() == false) {

            if (c2.getString(c2.getColumnIndex("track_id")) != null) {
                if (c2.getString(c2.getColumnIndex("track_id")).equals(trackId)) {
                    isTrackFavorite = 1;
                }
            }
            c2.moveToNext();
        }
        final String[] items;
        // The first item's label and action depend on whether a local fav_tracks row exists for
        // this track id.
        if (isTrackFavorite == 0)
            items = new String[]{"Add to Favorites","Buy Album"};
        else
            items = new String[]{"Remove from Favorites","Buy Album"};
        final int finalIsTrackFavorite = isTrackFavorite;
        sqldb.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    if (finalIsTrackFavorite == 1) {
                        requestTrackFav(index, "RemoveTrackAsFavorite");
                    } else {
                        requestTrackFav(index, "AddTrackAsFavorite");
                    }

                }else if (item == 1) {
                    // Opens the affiliate link from the last album response in the in-app web
                    // view.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", AffiliateLink);
                    context.startActivity(intent);
               }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends an add or remove favourite request for the track at the one-based index; postfix is
     * the endpoint name and also decides the local update. On success an add stores the track JSON
     * in fav_tracks and a remove deletes its row. An "already added" reason also stores it.
     * Without a stored user id it opens LoginActivity instead.
     */
    public static void requestTrackFav(String index, String postfix) {
        String trackId =null;
        try {
            trackId= allTracksTemp.get(Integer.parseInt(index) - 1).getString("Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userId = pref.getString("UserId", "");
        final ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        if (!userId.equals("")) {

            progressDialog.show();

            String url = Common.getUrl() + "/Services/MixtapeService.svc/" + postfix;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
                jsonObject.put("trackId", trackId);
                jsonObject.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String finalTrackId = trackId;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();

                            try {
                                Log.e("responseForFavourite", response.toString());
                                JSONObject rsObject = response.getJSONObject("d");
                                String Response = rsObject.getString("Response");
                                String Reason = rsObject.getString("Reason");

                                if (Response.equalsIgnoreCase("success")) {
                                    // Only the exact add endpoint name, compared
                                    // case-insensitively, stores the track; any other successful
                                    // postfix deletes the local row.
                                    if(postfix.equalsIgnoreCase("AddTrackAsFavorite")){
                                        DBModel requestModel = new DBModel(
                                                allTracksTemp.get(Integer.parseInt(index) - 1).toString(), finalTrackId);
                                        DBHandler db = new DBHandler(context, null, null, 1);
                                        db.addDataFavTrack(requestModel);
                                    }else{
                                        DBHandler db = new DBHandler(context, null, null, 1);
                                        db.deleteFavTracks(finalTrackId);
                                    }

                                }
                                // Checked for every response, so a server that already has the
                                // favourite still gets a local row.
                                if (Reason.contains("already added")) {
                                    DBModel requestModel = new DBModel(
                                            allTracksTemp.get(Integer.parseInt(index) - 1).toString(), finalTrackId);
                                    DBHandler db = new DBHandler(context, null, null, 1);
                                    db.addDataFavTrack(requestModel);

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

            RequestQueue requestQue = ((Common) context.getApplicationContext()).getRequestQueue();
            requestQue.add(jsonObjectRequest);
        } else {
            Intent i = new Intent(context, LoginActivity.class);
            i.putExtra("intentCheck", "likeButton");
            context.startActivity(i);
        }


    }

    /**
     * Checks the switch again each time the screen comes to the front, for example when returning
     * from DownloadsActivity after tracks were saved.
     */
    @Override
    protected void onResume() {
        checkIsdownloaded();
        super.onResume();
    }

    /**
     * Loads a new Typeface from assets on each call; onCreate calls the bold version once per
     * heading view.
     */
    public Typeface regularFont() {
        return Typeface.createFromAsset(getAssets(), "fonts/AvenirNextCondensed-Regular.ttf");
    }

    public Typeface boldFont() {
        return Typeface.createFromAsset(getAssets(), "fonts/AvenirNextCondensed-DemiBold.ttf");
    }

    /**
     * The banner was hidden when loading started and is shown only once an ad has loaded, so a
     * failed load leaves no empty space.
     */
    @Override
    public void onAdLoaded(final MaxAd ad) {
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * The remaining banner callbacks take no action; failed banner loads are not retried.
     */
    @Override
    public void onAdDisplayed(final MaxAd ad) {

    }

    @Override
    public void onAdHidden(final MaxAd ad) {

    }

    @Override
    public void onAdClicked(final MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final com.applovin.mediation.MaxError error) {

    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final com.applovin.mediation.MaxError error) {

    }

    @Override
    public void onAdExpanded(final MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {

    }
}
