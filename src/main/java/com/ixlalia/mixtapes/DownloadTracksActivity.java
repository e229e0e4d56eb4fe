/*
 * Shows the tracks of the current mixtape as rows, lets the user tick them and downloads the
 * ticked ones through DownloadService with live progress bars. onCreate copies
 * MixtapesDetailPageActivity.allTracks into Common.allTracks and builds one row per track. A row
 * gets a checkbox, or plain gray text if the track's Id is already in the saved_tracks table. The
 * start_download menu item starts one service call per ticked track, or kills the download process
 * when pressed again. DownloadReceiver gets progress back, moves the matching bar and, at 100,
 * turns the row into plain text and counts down Common.WAITING_QUEUE. Track index i is shared by
 * Common.allTracks, checkBoxList, layoutsList and pbIndex, so these lists must stay aligned.
 */
package com.ixlalia.mixtapes;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Services.DownloadService;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTracksActivity extends DrawerClass {
    LinearLayout tracksLayout;
    CheckBox selectAllCheckBox;
    /**
     * One checkbox per track, in Common.allTracks order, including tracks already saved whose
     * checkbox is never attached to a row; this keeps index i valid across all per-track lists.
     */
    List<CheckBox> checkBoxList = new ArrayList<>();
    /**
     * Tracks picked by the latest start, in tick order; it is cleared before each new batch.
     */
    List<JSONObject> downloadList = new ArrayList<>();
    /**
     * Row containers, one per track and in the same order as Common.allTracks; the receiver
     * rewrites the row at the index the service reports.
     */
    List<RelativeLayout> layoutsList = new ArrayList<>();
    /**
     * Progress bars of the current batch in start order, so position k belongs to the k-th ticked
     * track, not to track k.
     */
    List<ProgressBar> pbList = new ArrayList<>();
    List<Intent> downloadProcess = new ArrayList<>();
    RelativeLayout.LayoutParams cbParams;
    float scale;
    int screenWidth;
    // Maps a track index to its position in pbList
    int pbIndex[] = new int[500];
    /**
     * "all" or "single", read from the launching intent's "count" extra; it decides which rows
     * start ticked.
     */
    String checkIntent;
    /**
     * Counts resumes so onPostResume can skip the first one; the "test" extra can overwrite it.
     */
    int resumeCount = 1;
    private static boolean activityVisible;
    Menu menu;
    /**
     * Chooses what the start_download item does: false starts a batch, true kills the download
     * process.
     */
    boolean isDownloading = false;

    @Override
    protected void onPostResume() {
        activityVisible = true;
        if(resumeCount > 1) {

            Intent intent = new Intent(getApplicationContext(), DownloadTracksActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        resumeCount++;
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        activityVisible = false;
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MixtapesDetailPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    SQLiteDatabase db;
    /**
     * Table of saved tracks; every existence check in this class looks up a track Id in its
     * downloaded_track_id column.
     */
    private static final String track_database_name = "saved_tracks";
    private static final String column_id = "_id";
    private static final String downloaded_track_id = "downloaded_track_id";
    private static final String downloaded_album_id = "downloaded_track_id";
    private static final String albumTitle = "albumTitle";
    private static final String albumArtist = "albumArtist";
    private static final String DjUser = "DjUser";
    private static final String KeyWords = "KeyWords";
    private static final String ThumbImg = "ThumbImg";
    DBHandler dbHandler;

    /**
     * Asks for both read and write storage access with request code 1, but only when write access
     * is missing. The request is not awaited, so onCreate goes on at once. PERMISSIONS_STORAGE,
     * declared below, is already set, because static initializers run before any call.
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

    // Storage Permissions
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_tracks);
        dbHandler = new DBHandler(this, null, null, 1);
        db = dbHandler.getWritableDatabase();
        verifyStoragePermissions(this);
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
        scale = getResources().getDisplayMetrics().density;
        // Getting screen width
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        tracksLayout = (LinearLayout) findViewById(R.id.tracksLayout);
        // A missing or bad "index" extra is caught and index stays 0; a missing bundle also leaves
        // checkIntent unset.
        Bundle args = getIntent().getExtras();
        int index = 0;
        try {
            index=Integer.parseInt( args.getString("index"));
            checkIntent = args.getString("count");

        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            // Bundle.getInt gives 0 for a missing key, which resets resumeCount to 0. onPostResume
            // then skips two resumes: 0 becomes 1, then 1 becomes 2, and the third resume
            // relaunches.
            resumeCount = args.getInt("test");
        }catch(Exception e){ }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Download");

        // Takes the detail page's list itself, not a copy; every index below refers to it.
        Common.allTracks = MixtapesDetailPageActivity.allTracks;
        for (int i = 0; i < Common.allTracks.size(); i++) {
            try{

                // Opens the database for each track's lookup and closes it again before the row is
                // built.
                db = dbHandler.getWritableDatabase();
                String db_query = "SELECT * FROM " + track_database_name + " WHERE " + downloaded_track_id + " = ?";
                Cursor cursor = db.rawQuery(db_query, new String[]{Common.allTracks.get(i).getString("Id")});
                cursor.moveToFirst();
                boolean isExists = false;
                // The query already filters on the Id, so any row with a non-null id marks the
                // track as saved; with no rows the cursor starts after the last row and isExists
                // stays false.
                while (!cursor.isAfterLast()) {
                    if (cursor.getString(cursor.getColumnIndex(downloaded_track_id)) != null)
                    {
                        if (cursor.getString(cursor.getColumnIndex(downloaded_track_id)).equals(Common.allTracks.get(i).getString("Id"))){
                            isExists =true;
                        }
                    }
                    cursor.moveToNext();
                }
                db.close();
                // Row height is 50dp turned into pixels by density; at density 2.0 this gives 100
                // px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (scale * 50f));
                RelativeLayout layout = new RelativeLayout(getApplicationContext());
                layout.setLayoutParams(layoutParams);
                layout.setPadding((int) (scale * 10f), 0, 0, 0);

                // Held in a field and replaced on each pass; the receiver later reuses the last
                // one for its completion text.
                cbParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                cbParams.addRule(RelativeLayout.CENTER_VERTICAL);


                CheckBox checkBox = new CheckBox(getApplicationContext());
                checkBox.setLayoutParams(cbParams);
                checkBox.setPadding((int) (scale * 10f), 0, 0, 0);
                checkBox.setButtonDrawable(R.drawable.check_box_theme);

                TextView checkBoxAlt = new TextView(getApplicationContext());
                checkBoxAlt.setText(Common.allTracks.get(i).getString("TrackTitle"));
                checkBoxAlt.setGravity(Gravity.CENTER_VERTICAL);
                checkBoxAlt.setTextColor(Color.parseColor("#868686"));
                checkBoxAlt.setLayoutParams(cbParams);

                layout.setBackgroundResource(R.drawable.track_cell_bg);
                checkBox.setTextColor(Color.parseColor("#000000"));
                checkBox.setText(Common.allTracks.get(i).getString("TrackTitle"));
                // "all" ticks every unsaved track and the select-all box, and "single" ticks only
                // the unsaved track at index. Example: "single" with index 2 ticks only row 2.
                // Select-all is set here before its listener is attached, so the listener does not
                // run during setup.
                if(checkIntent.equalsIgnoreCase("all")&&isExists==false) {
                    checkBox.setChecked(true);
                    selectAllCheckBox.setChecked(true);
                }else if(checkIntent.equalsIgnoreCase("single")&&i==index&&isExists==false){
                    checkBox.setChecked(true);
                }

                // Both branches add the checkbox so list positions match track positions; saved
                // tracks show the text instead and their checkbox stays unticked and off screen.
                if(isExists==false) {
                    checkBoxList.add(checkBox);
                    layout.addView(checkBox);
                }else{
                    checkBoxList.add(checkBox);
                    layout.addView(checkBoxAlt);
                }

                tracksLayout.addView(layout);
                layoutsList.add(layout);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        selectAllCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    for (int i = 0; i < checkBoxList.size(); i++) {
                        try{
                            db = dbHandler.getWritableDatabase();
                            String db_query = "SELECT * FROM " + track_database_name + " WHERE " + downloaded_track_id + " = ?";
                            // Uses i from checkBoxList as an index into Common.allTracks, which
                            // relies on both lists having the same length and order.
                            Cursor cursor = db.rawQuery(db_query, new String[]{Common.allTracks.get(i).getString("Id")});
                            cursor.moveToFirst();
                            boolean isExists = false;
                            while (!cursor.isAfterLast()) {
                                if (cursor.getString(cursor.getColumnIndex(downloaded_track_id)) != null)
                                {
                                    if (cursor.getString(cursor.getColumnIndex(downloaded_track_id)).equals(Common.allTracks.get(i).getString("Id"))){
                                        isExists =true;
                                    }
                                }
                                cursor.moveToNext();
                            }

                            if(isExists==false){
                                checkBoxList.get(i).setChecked(true);
                            }
                            db.close();

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    for (int i = 0; i < checkBoxList.size(); i++) {
                        checkBoxList.get(i).setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download_tracks, menu);
        // Kept so onOptionsItemSelected can rename the start_download item between "Start" and
        // "Stop".
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        MenuItem cancelDownload = menu.findItem(R.id.start_download);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list =  manager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator
                = list.iterator();
        // While downloading, a ticked checkbox shrinks to half the screen width so its progress
        // bar fits on the right of the row.
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(screenWidth/2,LinearLayout.LayoutParams.MATCH_PARENT);
        pbParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (id == R.id.start_download) {
            if(isDownloading){
                // Stop downloads by killing the separate download service process
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo entry = iterator.next();

                    if(entry.processName.equals(getPackageName()+":downloadService")) {
                        android.os.Process.killProcess(entry.pid);
                        break;
                    }
                }
                isDownloading=false;
                cancelDownload.setTitle("Start");
            }else{
                // Each batch rebuilds pbList and numbers bars from 0; pbIndex slots of tracks not
                // in this batch keep older values.
                downloadList.clear();
                pbList.clear();
                int pbCount = 0;
                pbList.clear();
                for (int i = 0; i < checkBoxList.size(); i++) {
                    if (checkBoxList.get(i).isChecked()) {
                        checkBoxList.get(i).setId(i);
                        checkBoxList.get(i).setLayoutParams(pbParams);
                        // The bar is half the screen minus 30dp wide and 2dp tall. At 1080 px and
                        // density 3.0 this gives 540 - 90 = 450 px by 6 px, with a 30 px right
                        // margin.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2 -(int)(scale * 30f),
                                (int)(scale * 2f));
                        layoutParams.rightMargin =(int)(scale * 10f);
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        ProgressBar pb = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);
                        Drawable drawable = getResources().getDrawable(R.drawable.progress_bar_custom);
                        pb.setProgressDrawable(drawable);
                        pb.setProgress(0);
                        pb.setLayoutParams(layoutParams);
                        layoutsList.get(i).addView(pb);
                        downloadList.add(Common.allTracks.get(i));
                        pbList.add(pb);
                        // Links track index to bar position. Example: ticked tracks 1 and 4 give
                        // pbIndex[1]=0 and pbIndex[4]=1, so a report for index 4 moves
                        // pbList.get(1).
                        pbIndex[i]=pbCount;
                        pbCount++;
                        try {
                            String title = Common.allTracks.get(i).getString("TrackTitle");

                            String urlTrack = Common.allTracks.get(i).getString("TrackURL");

                            String fileExtension = Common.allTracks.get(i).getString("Extension");

                            // Only spaces are encoded; other characters pass through unchanged.
                            String url = urlTrack.replace(" ", "%20");

                            Intent intent = new Intent(this, DownloadService.class);
                            intent.putExtra("url", url);
                            intent.putExtra("extension", fileExtension);
                            intent.putExtra("trackTitle", title);
                            // The position is sent as a string; the receiver reads "index" back
                            // from resultData as an int.
                            intent.putExtra("index", Integer.toString(i));
                            // Each track gets its own receiver tied to a Handler made on this
                            // thread, the UI thread, so results arrive where views can be changed.
                            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                            startService(intent);
                            // Common.WAITING_QUEUE counts downloads in flight across the app; the
                            // receiver lowers it when a finished track is not yet in the table.
                            Common.WAITING_QUEUE++;
                            Common.IS_DOWNLOADING = true;
                            downloadProcess.add(intent);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
                // Set even when nothing was ticked, so the next press goes down the stop path.
                isDownloading=true;
                cancelDownload.setTitle("Stop");
            }
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Gets results from DownloadService on the UI thread and turns them into progress bar changes
     * and finished rows.
     */
    private class DownloadReceiver extends  ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // A failed track leaves the waiting queue and keeps its tick for the next Start.
            if (resultCode == DownloadService.DOWNLOAD_FAILED) {
                Toast.makeText(DownloadTracksActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                Common.WAITING_QUEUE--;
                if (Common.WAITING_QUEUE < 1) {
                    Common.IS_DOWNLOADING = false;
                }
            }
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                // Takes the detail page's list again before indexing it with the reported track
                // index.
                Common.allTracks = MixtapesDetailPageActivity.allTracks;
                int progress = resultData.getInt("progress");
                int index = resultData.getInt("index");
                // The service reports the track index, and pbIndex turns it into this batch's bar
                // position.
                pbList.get(pbIndex[index]).setProgress(progress);
                // At 100 the row's checkbox and bar are replaced by a plain title, the same look
                // as an already saved track.
                if(progress==100){
                    try {
                        TextView complete = new TextView(getApplicationContext());
                        complete.setText(Common.allTracks.get(index).getString("TrackTitle"));
                        complete.setGravity(Gravity.CENTER_VERTICAL);
                        complete.setTextColor(Color.parseColor("#868686"));
                        complete.setLayoutParams(cbParams);
                        layoutsList.get(index).removeAllViews();
                        layoutsList.get(index).addView(complete);
                        // Done: a later Start must not download it again
                        checkBoxList.get(index).setChecked(false);

                        String trackId = Common.allTracks.get(index).getString("Id");
                        JSONObject album = Common.allTracks.get(index).getJSONObject("Album");

                        // Throws JSONException if the album entry is incomplete
                        album.getString("Id");
                        album.getString("Artists");
                        album.getString("Title");
                        // A missing DJ entry is caught here on its own, so it does not stop the
                        // rest of the work; the other album fields have no such catch.
                        try {
                            album.getJSONObject("DjUser").getString("DJName");
                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                        album.getString("ThumbImg");
                        album.getString("KeyWords");
                        // The queue is lowered only when the track is not in the table yet.
                        // Example: 3 started gives WAITING_QUEUE 3, and after three such
                        // completions it is 0, which clears IS_DOWNLOADING.
                        db = dbHandler.getWritableDatabase();
                        String db_query = "SELECT * FROM " + track_database_name + " WHERE " + downloaded_track_id + " = ?";
                        Cursor cursor = db.rawQuery(db_query, new String[]{trackId});
                        cursor.moveToFirst();
                        boolean isExists = false;
                        while (!cursor.isAfterLast()) {
                            if (cursor.getString(cursor.getColumnIndex(downloaded_track_id)) != null) {
                                if (cursor.getString(cursor.getColumnIndex(downloaded_track_id)).equals(trackId)) {
                                    isExists = true;
                                }
                            }
                            cursor.moveToNext();
                        }
                        db.close();
                        if(isExists==false) {
                            Common.WAITING_QUEUE--;
                            if(Common.WAITING_QUEUE<1){
                                Common.IS_DOWNLOADING = false;
                            }
                        }
                        // Shows the number of downloads still counted as waiting after this one.
                        Toast.makeText(DownloadTracksActivity.this,Integer.toString(Common.WAITING_QUEUE),Toast.LENGTH_SHORT).show();
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }

        }


    }
}
