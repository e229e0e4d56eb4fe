/*
 * Shows the download screen for a mixtape's tracks and starts or stops one DownloadService request
 * per checked track. Most state lives in static Common fields, shared with DownloadFragment and
 * the download receivers. When no download is running, onCreate seeds Common from the launching
 * intent and builds a fresh fragment; otherwise it reattaches the fragment already stored in
 * Common. onCreateOptionsMenu starts downloads at once when the intent asked for "all". The
 * start/stop item either launches the same downloads or kills the download process and resets
 * Common, while a timer keeps the item's title in step with Common.IS_DOWNLOADING.
 */
package com.ixlalia.mixtapes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Services.DownloadReceiver;
import com.ixlalia.mixtapes.Services.DownloadService;
import com.ixlalia.mixtapes.util.Common;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class DownloadsActivity extends DrawerClass {

    /**
     * Set true in onCreate and false in onDestroy, so it is true only between those two calls for
     * an instance of this activity.
     */
    public static boolean isVisible = false;

    LinearLayout containerView;
    Menu menu;
    /**
     * Assigned in onCreateOptionsMenu, which is also where the title timer starts, so the timer
     * task never runs before this field is set.
     */
    MenuItem startMenuItem;

    FragmentManager fragmentManager;

    int screenWidth;

    /**
     * Created in onCreateOptionsMenu and cancelled in onDestroy.
     */
    Timer menuTitleTimer;

    private boolean mAdIsLoading;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks only the write permission, but when it is missing, asks for both read and write with
     * request code 1. The call returns at once and the system prompt appears asynchronously.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
        // We don't have permission so prompt the user
        ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                1
        );
    }
}

    @SuppressWarnings({"deprecation", "unchecked"})
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        isVisible = true;
        fragmentManager = getSupportFragmentManager();
        verifyStoragePermissions(this);

        // Seeds the shared state only when no download is running, so reopening this screen during
        // a download keeps that session's tracks, index and mode.
        if(!Common.IS_DOWNLOADING)
        {
            Common.context = this;
            Common.dbHandler = new DBHandler(this, null, null, 1);
            Common.db = Common.dbHandler.getWritableDatabase();

            // The loops below index this list, Common.checkBoxList and Common.layoutsList with the
            // same position, so those lists must line up entry for entry.
            Common.allTracks = MixtapesDetailPageActivity.allTracks;

            Bundle bundle = getIntent().getExtras();

            try
            {
                // If the intent has no extras or "index" is not a number, the catch absorbs the
                // failure and Common.index and Common.checkIntent keep their previous values; "3"
                // becomes index 3.
                Common.index=Integer.parseInt(bundle.getString("index"));
                Common.checkIntent = bundle.getString("count");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Download");

        // Density converts dp to pixels below; at density 3.0, 30dp is 90 px.
        scale = getResources().getDisplayMetrics().density;
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        containerView= findViewById(R.id.containerView);

        // A running download reuses the fragment kept in Common instead of building a new one, so
        // its progress rows stay in place.
        if(Common.downloadFragment == null && !Common.IS_DOWNLOADING)
        {
            Common.downloadFragment = new DownloadFragment();
            Bundle extraInfo = new Bundle();
            extraInfo.putString("count", Common.checkIntent);
            extraInfo.putInt("index", Common.index);
            Common.downloadFragment.setArguments(extraInfo);
        }

        fragmentManager.beginTransaction()
                .replace(R.id.containerView, Common.downloadFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download_tracks, menu);
        this.menu = menu;
        startMenuItem = menu.findItem(R.id.start_download);

        menuTitleTimer = new Timer();
        // Runs with no initial delay and then every 100 ms on the timer's own thread.
        menuTitleTimer.schedule(new CheckIsDownloadingMain(), 0, 100);

        // Sets the title at once rather than waiting for the first timer tick.
        if(Common.IS_DOWNLOADING)
            startMenuItem.setTitle("Stop");

        // In "all" mode the downloads start here, because this is the first point where
        // startMenuItem exists to be retitled.
        if(Common.checkIntent.equals("all") && !Common.IS_DOWNLOADING)
        {
            // Gives each checked box the left half of its row, centred vertically.
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(screenWidth/2, ViewGroup.LayoutParams.MATCH_PARENT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Resets the queue count and progress bookkeeping before a new batch. pbIndex maps a
            // track position to its bar in pbList: if tracks 0, 2 and 5 are checked, pbIndex[0]=0,
            // pbIndex[2]=1 and pbIndex[5]=2.
            Common.WAITING_QUEUE = 0;
            Common.pbList.clear();
            Common.pbIndex = new int[500];
            int pbIdx=0;

            for (int a = 0; a < Common.allTracks.size(); a++)
            {
                if(Common.checkBoxList.get(a).isChecked())
                {
                    // Uses the track's position as the checkbox view id.
                    Common.checkBoxList.get(a).setId(a);
                    Common.checkBoxList.get(a).setLayoutParams(buttonParams);

                    // The bar fills the right half minus 30dp, is 2dp tall and sits 10dp from the
                    // end. On a 1080 px screen at density 3, that gives 540-90=450 px by 6 px with
                    // a 30 px margin.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth/2-(int)(30*scale), (int)(2*scale));
                    params.rightMargin=(int)(10*scale);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    ProgressBar pb = new ProgressBar(getApplicationContext(),null,android.R.attr.progressBarStyleHorizontal);
                    pb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_custom));
                    pb.setProgress(0);
                    pb.setLayoutParams(params);
                    Common.layoutsList.get(a).addView(pb);
                    Common.pbList.add(pb);
                    Common.pbIndex[a] = pbIdx;
                    pbIdx++;

                    try
                    {
                        String trackTitle = Common.allTracks.get(a).getString("TrackTitle");
                        // Encodes only spaces; every other character in the URL is passed
                        // unchanged.
                        String url = Common.allTracks.get(a).getString("TrackURL").replace(" ", "%20");
                        String extension = Common.allTracks.get(a).getString("Extension");

                        // Starts one service request per track. Each request carries its own
                        // DownloadReceiver on a Handler created on the UI thread, and the track
                        // position is sent as a string.
                        Intent downloader = new Intent(this, DownloadService.class);
                        downloader.putExtra("url", url);
                        downloader.putExtra("extension", extension);
                        downloader.putExtra("trackTitle", trackTitle);
                        downloader.putExtra("index", Integer.toString(a));
                        downloader.putExtra("receiver", new DownloadReceiver(new Handler()));
                        startService(downloader);
                        // Counts the service requests actually started in this batch.
                        Common.WAITING_QUEUE = Common.WAITING_QUEUE + 1;
                        Common.IS_DOWNLOADING = true;
                        Common.downloadProcess.add(downloader);
                    }
                    catch (JSONException e)
                    {
                        // When a JSON key is missing, the bar has already been added and mapped,
                        // but no service starts and the queue count stays the same.
                        e.printStackTrace();
                    }

                    // Set outside the try, so the flag turns on for any checked track, even one
                    // whose JSON lookup failed.
                    Common.IS_DOWNLOADING = true;

                    startMenuItem.setTitle("Stop");
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the title task so it no longer posts updates for this activity.
        menuTitleTimer.purge();
        menuTitleTimer.cancel();
        isVisible = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        startMenuItem = menu.findItem(R.id.start_download);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Takes a snapshot of the running processes; only the stop branch reads it.
        Iterator<ActivityManager.RunningAppProcessInfo> i = manager.getRunningAppProcesses().iterator();

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(screenWidth/2, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

        //noinspection SimplifiableIfStatement
        if (id == R.id.start_download)
        {
            // Stop branch: ends the downloads, clears the shared session state and shows a new
            // fragment.
            if(Common.IS_DOWNLOADING)
            {
                Common.albumId = "";
                while(i.hasNext()){
                    ActivityManager.RunningAppProcessInfo info = i.next();
                    // Kills the first process named after the package plus ":downloadService",
                    // which stops every queued download at once.
                    if(info.processName.equals(this.getPackageName() + ":downloadService")){
                        android.os.Process.killProcess(info.pid);
                        break;
                    }
                }
                Common.IS_DOWNLOADING = false;
                Common.WAITING_QUEUE=0;
                // Clearing the fragment forces the block below to build a new one instead of
                // reusing the old progress view.
                Common.downloadFragment = null;
                Common.layoutsList.clear();
                Common.downloadProcess.clear();
                Common.checkBoxList.clear();
                Common.checkIntent = "";

                if(!Common.IS_DOWNLOADING)
                {
                    Common.context = this;
                    Common.dbHandler = new DBHandler(this, null, null, 1);
                    Common.db = Common.dbHandler.getWritableDatabase();

                    Common.allTracks = MixtapesDetailPageActivity.allTracks;

                    // Reads the extras of the intent that first launched this activity, so the
                    // restored index and mode come from that launch.
                    Bundle bundle = getIntent().getExtras();

                    try
                    {
                        Common.index=Integer.parseInt(bundle.getString("index"));
                        Common.checkIntent = bundle.getString("count");
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if(Common.downloadFragment == null && !Common.IS_DOWNLOADING)
                {
                    Common.downloadFragment = new DownloadFragment();
                    Bundle extraInfo = new Bundle();
                    extraInfo.putString("count", Common.checkIntent);
                    extraInfo.putInt("index", Common.index);
                    Common.downloadFragment.setArguments(extraInfo);
                }
                startMenuItem.setTitle("Start");
                // Replaces the old fragment in the container with the one just built.
                fragmentManager.beginTransaction()
                        .replace(R.id.containerView, Common.downloadFragment)
                        .commit();
            }
            else if(!Common.IS_DOWNLOADING)
            {
                // Start branch: does the same work as the "all" auto-start in onCreateOptionsMenu,
                // whatever the mode.
                Common.WAITING_QUEUE=0;
                Common.pbList.clear();
                Common.pbIndex = new int[500];
                int pbIdx=0;

                for (int a = 0; a < Common.allTracks.size(); a++)
                {
                    if(Common.checkBoxList.get(a).isChecked())
                    {
                        Common.checkBoxList.get(a).setId(a);
                        Common.checkBoxList.get(a).setLayoutParams(buttonParams);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth/2-(int)(30*scale), (int)(2*scale));
                        params.rightMargin=(int)(10*scale);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        ProgressBar pb = new ProgressBar(getApplicationContext(),null,android.R.attr.progressBarStyleHorizontal);
                        pb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_custom));
                        pb.setProgress(0);
                        pb.setLayoutParams(params);
                        Common.layoutsList.get(a).addView(pb);
                        Common.pbList.add(pb);
                        Common.pbIndex[a] = pbIdx;
                        pbIdx++;

                        try
                        {
                            String trackTitle = Common.allTracks.get(a).getString("TrackTitle");
                            String url = Common.allTracks.get(a).getString("TrackURL").replace(" ", "%20");
                            String extension = Common.allTracks.get(a).getString("Extension");

                            Intent downloader = new Intent(this, DownloadService.class);
                            downloader.putExtra("url", url);
                            downloader.putExtra("extension", extension);
                            downloader.putExtra("trackTitle", trackTitle);
                            downloader.putExtra("index", Integer.toString(a));
                            downloader.putExtra("receiver", new DownloadReceiver(new Handler()));
                            startService(downloader);
                            Common.WAITING_QUEUE = Common.WAITING_QUEUE + 1;
                            Common.IS_DOWNLOADING = true;
                            Common.downloadProcess.add(downloader);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        Common.IS_DOWNLOADING = true;

                        startMenuItem.setTitle("Stop");
                    }
                }
            }
        }

        // Leaves other items, such as Home/Up, to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Polls Common.IS_DOWNLOADING every 100 ms so the title also follows changes made outside this
     * activity's own handlers.
     */
    class CheckIsDownloadingMain extends TimerTask
    {
        @SuppressWarnings("deprecation")
        @Override
        public void run()
        {
            // An uncaught exception in a TimerTask cancels its Timer, so failures are swallowed to
            // keep the polling alive.
            try
            {
                // Menu items must be changed on the UI thread, and this task runs on the timer
                // thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(Common.IS_DOWNLOADING)
                            startMenuItem.setTitle("Stop");
                        else
                            startMenuItem.setTitle("Start");
                    }
                });
            }
            catch (Exception e) {}
        }
    }
}
