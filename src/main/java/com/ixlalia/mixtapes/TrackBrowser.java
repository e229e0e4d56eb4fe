/*
 * Shows one mixtape or album. Static fields filled through fetchTracks name the item; onCreate
 * copies them into the collapsing header, loads the cover with Picasso after a short delay and
 * asks the server for the track list through Retrofit. When the list arrives it is handed to
 * SongHelper and read back, then initGridView binds it to the recycler view. Tapping a track or
 * the play button runs CheckServiceAsync, which records the chosen index in SongHelper, stops a
 * running LiveService and opens the matching now-playing screen. Menu actions share, download,
 * favorite or comment on the item, and favorites and comments first need a stored user id.
 */
package com.ixlalia.mixtapes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.Adapters.BaseRecyclerAdapter;
import com.ixlalia.mixtapes.api.serverapi;
import com.ixlalia.mixtapes.fragments.LogInDialog;
import com.ixlalia.mixtapes.gson.DResponse;
import com.ixlalia.mixtapes.gson.SearchResponse;
import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.nowplaying.NowPlayingAlbumsActivity;
import com.ixlalia.mixtapes.types.Tracks;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.util.SongHelper;
import com.ixlalia.mixtapes.views.LinearRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackBrowser extends AppCompatActivity implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Static state shared by every instance and read by onCreate, the menus and the network calls.
     * It must be filled through fetchTracks before this activity starts, and a later call replaces
     * it for any instance still open.
     */
    public static String trackUrl;
    public static String imageUrl;
    public static String album;
    public static String dj;
    public static String agent;
    public static String title;
    public static String artistTwitter;

    Intent intentPlayer;
    private TextView mHeaderTextView;
    private TextView mHeaderSubTextView;
    private CollapsingToolbarLayout mHeaderLayout;
    LinearRecyclerView recyclerView;
    private TextView mPlayAllText;
    private RelativeLayout mCurrentQueueDrawerLayout;
    private RelativeLayout mNavDrawerLayout;
    private RelativeLayout mDrawerParentLayout;
    private List<Tracks> tracksList;
    private Picasso mPicasso;
    private DrawerLayout mDrawerLayout;
    private String mHeaderText;
    private String mHeaderSubText;
    private ImageView mHeaderImage;
    private String mHeaderImagePath;
    private ListView mListView;
    private com.ixlalia.mixtapes.Adapters.TrackAdapter mListViewAdapter;
    private FloatingActionButton playbutton;

    String[] trackArray;
    String[] trackId;
    String[] trackUrls;
    ListView tracks;
    private Context mContext;
    private Handler mHandler;
    private Common mApp;
    String user = null;

    Bitmap image = null;
    FrameLayout background;
    private PlaybackInterface mpInterface;
    /**
     * Static loader that updateNowPlaying uses to show the playing track's artwork.
     */
    private static ImageLoader imgLoader;
    private Context launchContext;
    /**
     * Base endpoint for the Retrofit adapter in getTracks; Retrofit resolves the serverapi request
     * paths against it.
     */
    String API = Common.getUrl() + "/Services/MixtapeService.svc";

    /**
     * Written in CheckServiceAsync.doInBackground on a worker thread and read in its onPostExecute
     * on the main thread, so these flags carry one tap's decision from the background step to the
     * UI step.
     */
    private boolean serviceRunning =false;
    private boolean isAMixtape = true;
    private boolean showExpire = true;
    /**
     * Built fresh by each getTracks call from the static fields and passed to SongHelper, the
     * adapter, share and the download action.
     */
    private Mixtape tape;

    /**
     * Stores the item's identifiers in the static fields and returns trackUrl unchanged. trackUrl
     * serves as the album id in every server request and as the mixtapeId extra for the player.
     */
    public static String fetchTracks(String trackUrl,String agent,String imageUrl,String dj,String album){
        TrackBrowser.trackUrl=trackUrl;
        TrackBrowser.agent = agent;
        TrackBrowser.imageUrl=imageUrl;
        TrackBrowser.dj=dj;
        TrackBrowser.album=album;
        return trackUrl;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        this.getSharedPreferences("Subscriptions", Context.MODE_PRIVATE).getBoolean("EXPIRE", true);

        mContext = getApplicationContext();
        // The application object is cast to Common; mApp supplies the dp-to-pixel conversion used
        // by the scroll listener.
        mApp = (Common) getApplicationContext();

        // Created in onCreate on the main thread, so the runnables posted to it run there and may
        // touch views.
        mHandler = new Handler();
        // Shows the playing track's art in the now-playing bar (updateNowPlaying)
        imgLoader = new ImageLoader(this);

        // The header shows the static values as they are at creation; a later fetchTracks call
        // does not update a screen that is already open.
        mHeaderImagePath = imageUrl;
        mHeaderText = album;
        mHeaderSubText = dj;

        mHeaderLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mHeaderImage = (ImageView) findViewById(R.id.browser_sub_header_image);
        recyclerView = (LinearRecyclerView) findViewById(R.id.browser_sub_list_view);
        playbutton = (FloatingActionButton) findViewById(R.id.fab);
        // The play button requests index 0, the same path as tapping the first row.
        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CheckServiceAsync(TrackBrowser.this.getCurrentFocus(), 0, TrackBrowser.this).execute("");
            }

        });
        mHeaderLayout.setTitle(mHeaderText);
        // The cover load runs 300 ms later on the main thread, while getTracks starts its requests
        // at once.
        mHandler.postDelayed(animateContent, 300);
        getTracks();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An imageUrl containing "Mixtapes" marks a mixtape, which gets the download menu.
        // Anything else, including a null imageUrl, gets the album menu with comments.
        if (imageUrl != null && imageUrl.contains("Mixtapes")) {

            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.track, menu);

        } else {
            getMenuInflater().inflate(R.menu.album_track, menu);
        }
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Must take the same branch as onCreateOptionsMenu, because each branch looks up item ids
        // that exist only in its own menu resource and findItem returns null for the others.
        // A null imageUrl (lost when the process was recreated) takes the album branch, as there.
        if (imageUrl != null && imageUrl.contains("Mixtapes")) {
            MenuItem down = menu.findItem(R.id.download);
            // Iconify draws Font Awesome glyphs as white drawables sized for the action bar and
            // sets them as the menu icons.
            IconDrawable downloadIcon = new IconDrawable(TrackBrowser.this, FontAwesomeIcons.fa_cloud_download).colorRes(R.color.white).actionBarSize();
            down.setIcon(downloadIcon);

            MenuItem favorite = menu.findItem(R.id.fav);
            IconDrawable favIcon = new IconDrawable(this, FontAwesomeIcons.fa_star).colorRes(R.color.white).actionBarSize();
            favorite.setIcon(favIcon);

            MenuItem share = menu.findItem(R.id.shar);
            IconDrawable shareIcon = new IconDrawable(this, FontAwesomeIcons.fa_share).colorRes(R.color.white).actionBarSize();
            share.setIcon(shareIcon);

        } else {
            MenuItem shareItem = menu.findItem(R.id.share);
            IconDrawable shareIcon = new IconDrawable(this, FontAwesomeIcons.fa_share).colorRes(R.color.white).actionBarSize();
            shareItem.setIcon(shareIcon);

            MenuItem commentItem = menu.findItem(R.id.comment);
            IconDrawable commIcon = new IconDrawable(this, FontAwesomeIcons.fa_comment).colorRes(R.color.white).actionBarSize();
            commentItem.setIcon(commIcon);

            MenuItem favItem = menu.findItem(R.id.favorite);
            IconDrawable favIcon = new IconDrawable(this, FontAwesomeIcons.fa_star).colorRes(R.color.white).actionBarSize();
            favItem.setIcon(favIcon);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Looks up the platform dimen by name at run time. If the resource is absent the id is 0 and
     * the method returns 0 instead of throwing.
     */
    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }

        return result;

    }

    public static int getNavigationBarHeight(Context ctx) {
        Resources resources = ctx.getResources();

        // Same lookup as getStatusBarHeight; a device without the named resource yields 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if(resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reports whether the expiry moment has been reached. It returns true once now is equal to or
     * after expireDate and false before it. It returns the caller's default b when expireDate is
     * empty or cannot be parsed. expireDate must not be null.
     */
    public static boolean checkExpiration(boolean b, String expireDate){
    if (!expireDate.equals("")) {
        long millisecond = System.currentTimeMillis();
          /*Setup Calender*/
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisecond);
          /*DateFormat Spec*/
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        // Formatting now and parsing it back truncates it to whole seconds, so both sides compare
        // at the same precision. A now of 10:00:05.900 becomes 10:00:05.000 and equals an expiry
        // at 10:00:05, which returns true.
        String strDate = dateFormat.format(calendar.getTime());
        Date stringToDate = null;
        Date compareDate = null;
        try {
            stringToDate = dateFormat.parse(strDate);
            // expireDate must match "dd/MM/yyyy hh:mm:ss a" in the default locale, with a 12-hour
            // clock and an AM/PM marker; otherwise the ParseException is caught and b is returned.
            compareDate = dateFormat.parse(expireDate);

            if(stringToDate.compareTo(compareDate) > 0)
            {
                System.out.println("Today is after Expire Date");
                return true;
            }
            else if(stringToDate.compareTo(compareDate) < 0)
            {
                System.out.println("Today is before Expire");
                return false;
            }
            else if(stringToDate.compareTo(compareDate) == 0)
            {
                System.out.println("Today is equal to Expire");
                return true;
            }
            else
            {
                System.out.println("How to get here?");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download:
                // Passes the list and tape built by getTracks. Until the server replies,
                // tracksList is the empty list created there.
                Common.DownloadTracks(tracksList, tape, this);
                return true;
            case R.id.shar:
                share(tape);
                return true;
            // Consumed with no action, so the framework does not handle the item further.
            case R.id.playlist:
                return true;
            case R.id.fav: {
                // With no stored UserId the lookup yields the empty default and the login dialog
                // opens, after the "addmixtapeasfav" value is passed to LogInDialog.getActivity.
                // Otherwise the favorite request runs off the main thread in FavoriteOperation.
                String userId = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("UserId", "");
                if (userId == "") {
                    Intent intent = new Intent(this, DownloadActivty.class);
                    intent.putExtra("MixtapeId", trackUrl);
                    LogInDialog fragment = new LogInDialog();
                    LogInDialog.getActivity("addmixtapeasfav");
                    fragment.show(getSupportFragmentManager(), "");
                }
                if (userId != "") {
                    new FavoriteOperation(this).execute(new String[]{userId});
                }

                return true;
            }
            case R.id.comment: {
                // Rebuilds the menu first, which runs onPrepareOptionsMenu again before the login
                // check.
                this.invalidateOptionsMenu();
                String userId = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("UserId", "");
                if (userId == "") {
                    LogInDialog fragment = new LogInDialog();
                    LogInDialog.getActivity("comment");
                    fragment.show(getSupportFragmentManager(), "");
                }
                if (userId != "") {
                    if (trackUrl == null) {

                        Intent intent = new Intent();
                        trackUrl = intent.getStringExtra("MixtapeId");
                    }

                    // The album id is handed to LogInDialog through its static getAlbumId before
                    // the comment dialog is built for this activity.
                    LogInDialog fragment = new LogInDialog();
                    LogInDialog.getAlbumId(trackUrl);
                    fragment.onCommentDialog(this).show();

                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Matches running services by their fully qualified class name as a string, so moving or
     * renaming LiveService means changing this literal. It is called from the main thread in
     * bindToService and from CheckServiceAsync's worker thread.
     */
    public boolean MediaPlayerServiceRunning() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if ("com.ixlalia.mixtapes.LiveService".equals(service.service.getClassName())) {
                return true;
            }

        }
        return false;
    }

    /**
     * tape must be non-null. Its title is the only item field in the text, which is sent as plain
     * text through ACTION_SEND so the system picks the receiving app.
     */
    public void share(Mixtape tape) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Stream " + tape.getTitle() + " #SampleTapes via @SampleTapes @SampleTapesApp";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(sharingIntent);

    }

    /**
     * Posts the user id and the current trackUrl as albumId through JSONParser.getJSONPost and
     * waits for the parsed reply. It is called from FavoriteOperation's background thread, and
     * JSON errors are only logged.
     */
    public boolean favoriteAlbum(String userId) {
        JSONParser jsonParser = new JSONParser();
        JSONObject json;

        String url = Common.getUrl() + "/Services/MixtapeService.svc/AddMixtapeAsFavorite";
        if (trackUrl == null) {

            Intent intent = new Intent();
            trackUrl = intent.getStringExtra("MixtapeId");
        }
        try {
            json = new JSONObject();
            json.put("accessKey", "YOUR_ACCESS_KEY");
            json.put("userId", userId);
            json.put("albumId", trackUrl);

            JSONObject jsonload = jsonParser.getJSONPost(url, json);
            if (jsonload != null) {
                // A reply without "d", "ResponseObject" or "Response" throws JSONException, which
                // the catch below logs.
                JSONObject jsonResponse = jsonload.getJSONObject("d");
                jsonResponse.getJSONArray("ResponseObject");
                // The status is read but not reported; callers always get false.
                jsonResponse.getString("Response").equals("success");
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same request shape as favoriteAlbum without the user id. getTracks(String[]) calls it once
     * per element on a background thread, while getTracks() makes the matching call through
     * Retrofit.
     */
    public boolean updateMixtapeViews(String albumId) {
        JSONParser jsonParser = new JSONParser();
        JSONObject json;

        String url = Common.getUrl() + "/Services/MixtapeService.svc/UpdateMixtapeViews";

        try {
            json = new JSONObject();
            json.put("accessKey", "YOUR_ACCESS_KEY");
            json.put("albumId", albumId);

            JSONObject jsonloads = jsonParser.getJSONPost(url, json);
            if (jsonloads != null) {
                JSONObject jsonResponse = jsonloads.getJSONObject("d");
                // The status is read but not reported; callers always get false.
                jsonResponse.getString("Response").equals("success");
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return false;
    }


    /**
     * Writes the item's four fields into AlbumDBQuery in the order Image, Title, Djs, Url, calling
     * addRow after each pair, then shows the toast before closing the helper.
     */
    public void onClickFavs() {
        AlbumDBQuery albumQuery = new AlbumDBQuery(this);
        albumQuery.appendData("Image", imageUrl);
        albumQuery.addRow();
        albumQuery.appendData("Title", album);
        albumQuery.addRow();
        albumQuery.appendData("Djs", dj);
        albumQuery.addRow();
        albumQuery.appendData("Url", trackUrl);
        albumQuery.addRow();
        Toast.makeText(this, album + " Added to Favorite Mixtapes", Toast.LENGTH_SHORT).show();

        // A failure while closing the helper is only logged; the toast has already been shown
        // either way.
        try {
            albumQuery.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new Picasso instance on each run and loads mHeaderImagePath into the header image;
     * Picasso fetches the image in the background and sets it on the main thread.
     */
    private Runnable animateContent = new Runnable() {
        @Override
        public void run() {
            mPicasso = new Picasso.Builder(mContext).build();
            mPicasso.load(mHeaderImagePath).into(mHeaderImage);
        }
    };

    /**
     * Moves the collapsing header by a third of the scrolled distance, offset by 340 dp, so the
     * header scrolls more slowly than the list.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            try {
                View v = view.getChildAt(0);
                // Assumes all rows have equal height. With first visible position 2, rows 100 px
                // tall and the first child's top at -30, top = 30 + 200 = 230 px scrolled.
                int top = -v.getTop() + (view.getFirstVisiblePosition() * v.getHeight());
                // Taking 340 dp as 680 px, y = -230 - 680 = -910, and the integer division below
                // gives a top margin of -303.
                float y = -(top) - mApp.convertDpToPixels(340, mContext);
                int h = (int) y;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeaderLayout.getLayoutParams();
                lp.topMargin = h / 3;
                mHeaderLayout.setLayoutParams(lp);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Synchronous variant used by LoadTracksOperation on a worker thread. It resets tracksList and
     * tape, then fetches the track list and updates the view count once for every element of
     * params. An empty params array makes no request and leaves tracksList empty.
     */
    protected void getTracks(String[] params) {
        tracksList = new ArrayList<Tracks>();
        tape = new Mixtape();
        tape.setImgUrl(imageUrl);
        tape.setTitle(album);
        tape.setDj(dj);
        tape.setId(trackUrl);
        for (String args : params) {
            String url_track = Common.getUrl() + "/Services/MixtapeService.svc/GetTracks?accesskey=YOUR_ACCESS_KEY&albumId=" + trackUrl;
            // A null reply keeps SongHelper's earlier results, yet tracksList is still read back
            // from SongHelper.
            List<com.ixlalia.mixtapes.gson.Result> resp = new JSONParser().get(url_track);
            updateMixtapeViews(trackUrl);
            if (resp != null) {
                SongHelper.setTracksResults(resp);
                SongHelper.setMixtape(tape);
            }
            tracksList = SongHelper.getTracksList();

        }
    }

    /**
     * Asynchronous variant called from onCreate. Retrofit 1 runs both requests in the background
     * and on Android delivers the callbacks on the main thread, so success can post initGridView
     * directly.
     */
    protected void getTracks() {
        tracksList = new ArrayList<Tracks>();
        tape = new Mixtape();
        tape.setImgUrl(imageUrl);
        tape.setTitle(album);
        tape.setDj(dj);
        tape.setId(trackUrl);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(API)
                .build();
        serverapi api = restAdapter.create(serverapi.class);
        api.getTracks("YOUR_ACCESS_KEY", trackUrl, new Callback<DResponse>() {
            @Override
            public void success(DResponse dResponse, Response response) {
                // The payload sits under the response's D results. If the payload is null, or the
                // request fails, initGridView is never posted and the list stays unbound.
                SearchResponse resp = dResponse.getDResults();
                if (resp != null) {
                    List<com.ixlalia.mixtapes.gson.Result> results = resp.getResults();
                    if (results != null) {
                        SongHelper.setTracksResults(results);
                        SongHelper.setMixtape(tape);
                    }
                    // Read back from SongHelper even when results were null, so the screen then
                    // shows whatever SongHelper held before.
                    tracksList = SongHelper.getTracksList();
                    mHandler.postDelayed(initGridView, 200);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        // Sent alongside the track request; its reply and any error are ignored.
        api.updateMixtapeViews("YOUR_ACCESS_KEY", trackUrl, new Callback<DResponse>() {
            @Override
            public void success(DResponse dResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });


    }


    /**
     * Runs on the main thread once the track list is ready and binds it to the recycler view
     * through TrackAdapter, with this activity as the click listener.
     */
    private Runnable initGridView = new Runnable() {
        @Override
        public void run() {
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(150);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());

            // A null list is replaced by one placeholder row that carries the connection message;
            // an empty list is bound as it is.
            if (tracksList == null) {
                tracksList = new ArrayList<Tracks>();
                Tracks placeholder = new Tracks();
                placeholder.titleText = "No Tracks Available. Check your Internet Connection";
                tracksList.add(placeholder);
            }

            mListViewAdapter = new com.ixlalia.mixtapes.Adapters.TrackAdapter(mContext, tracksList, tape, TrackBrowser.this);
            recyclerView.setAdapter(mListViewAdapter);
            mListViewAdapter.setOnItemClickListener(TrackBrowser.this);
            recyclerView.setOnScrollPositionListener(new LinearRecyclerView.OnScrollPositionListener() {
                @Override
                public void onScrollToTop() {

                }

                @Override
                public void onScrollToBottom() {

                }
            });
        }
    };

    /**
     * Opens the player at the tapped row's index.
     */
    @Override
    public void onItemClick(int position) {
        new CheckServiceAsync(getCurrentFocus(), position, TrackBrowser.this).execute("");
    }

    /**
     * Carries one play request. doInBackground records the index in SongHelper and decides whether
     * a service is running and which player fits; onPostExecute acts on those flags on the main
     * thread.
     */
    public class CheckServiceAsync extends AsyncTask<String, Void, String> {

        private int position;
        private Activity activity;
        private View view;

        public CheckServiceAsync(View view, int position, Activity activity) {
            this.activity = activity;
            this.view = view;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            // serviceRunning is set true only here and cleared in onPostExecute, so a true value
            // always comes from this check.
            if (MediaPlayerServiceRunning()) {
                serviceRunning = true;
            }
            SongHelper.setSongIndex(position);
            // The same "Mixtapes" test as the menus picks NowPlayingActivity for mixtapes and
            // NowPlayingAlbumsActivity for everything else.
            if (TrackBrowser.imageUrl != null && TrackBrowser.imageUrl.contains("Mixtapes")) {
                isAMixtape = true;
            }else {
                isAMixtape = false;
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String status) {
            // Stop any running playback service before opening the player
            if (serviceRunning) {
                Intent pauseIntent = new Intent(activity.getApplicationContext(), LiveService.class);
                // The flag is cleared before stopping the service, so the next tap checks the
                // service again.
                serviceRunning = false;
                stopService(pauseIntent);
            }
            launchContext = activity;
            if (isAMixtape) {
                intentPlayer = new Intent(launchContext, NowPlayingActivity.class);
                // Both players get the current trackUrl under "mixtapeId", and the index set in
                // doInBackground stays in SongHelper.
                intentPlayer.putExtra("mixtapeId", trackUrl);
                startActivity(intentPlayer);

            }else {
                intentPlayer = new Intent(launchContext, NowPlayingAlbumsActivity.class);
                intentPlayer.putExtra("mixtapeId", trackUrl);
                startActivity(intentPlayer);
            }
        }


    }
    /**
     * Shows a progress dialog around favoriteAlbum. The boolean result is not used, the task
     * always returns "true", and the dialog is dismissed only if it is still showing.
     */
    public class FavoriteOperation extends AsyncTask<String, Void, String> {
        private final ProgressDialog dialog;
        private Activity activity;

        public FavoriteOperation(Activity activity) {
            this.activity = activity;
            dialog = new ProgressDialog(this.activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("loading data...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // args[0] must hold the user id; an empty args array throws here.
            boolean favorite = TrackBrowser.this.favoriteAlbum(args[0]);
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Alternative loader that shows a progress dialog while getTracks(String[]) runs on a worker
     * thread, then posts initGridView after the same 200 ms delay as the Retrofit path.
     */
    public class LoadTracksOperation extends AsyncTask<String, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(TrackBrowser.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("loading data...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {
            getTracks(args);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (tracksList != null) {
                // When tracksList is non-null its first element is read, so the list needs at
                // least one item with a trackCover.
                tracksList.get(0).trackCover.contains("Albums");
            }
            mHandler.postDelayed(initGridView, 200);

        }
    }

    /**
     * Refreshes the now-playing bar from the bound service interface.
     */
    public void showPlayNow() {
        updateNowPlaying(this, mpInterface);
    }

    /**
     * mpInterface is non-null only between connect and disconnect. Connecting refreshes the
     * now-playing bar at once.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mpInterface = PlaybackInterface.Stub.asInterface(service);
            showPlayNow();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mpInterface = null;
        }
    };

    /**
     * Must follow a bindToService call that actually bound, because unbinding a connection that is
     * not bound throws IllegalArgumentException.
     */
    public void unBindService() {
        unbindService(mConnection);
    }

    /**
     * Binds only after MediaPlayerServiceRunning finds LiveService, and cancels the player
     * notification (mNotificationId) first. Otherwise nothing happens and mpInterface stays null.
     */
    public void bindToService() {
        Intent mServiceIntent = new Intent(getApplicationContext(), LiveService.class);
        if (MediaPlayerServiceRunning()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(LiveService.mNotificationId);
            bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
        }

    }

    /**
     * Static so any activity with a nowplaying view can use it. It does nothing when the layout
     * lacks that view or pi is null; otherwise it fills the title and icon from the remote
     * interface and makes the bar visible.
     */
    public static void updateNowPlaying(Activity activity, PlaybackInterface pi) {
        View mPlayerView = activity.findViewById(R.id.nowplaying);
        if (mPlayerView == null) {
            return;
        }
        if (pi != null) {
            try {
                TextView tView = (TextView) mPlayerView
                        .findViewById(R.id.title);
                ImageView icon = (ImageView) mPlayerView.findViewById(R.id.icon);
                String trackName = pi.getTrackName();
                String imgpath = pi.getAlbumUrl();
                imgLoader.DisplayImage(imgpath,
                        activity, icon);
                // A null track name shows "unavailable" in place of the title.
                if (trackName == null) {
                    tView.setText("unavailable");
                } else {
                    tView.setText(trackName);
                }
                mPlayerView.setVisibility(View.VISIBLE);
                mPlayerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        // Tapping the bar opens NowPlayingActivity without a mixtapeId extra.
                        context.startActivity(new Intent(context, NowPlayingActivity.class));
                    }
                });

            } catch (RemoteException ex) {
            }
        }

    }

}
