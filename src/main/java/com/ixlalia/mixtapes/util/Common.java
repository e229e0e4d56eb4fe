package com.ixlalia.mixtapes.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.MaxAdRevenueListener;
import com.joanzapata.iconify.Iconify;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.Volley;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.DownloadActivty;
import com.ixlalia.mixtapes.DownloadFragment;
import com.ixlalia.mixtapes.LiveService;
import com.ixlalia.mixtapes.Mixtape;
import com.ixlalia.mixtapes.types.Tracks;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The application class (named in the manifest). It sets up the libraries before the first screen
 * opens and holds the state the screens share: the service address and access key, the running
 * download batch (tracks, rows, check boxes, progress bars), the paging counter and the bound
 * LiveService.
 */
public class Common extends Application {

    /**
     * Query string that starts every request made with it, so callers append "&..." directly.
     */
    public static final String ACCESS_KEY = "?accesskey=YOUR_ACCESS_KEY";

    /**
     * Action of the local broadcast the now playing screens listen to.
     */
    private static final String UPDATE_UI_ACTION = "com.ixlalia.ctmz.NEW_SONG_UPDATE_UI";

    // State of the download batch started from a detail page. Index i of allTracks, checkBoxList
    // and layoutsList is the same track; pbIndex maps a track index to its slot in pbList.
    public static boolean IS_DOWNLOADING = false;
    public static int WAITING_QUEUE = 0;
    public static List<JSONObject> allTracks = new ArrayList<>();
    public static List<CheckBox> checkBoxList = new ArrayList<>();
    public static List<RelativeLayout> layoutsList = new ArrayList<>();
    public static List<ProgressBar> pbList = new ArrayList<>();
    public static int[] pbIndex = new int[500];
    public static List<Intent> downloadProcess = new ArrayList<>();
    public static DownloadFragment downloadFragment;
    /** "all" or "single" once a download screen was opened, "" otherwise. */
    public static String checkIntent = "";
    /** Track tapped when checkIntent is "single". */
    public static int index = 0;
    /** Album whose tracks are being downloaded, "" when none. */
    public static String albumId = "";
    public static Context context;
    public static SQLiteDatabase db;
    public static DBHandler dbHandler;

    public static MaxAdRevenueListener adRevenueListener;
    public static List<Object> ads = new ArrayList<>();
    /** Page the paged lists load next, starting at 1. */
    public static int pageCount = 1;

    private static boolean mIsServiceRunning = false;

    private LiveService mService;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Icon fonts must be registered before any IconDrawable is built.
        Iconify.with(new FontAwesomeModule());
    }

    /**
     * Base address of the web service, without a trailing slash; callers append
     * "/Services/MixtapeService.svc/...". Taken from the system property "mixtapes.url".
     */
    public static String getUrl() {
        String url = System.getProperty("mixtapes.url", "https://www.mixtape-service.example");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static boolean isServiceRunning() {
        return mIsServiceRunning;
    }

    public static void setIsServiceRunning(boolean running) {
        mIsServiceRunning = running;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Downloads the whole mixtape: its tracks go to DownloadActivty, where the user picks them.
     */
    public static void DownloadTracks(List<Tracks> tracks, Mixtape mixtape, Activity activity) {
        String[] titles = new String[tracks.size()];
        String[] urls = new String[tracks.size()];
        for (int i = 0; i < tracks.size(); i++) {
            titles[i] = tracks.get(i).titleText;
            urls[i] = tracks.get(i).url;
        }
        Intent intent = new Intent(activity, DownloadActivty.class);
        intent.putExtra("Mixtape_Tracks", titles);
        intent.putExtra("Mixtape_Urls", urls);
        if (mixtape != null) {
            intent.putExtra("Album Title", mixtape.getTitle());
            intent.putExtra("Djs", mixtape.getDj());
            intent.putExtra("AlbumImage", mixtape.getImgUrl());
        }
        activity.startActivity(intent);
    }

    /**
     * Downloads one track of the mixtape.
     */
    public static void DownloadTracks(Tracks track, Mixtape mixtape, Activity activity) {
        DownloadTracks(Collections.singletonList(track), mixtape, activity);
    }

    public LiveService getService() {
        return mService;
    }

    public void setService(LiveService service) {
        mService = service;
    }

    /**
     * The app's one Volley queue: screens add their requests here instead of starting a queue,
     * with its dispatcher threads, for each request. A screen tags its requests with itself so it
     * can cancel the ones still pending.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, null);
        }
        return requestQueue;
    }

    public Picasso getPicasso() {
        return Picasso.with(this);
    }

    /**
     * The app has one theme, the dark one (0).
     */
    public int getCurrentTheme() {
        return 0;
    }

    public boolean isTabletInPortrait() {
        return isTablet() && isPortrait();
    }

    public boolean isTabletInLandscape() {
        return isTablet() && !isPortrait();
    }

    public boolean isPhoneInLandscape() {
        return !isTablet() && !isPortrait();
    }

    private boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Sends the now playing screens a local broadcast whose extras are keys[i] = values[i].
     */
    public void broadcastUpdateUICommand(String[] keys, String[] values) {
        Intent intent = new Intent(UPDATE_UI_ACTION);
        for (int i = 0; i < keys.length && i < values.length; i++) {
            intent.putExtra(keys[i], values[i]);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public float convertDpToPixels(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
